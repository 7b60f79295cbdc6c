/*
 * Defines the my_user table, in which each row is one known user keyed by nick. It stores display
 * name, avatar, phone, last update time and relationship flags such as following, follower,
 * blocked and chatting.
 */
package tv.ip.my.database;

import android.provider.BaseColumns;

public final class MyUserContract {

    public MyUserContract() {}

    public static abstract class MyUserEntry implements BaseColumns{
        public static final String TABLE = "my_user";
        public static final String COLUMN_NICK = "nick";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_AVATAR_ID = "avatar_id";
        /**
         * These INTEGER flags all default to 0, so a row inserted with only a nick reads as not
         * following, not a follower, not blocked and not chatting.
         */
        public static final String COLUMN_FOLLOWING = "following";
        public static final String COLUMN_FOLLOWER = "follower";
        public static final String COLUMN_BLOCKED = "blocked";
        public static final String COLUMN_CHATTING = "chatting";
        public static final String COLUMN_IRM_USER = "irm_user";
        /**
         * Has no default, so it stays NULL until it is written explicitly.
         */
        public static final String COLUMN_LAST_UPDATE = "last_update";
        public static final String COLUMN_PHONE_NUMBER = "phone_number";
        public static final String COLUMN_IS_BOT = "is_bot";
        /**
         * Defaults to 0, as do is_bot and lives, so a freshly inserted row reads as 0 for each of
         * them.
         */
        public static final String COLUMN_AWAY_SINCE = "away_since";
        public static final String COLUMN_LIVES = "lives";

        /**
         * UNIQUE NOT NULL on nick limits the table to one row per nick. A plain insert of an
         * existing nick fails unless the caller uses a replacing conflict mode.
         */
        public static final String CREATE_TABLE =
                "CREATE TABLE " + TABLE + "(" +
                        COLUMN_NICK + " TEXT UNIQUE NOT NULL ," +
                        COLUMN_NAME + " TEXT," +
                        COLUMN_AVATAR_ID + " TEXT," +
                        COLUMN_FOLLOWING + " INTEGER DEFAULT 0," +
                        COLUMN_FOLLOWER + " INTEGER DEFAULT 0," +
                        COLUMN_BLOCKED + " INTEGER DEFAULT 0," +
                        COLUMN_CHATTING + " INTEGER DEFAULT 0," +
                        COLUMN_IRM_USER + " INTEGER DEFAULT 0," +
                        COLUMN_LAST_UPDATE + " INTEGER, " +
                        COLUMN_PHONE_NUMBER + " TEXT, " +
                        COLUMN_IS_BOT + " INTEGER DEFAULT 0, " +
                        COLUMN_AWAY_SINCE + " INTEGER DEFAULT 0, " +
                        COLUMN_LIVES + " INTEGER DEFAULT 0" +
                ")";
    }
}
