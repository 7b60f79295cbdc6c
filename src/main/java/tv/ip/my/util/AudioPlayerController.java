/*
 * Plays the audio attached to one chat message with a MediaPlayer and keeps an optional seek bar,
 * play button and time label in step with it. The constructor binds the views and disables the
 * button. It then starts a local file at once, checks a remote URL first through AudioCheckTask,
 * or shows a missing-audio dialog. startPlayback prepares files synchronously and streams
 * asynchronously, and both paths end in startPrepared. The track's priority holds the play state
 * (0 stopped, 1 playing, 2 paused), and its retryCount is the seek-bar percent to restore; bindTo
 * moves the views between list rows.
 */
package tv.ip.my.util;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.concurrent.TimeUnit;

import tv.ip.box.R;
import tv.ip.my.activities.DialogClickListener4;
import tv.ip.my.chat.fragments.ActionRunnable;
import tv.ip.my.chat.fragments.SeekBarListener;
import tv.ip.my.model.ChatMessage;

public final class AudioPlayerController {
    /**
     * Its work lives in ActionRunnable; it is posted when playback starts or resumes and removed
     * on pause and stop.
     */
    public final ActionRunnable progressUpdater = new ActionRunnable(19, this);
    public final PlayerControls callbacks;
    public final Context context;
    public final ChatMessage track;
    public final int streamType;
    /**
     * Bound to the looper of the constructing thread, so the constructor must run on a thread that
     * has a looper.
     */
    public final Handler handler;
    public boolean seeking;
    public ImageButton playButton;
    public AppCompatSeekBar seekBar;
    /**
     * Last landed position as a percent of the duration, set only by seekTo.
     */
    public int playProgressPercent;
    public MediaPlayer mediaPlayer;
    public TextView timeText;

    /**
     * Releases the player, reports the stop to the callbacks, and sets state 0. It also resets the
     * label to the full duration and the seek bar to the saved percent, then detaches the seek bar
     * so later seeks update no view.
     */
    public final void stopPlayback() {
        handler.removeCallbacks(progressUpdater);

        if (mediaPlayer != null) {
            try {
                mediaPlayer.release();
            } catch (Exception ignored) {
            }
        }

        callbacks.stop();

        if (timeText != null) {
            // mediaDuration counts seconds: 125 gives 2 minutes and 125 - 120 = 5 seconds, shown
            // as 02:05.
            timeText.setText(String.format("%02d:%02d", TimeUnit.SECONDS.toMinutes(track.mediaDuration), TimeUnit.SECONDS.toSeconds(track.mediaDuration) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(track.mediaDuration))));
        }

        if (seekBar != null) {
            seekBar.setProgress(track.retryCount);
            seekBar.setOnSeekBarChangeListener(null);
            seekBar = null;
        }

        if (playButton != null) {
            playButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_36dp));
        }

        if (track != null) {
            track.priority = 0;
        }
    }

    public final void startPlayback() {
        if (playButton != null) {
            playButton.setEnabled(true);
            playButton.setAlpha(1f);
        }

        boolean stream = !track.isIncoming() && !track.mediaDownloaded;
        Uri mediaUri = Uri.parse(stream ? track.mediaUri : "file://" + track.mediaUri);
        mediaPlayer = new MediaPlayer();

        try {
            // The stream type has to be set before prepare for MediaPlayer to use it.
            mediaPlayer.setAudioStreamType(streamType);
            mediaPlayer.setDataSource(context, mediaUri);
            if (!stream) {
                // A local file prepares at once, so a seekTo or pausePlayback right after the
                // constructor applies.
                mediaPlayer.prepare();
                startPrepared();
                return;
            }
            // A remote stream prepares off the UI thread and starts once it is ready.
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    stopPlayback();
                    return true;
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Once prepared, this error listener is cleared, so later player errors no
                    // longer call stopPlayback.
                    mp.setOnErrorListener(null);
                    try {
                        startPrepared();
                    } catch (Exception e) {
                        e.printStackTrace();
                        stopPlayback();
                    }
                }
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // Any setup failure, including a file that cannot be opened, stops playback and resets
            // the UI.
            stopPlayback();
        }
    }

    /**
     * Track state 2 here means pausePlayback came while a stream prepared: the track stays paused
     * for resumePlayback to start.
     */
    private void startPrepared() {
        // The percent comes from the bound seek bar, or from the saved value when no bar is bound:
        // 40 on a 90000 ms track seeks to 36000 ms.
        int percent = seekBar != null ? seekBar.getProgress() : track.retryCount;
        mediaPlayer.seekTo(percent * mediaPlayer.getDuration() / 100);
        if (track.priority == 2) {
            return;
        }
        mediaPlayer.start();

        handler.post(progressUpdater);

        track.priority = 1;

        if (playButton != null) {
            playButton.setEnabled(true);
            playButton.setAlpha(1f);
            playButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_36dp));
        }
    }

    /**
     * Takes the views for the row that shows audioMessage; the seek bar and play button must not
     * be null here.
     */
    public AudioPlayerController(Context context, PlayerControls callback, int streamType, ChatMessage audioMessage, AppCompatSeekBar seekBar, ImageButton playButton, TextView timeText) {
        this.playProgressPercent = 0;
        this.handler = new Handler(Looper.myLooper());
        this.seeking = false;
        this.track = audioMessage;
        this.seekBar = seekBar;
        this.playButton = playButton;
        this.timeText = timeText;
        this.context = context;
        this.callbacks = callback;
        this.streamType = streamType;
        // Seek-bar changes reach this controller through SeekBarListener.
        this.seekBar.setOnSeekBarChangeListener(new SeekBarListener(1, this));

        if (this.mediaPlayer != null) {
            try {
                this.mediaPlayer.release();
            } catch (Exception ignored) {
            }

            this.mediaPlayer = null;
        }

        // Stays dimmed until startPlayback or startPrepared enables it, or until AudioCheckTask
        // reports the track missing.
        this.playButton.setEnabled(false);
        this.playButton.setAlpha(0.5f);
        this.playButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_36dp));

        if (audioMessage.isIncoming() || audioMessage.mediaDownloaded) {
            // A local track needs its file to exist; otherwise the missing-audio dialog is shown,
            // and dismissing it asks the callbacks to refresh the UI.
            if (new File(audioMessage.mediaUri).exists()) {
                startPlayback();
            } else {
                AlertDialog dialog = new AlertDialog.Builder(context)
                        .setTitle(R.string.audio_missing_dialog_title)
                        .setMessage(R.string.audio_missing_dialog_text)
                        .setPositiveButton(R.string.close, new DialogClickListener4(18, this))
                        .create();

                dialog.setOnDismissListener(new DialogDismissHandler(1, this));
                dialog.show();
            }
        } else {
            // A remote track is checked off the UI thread before any player is created.
            new AudioCheckTask(this).execute();
        }
    }

    /**
     * Called when a list row shows audioMessage with these views; messages are matched to the
     * controller's track by sequence.
     */
    public final void bindTo(ChatMessage audioMessage, AppCompatSeekBar seekBar, ImageButton playButton, TextView timeText) {
        if (this.seekBar != seekBar || track.sequence == audioMessage.sequence) {
            if (this.seekBar != null || track.sequence != audioMessage.sequence) {
                // Views that are not the controller's are shown idle for their message; when they
                // are the controller's and the track matches, nothing changes.
                if (this.seekBar != seekBar) {
                    seekBar.setProgress(audioMessage.retryCount);
                    playButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_36dp));
                    timeText.setText(String.format("%02d:%02d", TimeUnit.SECONDS.toMinutes(audioMessage.mediaDuration), TimeUnit.SECONDS.toSeconds(audioMessage.mediaDuration) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(audioMessage.mediaDuration))));
                }
            } else {
                // The controller had no views and this row shows its track, so it takes the views
                // over and shows its current play or pause state.
                this.seekBar = seekBar;
                this.playButton = playButton;
                this.timeText = timeText;
                seekBar.setOnSeekBarChangeListener(new SeekBarListener(1, this));
                seekBar.setProgress(track.retryCount);

                if (track.priority == 1) {
                    this.playButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_36dp));
                } else {
                    this.playButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_36dp));
                }
            }
        } else {
            // The controller's own views now show a different message, so it lets go of them and
            // they are reset to that message's idle state.
            seekBar.setOnSeekBarChangeListener(null);
            this.seekBar = null;
            this.playButton = null;
            this.timeText = null;
            seekBar.setProgress(audioMessage.retryCount);
            playButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_36dp));
            timeText.setText(String.format("%02d:%02d", TimeUnit.SECONDS.toMinutes(audioMessage.mediaDuration), TimeUnit.SECONDS.toSeconds(audioMessage.mediaDuration) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(audioMessage.mediaDuration))));
        }
    }

    /**
     * Sets state 2 before pausing, so a stream still preparing stays paused when startPrepared
     * checks. If there is no player yet, the thrown exception is swallowed, and the icon and state
     * still change.
     */
    public final void pausePlayback() {
        try {
            if (playButton != null) {
                playButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_36dp));
            }
            track.priority = 2;
            handler.removeCallbacks(progressUpdater);
            mediaPlayer.pause();
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets state 1 and starts the player; the progress updater is posted after 100 ms even if
     * start threw.
     */
    public final void resumePlayback() {
        try {
            if (playButton != null) {
                playButton.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_36dp));
            }
            track.priority = 1;
            mediaPlayer.start();
        } catch (Exception ignored) {
        }

        handler.postDelayed(progressUpdater, 100L);
    }

    /**
     * position is in milliseconds. The percent uses where the player actually landed: 30000 of
     * 120000 ms gives 30000*100/120000 = 25. Math.max keeps a zero or negative duration from being
     * the divisor.
     */
    public final void seekTo(int position) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer.seekTo(position);

                int progress = mediaPlayer.getCurrentPosition();
                playProgressPercent = progress * 100 / Math.max(mediaPlayer.getDuration(), 1);

                if (seekBar != null) {
                    seekBar.setProgress(playProgressPercent);
                }

                if (timeText != null) {
                    // 65000 ms gives 1 minute and 65 - 60 = 5 seconds, shown as 01:05.
                    timeText.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(progress), TimeUnit.MILLISECONDS.toSeconds(progress) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(progress))));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
