/*
 * Defines the user_conf table, in which login rows are stored, as column-name constants plus a
 * CREATE TABLE statement. UserInfo.parse looks columns up by these same names.
 */
package tv.ip.my.database;

import android.provider.BaseColumns;

public final class LoginContract {
    public LoginContract() {}

    /**
     * BaseColumns only contributes the _ID and _COUNT name constants. The table itself is defined
     * entirely by CREATE_TABLE below.
     */
    public static abstract class LoginEntry implements BaseColumns{
        public static final String TABLE = "user_conf";
        public static final String COLUMN_NICK = "device_nick";
        public static final String COLUMN_DEVICE_ID = "device_id";
        public static final String COLUMN_DEVICE_PASSWORD = "device_password";
        public static final String COLUMN_PHONE_PREFIX_0 = "phone_prefix_0";
        /**
         * Created in the table alongside prefix 0. UserInfo.parse reads only the prefix 0 column.
         */
        public static final String COLUMN_PHONE_PREFIX_1 = "phone_prefix_1";
        public static final String COLUMN_PHONE_NUMBER = "phone_number";
        /**
         * Stored as INTEGER. UserInfo.parse treats exactly 1 as true; the same applies to
         * is_sharing_location and active.
         */
        public static final String COLUMN_IS_GUEST = "is_guest";
        public static final String COLUMN_USER_NAME = "user_name";
        public static final String COLUMN_USER_EMAIL = "user_email";
        public static final String COLUMN_USER_PASSWORD = "user_password";
        public static final String COLUMN_USER_LOCATION = "user_location";
        public static final String COLUMN_IS_SHARING_LOCATION = "is_sharing_location";
        public static final String COLUMN_USER_AVATAR_ID = "user_avatar_id";
        /**
         * An INTEGER column, read back as a long by UserInfo.parse.
         */
        public static final String COLUMN_BIRTH_DATE = "birth_date";
        public static final String COLUMN_GENDER = "gender";
        public static final String COLUMN_ACTIVE = "active";
        public static final String COLUMN_DATABASE_NAME = "database_name";

        /**
         * The schema declares no primary key or UNIQUE constraint, so nothing at this level stops
         * two rows from sharing the same device_nick.
         */
        public static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE + "(" +
                        COLUMN_NICK + " TEXT," +
                        COLUMN_DEVICE_ID + " TEXT, " +
                        COLUMN_DEVICE_PASSWORD + " TEXT, " +
                        COLUMN_PHONE_PREFIX_0 + " TEXT, " +
                        COLUMN_PHONE_PREFIX_1 + " TEXT, " +
                        COLUMN_PHONE_NUMBER + " TEXT, " +
                        COLUMN_IS_GUEST + " INTEGER," +
                        COLUMN_USER_NAME + " TEXT, " +
                        COLUMN_USER_EMAIL + " TEXT, " +
                        COLUMN_USER_PASSWORD + " TEXT, " +
                        COLUMN_USER_LOCATION + " TEXT, " +
                        COLUMN_IS_SHARING_LOCATION + " INTEGER, " +
                        COLUMN_USER_AVATAR_ID + " TEXT, " +
                        COLUMN_BIRTH_DATE + " INTEGER, " +
                        COLUMN_GENDER + " TEXT, " +
                        COLUMN_ACTIVE + " INTEGER, " +
                        COLUMN_DATABASE_NAME + " TEXT" +
                ")";
    }
}
