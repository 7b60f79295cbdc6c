package tv.ip.my.util;

/**
 * The payload of an engine or server event: a chat message, a notice, a CTCP, a file transfer or
 * an account response. Its direction, status and mediaType hold the enum ordinal plus one
 * (NotificationDirection, NotificationStatus, NotificationMediaType); direction and status start
 * at their NONE constant, mediaType at 0 (unset).
 */
public class ChatMessage {
    public NotificationType type;
    public NotificationType notificationType;
    public String text;
    public Object body;
    public String nick;
    public String user;
    public String sender;
    public String target;
    public String explicitTarget;
    public String channel;
    public int source;
    public int category;
    public int layoutType;
    public int subType;
    public String action;
    public int flags;
    public long userFlags;
    public boolean hasFlag;
    public boolean flaggedUser;
    public boolean userMode;
    public boolean notice;
    public boolean isNotice;
    public boolean fromHistory;
    public boolean silent;
    public boolean unique;
    public String uniqueKey;
    public long seq;
    public long sequence;
    public long localSequence;
    public long messageId;
    public long sourceId;
    public int targetType;
    public long timestamp;
    public int direction = 1;
    public int status = 1;
    public boolean isGroup;
    public boolean marked;

    public int mediaType;
    public String mediaUri;
    public String mediaThumbUri;
    public String mediaOnlineUrl;
    public int mediaDuration;
    public int mediaSize;
    public boolean mediaRecorded;
    public boolean mediaDownloaded;
    public boolean attachmentReady;
    public String fileId;
    public String remoteFileId;
    public String fileName;
    public String url;
    public String localPath;
    public String previousPath;
    public int size;
    public boolean complete;
    public String optionalText1;
    public String optionalText2;
    public String optionalText3;
    public String optionalText4;
    public String optionalText5;
    public String proposalHref;
    public String proposalPrice;
    public boolean fromWebChat;
    public String webCode;
    public long webPushSeq;

    public Exception error;
    public String id;
    public String deviceId;
    public String deviceNick;
    public String name;
    public String userName;
    public String userToken;
    public String token;
    public String password;
    public String login;
    public String code;
    public String firstName;
    public String lastName;
    public String about;
    public Object payload;
    public String avatarId;
    public String email;
    public String phone;
    public String termsRevision;
    public String newTermsRevision;
    public String newTermsUrl;
    public boolean guest;

    public ChatMessage() {
    }

    @Override
    public String toString() {
        return "ChatMessage{type=" + type + ", notificationType=" + notificationType + ", nick=" + nick
                + ", sender=" + sender + ", target=" + target + ", channel=" + channel + ", sequence=" + sequence
                + ", text=" + text + "}";
    }
}
