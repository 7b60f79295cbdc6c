/*
 * Keeps a per-user SQLite store for a chat client: users, private and group messages, invites,
 * groups and their members, per-channel counters, media records, file transfers and settings.
 * `initialize` builds the one shared instance. Before that, it moves files of the default database
 * to the active user's database name. `getInstance` hands that instance out afterwards. Most
 * public methods are synchronized on the instance and open the readable or writable database on
 * each call, so the many look-up-then-update-or-insert sequences cannot interleave between
 * threads. Settings whose keys `SettingsStore` recognises go to `UserDatabaseHelper` instead of
 * the local table, and schema version 51 is built by `onCreate`, migrated step by step by
 * `onUpgrade` and rebuilt empty by `onDowngrade`.
 */
package tv.ip.my.database;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import tv.ip.my.util.Logger;

import tv.ip.my.controller.SettingsStore;
import tv.ip.my.controller.UserConfig;
import tv.ip.my.model.CallRequest;
import tv.ip.my.model.Chat;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ConversationEntry;
import tv.ip.my.model.GroupMessageStatus;
import tv.ip.my.model.MediaItem;
import tv.ip.my.model.SessionInfo;
import tv.ip.my.model.UserBase;
import tv.ip.my.model.User;
import tv.ip.my.util.MediaSource;

/**
 * Being an `SQLiteOpenHelper`, the file is opened lazily on the first `getReadableDatabase` or
 * `getWritableDatabase` call, and the framework runs `onCreate`, `onUpgrade` or `onDowngrade` at
 * that moment; every query in this class goes through one of those two calls.
 */
public final class ChatDatabase extends SQLiteOpenHelper {
    /**
     * Shared instance, assigned once by `initialize`. It stays null until then, so code that reads
     * it or calls `getInstance` earlier gets null. The field is public and not final, so any code
     * can also replace it.
     */
    public static ChatDatabase instance;

    /**
     * The version 51 passed here is the schema version stamped in the file. A file with a lower
     * version makes the framework call `onUpgrade`, and a higher one calls `onDowngrade`, which
     * drops everything. Raising this number needs a matching step at the end of `onUpgrade` and
     * the same schema change in `onCreate`. A null cursor factory means the default cursors are
     * used.
     */
    public ChatDatabase(Context context, String databaseName) {
        super(context, databaseName, (SQLiteDatabase.CursorFactory) null, 51);
    }

    /**
     * Builds the shared instance only on the first call; later calls return at once, even if the
     * active user has changed in between. The name starts as `my_database` and becomes the active
     * user's database name when `UserDatabaseHelper` reports an active user.
     * `UserDatabaseHelper.instance` must therefore be set before this runs, or the call throws.
     */
    public static void initialize(Application context) {
        if (instance == null) {
            int server = SettingsStore.DEFAULT_SERVER_PORT;
            context.toString();
            String name = "my_database";
            UserConfig user = UserDatabaseHelper.instance.getActiveUser();
            if (user != null) {
                name = user.getDatabaseName();
                // Files of the default database are renamed to the active user's database name
                if (!"my_database".equalsIgnoreCase(name)) {
                    try {
                        // Lists the files that `DatabaseFileFilter` accepts in the directory
                        // holding `my_database`. `listFiles` returns null when that directory
                        // cannot be read; iterating the null then throws, and the outer catch logs
                        // it and moves on to building the instance below.
                        for (File file : new File(context.getDatabasePath("my_database").getParent()).listFiles(new DatabaseFileFilter())) {
                            try {
                                // Keeps whatever follows `my_database` in the file name and
                                // appends it to the new name in the same directory. For example,
                                // `my_database-journal` with a user database name of `chat_user_1`
                                // becomes `chat_user_1-journal`, and `my_database` itself becomes
                                // `chat_user_1`.
                                File newFile = context.getDatabasePath(name.concat(file.getName().replace("my_database", "")));
                                file.getName();
                                // Renames only when the source still exists and the target name is
                                // free, so a database the user already has is never overwritten.
                                // If both files exist, the default file simply stays where it is.
                                if (file.exists() && !newFile.exists()) {
                                    file.renameTo(newFile);
                                    file.getName();
                                    newFile.getName();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                Logger.logException(e);
                            }
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        Logger.logException(e2);
                    }
                }
            }
            // Only the helper object is created here; no file is opened until the first read or
            // write call. That open triggers creation or migration under the chosen name.
            instance = new ChatDatabase(context, name);
        }
    }

    /**
     * Returns the instance built by `initialize`, or null when `initialize` has not run yet.
     */
    public static ChatDatabase getInstance() {
        return instance;
    }

    /**
     * Adds one membership row. The table's primary key is (`group_id`, `nick`), so inserting the
     * same pair twice breaks it. `SQLiteDatabase.insert` reports such a conflict by logging and
     * returning -1 rather than throwing, so the existing row stays and the caller sees nothing.
     */
    public final synchronized void addGroupUser(String groupId, String nick) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("group_id", groupId);
        values.put("nick", nick);
        try {
            database.insert("my_group_user", (String) null, values);
        } catch (SQLiteConstraintException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every `file_transfer` row in table order into `SessionInfo`, passing `date_added_ts`,
     * `expiration_date_ts`, `file_name`, `file` and `file_id` in that constructor order. An error
     * is printed and the rows read so far are returned, so the list is never null but may be
     * partial.
     */
    public final synchronized ArrayList<SessionInfo> getAllFileTransfers() {
        String query = String.format("SELECT * FROM %s", new Object[]{"file_transfer"});
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<SessionInfo> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            // `moveToFirst` returns false for an empty result, which skips the do-while loop
            // entirely and leaves the list empty.
            if (cursor.moveToFirst()) {
                do {
                    result.add(new SessionInfo(cursor.getLong(cursor.getColumnIndex("date_added_ts")), cursor.getLong(cursor.getColumnIndex("expiration_date_ts")), cursor.getString(cursor.getColumnIndex("file_name")), cursor.getString(cursor.getColumnIndex("file")), cursor.getString(cursor.getColumnIndex("file_id"))));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns transfers whose `expiration_date_ts` is strictly below `currentTime`. With
     * `currentTime` 1000, a row expiring at 999 is included and a row expiring at 1000 is not.
     * `currentTime` must use the same units as the stored timestamps.
     */
    public final synchronized ArrayList<SessionInfo> getExpiredFileTransfers(long currentTime) {
        // Formatting with `Locale.ENGLISH` keeps `%d` as ASCII digits. Some default locales would
        // render other digit characters, which SQLite would not read as a number.
        String query = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s < %d", new Object[]{"file_transfer", "expiration_date_ts", Long.valueOf(currentTime)});
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<SessionInfo> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    result.add(new SessionInfo(cursor.getLong(cursor.getColumnIndex("date_added_ts")), cursor.getLong(cursor.getColumnIndex("expiration_date_ts")), cursor.getString(cursor.getColumnIndex("file_name")), cursor.getString(cursor.getColumnIndex("file")), cursor.getString(cursor.getColumnIndex("file_id"))));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The `file` column is not unique, and the loop overwrites `result` on each row. With several
     * matches, the last row in cursor order wins; the result is null when nothing matches or the
     * query fails.
     */
    public final synchronized SessionInfo getFileTransferByFile(String file) {
        String query = String.format("SELECT * FROM %s WHERE %s = ?", new Object[]{"file_transfer", "file"});
        SQLiteDatabase database = getReadableDatabase();
        SessionInfo result = null;
        Cursor cursor = null;
        try {
            // `String.valueOf` turns a null file into the four-letter text `null`, so that text is
            // bound and compared rather than SQL NULL.
            cursor = database.rawQuery(query, new String[]{String.valueOf(file)});
            if (cursor.moveToFirst()) {
                do {
                    result = new SessionInfo(cursor.getLong(cursor.getColumnIndex("date_added_ts")), cursor.getLong(cursor.getColumnIndex("expiration_date_ts")), cursor.getString(cursor.getColumnIndex("file_name")), cursor.getString(cursor.getColumnIndex("file")), cursor.getString(cursor.getColumnIndex("file_id")));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Removes all membership rows of one group. `saveGroupWithUsers` calls this before re-adding
     * members, so the stored list ends up equal to the new list rather than a union with the old
     * one.
     */
    public final synchronized void deleteGroupUsers(String groupId) {
        getWritableDatabase().delete("my_group_user", "group_id=?", new String[]{groupId});
    }

    /**
     * Deletes the message with this `seq`. `Locale.ENGLISH` keeps the bound argument in ASCII
     * digits so it compares equal to the integer column. An `SQLiteException` is logged instead of
     * thrown, so the caller cannot tell whether a row was removed.
     */
    public final synchronized void deleteMessage(long sequence) {
        SQLiteDatabase database = getWritableDatabase();
        String[] whereClause = {String.format(Locale.ENGLISH, "%d", new Object[]{Long.valueOf(sequence)})};
        try {
            database.delete("my_private_message", "seq=?", whereClause);
        } catch (SQLiteException ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Deletes every invite whose `id` matches. `id` is not unique in `my_invite`, so several rows
     * may go at once.
     */
    public final synchronized void deleteInvite(String id) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete("my_invite", "id=?", new String[]{id});
    }

    /**
     * Deletes the media record with this id. `id` is UNIQUE in `my_cls_media`, so at most one row
     * is removed.
     */
    public final synchronized void deleteMedia(String id) {
        SQLiteDatabase database = getWritableDatabase();
        database.delete("my_cls_media", String.format("%s=?", new Object[]{"id"}), new String[]{id});
    }

    /**
     * A key that `SettingsStore` recognises is removed from `UserDatabaseHelper`. The
     * `my_settings` row with the same key is then deleted in every case, so the key is gone from
     * both places afterwards. A failure of the local delete is only logged.
     */
    public final synchronized void deleteSetting(String key) {
        if (SettingsStore.isKnownSettingKey(key)) {
            UserDatabaseHelper.instance.removeSetting(key);
        }
        try {
            SQLiteDatabase database = getWritableDatabase();
            database.delete("my_settings", "key=?", new String[]{key});
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The typed getters share one pattern: keys `SettingsStore` recognises are answered by
     * `UserDatabaseHelper`, all others by the `value` column of `my_settings`. Null means there is
     * no local row or the query failed, so callers must treat null as unset, not as zero.
     */
    public final synchronized Integer getIntegerSetting(String key) {
        if (SettingsStore.isKnownSettingKey(key)) {
            return UserDatabaseHelper.instance.getIntegerSetting(key);
        }
        String query = String.format("SELECT * FROM %s WHERE %s = ?", new Object[]{"my_settings", "key"});
        Integer result = null;
        Cursor cursor = null;
        try {
            cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(key)});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            // `getCount` rather than `moveToFirst` decides whether a row exists. `key` is UNIQUE,
            // so the count is 0 or 1, and with 0 the result stays null.
            if (cursor != null && cursor.getCount() > 0) {
                // `value` is a TEXT column; `getInt` converts the stored text back. A value
                // written by `setIntegerSetting` as 42 is stored as the text 42 and read back as
                // the number 42.
                result = Integer.valueOf(cursor.getInt(cursor.getColumnIndex("value")));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * `setBooleanSetting` writes booleans through `ContentValues`, which stores true as 1 and
     * false as 0. Only a stored 1 reads back as true; any other stored number reads as false.
     */
    public final synchronized Boolean getBooleanSetting(String key) {
        if (SettingsStore.isKnownSettingKey(key)) {
            return UserDatabaseHelper.instance.getBooleanSetting(key);
        }
        String query = String.format("SELECT * FROM %s WHERE %s = ?", new Object[]{"my_settings", "key"});
        Cursor cursor = null;
        Boolean result = null;
        try {
            cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(key)});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                result = Boolean.valueOf(1 == cursor.getInt(cursor.getColumnIndex("value")));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * No `SettingsStore` check is made here, so doubles always come from `my_settings`. This
     * matches `setDoubleSetting`, which also writes only to the local table.
     */
    public final synchronized Double getDoubleSetting(String key) {
        String query = String.format("SELECT * FROM %s WHERE %s = ?", new Object[]{"my_settings", "key"});
        Cursor cursor = null;
        Double result = null;
        try {
            cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(key)});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                result = Double.valueOf(cursor.getDouble(cursor.getColumnIndex("value")));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Same lookup as `getIntegerSetting`, but read as a 64-bit value, so large numbers such as
     * millisecond timestamps come back without truncation.
     */
    public final synchronized Long getLongSetting(String key) {
        if (SettingsStore.isKnownSettingKey(key)) {
            return UserDatabaseHelper.instance.getLongSetting(key);
        }
        String query = String.format("SELECT * FROM %s WHERE %s = ?", new Object[]{"my_settings", "key"});
        Cursor cursor = null;
        Long result = null;
        try {
            cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(key)});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                result = Long.valueOf(cursor.getLong(cursor.getColumnIndex("value")));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the raw text of `value`. A row whose value is NULL yields null just like a missing
     * row, which is why `setStringSetting` inserts with conflict replacement.
     */
    public final synchronized String getStringSetting(String key) {
        if (SettingsStore.isKnownSettingKey(key)) {
            return UserDatabaseHelper.instance.getStringSetting(key);
        }
        String query = String.format("SELECT * FROM %s WHERE %s = ?", new Object[]{"my_settings", "key"});
        Cursor cursor = null;
        String result = null;
        try {
            cursor = getReadableDatabase().rawQuery(query, new String[]{String.valueOf(key)});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                result = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception ex) {
            Logger.logException(ex);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Sets `status` to 3 on every invite with this id. The invite readers return that column as
     * `CallRequest.quality`. `hasPendingInvites` looks only for status 1, so such a row no longer
     * counts there.
     */
    public final synchronized void markInviteDone(String id) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", 3);
        database.update("my_invite", values, "id=?", new String[]{id});
    }

    /**
     * Overwrites the status unconditionally, even with a lower value than the stored one.
     * `updateMessageStatusIfLower` is the variant that can only raise it.
     */
    public final synchronized void updateMessageStatus(int status, long sequence) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(status));
        database.update("my_private_message", values, "seq =?", new String[]{String.valueOf(sequence)});
    }

    /**
     * The extra condition makes the change one-way. With a stored status of 2, a call with 3
     * writes 3, while a call with 1 or 2 leaves the row as it is. A row whose status is NULL never
     * matches, because a comparison with NULL is not true in SQL.
     */
    public final synchronized void updateMessageStatusIfLower(int status, long sequence) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", Integer.valueOf(status));
        // `status` is an int, so appending it to the SQL text can only add an optional minus sign
        // and ASCII digits.
        database.update("my_private_message", values, "seq =? AND status < " + status, new String[]{String.valueOf(sequence)});
    }

    /**
     * Upserts a media record keyed by id: `findMedia` decides between updating the found row and
     * inserting a new one, and `id` is written only on insert. `mediaType` and `position` are
     * stored as `IntEnum.ordinal` numbers, which `findMedia` turns back into values.
     */
    public final synchronized void saveMedia(MediaItem mediaItem) {
        MediaSource existingSource = findMedia(mediaItem.id);
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        // Field and column names differ: `url` goes to `awsid`, `title` to `name`, `path` to
        // `channel` and `duration` to `timestamp`. `findMedia` reads each column back into the
        // same field.
        values.put("awsid", mediaItem.url);
        values.put("name", mediaItem.title);
        values.put("channel", mediaItem.path);
        values.put("duration", Integer.valueOf(mediaItem.durationSeconds));
        values.put("type", Integer.valueOf(androidx.compose.ui.node.IntEnum.ordinal(mediaItem.mediaType)));
        values.put("status", Integer.valueOf(androidx.compose.ui.node.IntEnum.ordinal(mediaItem.position)));
        values.put("timestamp", Long.valueOf(mediaItem.duration));
        if (existingSource != null) {
            database.update("my_cls_media", values, "id=?", new String[]{existingSource.id});
        } else {
            values.put("id", mediaItem.id);
            database.insert("my_cls_media", (String) null, values);
        }
    }

    /**
     * Looks up the status row for one member and one group message. The lookup uses all three
     * parts of the table's primary key, so at most one row can match.
     * `GroupMessageStatus.fromCursor` decodes the row; null means nothing is stored or the query
     * failed.
     */
    public final synchronized GroupMessageStatus getGroupMessageStatus(long messageSequence, String msgGroup, String nick) {
        // The message number is placed in the SQL text with `Locale.ENGLISH`, while group id and
        // nick are bound as arguments.
        String query = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s = ? AND %s = %d AND %s = ?", new Object[]{"my_group_message_status", "group_id", "message_id", Long.valueOf(messageSequence), "nick"});
        SQLiteDatabase database = getReadableDatabase();
        GroupMessageStatus result = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(msgGroup), String.valueOf(nick)});
            if (cursor.moveToFirst()) {
                result = GroupMessageStatus.fromCursor(cursor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Counts messages whose `media_uri` equals the argument. `COUNT` always returns exactly one
     * row, so no match gives 0; a failed query also gives 0.
     */
    public final synchronized int countMessagesByMediaUri(String mediaUri) {
        String query = String.format("SELECT COUNT(%s) AS total FROM %s WHERE %s = ?", new Object[]{"seq", "my_private_message", "media_uri"});
        SQLiteDatabase database = getReadableDatabase();
        int messagesCount = 0;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(mediaUri)});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                int len = cursor.getColumnIndex("total");
                if (len >= 0) {
                    messagesCount = cursor.getInt(len);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messagesCount;
    }

    /**
     * Stores the group row first, then replaces its members: every old membership row is deleted,
     * then each nick in `users` is added. A nick that was a member but is absent from `users` is
     * dropped. The nested calls are synchronized on the same instance, which Java allows because
     * monitors are reentrant.
     */
    public final synchronized void saveGroupWithUsers(Chat chatGroup, ArrayList<String> users) {
        saveGroup(chatGroup);
        deleteGroupUsers(chatGroup.chatId);
        for (String nick : users) {
            addGroupUser(chatGroup.chatId, nick);
        }
    }

    /**
     * Upserts a group by id. The model fields are stored under other column names: `topic` in
     * `avatar`, `avatar` in `token`, `archived` in `owner`, `pinned` in `admin`, `hidden` in
     * `broadcast` and `readOnly` in `broadcast_followers`. `getGroupById` reads each column back
     * into the same field, so a save followed by a load round-trips.
     */
    public final synchronized void saveGroup(Chat chat) {
        Chat savedGroup = getGroupById(chat.chatId);
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("name", chat.chatName);
        values.put("avatar", chat.topic);
        // `ContentValues` stores booleans as 1 or 0, and `getGroupById` and the conversation query
        // compare them with 1.
        values.put("mute", Boolean.valueOf(chat.muted));
        values.put("owner", Boolean.valueOf(chat.archived));
        values.put("admin", Boolean.valueOf(chat.pinned));
        values.put("locked", Boolean.valueOf(chat.locked));
        values.put("broadcast", Boolean.valueOf(chat.hidden));
        values.put("broadcast_followers", Boolean.valueOf(chat.readOnly));
        String str = chat.avatar;
        // A null avatar is written as an empty string, so after a round trip through
        // `getGroupById` the field holds that empty string rather than null.
        if (str == null) {
            str = "";
        }
        values.put("token", str);
        if (savedGroup != null) {
            database.update("my_groups", values, "id=?", new String[]{savedGroup.chatId});
        } else {
            values.put("id", chat.chatId);
            database.insert("my_groups", (String) null, values);
        }
    }

    /**
     * Returns -1 for a null channel or a channel with no `my_channel` row, and the stored count
     * otherwise. `incrementSentMessagesCount` depends on that -1 for its first-use case.
     */
    public final synchronized int getSentMessagesCount(String channel) {
        if (channel == null) {
            return -1;
        }
        String query = String.format("SELECT %s FROM %s WHERE %s = ?", new Object[]{"sent_messages_count", "my_channel", "channel"});
        SQLiteDatabase database = getReadableDatabase();
        int result = -1;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{channel});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                int len = cursor.getColumnIndex("sent_messages_count");
                result = cursor.getInt(len);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Adds one to the channel's sent counter and returns the new value. For an unknown channel,
     * `getSentMessagesCount` yields -1, so the first call inserts a row holding 0 and returns 0;
     * the next call stores and returns 1. A null or empty channel changes nothing and returns 0.
     */
    public final synchronized int incrementSentMessagesCount(String channel) {
        if (channel == null || channel.isEmpty()) {
            return 0;
        }
        int chMsgCount = getSentMessagesCount(channel);
        // `hasChannel` picks update or insert. `channel` is the table's primary key, so inserting
        // an existing channel would break that key.
        boolean hasChannel = hasChannel(channel);
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("sent_messages_count", Integer.valueOf(chMsgCount + 1));
        if (hasChannel) {
            database.update("my_channel", values, "channel=?", new String[]{channel});
        } else {
            values.put("channel", channel);
            database.insert("my_channel", (String) null, values);
        }
        return chMsgCount + 1;
    }

    /**
     * The channel setters share one upsert: `hasChannel` decides, an update changes only the named
     * columns, and an insert creates the row with just the channel and those columns. All other
     * columns are left NULL or at their defaults. This one writes 0 to the counter and ignores
     * null and empty names.
     */
    public final synchronized void resetSentMessagesCount(String channel) {
        if (channel != null) {
            if (!channel.isEmpty()) {
                boolean hasChannel = hasChannel(channel);
                SQLiteDatabase database = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("sent_messages_count", 0);
                if (hasChannel) {
                    database.update("my_channel", values, "channel=?", new String[]{channel});
                } else {
                    values.put("channel", channel);
                    database.insert("my_channel", (String) null, values);
                }
            }
        }
    }

    /**
     * Returns 0 both for a null channel and for a channel with no row, so a missing row cannot be
     * told apart from a stored 0.
     */
    public final synchronized long getLastSentMessageTs(String channel) {
        if (channel == null) {
            return 0;
        }
        String query = String.format("SELECT %s FROM %s WHERE %s = ?", new Object[]{"last_sent_message_ts", "my_channel", "channel"});
        SQLiteDatabase database = getReadableDatabase();
        long result = 0;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{channel});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                int len = cursor.getColumnIndex("last_sent_message_ts");
                result = cursor.getLong(len);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Stores `last_sent_message_ts` with the shared upsert. The timestamp comes first and the
     * channel second, the reverse of `setChannelLastTs`.
     */
    public final synchronized void setChannelLastSentTs(long timestamp, String channel) {
        if (channel != null) {
            if (!channel.isEmpty()) {
                boolean hasChannel = hasChannel(channel);
                SQLiteDatabase database = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("last_sent_message_ts", Long.valueOf(timestamp));
                if (hasChannel) {
                    database.update("my_channel", values, "channel=?", new String[]{channel});
                } else {
                    values.put("channel", channel);
                    database.insert("my_channel", (String) null, values);
                }
            }
        }
    }

    /**
     * Null channel, missing row and query errors all give 0, and a negative stored value is also
     * reported as 0. The result is therefore never below zero; a stored -5, for example, returns
     * 0.
     */
    public final synchronized int getTxSecondsUsed(String channel) {
        if (channel == null) {
            return 0;
        }
        String query = String.format("SELECT %s FROM %s WHERE %s = ?", new Object[]{"tx_seconds_used", "my_channel", "channel"});
        SQLiteDatabase database = getReadableDatabase();
        int result = 0;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{channel});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                int len = cursor.getColumnIndex("tx_seconds_used");
                result = cursor.getInt(len);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            result = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (result >= 0) {
            return result;
        }
        return 0;
    }

    /**
     * Writes 0 to `tx_seconds_used` with the shared upsert, creating the channel row when absent.
     * Null and empty names do nothing.
     */
    public final synchronized void resetTxSecondsUsed(String channel) {
        if (channel != null) {
            if (!channel.isEmpty()) {
                boolean hasChannel = hasChannel(channel);
                SQLiteDatabase database = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("tx_seconds_used", 0L);
                if (hasChannel) {
                    database.update("my_channel", values, "channel=?", new String[]{channel});
                } else {
                    values.put("channel", channel);
                    database.insert("my_channel", (String) null, values);
                }
            }
        }
    }

    /**
     * Stores `last_tx_ts` exactly as passed, so its units are whatever the caller uses. The upsert
     * creates the channel row if needed.
     */
    public final synchronized void setChannelLastTxTs(long timeInMillis, String channel) {
        if (channel != null) {
            if (!channel.isEmpty()) {
                boolean hasChannel = hasChannel(channel);
                SQLiteDatabase database = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("last_tx_ts", Long.valueOf(timeInMillis));
                if (hasChannel) {
                    database.update("my_channel", values, "channel=?", new String[]{channel});
                } else {
                    values.put("channel", channel);
                    database.insert("my_channel", (String) null, values);
                }
            }
        }
    }

    /**
     * Inserts a message and returns its `seq`. `seq` is an INTEGER PRIMARY KEY, so
     * `SQLiteDatabase.insert` returns it as the row id, or -1 when the insert fails.
     */
    public final synchronized long saveMessage(ChatMessage message) {
        long sourceId = message.sourceId;
        // An incoming message already stored for this source id and target is not inserted again
        if (sourceId != 0L && message.direction == 2 && message.mediaType != 9) {
            ChatMessage savedMessage = getMessageBySourceAndTarget(sourceId, message.target);
            if (savedMessage != null) {
                return savedMessage.sequence;
            }
        }
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        // Every column except `seq` is filled from the message; SQLite assigns `seq`.
        values.put("source_id", Long.valueOf(message.sourceId));
        values.put("is_group", Boolean.valueOf(message.isGroup));
        values.put("target_user", message.target);
        values.put("sender", message.sender);
        values.put("message", message.text);
        values.put("direction", Integer.valueOf(message.direction));
        values.put("status", Integer.valueOf(message.status));
        values.put("timestamp", Long.valueOf(message.timestamp));
        // Text fields that are null are left out of the insert, so those columns are NULL in the
        // new row.
        String str = message.mediaThumbUri;
        if (str != null) {
            values.put("media_thumb_uri", str);
        }
        String str2 = message.mediaUri;
        if (str2 != null) {
            values.put("media_uri", str2);
        }
        values.put("media_type", Integer.valueOf(message.mediaType));
        values.put("media_downloaded", Boolean.valueOf(message.mediaDownloaded));
        values.put("media_recorded", Boolean.valueOf(message.mediaRecorded));
        values.put("media_duration", Integer.valueOf(message.mediaDuration));
        values.put("media_size", Integer.valueOf(message.mediaSize));
        String str3 = message.proposalHref;
        if (str3 != null) {
            values.put("proposal_href", str3);
        }
        String str4 = message.proposalPrice;
        if (str4 != null) {
            values.put("proposal_price", str4);
        }
        String str5 = message.optionalText1;
        if (str5 != null) {
            values.put("optional_text_1", str5);
        }
        String str6 = message.optionalText2;
        if (str6 != null) {
            values.put("optional_text_2", str6);
        }
        String str7 = message.optionalText3;
        if (str7 != null) {
            values.put("optional_text_3", str7);
        }
        String str8 = message.optionalText4;
        if (str8 != null) {
            values.put("optional_text_4", str8);
        }
        String str9 = message.optionalText5;
        if (str9 != null) {
            values.put("optional_text_5", str9);
        }
        values.put("notice", Boolean.valueOf(message.notice));
        String str10 = message.fileId;
        if (str10 != null) {
            values.put("file_id", str10);
        }
        String str11 = message.mediaOnlineUrl;
        if (str11 != null) {
            values.put("media_online_url", str11);
        }
        values.put("from_web_chat", Boolean.valueOf(message.fromWebChat));
        String str12 = message.webCode;
        if (str12 != null) {
            values.put("web_code", str12);
        }
        values.put("web_push_seq", Long.valueOf(message.webPushSeq));
        return database.insert("my_private_message", (String) null, values);
    }

    /**
     * Replaces the text of the message with this seq. An unknown seq updates no row and reports
     * nothing.
     */
    public final synchronized void setMessageText(long seq, String message) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("message", message);
        database.update("my_private_message", values, "seq =?", new String[]{String.valueOf(seq)});
    }

    /**
     * Stores the file id on one message; the other columns are untouched.
     */
    public final synchronized void setMessageFileId(long seq, String fileId) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("file_id", fileId);
        database.update("my_private_message", values, "seq =?", new String[]{String.valueOf(seq)});
    }

    /**
     * Records the saved location, the size and the downloaded flag in one update, so the three
     * columns change together for that message.
     */
    public final synchronized void setMediaDownloaded(long seq, long mediaSize, String uri) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("media_uri", uri);
        values.put("media_size", Long.valueOf(mediaSize));
        values.put("media_downloaded", true);
        database.update("my_private_message", values, "seq =?", new String[]{String.valueOf(seq)});
    }

    /**
     * The user setters share one upsert keyed by the lower-cased nick. `getUserByNick` finds the
     * row; an existing row gets only this column updated, and an unknown nick gets a new row with
     * just the nick and this column, other columns taking their table defaults. Null and empty
     * nicks are ignored. For example, `setChatting("UserA", true)` stores or updates the row for
     * `usera`.
     */
    public final synchronized void setChatting(String nick, boolean chatting) {
        if (nick != null && !nick.isEmpty()) {
            // Lower-casing here matches `getUserByNick`, which lower-cases too, so mixed-case
            // spellings of one nick reach the same row.
            String nick2 = nick.toLowerCase();
            UserBase savedUser = getUserByNick(nick2);
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("chatting", Boolean.valueOf(chatting));
            if (savedUser != null) {
                database.update("my_user", values, "nick=?", new String[]{savedUser.nick});
            } else {
                values.put("nick", nick2);
                database.insert("my_user", (String) null, values);
            }
        }
    }

    /**
     * Same upsert as `setChatting`, for the `irm_user` flag that `isIrmUser` reads back.
     */
    public final synchronized void setIrmUser(String nick, boolean status) {
        if (nick != null && !nick.isEmpty()) {
            String nick2 = nick.toLowerCase();
            UserBase savedUser = getUserByNick(nick2);
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("irm_user", Boolean.valueOf(status));
            if (savedUser != null) {
                database.update("my_user", values, "nick=?", new String[]{savedUser.nick});
            } else {
                values.put("nick", nick2);
                database.insert("my_user", (String) null, values);
            }
        }
    }

    /**
     * Same upsert for `is_bot`, which `isBotUser` reads.
     */
    public final synchronized void setBot(String nick, boolean status) {
        if (nick != null && !nick.isEmpty()) {
            String nick2 = nick.toLowerCase();
            UserBase savedUser = getUserByNick(nick2);
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("is_bot", Boolean.valueOf(status));
            if (savedUser != null) {
                database.update("my_user", values, "nick=?", new String[]{savedUser.nick});
            } else {
                values.put("nick", nick2);
                database.insert("my_user", (String) null, values);
            }
        }
    }

    /**
     * Same upsert for `blocked`, the column `getBlockedUsers` filters on.
     */
    public final synchronized void setBlocked(String nick, boolean blocked) {
        if (nick != null && !nick.isEmpty()) {
            String nick2 = nick.toLowerCase();
            UserBase savedUser = getUserByNick(nick2);
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("blocked", Boolean.valueOf(blocked));
            if (savedUser != null) {
                database.update("my_user", values, "nick=?", new String[]{savedUser.nick});
            } else {
                values.put("nick", nick2);
                database.insert("my_user", (String) null, values);
            }
        }
    }

    /**
     * Same upsert for `following`, which `getFollowing`, `getFollowingCount` and `getMutualUsers`
     * read.
     */
    public final synchronized void setFollowing(String nick, boolean following) {
        if (nick != null && !nick.isEmpty()) {
            String nick2 = nick.toLowerCase();
            UserBase savedUser = getUserByNick(nick2);
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("following", Boolean.valueOf(following));
            if (savedUser != null) {
                database.update("my_user", values, "nick=?", new String[]{savedUser.nick});
            } else {
                values.put("nick", nick2);
                database.insert("my_user", (String) null, values);
            }
        }
    }

    /**
     * Same upsert for the display name. A null name stores NULL, and `getUserName` then returns
     * null.
     */
    public final synchronized void setUserName(String nick, String name) {
        if (nick != null && !nick.isEmpty()) {
            String nick2 = nick.toLowerCase();
            UserBase savedUser = getUserByNick(nick2);
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("name", name);
            if (savedUser != null) {
                database.update("my_user", values, "nick=?", new String[]{savedUser.nick});
            } else {
                values.put("nick", nick2);
                database.insert("my_user", (String) null, values);
            }
        }
    }

    /**
     * Same upsert for `avatar_id`, read back by `getAvatarId`.
     */
    public final synchronized void setUserAvatar(String nick, String avatar) {
        if (nick != null && !nick.isEmpty()) {
            String nick2 = nick.toLowerCase();
            UserBase savedUser = getUserByNick(nick2);
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("avatar_id", avatar);
            if (savedUser != null) {
                database.update("my_user", values, "nick=?", new String[]{savedUser.nick});
            } else {
                values.put("nick", nick2);
                database.insert("my_user", (String) null, values);
            }
        }
    }

    /**
     * Same upsert for `phone_number`.
     */
    public final synchronized void setPhoneNumber(String nick, String number) {
        if (nick != null && !nick.isEmpty()) {
            String nick2 = nick.toLowerCase();
            UserBase savedUser = getUserByNick(nick2);
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("phone_number", number);
            if (savedUser != null) {
                database.update("my_user", values, "nick=?", new String[]{savedUser.nick});
            } else {
                values.put("nick", nick2);
                database.insert("my_user", (String) null, values);
            }
        }
    }

    /**
     * The setters from here to `setChannelPoll` check only for null, not for empty, so an empty
     * name creates or updates a row keyed by the empty string. This one stores the channel's
     * `avatar_id`, which `getChannelAvatarId` reads.
     */
    public final synchronized void setChannelAvatar(String channel, String avatar) {
        if (channel != null) {
            boolean hasChannel = hasChannel(channel);
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("avatar_id", avatar);
            if (hasChannel) {
                database.update("my_channel", values, "channel=?", new String[]{channel});
            } else {
                values.put("channel", channel);
                database.insert("my_channel", (String) null, values);
            }
        }
    }

    /**
     * Stores `featured_id` with the shared channel upsert.
     */
    public final synchronized void setChannelFeaturedId(String channel, String featuredId) {
        if (channel != null) {
            boolean hasChannel = hasChannel(channel);
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("featured_id", featuredId);
            if (hasChannel) {
                database.update("my_channel", values, "channel=?", new String[]{channel});
            } else {
                values.put("channel", channel);
                database.insert("my_channel", (String) null, values);
            }
        }
    }

    /**
     * `timestamp` is a boxed Long, so passing null writes NULL into `last_ts`.
     */
    public final synchronized void setChannelLastTs(String channel, Long timestamp) {
        if (channel != null) {
            boolean hasChannel = hasChannel(channel);
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("last_ts", timestamp);
            if (hasChannel) {
                database.update("my_channel", values, "channel=?", new String[]{channel});
            } else {
                values.put("channel", channel);
                database.insert("my_channel", (String) null, values);
            }
        }
    }

    /**
     * Writes `poll_id` and `poll_data` in one update, so the pair always changes together;
     * `getChannelPollData` reads the data back.
     */
    public final synchronized void setChannelPoll(String channel, int pollId, String pollData) {
        if (channel != null) {
            boolean hasChannel = hasChannel(channel);
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("poll_id", Integer.valueOf(pollId));
            values.put("poll_data", pollData);
            if (hasChannel) {
                database.update("my_channel", values, "channel=?", new String[]{channel});
            } else {
                values.put("channel", channel);
                database.insert("my_channel", (String) null, values);
            }
        }
    }

    /**
     * A key that `SettingsStore` recognises goes only to `UserDatabaseHelper`. Any other key is
     * upserted in `my_settings`: `getIntegerSetting` decides whether a row exists, then the value
     * is updated or inserted. An `SQLiteException` is logged, not thrown.
     */
    public final synchronized void setIntegerSetting(String key, Integer value) {
        if (SettingsStore.isKnownSettingKey(key)) {
            UserDatabaseHelper.instance.putIntegerSetting(key, value);
        } else {
            try {
                Integer setting = getIntegerSetting(key);
                SQLiteDatabase database = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("value", value);
                if (setting != null) {
                    database.update("my_settings", values, "key=?", new String[]{key});
                } else {
                    values.put("key", key);
                    database.insert("my_settings", (String) null, values);
                }
            } catch (SQLiteException ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Same split as `setIntegerSetting`. `ContentValues` writes true and false as 1 and 0, which
     * `getBooleanSetting` compares with 1.
     */
    public final synchronized void setBooleanSetting(String key, Boolean value) {
        if (SettingsStore.isKnownSettingKey(key)) {
            UserDatabaseHelper.instance.putBooleanSetting(key, value);
        } else {
            try {
                Boolean setting = getBooleanSetting(key);
                SQLiteDatabase database = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("value", value);
                if (setting != null) {
                    database.update("my_settings", values, "key=?", new String[]{key});
                } else {
                    values.put("key", key);
                    database.insert("my_settings", (String) null, values);
                }
            } catch (SQLiteException ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Always writes to `my_settings` for every key, matching `getDoubleSetting`, which never
     * consults `UserDatabaseHelper`.
     */
    public final synchronized void setDoubleSetting(String key, Double value) {
        try {
            Double setting = getDoubleSetting(key);
            SQLiteDatabase database = getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("value", value);
            if (setting != null) {
                database.update("my_settings", values, "key=?", new String[]{key});
            } else {
                values.put("key", key);
                database.insert("my_settings", (String) null, values);
            }
        } catch (SQLiteException ex) {
            Logger.logException(ex);
        }
    }

    /**
     * Same split and upsert as `setIntegerSetting`, with a 64-bit value.
     */
    public final synchronized void setLongSetting(String key, Long value) {
        if (SettingsStore.isKnownSettingKey(key)) {
            UserDatabaseHelper.instance.putLongSetting(key, value);
        } else {
            try {
                Long setting = getLongSetting(key);
                SQLiteDatabase database = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("value", value);
                if (setting != null) {
                    database.update("my_settings", values, "key=?", new String[]{key});
                } else {
                    values.put("key", key);
                    database.insert("my_settings", (String) null, values);
                }
            } catch (SQLiteException ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Same split as the other setters. The local insert uses `CONFLICT_REPLACE` because
     * `getStringSetting` also returns null for an existing row whose value is NULL. A plain insert
     * would then clash with the UNIQUE key, while replacement swaps the old row for the new one.
     */
    public final synchronized void setStringSetting(String key, String value) {
        if (SettingsStore.isKnownSettingKey(key)) {
            UserDatabaseHelper.instance.putStringSetting(key, value);
        } else {
            try {
                String setting = getStringSetting(key);
                SQLiteDatabase database = getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("value", value);
                if (setting != null) {
                    database.update("my_settings", values, "key=?", new String[]{key});
                } else {
                    values.put("key", key);
                    database.insertWithOnConflict("my_settings", (String) null, values, SQLiteDatabase.CONFLICT_REPLACE);
                }
            } catch (SQLiteException ex) {
                Logger.logException(ex);
            }
        }
    }

    /**
     * Changes only the `awsid` column of an existing media record. When `findMedia` finds nothing,
     * no row is created, unlike `saveMedia`.
     */
    public final synchronized void setMediaAwsId(String mediaId, String awsId) {
        MediaSource mediaSource = findMedia(mediaId);
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("awsid", awsId);
        if (mediaSource != null) {
            database.update("my_cls_media", values, "id=?", new String[]{mediaSource.id});
        }
    }

    /**
     * Writes `newStatus` - 1 regardless of the stored value, so `newStatus` 3 stores 2. A
     * `newStatus` of 0 throws `NullPointerException` before anything is written, and an unknown
     * media id writes nothing.
     */
    public final synchronized void decrementMediaStatus(String mediaId, int newStatus) {
        MediaSource mediaSource = findMedia(mediaId);
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        if (newStatus == 0) {
            throw new NullPointerException();
        }
        // The status is stored as its zero-based ordinal
        values.put("status", Integer.valueOf(newStatus - 1));
        if (mediaSource != null) {
            database.update("my_cls_media", values, "id=?", new String[]{mediaSource.id});
        }
    }

    /**
     * Sets `locked` to 1 on the group. When no group row exists, one is created holding only the
     * id and that flag, which `isGroupLocked` then reads as locked.
     */
    public final synchronized void lockGroup(String groupId) {
        Chat chat = getGroupById(groupId);
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("locked", true);
        if (chat != null) {
            database.update("my_groups", values, "id=?", new String[]{chat.chatId});
        } else {
            values.put("id", groupId);
            database.insert("my_groups", (String) null, values);
        }
    }

    /**
     * Always inserts a new row without looking for an existing one, so several invites may share
     * an id. `callerId` goes to `id`, `remoteId` to `message`, `quality` to `status`, `server` to
     * `topic` and `audioMode` to `type`; the invite readers reverse the same mapping.
     */
    public final synchronized void insertInvite(CallRequest callRequest) {
        SQLiteDatabase database = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("id", callRequest.callerId);
        values.put("channel", callRequest.channel);
        values.put("password", callRequest.password);
        values.put("message", callRequest.remoteId);
        values.put("source", callRequest.source);
        values.put("status", Integer.valueOf(callRequest.quality));
        values.put("topic", callRequest.server);
        values.put("type", Integer.valueOf(callRequest.audioMode));
        values.put("timestamp", Long.valueOf(callRequest.timestamp));
        values.put("group_id", callRequest.groupId);
        values.put("is_group", Boolean.valueOf(callRequest.isGroup));
        database.insert("my_invite", (String) null, values);
    }

    /**
     * Builds the conversation list: one entry per `target_user`, taken from its highest-seq
     * message, newest first. Groups that have no messages at all are added after those entries.
     */
    public final synchronized ArrayList<ConversationEntry> getConversations() {
        // The subquery picks `MAX(seq)` per `target_user`, and the outer query keeps only those
        // rows, sorted by seq descending. The LEFT JOINs add the user's name from `my_user`
        // (matched on `nick`) and the group's name, `mute` and `broadcast` from `my_groups`
        // (matched on `id`); these stay NULL when no row matches. For example, seqs 4 and 9 to
        // target a and seq 7 to target b yield rows 9 for a and 7 for b.
        String query = String.format("SELECT %s, %s, %s, %s, %s, %s, %s, %s, %s, %s.%s AS user_name, %s.%s AS group_name, %s.%s AS group_muted, %s.%s AS group_broadcast FROM %s LEFT JOIN %s ON %s.%s = %s.%s LEFT JOIN %s ON %s.%s = %s.%s WHERE %s.%s IN (SELECT MAX(%s) AS seq FROM %s GROUP BY %s ORDER BY %s DESC) ORDER BY %s DESC", new Object[]{"seq", "is_group", "direction", "status", "timestamp", "media_type", "message", "target_user", "sender", "my_user", "name", "my_groups", "name", "my_groups", "mute", "my_groups", "broadcast", "my_private_message", "my_user", "my_private_message", "target_user", "my_user", "nick", "my_groups", "my_private_message", "target_user", "my_groups", "id", "my_private_message", "seq", "seq", "my_private_message", "target_user", "seq", "seq"});
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<ConversationEntry> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    ConversationEntry conversation = new ConversationEntry();
                    // Every column index is checked before reading, so a column absent from the
                    // result leaves that field at its default instead of throwing.
                    int len = cursor.getColumnIndex("target_user");
                    if (len >= 0) {
                        conversation.targetId = cursor.getString(len);
                    }
                    int len2 = cursor.getColumnIndex("is_group");
                    if (len2 >= 0) {
                        // The `is_group` flag of the latest message decides the kind of entry and
                        // is kept in `customName`. Group entries take their name and flags from
                        // `my_groups` and get priority 2.
                        conversation.customName = 1 == cursor.getInt(len2);
                    }
                    if (conversation.customName) {
                        int len3 = cursor.getColumnIndex("group_name");
                        if (len3 >= 0) {
                            conversation.name = cursor.getString(len3);
                        }
                        int len4 = cursor.getColumnIndex("group_muted");
                        if (len4 >= 0) {
                            conversation.muted = 1 == cursor.getInt(len4);
                        }
                        int len5 = cursor.getColumnIndex("group_broadcast");
                        if (len5 >= 0) {
                            conversation.edited = 1 == cursor.getInt(len5);
                        }
                        conversation.priority = 2;
                    } else {
                        // A person's entry falls back to the target id when `my_user` has no name,
                        // for example an unknown nick or a NULL name, and gets priority 1.
                        int len6 = cursor.getColumnIndex("user_name");
                        if (len6 >= 0) {
                            String targetUser = cursor.getString(len6);
                            if (targetUser == null) {
                                targetUser = conversation.targetId;
                            }
                            conversation.name = targetUser;
                            conversation.priority = 1;
                        }
                    }
                    // The remaining columns copy the latest message's seq, status, direction,
                    // media type, text, sender and timestamp. Only direction 1 sets `outgoing`,
                    // and `media_type` is kept in `rank`.
                    int len7 = cursor.getColumnIndex("seq");
                    if (len7 >= 0) {
                        conversation.sequence = cursor.getInt(len7);
                    }
                    int len8 = cursor.getColumnIndex("status");
                    if (len8 >= 0) {
                        conversation.status = cursor.getInt(len8);
                    }
                    int len9 = cursor.getColumnIndex("direction");
                    if (len9 >= 0) {
                        conversation.outgoing = 1 == cursor.getInt(len9);
                    }
                    int len10 = cursor.getColumnIndex("media_type");
                    if (len10 >= 0) {
                        conversation.rank = cursor.getInt(len10);
                    }
                    int len11 = cursor.getColumnIndex("message");
                    if (len11 >= 0) {
                        conversation.text = cursor.getString(len11);
                    }
                    int len12 = cursor.getColumnIndex("sender");
                    if (len12 >= 0) {
                        conversation.nick = cursor.getString(len12);
                    }
                    int len13 = cursor.getColumnIndex("timestamp");
                    if (len13 >= 0) {
                        conversation.lastUpdate = cursor.getLong(len13);
                    }
                    result.add(conversation);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // Groups without messages are appended after the sorted entries, so they always come last,
        // and they are still added when the main query failed.
        result.addAll(getGroupsWithoutChat());
        return result;
    }

    /**
     * Lists groups for which no message row has `target_user` equal to the group id. The LEFT JOIN
     * leaves `target_user` NULL exactly for those groups. Rows are ordered by group id descending.
     * Each entry gets `customName` true, while `sequence` and `lastUpdate` keep their defaults.
     */
    public final synchronized ArrayList<ConversationEntry> getGroupsWithoutChat() {
        String query = String.format("SELECT %s, %s, %s FROM %s LEFT JOIN %s ON %s.%s = %s.%s WHERE %s.%s IS NULL ORDER BY %s DESC", new Object[]{"id", "name", "broadcast", "my_groups", "my_private_message", "my_private_message", "target_user", "my_groups", "id", "my_private_message", "target_user", "id"});
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<ConversationEntry> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    ConversationEntry conversation = new ConversationEntry();
                    int len = cursor.getColumnIndex("id");
                    if (len >= 0) {
                        conversation.targetId = cursor.getString(len);
                    }
                    int len2 = cursor.getColumnIndex("name");
                    if (len2 >= 0) {
                        conversation.name = cursor.getString(len2);
                    }
                    int len3 = cursor.getColumnIndex("broadcast");
                    if (len3 >= 0) {
                        conversation.edited = 1 == cursor.getInt(len3);
                    }
                    conversation.customName = true;
                    result.add(conversation);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Fetches one message by seq, with the number written into the SQL through `Locale.ENGLISH`.
     * `ChatMessage.fromCursor` reads the row; null when the seq is unknown or the query fails.
     */
    public final synchronized ChatMessage getMessageBySeq(long messageSequence) {
        String query = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s = %d", new Object[]{"my_private_message", "seq", Long.valueOf(messageSequence)});
        SQLiteDatabase database = getReadableDatabase();
        ChatMessage result = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                result = ChatMessage.fromCursor(cursor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Selects, in table order, messages with status below 3, direction 1 and `media_type` other
     * than 0. All three numbers are written into the SQL text, so no arguments are bound.
     */
    public final synchronized ArrayList<ChatMessage> getPendingMessages() {
        String query = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s < %d AND %s = %d AND %s <> %d", new Object[]{"my_private_message", "status", 3, "direction", 1, "media_type", 0});
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<ChatMessage> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    result.add(ChatMessage.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Pages backwards through one conversation: the inner query takes `limit` rows by seq
     * descending after skipping `offset`, and the outer query sorts them ascending. With seqs 1 to
     * 50, limit 20 and offset 0 give 31..50, and offset 20 gives 11..30. SQLite reads a negative
     * limit as no limit. A null or empty target returns an empty list without a query.
     */
    public final synchronized ArrayList<ChatMessage> getMessagePage(String targetUser, int limit, int offset) {
        if (targetUser == null || targetUser.isEmpty()) {
            return new ArrayList<>();
        }
        String query = String.format(Locale.ENGLISH, "SELECT R1.* FROM(SELECT * FROM %s WHERE %s = ? ORDER BY %s DESC LIMIT %d OFFSET %d) AS R1 ORDER BY %s ASC", new Object[]{"my_private_message", "target_user", "seq", Integer.valueOf(limit), Integer.valueOf(offset), "seq"});
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<ChatMessage> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{targetUser});
            if (cursor.moveToFirst()) {
                do {
                    result.add(ChatMessage.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * The value passed as `messageSequence` is compared with `source_id` within one `target_user`;
     * `saveMessage` uses this to skip duplicates. When several rows match, the first in cursor
     * order is returned.
     */
    public final synchronized ChatMessage getMessageBySourceAndTarget(long messageSequence, String targetUser) {
        String query = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s = %d AND %s = ?", new Object[]{"my_private_message", "source_id", Long.valueOf(messageSequence), "target_user"});
        SQLiteDatabase database = getReadableDatabase();
        ChatMessage result = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(targetUser)});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                result = ChatMessage.fromCursor(cursor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the first invite whose id matches, mapped back in reverse of `insertInvite`. Null
     * when none exists or the query fails. The cursor may be closed both inside the block and in
     * `finally`; closing a cursor twice is allowed.
     */
    public final synchronized CallRequest getInviteById(String id) {
        String query = String.format("SELECT * FROM %s WHERE %s=?", new Object[]{"my_invite", "id"});
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        CallRequest result = null;
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                result = new CallRequest();
                int len = cursor.getColumnIndex("id");
                if (len >= 0) {
                    result.callerId = cursor.getString(len);
                }
                int len2 = cursor.getColumnIndex("channel");
                if (len2 >= 0) {
                    result.channel = cursor.getString(len2);
                }
                int len3 = cursor.getColumnIndex("password");
                if (len3 >= 0) {
                    result.password = cursor.getString(len3);
                }
                int len4 = cursor.getColumnIndex("message");
                if (len4 >= 0) {
                    result.remoteId = cursor.getString(len4);
                }
                int len5 = cursor.getColumnIndex("source");
                if (len5 >= 0) {
                    result.source = cursor.getString(len5);
                }
                int len6 = cursor.getColumnIndex("topic");
                if (len6 >= 0) {
                    result.server = cursor.getString(len6);
                }
                int len7 = cursor.getColumnIndex("status");
                if (len7 >= 0) {
                    result.quality = cursor.getInt(len7);
                }
                int len8 = cursor.getColumnIndex("type");
                if (len8 >= 0) {
                    result.audioMode = cursor.getInt(len8);
                }
                int len9 = cursor.getColumnIndex("timestamp");
                if (len9 >= 0) {
                    result.timestamp = cursor.getLong(len9);
                }
                int len10 = cursor.getColumnIndex("group_id");
                if (len10 >= 0) {
                    result.groupId = cursor.getString(len10);
                }
                int len11 = cursor.getColumnIndex("is_group");
                if (len11 >= 0) {
                    result.isGroup = 1 == cursor.getInt(len11);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns every invite in table order, using the same column-to-field mapping as
     * `getInviteById`.
     */
    public final synchronized ArrayList<CallRequest> getAllInvites() {
        String query = String.format("SELECT * FROM %s", new Object[]{"my_invite"});
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<CallRequest> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    CallRequest callRequest = new CallRequest();
                    int len = cursor.getColumnIndex("id");
                    if (len >= 0) {
                        callRequest.callerId = cursor.getString(len);
                    }
                    int len2 = cursor.getColumnIndex("channel");
                    if (len2 >= 0) {
                        callRequest.channel = cursor.getString(len2);
                    }
                    int len3 = cursor.getColumnIndex("password");
                    if (len3 >= 0) {
                        callRequest.password = cursor.getString(len3);
                    }
                    int len4 = cursor.getColumnIndex("message");
                    if (len4 >= 0) {
                        callRequest.remoteId = cursor.getString(len4);
                    }
                    int len5 = cursor.getColumnIndex("source");
                    if (len5 >= 0) {
                        callRequest.source = cursor.getString(len5);
                    }
                    int len6 = cursor.getColumnIndex("topic");
                    if (len6 >= 0) {
                        callRequest.server = cursor.getString(len6);
                    }
                    int len7 = cursor.getColumnIndex("status");
                    if (len7 >= 0) {
                        callRequest.quality = cursor.getInt(len7);
                    }
                    int len8 = cursor.getColumnIndex("type");
                    if (len8 >= 0) {
                        callRequest.audioMode = cursor.getInt(len8);
                    }
                    int len9 = cursor.getColumnIndex("timestamp");
                    if (len9 >= 0) {
                        callRequest.timestamp = cursor.getLong(len9);
                    }
                    int len10 = cursor.getColumnIndex("group_id");
                    if (len10 >= 0) {
                        callRequest.groupId = cursor.getString(len10);
                    }
                    int len11 = cursor.getColumnIndex("is_group");
                    if (len11 >= 0) {
                        callRequest.isGroup = 1 == cursor.getInt(len11);
                    }
                    result.add(callRequest);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Filters on the `type` column, which `insertInvite` fills from `audioMode`, so the argument
     * is compared with that field's stored value.
     */
    public final synchronized ArrayList<CallRequest> getInvitesByType(int type) {
        String query = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s=%d", new Object[]{"my_invite", "type", Integer.valueOf(type)});
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<CallRequest> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    CallRequest callRequest = new CallRequest();
                    int len = cursor.getColumnIndex("id");
                    if (len >= 0) {
                        callRequest.callerId = cursor.getString(len);
                    }
                    int len2 = cursor.getColumnIndex("channel");
                    if (len2 >= 0) {
                        callRequest.channel = cursor.getString(len2);
                    }
                    int len3 = cursor.getColumnIndex("password");
                    if (len3 >= 0) {
                        callRequest.password = cursor.getString(len3);
                    }
                    int len4 = cursor.getColumnIndex("message");
                    if (len4 >= 0) {
                        callRequest.remoteId = cursor.getString(len4);
                    }
                    int len5 = cursor.getColumnIndex("source");
                    if (len5 >= 0) {
                        callRequest.source = cursor.getString(len5);
                    }
                    int len6 = cursor.getColumnIndex("topic");
                    if (len6 >= 0) {
                        callRequest.server = cursor.getString(len6);
                    }
                    int len7 = cursor.getColumnIndex("status");
                    if (len7 >= 0) {
                        callRequest.quality = cursor.getInt(len7);
                    }
                    int len8 = cursor.getColumnIndex("type");
                    if (len8 >= 0) {
                        callRequest.audioMode = cursor.getInt(len8);
                    }
                    int len9 = cursor.getColumnIndex("timestamp");
                    if (len9 >= 0) {
                        callRequest.timestamp = cursor.getLong(len9);
                    }
                    int len10 = cursor.getColumnIndex("group_id");
                    if (len10 >= 0) {
                        callRequest.groupId = cursor.getString(len10);
                    }
                    int len11 = cursor.getColumnIndex("is_group");
                    if (len11 >= 0) {
                        callRequest.isGroup = 1 == cursor.getInt(len11);
                    }
                    result.add(callRequest);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the invites for one channel; a null channel is bound as the text `null` by
     * `String.valueOf`.
     */
    public final synchronized ArrayList<CallRequest> getInvitesByChannel(String channel) {
        String query = String.format("SELECT * FROM %s WHERE %s=?", new Object[]{"my_invite", "channel"});
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<CallRequest> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(channel)});
            if (cursor.moveToFirst()) {
                do {
                    CallRequest callRequest = new CallRequest();
                    int len = cursor.getColumnIndex("id");
                    if (len >= 0) {
                        callRequest.callerId = cursor.getString(len);
                    }
                    int len2 = cursor.getColumnIndex("channel");
                    if (len2 >= 0) {
                        callRequest.channel = cursor.getString(len2);
                    }
                    int len3 = cursor.getColumnIndex("password");
                    if (len3 >= 0) {
                        callRequest.password = cursor.getString(len3);
                    }
                    int len4 = cursor.getColumnIndex("message");
                    if (len4 >= 0) {
                        callRequest.remoteId = cursor.getString(len4);
                    }
                    int len5 = cursor.getColumnIndex("source");
                    if (len5 >= 0) {
                        callRequest.source = cursor.getString(len5);
                    }
                    int len6 = cursor.getColumnIndex("topic");
                    if (len6 >= 0) {
                        callRequest.server = cursor.getString(len6);
                    }
                    int len7 = cursor.getColumnIndex("status");
                    if (len7 >= 0) {
                        callRequest.quality = cursor.getInt(len7);
                    }
                    int len8 = cursor.getColumnIndex("type");
                    if (len8 >= 0) {
                        callRequest.audioMode = cursor.getInt(len8);
                    }
                    int len9 = cursor.getColumnIndex("timestamp");
                    if (len9 >= 0) {
                        callRequest.timestamp = cursor.getLong(len9);
                    }
                    int len10 = cursor.getColumnIndex("group_id");
                    if (len10 >= 0) {
                        callRequest.groupId = cursor.getString(len10);
                    }
                    int len11 = cursor.getColumnIndex("is_group");
                    if (len11 >= 0) {
                        callRequest.isGroup = 1 == cursor.getInt(len11);
                    }
                    result.add(callRequest);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns the media record with this id, or null. Unlike most readers here, it reads column
     * indexes without checking them, so it relies on all eight `my_cls_media` columns being
     * present. Any exception is printed.
     */
    public final synchronized MediaItem findMedia(String mediaId) {
        String query = String.format("SELECT * FROM %s WHERE %s=?", new Object[]{"my_cls_media", "id"});
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        MediaItem result = null;
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(mediaId)});
            if (cursor.moveToFirst()) {
                result = new MediaItem();
                result.id = cursor.getString(cursor.getColumnIndex("id"));
                result.url = cursor.getString(cursor.getColumnIndex("awsid"));
                result.title = cursor.getString(cursor.getColumnIndex("name"));
                result.path = cursor.getString(cursor.getColumnIndex("channel"));
                result.durationSeconds = cursor.getInt(cursor.getColumnIndex("duration"));
                int dbType = cursor.getInt(cursor.getColumnIndex("type"));
                // Stored ordinals are mapped back to the enum values
                int[] iArr = androidx.compose.ui.node.IntEnum.values(5);
                int length = iArr.length;
                int i = 0;
                // When no value from `IntEnum.values` has an ordinal equal to the stored number,
                // the type stays 1.
                int type = 1;
                while (true) {
                    if (i >= length) {
                        break;
                    }
                    int enumType = iArr[i];
                    if (dbType == androidx.compose.ui.node.IntEnum.ordinal(enumType)) {
                        type = enumType;
                        break;
                    }
                    i++;
                }
                result.mediaType = type;
                int dbStatus = cursor.getInt(cursor.getColumnIndex("status"));
                // The status is decoded the same way from `IntEnum.values(8)`, again falling back
                // to 1 when nothing matches.
                int[] iArr2 = androidx.compose.ui.node.IntEnum.values(8);
                int length2 = iArr2.length;
                int i2 = 0;
                int status = 1;
                while (true) {
                    if (i2 >= length2) {
                        break;
                    }
                    int enumStatus = iArr2[i2];
                    if (dbStatus == androidx.compose.ui.node.IntEnum.ordinal(enumStatus)) {
                        status = enumStatus;
                        break;
                    }
                    i2++;
                }
                result.position = status;
                result.duration = cursor.getLong(cursor.getColumnIndex("timestamp"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Looks up a user by the lower-cased nick, so lookups ignore case for rows stored lower-cased,
     * as the setters here store them. A null or empty nick returns null without a query, and
     * `User.fromCursor` reads the first row.
     */
    public final synchronized User getUserByNick(String nick) {
        if (nick == null || nick.isEmpty()) {
            return null;
        }
        String query = String.format("SELECT * FROM %s WHERE %s = ?", new Object[]{"my_user", "nick"});
        SQLiteDatabase database = getReadableDatabase();
        User result = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{nick.toLowerCase()});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                result = User.fromCursor(cursor);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Reads only `avatar_id` for the lower-cased nick. Null for a null or empty nick, an unknown
     * user, or a NULL column.
     */
    public final synchronized String getAvatarId(String nick) {
        if (nick == null || nick.isEmpty()) {
            return null;
        }
        String cloudId = null;
        String query = String.format("SELECT %s FROM %s WHERE %s = ?", new Object[]{"avatar_id", "my_user", "nick"});
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{nick.toLowerCase()});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                int col = cursor.getColumnIndex("avatar_id");
                if (col >= 0) {
                    cloudId = cursor.getString(col);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return cloudId;
    }

    /**
     * Reads only the stored display name. Null when the user is unknown or has none;
     * `getConversations` substitutes the target id in that case.
     */
    public final synchronized String getUserName(String nick) {
        if (nick == null || nick.isEmpty()) {
            return null;
        }
        String name = null;
        String query = String.format("SELECT %s FROM %s WHERE %s = ?", new Object[]{"name", "my_user", "nick"});
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{nick.toLowerCase()});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                int col = cursor.getColumnIndex("name");
                if (col >= 0) {
                    name = cursor.getString(col);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return name;
    }

    /**
     * True only when the row exists and `chatting` holds exactly 1. Unknown users, NULL values and
     * query errors all give false.
     */
    public final synchronized boolean isChatting(String nick) {
        if (nick == null || nick.isEmpty()) {
            return false;
        }
        String query = String.format("SELECT %s FROM %s WHERE %s=?", new Object[]{"chatting", "my_user", "nick"});
        SQLiteDatabase database = getReadableDatabase();
        boolean hasChatting = false;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{nick.toLowerCase()});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                int len = cursor.getColumnIndex("chatting");
                if (len >= 0 && 1 == cursor.getInt(len)) {
                    hasChatting = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasChatting;
    }

    /**
     * Same exact-1 test on `irm_user`.
     */
    public final synchronized boolean isIrmUser(String nick) {
        if (nick == null || nick.isEmpty()) {
            return false;
        }
        String query = String.format("SELECT %s FROM %s WHERE %s=?", new Object[]{"irm_user", "my_user", "nick"});
        SQLiteDatabase database = getReadableDatabase();
        boolean isIrm = false;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{nick.toLowerCase()});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                int len = cursor.getColumnIndex("irm_user");
                if (len >= 0 && 1 == cursor.getInt(len)) {
                    isIrm = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isIrm;
    }

    /**
     * Same exact-1 test on `is_bot`.
     */
    public final synchronized boolean isBotUser(String nick) {
        if (nick == null || nick.isEmpty()) {
            return false;
        }
        String query = String.format("SELECT %s FROM %s WHERE %s=?", new Object[]{"is_bot", "my_user", "nick"});
        SQLiteDatabase database = getReadableDatabase();
        boolean isBot = false;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{nick.toLowerCase()});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                int len = cursor.getColumnIndex("is_bot");
                if (len >= 0 && 1 == cursor.getInt(len)) {
                    isBot = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isBot;
    }

    /**
     * Same exact-1 test on `locked` in `my_groups`. An unknown group, or a null id bound as the
     * text `null`, reads as not locked.
     */
    public final synchronized boolean isGroupLocked(String groupId) {
        String query = String.format("SELECT %s FROM %s WHERE %s=?", new Object[]{"locked", "my_groups", "id"});
        SQLiteDatabase database = getReadableDatabase();
        boolean isLocked = false;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(groupId)});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                int len = cursor.getColumnIndex("locked");
                if (len >= 0 && 1 == cursor.getInt(len)) {
                    isLocked = true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return isLocked;
    }

    /**
     * Rebuilds a `Chat` from its `my_groups` row, mapping each column back into the field
     * `saveGroup` took it from. Null when the id is unknown. `saveGroup` and `lockGroup` call this
     * to choose between update and insert.
     */
    public final synchronized Chat getGroupById(String groupId) {
        String query = String.format("SELECT * FROM %s WHERE %s=?", new Object[]{"my_groups", "id"});
        SQLiteDatabase database = getReadableDatabase();
        Cursor cursor = null;
        Chat result = null;
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(groupId)});
            if (cursor.moveToFirst()) {
                result = new Chat();
                int len = cursor.getColumnIndex("id");
                if (len >= 0) {
                    result.chatId = cursor.getString(len);
                }
                int len2 = cursor.getColumnIndex("name");
                if (len2 >= 0) {
                    result.chatName = cursor.getString(len2);
                }
                int len3 = cursor.getColumnIndex("avatar");
                if (len3 >= 0) {
                    result.topic = cursor.getString(len3);
                }
                int len4 = cursor.getColumnIndex("token");
                if (len4 >= 0) {
                    result.avatar = cursor.getString(len4);
                }
                int len5 = cursor.getColumnIndex("mute");
                if (len5 >= 0) {
                    result.muted = 1 == cursor.getInt(len5);
                }
                int len6 = cursor.getColumnIndex("admin");
                if (len6 >= 0) {
                    result.pinned = 1 == cursor.getInt(len6);
                }
                int len7 = cursor.getColumnIndex("owner");
                if (len7 >= 0) {
                    result.archived = 1 == cursor.getInt(len7);
                }
                int len8 = cursor.getColumnIndex("locked");
                if (len8 >= 0) {
                    result.locked = 1 == cursor.getInt(len8);
                }
                int len9 = cursor.getColumnIndex("broadcast");
                if (len9 >= 0) {
                    result.hidden = 1 == cursor.getInt(len9);
                }
                int len10 = cursor.getColumnIndex("broadcast_followers");
                if (len10 >= 0) {
                    result.readOnly = 1 == cursor.getInt(len10);
                }
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Users whose `blocked` flag is 1, in table order, each decoded by `User.fromCursor`.
     */
    public final synchronized ArrayList<User> getBlockedUsers() {
        String query = String.format("SELECT * FROM %s WHERE %s=1", new Object[]{"my_user", "blocked"});
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<User> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    result.add(User.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Users whose `follower` flag is 1, in table order.
     */
    public final synchronized ArrayList<User> getFollowers() {
        String query = String.format("SELECT * FROM %s WHERE %s=1", new Object[]{"my_user", "follower"});
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<User> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    result.add(User.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Users whose `following` flag is 1, the flag `setFollowing` writes.
     */
    public final synchronized ArrayList<User> getFollowing() {
        String query = String.format("SELECT * FROM %s WHERE %s=1", new Object[]{"my_user", "following"});
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<User> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    result.add(User.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * `COUNT(*)` always yields exactly one row, so the result is the number of followed users: 0
     * when there are none, and also 0 if the query fails.
     */
    public final synchronized int getFollowingCount() {
        String query = String.format("SELECT COUNT(*) AS count FROM %s WHERE %s=1", new Object[]{"my_user", "following"});
        SQLiteDatabase database = getReadableDatabase();
        int count = 0;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                int len = cursor.getColumnIndex("count");
                if (len >= 0) {
                    count = cursor.getInt(len);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return count;
    }

    /**
     * Users with both `follower` and `following` set to 1, sorted by name ascending. Each is given
     * rank 1 before it is added.
     */
    public final synchronized ArrayList<User> getMutualUsers() {
        String query = String.format("SELECT * FROM %s WHERE %s=1 AND %s=1 ORDER BY %s ASC", new Object[]{"my_user", "follower", "following", "name"});
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<User> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                do {
                    User user = User.fromCursor(cursor);
                    user.rank = 1;
                    result.add(user);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Resolves each member nick with `getUserByNick`, one extra query per member, while the outer
     * cursor stays open. A nick with no `my_user` row adds null to the list, so callers must
     * expect null entries.
     */
    public final synchronized ArrayList<User> getGroupUsers(String groupId) {
        String query = String.format("SELECT * FROM %s WHERE %s = ?", new Object[]{"my_group_user", "group_id"});
        SQLiteDatabase database = getReadableDatabase();
        ArrayList<User> result = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(groupId)});
            if (cursor.moveToFirst()) {
                do {
                    int len = cursor.getColumnIndex("nick");
                    if (len >= 0) {
                        result.add(getUserByNick(cursor.getString(len)));
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Returns an empty string for a null channel or one without a row, but null when the row
     * exists and `poll_data` is NULL.
     */
    public final synchronized String getChannelPollData(String channel) {
        if (channel == null) {
            return "";
        }
        String query = String.format("SELECT %s FROM %s WHERE %s = ?", new Object[]{"poll_data", "my_channel", "channel"});
        SQLiteDatabase database = getReadableDatabase();
        String result = "";
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{channel});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                result = cursor.getString(cursor.getColumnIndex("poll_data"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Reads the channel's `avatar_id`. Null when the channel is null, unknown, or has no avatar
     * stored.
     */
    public final synchronized String getChannelAvatarId(String channel) {
        if (channel == null) {
            return null;
        }
        String query = String.format("SELECT %s FROM %s WHERE %s = ?", new Object[]{"avatar_id", "my_channel", "channel"});
        SQLiteDatabase database = getReadableDatabase();
        String result = null;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{channel});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                result = cursor.getString(cursor.getColumnIndex("avatar_id"));
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    /**
     * Existence check used by every channel upsert to choose update or insert. A null channel is
     * reported as absent without a query.
     */
    public final synchronized boolean hasChannel(String channel) {
        if (channel == null) {
            return false;
        }
        String query = String.format("SELECT * FROM %s WHERE %s = ?", new Object[]{"my_channel", "channel"});
        SQLiteDatabase database = getReadableDatabase();
        boolean found = false;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{channel});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                found = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    /**
     * True when any invite has status 1; `markInviteDone` moves a row out of this set by writing
     * 3. `getCount` alone runs the query, so no `moveToFirst` is needed here.
     */
    public final synchronized boolean hasPendingInvites() {
        String query = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE %s=%d", new Object[]{"status", "my_invite", "status", 1});
        SQLiteDatabase database = getReadableDatabase();
        boolean found = false;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, null);
            if (cursor != null && cursor.getCount() > 0) {
                found = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    /**
     * True when an invite from this source exists with type 4; the source is bound, and the type
     * is written into the SQL.
     */
    public final synchronized boolean hasInviteFrom(String source) {
        String query = String.format(Locale.ENGLISH, "SELECT %s FROM %s WHERE %s=? AND %s=%d", new Object[]{"source", "my_invite", "source", "type", 4});
        SQLiteDatabase database = getReadableDatabase();
        boolean found = false;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(source)});
            if (cursor != null && 0 < cursor.getCount()) {
                found = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    /**
     * Counts messages to `nick` whose `media_type` is from 10 to 11 inclusive and whose direction
     * is 2, and reports whether there is at least one. Unlike most methods here, it does not take
     * the instance lock.
     */
    public final boolean hasMediaMessage(String nick) {
        String query = String.format(Locale.ENGLISH, "SELECT COUNT(%s) AS total FROM %s WHERE %s = ? AND %s>=%d AND %s<=%d AND %s=%d", new Object[]{"seq", "my_private_message", "target_user", "media_type", 10, "media_type", 11, "direction", 2});
        SQLiteDatabase database = getReadableDatabase();
        int mediaCount = 0;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(nick)});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                int len = cursor.getColumnIndex("total");
                if (len >= 0) {
                    mediaCount = cursor.getInt(len);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            mediaCount = 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return mediaCount > 0;
    }

    /**
     * Counts messages for `target` with status below 5, `media_type` other than 9 and direction 2.
     * Returns 0 when none match or the query fails.
     */
    public final synchronized int countPendingMessages(String target) {
        String query = String.format(Locale.ENGLISH, "SELECT COUNT(%s) AS count FROM %s WHERE %s=? AND %s < %d AND %s <> %d AND %s = %d", new Object[]{"seq", "my_private_message", "target_user", "status", 5, "media_type", 9, "direction", 2});
        SQLiteDatabase database = getReadableDatabase();
        int messagesPending = 0;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{String.valueOf(target)});
            if (cursor.moveToFirst()) {
                int pending = cursor.getColumnIndex("count");
                if (pending >= 0) {
                    messagesPending = cursor.getInt(pending);
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return messagesPending;
    }

    /**
     * True when at least one `file_transfer` row has this file; a null file returns false without
     * a query.
     */
    public final synchronized boolean hasFileTransfer(String file) {
        if (file == null) {
            return false;
        }
        String query = String.format("SELECT * FROM %s WHERE %s = ?", new Object[]{"file_transfer", "file"});
        SQLiteDatabase database = getReadableDatabase();
        boolean found = false;
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(query, new String[]{file});
            if (cursor != null) {
                cursor.moveToFirst();
            }
            if (cursor != null && cursor.getCount() > 0) {
                found = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return found;
    }

    /**
     * Runs once, when the database file is first created, and builds all ten tables at schema
     * version 51 before adding the indexes. Each index statement is wrapped on its own, so an
     * index failure is printed and the tables still exist.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // `nick` is UNIQUE, so the look-up-then-insert in the user setters keeps one row per
        // lower-cased nick.
        db.execSQL("CREATE TABLE my_user(nick TEXT UNIQUE NOT NULL ,name TEXT,avatar_id TEXT,following INTEGER DEFAULT 0,follower INTEGER DEFAULT 0,blocked INTEGER DEFAULT 0,chatting INTEGER DEFAULT 0,irm_user INTEGER DEFAULT 0,last_update INTEGER, phone_number TEXT, is_bot INTEGER DEFAULT 0, away_since INTEGER DEFAULT 0, lives INTEGER DEFAULT 0)");
        // `seq` is an AUTOINCREMENT primary key, so numbers keep growing and are not reused after
        // deletes. This lets `MAX(seq)` in `getConversations` stand for the latest message.
        db.execSQL("CREATE TABLE my_private_message(seq INTEGER PRIMARY KEY AUTOINCREMENT,source_id INTEGER,target_user TEXT NOT NULL ,sender TEXT,message TEXT,status INTEGER,direction INTEGER,is_group INTEGER,timestamp INTEGER,media_thumb_uri TEXT,media_uri TEXT,media_type INTEGER,media_downloaded INTEGER,media_recorded INTEGER,media_duration INTEGER,media_size INTEGER,proposal_href TEXT,proposal_price TEXT,optional_text_1 TEXT,optional_text_2 TEXT,optional_text_3 TEXT,optional_text_4 TEXT,optional_text_5 TEXT,notice INTEGER,file_id TEXT,media_online_url TEXT,from_web_chat INTEGER,web_code TEXT,web_push_seq INTEGER)");
        db.execSQL("CREATE TABLE my_invite(source TEXT NOT NULL ,id TEXT,type INTEGER,channel TEXT,password TEXT,topic TEXT,message TEXT,status INTEGER,timestamp INTEGER,group_id TEXT,is_group INTEGER)");
        db.execSQL("CREATE TABLE my_groups(id TEXT NOT NULL,name TEXT,avatar TEXT,mute INTEGER,owner INTEGER,admin INTEGER,locked INTEGER,broadcast INTEGER,broadcast_followers INTEGER, token TEXT)");
        // `my_group_user` and `my_group_message_status` declare foreign keys, but SQLite checks
        // them only when foreign key enforcement is turned on for the connection.
        db.execSQL("CREATE TABLE my_group_user(group_id TEXT  NOT NULL, nick TEXT NOT NULL, FOREIGN KEY (group_id) REFERENCES my_groups(id), FOREIGN KEY (nick) REFERENCES my_user(nick), PRIMARY KEY (group_id,nick))");
        // Every setting value shares one TEXT column; the typed getters convert it back with
        // `getInt`, `getLong`, `getDouble` or `getString`.
        db.execSQL("CREATE TABLE my_settings(key TEXT UNIQUE NOT NULL ,value TEXT)");
        // `id` is UNIQUE in `my_cls_media`, which `saveMedia` relies on when it inserts only after
        // `findMedia` found nothing.
        db.execSQL("CREATE TABLE my_cls_media(id TEXT NOT NULL UNIQUE,awsid TEXT,name TEXT,channel TEXT,duration INTEGER,type INTEGER,status INTEGER,timestamp INTEGER)");
        db.execSQL("CREATE TABLE my_group_message_status(group_id TEXT  NOT NULL, message_id INTEGER, nick TEXT NOT NULL, status INTEGER, ts_received INTEGER, ts_read INTEGER, FOREIGN KEY (group_id) REFERENCES my_groups(id), FOREIGN KEY (message_id) REFERENCES my_private_message(seq), FOREIGN KEY (nick) REFERENCES my_user(nick), PRIMARY KEY (group_id,message_id,nick))");
        // `channel` is the primary key, which is why the channel setters look the row up with
        // `hasChannel` before choosing insert or update.
        db.execSQL("CREATE TABLE my_channel(channel TEXT  NOT NULL, last_ts INTEGER, featured_id TEXT, avatar_id TEXT, event_ts INTEGER, event_title TEXT, event_description TEXT, quiz_id INTEGER, quiz_data TEXT, poll_id INTEGER, poll_data TEXT, sent_messages_count INTEGER, last_sent_message_ts INTEGER, tx_seconds_used INTEGER, last_tx_ts INTEGER, unsubscribed INTEGER, PRIMARY KEY (channel))");
        // `file_transfer` has no key, so the same file may appear in several rows;
        // `getFileTransferByFile` then returns the last one it reads.
        db.execSQL("CREATE TABLE file_transfer(file TEXT  NOT NULL, date_added_ts INTEGER, expiration_date_ts INTEGER, file_id TEXT, file_name TEXT)");
        try {
            // `MessageIndexes` builds its own set of indexes. The separate `index_target_user`
            // below serves the many queries that filter `my_private_message` by `target_user`.
            MessageIndexes.createIndexes(db);
        } catch (SQLiteException e) {
            e.printStackTrace();
            e.getMessage();
        }
        try {
            db.execSQL("CREATE INDEX index_target_user ON my_private_message (target_user)");
        } catch (SQLiteException e) {
            e.printStackTrace();
            e.getMessage();
        }
    }

    /**
     * Runs when the file carries a version above 51. All ten tables, settings included, are
     * dropped and then recreated empty by `onCreate`, so every stored message, user and setting is
     * gone afterwards.
     */
    @Override
    public final void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        database.execSQL("DROP TABLE IF EXISTS my_user");
        database.execSQL("DROP TABLE IF EXISTS my_private_message");
        database.execSQL("DROP TABLE IF EXISTS my_invite");
        database.execSQL("DROP TABLE IF EXISTS my_groups");
        database.execSQL("DROP TABLE IF EXISTS my_group_user");
        database.execSQL("DROP TABLE IF EXISTS my_settings");
        database.execSQL("DROP TABLE IF EXISTS my_cls_media");
        database.execSQL("DROP TABLE IF EXISTS my_group_message_status");
        database.execSQL("DROP TABLE IF EXISTS my_channel");
        database.execSQL("DROP TABLE IF EXISTS file_transfer");
        onCreate(database);
    }

    /**
     * Migrates step by step: each block runs when the old version is below its step and the new
     * version reaches it. Upgrading from 45 to 51, for example, runs the steps for 46, 47, 49, 50
     * and 51 in that order. Most steps add columns with ALTER TABLE; if that throws, the
     * exception, the database and the table's drop and create statements go to
     * `IntEnumHelpers.recreateTable`.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        SQLiteDatabase db = database;
        // Versions older than 20 are not migrated: all tables are recreated
        if (oldVersion < 20) {
            // Below version 20, every table is dropped and created in its current form, so all
            // data is discarded. The `return` skips the later steps, which would otherwise try to
            // add columns the new tables already contain.
            synchronized (this) {
                if (database == null) {
                    db = getWritableDatabase();
                }
                // `my_settings` is not dropped in this list; it is dropped and recreated at the
                // end of the branch, after the indexes.
                db.execSQL("DROP TABLE IF EXISTS my_user");
                db.execSQL("DROP TABLE IF EXISTS my_private_message");
                db.execSQL("DROP TABLE IF EXISTS my_invite");
                db.execSQL("DROP TABLE IF EXISTS my_groups");
                db.execSQL("DROP TABLE IF EXISTS my_group_user");
                db.execSQL("DROP TABLE IF EXISTS my_cls_media");
                db.execSQL("DROP TABLE IF EXISTS my_group_message_status");
                db.execSQL("DROP TABLE IF EXISTS my_channel");
                db.execSQL("DROP TABLE IF EXISTS file_transfer");
                db.execSQL("CREATE TABLE my_user(nick TEXT UNIQUE NOT NULL ,name TEXT,avatar_id TEXT,following INTEGER DEFAULT 0,follower INTEGER DEFAULT 0,blocked INTEGER DEFAULT 0,chatting INTEGER DEFAULT 0,irm_user INTEGER DEFAULT 0,last_update INTEGER, phone_number TEXT, is_bot INTEGER DEFAULT 0, away_since INTEGER DEFAULT 0, lives INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE my_private_message(seq INTEGER PRIMARY KEY AUTOINCREMENT,source_id INTEGER,target_user TEXT NOT NULL ,sender TEXT,message TEXT,status INTEGER,direction INTEGER,is_group INTEGER,timestamp INTEGER,media_thumb_uri TEXT,media_uri TEXT,media_type INTEGER,media_downloaded INTEGER,media_recorded INTEGER,media_duration INTEGER,media_size INTEGER,proposal_href TEXT,proposal_price TEXT,optional_text_1 TEXT,optional_text_2 TEXT,optional_text_3 TEXT,optional_text_4 TEXT,optional_text_5 TEXT,notice INTEGER,file_id TEXT,media_online_url TEXT,from_web_chat INTEGER,web_code TEXT,web_push_seq INTEGER)");
                db.execSQL("CREATE TABLE my_invite(source TEXT NOT NULL ,id TEXT,type INTEGER,channel TEXT,password TEXT,topic TEXT,message TEXT,status INTEGER,timestamp INTEGER,group_id TEXT,is_group INTEGER)");
                db.execSQL("CREATE TABLE my_groups(id TEXT NOT NULL,name TEXT,avatar TEXT,mute INTEGER,owner INTEGER,admin INTEGER,locked INTEGER,broadcast INTEGER,broadcast_followers INTEGER, token TEXT)");
                db.execSQL("CREATE TABLE my_group_user(group_id TEXT  NOT NULL, nick TEXT NOT NULL, FOREIGN KEY (group_id) REFERENCES my_groups(id), FOREIGN KEY (nick) REFERENCES my_user(nick), PRIMARY KEY (group_id,nick))");
                db.execSQL("CREATE TABLE my_cls_media(id TEXT NOT NULL UNIQUE,awsid TEXT,name TEXT,channel TEXT,duration INTEGER,type INTEGER,status INTEGER,timestamp INTEGER)");
                db.execSQL("CREATE TABLE my_group_message_status(group_id TEXT  NOT NULL, message_id INTEGER, nick TEXT NOT NULL, status INTEGER, ts_received INTEGER, ts_read INTEGER, FOREIGN KEY (group_id) REFERENCES my_groups(id), FOREIGN KEY (message_id) REFERENCES my_private_message(seq), FOREIGN KEY (nick) REFERENCES my_user(nick), PRIMARY KEY (group_id,message_id,nick))");
                db.execSQL("CREATE TABLE my_channel(channel TEXT  NOT NULL, last_ts INTEGER, featured_id TEXT, avatar_id TEXT, event_ts INTEGER, event_title TEXT, event_description TEXT, quiz_id INTEGER, quiz_data TEXT, poll_id INTEGER, poll_data TEXT, sent_messages_count INTEGER, last_sent_message_ts INTEGER, tx_seconds_used INTEGER, last_tx_ts INTEGER, unsubscribed INTEGER, PRIMARY KEY (channel))");
                db.execSQL("CREATE TABLE file_transfer(file TEXT  NOT NULL, date_added_ts INTEGER, expiration_date_ts INTEGER, file_id TEXT, file_name TEXT)");
                try {
                    // Existing message indexes are dropped before they are created again, and
                    // `index_file` is dropped as well. Failures here are printed and do not stop
                    // the migration.
                    MessageIndexes.dropIndexes(db);
                    MessageIndexes.createIndexes(db);
                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                    ex.getMessage();
                }
                try {
                    db.execSQL("DROP INDEX IF EXISTS index_file");
                    db.execSQL("CREATE INDEX index_target_user ON my_private_message (target_user)");
                } catch (SQLiteException ex) {
                    ex.printStackTrace();
                    ex.getMessage();
                }
                db.execSQL("DROP TABLE IF EXISTS my_settings");
                db.execSQL("CREATE TABLE my_settings(key TEXT UNIQUE NOT NULL ,value TEXT)");
            }
            return;
        }
        if (newVersion >= 21 && oldVersion < 21) {
            try {
                database.execSQL("ALTER TABLE my_user ADD COLUMN phone_number TEXT");
            } catch (SQLiteException ex) {
                com.google.gson.stream.IntEnumHelpers.recreateTable(ex, database, "DROP TABLE IF EXISTS my_user", "CREATE TABLE my_user(nick TEXT UNIQUE NOT NULL ,name TEXT,avatar_id TEXT,following INTEGER DEFAULT 0,follower INTEGER DEFAULT 0,blocked INTEGER DEFAULT 0,chatting INTEGER DEFAULT 0,irm_user INTEGER DEFAULT 0,last_update INTEGER, phone_number TEXT, is_bot INTEGER DEFAULT 0, away_since INTEGER DEFAULT 0, lives INTEGER DEFAULT 0)");
                // After `my_user` is rebuilt, the `last_update_relations` setting is deleted too,
                // so the next read of that key returns null.
                deleteSetting("last_update_relations");
            }
        }
        if (newVersion >= 22 && oldVersion < 22) {
            try {
                // Both `my_groups` columns are added in one step; if either ALTER throws, the
                // whole table goes to `recreateTable`.
                database.execSQL("ALTER TABLE my_groups ADD COLUMN broadcast INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE my_groups ADD COLUMN broadcast_followers INTEGER DEFAULT 0");
            } catch (SQLiteException ex2) {
                com.google.gson.stream.IntEnumHelpers.recreateTable(ex2, database, "DROP TABLE IF EXISTS my_groups", "CREATE TABLE my_groups(id TEXT NOT NULL,name TEXT,avatar TEXT,mute INTEGER,owner INTEGER,admin INTEGER,locked INTEGER,broadcast INTEGER,broadcast_followers INTEGER, token TEXT)");
            }
        }
        if (newVersion >= 23 && oldVersion < 23) {
            try {
                // This step always rebuilds `my_cls_media`, so stored media records are discarded;
                // a failure is only printed.
                database.execSQL("DROP TABLE IF EXISTS my_cls_media");
                database.execSQL("CREATE TABLE my_cls_media(id TEXT NOT NULL UNIQUE,awsid TEXT,name TEXT,channel TEXT,duration INTEGER,type INTEGER,status INTEGER,timestamp INTEGER)");
            } catch (SQLiteException ex3) {
                ex3.printStackTrace();
            }
        }
        if (newVersion >= 24 && oldVersion < 24) {
            try {
                database.execSQL("ALTER TABLE my_private_message ADD COLUMN proposal_href TEXT");
                database.execSQL("ALTER TABLE my_private_message ADD COLUMN proposal_price TEXT");
            } catch (SQLiteException ex4) {
                com.google.gson.stream.IntEnumHelpers.recreateTable(ex4, database, "DROP TABLE IF EXISTS my_private_message", "CREATE TABLE my_private_message(seq INTEGER PRIMARY KEY AUTOINCREMENT,source_id INTEGER,target_user TEXT NOT NULL ,sender TEXT,message TEXT,status INTEGER,direction INTEGER,is_group INTEGER,timestamp INTEGER,media_thumb_uri TEXT,media_uri TEXT,media_type INTEGER,media_downloaded INTEGER,media_recorded INTEGER,media_duration INTEGER,media_size INTEGER,proposal_href TEXT,proposal_price TEXT,optional_text_1 TEXT,optional_text_2 TEXT,optional_text_3 TEXT,optional_text_4 TEXT,optional_text_5 TEXT,notice INTEGER,file_id TEXT,media_online_url TEXT,from_web_chat INTEGER,web_code TEXT,web_push_seq INTEGER)");
            }
        }
        if (newVersion >= 25 && oldVersion < 25) {
            try {
                // When the upgrade started below 23, the table was just recreated with these
                // columns, so the ALTER throws and the table goes to `recreateTable` again.
                database.execSQL("ALTER TABLE my_cls_media ADD COLUMN awsid TEXT");
                database.execSQL("ALTER TABLE my_cls_media ADD COLUMN status INTEGER");
            } catch (SQLiteException ex5) {
                com.google.gson.stream.IntEnumHelpers.recreateTable(ex5, database, "DROP TABLE IF EXISTS my_cls_media", "CREATE TABLE my_cls_media(id TEXT NOT NULL UNIQUE,awsid TEXT,name TEXT,channel TEXT,duration INTEGER,type INTEGER,status INTEGER,timestamp INTEGER)");
            }
        }
        if (newVersion >= 26 && oldVersion < 26) {
            try {
                // The five optional text columns are added one after another; a failure at any of
                // them sends the table to `recreateTable`.
                database.execSQL("ALTER TABLE my_private_message ADD COLUMN optional_text_1 TEXT");
                database.execSQL("ALTER TABLE my_private_message ADD COLUMN optional_text_2 TEXT");
                database.execSQL("ALTER TABLE my_private_message ADD COLUMN optional_text_3 TEXT");
                database.execSQL("ALTER TABLE my_private_message ADD COLUMN optional_text_4 TEXT");
                database.execSQL("ALTER TABLE my_private_message ADD COLUMN optional_text_5 TEXT");
            } catch (SQLiteException ex6) {
                com.google.gson.stream.IntEnumHelpers.recreateTable(ex6, database, "DROP TABLE IF EXISTS my_private_message", "CREATE TABLE my_private_message(seq INTEGER PRIMARY KEY AUTOINCREMENT,source_id INTEGER,target_user TEXT NOT NULL ,sender TEXT,message TEXT,status INTEGER,direction INTEGER,is_group INTEGER,timestamp INTEGER,media_thumb_uri TEXT,media_uri TEXT,media_type INTEGER,media_downloaded INTEGER,media_recorded INTEGER,media_duration INTEGER,media_size INTEGER,proposal_href TEXT,proposal_price TEXT,optional_text_1 TEXT,optional_text_2 TEXT,optional_text_3 TEXT,optional_text_4 TEXT,optional_text_5 TEXT,notice INTEGER,file_id TEXT,media_online_url TEXT,from_web_chat INTEGER,web_code TEXT,web_push_seq INTEGER)");
            }
        }
        if (newVersion >= 27 && oldVersion < 27) {
            try {
                database.execSQL("ALTER TABLE my_private_message ADD COLUMN notice INTEGER DEFAULT 0");
            } catch (SQLiteException ex7) {
                com.google.gson.stream.IntEnumHelpers.recreateTable(ex7, database, "DROP TABLE IF EXISTS my_private_message", "CREATE TABLE my_private_message(seq INTEGER PRIMARY KEY AUTOINCREMENT,source_id INTEGER,target_user TEXT NOT NULL ,sender TEXT,message TEXT,status INTEGER,direction INTEGER,is_group INTEGER,timestamp INTEGER,media_thumb_uri TEXT,media_uri TEXT,media_type INTEGER,media_downloaded INTEGER,media_recorded INTEGER,media_duration INTEGER,media_size INTEGER,proposal_href TEXT,proposal_price TEXT,optional_text_1 TEXT,optional_text_2 TEXT,optional_text_3 TEXT,optional_text_4 TEXT,optional_text_5 TEXT,notice INTEGER,file_id TEXT,media_online_url TEXT,from_web_chat INTEGER,web_code TEXT,web_push_seq INTEGER)");
            }
        }
        if (newVersion >= 28 && oldVersion < 28) {
            try {
                // Creates the group status table; if it already exists, the CREATE throws and the
                // catch passes it to `recreateTable`.
                database.execSQL("CREATE TABLE my_group_message_status(group_id TEXT  NOT NULL, message_id INTEGER, nick TEXT NOT NULL, status INTEGER, ts_received INTEGER, ts_read INTEGER, FOREIGN KEY (group_id) REFERENCES my_groups(id), FOREIGN KEY (message_id) REFERENCES my_private_message(seq), FOREIGN KEY (nick) REFERENCES my_user(nick), PRIMARY KEY (group_id,message_id,nick))");
            } catch (SQLiteException ex8) {
                com.google.gson.stream.IntEnumHelpers.recreateTable(ex8, database, "DROP TABLE IF EXISTS my_group_message_status", "CREATE TABLE my_group_message_status(group_id TEXT  NOT NULL, message_id INTEGER, nick TEXT NOT NULL, status INTEGER, ts_received INTEGER, ts_read INTEGER, FOREIGN KEY (group_id) REFERENCES my_groups(id), FOREIGN KEY (message_id) REFERENCES my_private_message(seq), FOREIGN KEY (nick) REFERENCES my_user(nick), PRIMARY KEY (group_id,message_id,nick))");
            }
        }
        if (newVersion >= 29 && oldVersion < 29) {
            try {
                database.execSQL("ALTER TABLE my_private_message ADD COLUMN file_id TEXT");
            } catch (SQLiteException ex9) {
                com.google.gson.stream.IntEnumHelpers.recreateTable(ex9, database, "DROP TABLE IF EXISTS my_private_message", "CREATE TABLE my_private_message(seq INTEGER PRIMARY KEY AUTOINCREMENT,source_id INTEGER,target_user TEXT NOT NULL ,sender TEXT,message TEXT,status INTEGER,direction INTEGER,is_group INTEGER,timestamp INTEGER,media_thumb_uri TEXT,media_uri TEXT,media_type INTEGER,media_downloaded INTEGER,media_recorded INTEGER,media_duration INTEGER,media_size INTEGER,proposal_href TEXT,proposal_price TEXT,optional_text_1 TEXT,optional_text_2 TEXT,optional_text_3 TEXT,optional_text_4 TEXT,optional_text_5 TEXT,notice INTEGER,file_id TEXT,media_online_url TEXT,from_web_chat INTEGER,web_code TEXT,web_push_seq INTEGER)");
            }
        }
        if (newVersion >= 30 && oldVersion < 30) {
            try {
                // Creates `my_channel` with its full current column list, so the later channel
                // steps only matter for databases that already had an older `my_channel`.
                database.execSQL("CREATE TABLE my_channel(channel TEXT  NOT NULL, last_ts INTEGER, featured_id TEXT, avatar_id TEXT, event_ts INTEGER, event_title TEXT, event_description TEXT, quiz_id INTEGER, quiz_data TEXT, poll_id INTEGER, poll_data TEXT, sent_messages_count INTEGER, last_sent_message_ts INTEGER, tx_seconds_used INTEGER, last_tx_ts INTEGER, unsubscribed INTEGER, PRIMARY KEY (channel))");
            } catch (SQLiteException ex10) {
                com.google.gson.stream.IntEnumHelpers.recreateTable(ex10, database, "DROP TABLE IF EXISTS my_channel", "CREATE TABLE my_channel(channel TEXT  NOT NULL, last_ts INTEGER, featured_id TEXT, avatar_id TEXT, event_ts INTEGER, event_title TEXT, event_description TEXT, quiz_id INTEGER, quiz_data TEXT, poll_id INTEGER, poll_data TEXT, sent_messages_count INTEGER, last_sent_message_ts INTEGER, tx_seconds_used INTEGER, last_tx_ts INTEGER, unsubscribed INTEGER, PRIMARY KEY (channel))");
            }
        }
        if (newVersion >= 31 && oldVersion < 31) {
            try {
                // When the upgrade started below 30, `my_channel` was just created with these
                // columns, so the ALTER fails on the duplicate column and the catch rebuilds the
                // table. The later `my_channel` steps behave the same way for such starts.
                database.execSQL("ALTER TABLE my_channel ADD COLUMN featured_id TEXT");
                database.execSQL("ALTER TABLE my_channel ADD COLUMN avatar_id TEXT");
            } catch (SQLiteException ex11) {
                com.google.gson.stream.IntEnumHelpers.recreateTable(ex11, database, "DROP TABLE IF EXISTS my_channel", "CREATE TABLE my_channel(channel TEXT  NOT NULL, last_ts INTEGER, featured_id TEXT, avatar_id TEXT, event_ts INTEGER, event_title TEXT, event_description TEXT, quiz_id INTEGER, quiz_data TEXT, poll_id INTEGER, poll_data TEXT, sent_messages_count INTEGER, last_sent_message_ts INTEGER, tx_seconds_used INTEGER, last_tx_ts INTEGER, unsubscribed INTEGER, PRIMARY KEY (channel))");
            }
        }
        if (newVersion >= 32 && oldVersion < 32) {
            try {
                // Adds the group fields that `insertInvite` and the invite readers use.
                database.execSQL("ALTER TABLE my_invite ADD COLUMN group_id TEXT");
                database.execSQL("ALTER TABLE my_invite ADD COLUMN is_group INTEGER");
            } catch (SQLiteException ex12) {
                com.google.gson.stream.IntEnumHelpers.recreateTable(ex12, database, "DROP TABLE IF EXISTS my_invite", "CREATE TABLE my_invite(source TEXT NOT NULL ,id TEXT,type INTEGER,channel TEXT,password TEXT,topic TEXT,message TEXT,status INTEGER,timestamp INTEGER,group_id TEXT,is_group INTEGER)");
            }
        }
        if (newVersion >= 33 && oldVersion < 33) {
            try {
                // When the upgrade started below 23, the table recreated at step 23 already has
                // `channel`, so this ALTER throws and the catch rebuilds the table.
                database.execSQL("ALTER TABLE my_cls_media ADD COLUMN channel TEXT");
            } catch (SQLiteException ex13) {
                com.google.gson.stream.IntEnumHelpers.recreateTable(ex13, database, "DROP TABLE IF EXISTS my_cls_media", "CREATE TABLE my_cls_media(id TEXT NOT NULL UNIQUE,awsid TEXT,name TEXT,channel TEXT,duration INTEGER,type INTEGER,status INTEGER,timestamp INTEGER)");
            }
        }
        if (newVersion >= 34 && oldVersion < 34) {
            try {
                // As at step 21, a failed ALTER on `my_user` also deletes the
                // `last_update_relations` setting after the rebuild.
                database.execSQL("ALTER TABLE my_user ADD COLUMN is_bot INTEGER DEFAULT 0");
            } catch (SQLiteException ex14) {
                com.google.gson.stream.IntEnumHelpers.recreateTable(ex14, database, "DROP TABLE IF EXISTS my_user", "CREATE TABLE my_user(nick TEXT UNIQUE NOT NULL ,name TEXT,avatar_id TEXT,following INTEGER DEFAULT 0,follower INTEGER DEFAULT 0,blocked INTEGER DEFAULT 0,chatting INTEGER DEFAULT 0,irm_user INTEGER DEFAULT 0,last_update INTEGER, phone_number TEXT, is_bot INTEGER DEFAULT 0, away_since INTEGER DEFAULT 0, lives INTEGER DEFAULT 0)");
                deleteSetting("last_update_relations");
            }
        }
        if (newVersion >= 35 && oldVersion < 35) {
            try {
                database.execSQL("ALTER TABLE my_private_message ADD COLUMN media_online_url TEXT");
            } catch (SQLiteException ex15) {
                com.google.gson.stream.IntEnumHelpers.recreateTable(ex15, database, "DROP TABLE IF EXISTS my_private_message", "CREATE TABLE my_private_message(seq INTEGER PRIMARY KEY AUTOINCREMENT,source_id INTEGER,target_user TEXT NOT NULL ,sender TEXT,message TEXT,status INTEGER,direction INTEGER,is_group INTEGER,timestamp INTEGER,media_thumb_uri TEXT,media_uri TEXT,media_type INTEGER,media_downloaded INTEGER,media_recorded INTEGER,media_duration INTEGER,media_size INTEGER,proposal_href TEXT,proposal_price TEXT,optional_text_1 TEXT,optional_text_2 TEXT,optional_text_3 TEXT,optional_text_4 TEXT,optional_text_5 TEXT,notice INTEGER,file_id TEXT,media_online_url TEXT,from_web_chat INTEGER,web_code TEXT,web_push_seq INTEGER)");
            }
        }
        if (newVersion >= 36 && oldVersion < 36) {
            try {
                database.execSQL("ALTER TABLE my_private_message ADD COLUMN from_web_chat INTEGER DEFAULT 0");
            } catch (SQLiteException ex16) {
                com.google.gson.stream.IntEnumHelpers.recreateTable(ex16, database, "DROP TABLE IF EXISTS my_private_message", "CREATE TABLE my_private_message(seq INTEGER PRIMARY KEY AUTOINCREMENT,source_id INTEGER,target_user TEXT NOT NULL ,sender TEXT,message TEXT,status INTEGER,direction INTEGER,is_group INTEGER,timestamp INTEGER,media_thumb_uri TEXT,media_uri TEXT,media_type INTEGER,media_downloaded INTEGER,media_recorded INTEGER,media_duration INTEGER,media_size INTEGER,proposal_href TEXT,proposal_price TEXT,optional_text_1 TEXT,optional_text_2 TEXT,optional_text_3 TEXT,optional_text_4 TEXT,optional_text_5 TEXT,notice INTEGER,file_id TEXT,media_online_url TEXT,from_web_chat INTEGER,web_code TEXT,web_push_seq INTEGER)");
            }
        }
        if (newVersion >= 37 && oldVersion < 37) {
            try {
                database.execSQL("ALTER TABLE my_private_message ADD COLUMN web_push_seq INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE my_private_message ADD COLUMN web_code TEXT");
            } catch (SQLiteException ex17) {
                com.google.gson.stream.IntEnumHelpers.recreateTable(ex17, database, "DROP TABLE IF EXISTS my_private_message", "CREATE TABLE my_private_message(seq INTEGER PRIMARY KEY AUTOINCREMENT,source_id INTEGER,target_user TEXT NOT NULL ,sender TEXT,message TEXT,status INTEGER,direction INTEGER,is_group INTEGER,timestamp INTEGER,media_thumb_uri TEXT,media_uri TEXT,media_type INTEGER,media_downloaded INTEGER,media_recorded INTEGER,media_duration INTEGER,media_size INTEGER,proposal_href TEXT,proposal_price TEXT,optional_text_1 TEXT,optional_text_2 TEXT,optional_text_3 TEXT,optional_text_4 TEXT,optional_text_5 TEXT,notice INTEGER,file_id TEXT,media_online_url TEXT,from_web_chat INTEGER,web_code TEXT,web_push_seq INTEGER)");
            }
        }
        // Runs for any upgrade that starts below 43 and reaches 38, so a start at 40 runs it and a
        // start at 43 does not.
        if (newVersion >= 38 && oldVersion < 43) {
            try {
                MessageIndexes.createIndexes(database);
            } catch (SQLiteException ex18) {
                ex18.printStackTrace();
                ex18.getMessage();
            }
        }
        if (newVersion >= 44 && oldVersion < 44) {
            try {
                // Adds the three event columns together; a failure at any of them rebuilds
                // `my_channel`.
                database.execSQL("ALTER TABLE my_channel ADD COLUMN event_ts INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE my_channel ADD COLUMN event_title TEXT");
                database.execSQL("ALTER TABLE my_channel ADD COLUMN event_description TEXT");
            } catch (SQLiteException ex19) {
                com.google.gson.stream.IntEnumHelpers.recreateTable(ex19, database, "DROP TABLE IF EXISTS my_channel", "CREATE TABLE my_channel(channel TEXT  NOT NULL, last_ts INTEGER, featured_id TEXT, avatar_id TEXT, event_ts INTEGER, event_title TEXT, event_description TEXT, quiz_id INTEGER, quiz_data TEXT, poll_id INTEGER, poll_data TEXT, sent_messages_count INTEGER, last_sent_message_ts INTEGER, tx_seconds_used INTEGER, last_tx_ts INTEGER, unsubscribed INTEGER, PRIMARY KEY (channel))");
            }
        }
        if (newVersion >= 45 && oldVersion < 45) {
            try {
                // Adds the `token` column, where `saveGroup` stores the group's avatar.
                database.execSQL("ALTER TABLE my_groups ADD COLUMN token TEXT");
            } catch (SQLiteException ex20) {
                com.google.gson.stream.IntEnumHelpers.recreateTable(ex20, database, "DROP TABLE IF EXISTS my_groups", "CREATE TABLE my_groups(id TEXT NOT NULL,name TEXT,avatar TEXT,mute INTEGER,owner INTEGER,admin INTEGER,locked INTEGER,broadcast INTEGER,broadcast_followers INTEGER, token TEXT)");
            }
        }
        if (newVersion >= 46 && oldVersion < 46) {
            try {
                // Adds the quiz and poll columns; `setChannelPoll` and `getChannelPollData` use
                // the poll pair.
                database.execSQL("ALTER TABLE my_channel ADD COLUMN quiz_id INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE my_channel ADD COLUMN quiz_data TEXT");
                database.execSQL("ALTER TABLE my_channel ADD COLUMN poll_id INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE my_channel ADD COLUMN poll_data TEXT");
            } catch (SQLiteException ex21) {
                com.google.gson.stream.IntEnumHelpers.recreateTable(ex21, database, "DROP TABLE IF EXISTS my_channel", "CREATE TABLE my_channel(channel TEXT  NOT NULL, last_ts INTEGER, featured_id TEXT, avatar_id TEXT, event_ts INTEGER, event_title TEXT, event_description TEXT, quiz_id INTEGER, quiz_data TEXT, poll_id INTEGER, poll_data TEXT, sent_messages_count INTEGER, last_sent_message_ts INTEGER, tx_seconds_used INTEGER, last_tx_ts INTEGER, unsubscribed INTEGER, PRIMARY KEY (channel))");
            }
        }
        if (newVersion >= 47 && oldVersion < 47) {
            try {
                // Adds `away_since` and `lives` with default 0; a failure rebuilds `my_user` and
                // deletes the `last_update_relations` setting.
                database.execSQL("ALTER TABLE my_user ADD COLUMN away_since INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE my_user ADD COLUMN lives INTEGER DEFAULT 0");
            } catch (SQLiteException ex22) {
                com.google.gson.stream.IntEnumHelpers.recreateTable(ex22, database, "DROP TABLE IF EXISTS my_user", "CREATE TABLE my_user(nick TEXT UNIQUE NOT NULL ,name TEXT,avatar_id TEXT,following INTEGER DEFAULT 0,follower INTEGER DEFAULT 0,blocked INTEGER DEFAULT 0,chatting INTEGER DEFAULT 0,irm_user INTEGER DEFAULT 0,last_update INTEGER, phone_number TEXT, is_bot INTEGER DEFAULT 0, away_since INTEGER DEFAULT 0, lives INTEGER DEFAULT 0)");
                deleteSetting("last_update_relations");
            }
        }
        if (newVersion >= 49 && oldVersion < 49) {
            try {
                // Adds the four counter and timestamp columns used by the sent-message and
                // tx-seconds methods, each defaulting to 0 for existing channel rows.
                database.execSQL("ALTER TABLE my_channel ADD COLUMN sent_messages_count INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE my_channel ADD COLUMN last_sent_message_ts INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE my_channel ADD COLUMN tx_seconds_used INTEGER DEFAULT 0");
                database.execSQL("ALTER TABLE my_channel ADD COLUMN last_tx_ts INTEGER DEFAULT 0");
            } catch (SQLiteException ex23) {
                com.google.gson.stream.IntEnumHelpers.recreateTable(ex23, database, "DROP TABLE IF EXISTS my_channel", "CREATE TABLE my_channel(channel TEXT  NOT NULL, last_ts INTEGER, featured_id TEXT, avatar_id TEXT, event_ts INTEGER, event_title TEXT, event_description TEXT, quiz_id INTEGER, quiz_data TEXT, poll_id INTEGER, poll_data TEXT, sent_messages_count INTEGER, last_sent_message_ts INTEGER, tx_seconds_used INTEGER, last_tx_ts INTEGER, unsubscribed INTEGER, PRIMARY KEY (channel))");
            }
        }
        if (newVersion >= 50 && oldVersion < 50) {
            try {
                // Adds `unsubscribed` with default 0 for existing channel rows.
                database.execSQL("ALTER TABLE my_channel ADD COLUMN unsubscribed INTEGER DEFAULT 0");
            } catch (SQLiteException ex24) {
                com.google.gson.stream.IntEnumHelpers.recreateTable(ex24, database, "DROP TABLE IF EXISTS my_channel", "CREATE TABLE my_channel(channel TEXT  NOT NULL, last_ts INTEGER, featured_id TEXT, avatar_id TEXT, event_ts INTEGER, event_title TEXT, event_description TEXT, quiz_id INTEGER, quiz_data TEXT, poll_id INTEGER, poll_data TEXT, sent_messages_count INTEGER, last_sent_message_ts INTEGER, tx_seconds_used INTEGER, last_tx_ts INTEGER, unsubscribed INTEGER, PRIMARY KEY (channel))");
            }
        }
        // Only step 51 remains after this point, so an upgrade that does not cross 51 ends here.
        if (newVersion < 51 || oldVersion >= 51) {
            return;
        }
        try {
            // Creates `file_transfer`; if it already exists, the catch passes it to
            // `recreateTable`.
            database.execSQL("CREATE TABLE file_transfer(file TEXT  NOT NULL, date_added_ts INTEGER, expiration_date_ts INTEGER, file_id TEXT, file_name TEXT)");
        } catch (SQLiteException ex25) {
            com.google.gson.stream.IntEnumHelpers.recreateTable(ex25, database, "DROP TABLE IF EXISTS file_transfer", "CREATE TABLE file_transfer(file TEXT  NOT NULL, date_added_ts INTEGER, expiration_date_ts INTEGER, file_id TEXT, file_name TEXT)");
        }
        // `index_target_user` is created without IF NOT EXISTS, so when an earlier step or an
        // older schema already made it, the CREATE throws and the exception is only printed.
        if (database != null) {
            try {
                database.execSQL("CREATE INDEX index_target_user ON my_private_message (target_user)");
            } catch (SQLiteException ex26) {
                ex26.printStackTrace();
                ex26.getMessage();
            }
        }
    }
}
