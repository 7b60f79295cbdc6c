/*
 * Defines the my_private_message table, in which each row is one message with its target, sender,
 * status, direction, media fields, proposal and web-chat fields. The file also holds helpers that
 * create or drop the table's secondary indexes. Rows are keyed by an auto-incremented seq. Both
 * helpers act on the database they are given and return without doing anything when it is null.
 * createIndexes runs only the first three index statements, while deleteIndexes drops all four
 * names.
 */
package tv.ip.my.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.provider.BaseColumns;
import android.util.Log;

public class MyPrivateMessageContract {

    public static abstract class MyPrivateMessageEntry implements BaseColumns{
        public static final String TABLE = "my_private_message";
        /**
         * With AUTOINCREMENT, SQLite never reuses a seq value, even after the newest rows are
         * deleted.
         */
        public static final String COLUMN_SEQ = "seq";
        /**
         * Every message must name a target user, because the column is NOT NULL. This column is
         * also the first one indexed below.
         */
        public static final String COLUMN_TARGET_USER = "target_user";
        public static final String COLUMN_SENDER = "sender";
        public static final String COLUMN_MESSAGE = "message";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_DIRECTION = "direction";
        public static final String COLUMN_IS_GROUP = "is_group";
        public static final String COLUMN_TIMESTAMP = "timestamp";
        public static final String COLUMN_MEDIA_THUMB_URI = "media_thumb_uri";
        public static final String COLUMN_MEDIA_URI = "media_uri";
        public static final String COLUMN_MEDIA_TYPE = "media_type";
        public static final String COLUMN_MEDIA_DOWNLOADED = "media_downloaded";
        public static final String COLUMN_MEDIA_RECORDED = "media_recorded";
        public static final String COLUMN_MEDIA_DURATION = "media_duration";
        public static final String COLUMN_MEDIA_SIZE = "media_size";
        public static final String COLUMN_PROPOSAL_HREF = "proposal_href";
        public static final String COLUMN_PROPOSAL_PRICE = "proposal_price";
        /**
         * Five generic TEXT slots, all nullable, for extra per-message strings.
         */
        public static final String COLUMN_OPTIONAL_TEXT_1 = "optional_text_1";
        public static final String COLUMN_OPTIONAL_TEXT_2 = "optional_text_2";
        public static final String COLUMN_OPTIONAL_TEXT_3 = "optional_text_3";
        public static final String COLUMN_OPTIONAL_TEXT_4 = "optional_text_4";
        public static final String COLUMN_OPTIONAL_TEXT_5 = "optional_text_5";
        public static final String COLUMN_NOTICE = "notice";
        public static final String COLUMN_SOURCE_ID = "source_id";
        public static final String COLUMN_FILE_ID = "file_id";
        public static final String COLUMN_MEDIA_ONLINE_URL = "media_online_url";
        public static final String COLUMN_FROM_WEB_CHAT = "from_web_chat";
        public static final String COLUMN_WEB_CODE = "web_code";
        public static final String COLUMN_WEB_PUSH_SEQ = "web_push_seq";

        /**
         * Index names share SQLite's schema namespace with tables, so they must not clash with any
         * other index or table name in the same database.
         */
        public static final String INDEX_STATUS = "index_status";
        public static final String INDEX_TARGET_USER = "index_target_user";
        public static final String INDEX_MEDIA_TYPE = "index_media_type";
        public static final String INDEX_DIRECTION = "index_direction";

        public static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE + "(" +
                        COLUMN_SEQ + " INTEGER PRIMARY KEY AUTOINCREMENT," +
                        COLUMN_SOURCE_ID + " INTEGER," +
                        COLUMN_TARGET_USER + " TEXT NOT NULL ," +
                        COLUMN_SENDER + " TEXT," +
                        COLUMN_MESSAGE + " TEXT," +
                        COLUMN_STATUS + " INTEGER," +
                        COLUMN_DIRECTION + " INTEGER," +
                        COLUMN_IS_GROUP + " INTEGER," +
                        COLUMN_TIMESTAMP + " INTEGER," +
                        COLUMN_MEDIA_THUMB_URI + " TEXT," +
                        COLUMN_MEDIA_URI + " TEXT," +
                        COLUMN_MEDIA_TYPE + " INTEGER," +
                        COLUMN_MEDIA_DOWNLOADED + " INTEGER," +
                        COLUMN_MEDIA_RECORDED + " INTEGER," +
                        COLUMN_MEDIA_DURATION + " INTEGER," +
                        COLUMN_MEDIA_SIZE + " INTEGER," +
                        COLUMN_PROPOSAL_HREF + " TEXT," +
                        COLUMN_PROPOSAL_PRICE + " TEXT," +
                        COLUMN_OPTIONAL_TEXT_1 + " TEXT," +
                        COLUMN_OPTIONAL_TEXT_2 + " TEXT," +
                        COLUMN_OPTIONAL_TEXT_3 + " TEXT," +
                        COLUMN_OPTIONAL_TEXT_4 + " TEXT," +
                        COLUMN_OPTIONAL_TEXT_5 + " TEXT," +
                        COLUMN_NOTICE + " INTEGER," +
                        COLUMN_FILE_ID + " TEXT," +
                        COLUMN_MEDIA_ONLINE_URL + " TEXT," +
                        COLUMN_FROM_WEB_CHAT + " INTEGER," +
                        COLUMN_WEB_CODE + " TEXT," +
                        COLUMN_WEB_PUSH_SEQ + " INTEGER" +
                        ")";

        /**
         * These are plain CREATE INDEX statements without IF NOT EXISTS. Running one again while
         * its index still exists raises SQLiteException.
         */
        public static final String CREATE_INDEX_1 = "CREATE INDEX " + INDEX_TARGET_USER + " ON " + TABLE + " (" + COLUMN_TARGET_USER + ")";
        public static final String CREATE_INDEX_2 = "CREATE INDEX " + INDEX_STATUS + " ON " + TABLE + " (" + COLUMN_STATUS + ")";
        public static final String CREATE_INDEX_3 = "CREATE INDEX " + INDEX_MEDIA_TYPE + " ON " + TABLE + " (" + COLUMN_MEDIA_TYPE + ")";
        public static final String CREATE_INDEX_4 = "CREATE INDEX " + INDEX_DIRECTION + " ON " + TABLE + " (" + COLUMN_DIRECTION + ")";

        /**
         * Creates the target-user, status and media-type indexes, in that order. CREATE_INDEX_4 is
         * not executed here. If one statement throws, the indexes created before it remain and the
         * success log line is skipped. Because the statements lack IF NOT EXISTS, calling this a
         * second time without deleteIndexes in between throws on the first index.
         */
        public static void createIndexes(final SQLiteDatabase db) throws SQLiteException {
            if (null == db) {
                return;
            }
            Log.v("DATABASELOG", "start createIndexes");
            db.execSQL(CREATE_INDEX_1);
            db.execSQL(CREATE_INDEX_2);
            db.execSQL(CREATE_INDEX_3);
            Log.v("DATABASELOG", "createIndexes success");
        }

        /**
         * Drops all four indexes, including the direction index that createIndexes does not build.
         * IF EXISTS makes each drop a no-op when that index is absent, so this can run before
         * createIndexes to make a rebuild repeatable.
         */
        public static void deleteIndexes(final SQLiteDatabase db) throws SQLiteException {
            if (null == db) {
                return;
            }
            Log.v("DATABASELOG", "start deleteIndexes");
            db.execSQL("DROP INDEX IF EXISTS " + INDEX_TARGET_USER);
            db.execSQL("DROP INDEX IF EXISTS " + INDEX_STATUS);
            db.execSQL("DROP INDEX IF EXISTS " + INDEX_MEDIA_TYPE);
            db.execSQL("DROP INDEX IF EXISTS " + INDEX_DIRECTION);
            Log.v("DATABASELOG", "deleteIndexes success");
        }
    }
}
