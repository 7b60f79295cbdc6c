/*
 * Concrete Room database over the user_session, channel_category and channel tables. Room calls
 * createOpenHelper and createInvalidationTracker while building it, wrapping DatabaseSchema in the
 * open helper and registering four migrations. Callers then use dao(), which lazily builds a
 * single ChannelDao, and clearAllTables(), which must run off the main thread.
 */
package tv.ip.room;

import kotlin.jvm.internal.Intrinsics;

import app.analytics.data.DatabaseSchema;
import app.analytics.data.EntityInsertAdapter;

import android.content.Context;

import androidx.room.DatabaseConfiguration;
import androidx.room.EntityUpsertionAdapter;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.ip.data.room.dao.CategoryDao;
import tv.ip.data.room.dao.ChannelDao;
import tv.ip.data.room.dao.ChannelStatement;

@SuppressWarnings(value = {"unchecked","deprecation"})
public final class RoomModule_Impl extends RoomModule {
  public volatile ChannelDao _channelDao;

  @Override
  public final InvalidationTracker createInvalidationTracker() {
    final Map<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    // Observers are notified by table name, and with no shadow or view tables only these three
    // tables are tracked.
    return new InvalidationTracker(this, shadowTablesMap, viewTables, "user_session","channel_category","channel");
  }

  @Override
  public final SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration config) {
    // RoomOpenHelper compares these identity hashes with the ones stored in the database file when
    // it opens.
    final RoomOpenHelper open = new RoomOpenHelper(config, new DatabaseSchema(this), "18f53b13f4594c1eca499e9deb8de3cd", "8e8d6cc974c11879b3687bdec95d5e20");
    final Context context = config.context;
    Intrinsics.checkNotNullParameter(context, "context");
    final String name = config.name;
    // the configured factory must be the framework one, whose helper is built below
    ((FrameworkSQLiteOpenHelperFactory) config.sqliteOpenHelperFactory).getClass();
    return new FrameworkSQLiteOpenHelper(context, name, open, false, false);
  }

  @Override
  public final List getAutoMigrations(final Map autoMigrationSpecs) {
    // Kinds 0 to 3 step from versions 1, 2, 3 and 4 to the next one, as mapped in SchemaMigration,
    // and each drops and recreates every table.
    return Arrays.asList(new Migration[]{new SchemaMigration(0), new SchemaMigration(1), new SchemaMigration(2), new SchemaMigration(3)});
  }

  @Override
  public final Set getRequiredAutoMigrationSpecs() {
    final Set _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final Map getRequiredTypeConverters() {
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(CategoryDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ChannelDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final ChannelDao dao() {
    // The volatile field gives a lock-free fast path, and the second null check under the lock
    // stops two threads from each building a DAO.
    if (_channelDao != null) {
      return _channelDao;
    } else {
      synchronized(this) {
        if(_channelDao == null) {
          ChannelDao channelDao = new ChannelDao();
          channelDao.database = this;
          ChannelStatement statement = new ChannelStatement(this, 0);
          channelDao.statement = statement;
          EntityInsertAdapter insertAdapter = new EntityInsertAdapter(channelDao, this, 1);
          ChannelStatement updateStatement = new ChannelStatement(this, 1);
          // Upserts try an insert through the insert adapter and fall back to the update statement
          // when the insert hits a uniqueness conflict.
          channelDao.upsertionAdapter = new EntityUpsertionAdapter(insertAdapter, updateStatement);
          // The field is assigned only after the DAO is fully wired, so fast-path readers never
          // get a half-built object.
          _channelDao = channelDao;
        }
        return _channelDao;
      }
    }
  }

  @Override
  public final void clearAllTables() {
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      // Deferring foreign-key checks to commit lets the tables be emptied in any order inside the
      // transaction.
      _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      _db.execSQL("DELETE FROM `user_session`");
      _db.execSQL("DELETE FROM `channel_category`");
      _db.execSQL("DELETE FROM `channel`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint runs, and VACUUM follows only when no
      // outer transaction is open, because SQLite rejects VACUUM inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }
}
