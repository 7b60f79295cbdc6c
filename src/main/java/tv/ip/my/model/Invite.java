package tv.ip.my.model;

import android.database.Cursor;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.controller.AppController;
import tv.ip.my.webchat.JsonItem;

/**
 * An invite of the legacy notification list (table my_invite): type 1 channel, 2 audio, 3 video
 * and 4 friend request; status 1 new, 2 seen and 3 read.
 */
public class Invite implements JsonItem {
    private String id;
    private String source;
    private String sourceName;
    private int type;
    private String channel;
    private String password;
    private String topic;
    private String message;
    private int status;
    private long timestamp;
    private String groupId;
    private boolean group;
    private String extra;
    private String webType;

    public Invite() {
    }

    /** Reads a row of my_invite. */
    public static Invite parse(Cursor cursor) {
        Invite invite = new Invite();
        invite.source = cursor.getString(cursor.getColumnIndexOrThrow("source"));
        invite.id = cursor.getString(cursor.getColumnIndexOrThrow("id"));
        invite.type = cursor.getInt(cursor.getColumnIndexOrThrow("type"));
        invite.channel = cursor.getString(cursor.getColumnIndexOrThrow("channel"));
        invite.password = cursor.getString(cursor.getColumnIndexOrThrow("password"));
        invite.topic = cursor.getString(cursor.getColumnIndexOrThrow("topic"));
        invite.message = cursor.getString(cursor.getColumnIndexOrThrow("message"));
        invite.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        invite.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
        invite.groupId = cursor.getString(cursor.getColumnIndexOrThrow("group_id"));
        invite.group = cursor.getInt(cursor.getColumnIndexOrThrow("is_group")) == 1;
        return invite;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getSourceName() { return sourceName; }
    public void setSourceName(String sourceName) { this.sourceName = sourceName; }
    public int getType() { return type; }
    public void setType(int type) { this.type = type; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getTopic() { return topic; }
    public void setTopic(String topic) { this.topic = topic; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public long getTimestamp() { return timestamp; }
    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
    public boolean isGroup() { return group; }
    public void setGroup(boolean group) { this.group = group; }
    public String getExtra() { return extra; }
    public void setExtra(String extra) { this.extra = extra; }
    public String getWebType() { return webType; }
    public void setWebType(String webType) { this.webType = webType; }

    /** The timestamp moved by the difference between the server clock and this device's. */
    public long getTimestampWithOffset() {
        return timestamp + (AppController.getInstance().getCurrentTimeMillis() - System.currentTimeMillis());
    }

    /** The invite as the web chat shows it, typed by webType ("call", "call-answer", "cancel"). */
    @Override
    public JSONObject toJson() {
        JSONObject result = new JSONObject();
        try {
            result.put("type", webType);
            result.put("id", id);
            result.put("source", source);
            result.put("name", sourceName != null ? sourceName : source);
            result.put("channel", channel);
            result.put("group", group);
            result.put("group_id", groupId);
            result.put("ts", timestamp / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }
}
