/*
 * Models a user on top of GenericItem, adding relationship flags (follower, following, blocked),
 * chat and contact flags, away time and a lives count, alongside the inherited nick, name and
 * timestamp. The permission checks combine the blocked and mutual-follow flags with privacy
 * settings read through MyDatabaseHelper, and treat a missing setting as allow-all. The factory
 * methods build a user from a database cursor row or from a JSON profile. The JSON ones also store
 * the user in the database and stamp it with the current time, which needUpdateProfile measures
 * against its five-minute and one-hour limits.
 */
package tv.ip.my.model;

import android.database.Cursor;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import tv.ip.my.controller.AppController;
import tv.ip.my.database.MyDatabaseHelper;

public class MyUser extends GenericItem {
    public static final String AVATAR_ID = "avatar_id";
    public static final String NICK = "nick";
    public static final String NAME = "name";
    public static final String FOLLOWING = "following";
    public static final String FOLLOWER = "follower";
    public static final String BLOCKED = "blocked";
    public static final String AWAY_SINCE = "away_since";
    public static final String LIVES = "lifes";

    /**
     * No profile refresh within 5 minutes of the timestamp; a refresh is always due once an hour
     * has passed.
     */
    protected final long UPDATE_INFO_MIN_INTERVAL = TimeUnit.MINUTES.toMillis(5);
    protected final long UPDATE_INFO_INTERVAL = TimeUnit.HOURS.toMillis(1);

    private boolean following = false;
    private boolean follower = false;
    private boolean blocked = false;
    private boolean selected = false;
    private boolean chatting = false;
    private boolean irmUser = false;
    private double distance;
    private String phone;
    private boolean myContact = false;
    private boolean isBot = false;

    private long awaySince = 0l;
    private int lives = 0;

    public MyUser() {
    }

    public MyUser(String n) {
        nick = n;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean b) {
        blocked = b;
    }

    public boolean isFollower() {
        return follower;
    }

    public void setFollower(boolean f) {
        follower = f;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean f) {
        following = f;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean s) {
        selected = s;
    }

    public boolean isChatting() {
        return chatting;
    }

    public void setChatting(boolean c) {
        chatting = c;
    }

    public boolean isIrmUser() {
        return irmUser;
    }

    public void setIrmUser(boolean i) {
        this.irmUser = i;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double d) {
        distance = d;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String p) {
        phone = p;
    }

    public boolean isMyContact() {
        return myContact;
    }

    public void setMyContact(boolean mc) {
        myContact = mc;
    }

    public boolean isBot() {
        return isBot;
    }

    public void setBot(boolean b) {
        isBot = b;
    }

    public long getAwaySince() {
        return awaySince;
    }

    public void setAwaySince(long a) {
        awaySince = a;
    }

    public int getLives() {
        return lives;
    }

    public void setLives(int l) {
        lives = l;
    }

    /**
     * A blocked user is always refused. Otherwise DISABLED refuses, FRIENDS_ONLY allows only
     * mutual follows, and any other stored value allows. The stored integer is compared with enum
     * ordinals, so it has to follow PrivacyState's declaration order.
     */
    public boolean canReceiveMessage() {
        Integer state = MyDatabaseHelper.getInstance().getConfigIntValue("privacy_private_chat_key");
        if (state == null) {
            state = AppController.PrivacyState.ENABLE_TO_ALL.ordinal();
        }

        // Friend means both follower and following; a one-way follow does not count.
        boolean isFriend = (follower && following);

        return (!blocked && (state != AppController.PrivacyState.DISABLED.ordinal())
                && (state != AppController.PrivacyState.FRIENDS_ONLY.ordinal() || isFriend));
    }

    /**
     * Applies the same rule as canReceiveMessage, with separate settings for audio and video
     * calls. Example: with the video setting at FRIENDS_ONLY, a user who follows us but whom we do
     * not follow gets false.
     */
    public boolean canReceiveCall(boolean audioOnly) {
        boolean isFriend = (follower && following);
        Integer state;

        if (audioOnly) {
            state = MyDatabaseHelper.getInstance().getConfigIntValue("privacy_audio_call_key");
            if (state == null) {
                state = AppController.PrivacyState.ENABLE_TO_ALL.ordinal();
            }
            if (blocked || (state == AppController.PrivacyState.DISABLED.ordinal())
                    || (state == AppController.PrivacyState.FRIENDS_ONLY.ordinal() && !isFriend)) {
                return false;
            }
        } else {
            state = MyDatabaseHelper.getInstance().getConfigIntValue("privacy_video_call_key");
            if (state == null) {
                state = AppController.PrivacyState.ENABLE_TO_ALL.ordinal();
            }
            if (blocked || (state == AppController.PrivacyState.DISABLED.ordinal())
                    || (state == AppController.PrivacyState.FRIENDS_ONLY.ordinal() && !isFriend)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Reads the cursor's current row. Integer flags count as true only when they equal exactly 1.
     * Distance, selected and myContact are not read from the row and keep their defaults.
     * getColumnIndex returns -1 for a column missing from the query.
     */
    public static MyUser parse(Cursor cursor) {
        MyUser newUser = new MyUser();
        newUser.setNick(cursor.getString(cursor.getColumnIndex(NICK)));
        newUser.setName(cursor.getString(cursor.getColumnIndex(NAME)));
        newUser.setAvatarId(cursor.getString(cursor.getColumnIndex(AVATAR_ID)));
        newUser.setBlocked(1 == cursor.getInt(cursor.getColumnIndex(BLOCKED)));
        newUser.setFollower(1 == cursor.getInt(cursor.getColumnIndex(FOLLOWER)));
        newUser.setFollowing(1 == cursor.getInt(cursor.getColumnIndex(FOLLOWING)));
        newUser.setChatting(1 == cursor.getInt(cursor.getColumnIndex("chatting")));
        newUser.setIrmUser(1 == cursor.getInt(cursor.getColumnIndex("irm_user")));
        // last_update becomes the timestamp that needUpdateProfile measures from.
        newUser.setTimestamp(cursor.getLong(cursor.getColumnIndex("last_update")));
        newUser.setPhone(cursor.getString(cursor.getColumnIndex("phone_number")));
        newUser.setBot(1 == cursor.getInt(cursor.getColumnIndex("is_bot")));
        newUser.setAwaySince(cursor.getLong(cursor.getColumnIndex(AWAY_SINCE)));
        // the database column is "lives", unlike the JSON key
        newUser.setLives(cursor.getInt(cursor.getColumnIndex("lives")));

        return newUser;
    }

    /**
     * Example: a timestamp 3 minutes old returns false whatever the name. At 10 minutes old, an
     * empty name returns true, while a set name returns false until the hour has passed.
     */
    public boolean needUpdateProfile() {
        long currentTime = System.currentTimeMillis();
        if (currentTime < (timestamp + UPDATE_INFO_MIN_INTERVAL)) {
            return false;
        }

        if (name == null || name.isEmpty() || (currentTime > (timestamp + UPDATE_INFO_INTERVAL))) {
            return true;
        }

        return false;
    }

    /**
     * With no nick in the JSON, an unsaved user with an empty nick is returned, so callers can
     * test getNick().isEmpty(). The name falls back to the nick, and the relationship flags keep
     * their false defaults.
     */
    public static MyUser saveBasicProfile(JSONObject profile) {
        MyUser user = new MyUser();
        user.setNick(profile.optString(NICK, ""));
        if (user.getNick().isEmpty()) {
            return user;
        }
        user.setName(profile.optString(NAME, user.getNick()));
        user.setAvatarId(profile.optString(AVATAR_ID, ""));
        user.setAwaySince(profile.optLong(AWAY_SINCE, 0));
        user.setLives(profile.optInt(LIVES, 0));
        // Stamping the current time makes needUpdateProfile return false for the next five
        // minutes.
        user.setTimestamp(System.currentTimeMillis());

        MyDatabaseHelper.getInstance().setBasicProfile(user);
        return user;
    }

    /**
     * Like saveBasicProfile, but it also reads the following, follower and blocked flags (false
     * when absent) and stores the user through setFullProfile.
     */
    public static MyUser saveFullProfile(JSONObject profile) {
        MyUser user = new MyUser();
        user.setNick(profile.optString(NICK, ""));
        if (user.getNick().isEmpty()) {
            return user;
        }
        user.setName(profile.optString(NAME, user.getNick()));
        user.setAvatarId(profile.optString(AVATAR_ID, ""));
        user.setAwaySince(profile.optLong(AWAY_SINCE, 0));
        user.setLives(profile.optInt(LIVES, 0));
        user.setFollowing(profile.optBoolean(FOLLOWING, false));
        user.setFollower(profile.optBoolean(FOLLOWER, false));
        user.setBlocked(profile.optBoolean(BLOCKED, false));
        user.setTimestamp(System.currentTimeMillis());

        MyDatabaseHelper.getInstance().setFullProfile(user);
        return user;
    }
}
