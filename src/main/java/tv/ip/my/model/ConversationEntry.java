/*
 * Chat list entry for one conversation that turns its fields into a JSONObject through JsonItem.
 * The inherited customName flag selects the group path. Groups take the display name from UserBase
 * and the avatar from the my_groups table, while other entries use targetId and
 * ChatDatabase.getAvatarId. toJson fetches the unread count and avatar id from
 * ChatDatabase.instance on each call, so every call queries the database.
 */
package tv.ip.my.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.database.ChatDatabase;
import tv.ip.my.util.ChatMessage;
import tv.ip.my.util.NotificationParams;
import tv.ip.my.webchat.JsonItem;

public final class ConversationEntry extends UserBase implements JsonItem
{

    public String text;
    public String targetId;
    public int status;

    public boolean edited;
    public boolean outgoing;
    public boolean muted;

    public long sequence;
    public int serverId = -1;
    public int priority;


    @Override
    public final JSONObject toJson()
    {
        JSONObject object = new JSONObject();

        try {
            // Android's JSONObject.put drops the key when the value is null, so a null targetId
            // yields no "target" field.
            object.put("target", this.targetId);
            object.put("group", this.customName);
            object.put("source", this.nick);
            // Runs a database count on every call, so ChatDatabase.instance must be set.
            object.put("unread", ChatDatabase.instance.countPendingMessages(this.targetId));
            // Integer division by 1000: 1234567 becomes 1234.
            object.put("ts", this.lastUpdate / 1000);
            object.put("sequence", this.sequence);
            object.put("direction", this.outgoing ? 1 : 2);

            object.put("status", this.status);
            // rank from UserBase goes through NotificationParams.convertMediaTypeToWebChatType and
            // is sent as its int.
            object.put("type", NotificationParams.convertMediaTypeToWebChatType(this.rank).getInt());
            object.put("mode", 0);

            // Text over 60 chars keeps the first 60 plus "…", so 75 chars give 61. Text of 60 or
            // fewer passes unchanged, and null gives "".
            object.put("text", this.text == null
                    ? ""
                    : this.text.length() > 60
                    ? this.text.substring(0, 60).concat("…")
                    : this.text);

            object.put("name", this.name);
            object.put("mute", this.muted);
            object.put("avatar_id", this.getAvatarId());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public final String getDisplayName() {
        // Non-group entries show targetId; groups defer to UserBase.
        return !customName
                ? targetId
                : super.getDisplayName();
    }


    public final String getAvatarId()
    {
        if (this.customName)
        {
            final SQLiteOpenHelper database = ChatDatabase.instance;
            final String groupId = this.targetId;
            String avatarId;
            // Reads under the shared helper's lock, like the other table reads in this package.
            synchronized (database)
            {
                avatarId = null;
                // A null or empty group id skips the query and returns null.
                if (groupId != null && !groupId.isEmpty())
                {
                    final String query = String.format("SELECT %s FROM %s WHERE %s = ?", "avatar", "my_groups", "id");
                    final SQLiteDatabase readableDatabase = database.getReadableDatabase();
                    Cursor cursor = null;
                    try
                    {
                        cursor = readableDatabase.rawQuery(query, new String[]{groupId});
                        if (cursor != null)
                        {
                            cursor.moveToFirst();
                            if (cursor.getCount() > 0)
                            {
                                int columnIndex = cursor.getColumnIndex("avatar");
                                // getColumnIndex returns -1 for a missing column; this guard keeps
                                // that index from being read.
                                if (columnIndex >= 0)
                                {
                                    avatarId = cursor.getString(columnIndex);
                                }
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    finally
                    {
                        if (cursor != null)
                        {
                            cursor.close();
                        }
                    }
                }
            }
            return avatarId;
        }


        return ChatDatabase.instance.getAvatarId(this.targetId);
    }
}
