package tv.ip.analytics.database;

import app.analytics.data.DatabaseSchema;
import app.analytics.data.EntityInsertAdapter;
import app.analytics.data.FactDao;
import app.analytics.data.FactModelDao;
import app.analytics.data.FactSqlQueries;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import kotlin.jvm.internal.Intrinsics;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Generated implementation of {@link FactDatabase}.
 *
 * @see FactDatabase
 * @see #factDao()
 * @see #modelDao()
 * @see FactModelDao
 * @see FactDao
 */
public final class FactDatabase_Impl extends FactDatabase {

    /*
     * @see FactDatabase#modelDao()
     */
    public volatile FactModelDao modelDaoInstance;

    /*
     * @see FactDatabase#factDao()
     */
    public volatile FactDao factDaoInstance;

    /**
     * Creates the invalidation tracker for the fact database.
     * This method initializes and returns an {@link InvalidationTracker} that is used to track
     * changes in the database tables.
     *
     * @return An instance of {@link InvalidationTracker} that is configured for the fact database.
     */
    @Override
    public final InvalidationTracker createInvalidationTracker() {
        // Both maps start empty. Only the two table names listed below are watched, so a new
        // entity table needs its name added here.
        HashMap arg = new HashMap<>(0);
        HashMap arg1 = new HashMap<>(0);
        return new InvalidationTracker(this, arg, arg1,
                "fact_entity",
                "fact_model_entity");

    }

    /**
     * Creates an instance of {@link SupportSQLiteOpenHelper} for the fact database.
     * This method configures the open helper with the database
     * configuration and the schema callback.
     *
     * @param configuration the database configuration
     * @return an instance of {@link SupportSQLiteOpenHelper}
     */
    @Override
    public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new DatabaseSchema(this),
                "ad336ea542eec446740927282521efea",
                "7e58b6ad6ba7be25230c40d88f6bf840");
        Context _context = configuration.context;
        Intrinsics.checkNotNullParameter(_context, "context");
        String _name = configuration.name;
        ((FrameworkSQLiteOpenHelperFactory) configuration.sqliteOpenHelperFactory).getClass();

        return new FrameworkSQLiteOpenHelper(_context, _name, _openCallback, false, false);
    }

    /**
     * Creates automatic migrations for the fact database.
     * This method returns an empty list as no automatic migrations are defined.
     *
     * @param map a map of auto-migration specifications, which is not used in this implementation
     * @return an empty list of auto-migrations
     */
    @Override
    public final List getAutoMigrations(Map map) {
       // The zero-length array yields an empty, fixed-size list; the map argument is never read,
       // so no auto-migrations are ever produced.
       return Arrays.asList(new Migration[0]);
    }

    /**
     * Returns the set of required auto-migration specifications for the fact database.
     * This method returns an empty set as no auto-migrations are defined.
     *
     * @return a set of required auto-migration specifications, which is empty in this case
     */
    @Override
    public final Set getRequiredAutoMigrationSpecs() {
        // Returns a new empty set on every call.
        return new HashSet<>();
    }

    /**
     * Returns a map of required type converters for the fact database.
     * Each DAO class is mapped to the list of type converter classes it needs.
     *
     * @return a map where the keys are the DAO classes and the values are empty lists
     */
    @Override
    public final Map getRequiredTypeConverters() {
       // Every DAO gets an entry, even though neither declares a required converter.
       HashMap map = new HashMap<>();
        map.put(FactModelDao.class, Collections.emptyList());
        map.put(FactDao.class, Collections.emptyList());
        return map;

    }

    @Override
    public final FactDao factDao() {
        // Fast path without locking. The field is volatile, so a non-null read always sees a fully
        // constructed DAO.
        if (factDaoInstance != null) {
            return factDaoInstance;
        }
        // Locks on the database itself. The second null check stops two threads that both missed
        // the fast path from creating two DAOs.
        synchronized(this) {
            if (factDaoInstance == null) {
                factDaoInstance = new FactDao(this);
            }
            return factDaoInstance;
        }
    }

    @Override
    public final FactModelDao modelDao() {
        if (modelDaoInstance != null) {
            return modelDaoInstance;
        }
        synchronized(this) {
            if (modelDaoInstance == null) {
                // All fields are wired before the DAO is stored in the volatile field, so other
                // threads never see a partly set-up DAO.
                FactModelDao dao = new FactModelDao();
                dao.converter = new Converters();
                dao.database = this;
                dao.label = new EntityInsertAdapter(dao, this, 0);
                dao.detail = new FactSqlQueries(this, 3);
                dao.extra = new FactSqlQueries(this, 4);
                modelDaoInstance = dao;
            }
            return modelDaoInstance;
        }
    }

    @Override
    public final void clearAllTables() {
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
            _db.execSQL("DELETE FROM `fact_entity`");
            _db.execSQL("DELETE FROM `fact_model_entity`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }
}
