/*
 * Reads and writes the fact_entity table of the fact database through Room. Reads bind model ids
 * and optionally a finish time, run the query and turn each cursor row into a FactEntity, with the
 * dimensions column read as JSON into a map. incrementMetric adds to an existing fact with one
 * reusable statement, or inserts it with another, inside one transaction. deleteFacts removes
 * facts up to a sequence number and finish time. The three reusable statements come from
 * FactSqlQueries and are borrowed with acquire and handed back with release after each use.
 */
package app.analytics.data;

import android.accounts.Account;
import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import tv.ip.analytics.database.Converters$stringToMap$type$1;
import tv.ip.analytics.database.FactDatabase;
import tv.ip.data.room.dao.CategoryDao;

/**
 * Holder whose fields are used according to {@code kind}.
 */
public final class FactDao {

    /**
     * Chooses which fields are meaningful. Kind 0 (the fact DAO) holds the database, its converters
     * and three statements; kind 1 only changes toString().
     */
    public final int kind;

    /**
     * Typed as Object and cast to RoomDatabase wherever it is used.
     */
    public Object database;
    public Object insertStatement;
    public Object converters;
    public Object updateStatement;
    public Object deleteStatement;

    /**
     * Instantiates the fact DAO with the database instance.
     */
    public FactDao(final FactDatabase database) {
        // Database mode is kind 0
        this.kind = 0;
        this.converters = new tv.ip.analytics.database.Converters();

        // database is cast to RoomDatabase in findEntitiesByModelIds. The three statements are
        // FactSqlQueries types 0, 1 and 2.
        this.database = database;
        // Types 0, 1 and 2 serve incrementMetric (insert, update) and deleteFacts (delete).
        this.insertStatement = new FactSqlQueries(database, 0);
        this.updateStatement = new FactSqlQueries(database, 1);
        this.deleteStatement = new FactSqlQueries(database, 2);
    }

    /**
     * Finds the fact entities that belong to the given model ids.
     *
     * @param modelIds the model ids
     *
     * @return the matching entities
     */
    public final ArrayList<FactEntity> findEntitiesByModelIds(final List<Long> modelIds) {
        // size sets both the number of placeholders and the number of arguments acquired, so the
        // two always agree.
        final int size = modelIds.size();
        final StringBuilder stmtBuilder = BuilderAppender.builderOf("SELECT * FROM fact_entity WHERE model_id IN (");
        // Appends one placeholder per id.
        CategoryDao.appendPlaceholders(stmtBuilder, size);
        stmtBuilder.append(")");
        final String stmt = stmtBuilder.toString();
        // Takes a query from Room's pool sized for size arguments. It is returned with release in
        // the finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(stmt, size);
        int _argIndex = 1;
        // Arguments are 1-based. For ids [3, null, 7], index 1 gets 3, index 2 gets NULL and index
        // 3 gets 7. A NULL never matches model_id IN (...), so it selects no rows.
        for (final Long _item : modelIds) {
            if (_item == null) {
                _statement.bindNull(_argIndex);
            }
            else {
                _statement.bindLong(_argIndex, _item);
            }
            _argIndex++;
        }
        ((RoomDatabase)database).assertNotSuspendingTransaction();
        // Runs the query without copying the cursor and without a cancellation signal.
        final Cursor _cursor = DBUtil.query(((RoomDatabase)database), _statement, false, null);
        try {
            // Looks each column up by name, and throws if the result lacks it, instead of trusting
            // column order.
            final int _cursorIndexOfDimensions = CursorUtil.getColumnIndexOrThrow(_cursor, "dimensions");
            final int _cursorIndexOfMetricName = CursorUtil.getColumnIndexOrThrow(_cursor, "metric_name");
            final int _cursorIndexOfMetricValue = CursorUtil.getColumnIndexOrThrow(_cursor, "metric_value");
            final int _cursorIndexOfSeq = CursorUtil.getColumnIndexOrThrow(_cursor, "seq");
            final int _cursorIndexOfModelId = CursorUtil.getColumnIndexOrThrow(_cursor, "model_id");
            final int _cursorIndexOfFinishAt = CursorUtil.getColumnIndexOrThrow(_cursor, "finish_at");
            final int _cursorIndexOfCreateAt = CursorUtil.getColumnIndexOrThrow(_cursor, "create_at");
            final int _cursorIndexOfLastUpdate = CursorUtil.getColumnIndexOrThrow(_cursor, "last_update");
            // Presizes the list to the row count.
            final ArrayList _result = new ArrayList(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final TreeMap _tmpDimensions;
                // A SQL NULL reaches Gson as null, which yields a null map.
                final String _tmp = _cursor.isNull(_cursorIndexOfDimensions) ? null : _cursor.getString(_cursorIndexOfDimensions);
                // Dimensions are stored as JSON and read back into a map
                final Type _mapType = new Converters$stringToMap$type$1().getType();
                // A new Gson and a map Type are created for every row. The JSON object is read
                // into a TreeMap, so keys come back sorted.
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
            // Runs even when mapping throws. The cursor is closed first, then the pooled query is
            // returned.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Casts on every call. It fails with ClassCastException if database is not a RoomDatabase.
     */
    public final RoomDatabase getRoomDatabase() {
        return (RoomDatabase) database;
    }

    /**
     * The facts of one model.
     */
    public final ArrayList<FactEntity> findEntitiesByModelId(final long modelId) {
        // One argument, the model id, bound at index 1.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire("SELECT * FROM fact_entity WHERE model_id = ?", 1);
        statement.bindLong(1, modelId);
        return queryEntities(statement);
    }

    /**
     * The facts of these models that were finished by finishAt.
     */
    public final ArrayList<FactEntity> findEntitiesByModelIds(final List<Long> modelIds, final long finishAt) {
        // Acquires size + 1 arguments: the ids first, then finishAt. For ids [4, 9] and finishAt
        // 1000, indices 1 and 2 get 4 and 9, and index 3 gets 1000.
        final int size = modelIds.size();
        final StringBuilder builder = new StringBuilder("SELECT * FROM fact_entity WHERE model_id IN (");
        CategoryDao.appendPlaceholders(builder, size);
        builder.append(") AND finish_at <= ?");
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(builder.toString(), size + 1);
        int index = 1;
        for (final Long modelId : modelIds) {
            if (modelId == null) {
                statement.bindNull(index);
            } else {
                statement.bindLong(index, modelId);
            }
            index++;
        }
        // After the loop, index equals size + 1, the slot of the finish_at placeholder.
        statement.bindLong(index, finishAt);
        return queryEntities(statement);
    }

    /**
     * Maps every row to a FactEntity and converts dimensions with Converters.stringToMap. The
     * query passed in is released here, so callers must not reuse it.
     */
    public final ArrayList<FactEntity> queryEntities(final RoomSQLiteQuery statement) {
        final RoomDatabase database = getRoomDatabase();
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, statement, false, null);
        try {
            final int dimensions = CursorUtil.getColumnIndexOrThrow(cursor, "dimensions");
            final int metricName = CursorUtil.getColumnIndexOrThrow(cursor, "metric_name");
            final int metricValue = CursorUtil.getColumnIndexOrThrow(cursor, "metric_value");
            final int seq = CursorUtil.getColumnIndexOrThrow(cursor, "seq");
            final int modelId = CursorUtil.getColumnIndexOrThrow(cursor, "model_id");
            final int finishAt = CursorUtil.getColumnIndexOrThrow(cursor, "finish_at");
            final int createAt = CursorUtil.getColumnIndexOrThrow(cursor, "create_at");
            final int lastUpdate = CursorUtil.getColumnIndexOrThrow(cursor, "last_update");
            final ArrayList<FactEntity> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                result.add(new FactEntity(
                        tv.ip.analytics.database.Converters.stringToMap(cursor.isNull(dimensions) ? null : cursor.getString(dimensions)),
                        cursor.isNull(metricName) ? null : cursor.getString(metricName),
                        cursor.getDouble(metricValue), cursor.getLong(seq), cursor.getLong(modelId),
                        cursor.getLong(finishAt), cursor.getLong(createAt), cursor.getLong(lastUpdate)));
            }
            return result;
        } finally {
            cursor.close();
            statement.release();
        }
    }

    /**
     * Adds value to the fact of these dimensions and metric (statement 1); when there is none yet,
     * inserts it (statement 0). Both give it the next seq.
     */
    public final void incrementMetric(final TreeMap<String, String> dimensions, final String metricName,
            final double value, final long modelId, final long now) {
        // The dimensions are serialized once, and both statements bind the same text. The update
        // matches an existing fact only when the stored text is identical.
        final RoomDatabase database = getRoomDatabase();
        final String dimensionsJson = tv.ip.analytics.database.Converters.mapToString(dimensions);
        database.assertNotSuspendingTransaction();
        // Update and possible insert run in one transaction, so another writer cannot slip a row
        // in between them on this connection.
        database.beginTransaction();
        try {
            final FactSqlQueries update = (FactSqlQueries) updateStatement;
            final SupportSQLiteStatement updateStatement = update.acquire();
            int updated;
            try {
                // Binds in the order of the type 1 UPDATE: the amount to add, finish_at,
                // last_update, then the WHERE values dimensions, metric_name and model_id.
                // finish_at and last_update both become now.
                updateStatement.bindDouble(1, value);
                updateStatement.bindLong(2, now);
                updateStatement.bindLong(3, now);
                updateStatement.bindString(4, dimensionsJson);
                updateStatement.bindString(5, metricName);
                updateStatement.bindLong(6, modelId);
                // The number of rows changed. It is 0 when no fact has these dimensions, metric
                // and model.
                updated = updateStatement.executeUpdateDelete();
            } finally {
                update.release(updateStatement);
            }
            // Example: a stored value of 2.5 plus 1.5 becomes 4.0 with a new seq, and no insert
            // follows. With no such row, a new row starts at 1.5.
            if (updated == 0) {
                final FactSqlQueries insert = (FactSqlQueries) insertStatement;
                final SupportSQLiteStatement insertStatement = insert.acquire();
                try {
                    // Binds in the order of the type 0 INSERT: dimensions, metric_name,
                    // metric_value, model_id, then finish_at, create_at and last_update. seq is
                    // computed in SQL, so only seven values are bound.
                    insertStatement.bindString(1, dimensionsJson);
                    insertStatement.bindString(2, metricName);
                    insertStatement.bindDouble(3, value);
                    insertStatement.bindLong(4, modelId);
                    insertStatement.bindLong(5, now);
                    insertStatement.bindLong(6, now);
                    insertStatement.bindLong(7, now);
                    insertStatement.executeInsert();
                } finally {
                    insert.release(insertStatement);
                }
            }
            // Without this mark, endTransaction rolls back the update or insert.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes the sent facts of one model: seq up to maxSeq and finished by finishAt (statement 2).
     */
    public final int deleteFacts(final long maxSeq, final long finishAt, final long modelId) {
        // Arguments are bound before the transaction starts. The statement goes back to its pool
        // only after endTransaction.
        final RoomDatabase database = getRoomDatabase();
        database.assertNotSuspendingTransaction();
        final FactSqlQueries delete = (FactSqlQueries) deleteStatement;
        final SupportSQLiteStatement statement = delete.acquire();
        // The binding order follows the type 2 DELETE: seq <= maxSeq, finish_at <= finishAt,
        // model_id =.
        statement.bindLong(1, maxSeq);
        statement.bindLong(2, finishAt);
        statement.bindLong(3, modelId);
        database.beginTransaction();
        try {
            // Returns the count of deleted rows, committed by the following
            // setTransactionSuccessful.
            final int deleted = statement.executeUpdateDelete();
            database.setTransactionSuccessful();
            return deleted;
        } finally {
            database.endTransaction();
            delete.release(statement);
        }
    }

    /**
     * Each id is deleted in its own transaction, and the counts are summed. A null element throws
     * NullPointerException when unboxed, after earlier ids were already deleted. An empty list
     * returns 0.
     */
    public final int deleteFacts(final long maxSeq, final long finishAt, final List<Long> modelIds) {
        int deleted = 0;
        for (final Long modelId : modelIds) {
            deleted += deleteFacts(maxSeq, finishAt, modelId);
        }
        return deleted;
    }

    /**
     * The constructor here sets kind 0, which takes the default branch. Kind 1 yields "[]" when
     * deleteStatement and updateStatement are the same object, and "[" otherwise.
     */
    @Override
    public final String toString() {
        return switch (kind) {
            // Mode 1
            case 1 -> {
                final StringBuilder builder = new StringBuilder("[");
                if (this.deleteStatement == this.updateStatement) {
                    builder.append("]");
                }
                yield builder.toString();
            }
            // Other modes
            default -> super.toString();
        };
    }
}
