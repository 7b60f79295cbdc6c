package tv.ip.my.util;

import tv.ip.my.controller.ResponseError;

/**
 * A notification of the legacy generation (server event, chat message or MAS response), with the
 * enums that describe it. Its type is the tree's NotificationType.
 */
public class NotificationParams {

    private NotificationType type = NotificationType.NOTIFICATION_NONE;
    private NotificationAgent agent = NotificationAgent.NOTIFICATION_AGENT_NONE;
    private NotificationMediaType mediaType = NotificationMediaType.NOTIFICATION_MEDIA_TYPE_NONE;
    private long seq;
    private String target;
    private String conferenceId;
    private boolean fromWebChat;
    private boolean notice;
    private Object data;
    private ResponseError error;
    private String resourceId;
    private String deviceId;
    private String nick;
    private String password;
    private String userName;
    private String avatarId;
    private String email;
    private String phone;
    private String termsRevision;
    private String newTerms;
    private String termsUrl;
    private boolean noAccountPassword;

    public NotificationParams() {
    }

    /** The NotificationType whose ordinal is value; NOTIFICATION_NONE when there is none. */
    public static NotificationType getNotificationTypeFromNumericValue(int value) {
        NotificationType[] values = NotificationType.values();
        return (value >= 0 && value < values.length) ? values[value] : NotificationType.NOTIFICATION_NONE;
    }

    /** The web chat type that stands for the media type with this ordinal. */
    public static WebChatType convertMediaTypeToWebChatType(int mediaType) {
        switch (NotificationMediaType.fromInt(mediaType)) {
            case NOTIFICATION_MEDIA_TYPE_IMAGE:
                return WebChatType.WEB_CHAT_TYPE_IMAGE;
            case NOTIFICATION_MEDIA_TYPE_AUDIO:
                return WebChatType.WEB_CHAT_TYPE_AUDIO;
            case NOTIFICATION_MEDIA_TYPE_VIDEO:
                return WebChatType.WEB_CHAT_TYPE_VIDEO;
            case NOTIFICATION_MEDIA_TYPE_LOCATION:
                return WebChatType.WEB_CHAT_TYPE_LOCATION;
            case NOTIFICATION_MEDIA_TYPE_FILE:
                return WebChatType.WEB_CHAT_TYPE_FILE;
            case NOTIFICATION_MEDIA_TYPE_CONTACT:
                return WebChatType.WEB_CHAT_TYPE_CONTACT;
            case NOTIFICATION_MEDIA_TYPE_LINK:
                return WebChatType.WEB_CHAT_TYPE_LINK;
            default:
                return WebChatType.WEB_CHAT_TYPE_TEXT;
        }
    }

    /** The media type of a web chat type number; text and unknown numbers give NONE. */
    public static NotificationMediaType convertWebChatTypeToMediaType(int webType) {
        switch (WebChatType.fromInt(webType)) {
            case WEB_CHAT_TYPE_IMAGE:
                return NotificationMediaType.NOTIFICATION_MEDIA_TYPE_IMAGE;
            case WEB_CHAT_TYPE_AUDIO:
                return NotificationMediaType.NOTIFICATION_MEDIA_TYPE_AUDIO;
            case WEB_CHAT_TYPE_VIDEO:
                return NotificationMediaType.NOTIFICATION_MEDIA_TYPE_VIDEO;
            case WEB_CHAT_TYPE_LOCATION:
                return NotificationMediaType.NOTIFICATION_MEDIA_TYPE_LOCATION;
            case WEB_CHAT_TYPE_FILE:
                return NotificationMediaType.NOTIFICATION_MEDIA_TYPE_FILE;
            case WEB_CHAT_TYPE_CONTACT:
                return NotificationMediaType.NOTIFICATION_MEDIA_TYPE_CONTACT;
            case WEB_CHAT_TYPE_LINK:
                return NotificationMediaType.NOTIFICATION_MEDIA_TYPE_LINK;
            default:
                return NotificationMediaType.NOTIFICATION_MEDIA_TYPE_NONE;
        }
    }

    public NotificationType getType() { return type; }
    public void setType(NotificationType type) { this.type = type; }
    public NotificationAgent getAgent() { return agent; }
    public void setAgent(NotificationAgent agent) { this.agent = agent; }
    public NotificationMediaType getMediaType() { return mediaType; }
    public void setMediaType(NotificationMediaType mediaType) { this.mediaType = mediaType; }
    public long getSeq() { return seq; }
    public void setSeq(long seq) { this.seq = seq; }
    public String getTarget() { return target; }
    public void setTarget(String target) { this.target = target; }
    public String getConferenceId() { return conferenceId; }
    public void setConferenceId(String conferenceId) { this.conferenceId = conferenceId; }
    public boolean isFromWebChat() { return fromWebChat; }
    public void setFromWebChat(boolean fromWebChat) { this.fromWebChat = fromWebChat; }
    public boolean isNotice() { return notice; }
    public void setNotice(boolean notice) { this.notice = notice; }
    public Object getData() { return data; }
    public void setData(Object data) { this.data = data; }
    public ResponseError getError() { return error; }
    public void setError(ResponseError error) { this.error = error; }
    public String getResourceId() { return resourceId; }
    public void setResourceId(String resourceId) { this.resourceId = resourceId; }
    public String getDeviceId() { return deviceId; }
    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public String getNick() { return nick; }
    public void setNick(String nick) { this.nick = nick; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getAvatarId() { return avatarId; }
    public void setAvatarId(String avatarId) { this.avatarId = avatarId; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getTermsRevision() { return termsRevision; }
    public void setTermsRevision(String termsRevision) { this.termsRevision = termsRevision; }
    public String getNewTerms() { return newTerms; }
    public void setNewTerms(String newTerms) { this.newTerms = newTerms; }
    public String getTermsUrl() { return termsUrl; }
    public void setTermsUrl(String termsUrl) { this.termsUrl = termsUrl; }
    public boolean isNoAccountPassword() { return noAccountPassword; }
    public void setNoAccountPassword(boolean noAccountPassword) { this.noAccountPassword = noAccountPassword; }

    @Override
    public String toString() {
        return "NotificationParams{type=" + type + ", agent=" + agent + ", seq=" + seq + ", target=" + target
                + ", mediaType=" + mediaType + ", error=" + error + "}";
    }

    /** Message types of the web chat protocol; getInt() is the number sent on the wire. */
    public enum WebChatType {
        WEB_CHAT_TYPE_TEXT(0),
        WEB_CHAT_TYPE_IMAGE(1),
        WEB_CHAT_TYPE_AUDIO(2),
        WEB_CHAT_TYPE_VIDEO(3),
        WEB_CHAT_TYPE_FILE(4),
        WEB_CHAT_TYPE_LOCATION(5),
        WEB_CHAT_TYPE_CONTACT(6),
        WEB_CHAT_TYPE_LINK(7);

        private final int value;

        WebChatType(int value) {
            this.value = value;
        }

        public int getInt() {
            return value;
        }

        public static WebChatType fromInt(int value) {
            for (WebChatType t : values()) {
                if (t.value == value) return t;
            }
            return WEB_CHAT_TYPE_TEXT;
        }
    }

    public enum NotificationMediaType {
        NOTIFICATION_MEDIA_TYPE_NONE,
        NOTIFICATION_MEDIA_TYPE_IMAGE,
        NOTIFICATION_MEDIA_TYPE_AUDIO,
        NOTIFICATION_MEDIA_TYPE_VIDEO,
        NOTIFICATION_MEDIA_TYPE_LOCATION,
        NOTIFICATION_MEDIA_TYPE_FILE,
        NOTIFICATION_MEDIA_TYPE_CONTACT,
        NOTIFICATION_MEDIA_TYPE_PROPOSAL,
        NOTIFICATION_MEDIA_TYPE_LINK,
        NOTIFICATION_MEDIA_TYPE_MESSAGE_CONTROL,
        NOTIFICATION_MEDIA_TYPE_INPUT_CHOICE,
        NOTIFICATION_MEDIA_TYPE_INPUT_TEXT,
        NOTIFICATION_MEDIA_TYPE_MESSAGE_GAME,
        NOTIFICATION_MEDIA_TYPE_STICKER,
        NOTIFICATION_MEDIA_TYPE_CHANNEL_CONTROL;

        public static NotificationMediaType fromInt(int value) {
            NotificationMediaType[] values = values();
            return (value >= 0 && value < values.length) ? values[value] : NOTIFICATION_MEDIA_TYPE_NONE;
        }
    }

    public enum NotificationStatus {
        NOTIFICATION_STATUS_NONE,
        NOTIFICATION_STATUS_SNDERROR,
        NOTIFICATION_STATUS_SENDING,
        NOTIFICATION_STATUS_SRVRCV,
        NOTIFICATION_STATUS_CLIRCV,
        NOTIFICATION_STATUS_READ
    }

    /** Ordinals as the messages store them: 1 for a message of mine, 2 for a received one. */
    public enum NotificationDirection {
        NOTIFICATION_DIRECTION_NONE,
        NOTIFICATION_DIRECTION_SENT,
        NOTIFICATION_DIRECTION_RECEIVED
    }

    public enum NotificationAgent {
        NOTIFICATION_AGENT_NONE,
        NOTIFICATION_AGENT_MAS
    }

    public enum ChannelLeftReason {
        CHANNEL_LEFT_REASON_PART,
        CHANNEL_LEFT_REASON_KICK,
        CHANNEL_LEFT_REASON_KILL,
        CHANNEL_LEFT_REASON_QUIT
    }
}
