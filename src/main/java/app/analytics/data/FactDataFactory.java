package app.analytics.data;

import android.accounts.Account;
import android.database.Cursor;

import androidx.room.c0;
import androidx.room.z;

import com.google.android.datatransport.runtime.s;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.k;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.l;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.m;
import com.google.firebase.crashlytics.internal.model.d1;
import com.google.firebase.crashlytics.internal.model.h1;
import com.google.firebase.crashlytics.internal.model.m0;
import com.google.firebase.crashlytics.internal.model.u1;
import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.inject.Provider;

import tv.ip.analytics.database.Converters$stringToMap$type$1;
import tv.ip.analytics.database.FactDatabase;
import tv.ip.data.room.dao.CategoryDao;

/**
 * Holder whose fields are used according to {@code kind}.
 */
public final class FactDataFactory implements com.google.android.datatransport.runtime.dagger.internal.b_2 {

    /**
     * Chooses which fields are meaningful. Kind 0 holds the database and three statements, kind 2
     * holds scheduling parts, kind 4 starts with a preset queryProvider, and kind 1 only changes
     * toString().
     */
    public final int kind;

    public Object clockProvider;
    public Object uptimeProvider;
    public Object schedulerProvider;
    public Object jobProvider;
    public Object queryProvider;

    /**
     * Instantiates a new Fact data factory of the given kind.
     */
    public FactDataFactory(final int kind) {
        // Apart from kind 4, every field starts null and must be assigned before a builder or
        // get() reads it.
        this.kind = kind;

        // Only kind 4 starts with a preset value
        if (kind == 4) {
            this.queryProvider = com.google.android.gms.signin.a_2.a;
        }
    }

    /**
     * Instantiates a new Fact data factory in kind 2 from the given scheduling parts.
     */
    public FactDataFactory(final com.google.android.datatransport.runtime.scheduling.d clock,
            final l uptime,
            final com.google.android.datatransport.runtime.scheduling.f scheduler) {
        // Mode 2 uses the shared time sources
        this.kind = 2;
        this.clockProvider = com.google.android.datatransport.runtime.time.b_2.a;
        this.uptimeProvider = com.google.android.datatransport.runtime.time.b_2.b;

        // Assign constructor parameters
        this.schedulerProvider = clock;
        // The three parameters fill the last three slots in the order get() reads them, after the
        // two shared time sources.
        this.jobProvider = uptime;
        this.queryProvider = scheduler;
    }

    /**
     * Instantiates a new Fact data factory with the database instance.
     */
    public FactDataFactory(final FactDatabase database) {
        // Database mode is kind 0
        this.kind = 0;
        this.schedulerProvider = new com.google.android.material.shape.e(1);

        // clockProvider is cast to z in findEntitiesByModelIds. The three statements are
        // FactSqlQueries types 0, 1 and 2.
        this.clockProvider = database;
        this.uptimeProvider = new FactSqlQueries(database, 0);
        this.jobProvider = new FactSqlQueries(database, 1);
        this.queryProvider = new FactSqlQueries(database, 2);
    }

    /**
     * Finds the fact entities that belong to the given model ids.
     *
     * @param modelIds the model ids
     *
     * @return the matching entities
     */
    public final ArrayList findEntitiesByModelIds(final List<Long> modelIds) {
        final int size = modelIds.size();
        final StringBuilder stmtBuilder = BuilderAppender.builderOf("SELECT * FROM fact_entity WHERE model_id IN (");
        CategoryDao.appendPlaceholders(stmtBuilder, size);
        stmtBuilder.append(")");
        final String stmt = stmtBuilder.toString();
        final c0 _statement = c0.a(size, stmt);
        // Positions start at 1 and also advance for null elements, so each id stays bound to its
        // own placeholder.
        int _argIndex = 1;
        for (final Long _item : modelIds) {
            if (_item == null) {
                _statement.I(_argIndex);
            }
            else {
                _statement.u(_argIndex, _item);
            }
            _argIndex++;
        }
        ((z)clockProvider).b();
        final Cursor _cursor = androidx.profileinstaller.e.t(((z)clockProvider), _statement);
        try {
            final int _cursorIndexOfDimensions = d1.j(_cursor, "dimensions");
            final int _cursorIndexOfMetricName = d1.j(_cursor, "metric_name");
            final int _cursorIndexOfMetricValue = d1.j(_cursor, "metric_value");
            final int _cursorIndexOfSeq = d1.j(_cursor, "seq");
            final int _cursorIndexOfModelId = d1.j(_cursor, "model_id");
            final int _cursorIndexOfFinishAt = d1.j(_cursor, "finish_at");
            final int _cursorIndexOfCreateAt = d1.j(_cursor, "create_at");
            final int _cursorIndexOfLastUpdate = d1.j(_cursor, "last_update");
            // Sized from the row count so the list does not grow while reading.
            final ArrayList _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TreeMap _tmpDimensions;
                final String _tmp = _cursor.isNull(_cursorIndexOfDimensions) ? null : _cursor.getString(_cursorIndexOfDimensions);
                // Dimensions are stored as JSON and read back into a map
                final Type _mapType = new Converters$stringToMap$type$1().b;
                // Gson returns null for a null string, so a NULL column gives a null map.
                _tmpDimensions = (TreeMap) new Gson().fromJson(_tmp, _mapType);
                final Object _item_1;
                final String _tmpMetricName;
                if (_cursor.isNull(_cursorIndexOfMetricName)) {
                    _tmpMetricName = null;
                }
                else {
                    _tmpMetricName = _cursor.getString(_cursorIndexOfMetricName);
                }
                final double _tmpMetricValue;
                _tmpMetricValue = _cursor.getDouble(_cursorIndexOfMetricValue);
                final long _tmpSeq;
                _tmpSeq = _cursor.getLong(_cursorIndexOfSeq);
                final long _tmpModelId;
                _tmpModelId = _cursor.getLong(_cursorIndexOfModelId);
                final long _tmpFinishAt;
                _tmpFinishAt = _cursor.getLong(_cursorIndexOfFinishAt);
                final long _tmpCreateAt;
                _tmpCreateAt = _cursor.getLong(_cursorIndexOfCreateAt);
                final long _tmpLastUpdate;
                _tmpLastUpdate = _cursor.getLong(_cursorIndexOfLastUpdate);
                _item_1 = new FactEntity(_tmpDimensions,_tmpMetricName,_tmpMetricValue,_tmpSeq,_tmpModelId,_tmpFinishAt,_tmpCreateAt,_tmpLastUpdate);
                _result.add(_item_1);
            }
            return _result;
        }
        finally {
            // Runs even when reading a row throws, so the cursor is never left open.
            _cursor.close();
            _statement.v();
        }
    }

    public final com.google.android.gms.common.internal.c_2 buildClientSettings() {
        // Each field must hold the exact type cast here. A wrong type throws ClassCastException,
        // while null passes through.
        return new com.google.android.gms.common.internal.c_2((Account)clockProvider,(androidx.collection.f)uptimeProvider,(String)schedulerProvider,(String)jobProvider,(com.google.android.gms.signin.a_2)queryProvider);
    }

    public final m0 buildEvent() {
        String missingProperties = "";
        // type, frames and overflowCount are required, and uptimeProvider and jobProvider may stay
        // null. All missing names are reported together, as in "Missing required properties: type
        // frames".
        if(((String)clockProvider)==null) {
            missingProperties+=" type";
        }
        if(((u1) schedulerProvider)==null) {
            missingProperties+=" frames";
        }
        if(((Integer)queryProvider)==null) {
            missingProperties= BuilderAppender.concat(missingProperties," overflowCount");
        }
        if (!missingProperties.isEmpty()) {
            throw new IllegalStateException("Missing required properties:"+missingProperties);
        }
        return new m0((String)clockProvider, (String)uptimeProvider, ((u1) schedulerProvider), ((h1) jobProvider), ((Integer)queryProvider));
    }

    @Override
    public final Object get() {
        // All five fields must be Providers. A null field throws NullPointerException before
        // anything is built.
        final com.google.android.datatransport.runtime.time.a_2 clock =
                (com.google.android.datatransport.runtime.time.a_2) ((Provider) clockProvider).get();
        final com.google.android.datatransport.runtime.time.a_2 uptimeClock =
                (com.google.android.datatransport.runtime.time.a_2) ((Provider) uptimeProvider).get();
        final com.google.android.datatransport.runtime.scheduling.e scheduler =
                (com.google.android.datatransport.runtime.scheduling.e) ((Provider) schedulerProvider).get();
        final k job = (k) ((Provider) jobProvider).get();
        final m query = (m) ((Provider) queryProvider).get();
        return new s(clock, uptimeClock, scheduler, job, query);
    }

    @Override
    public final String toString() {
        return switch (kind) {
            // Mode 1
            case 1 -> {
                final StringBuilder builder = new StringBuilder("[");
                // This is a reference comparison. Both null counts as equal and gives "[]", and
                // otherwise the result is just "[".
                if (this.queryProvider == this.jobProvider) {
                    builder.append("]");
                }
                final String result = builder.toString();
                yield result;
            }
            // Other modes
            default -> super.toString();
        };
    }
}
