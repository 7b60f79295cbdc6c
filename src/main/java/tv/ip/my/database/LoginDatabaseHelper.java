/*
 * Stores device login records and a key-value settings table in a local SQLite database, managed
 * through Android's SQLiteOpenHelper. Rows of user_conf hold a device nick, credentials and
 * profile fields, and most update methods write to whichever rows have active = 1, returning early
 * when hasActiveLogin finds none. Rows of my_settings map a unique text key to a value, and each
 * typed setter asks the matching getter whether the key exists and then updates or inserts. One
 * shared helper is built by createInstance and then read through getInstance, and each data method
 * is synchronized on that helper.
 */
package tv.ip.my.database;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import tv.ip.my.controller.UserInfo;

public class LoginDatabaseHelper extends SQLiteOpenHelper{

	public static final String DATABASE_NAME = "user_conf.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, which applies each
	 * step between the stored version and this one; lowering it calls onDowngrade, which wipes
	 * both tables.
	 */
	public static final int DATABASE_VERSION = 7;
	
	/**
	 * Null until createInstance runs, so getInstance returns null before that call.
	 */
	protected static LoginDatabaseHelper instance;
	
    public static LoginDatabaseHelper getInstance() {
    	return instance;
    }
    
    /**
     * Only the first call builds the helper; later calls, even with another Application, keep the
     * existing one.
     */
    public static void createInstance(Application my) {
    	if( instance == null ) {
    		instance = new LoginDatabaseHelper( my );
    	}
    }

	/**
	 * Nothing is opened here; SQLiteOpenHelper creates or upgrades the file on the first
	 * getReadableDatabase or getWritableDatabase call.
	 */
	public LoginDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Builds the full version-7 schema at once, so a fresh install never runs onUpgrade; any
		// column added by a new upgrade step must also be added here.
		db.execSQL(String.format("CREATE TABLE user_conf(" +
				"device_nick TEXT," + 
				"device_id TEXT, " + 
				"device_password TEXT, " +
				"phone_prefix_0 TEXT, " +
				"phone_prefix_1 TEXT, " +
				"phone_number TEXT, " +
				"is_guest INTEGER," + 
				"user_name TEXT, " +
				"user_email TEXT, " +
				"user_password TEXT, " +
				"user_location TEXT, " +
				"is_sharing_location INTEGER, " + 
				"user_avatar_id TEXT, " + 
				"birth_date INTEGER, " + 
				"gender TEXT, " + 
				"active INTEGER, " + 
				"database_name TEXT)"));
		// The UNIQUE key means a second insert for the same key fails, which is why each
		// setConfigValue checks for an existing row before choosing between update and insert.
		db.execSQL(String.format("CREATE TABLE my_settings(key TEXT UNIQUE NOT NULL ,value TEXT)"));
	}
	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		Log.d("DBLOG", "oldVersion: " + oldVersion + " newVersion: " + newVersion);
		
		// The steps are separate if blocks, not else-if, so an upgrade from 1 to 7 runs all six in
		// order, each adding one version's columns.
		if( oldVersion == 1 && newVersion >= 2 ) {
			// Each step catches SQLiteException and only prints it, so a failing statement skips
			// the rest of its own block while later blocks still run.
			try {
				db.execSQL("ALTER TABLE user_conf ADD COLUMN is_guest INTEGER DEFAULT 0");
			} catch( SQLiteException e ) {
				e.printStackTrace();
			}
		}
		
		if( oldVersion <= 2 && newVersion >= 3 ) {
			try {
				db.execSQL("ALTER TABLE user_conf ADD COLUMN user_name TEXT");
				db.execSQL("ALTER TABLE user_conf ADD COLUMN user_email TEXT");
				db.execSQL("ALTER TABLE user_conf ADD COLUMN user_password TEXT");
				db.execSQL("ALTER TABLE user_conf ADD COLUMN user_location TEXT");
				db.execSQL("ALTER TABLE user_conf ADD COLUMN is_sharing_location INTEGER DEFAULT 0");
			} catch( SQLiteException e ) {
				e.printStackTrace();
			}
		}
		
		if( oldVersion <= 3 && newVersion >= 4 ) {
			try {
				db.execSQL("ALTER TABLE user_conf ADD COLUMN user_avatar_id TEXT");
			} catch( SQLiteException e ) {
				e.printStackTrace();
			}
		}
		
		if( oldVersion <= 4 && newVersion >= 5 ) {
			try {
				// DEFAULT 0 gives rows that existed before this step a birth_date of 0.
				db.execSQL("ALTER TABLE user_conf ADD COLUMN birth_date INTEGER DEFAULT 0");
				db.execSQL("ALTER TABLE user_conf ADD COLUMN gender TEXT");
			} catch( SQLiteException e ) {
				e.printStackTrace();
			}
		}
		
		if( oldVersion <= 5 && newVersion >= 6 ) {
			try {
				// Because active did not exist before this step, DEFAULT 1 marks every existing
				// row as active; two stored logins would both read as active afterwards.
				db.execSQL("ALTER TABLE user_conf ADD COLUMN active INTEGER DEFAULT 1");
				db.execSQL("ALTER TABLE user_conf ADD COLUMN database_name TEXT");
			} catch( SQLiteException e ) {
				e.printStackTrace();
			}
		}
		
		if( oldVersion <= 6 && newVersion >= 7 ) {
			try {
				// Dropping and recreating discards any settings stored before version 7.
				db.execSQL("DROP TABLE IF EXISTS my_settings");
				db.execSQL("CREATE TABLE my_settings(key TEXT UNIQUE NOT NULL ,value TEXT)");
			} catch( SQLiteException e ) {
				e.printStackTrace();
			}
		}
		
	}
	
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any downgrade loses all logins and settings, since both tables are rebuilt empty by
		// onCreate.
		db.execSQL("DROP TABLE IF EXISTS user_conf");
		db.execSQL("DROP TABLE IF EXISTS my_settings");
		onCreate(db);
	}
	
	/**
	 * Inserts only when nick, id and password are all non-empty, otherwise returns silently; the
	 * new row is active and its other columns are null. It does not reset the active flag of other
	 * rows.
	 */
	public synchronized void createLogin(String deviceNick, String deviceId, String devicePassword) {
		if( deviceNick == null || deviceNick.isEmpty() ) {
			return;
		}
		
		if( deviceId == null || deviceId.isEmpty() ) {
			return;
		}
		
		if( devicePassword == null || devicePassword.isEmpty() ) {
			return;
		}
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("device_nick", deviceNick);
		c.put("device_id", deviceId);
		c.put("device_password", devicePassword);
		// A Boolean is bound as 1, so the active = 1 queries below match this row.
		c.put("active", true);
		db.insert("user_conf", null, c);
	}
	
	public synchronized void removeAllLogins() {
		SQLiteDatabase db = getWritableDatabase();
		// A null where clause deletes every login row; my_settings is untouched.
		db.delete("user_conf", null, null);
	}

	/**
	 * Returns null for an empty nick, no match or a query error; with several rows sharing the
	 * nick only the first is parsed.
	 */
	public synchronized UserInfo getUserInfo(String deviceNick) {
		
		if(deviceNick==null || deviceNick.isEmpty()) return null;
		
		UserInfo i = null;
		String query = String.format("SELECT * FROM %s WHERE %s = ?", "user_conf", "device_nick");
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, new String[] { deviceNick });
			// moveToFirst positions the cursor on the row UserInfo.parse will read; the count
			// check then skips an empty result.
			if(cursor!=null)
				cursor.moveToFirst();
			if( cursor != null && cursor.getCount() > 0) {
				i = UserInfo.parse(cursor);
			}
		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			if( cursor != null )
				cursor.close();
		}
		return i;
	}
	
	/**
	 * With no ORDER BY, if several rows are active the one parsed is whichever SQLite returns
	 * first.
	 */
	public synchronized UserInfo getActiveUserInfo() {
		UserInfo i = null;
		String query = String.format("SELECT * FROM %s WHERE %s = 1", "user_conf", "active");
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, null);
			if(cursor!=null)
				cursor.moveToFirst();
			if( cursor != null && cursor.getCount() > 0) {
				i = UserInfo.parse(cursor);
			}
		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			if( cursor != null )
				cursor.close();
		}
		return i;
	}
	
	/**
	 * The list is filled in place, so an error partway through returns the rows parsed so far, and
	 * an empty table gives an empty list.
	 */
	public synchronized List<UserInfo> getAllUserInfo() {
		List<UserInfo> result = new ArrayList<UserInfo>();
		String query = String.format("SELECT * FROM %s", "user_conf");
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, null);
			if (cursor.moveToFirst()) {
				do {            	
					result.add(UserInfo.parse(cursor));
				} while(cursor.moveToNext());
			}
		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			if( cursor != null )
				cursor.close();
		}
		return result;
	}
	
	/**
	 * The query already filters on active = 1, so re-reading the column yields true whenever any
	 * row is returned.
	 */
	public synchronized boolean hasActiveLogin() {
		boolean hasLogin = false;
		String query = String.format("SELECT * FROM %s WHERE %s = 1", "user_conf","active");
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, null);
			if(cursor!=null)
				cursor.moveToFirst();
			if( cursor != null && cursor.getCount() > 0) {
				hasLogin = 1 == cursor.getInt(cursor.getColumnIndex("active"));
			}
		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			if( cursor != null )
				cursor.close();
		}
		return hasLogin;
	}
		
	/**
	 * Same pattern as the other update methods: ignore null or empty input, require an active
	 * login, then write to every row with active = 1.
	 */
	public synchronized void updateNick(String newDeviceNick) {
		
		if(newDeviceNick == null || newDeviceNick.isEmpty()) return;
		// Without an active row the update below would match nothing anyway; this check just
		// returns before opening the writable database.
		if(!hasActiveLogin()) return;
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("device_nick", newDeviceNick);
		db.update("user_conf", c, "active=?", new String[] { String.valueOf(1) });
	}
	
	public synchronized void updateDeviceId(String newDeviceId) {
		if(newDeviceId== null || newDeviceId.isEmpty()) return;
		if(!hasActiveLogin()) return;
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("device_id", newDeviceId);
		db.update("user_conf", c, "active=?", new String[] { String.valueOf(1) });
	}
	
	public synchronized void updateDevicePassword(String newDevicePassword) {
		if(newDevicePassword== null || newDevicePassword.isEmpty()) return;
		if(!hasActiveLogin()) return;
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("device_password", newDevicePassword);
		db.update("user_conf", c, "active=?", new String[] { String.valueOf(1) });
	}
	
	/**
	 * Keyed by nick rather than the active flag, so it also works on inactive rows, and it stores
	 * an empty string rather than null.
	 */
	public synchronized void clearDevicePassword(String deviceNick) {
		if( deviceNick == null || deviceNick.isEmpty() ) return;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("device_password", "");
		db.update("user_conf", c, "device_nick=?", new String[]{ deviceNick });
	}
	
	/**
	 * Like clearDevicePassword, matches by nick and writes an empty string.
	 */
	public synchronized void clearDeviceId(String deviceNick) {
		if( deviceNick == null || deviceNick.isEmpty() ) return;
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("device_id", "");
		db.update("user_conf", c, "device_nick=?", new String[]{ deviceNick });
	}
	
	public synchronized void updateUserName(String newUserName) {
		if(newUserName== null || newUserName.isEmpty()) return;
		if(!hasActiveLogin()) return;
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("user_name", newUserName);
		db.update("user_conf", c, "active=?", new String[] { String.valueOf(1) });
	}

	public synchronized void updateUserEmail(String newUserEmail) {
		if(newUserEmail== null || newUserEmail.isEmpty()) return;
		if(!hasActiveLogin()) return;
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("user_email", newUserEmail);
		db.update("user_conf", c, "active=?", new String[] { String.valueOf(1) });
	}

	public synchronized void updateUserAvatar(String newUserAvatar) {
		if(newUserAvatar== null || newUserAvatar.isEmpty()) return;
		if(!hasActiveLogin()) return;
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("user_avatar_id", newUserAvatar);
		db.update("user_conf", c, "active=?", new String[] { String.valueOf(1) });
	}

	/**
	 * Writes only phone_prefix_0; no method in this class writes phone_prefix_1.
	 */
	public synchronized void updateDDI(String newDdi) {
		if(newDdi== null || newDdi.isEmpty()) return;
		if(!hasActiveLogin()) return;
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("phone_prefix_0", newDdi);
		db.update("user_conf", c, "active=?", new String[] { String.valueOf(1) });
	}

	public synchronized void updatePhone(String newPhone) {
		if(newPhone== null || newPhone.isEmpty()) return;
		if(!hasActiveLogin()) return;
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("phone_number", newPhone);
		db.update("user_conf", c, "active=?", new String[] { String.valueOf(1) });
	}

	/**
	 * No input check is needed for a boolean; the value is stored as 1 or 0.
	 */
	public synchronized void setSharingLocation(boolean isSharing) {
		if(!hasActiveLogin()) return;
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("is_sharing_location", isSharing ? 1:0);
		db.update("user_conf", c, "active=?", new String[] { String.valueOf(1) });
	}
	
	/**
	 * Any long is accepted, including 0, which is also the column default set by the version-5
	 * step.
	 */
	public synchronized void updateBirthDate(long newDate) {
		if(!hasActiveLogin()) return;
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("birth_date", newDate);
		db.update("user_conf", c, "active=?", new String[] { String.valueOf(1) });
	}

	public synchronized void updateGender(String newGender) {
		if(newGender== null || newGender.isEmpty()) return;
		if(!hasActiveLogin()) return;
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("gender", newGender);
		db.update("user_conf", c, "active=?", new String[] { String.valueOf(1) });
	}

	public synchronized void updateLocation(String newLocation) {
		if(newLocation== null || newLocation.isEmpty()) return;
		if(!hasActiveLogin()) return;
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("user_location", newLocation);
		db.update("user_conf", c, "active=?", new String[] { String.valueOf(1) });
	}

	public synchronized void updateUserPassword(String newPassword) {
		if(newPassword== null || newPassword.isEmpty()) return;
		if(!hasActiveLogin()) return;
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("user_password", newPassword);
		db.update("user_conf", c, "active=?", new String[] { String.valueOf(1) });
	}
	
	public synchronized void setDatabaseName(String databaseName) {
		if(databaseName== null || databaseName.isEmpty()) return;
		if(!hasActiveLogin()) return;

		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("database_name", databaseName);
		db.update("user_conf", c, "active=?", new String[] { String.valueOf(1) });
	}

	/**
	 * Activating first clears every active row, so afterwards only rows with this nick are active;
	 * if the nick matches nothing, the call still leaves no active login. Deactivating touches
	 * only the matching nick.
	 */
	public synchronized void setActiveLogin(String deviceNick, boolean isActive) {
		if(deviceNick==null || deviceNick.isEmpty()) return;
		
		if(isActive) {
			clearActiveLogins();
		}
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("active", isActive ? 1:0);
		db.update("user_conf", c ,"device_nick=?", new String[] { deviceNick });
	}
	
	/**
	 * The Boolean is bound as 1 or 0, matching what setSharingLocation stores for its flag.
	 */
	public synchronized void setGuest(boolean isGuest) {
		if(!hasActiveLogin()) return;
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("is_guest", isGuest);
		db.update("user_conf", c, "active=?", new String[] { String.valueOf(1) });
	}
	
	/**
	 * Sets active to 0 on each active row, leaving no active login until setActiveLogin marks one.
	 */
	public synchronized void clearActiveLogins() {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("active", 0);
		db.update("user_conf", c, "active=?", new String[] { "1" });
	}

	/**
	 * The Boolean is stored as 1 or 0. The existence check reads the row as a Boolean, which is
	 * non-null whenever the key has a row.
	 */
	public synchronized void setConfigValue(String key, Boolean value) {
		Boolean curValue = getConfigBooleanValue(key);
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("value", value);
		
		if( curValue != null ) {
			db.update("my_settings", c ,"key=?", new String[] { key });
		} else {
			c.put("key", key);
			db.insert("my_settings", null, c);
		}
	}
	
	/**
	 * The existence check reads the value as a number, which is non-null whenever a row for the
	 * key exists, even when the stored value is null.
	 */
	public synchronized void setConfigValue(String key, String value) {
		Long curValue = getConfigLongValue(key);
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("value", value);
		
		if( curValue != null ) {
			db.update("my_settings", c ,"key=?", new String[] { key });
		} else {
			c.put("key", key);
			db.insert("my_settings", null, c);
		}
	}
	
	/**
	 * Same read-then-write pattern as the other overloads, using the Long getter to detect an
	 * existing row.
	 */
	public synchronized void setConfigValue(String key, Long value) {
		Long curValue = getConfigLongValue(key);
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("value", value);
		
		if( curValue != null ) {
			db.update("my_settings", c ,"key=?", new String[] { key });
		} else {
			c.put("key", key);
			db.insert("my_settings", null, c);
		}
	}
	
	/**
	 * Same read-then-write pattern, using the Integer getter to detect an existing row.
	 */
	public synchronized void setConfigValue(String key, Integer value) {
		Integer curValue = getConfigIntValue(key);
		
		SQLiteDatabase db = getWritableDatabase();
		ContentValues c = new ContentValues();
		c.put("value", value);
		
		if( curValue != null ) {
			db.update("my_settings", c ,"key=?", new String[] { key });
		} else {
			c.put("key", key);
			db.insert("my_settings", null, c);
		}
	}
	
	/**
	 * Null means no row for the key; otherwise only a stored 1 reads as true, so a stored 2 reads
	 * as false.
	 */
	public synchronized Boolean getConfigBooleanValue( String key ) {
		Boolean v = null;
		String query = String.format("SELECT * FROM %s WHERE %s = ?", "my_settings", "key");
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, new String[] { key });
			if(cursor!=null)
				cursor.moveToFirst();
			if( cursor != null && cursor.getCount() > 0) {
				v = 1 == cursor.getInt(cursor.getColumnIndex("value"));
			}
		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			if( cursor != null )
				cursor.close();
		}
		return v;
	}
	
	/**
	 * Numbers stored by the other setters are returned in SQLite's text form, for example 5 as
	 * "5".
	 */
	public synchronized String getConfigStringValue( String key ) {
		String v = null;
		String query = String.format("SELECT * FROM %s WHERE %s = ?", "my_settings", "key");
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, new String[] { key });
			if(cursor!=null)
				cursor.moveToFirst();
			if( cursor != null && cursor.getCount() > 0) {
				v = cursor.getString(cursor.getColumnIndex("value"));
			}
		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			if( cursor != null )
				cursor.close();
		}
		return v;
	}
	
	/**
	 * Returns null when the key has no row or the query fails; otherwise the stored value read as
	 * a long.
	 */
	public synchronized Long getConfigLongValue( String key ) {
		Long v = null;
		String query = String.format("SELECT * FROM %s WHERE %s = ?", "my_settings", "key");
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, new String[] { key });
			if(cursor!=null)
				cursor.moveToFirst();
			if( cursor != null && cursor.getCount() > 0) {
				v = cursor.getLong(cursor.getColumnIndex("value"));
			}
		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			if( cursor != null )
				cursor.close();
		}
		return v;
	}
	
	/**
	 * Returns null when the key has no row or the query fails; otherwise the stored value read as
	 * an int.
	 */
	public synchronized Integer getConfigIntValue( String key ) {
		Integer v = null;
		String query = String.format("SELECT * FROM %s WHERE %s = ?", "my_settings", "key");
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(query, new String[] { key });
			if(cursor!=null)
				cursor.moveToFirst();
			if( cursor != null && cursor.getCount() > 0) {
				v = cursor.getInt(cursor.getColumnIndex("value"));
			}
		} catch( Exception e ) {
			e.printStackTrace();
		} finally {
			if( cursor != null )
				cursor.close();
		}
		return v;
	}
	
	/**
	 * Removing a key that has no row deletes nothing and raises no error.
	 */
	public synchronized void removeConfigValue(String key) {
		SQLiteDatabase db = getWritableDatabase();
		db.delete("my_settings", "key=?", new String[] { key });
	}

}
