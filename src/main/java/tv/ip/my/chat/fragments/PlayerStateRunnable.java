package tv.ip.my.chat.fragments;

import android.view.View;

/**
 * Posted to the main thread by PlayerJsBridge.onPlayerStateChange: the preview player reported a
 * state, so the video was found. The loader gives way to the video data, an empty name field takes
 * the video title, and the edit can be saved.
 */
public final class PlayerStateRunnable implements Runnable {
    public final PlayerJsBridge bridge;
    public final String title;
    public final int currentTime;

    public PlayerStateRunnable(PlayerJsBridge bridge, String title, int currentTime) {
        this.bridge = bridge;
        this.title = title;
        this.currentTime = currentTime;
    }

    @Override
    public final void run() {
        final YoutubePlaylistFragment fragment = this.bridge.chatFragment;
        // The fragment may be gone by the time the state arrives.
        if (fragment.getView() == null) {
            return;
        }
        fragment.loaderView.setVisibility(View.GONE);
        fragment.videoDataView.setVisibility(View.VISIBLE);
        // A name typed by the user is kept; setting the text also stores it in the current item.
        if (this.title != null && !this.title.isEmpty() && fragment.nameEdit.getText().toString().isEmpty()) {
            fragment.nameEdit.setText(this.title);
        }
        fragment.saveButton.setEnabled(true);
        fragment.saveButton.setAlpha(1.0f);
    }
}
