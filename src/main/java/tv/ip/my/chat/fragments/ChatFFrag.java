package tv.ip.my.chat.fragments;

/**
 * A chat screen of ChatFragment3 whose messages ChatMessageAdapter shows as channel lines (view
 * type 0): the sender inline before the text, with linked URLs, hashtags and mentions.
 */
public class ChatFFrag extends ChatFragment3 {

    public ChatFFrag() {
        super();
    }
}
