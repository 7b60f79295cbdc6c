/*
 * Summarises one chat conversation for a conversation list: the other party or group, the last
 * message and its direction, sequence, status, unread count, and the mute, broadcast and online
 * flags. toJson turns it into the object sent to the web chat. It trims the text to 60 characters
 * and looks up the avatar id and unread count through the database helper. Fields such as nick,
 * name, isGroup, timestamp and type are inherited from GenericItem.
 */
package tv.ip.my.model;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.database.MyDatabaseHelper;
import tv.ip.my.util.NotificationParams;
import tv.ip.my.webchat.JsonItem;

public class Conversation extends GenericItem implements JsonItem
{
    private String lastMessage;
    private String targetUser;
    private int status;
    private long messageSeq;

    private boolean isMyMessage;
    private boolean isOnline;
    /**
     * -1 is the starting value, kept distinct from a real count of zero; toJson does not read this
     * field and queries the database instead.
     */
    private int unreadMessagesCount = -1;
    private boolean isMuted;
    private boolean isBroadcast; 
    private ConversationType conversationType;
    
    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String last_msg) {
        lastMessage = last_msg;
    }

    public String getTargetUser() {
        return targetUser;
    }

    public void setTargetUser(String target) {
        targetUser = target;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int s) {
        status = s;
    }

    public boolean isMyMessage() {
        return isMyMessage;
    }

    public void setIsMyMessage(boolean myMessage) {
        this.isMyMessage = myMessage;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean isOnline) {
        this.isOnline = isOnline;
    }
    
    public long getMessageSeq() {
        return messageSeq;
    }

    public void setMessageSeq(long messageSeq) {
        this.messageSeq = messageSeq;
    }

    public int getUnreadMessagesCount() {
		return unreadMessagesCount;
	}

	public void setUnreadMessagesCount(int unreadMessagesCount) {
		this.unreadMessagesCount = unreadMessagesCount;
	}

	public boolean isMuted() {
		return isMuted;
	}

	public void setMuted(boolean isMuted) {
		this.isMuted = isMuted;
	}

	public boolean isBroadcast() {
		return isBroadcast;
	}

	public void setBroadcast(boolean isBroadcast) {
		this.isBroadcast = isBroadcast;
	}
	
	public ConversationType getConversationType() {
		return conversationType;
	}

	public void setConversationType(ConversationType type) {
		this.conversationType = type;
	}

	public enum ConversationType{
    	CONVERSATION,
    	GROUP,
    	USER
    }

	/**
	 * Null becomes an empty string, and text over 60 characters keeps its first 60 plus an
	 * ellipsis, so a 75-character message becomes 61 characters. The cut counts UTF-16 units, so
	 * it can split a surrogate pair.
	 */
	public String getWebLastMessage() {
		String string = null;
		if(lastMessage == null){
			string = "";
		}else if(lastMessage.length() > 60){
			string = lastMessage.substring(0, 60).concat("\u2026");
		}else{
			string = lastMessage;
		}
		return string;
	}

	/**
	 * Groups and single users keep avatar ids in separate database lookups, chosen by isGroup and
	 * keyed by targetUser.
	 */
	public String getWebAvatarId() {
		if(isGroup){
			return MyDatabaseHelper.getInstance().getGroupAvatarId(targetUser);
		}else{
			return MyDatabaseHelper.getInstance().getAvatarId(targetUser);
		}
	}
	
	@Override
	public JSONObject toJson(){
		JSONObject result = new JSONObject();
		// A JSONException is only printed, so the caller can get an object holding just the keys
		// put before the failure.
		try {
			result.put("target", targetUser);
	        result.put("group", isGroup);
	        result.put("source", nick);       	
	        // The unread count is read from the database for nick, not taken from
	        // unreadMessagesCount.
	        result.put("unread", MyDatabaseHelper.getInstance().getUnreadMessagesCountFromTarget(nick));
	        // timestamp is in milliseconds and is sent in whole seconds: 5,432,109 becomes 5,432.
	        result.put("ts", timestamp/1000);
	        result.put("sequence", messageSeq);
	        // Direction is sent as the ordinal of the sent or received enum constant.
	        result.put("direction", (isMyMessage ? NotificationParams.NotificationDirection.NOTIFICATION_DIRECTION_SENT : NotificationParams.NotificationDirection.NOTIFICATION_DIRECTION_RECEIVED).ordinal());
	        result.put("status", status);
	        result.put("type", NotificationParams.convertMediaTypeToWebChatType(type).getInt());
	        result.put("mode", 0);
	        result.put("text", getWebLastMessage());
	        result.put("name", name);
	        result.put("avatar_id", getWebAvatarId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
