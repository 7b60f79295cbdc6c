/*
 * Reacts to audio focus changes by pausing, muting or resuming the shared ChatController's audio.
 * The two negative codes pause audio, muting first unless the controller has audioFocusHeld set.
 * Code 1 unmutes, resumes, clears the listeners and one second later reapplies the selected audio
 * route through TaskRunnable kind 9, while code 2 only unmutes and resumes.
 */
package tv.ip.my.controller;

import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    public final AudioRouteController owner;

    public AudioFocusListener(AudioRouteController owner) {
        this.owner = owner;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Code -2 calls pauseAudio with false and code -1 with true; what that flag selects is
        // decided inside pauseAudio.
        if (focusChange == -2) {
            if (!ChatController.instance.audioFocusHeld) {
                ChatController.instance.muteMyHeart();
            }
            ChatController.instance.pauseAudio(false);
        } else if (focusChange == -1) {
            if (!ChatController.instance.audioFocusHeld) {
                ChatController.instance.muteMyHeart();
            }
            ChatController.instance.pauseAudio(true);
            List iterator = ChatController.instance.listeners;
            synchronized (iterator) {
                if (ChatController.instance.listeners != null && !ChatController.instance.listeners.isEmpty()) {
                    for (ClientListener webRtcCallListener : (List<ClientListener>) ChatController.instance.listeners) {
                    }
                }
            }
        } else if (focusChange == 1) {
            ChatController.instance.unmuteAudio();
            ChatController.instance.resumeAudio(false);
            ChatController.instance.clearListeners();
            // The route is reapplied after a one second delay on the main looper, with this
            // listener as the target so the task can reach the owner.
            new Handler(Looper.getMainLooper()).postDelayed(new TaskRunnable(9, this), 1000);
        } else if (focusChange == 2) {
            ChatController.instance.unmuteAudio();
            ChatController.instance.resumeAudio(false);
        }
    }
}
