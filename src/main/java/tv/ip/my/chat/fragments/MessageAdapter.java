package tv.ip.my.chat.fragments;

/**
 * Adapter over the message list of a ChatFragment2 (a channel's chat): ChatMessageAdapter's
 * channel lines, view type 0.
 */
public final class MessageAdapter extends ChatMessageAdapter {

    public MessageAdapter(ChatFragment2 owner) {
        super(owner, 0);
    }
}
