package tv.ip.my.model;

import tv.ip.my.controller.AppController;

/**
 * What a user and a conversation of the legacy lists share: the nick, display name, avatar,
 * timestamp, group flag and media type of the item.
 */
public class GenericItem {
    protected String nick;
    protected String name;
    protected String avatarId;
    protected long timestamp;
    protected boolean isGroup;
    protected int type;
    protected boolean hasHeader;

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The name when there is one, otherwise the nick. */
    public String getDisplayName() {
        return (name != null && !name.isEmpty()) ? name : nick;
    }

    public String getAvatarId() {
        return avatarId;
    }

    public void setAvatarId(String avatarId) {
        this.avatarId = avatarId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public void setGroup(boolean isGroup) {
        this.isGroup = isGroup;
    }

    /** The timestamp moved by the difference between the server clock and this device's. */
    public long getTimestampWithOffset() {
        AppController controller = AppController.getInstance();
        return controller == null ? timestamp : timestamp + (controller.getCurrentTimeMillis() - System.currentTimeMillis());
    }

    /** Whether the list shows a section header above this item. */
    public boolean hasHeader() {
        return hasHeader;
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
