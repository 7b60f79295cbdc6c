package tv.ip.my.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import tv.ip.my.database.MyChannelContract.MyChannelEntry;
import tv.ip.my.database.MyGroupContract.MyGroupEntry;
import tv.ip.my.database.MyPrivateMessageContract.MyPrivateMessageEntry;
import tv.ip.my.database.MyUserContract.MyUserEntry;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.Conversation;
import tv.ip.my.model.Group;
import tv.ip.my.model.Invite;
import tv.ip.my.model.MyUser;

/**
 * The settings and data store as the legacy screens call it. It works on the per-user database of
 * ChatDatabase (the same tables: my_settings, my_user, my_groups, my_group_user, my_invite,
 * my_channel and my_private_message) and uses ChatDatabase's own methods where they exist.
 * ChatDatabase must have been initialized.
 */
public class MyDatabaseHelper {

    private static final String TABLE_SETTINGS = "my_settings";
    private static final String TABLE_INVITE = "my_invite";
    private static final String TABLE_GROUP_USER = "my_group_user";

    private static MyDatabaseHelper instance;

    public static synchronized MyDatabaseHelper getInstance() {
        if (instance == null) {
            instance = new MyDatabaseHelper();
        }
        return instance;
    }

    private ChatDatabase db() {
        return ChatDatabase.instance;
    }

    // ----- settings -----

    public void setConfigValue(String key, Boolean value) {
        db().setBooleanSetting(key, value);
    }

    public void setConfigValue(String key, String value) {
        db().setStringSetting(key, value);
    }

    public void setConfigValue(String key, Long value) {
        db().setLongSetting(key, value);
    }

    public void setConfigValue(String key, Integer value) {
        db().setIntegerSetting(key, value);
    }

    public void setConfigValue(String key, Double value) {
        db().setDoubleSetting(key, value);
    }

    public Boolean getConfigBooleanValue(String key) {
        return db().getBooleanSetting(key);
    }

    public String getConfigStringValue(String key) {
        return db().getStringSetting(key);
    }

    public Long getConfigLongValue(String key) {
        return db().getLongSetting(key);
    }

    public Integer getConfigIntValue(String key) {
        return db().getIntegerSetting(key);
    }

    public Double getConfigDoubleValue(String key) {
        return db().getDoubleSetting(key);
    }

    public void removeConfigValue(String key) {
        db().deleteSetting(key);
    }

    // ----- users -----

    public MyUser getUser(String nick) {
        List<MyUser> users = queryUsers("SELECT * FROM " + MyUserEntry.TABLE + " WHERE " + MyUserEntry.COLUMN_NICK + " = ?", new String[]{nick});
        return users.isEmpty() ? null : users.get(0);
    }

    public void setName(String nick, String name) {
        db().setUserName(nick, name);
    }

    public String getUserName(String nick) {
        return db().getUserName(nick);
    }

    public String getAvatarId(String nick) {
        return db().getAvatarId(nick);
    }

    public void setFollowing(String nick, boolean following) {
        db().setFollowing(nick, following);
    }

    public void setBlocked(String nick, boolean blocked) {
        db().setBlocked(nick, blocked);
    }

    public void setChatting(String nick, boolean chatting) {
        db().setChatting(nick, chatting);
    }

    public boolean isIrmUser(String nick) {
        return db().isIrmUser(nick);
    }

    public void setIrmUser(String nick, boolean irmUser) {
        db().setIrmUser(nick, irmUser);
    }

    public boolean isBot(String nick) {
        return db().isBotUser(nick);
    }

    public void setUserPhoneNumber(String nick, String phone) {
        db().setPhoneNumber(nick, phone);
    }

    public String getNickByPhoneNumber(String phone) {
        List<MyUser> users = queryUsers("SELECT * FROM " + MyUserEntry.TABLE + " WHERE " + MyUserEntry.COLUMN_PHONE_NUMBER + " = ?", new String[]{phone});
        return users.isEmpty() ? null : users.get(0).getNick();
    }

    /** Users that follow and are followed back. */
    public List<MyUser> getAllFriendUsers() {
        return queryUsers("SELECT * FROM " + MyUserEntry.TABLE + " WHERE " + MyUserEntry.COLUMN_FOLLOWING + " = 1 AND "
                + MyUserEntry.COLUMN_FOLLOWER + " = 1 ORDER BY " + MyUserEntry.COLUMN_NICK, null);
    }

    /** Followed users without a conversation whose nick or name contains filter. */
    public List<MyUser> getAllFollowingUsersWithoutChatting(String filter) {
        String like = "%" + (filter == null ? "" : filter) + "%";
        return queryUsers("SELECT * FROM " + MyUserEntry.TABLE + " WHERE " + MyUserEntry.COLUMN_FOLLOWING + " = 1 AND "
                + MyUserEntry.COLUMN_CHATTING + " = 0 AND (" + MyUserEntry.COLUMN_NICK + " LIKE ? OR "
                + MyUserEntry.COLUMN_NAME + " LIKE ?) ORDER BY " + MyUserEntry.COLUMN_NICK, new String[]{like, like});
    }

    /** Stores name, avatar, away time, lives and update time of user, adding the row if needed. */
    public synchronized void setBasicProfile(MyUser user) {
        ContentValues values = new ContentValues();
        values.put(MyUserEntry.COLUMN_NAME, user.getName());
        values.put(MyUserEntry.COLUMN_AVATAR_ID, user.getAvatarId());
        values.put(MyUserEntry.COLUMN_AWAY_SINCE, user.getAwaySince());
        values.put(MyUserEntry.COLUMN_LIVES, user.getLives());
        values.put(MyUserEntry.COLUMN_LAST_UPDATE, user.getTimestamp());
        upsertUser(user.getNick(), values);
    }

    /** Like setBasicProfile, also storing the following, follower and blocked flags. */
    public synchronized void setFullProfile(MyUser user) {
        ContentValues values = new ContentValues();
        values.put(MyUserEntry.COLUMN_NAME, user.getName());
        values.put(MyUserEntry.COLUMN_AVATAR_ID, user.getAvatarId());
        values.put(MyUserEntry.COLUMN_AWAY_SINCE, user.getAwaySince());
        values.put(MyUserEntry.COLUMN_LIVES, user.getLives());
        values.put(MyUserEntry.COLUMN_LAST_UPDATE, user.getTimestamp());
        values.put(MyUserEntry.COLUMN_FOLLOWING, user.isFollowing() ? 1 : 0);
        values.put(MyUserEntry.COLUMN_FOLLOWER, user.isFollower() ? 1 : 0);
        values.put(MyUserEntry.COLUMN_BLOCKED, user.isBlocked() ? 1 : 0);
        upsertUser(user.getNick(), values);
    }

    private void upsertUser(String nick, ContentValues values) {
        SQLiteDatabase database = db().getWritableDatabase();
        if (database.update(MyUserEntry.TABLE, values, MyUserEntry.COLUMN_NICK + " = ?", new String[]{nick}) == 0) {
            values.put(MyUserEntry.COLUMN_NICK, nick);
            database.insert(MyUserEntry.TABLE, null, values);
        }
    }

    private List<MyUser> queryUsers(String query, String[] args) {
        List<MyUser> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db().getReadableDatabase().rawQuery(query, args);
            while (cursor.moveToNext()) {
                result.add(MyUser.parse(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    // ----- groups -----

    public Group getGroup(String id) {
        Cursor cursor = null;
        try {
            cursor = db().getReadableDatabase().rawQuery("SELECT * FROM " + MyGroupEntry.TABLE + " WHERE " + MyGroupEntry.COLUMN_ID + " = ?", new String[]{id});
            if (cursor.moveToFirst()) {
                return Group.parse(cursor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    public String getGroupAvatarId(String id) {
        Group group = getGroup(id);
        return group == null ? null : group.getAvatar();
    }

    public boolean isLockedGroup(String id) {
        return db().isGroupLocked(id);
    }

    public synchronized void setGroupLocked(String id, boolean locked) {
        if (locked) {
            db().lockGroup(id);
        } else {
            ContentValues values = new ContentValues();
            values.put(MyGroupEntry.COLUMN_LOCKED, 0);
            db().getWritableDatabase().update(MyGroupEntry.TABLE, values, MyGroupEntry.COLUMN_ID + " = ?", new String[]{id});
        }
    }

    /** Removes the group and its member rows. */
    public synchronized void removeGroup(String id) {
        db().deleteGroupUsers(id);
        db().getWritableDatabase().delete(MyGroupEntry.TABLE, MyGroupEntry.COLUMN_ID + " = ?", new String[]{id});
    }

    public List<MyUser> getAllGroupUsers(String groupId) {
        return queryUsers("SELECT u.* FROM " + MyUserEntry.TABLE + " u INNER JOIN " + TABLE_GROUP_USER + " g ON u."
                + MyUserEntry.COLUMN_NICK + " = g.nick WHERE g.group_id = ? ORDER BY u." + MyUserEntry.COLUMN_NICK, new String[]{groupId});
    }

    // ----- channels -----

    public void setChannelPoll(String channel, int pollId, String pollData) {
        db().setChannelPoll(channel, pollId, pollData);
    }

    public String getChannelPoll(String channel) {
        return db().getChannelPollData(channel);
    }

    /** The last time (s) the channel was seen; getChannelTs reads it back. */
    public void saveLastSeen(String channel, long timestamp) {
        if (channel != null) db().setChannelLastTs(channel, timestamp);
    }

    public void setChannelAvatarId(String channel, String avatarId) {
        db().setChannelAvatar(channel, avatarId);
    }

    public String getChannelAvatarId(String channel) {
        return db().getChannelAvatarId(channel);
    }

    public void setChannelFeaturedId(String channel, String featuredId) {
        db().setChannelFeaturedId(channel, featuredId);
    }

    public String getChannelFeaturedId(String channel) {
        Cursor cursor = null;
        try {
            cursor = db().getReadableDatabase().rawQuery("SELECT " + MyChannelEntry.COLUMN_FEATURED_ID + " FROM " + MyChannelEntry.TABLE
                    + " WHERE " + MyChannelEntry.COLUMN_CHANNEL + " = ?", new String[]{channel});
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /** The last timestamp stored for channel, or null when it has none. */
    public Long getChannelTs(String channel) {
        Cursor cursor = null;
        try {
            cursor = db().getReadableDatabase().rawQuery("SELECT " + MyChannelEntry.COLUMN_LAST_TS + " FROM " + MyChannelEntry.TABLE
                    + " WHERE " + MyChannelEntry.COLUMN_CHANNEL + " = ?", new String[]{channel});
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    // ----- private messages -----

    public ChatMessage getMessage(long seq) {
        return db().getMessageBySeq(seq);
    }

    public void removePrivateMessage(long seq) {
        db().deleteMessage(seq);
    }

    public int getMessageFileCount(String mediaUri) {
        return db().countMessagesByMediaUri(mediaUri);
    }

    /** Received messages of target that are not read yet. */
    public int getUnreadMessagesCountFromTarget(String target) {
        return db().countPendingMessages(target);
    }

    public List<ChatMessage> getAllPrivateMessagesWith(String target) {
        return queryMessages("SELECT * FROM " + MyPrivateMessageEntry.TABLE + " WHERE " + MyPrivateMessageEntry.COLUMN_TARGET_USER
                + " = ? ORDER BY " + MyPrivateMessageEntry.COLUMN_SEQ, new String[]{target});
    }

    /** The newest limit messages of target after skipping offset, oldest first. */
    public List<ChatMessage> getAllPrivateMessagesWith(String target, int limit, int offset) {
        return db().getMessagePage(target, limit, offset);
    }

    /** The newest limit messages of target older than seq, oldest first. */
    public List<ChatMessage> getAllPrivateMessagesWithOffsetBySeq(String target, int limit, long seq) {
        return queryMessages("SELECT R1.* FROM (SELECT * FROM " + MyPrivateMessageEntry.TABLE + " WHERE "
                + MyPrivateMessageEntry.COLUMN_TARGET_USER + " = ? AND " + MyPrivateMessageEntry.COLUMN_SEQ + " < ? ORDER BY "
                + MyPrivateMessageEntry.COLUMN_SEQ + " DESC LIMIT ?) AS R1 ORDER BY " + MyPrivateMessageEntry.COLUMN_SEQ + " ASC",
                new String[]{target, String.valueOf(seq), String.valueOf(limit)});
    }

    public List<ChatMessage> getAllPrivateMessages() {
        return queryMessages("SELECT * FROM " + MyPrivateMessageEntry.TABLE + " ORDER BY " + MyPrivateMessageEntry.COLUMN_SEQ, null);
    }

    private static String inputTypesClause() {
        return MyPrivateMessageEntry.COLUMN_MEDIA_TYPE + " IN (10, 11)";
    }

    /** Whether target has a received input request (choice or text) still waiting. */
    public boolean hasInputMessagePending(String target) {
        return getLastPendingInputMessage(target) != null;
    }

    public boolean hasInputMessagePending(String target, int mediaType) {
        return getLastPendingInputMessage(target, mediaType) != null;
    }

    public ChatMessage getLastPendingInputMessage(String target) {
        List<ChatMessage> messages = queryMessages("SELECT * FROM " + MyPrivateMessageEntry.TABLE + " WHERE "
                + MyPrivateMessageEntry.COLUMN_TARGET_USER + " = ? AND " + inputTypesClause() + " ORDER BY "
                + MyPrivateMessageEntry.COLUMN_SEQ + " DESC LIMIT 1", new String[]{target});
        return messages.isEmpty() ? null : messages.get(0);
    }

    public ChatMessage getLastPendingInputMessage(String target, int mediaType) {
        List<ChatMessage> messages = queryMessages("SELECT * FROM " + MyPrivateMessageEntry.TABLE + " WHERE "
                + MyPrivateMessageEntry.COLUMN_TARGET_USER + " = ? AND " + MyPrivateMessageEntry.COLUMN_MEDIA_TYPE + " = ? ORDER BY "
                + MyPrivateMessageEntry.COLUMN_SEQ + " DESC LIMIT 1", new String[]{target, String.valueOf(mediaType)});
        return messages.isEmpty() ? null : messages.get(0);
    }

    /** Removes the input requests (choice and text) of target. */
    public synchronized void clearInputMessages(String target) {
        db().getWritableDatabase().delete(MyPrivateMessageEntry.TABLE, MyPrivateMessageEntry.COLUMN_TARGET_USER + " = ? AND "
                + inputTypesClause(), new String[]{target});
    }

    private List<ChatMessage> queryMessages(String query, String[] args) {
        List<ChatMessage> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db().getReadableDatabase().rawQuery(query, args);
            while (cursor.moveToNext()) {
                result.add(ChatMessage.fromCursor(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    /**
     * One conversation per target: its newest message, with the user's or group's name, newest
     * conversation first.
     */
    public List<Conversation> getAllConversations() {
        List<Conversation> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db().getReadableDatabase().rawQuery("SELECT m.*, u." + MyUserEntry.COLUMN_NAME + " AS user_name, g."
                    + MyGroupEntry.COLUMN_NAME + " AS group_name, g." + MyGroupEntry.COLUMN_MUTE + " AS group_mute, g."
                    + MyGroupEntry.COLUMN_BROADCAST + " AS group_broadcast FROM " + MyPrivateMessageEntry.TABLE + " m"
                    + " LEFT JOIN " + MyUserEntry.TABLE + " u ON u." + MyUserEntry.COLUMN_NICK + " = m." + MyPrivateMessageEntry.COLUMN_TARGET_USER
                    + " LEFT JOIN " + MyGroupEntry.TABLE + " g ON g." + MyGroupEntry.COLUMN_ID + " = m." + MyPrivateMessageEntry.COLUMN_TARGET_USER
                    + " WHERE m." + MyPrivateMessageEntry.COLUMN_SEQ + " IN (SELECT MAX(" + MyPrivateMessageEntry.COLUMN_SEQ + ") FROM "
                    + MyPrivateMessageEntry.TABLE + " GROUP BY " + MyPrivateMessageEntry.COLUMN_TARGET_USER + ")"
                    + " ORDER BY m." + MyPrivateMessageEntry.COLUMN_SEQ + " DESC", null);
            while (cursor.moveToNext()) {
                ChatMessage message = ChatMessage.fromCursor(cursor);
                Conversation conversation = new Conversation();
                conversation.setTargetUser(message.target);
                conversation.setNick(message.target);
                conversation.setGroup(message.isGroup);
                String name = cursor.getString(cursor.getColumnIndexOrThrow(message.isGroup ? "group_name" : "user_name"));
                conversation.setName(name != null ? name : message.target);
                conversation.setAvatarId(message.isGroup ? getGroupAvatarId(message.target) : getAvatarId(message.target));
                conversation.setLastMessage(message.text);
                conversation.setMessageSeq(message.sequence);
                conversation.setStatus(message.status);
                conversation.setType(message.mediaType);
                conversation.setTimestamp(message.timestamp);
                conversation.setIsMyMessage(message.isIncoming()); // isIncoming(): direction 1, a message of mine
                conversation.setMuted(cursor.getInt(cursor.getColumnIndexOrThrow("group_mute")) == 1);
                conversation.setBroadcast(cursor.getInt(cursor.getColumnIndexOrThrow("group_broadcast")) == 1);
                conversation.setConversationType(message.isGroup ? Conversation.ConversationType.GROUP : Conversation.ConversationType.CONVERSATION);
                result.add(conversation);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    // ----- invites -----

    public List<Invite> getAllInvites() {
        return queryInvites("SELECT * FROM " + TABLE_INVITE + " ORDER BY timestamp DESC", null);
    }

    public List<Invite> getAllInvitesFromType(int type) {
        return queryInvites("SELECT * FROM " + TABLE_INVITE + " WHERE type = ? ORDER BY timestamp DESC", new String[]{String.valueOf(type)});
    }

    public List<Invite> getInvitesToChannel(String channel) {
        return queryInvites("SELECT * FROM " + TABLE_INVITE + " WHERE channel = ? ORDER BY timestamp DESC", new String[]{channel});
    }

    public void removeInvite(String id) {
        db().deleteInvite(id);
    }

    public synchronized void setInviteStatus(String id, int status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        db().getWritableDatabase().update(TABLE_INVITE, values, "id = ?", new String[]{id});
    }

    /** Sets status to to on every invite whose status is from. */
    public synchronized void setAllInviteStatusFromTo(int from, int to) {
        ContentValues values = new ContentValues();
        values.put("status", to);
        db().getWritableDatabase().update(TABLE_INVITE, values, "status = ?", new String[]{String.valueOf(from)});
    }

    public synchronized void clearAllInvites() {
        db().getWritableDatabase().delete(TABLE_INVITE, null, null);
    }

    private List<Invite> queryInvites(String query, String[] args) {
        List<Invite> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db().getReadableDatabase().rawQuery(query, args);
            while (cursor.moveToNext()) {
                result.add(Invite.parse(cursor));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
        return result;
    }

    // ----- whole store -----

    /**
     * Empties the user data tables: users, groups, messages, invites and channels. Settings are
     * kept unless clearSettings is set. The owner argument is not used.
     */
    public synchronized void clearDb(Object owner, boolean clearSettings) {
        SQLiteDatabase database = db().getWritableDatabase();
        database.delete(TABLE_GROUP_USER, null, null);
        database.delete(MyGroupEntry.TABLE, null, null);
        database.delete(MyPrivateMessageEntry.TABLE, null, null);
        database.delete(TABLE_INVITE, null, null);
        database.delete(MyChannelEntry.TABLE, null, null);
        database.delete(MyUserEntry.TABLE, null, null);
        if (clearSettings) {
            database.delete(TABLE_SETTINGS, null, null);
        }
    }
}
