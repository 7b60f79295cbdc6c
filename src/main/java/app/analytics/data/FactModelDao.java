package app.analytics.data;

import android.database.Cursor;
import android.util.ArraySet;

import androidx.profileinstaller.DatabaseQueries;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;

import com.google.android.material.shape.ArraySetConverter;
import com.google.firebase.crashlytics.internal.model.CursorColumns;
import com.google.firebase.crashlytics.internal.model.EventApplication;
import com.google.firebase.crashlytics.internal.model.EventDevice;
import com.google.firebase.crashlytics.internal.model.EventLog;
import com.google.firebase.crashlytics.internal.model.SessionEvent;
import com.google.firebase.crashlytics.internal.model.StackFrame;

import java.util.ArrayList;

import tv.ip.analytics.database.FactModelEntity;

// Shared holder: used as the fact model DAO and as a builder for session events and stack frames.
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

    /**
     * Every absent required field is listed, not just the first. For example, a missing timestamp
     * and device gives "Missing required properties: timestamp device". The log (extra) is
     * optional.
     */
    public final SessionEvent buildEvent() {
        String missing;
        if ((Long) database == null) {
            missing = " timestamp";
        } else {
            missing = "";
        }
        if ((String) label == null) {
            missing = missing.concat(" type");
        }
        if ((EventApplication) converter == null) {
            missing = StringUtil.concat(missing, " app");
        }
        if ((EventDevice) detail == null) {
            missing = StringUtil.concat(missing, " device");
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        return new SessionEvent((Long) database, (String) label, (EventApplication) converter, (EventDevice) detail,
                (EventLog) extra);
    }

    /**
     * The file (converter) is optional here. pc, symbol, offset and importance are required.
     */
    public final StackFrame buildFrame() {
        String missing;
        if ((Long) database == null) {
            missing = " pc";
        } else {
            missing = "";
        }
        if ((String) label == null) {
            missing = missing.concat(" symbol");
        }
        if ((Long) detail == null) {
            missing = StringUtil.concat(missing, " offset");
        }
        if ((Integer) extra == null) {
            missing = StringUtil.concat(missing, " importance");
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Missing required properties:".concat(missing));
        }
        return new StackFrame((Long) database, (String) label, (String) converter, (Long) detail, (Integer) extra);
    }

    public final ArrayList<FactModelEntity> findByUserId(String userId) {
        // The pooled query holds one argument and must be released, which the finally block does.
        RoomSQLiteQuery query = RoomSQLiteQuery.obtain(1,
                "\n            SELECT * \n            FROM fact_model_entity \n            WHERE user_id = ?\n    ");
        // SQL never matches user_id = NULL, so a null userId returns an empty list.
        if (userId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, userId);
        }
        ((RoomDatabase) database).assertNotSuspendingTransaction();
        Cursor cursor = DatabaseQueries.query((RoomDatabase) database, query);
        ArrayList<FactModelEntity> list;
        try {
            // Each lookup throws if the column is absent, so a schema change fails before any row
            // is read.
            int factModelIdIndex = CursorColumns.getColumnIndexOrThrow(cursor, "fact_model_id");
            int userIdIndex = CursorColumns.getColumnIndexOrThrow(cursor, "user_id");
            int factIndex = CursorColumns.getColumnIndexOrThrow(cursor, "fact");
            int bucketIntervalIndex = CursorColumns.getColumnIndexOrThrow(cursor, "bucket_interval");
            int expiresIndex = CursorColumns.getColumnIndexOrThrow(cursor, "expires");
            int dimensionsIndex = CursorColumns.getColumnIndexOrThrow(cursor, "dimensions");
            int metricsIndex = CursorColumns.getColumnIndexOrThrow(cursor, "metrics");
            int authTokenIndex = CursorColumns.getColumnIndexOrThrow(cursor, "auth_token");
            // The list is presized to the row count so it does not grow while being filled.
            list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                long factModelId = cursor.getLong(factModelIdIndex);
                String rowUserId = cursor.isNull(userIdIndex) ? null : cursor.getString(userIdIndex);
                String fact = cursor.isNull(factIndex) ? null : cursor.getString(factIndex);
                long bucketInterval = cursor.getLong(bucketIntervalIndex);
                long expires = cursor.getLong(expiresIndex);
                String dimensionsJson = cursor.isNull(dimensionsIndex) ? null : cursor.getString(dimensionsIndex);
                ((ArraySetConverter) this.converter).getClass();
                ArraySet dimensions = ArraySetConverter.toArraySet(dimensionsJson);
                String metricsJson = cursor.isNull(metricsIndex) ? null : cursor.getString(metricsIndex);
                ((ArraySetConverter) this.converter).getClass();
                ArraySet metrics = ArraySetConverter.toArraySet(metricsJson);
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
}
