/*
 * Keeps one device user's settings in memory and mirrors them into the user_conf table of the
 * shared UserDatabaseHelper singleton. The constructor can look up a row by device nick: it
 * inserts a new row when none matches, or activates the existing one and pushes its values into
 * it. fromCursor builds an instance from a row without touching the database. Most setters update
 * the field, then, inside a lock on the helper, write their column to whichever row has active=1,
 * so a row must be active before those writes take effect.
 */
package tv.ip.my.controller;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import tv.ip.my.database.UserDatabaseHelper;

/**
 * Instances are mutable and their fields are public; assigning a field directly skips the
 * database, while the setters keep field and row in step.
 */
public final class UserConfig {

  /**
   * Mirrors the active column; the constructor starts it false, and setActive or fromCursor change
   * it.
   */
  public boolean active;
  /**
   * Empty means getDatabaseName derives a name from the nick; fromCursor fills it from the
   * database_name column.
   */
  public String databaseName = "";
  public String deviceNick;
  public String deviceId;
  public String devicePassword;
  public long birthDate;
  public String phonePrefix = "";
  public String phoneNumber = "";
  public String userId = "";
  public String userName = "";
  public String userEmail = "";
  public String gender = "";
  public boolean isGuest;
  public boolean sharingLocation;

  /**
   * With saveToDB false only the fields are set, which is how fromCursor uses it. Null phone parts
   * become empty strings, while the three device values are stored as given, possibly null.
   */
  public UserConfig(final String deviceNick, final String deviceId, final String devicePassword,
      String phonePrefix, String phoneNumber, final boolean isGuest, final boolean saveToDB) {
    this.deviceNick = deviceNick;
    this.deviceId = deviceId;
    this.devicePassword = devicePassword;
    this.phonePrefix = (phonePrefix == null) ? "" : phonePrefix;
    this.phoneNumber = (phoneNumber == null) ? "" : phoneNumber;
    this.isGuest = isGuest;
    active = false;
    if (saveToDB) {
      final SQLiteOpenHelper helper = UserDatabaseHelper.instance;
      UserConfig this_user = null;
      // The lookup runs under the helper's lock, but each write below takes the lock again on its
      // own, so another thread can act between them.
      synchronized (helper) {
        Cursor c = null;
        // A null or empty nick skips the lookup, leaving this_user null and leading to the insert
        // branch.
        if (deviceNick != null && !deviceNick.isEmpty()) {
          String query = String.format("SELECT * FROM %s WHERE %s = ?",
              "user_conf",
              "device_nick");
          SQLiteDatabase db = helper.getReadableDatabase();
          //noinspection TryFinallyCanBeTryWithResources
          try {
            c = db.rawQuery(query, new String[]{deviceNick});
            if (c != null) c.moveToFirst();
            // Only the first matching row is read; the instance fromCursor returns is used here
            // solely to tell whether the nick already exists.
            if (c != null && c.getCount() > 0)
              this_user = fromCursor(c);
          } catch (Exception e) {
            e.printStackTrace();
          } finally {
            if (c != null) c.close();
          }
        }
      }
      // Insert a new row when the nick is unknown, otherwise make the stored row active and update it
      if (null == this_user) {
        UserDatabaseHelper.instance.insertUserConf(deviceNick, deviceId, devicePassword);
      } else {
        // Activation has to come first: the setters after it write only to the row with active=1,
        // so without it they would update whichever row was active before, or nothing.
        setActive(true, true);
        setDeviceNick(deviceNick);
        setDeviceId(deviceId);
        setDevicePassword(devicePassword);
      }
      // userName is still the field's initial empty string here, so this call only keeps the field
      // empty and writes no row; the phone and guest setters that follow do write to the active
      // row.
      setUserName(userName, true);
      setPhonePrefix(phonePrefix);
      setPhoneNumber(phoneNumber);
      setGuest(isGuest);
    }
  }

  /**
   * The cursor must already be positioned on a row. Values are applied with updateDB false, so
   * nothing is written back; is_guest, is_sharing_location and active count as true only when
   * stored as exactly 1, so a stored 2 reads as false.
   */
  public static UserConfig fromCursor(final Cursor cursor) {
    String uDeviceNick = cursor.getString(cursor.getColumnIndex("device_nick"));
    String uDeviceId = cursor.getString(cursor.getColumnIndex("device_id"));
    String uDevicePassword = cursor.getString(cursor.getColumnIndex("device_password"));
    String uPhonePrefix = cursor.getString(cursor.getColumnIndex("phone_prefix_0"));
    String uPhoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
    String uName = cursor.getString(cursor.getColumnIndex("user_name"));
    String uUserId = cursor.getString(cursor.getColumnIndex("user_id"));
    String uAvatarId = cursor.getString(cursor.getColumnIndex("user_avatar_id"));
    cursor.getString(cursor.getColumnIndex("user_password"));
    String uUserEmail = cursor.getString(cursor.getColumnIndex("user_email"));
    cursor.getString(cursor.getColumnIndex("user_location"));
    boolean uIsGuest = (1 == cursor.getInt(cursor.getColumnIndex("is_guest")));
    boolean uSharingLocation =
        (1 == cursor.getInt(cursor.getColumnIndex("is_sharing_location")));
    long uBirthdate = cursor.getLong(cursor.getColumnIndex("birth_date"));
    String uGender = cursor.getString(cursor.getColumnIndex("gender"));
    boolean uActive = (1 == cursor.getInt(cursor.getColumnIndex("active")));
    String uDbName = cursor.getString(cursor.getColumnIndex("database_name"));
    UserConfig updatedUser =
        new UserConfig(uDeviceNick,
            uDeviceId,
            uDevicePassword, uPhonePrefix, uPhoneNumber, uIsGuest, false);
    updatedUser.setUserName(uName, false);
    updatedUser.setUserId(uUserId, false);
    updatedUser.setUserEmail(uUserEmail, false);
    updatedUser.setSharingLocation(uSharingLocation, false);
    // Being static, setAvatarId called with false neither writes nor stores anything, so the
    // avatar id read above is not kept on the returned object.
    setAvatarId(uAvatarId, false);
    updatedUser.setBirthDate(uBirthdate, false);
    updatedUser.setGender(uGender, false);
    updatedUser.setActive(uActive, false);
    updatedUser.setDatabaseName(uDbName);
    return updatedUser;
  }

  /**
   * Example: with databaseName empty and nick "dev1" the result is "mano_db_dev1"; String.concat
   * throws NullPointerException when the nick is null and no name is set.
   */
  public final String getDatabaseName() {
    if (databaseName != null && !databaseName.isEmpty()) return databaseName;
    else return "mano_db_".concat(deviceNick);
  }

  /**
   * Only device_id is blanked in the row matching the nick, and the password and active flag are
   * left to the helper's clearDevicePassword and deactivateUser. deviceNick itself is kept, so the
   * same row can still be found by nick.
   */
  public final void reset() {
    deviceId = "";
    devicePassword = "";
    active = false;
    final SQLiteOpenHelper helper = UserDatabaseHelper.instance;
    String finalDeviceNick = deviceNick;
    synchronized (helper) {
      if (finalDeviceNick != null && !finalDeviceNick.isEmpty()) {
        String[] args = {finalDeviceNick};
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("device_id", "");
        db.update("user_conf", cv, "device_nick=?", args);
      }
    }
    UserDatabaseHelper.instance.clearDevicePassword(deviceNick);
    UserDatabaseHelper.instance.deactivateUser();
  }

  public final String getDeviceNick() {
    return deviceNick;
  }

  /**
   * Returns an empty string without full credentials or when both parts are empty; prefix "34"
   * with number "600" gives "+34600", and a prefix alone gives "+34".
   */
  public final String getFullPhoneNumber() {
    if (!hasDeviceCredentials()) return "";
    else {
      if (!phonePrefix.isEmpty() || (!phoneNumber.isEmpty())) {
        return String.format("+%s%s", phonePrefix, phoneNumber);
      } else {
        return "";
      }
    }
  }

  /**
   * All three values must be non-null and non-empty, so after reset blanks deviceId this yields
   * false.
   */
  public final boolean hasDeviceCredentials() {
    return deviceNick != null && deviceNick.length() > 0
        && devicePassword != null && devicePassword.length() > 0
        && deviceId != null && deviceId.length() > 0;
  }

  /**
   * Unlike the other setters it finds the row by nick, not by active=1. When activating, the
   * helper's deactivateUser runs before this row is set to 1. A null or empty nick still changes
   * the field but writes nothing.
   */
  public final void setActive(final boolean active, final boolean updateDB) {
    this.active = active;
    if (updateDB) {
      final UserDatabaseHelper helper = UserDatabaseHelper.instance;
      final String deviceNick = this.deviceNick;
      synchronized (helper) {
        if (deviceNick != null && !deviceNick.isEmpty()) {
          if (active) helper.deactivateUser();
          String[] args = {deviceNick};
          SQLiteDatabase db = helper.getWritableDatabase();
          ContentValues cv = new ContentValues();
          cv.put("active", active ? 1 : 0);
          db.update("user_conf", cv, "device_nick=?", args);
        }
      }
    }
  }

  /**
   * Writes any value, 0 included, to the active row; with no active row only the field changes.
   */
  public final void setBirthDate(final long birthDate, final boolean updateDB) {
    this.birthDate = birthDate;
    if (updateDB) {
      final UserDatabaseHelper helper = UserDatabaseHelper.instance;
      synchronized (helper) {
        if (helper.hasActiveUser()) {
          String[] args = {String.valueOf(1)};
          SQLiteDatabase db = helper.getWritableDatabase();
          ContentValues cv = new ContentValues();
          cv.put("birth_date", birthDate);
          db.update("user_conf", cv, "active=?", args);
        }
      }
    }
  }

  /**
   * Has no updateDB flag, so it writes whenever it can. A null or empty prefix is kept as an empty
   * string on the field but is never written, so the column cannot be cleared through here.
   */
  public final void setPhonePrefix(String phone_prefix_0) {
    phone_prefix_0 = (phone_prefix_0 == null) ? "" : phone_prefix_0;
    this.phonePrefix = phone_prefix_0;
    final UserDatabaseHelper helper = UserDatabaseHelper.instance;
    String finalPhone_prefix_ = phone_prefix_0;
    synchronized (helper) {
      if (!finalPhone_prefix_.isEmpty()) {
        if (helper.hasActiveUser()) {
          // String.valueOf(1) is the bound "1" that the WHERE clause matches against the active
          // column.
          String[] args = {String.valueOf(1)};
          SQLiteDatabase db = helper.getWritableDatabase();
          ContentValues cv = new ContentValues();
          cv.put("phone_prefix_0", finalPhone_prefix_);
          db.update("user_conf", cv, "active=?", args);
        }
      }
    }
  }

  /**
   * Only the field changes; null becomes empty, so getDatabaseName falls back to the nick-based
   * name.
   */
  public final void setDatabaseName(String name) {
    this.databaseName = (name == null) ? "" : name;
  }

  /**
   * Follows the rule of the other text setters: null becomes an empty string, and an empty value
   * or a missing active row leaves the column untouched.
   */
  public final void setUserEmail(String userEmailTemp2, final boolean updateDB) {
    userEmailTemp2 = (userEmailTemp2 == null) ? "" : userEmailTemp2;
    this.userEmail = userEmailTemp2;
    String userEmailTemp = userEmailTemp2;
    if (updateDB) {
      final UserDatabaseHelper helper = UserDatabaseHelper.instance;
      synchronized (helper) {
        if (!userEmailTemp.isEmpty()) {
          if (helper.hasActiveUser()) {
            String[] args = {String.valueOf(1)};
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("user_email", userEmailTemp);
            db.update("user_conf", cv, "active=?", args);
          }
        }
      }
    }
  }

  public final void setGender(String gender, final boolean updateDB) {
    gender = (gender == null) ? "" : gender;
    this.gender = gender;
    String finalGender = gender;
    if (updateDB) {
      final UserDatabaseHelper helper = UserDatabaseHelper.instance;
      synchronized (helper) {
        if (!finalGender.isEmpty()) {
          if (helper.hasActiveUser()) {
            String[] args = {String.valueOf(1)};
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("gender", finalGender);
            db.update("user_conf", cv, "active=?", args);
          }
        }
      }
    }
  }

  /**
   * Writes on every call while a row is active, false included; ContentValues binds the boolean as
   * 1 or 0, matching the check in fromCursor.
   */
  public final void setGuest(final boolean isGuest) {
    this.isGuest = isGuest;
    final UserDatabaseHelper helper = UserDatabaseHelper.instance;
    synchronized (helper) {
      if (helper.hasActiveUser()) {
        String[] args = {String.valueOf(1)};
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("is_guest", isGuest);
        db.update("user_conf", cv, "active=?", args);
      }
    }
  }

  /**
   * Stores 1 or 0 explicitly, which fromCursor reads back as true only for 1.
   */
  public final void setSharingLocation(final boolean sharingLocation, final boolean updateDB) {
    this.sharingLocation = sharingLocation;
    if (updateDB) {
      final UserDatabaseHelper helper = UserDatabaseHelper.instance;
      synchronized (helper) {
        if (helper.hasActiveUser()) {
          String[] args = {String.valueOf(1)};
          SQLiteDatabase db = helper.getWritableDatabase();
          ContentValues cv = new ContentValues();
          cv.put("is_sharing_location", sharingLocation ? 1 : 0);
          db.update("user_conf", cv, "active=?", args);
        }
      }
    }
  }

  /**
   * Like setPhonePrefix, it writes whenever the value is non-empty and a row is active, with no
   * flag to skip the database.
   */
  public final void setPhoneNumber(String phoneNumberTemp2) {
    phoneNumberTemp2 = (phoneNumberTemp2 == null) ? "" : phoneNumberTemp2;
    this.phoneNumber = phoneNumberTemp2;
    String phoneNumberTemp = phoneNumberTemp2;
    final UserDatabaseHelper helper = UserDatabaseHelper.instance;
    synchronized (helper) {
      if (!phoneNumberTemp.isEmpty()) {
        if (helper.hasActiveUser()) {
          String[] args = {String.valueOf(1)};
          SQLiteDatabase db = helper.getWritableDatabase();
          ContentValues cv = new ContentValues();
          cv.put("phone_number", phoneNumberTemp);
          db.update("user_conf", cv, "active=?", args);
        }
      }
    }
  }

  /**
   * With updateDB false, as in fromCursor, only the field is set; otherwise a non-empty id goes to
   * the active row.
   */
  public final void setUserId(String userIdTemp2, final boolean updateDB) {
    userIdTemp2 = (userIdTemp2 == null) ? "" : userIdTemp2;
    this.userId = userIdTemp2;
    String userIdTemp = userIdTemp2;
    if (updateDB) {
      final UserDatabaseHelper helper = UserDatabaseHelper.instance;
      synchronized (helper) {
        if (!userIdTemp.isEmpty()) {
          if (helper.hasActiveUser()) {
            String[] args = {String.valueOf(1)};
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("user_id", userIdTemp);
            db.update("user_conf", cv, "active=?", args);
          }
        }
      }
    }
  }

  /**
   * An empty name never reaches the database, so the constructor's call with the empty field
   * changes only the instance.
   */
  public final void setUserName(String userNameTemp2, final boolean updateDB) {
    userNameTemp2 = (userNameTemp2 == null) ? "" : userNameTemp2;
    this.userName = userNameTemp2;
    String userNameTemp = userNameTemp2;
    if (updateDB) {
      final UserDatabaseHelper helper = UserDatabaseHelper.instance;
      synchronized (helper) {
        if (!userNameTemp.isEmpty()) {
          if (helper.hasActiveUser()) {
            String[] args = {String.valueOf(1)};
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("user_name", userNameTemp);
            db.update("user_conf", cv, "active=?", args);
          }
        }
      }
    }
  }

  /**
   * Blank ids are never written here, which is why reset blanks device_id with its own update
   * instead.
   */
  public final void setDeviceId(String deviceIdTemp2) {
    deviceIdTemp2 = (deviceIdTemp2 == null) ? "" : deviceIdTemp2;
    this.deviceId = deviceIdTemp2;
    String deviceIdTemp = deviceIdTemp2;
    final UserDatabaseHelper helper = UserDatabaseHelper.instance;
    synchronized (helper) {
      if (!deviceIdTemp.isEmpty()) {
        if (helper.hasActiveUser()) {
          String[] args = {String.valueOf(1)};
          SQLiteDatabase db = helper.getWritableDatabase();
          ContentValues cv = new ContentValues();
          cv.put("device_id", deviceIdTemp);
          db.update("user_conf", cv, "active=?", args);
        }
      }
    }
  }

  /**
   * Writes a non-empty password to the active row even when its nick differs from this instance's
   * nick.
   */
  public final void setDevicePassword(String devicePasswordTemp2) {
    devicePasswordTemp2 = (devicePasswordTemp2 == null) ? "" : devicePasswordTemp2;
    this.devicePassword = devicePasswordTemp2;
    String devicePasswordTemp = devicePasswordTemp2;
    final UserDatabaseHelper helper = UserDatabaseHelper.instance;
    synchronized (helper) {
      if (!devicePasswordTemp.isEmpty()) {
        if (helper.hasActiveUser()) {
          String[] args = {String.valueOf(1)};
          SQLiteDatabase db = helper.getWritableDatabase();
          ContentValues cv = new ContentValues();
          cv.put("device_password", devicePasswordTemp);
          db.update("user_conf", cv, "active=?", args);
        }
      }
    }
  }

  /**
   * Rewrites the nick of the active row, which changes the key that the constructor, setActive and
   * reset use to find it. With null the field becomes an empty string, and later nick-based writes
   * then skip.
   */
  public final void setDeviceNick(String deviceNickTemp2) {
    deviceNickTemp2 = (deviceNickTemp2 == null) ? "" : deviceNickTemp2;
    this.deviceNick = deviceNickTemp2;
    String deviceNickTemp = deviceNickTemp2;
    final UserDatabaseHelper helper = UserDatabaseHelper.instance;
    synchronized (helper) {
      if (!deviceNickTemp.isEmpty()) {
        if (helper.hasActiveUser()) {
          String[] args = {String.valueOf(1)};
          SQLiteDatabase db = helper.getWritableDatabase();
          ContentValues cv = new ContentValues();
          cv.put("device_nick", deviceNickTemp);
          db.update("user_conf", cv, "active=?", args);
        }
      }
    }
  }

  // The avatar id is only written to the active row, never kept on the instance
  public static void setAvatarId(String avatarId, final boolean updateDB) {
    // Null is turned into an empty string before the empty check, so null and empty both skip the
    // write.
    avatarId = (avatarId == null) ? "" : avatarId;
    String finalAvatarId = avatarId;
    if (updateDB) {
      final UserDatabaseHelper helper = UserDatabaseHelper.instance;
      synchronized (helper) {
        if (!finalAvatarId.isEmpty()) {
          if (helper.hasActiveUser()) {
            String[] args = {String.valueOf(1)};
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues cv = new ContentValues();
            cv.put("user_avatar_id", finalAvatarId);
            db.update("user_conf", cv, "active=?", args);
          }
        }
      }
    }
  }
}
