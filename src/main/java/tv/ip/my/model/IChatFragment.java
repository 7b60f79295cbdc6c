package tv.ip.my.model;

import tv.ip.my.util.AudioPlayer;

/** The chat screen as its message attachments see it. */
public interface IChatFragment {
    void selectMessage(int position, boolean selectionMode);

    boolean isMessageSelected(ChatMessage message);

    boolean isSelectionModeActive();

    void notifyDataSetChanged();

    void openWebView(String url);

    void openChannel(String channel);

    void openMarketplaceView(String marketPlaceLink);

    void showProfile(String nick);

    AudioPlayer.AudioPlayerInterface getAudioPlayerInterface();
}
