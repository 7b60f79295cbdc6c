/*
 * Supplies an audio focus change listener whose callback takes no action, so any focus gain or
 * loss reported to it changes nothing.
 */
package tv.ip.my.chat.fragments;

import android.media.AudioManager;

public final class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

    @Override // android.media.AudioManager.OnAudioFocusChangeListener
    public final void onAudioFocusChange(int focusChange) {
        // Focus changes are ignored.
    }
}
