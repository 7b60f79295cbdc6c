/*
 * Plain data holder for a chat: its id, display name, topic, avatar and per-chat flags, with no
 * behavior.
 */
package tv.ip.my.model;

public final class Chat {
    public String chatId;
    public String chatName;
    public String topic;
    public String avatar = null;
    public boolean archived;
    public boolean pinned;
    public boolean muted;
    public boolean locked;
    public boolean hidden;
    public boolean readOnly;
}
