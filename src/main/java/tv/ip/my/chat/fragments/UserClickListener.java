package tv.ip.my.chat.fragments;

/**
 * Opens the profile of a user named in a chat line. ColoredClickableSpan calls it with the sender
 * of the tapped message.
 */
public interface UserClickListener {
    void openProfile(String nick);
}
