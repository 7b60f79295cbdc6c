/*
 * Chat message modes; MyHeartCom sets its notice flag only for NOTICE.
 */
package tv.ip.myheart;

public enum ChatMsgMode
{
    CHAT_MSG_MODE_NONE,
    CHAT_MSG_MODE_PRIVMSG,
    CHAT_MSG_MODE_NOTICE
}
