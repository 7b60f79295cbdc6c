/*
 * Builds lookup indexes on the target_user, status and media_type columns of my_private_message,
 * and drops them by name, running one SQL statement each.
 */
package tv.ip.my.database;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public abstract class MessageIndexes implements BaseColumns {

    public static void createIndexes(SQLiteDatabase db) {
        // A null database returns early, so nothing is created.
        if (null == db) {
            return;
        }

        // Plain CREATE INDEX throws SQLiteException when an index of that name already exists, so
        // createIndexes suits a database that lacks these indexes, such as one just cleared by
        // dropIndexes.
        db.execSQL("CREATE INDEX index_target_user ON my_private_message (target_user)");
        db.execSQL("CREATE INDEX index_status ON my_private_message (status)");
        db.execSQL("CREATE INDEX index_media_type ON my_private_message (media_type)");
    }

    public static void dropIndexes(SQLiteDatabase db) {
        // IF EXISTS lets each drop succeed whether or not the index is present.
        db.execSQL("DROP INDEX IF EXISTS index_target_user");
        db.execSQL("DROP INDEX IF EXISTS index_status");
        db.execSQL("DROP INDEX IF EXISTS index_media_type");
        db.execSQL("DROP INDEX IF EXISTS index_direction");
    }

}
