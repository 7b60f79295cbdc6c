package app.analytics.data;

import android.database.Cursor;
import android.util.ArraySet;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;

import tv.ip.analytics.database.Converters;
import tv.ip.analytics.database.FactModelEntity;

// Shared holder: used as the fact model DAO (database, converter, then the insert adapter, the
// update and the delete statements) and as the view binding of YtPlayerActivity.
public final class FactModelDao {
    /**
     * What these fields hold depends on the use. For the DAO they are database and converter. For
     * buildEvent they are timestamp, type, app, device and log. For buildFrame they are pc,
     * symbol, file, offset and importance.
     */
    public Object database;
    public Object label;
    public Object converter;
    public Object detail;
    public Object extra;

    public final ArrayList<FactModelEntity> findByUserId(String userId) {
        // The pooled query holds one argument and must be released, which the finally block does.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "\n            SELECT * \n            FROM fact_model_entity \n            WHERE user_id = ?\n    ", 1);
        // SQL never matches user_id = NULL, so a null userId returns an empty list.
        if (userId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, userId);
        }
        ((RoomDatabase) database).assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query((RoomDatabase) database, query, false, null);
        ArrayList<FactModelEntity> list;
        try {
            // Each lookup throws if the column is absent, so a schema change fails before any row
            // is read.
            int factModelIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fact_model_id");
            int userIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            int factIndex = CursorUtil.getColumnIndexOrThrow(cursor, "fact");
            int bucketIntervalIndex = CursorUtil.getColumnIndexOrThrow(cursor, "bucket_interval");
            int expiresIndex = CursorUtil.getColumnIndexOrThrow(cursor, "expires");
            int dimensionsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "dimensions");
            int metricsIndex = CursorUtil.getColumnIndexOrThrow(cursor, "metrics");
            int authTokenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "auth_token");
            // The list is presized to the row count so it does not grow while being filled.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                long factModelId = cursor.getLong(factModelIdIndex);
                String rowUserId = cursor.isNull(userIdIndex) ? null : cursor.getString(userIdIndex);
                String fact = cursor.isNull(factIndex) ? null : cursor.getString(factIndex);
                long bucketInterval = cursor.getLong(bucketIntervalIndex);
                long expires = cursor.getLong(expiresIndex);
                String dimensionsJson = cursor.isNull(dimensionsIndex) ? null : cursor.getString(dimensionsIndex);
                ((Converters) this.converter).getClass();
                ArraySet dimensions = Converters.stringToSet(dimensionsJson);
                String metricsJson = cursor.isNull(metricsIndex) ? null : cursor.getString(metricsIndex);
                ((Converters) this.converter).getClass();
                ArraySet metrics = Converters.stringToSet(metricsJson);
                String authToken = cursor.isNull(authTokenIndex) ? null : cursor.getString(authTokenIndex);
                list.add(new FactModelEntity(factModelId, rowUserId, fact, bucketInterval, expires, dimensions,
                        metrics, authToken));
            }
        } finally {
            // This runs even if reading a row throws. It closes the cursor and returns the query
            // to Room's pool.
            cursor.close();
            query.release();
        }
        return list;
    }

    public final RoomDatabase getRoomDatabase() {
        return (RoomDatabase) database;
    }

    public final FactSqlQueries getDeleteByIdStatement() {
        return (FactSqlQueries) extra;
    }

    /**
     * Every stored model, of every user.
     */
    public final ArrayList<FactModelEntity> findAll() {
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT DISTINCT user_id FROM fact_model_entity", 0);
        ((RoomDatabase) database).assertNotSuspendingTransaction();
        ArrayList<String> userIds = new ArrayList<>();
        Cursor cursor = DBUtil.query((RoomDatabase) database, query, false, null);
        try {
            while (cursor.moveToNext()) {
                userIds.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
            query.release();
        }
        ArrayList<FactModelEntity> list = new ArrayList<>();
        for (String userId : userIds) {
            list.addAll(findByUserId(userId));
        }
        return list;
    }

    /**
     * Stores the model of a user and returns its id: a new row through the insert adapter, or,
     * when the user already has a model of this fact, that row updated in place (statement 3).
     */
    public final long upsert(FactModelEntity model) {
        long id = ((EntityInsertAdapter) label).insertAndReturnId(model);
        if (id != -1L) {
            return id;
        }
        FactSqlQueries update = (FactSqlQueries) detail;
        SupportSQLiteStatement statement = update.acquire();
        try {
            statement.bindLong(1, model.getBucketInterval());
            statement.bindLong(2, model.getExpires());
            statement.bindString(3, Converters.setToString(model.getDimensions()));
            statement.bindString(4, Converters.setToString(model.getMetrics()));
            statement.bindString(5, model.getAuthToken());
            statement.bindString(6, model.getUserId());
            statement.bindString(7, model.getFact());
            statement.executeUpdateDelete();
        } finally {
            update.release(statement);
        }
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
                "SELECT fact_model_id FROM fact_model_entity WHERE user_id = ? AND fact = ?", 2);
        query.bindString(1, model.getUserId());
        query.bindString(2, model.getFact());
        Cursor cursor = DBUtil.query((RoomDatabase) database, query, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1L;
        } finally {
            cursor.close();
            query.release();
        }
    }
}
