package tv.ip.my.model;

import android.database.Cursor;

import tv.ip.my.database.MyGroupContract.MyGroupEntry;

/** A chat group of the legacy store (table my_groups). */
public class Group {
    private String id;
    private String name;
    private String avatar;
    private boolean mute;
    private boolean owner;
    private boolean admin;
    private boolean locked;
    private boolean broadcast;
    private boolean broadcastFollowers;
    private String token;

    public Group() {
    }

    public Group(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /** Reads a row of my_groups; flag columns hold 1 for true. */
    public static Group parse(Cursor cursor) {
        Group group = new Group();
        group.id = cursor.getString(cursor.getColumnIndexOrThrow(MyGroupEntry.COLUMN_ID));
        group.name = cursor.getString(cursor.getColumnIndexOrThrow(MyGroupEntry.COLUMN_NAME));
        group.avatar = cursor.getString(cursor.getColumnIndexOrThrow(MyGroupEntry.COLUMN_AVATAR));
        group.mute = cursor.getInt(cursor.getColumnIndexOrThrow(MyGroupEntry.COLUMN_MUTE)) == 1;
        group.owner = cursor.getInt(cursor.getColumnIndexOrThrow(MyGroupEntry.COLUMN_OWNER)) == 1;
        group.admin = cursor.getInt(cursor.getColumnIndexOrThrow(MyGroupEntry.COLUMN_ADMIN)) == 1;
        group.locked = cursor.getInt(cursor.getColumnIndexOrThrow(MyGroupEntry.COLUMN_LOCKED)) == 1;
        group.broadcast = cursor.getInt(cursor.getColumnIndexOrThrow(MyGroupEntry.COLUMN_BROADCAST)) == 1;
        group.broadcastFollowers = cursor.getInt(cursor.getColumnIndexOrThrow(MyGroupEntry.COLUMN_BROADCAST_FOLLOWERS)) == 1;
        group.token = cursor.getString(cursor.getColumnIndexOrThrow(MyGroupEntry.COLUMN_TOKEN));
        return group;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAvatar() { return avatar; }
    public void setAvatar(String avatar) { this.avatar = avatar; }
    public boolean isMute() { return mute; }
    public void setMute(boolean mute) { this.mute = mute; }
    public boolean isOwner() { return owner; }
    public void setOwner(boolean owner) { this.owner = owner; }
    public boolean isAdmin() { return admin; }
    public void setAdmin(boolean admin) { this.admin = admin; }
    public boolean isLocked() { return locked; }
    public void setLocked(boolean locked) { this.locked = locked; }
    public boolean isBroadcast() { return broadcast; }
    public void setBroadcast(boolean broadcast) { this.broadcast = broadcast; }
    public boolean isBroadcastFollowers() { return broadcastFollowers; }
    public void setBroadcastFollowers(boolean broadcastFollowers) { this.broadcastFollowers = broadcastFollowers; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
}
