package tv.ip.my.webchat;

/**
 * Commands of the web chat protocol. WebChatCommand.action holds ordinal() + 1 (0 means none):
 * 1 hello, 2 load messages, 3 renew media, 4 send message, 5 status of the sent messages, 7 delete,
 * 8 forward, 9 acknowledge a push, 11 logout, 14 and 15 a call answered or cancelled on the web.
 */
public enum WebChatAction {
    HELLO,
    LOAD_MSGS,
    RENEW_MEDIA,
    SEND_MSG,
    NOTIFY_MSG_STATUS,
    SEND_MSG_STATUS,
    DELETE,
    FORWARD,
    PUSH_ACK,
    NOTIFICATION,
    LOGOUT,
    OPEN_CHAT,
    CALL_STATUS,
    CALL_ANSWER,
    CALL_CANCEL,
    UNKNOWN
}
