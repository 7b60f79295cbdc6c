/*
 * Passes seek bar events to one of two targets fixed at construction. For the player target,
 * touching the bar pauses a playing track, each move by the user seeks by percentage, and
 * releasing resumes playback only if that touch paused it. The mic gain target reacts only to
 * progress changes.
 */
package tv.ip.my.chat.fragments;

import android.media.MediaPlayer;
import android.widget.SeekBar;

import tv.ip.my.activities.SharedListAdapter;
import tv.ip.my.controller.ChatController;
import tv.ip.my.util.AudioPlayerController;

/**
 * One listener class serves two targets, chosen by mode. Mode 0 sets mic gain through a
 * SharedListAdapter, and any other mode seeks an AudioPlayerController.
 */
public final class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final int mode;
    public final Object target;

    public SeekBarListener(int mode, Object obj) {
        this.mode = mode;
        this.target = obj;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int currentMode = this.mode;
        Object obj = this.target;
        switch (currentMode) {
            case 0:
                if (fromUser) {
                    // Only drags by the user change the gain, but the thumb tint follows every
                    // change, including values set from code.
                    ChatController.instance.setMicGain(progress);
                }
                // target must be a SharedListAdapter whose host is an AudienceListFragment, or
                // these casts throw.
                AudienceListFragment.updateThumbTint((AudienceListFragment) ((SharedListAdapter) obj).host, seekBar, progress);
                return;
            default:
                if (fromUser) {
                    AudioPlayerController audioPlayerController = (AudioPlayerController) obj;
                    // Events from any other bar, or that arrive before a player exists, are
                    // ignored.
                    if (seekBar == audioPlayerController.seekBar && audioPlayerController.mediaPlayer != null) {
                        try {
                            // progress is a percentage of the track length
                            int duration = ((AudioPlayerController) this.target).mediaPlayer.getDuration();
                            ((AudioPlayerController) this.target).mediaPlayer.seekTo((duration * progress) / 100);
                            if (((AudioPlayerController) this.target).track != null) {
                                ((AudioPlayerController) this.target).track.retryCount = progress;
                                return;
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                    return;
                }
                return;
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
            case 0:
                return;
            default:
                AudioPlayerController audioPlayerController = (AudioPlayerController) this.target;
                if (seekBar == audioPlayerController.seekBar) {
                    MediaPlayer player = audioPlayerController.mediaPlayer;
                    if (player != null) {
                        try {
                            // A player that is not playing, or whose state query throws, is not
                            // paused, and seeking stays false.
                            if (!player.isPlaying()) {
                                return;
                            }
                        } catch (Exception unused) {
                            return;
                        }
                        // seeking records that this touch paused playback; onStopTrackingTouch
                        // checks it before resuming.
                        audioPlayerController.seeking = true;
                        audioPlayerController.pausePlayback();
                    }
                }
                return;
        }
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
        switch (this.mode) {
            case 0:
                return;
            default:
                AudioPlayerController audioPlayerController = (AudioPlayerController) this.target;
                // Playback resumes only if onStartTrackingTouch paused it. The flag is cleared
                // first, so a later release does not resume a second time.
                if (seekBar == audioPlayerController.seekBar && audioPlayerController.seeking) {
                    audioPlayerController.seeking = false;
                    audioPlayerController.resumePlayback();
                    return;
                }
                return;
        }
    }
}
