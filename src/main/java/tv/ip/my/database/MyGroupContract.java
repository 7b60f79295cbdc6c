/*
 * Defines the my_groups table, in which each row describes a group by id with its name, avatar,
 * token and INTEGER flags such as mute, owner, admin, locked and broadcast.
 */
package tv.ip.my.database;

import android.provider.BaseColumns;

public class MyGroupContract {
    public static abstract class MyGroupEntry implements BaseColumns{
        public static final String TABLE = "my_groups";
        public static final String COLUMN_ID = "id";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_AVATAR = "avatar";
        /**
         * None of the flag columns has a DEFAULT, so a row inserted without them stores NULL
         * rather than 0.
         */
        public static final String COLUMN_MUTE = "mute";
        public static final String COLUMN_OWNER = "owner";
        public static final String COLUMN_ADMIN = "admin";
        public static final String COLUMN_LOCKED = "locked";
        public static final String COLUMN_BROADCAST = "broadcast";
        public static final String COLUMN_BROADCAST_FOLLOWERS = "broadcast_followers";
        public static final String COLUMN_TOKEN = "token";

        /**
         * The id is NOT NULL but neither UNIQUE nor a key, so the schema alone allows duplicate
         * group ids.
         */
        public static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE + "(" +
                        COLUMN_ID + " TEXT NOT NULL," +
                        COLUMN_NAME + " TEXT," +
                        COLUMN_AVATAR + " TEXT," +
                        COLUMN_MUTE + " INTEGER," +
                        COLUMN_OWNER + " INTEGER," +
                        COLUMN_ADMIN + " INTEGER," +
                        COLUMN_LOCKED + " INTEGER," +
                        COLUMN_BROADCAST + " INTEGER," +
                        COLUMN_BROADCAST_FOLLOWERS + " INTEGER, " +
                        COLUMN_TOKEN + " TEXT" +
                ")";
    }
}
