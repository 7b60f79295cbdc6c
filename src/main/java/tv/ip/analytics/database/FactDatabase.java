package tv.ip.analytics.database;

import app.analytics.data.FactDao;
import app.analytics.data.FactModelDao;

import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteDatabase;

public abstract class FactDatabase extends RoomDatabase {

    /**
     * This field is volatile so that a database built and stored by one thread is seen fully
     * constructed by other threads.
     */
    public static volatile FactDatabase instance;
    public static final Object instanceLock = new Object();

    /**
     * Retrieves the Data Access Object (DAO) for the fact entities.
     * @return An instance of {@link FactDao} which contains methods for database interactions.
     */
    public abstract FactDao factDao();
    public abstract FactModelDao modelDao();

    /**
     * Room's part of opening, creating and destructively migrating this database, which
     * DatabaseSchema hands over (event 0 created, 1 opened, 2 tables dropped).
     */
    public final void onSchemaEvent(final int event, final SupportSQLiteDatabase db) {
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
