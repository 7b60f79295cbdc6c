/*
 * Models a chat user and moves user data between server JSON, the my_user table and cursor rows.
 * parseAndStore and fromJson build a User from JSON and, while holding the ChatDatabase instance's
 * lock, insert or update its row keyed by the lowercased nick; fromCursor reads such a row back.
 * needsRefresh judges from lastUpdate and the name whether to fetch again, and canChat applies the
 * privacy settings.
 */
package tv.ip.my.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;

public final class User
    extends UserBase {

    /**
     * 5 minutes, or 300000 ms, during which no refresh happens; staleWindow is 1 hour, or 3600000
     * ms, after which a named user is refreshed.
     */
    public final long recentWindow = TimeUnit.MINUTES.toMillis( 5 );
    public final long staleWindow = TimeUnit.HOURS.toMillis( 1 );

    public double score;
    public String phoneNumber;

    public boolean follower = false;
    public boolean following = false;
    public boolean muted = false;
    public boolean blocked = false;
    public boolean chatting = false;
    public boolean irmUser = false;
    public boolean guest = false;
    public long awaySince = 0;
    public int lives = 0;

    public User() {}

    public User( Contact contact ) {
        this.nick = contact.id;
        this.name = contact.displayName;
        this.chatting = contact.isVisible;
        this.irmUser = contact.isBlocked;
    }

    public User( String nick ) {
        this.nick = nick;
    }

    /**
     * Returns false within 5 minutes of lastUpdate no matter what. After that it returns true when
     * the name is null or empty, or once an hour has passed. E.g. updated 10 minutes ago gives
     * false with the name "Ann" but true with an empty name; updated 2 hours ago gives true.
     */
    public boolean needsRefresh()
    {
        boolean refresh = false;

        long now = System.currentTimeMillis();

        if( now < (lastUpdate + recentWindow) ) {

            refresh = false;
        }
        else if( null == this.name || this.name.isEmpty() ) {

            refresh = true;
        }
        else if( now > (lastUpdate + staleWindow) ) {

            refresh = true;
        }

        return refresh;
    }

    /**
     * The restricted setting wins over everything. Otherwise a blocked user is refused, privacy
     * value 2 refuses everyone, and value 1 needs both following and follower. Value 0, a missing
     * setting or any other value allows chat. E.g. value 1 with following true and follower false
     * gives false.
     */
    public boolean canChat() {

        Integer result;
        boolean canChat;

        if( ChatController.instance.settings.isRestricted() ) {

            return false;
        }

        result = ChatDatabase.instance
            .getIntegerSetting( "privacy_private_chat_key" );

        if( null == result ) {

            result = 0;
        }

        boolean mutual = following && follower;

        canChat = true;

        if( this.blocked ) {

            canChat = false;
        }

        // Nobody

        if( result == 2 ) {

            canChat = false;
        }

        // Mutual followers only

        else if( result == 1 && !mutual ) {

            canChat = false;
        }

        return canChat;
    }

    /**
     * Uses chatName as the fallback name, or the nick if chatName is null or blank. Unlike
     * fromJson, it neither reads nor writes following, follower or blocked, so an update leaves
     * those stored columns as they were.
     */
    public static User parseAndStore( JSONObject o, String chatName ) {

        int i;
        String nick;
        User u = new User();

        u.nick = o.optString( "nick", "" );

        // Without a nick, the User is returned with only an empty nick and the database is not
        // touched.
        if( u.nick.isEmpty() ) {

            return u;
        }

        // Fall back to the nick when the given name is null or only whitespace
        boolean blankName = true;

        if( null != chatName ) {

            int length = chatName.length();
            int codePoint;

            for( i = 0; i < length; i += Character.charCount( codePoint ) ) {

                codePoint = chatName.codePointAt( i );

                if( !Character.isWhitespace( codePoint ) ) {

                    blankName = false;
                    break;
                }
            }
        }

        if( blankName ) {

            chatName = u.nick;
        }

        u.name = o.optString( "name", chatName );
        u.avatarId = o.optString( "avatar_id", "" );
        u.awaySince = o.optLong( "away_since", 0 );
        u.lives = o.optInt( "lifes", 0 );

        u.guest = o.optBoolean( "guest", false );

        u.lastUpdate = System.currentTimeMillis();

        ChatDatabase db = ChatDatabase.instance;

        // Locking the shared database instance keeps the lookup and the insert or update together
        // against other code locking the same object, such as fromJson.
        synchronized( db ) {

            UserBase user = null;

            if (null == u.nick || u.nick.isEmpty()) {
                return u;
            }

            // Rows are looked up and inserted by the lowercased nick, so "Ann" and "ann" share one
            // row.
            nick = u.nick.toLowerCase();
            user = db.getUserByNick(nick);

            if (null != user) {
                try {
                    // A changed avatar id, compared ignoring case, first clears the images held
                    // for the nick through ChatController.clearUserImages.
                    if (!u.avatarId.equalsIgnoreCase(user.avatarId)) {
                        ChatController.clearUserImages(u.nick);
                    }
                } catch (Exception ignored) {
                }
            }

            SQLiteDatabase database = db.getWritableDatabase();

            ContentValues values = new ContentValues();

            // The stored name is the display name, so a blank name is saved as the nick.
            values.put("name", u.getDisplayName());
            values.put("avatar_id", u.avatarId);
            values.put("away_since", u.awaySince);
            values.put("lives", u.lives);
            values.put("last_update", u.lastUpdate);

            if (null != user) {
                // The update matches the existing row by its own nick, as returned by the lookup.
                database.update( "my_user", values, "nick=?" , new String[]{user.nick} );
            }
            else {
                values.put("nick", nick);
                database.insert("my_user", null, values );
            }
        }

        return u;
    }

    /**
     * Follows the same flow as parseAndStore, but the name defaults to the nick, and following,
     * follower and blocked are read and stored too. SQLite keeps those booleans as 1 or 0, which
     * fromCursor compares with 1.
     */
    public static User fromJson( JSONObject o ) {

        String nick;
        User u = new User();

        u.nick = o.optString( "nick", "" );

        if( u.nick.isEmpty() ) {

            return u;
        }

        u.name = o.optString( "name", u.nick );
        u.avatarId = o.optString( "avatar_id", "" );
        u.awaySince = o.optLong( "away_since", 0 );
        u.lives = o.optInt( "lifes", 0 );

        u.following = o.optBoolean( "following", false );
        u.follower = o.optBoolean( "follower", false );
        u.blocked = o.optBoolean( "blocked", false );

        u.lastUpdate = System.currentTimeMillis();

        ChatDatabase db = ChatDatabase.instance;

        synchronized( db ) {

            UserBase user = null;

            if (null == u.nick || u.nick.isEmpty()) {
                return u;
            }

            nick = u.nick.toLowerCase();
            user = db.getUserByNick(nick);

            if (null != user) {
                try {
                    if (!u.avatarId.equalsIgnoreCase(user.avatarId)) {
                        ChatController.clearUserImages(u.nick);
                    }
                } catch (Exception ignored) {
                }
            }

            SQLiteDatabase database = db.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put("name", u.getDisplayName());
            values.put("avatar_id", u.avatarId);
            values.put("away_since", u.awaySince);
            values.put("lives", u.lives);
            values.put("following", u.following);
            values.put("follower", u.follower);
            values.put("blocked", u.blocked);
            values.put("last_update", u.lastUpdate);

            if (null != user) {
                database.update( "my_user", values, "nick=?" , new String[]{user.nick} );
            }
            else {
                values.put("nick", nick);
                database.insert("my_user", null, values );
            }
        }

        return u;
    }

    /**
     * Reads the user row at the cursor's current position. Each flag is true only when its column
     * holds exactly 1, and customName, hidden, rank and score keep their defaults.
     */
    public static User fromCursor( Cursor c ) {

        User user = new User();

        user.nick = c.getString(
            c.getColumnIndex( "nick" ) );

        user.name = c.getString(
            c.getColumnIndex( "name" ) );

        user.avatarId = c.getString(
            c.getColumnIndex( "avatar_id" ) );

        user.blocked = 1 == c.getInt(
            c.getColumnIndex( "blocked" ) );

        user.follower = 1 == c.getInt(
            c.getColumnIndex( "follower" ) );

        user.following = 1 == c.getInt(
            c.getColumnIndex( "following" ) );

        user.chatting = 1 == c.getInt(
            c.getColumnIndex( "chatting" ) );

        user.irmUser = 1 == c.getInt(
            c.getColumnIndex( "irm_user" ) );

        user.lastUpdate = c.getLong(
            c.getColumnIndex( "last_update" ) );

        user.phoneNumber = c.getString(
            c.getColumnIndex( "phone_number" ) );

        c.getInt(
            c.getColumnIndex( "is_bot" ) );

        user.awaySince = c.getLong(
            c.getColumnIndex( "away_since" ) );

        user.lives = c.getInt(
            c.getColumnIndex( "lives" ) );

        return user;
    }

}
