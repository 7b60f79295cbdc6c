package tv.ip.analytics.database;

import app.analytics.data.DatabaseSchema;
import app.analytics.data.EntityInsertAdapter;
import app.analytics.data.FactDataFactory;
import app.analytics.data.FactModelDao;
import app.analytics.data.FactSqlQueries;

import android.content.Context;

import androidx.room.b0;
import androidx.room.g;
import androidx.room.q;
import androidx.sqlite.db.c_2;

import com.google.android.material.sidesheet.a_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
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
 * @see FactDataFactory
 */
public final class FactDatabase_Impl extends FactDatabase {

    /*
     * @see FactDatabase#modelDao()
     */
    public volatile FactModelDao modelDaoInstance;

    /*
     * @see FactDatabase#factDao()
     */
    public volatile FactDataFactory factDaoInstance;

    /**
     * Creates the invalidation tracker for the fact database.
     * This method initializes and returns an {@link q} that is used to track
     * changes in the database tables.
     *
     * @return An instance of {@link q} that is configured for the fact database.
     */
    @Override
    public final q d() {
        // Both maps start empty. Only the two table names listed below are watched, so a new
        // entity table needs its name added here.
        HashMap arg = new HashMap<>(0);
        HashMap arg1 = new HashMap<>(0);
        return new q(this, arg, arg1,
                "fact_entity",
                "fact_model_entity");

    }

    /**
     * Creates an instance of {@link c_2} for the fact database.
     * This method configures the open helper with the database
     * configuration and the schema callback.
     *
     * @param configuration the database configuration
     * @return an instance of {@link c_2}
     */
    @Override
    public final c_2 e(g configuration) {
        b0 _openCallback = new b0(configuration, new DatabaseSchema(this),
                "ad336ea542eec446740927282521efea",
                "7e58b6ad6ba7be25230c40d88f6bf840");
        Context _context = configuration.a_3;
        a_2.i("context", _context);
        String _name = configuration.b;
        ((androidx.sqlite.db.framework.h) configuration.c).getClass();

        return new androidx.sqlite.db.framework.g(_context, _name, _openCallback, false, false);
    }

    /**
     * Creates automatic migrations for the fact database.
     * This method returns an empty list as no automatic migrations are defined.
     *
     * @param map a map of auto-migration specifications, which is not used in this implementation
     * @return an empty list of auto-migrations
     */
    @Override
    public final List f(LinkedHashMap map) {
       // The zero-length array yields an empty, fixed-size list; the map argument is never read,
       // so no auto-migrations are ever produced.
       return Arrays.asList(new androidx.room.migration.a_2[0]);
    }

    /**
     * Returns the set of required auto-migration specifications for the fact database.
     * This method returns an empty set as no auto-migrations are defined.
     *
     * @return a set of required auto-migration specifications, which is empty in this case
     */
    @Override
    public final Set h() {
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
    public final Map i() {
       // Every DAO gets an entry, even though neither declares a required converter.
       HashMap map = new HashMap<>();
        map.put(FactModelDao.class, Collections.emptyList());
        map.put(FactDataFactory.class, Collections.emptyList());
        return map;

    }

    @Override
    public final FactDataFactory factDao() {
        // Fast path without locking. The field is volatile, so a non-null read always sees a fully
        // constructed DAO.
        if (factDaoInstance != null) {
            return factDaoInstance;
        }
        // Locks on the database itself. The second null check stops two threads that both missed
        // the fast path from creating two DAOs.
        synchronized(this) {
            if (factDaoInstance == null) {
                factDaoInstance = new FactDataFactory(this);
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
                dao.converters = new com.google.android.material.shape.e(1);
                dao.database = this;
                dao.type = new EntityInsertAdapter(dao, this, 0);
                dao.device = new FactSqlQueries(this, 3);
                dao.importance = new FactSqlQueries(this, 4);
                modelDaoInstance = dao;
            }
            return modelDaoInstance;
        }
    }
}
