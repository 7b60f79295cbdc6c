package tv.ip.my.chat.fragments;

/**
 * Adapter over the message list of a ChatFragment2; each message builds its own row, as in
 * ItemAdapter.
 */
public final class MessageAdapter extends ItemAdapter {

    public MessageAdapter(ChatFragment2 owner) {
        super(owner);
    }
}
