package tv.ip.my.model;

/** A screen part that shows the chat of the current room and can be muted. */
public interface ChatPanel {
    void setChatMuted(boolean muted);
}
