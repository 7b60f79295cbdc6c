/*
 * Receives audio focus changes and ignores every one of them, taking no action.
 */
package tv.ip.my.activities;

import android.media.AudioManager;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
   @Override
   public final void onAudioFocusChange(int focusChange) {
   }
}
