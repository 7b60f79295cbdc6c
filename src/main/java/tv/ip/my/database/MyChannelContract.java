/*
 * Defines the my_channel table, which holds one row per channel name with its last timestamp,
 * featured and avatar ids, event details and quiz and poll payloads.
 */
package tv.ip.my.database;

import android.provider.BaseColumns;

public class MyChannelContract {
    public static abstract class MyChannelEntry implements BaseColumns {
        public static final String TABLE = "my_channel";
        public static final String COLUMN_CHANNEL = "channel";
        /**
         * Timestamps are INTEGER columns; event_ts uses the same type.
         */
        public static final String COLUMN_LAST_TS = "last_ts";
        public static final String COLUMN_FEATURED_ID = "featured_id";
        public static final String COLUMN_AVATAR_ID = "avatar_id";
        public static final String COLUMN_EVENT_TS= "event_ts";
        public static final String COLUMN_EVENT_TITLE= "event_title";
        public static final String COLUMN_EVENT_DESCRIPTION= "event_description";
        /**
         * Quiz and poll each pair an INTEGER id with a TEXT data column.
         */
        public static final String COLUMN_QUIZ_ID = "quiz_id";
        public static final String COLUMN_QUIZ_DATA = "quiz_data";
        public static final String COLUMN_POLL_ID = "poll_id";
        public static final String COLUMN_POLL_DATA = "poll_data";

        /**
         * The channel is both NOT NULL and the primary key, given as a table-level constraint. A
         * second plain insert for the same channel therefore fails unless the caller uses a
         * replacing conflict mode.
         */
        public static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE + "(" +
                        COLUMN_CHANNEL + " TEXT  NOT NULL, " +
                        COLUMN_LAST_TS + " INTEGER, " +
                        COLUMN_FEATURED_ID + " TEXT, " +
                        COLUMN_AVATAR_ID + " TEXT, " +
                        COLUMN_EVENT_TS + " INTEGER, " +
                        COLUMN_EVENT_TITLE + " TEXT, " +
                        COLUMN_EVENT_DESCRIPTION + " TEXT, " +
                        COLUMN_QUIZ_ID + " INTEGER, " +
                        COLUMN_QUIZ_DATA + " TEXT, " +
                        COLUMN_POLL_ID + " INTEGER, " +
                        COLUMN_POLL_DATA + " TEXT, " +
                        "PRIMARY KEY (" +
                            COLUMN_CHANNEL +
                        ")" +
                     ")";
    }
}
