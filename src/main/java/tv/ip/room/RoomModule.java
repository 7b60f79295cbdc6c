/*
 * Abstract Room database exposing a channel DAO, with a hook that sets up the connection on open
 * and forwards create, open and destructive-migration events to the callbacks registered with
 * Room.
 */
package tv.ip.room;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

import tv.ip.data.room.dao.ChannelDao;

public abstract class RoomModule extends RoomDatabase {
    public abstract ChannelDao dao();

    public volatile static RoomModule instance;
    public static final okhttp3.internal.platform.a_2 platformConfig = new okhttp3.internal.platform.a_2(18, 0);

    /**
     * Room's part of opening, creating and destructively migrating this database, which
     * DatabaseSchema hands over (event 0 created, 1 opened, 2 tables dropped).
     */
    public final void onSchemaEvent(final int event, final SupportSQLiteDatabase db) {
        // Only on open is the connection stored, foreign keys turned on and invalidation tracking
        // started, and this happens before callbacks run so they see a ready database.
        if (event == 1) {
            mDatabase = db;
            db.execSQL("PRAGMA foreign_keys = ON");
            internalInitInvalidationTracker(db);
        }
        if (mCallbacks != null) {
            for (RoomDatabase.Callback callback : mCallbacks) {
                if (event == 0) {
                    callback.onCreate(db);
                } else if (event == 1) {
                    callback.onOpen(db);
                } else {
                    callback.onDestructiveMigration(db);
                }
            }
        }
    }
}
