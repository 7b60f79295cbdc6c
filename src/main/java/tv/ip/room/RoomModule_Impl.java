package tv.ip.room;

import common.ChannelEntityAdapter;
import app.analytics.data.DatabaseSchema;

import android.content.Context;

import androidx.appcompat.widget.x;
import androidx.room.b0;
import androidx.room.g;
import androidx.room.q;
import androidx.sqlite.db.framework.h;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import tv.ip.data.room.dao.AppResourceUtils;
import tv.ip.data.room.dao.CategoryDao;
import tv.ip.data.room.dao.ChannelDao;
import tv.ip.data.room.dao.ChannelStatement;

@SuppressWarnings(value = {"unchecked","deprecation"})
public final class RoomModule_Impl extends RoomModule {
  public volatile ChannelDao _channelDao;

  @Override
  public final q d() {
    final Map<String, String> shadowTablesMap = new HashMap<String, String>(0);
    final Map<String, Set<String>> viewTables = new HashMap<String, Set<String>>(0);
    return new q(this, shadowTablesMap, viewTables, "user_session","channel_category","channel");
  }

  @Override
  public final androidx.sqlite.db.c_2 e(final g config) {
    final b0 open = new b0(config, new DatabaseSchema(this), "18f53b13f4594c1eca499e9deb8de3cd", "8e8d6cc974c11879b3687bdec95d5e20");
    final Context context = config.a_3;
    com.google.android.material.sidesheet.a_2.i("context", context);
    final String name = config.b;
    // the configured factory must be the framework one, whose helper is built below
    ((h) config.c).getClass();
    return new androidx.sqlite.db.framework.g(context, name, open, false, false);
  }

  @Override
  public final List f(final LinkedHashMap autoMigrationSpecs) {
    // One migration per kind, each one version step: kind 0 runs 1→2, 1 runs 2→3, 2 runs 3→4, 3
    // runs 4→5.
    return Arrays.asList(new androidx.room.migration.a_2[]{new SchemaMigration(0), new SchemaMigration(1), new SchemaMigration(2), new SchemaMigration(3)});
  }

  @Override
  public final Set h() {
    // A new empty set on every call.
    final Set _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public final Map i() {
    // Each listed class maps to an empty list. The map is rebuilt on every call.
    final Map<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(AppResourceUtils.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(CategoryDao.class, Collections.<Class<?>>emptyList());
    _typeConvertersMap.put(ChannelDao.class, Collections.<Class<?>>emptyList());
    return _typeConvertersMap;
  }

  @Override
  public final ChannelDao dao() {
    // The unlocked read skips locking once the DAO exists. The volatile field keeps that read from
    // seeing a stale value.
    if (_channelDao != null) {
      return _channelDao;
    } else {
      synchronized(this) {
        // Checked again under the lock so two racing threads build only one DAO.
        if(_channelDao == null) {
          ChannelDao channelDao = new ChannelDao();
          channelDao.database = this;
          ChannelStatement statement = new ChannelStatement(this, 0);
          channelDao.statement = statement;
          ChannelEntityAdapter entityinsertionadapter = new ChannelEntityAdapter(channelDao, this, 1);
          ChannelStatement statement2 = new ChannelStatement(this, 1);
          channelDao.suppliers = new x(entityinsertionadapter, statement2);
          // Published only after every field is wired, so a reader on the unlocked path never gets
          // a half-built DAO.
          _channelDao = channelDao;
        }
        return _channelDao;
      }
    }
  }
}
