/*
 * Callbacks a chat screen gives an audio player: its controller, playback end, stop, release, UI
 * refresh and a switch to another message's row.
 */
package tv.ip.my.util;

import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ChatViewHolder;

public interface PlayerControls {
    AudioPlayerController getController();
    void onPlaybackEnded();
    void stop();
    void release();
    void updateUi();
    void onTrackChanged(ChatMessage audioMessage, ChatViewHolder viewHolder);
}
