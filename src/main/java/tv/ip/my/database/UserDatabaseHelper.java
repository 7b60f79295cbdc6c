/*
 * Keeps a small SQLite database of device and user account rows (user_conf) and a key-value store
 * of settings (my_settings). onCreate builds the schema, and onUpgrade migrates it step by step.
 * Each public accessor is synchronized on the helper and opens the database through
 * getReadableDatabase or getWritableDatabase, where SQLiteOpenHelper runs creation, upgrade or
 * downgrade on first use. The active flag marks the current user: insertUserConf sets it,
 * deactivateUser clears it, and hasActiveUser and getActiveUser read it. A setting write first
 * looks up the key with the matching typed getter, then updates or inserts. The getters return
 * null when the key is absent or the query throws.
 */
package tv.ip.my.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import tv.ip.my.controller.UserConfig;

public final class UserDatabaseHelper extends SQLiteOpenHelper {

    public static UserDatabaseHelper instance = null;

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // A fresh database gets every column at once, including those that later versions add
        // through onUpgrade. No column here has a DEFAULT, so a row inserted without active or
        // is_guest holds NULL there.
        db.execSQL("CREATE TABLE user_conf("
                + "device_nick TEXT,"
                + "device_id TEXT, "
                + "device_password TEXT, "
                + "phone_prefix_0 TEXT, "
                + "phone_prefix_1 TEXT, "
                + "phone_number TEXT, "
                + "is_guest INTEGER,"
                + "user_name TEXT, "
                + "user_id TEXT, "
                + "user_email TEXT, "
                + "user_password TEXT, "
                + "user_location TEXT, "
                + "is_sharing_location INTEGER, "
                + "user_avatar_id TEXT, "
                + "birth_date INTEGER, "
                + "gender TEXT, "
                + "active INTEGER, "
                + "database_name TEXT)");

        // Because key is UNIQUE NOT NULL, there is at most one row per setting. The value column
        // has TEXT affinity, so numbers written by the put methods are stored as text and
        // converted back by getInt or getLong.
        db.execSQL("CREATE TABLE my_settings("
                + "key TEXT UNIQUE NOT NULL ,"
                + "value TEXT)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // A step runs when the stored version is at or below the step's start and the target
        // reaches the step's number, so one call can apply several steps in order. For example,
        // oldVersion 3 to newVersion 8 skips the first two blocks and runs the steps for 4 through
        // 8. Only this first step tests for oldVersion equal to 1.
        if ((1 == oldVersion) && (newVersion >= 2)) {
            // Each step catches SQLiteException on its own. A failed ALTER, such as adding a
            // column that already exists, skips the rest of that block, but later steps still run.
            try {
                db.execSQL("ALTER TABLE user_conf"
                        + " ADD COLUMN is_guest INTEGER DEFAULT 0");
            }
            catch(SQLiteException e) {
                e.printStackTrace();
            }
        }

        if ((2 >= oldVersion) && (newVersion >= 3)) {
            try {
                db.execSQL("ALTER TABLE user_conf"
                        + " ADD COLUMN user_name TEXT");

                db.execSQL("ALTER TABLE user_conf"
                        + " ADD COLUMN user_email TEXT");

                db.execSQL("ALTER TABLE user_conf"
                        + " ADD COLUMN user_password TEXT");

                db.execSQL("ALTER TABLE user_conf"
                        + " ADD COLUMN user_location TEXT");

                db.execSQL("ALTER TABLE user_conf"
                        + " ADD COLUMN is_sharing_location INTEGER DEFAULT 0");
            }
            catch(SQLiteException e) {
                e.printStackTrace();
            }
        }

        if ((3 >= oldVersion) && (newVersion >= 4)) {
            try {
                db.execSQL("ALTER TABLE user_conf"
                        + " ADD COLUMN user_avatar_id TEXT");
            }
            catch(SQLiteException e) {
                e.printStackTrace();
            }
        }

        if ((4 >= oldVersion) && (newVersion >= 5)) {
            try {
                db.execSQL("ALTER TABLE user_conf"
                        + " ADD COLUMN birth_date INTEGER DEFAULT 0");

                db.execSQL("ALTER TABLE user_conf"
                        + " ADD COLUMN gender TEXT");
            }
            catch(SQLiteException e) {
                e.printStackTrace();
            }
        }

        if ((5 >= oldVersion) && (newVersion >= 6)) {
            try {

                // DEFAULT 1 marks every row that already existed as active, so a user stored
                // before this version is still found by hasActiveUser and getActiveUser.
                db.execSQL("ALTER TABLE user_conf"
                        + " ADD COLUMN active INTEGER DEFAULT 1");

                db.execSQL("ALTER TABLE user_conf"
                        + " ADD COLUMN database_name TEXT");
            }
            catch(SQLiteException e) {
                e.printStackTrace();
            }
        }

        if ((6 >= oldVersion) && (newVersion >= 7)) {
            try {
                // Dropping and recreating the table discards every stored setting when upgrading
                // from version 6 or lower.
                db.execSQL("DROP TABLE IF EXISTS my_settings");

                db.execSQL("CREATE TABLE my_settings("
                        + "key TEXT UNIQUE NOT NULL ,"
                        + "value TEXT)");
            }
            catch(SQLiteException e) {
                e.printStackTrace();
            }
        }

        if ((7 >= oldVersion) && (newVersion >= 8)) {
            try {
                db.execSQL("ALTER TABLE user_conf"
                        + " ADD COLUMN user_id TEXT");
            }
            catch(SQLiteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade of any size discards all user rows and settings, then rebuilds the current
        // schema through onCreate instead of migrating backwards.
        db.execSQL("DROP TABLE IF EXISTS user_conf");
        db.execSQL("DROP TABLE IF EXISTS my_settings");

        onCreate(db);
    }

    /**
     * SQLiteOpenHelper defers opening the file and checking the version until the first
     * getReadableDatabase or getWritableDatabase call in the methods below.
     */
    public UserDatabaseHelper(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int dbVersion) {
        super(context, dbName, factory, dbVersion);
    }

    /**
     * Returns true when at least one user_conf row has active = 1. An empty result, or any
     * exception while querying, yields false, because the catch prints the error and swallows it.
     */
    public final synchronized boolean hasActiveUser() {
        final String sqlQuery = String.format("SELECT * FROM %s WHERE %s = 1", "user_conf", "active");
        final SQLiteDatabase database = getReadableDatabase();
        boolean result = false;
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(sqlQuery, null);

            // moveToFirst places the cursor on the first row so that getInt can read it. The count
            // check then guards the empty case, where there is no row to read.
            if (null != cursor) {
                cursor.moveToFirst();
            }

            if (null != cursor && 0 < cursor.getCount()) {
                result = (1 == cursor.getInt(cursor.getColumnIndex("active")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) cursor.close();
        }

        return result;
    }

    //method to return all the user configs stored in this database
    public final synchronized ArrayList<UserConfig> getAllUserConfigs() {

        // Reads every row with no filter on active, in whatever order SQLite returns them.
        // UserConfig.fromCursor builds one config from the row at the cursor's current position.
        final String sqlQuery = String.format("SELECT * FROM %s", "user_conf");
        final SQLiteDatabase database = getReadableDatabase();
        final ArrayList<UserConfig> result = new ArrayList<UserConfig>();
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(sqlQuery, null);

            // moveToFirst is false on an empty table, so the loop is skipped and an empty list
            // comes back. If a row fails partway, the catch keeps the configs already added.
            if (cursor.moveToFirst()){
                do {
                    result.add(UserConfig.fromCursor(cursor));
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) cursor.close();
        }
        return result;
    }

    /**
     * Clears the flag on every active row in one statement. Afterwards hasActiveUser returns false
     * and getActiveUser returns null until insertUserConf adds a new active row.
     */
    public final synchronized void deactivateUser() {
        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put("active", 0);
        db.update("user_conf", values, "active=?", new String[]{"1"});
    }

    /**
     * Deleting a key that is not stored changes nothing, and afterwards each typed getter returns
     * null for that key.
     */
    public final synchronized void removeSetting(final String key) {
        final SQLiteDatabase db = getWritableDatabase();
        db.delete("my_settings", "key=?", new String[]{key});
    }

    /**
     * Writes an empty string rather than NULL into device_password on rows whose device_nick
     * equals the argument. A null or empty argument leaves the table untouched.
     */
    public final synchronized void clearDevicePassword(final String deviceID) {
        if (null == deviceID || deviceID.isEmpty()) return;

        final SQLiteDatabase db = getWritableDatabase();
        final ContentValues values = new ContentValues();
        values.put("device_password", "");

        db.update("user_conf",
                values,
                "device_nick=?",
                new String[]{deviceID});
    }

    /** SETTINGS */
    public final synchronized void putBooleanSetting(final String key, final Boolean value) {
        // The nested synchronized getter re-enters the same monitor. getInt reads a NULL value as
        // 0, so the getter returns non-null for any existing key, and such a key takes the update
        // path.
        final Boolean dbValue = getBooleanSetting(key);
        final SQLiteDatabase database = getWritableDatabase();
        final ContentValues values = new ContentValues();

        // SQLite receives a Boolean as 1 or 0, which getBooleanSetting compares against 1.
        values.put("value", value);
        if (null != dbValue) {
            database.update("my_settings",
                    values,
                    "key=?",
                    new String[]{key});
        }
        else {
            // The key column is added only for a new row, because an update finds its row through
            // the key=? clause instead.
            values.put("key", key);
            database.insert("my_settings", null, values);
        }
    }

    public final synchronized void putIntegerSetting(final String key, final Integer value) {
        // This follows the same lookup-then-write order as putBooleanSetting. A null value is
        // written as SQL NULL, which getIntegerSetting later reads back as 0.
        final Integer dbValue = getIntegerSetting(key);
        final SQLiteDatabase database = getWritableDatabase();
        final ContentValues values = new ContentValues();

        values.put("value", value);
        if (null != dbValue) {
            database.update("my_settings",
                    values,
                    "key=?",
                    new String[]{key});
        }
        else {
            values.put("key", key);
            database.insert("my_settings", null, values);
        }
    }

    public final synchronized void putLongSetting(final String key, final Long value) {
        // Shares the same value column as the other setting types, so storing a long under a key
        // that already holds an int or boolean simply overwrites it.
        final Long dbValue = getLongSetting(key);
        final SQLiteDatabase database = getWritableDatabase();
        final ContentValues values = new ContentValues();

        values.put("value", value);
        if (null != dbValue) {
            database.update("my_settings",
                    values,
                    "key=?",
                    new String[]{key});
        }
        else {
            values.put("key", key);
            database.insert("my_settings", null, values);
        }
    }

    public final synchronized void putStringSetting(final String key, final String value) {
        // getString returns null both for a missing key and for a row whose value is NULL, so the
        // insert branch can run for a key that already exists. CONFLICT_REPLACE then replaces that
        // row instead of failing on the UNIQUE key.
        final String dbValue = getStringSetting(key);
        final SQLiteDatabase database = getWritableDatabase();
        final ContentValues values = new ContentValues();

        values.put("value", value);
        if (null != dbValue) {
            database.update("my_settings",
                    values,
                    "key=?",
                    new String[]{key});
        }
        else {
            values.put("key", key);
            database.insertWithOnConflict("my_settings", null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Returns null when the key is missing or the query throws. It returns true only when the
     * stored value reads as the integer 1, and false for any other stored value, for example 0,
     * NULL or non-numeric text.
     */
    public final synchronized Boolean getBooleanSetting(final String key) {
        final String sqlQuery = String.format("SELECT * FROM %s WHERE %s = ?",
                "my_settings",
                "key");
        final SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        Boolean result = null;

        try {
            // The key goes in as a bound argument, and only the fixed table and column names pass
            // through String.format.
            cursor = database.rawQuery(sqlQuery, new String[]{key});

            if (null != cursor) {
                cursor.moveToFirst();
            }

            if (null != cursor && 0 < cursor.getCount()) {
                result = (1 == cursor.getInt(cursor.getColumnIndex("value")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) cursor.close();
        }

        return result;
    }

    /**
     * Returns null for a missing key or a failure. For an existing row it returns the value read
     * as an int, with NULL read as 0.
     */
    public final synchronized Integer getIntegerSetting(final String key) {
        final String sqlQuery = String.format("SELECT * FROM %s WHERE %s = ?",
                "my_settings",
                "key");
        final SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        Integer result = null;

        try {
            cursor = database.rawQuery(sqlQuery, new String[]{key});

            if (null != cursor) {
                cursor.moveToFirst();
            }

            if (null != cursor && 0 < cursor.getCount()) {
                result = cursor.getInt(cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) cursor.close();
        }

        return result;
    }

    /**
     * Mirrors getIntegerSetting but reads a long, so values outside int range come back whole.
     */
    public final synchronized Long getLongSetting(final String key) {
        final String sqlQuery = String.format("SELECT * FROM %s WHERE %s = ?",
                "my_settings",
                "key");
        final SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        Long result = null;

        try {
            cursor = database.rawQuery(sqlQuery, new String[]{key});

            if (null != cursor) {
                cursor.moveToFirst();
            }

            if (null != cursor && 0 < cursor.getCount()) {
                result = cursor.getLong(cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) cursor.close();
        }

        return result;
    }

    /**
     * Unlike the numeric getters, a NULL stored value comes back as null and cannot be told apart
     * from a missing key.
     */
    public final synchronized String getStringSetting(final String key) {
        final String sqlQuery = String.format("SELECT * FROM %s WHERE %s = ?",
                "my_settings",
                "key");
        final SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        String result = null;

        try {
            cursor = database.rawQuery(sqlQuery, new String[]{key});

            if (null != cursor) {
                cursor.moveToFirst();
            }

            if (null != cursor && 0 < cursor.getCount()) {
                result = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) cursor.close();
        }

        return result;
    }

    /**
     * When several rows are active, only the first row the query returns is built. When none is
     * active, or on any exception, the result is null.
     */
    public final synchronized UserConfig getActiveUser() {
        final String sqlQuery = String.format("SELECT * FROM %s WHERE %s = 1", "user_conf", "active");
        final SQLiteDatabase database = getReadableDatabase();
        UserConfig userConfig = null;
        Cursor cursor = null;

        try {
            cursor = database.rawQuery(sqlQuery, null);

            if (null != cursor) {
                cursor.moveToFirst();
            }

            if (null != cursor && 0 < cursor.getCount()) {
                userConfig = UserConfig.fromCursor(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) cursor.close();
        }

        return userConfig;
    }

    /**
     * All three arguments must be non-empty, or nothing is written. The new row is marked active
     * and stored as 1, while other rows' active flags stay as they are, so more than one row can
     * be active afterwards.
     */
    public final synchronized void insertUserConf(final String deviceNick, final String deviceID, final String password) {
        if (null == deviceNick || deviceNick.isEmpty() || null == deviceID || deviceID.isEmpty() || null == password || password.isEmpty()) return;
        final SQLiteDatabase database = this.getWritableDatabase();
        final ContentValues values = new ContentValues();

        values.put("device_nick", deviceNick);
        values.put("device_id", deviceID);
        values.put("device_password", password);
        values.put("active", true);

        database.insert("user_conf", null, values);
    }
}
