/*
 * Plays the audio attached to one chat message with a MediaPlayer and keeps a seek bar, a play
 * button and an elapsed-time label in step with it. The constructor hooks up the seek bar and
 * disables the button. It then checks that a local file exists, or probes a remote URL in the
 * background, before createPlayer() and startPrepared() start playback and post the polling
 * runnable. If the audio is missing, a dialog is shown and dismissing it calls the owner's
 * stopMediaPlayer(). Playback state and progress percent are written to the shared ChatMessage, so
 * onScroll() can re-attach or detach views as list rows are reused. pause(), resume() and clear()
 * move that state between 2, 1 and 0.
 */
package tv.ip.my.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import tv.ip.my.R;
import tv.ip.my.controller.AppController;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ChatViewHolder;

public class AudioPlayer
{
    /**
     * Shared with the owner; its media player state and progress percent are the source that
     * onScroll() and startPrepared() read back.
     */
    public ChatMessage chatMessage;
    /**
     * The seek bar, button and label are set to null by onScroll() when their row shows another
     * message, and clear() drops the seek bar, so most uses check for null first.
     */
    private AppCompatSeekBar seekBar;
    private ImageButton btnPlay;
    private TextView txtDuration;
    /**
     * Last computed playback position as a percent from 0 to 100, the same scale the seek bar
     * uses.
     */
    private int position = 0;
    /**
     * Created with no looper argument, so it runs playerRunnable on the looper of the thread that
     * constructs this player.
     */
    private Handler playerHandler = new Handler();
    private Context context;
    private AudioPlayerInterface audioPlayerInterface;
    private int streamType = AudioManager.STREAM_MUSIC;
    private MediaPlayer mediaPlayer;
    /**
     * Set when a drag starts during playback, so that releasing the thumb restarts it.
     */
    private boolean resumeAfterSeek = false;
    // Media player states stored on the message: 0 idle, 1 playing, 2 paused
    private Runnable playerRunnable = new Runnable()
    {
        // Polls the player every 100 ms while it plays and copies the position to the views and
        // the message.
        public void run()
        {
            try
            {
                Log.d("LOGAUDIOPLAYER", "playerRunnable: run");
                int progress = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                // Example: at 45000 ms of 180000 ms the percent is 45000 * 100 / 180000 = 25;
                // Math.max keeps a zero duration from dividing by zero.
                position = progress * 100 / Math.max(duration, 1);
                // The runnable only reposts itself in this branch, so pausing (state 2) or the end
                // of playback ends the loop.
                if (mediaPlayer.isPlaying() && chatMessage.getMediaPlayerState() == 1)
                {
                    playerHandler.postDelayed(playerRunnable, 100);
                    if (seekBar != null)
                    {
                        seekBar.setProgress(position);
                    }
                    if (txtDuration != null)
                    {
                        // Formats elapsed milliseconds as mm:ss; example: 75300 ms gives 1 minute
                        // and 75 - 60 = 15 seconds, shown as "01:15".
                        txtDuration.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) progress),
                                                    TimeUnit.MILLISECONDS.toSeconds((long) progress) -
                                                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) progress))));
                    }
                    if (chatMessage != null)
                    {
                        chatMessage.setProgress(position);
                    }
                }
                else
                {
                    // Playback stopped without a pause, for example at completion: rewind the
                    // views and the message, and let the owner tear the player down. A released
                    // player throws on the first call above, and the empty catch then ends the
                    // loop.
                    if (chatMessage.getMediaPlayerState() != 2)
                    {
                        if (seekBar != null)
                        {
                            seekBar.setProgress(0);
                        }
                        if (chatMessage != null)
                        {
                            chatMessage.setProgress(0);
                        }
                        audioPlayerInterface.stopMediaPlayer();
                    }
                }
            }
            catch (Exception e) { }
        }
    };

    public AudioPlayer(Context context, AudioPlayerInterface audioPlayerInterface, int streamType, ChatMessage chatMessage, AppCompatSeekBar seekBar, ImageButton btnPlay, TextView txtDuration)
    {
        Log.d("LOGAUDIOPLAYER2", "AudioPlayer");

        this.chatMessage = chatMessage;
        this.seekBar = seekBar;
        this.btnPlay = btnPlay;
        this.txtDuration = txtDuration;
        this.context = context;
        this.audioPlayerInterface = audioPlayerInterface;
        this.streamType = streamType;

        // The listener stays on this bar even after onScroll() detaches it, which is why each
        // callback checks that the bar is still the one bound here.
        this.seekBar.setOnSeekBarChangeListener(
            new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
                {
                    // The runnable's own setProgress calls also arrive here with fromUser false;
                    // only user drags may seek, or each tick would seek back into the stream.
                    if (fromUser)
                    {
                        // If onScroll() has detached this bar, it now shows another message, so
                        // dragging it must not move this player.
                        if (seekBar == AudioPlayer.this.seekBar && mediaPlayer != null)
                        {
                            try
                            {
                                int duration = mediaPlayer.getDuration();
                                // Maps the percent to milliseconds; example: progress 30 of a
                                // 200000 ms track seeks to 60000 ms.
                                mediaPlayer.seekTo(duration * progress / 100);
                                if (chatMessage != null)
                                {
                                    chatMessage.setProgress(progress);
                                }
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar)
                {
                    Log.d("SEEKBARLOG", "onStartTrackingTouch");
                    if (seekBar == AudioPlayer.this.seekBar)
                    {
                        // Pausing while the thumb is held stops the runnable from pulling the
                        // thumb back to the playing position.
                        if (AudioPlayer.this.isPlaying())
                        {
                            resumeAfterSeek = true;
                            pause();
                        }
                    }
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar)
                {
                    Log.d("SEEKBARLOG", "onStopTrackingTouch");
                    if (seekBar == AudioPlayer.this.seekBar)
                    {
                        if (resumeAfterSeek)
                        {
                            resumeAfterSeek = false;
                            resume();
                        }
                    }
                }
            }
        );

        if (mediaPlayer != null)
        {
            try
            {
                mediaPlayer.release();
            }
            catch(Exception e) { }
            mediaPlayer = null;
        }
        // The button stays disabled and half transparent with the pause icon until createPlayer()
        // enables it or the remote probe fails.
        this.btnPlay.setEnabled(false);
        this.btnPlay.setAlpha(0.5f);
        this.btnPlay.setImageDrawable(ContextCompat.getDrawable(this.context, R.drawable.ic_pause_36dp));

        // Own and downloaded messages keep a file path in the media URI; other messages keep a
        // remote URL.
        if (this.chatMessage.isMyMessage() || this.chatMessage.wasDownloaded())
        {
            File audioFile = new File(this.chatMessage.getMediaUri());
            if (audioFile.exists())
            {
                createPlayer();
            }
            else
            {
                AlertDialog dialog = new AlertDialog.Builder(this.context)
                        .setTitle(R.string.audio_missing_dialog_title)
                        .setMessage(R.string.audio_missing_dialog_text)
                        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id)
                            {
                                dialog.dismiss();
                            }
                        })
                        .create();
                // Whether the dialog closes by the button or otherwise, the owner is asked to stop
                // and discard this player.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AudioPlayer.this.audioPlayerInterface.stopMediaPlayer();
                    }
                });
                dialog.show();
            }
        }
        else
        {
            // Check that the remote audio is available before streaming it
            new AsyncTask<String, String, String>() {
                // Runs off the main thread. It returns the message URI only as a non-null signal
                // that the server reported a positive content length. An unknown length (-1) or
                // any exception counts as unavailable.
                @Override
                protected String doInBackground(String... params) {
                    URLConnection connection = null;
                    try {
                        // The storage server part of the URL is swapped through AppController
                        // before probing.
                        URL url = new URL(AppController.getInstance().replaceStorageServerUrl(AudioPlayer.this.chatMessage.getMediaUri()));
                        connection = url.openConnection();
                        connection.connect();
                        if (connection.getContentLength() > 0) {
                            return AudioPlayer.this.chatMessage.getMediaUri();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Only HTTP connections have disconnect(); other URL schemes are left as
                        // they are.
                        if (connection instanceof HttpURLConnection) {
                            ((HttpURLConnection) connection).disconnect();
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(String value) {
                    if (value != null) {
                        AudioPlayer.this.createPlayer();
                    } else {
                        if (AudioPlayer.this.btnPlay != null) {
                            AudioPlayer.this.btnPlay.setEnabled(true);
                            AudioPlayer.this.btnPlay.setAlpha(1.0f);
                        }
                        AlertDialog dialog = new AlertDialog.Builder(AudioPlayer.this.context)
                                .setTitle(R.string.audio_missing_dialog_title)
                                .setMessage(R.string.audio_missing_dialog_text)
                                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                })
                                .create();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                AudioPlayer.this.audioPlayerInterface.stopMediaPlayer();
                            }
                        });
                        dialog.show();
                    }
                }
            }.execute();
        }
    }

    /**
     * Prepares, then starts at the percent already on the seek bar, so an earlier scrub is kept. A
     * local file prepares at once, so a seek or pause right after the constructor applies; a remote
     * stream prepares in the background and starts when ready, unless pause() came meanwhile. Any
     * failure goes through clear(), which resets the state to 0.
     */
    private void createPlayer()
    {
        if (btnPlay != null)
        {
            btnPlay.setEnabled(true);
            btnPlay.setAlpha(1.0f);
        }
        Uri mediaUri;
        boolean local = chatMessage.isMyMessage() || chatMessage.wasDownloaded();
        if (local)
        {
            mediaUri = Uri.parse("file://" + chatMessage.getMediaUri());
        }
        else
        {
            mediaUri = Uri.parse(chatMessage.getMediaUri());
        }
        mediaPlayer = new MediaPlayer();
        try
        {
            mediaPlayer.setAudioStreamType(streamType);
            mediaPlayer.setDataSource(context, mediaUri);
            if (local)
            {
                mediaPlayer.prepare();
                startPrepared();
                return;
            }
            // Errors during asynchronous preparation reset the views through clear(). The listener
            // is removed once prepared, so later playback errors no longer reach clear().
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    clear();
                    return true;
                }
            });
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setOnErrorListener(null);
                    try
                    {
                        startPrepared();
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        clear();
                    }
                }
            });
            // Returns at once, so the constructor finishes before playback starts; pause() or
            // scrubbing before onPrepared is honoured by startPrepared().
            mediaPlayer.prepareAsync();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            clear();
        }
    }

    /**
     * Seeks the prepared player to the saved percent and starts it. State 2 here means pause()
     * came while a stream prepared, so it stays paused for resume() to start.
     */
    private void startPrepared()
    {
        // Reads the saved percent from the bound seek bar, or from the message when the row is
        // detached.
        int progress = seekBar != null ? seekBar.getProgress() : chatMessage.getProgress();
        int duration = mediaPlayer.getDuration();
        // Example: a saved 50 percent of a 90000 ms track starts playback at 45000 ms.
        mediaPlayer.seekTo(duration * progress / 100);
        if (chatMessage.getMediaPlayerState() == 2)
        {
            return;
        }
        mediaPlayer.start();
        // Posted at once, not delayed, so the views update from the first tick.
        playerHandler.post(playerRunnable);
        chatMessage.setMediaPlayerState(1);
        if (btnPlay != null)
        {
            btnPlay.setEnabled(true);
            btnPlay.setAlpha(1.0f);
            btnPlay.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_36dp));
        }
    }

    /**
     * Ends playback without resetting views or message state; clear() does that on top of this.
     */
    public void stop()
    {
        Log.d("LOGAUDIOPLAYER2", "stop");
        // The polling runnable is removed before release, so it does not query a released player.
        // The field is not set to null, so later calls throw and are caught.
        playerHandler.removeCallbacks(playerRunnable);
        if (mediaPlayer != null)
        {
            try
            {
                mediaPlayer.release();
            }
            catch (Exception e) { }
        }
        // Tells the owner that playback ended, after the player is released.
        audioPlayerInterface.onStopMediaPlayer();
    }

    /**
     * Sets state 1 before starting, so the runnable's state check passes. The runnable is posted
     * even if start() throws, and then takes its stopped branch and asks the owner to stop.
     */
    public void resume()
    {
        Log.d("LOGAUDIOPLAYER2", "resume");
        try {
            if (btnPlay != null)
            {
                btnPlay.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_36dp));
            }
            chatMessage.setMediaPlayerState(1);
            mediaPlayer.start();
        }
        catch (Exception e) { }
        playerHandler.postDelayed(playerRunnable, 100);
    }

    /**
     * State 2 is set first, so a stream still preparing will not auto-start in startPrepared(),
     * and the runnable's stopped branch will not rewind progress.
     */
    public void pause()
    {
        Log.d("LOGAUDIOPLAYER2", "pause");
        try {
            if (btnPlay != null)
            {
                btnPlay.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_36dp));
            }
            chatMessage.setMediaPlayerState(2);
            playerHandler.removeCallbacks(playerRunnable);
            mediaPlayer.pause();
        }
        catch (Exception e) { }
    }

    /**
     * Stops the player and returns the views to idle: the saved progress, the full duration and
     * the play icon.
     */
    public void clear()
    {
        Log.d("LOGAUDIOPLAYER2", "clear");
        stop();
        if (txtDuration != null)
        {
            int mediaDuration = chatMessage.getMediaDuration();
            // The message duration is in seconds here, not milliseconds; example: 125 gives
            // "02:05".
            txtDuration.setText(String.format("%02d:%02d", TimeUnit.SECONDS.toMinutes(mediaDuration),
                    TimeUnit.SECONDS.toSeconds(mediaDuration) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(mediaDuration))));
        }
        if (seekBar != null)
        {
            seekBar.setProgress(chatMessage.getProgress());
            // Removing the listener and dropping the reference keeps later drags on this bar from
            // reaching this player.
            seekBar.setOnSeekBarChangeListener(null);
            seekBar = null;
        }
        if (btnPlay != null)
        {
            btnPlay.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_36dp));
        }
        if (chatMessage != null)
        {
            chatMessage.setMediaPlayerState(0);
        }
    }

    /**
     * Called as list rows are rebound, with the message and views now shown in a row.
     */
    public void onScroll(ChatMessage chatMessage, AppCompatSeekBar seekBar, ImageButton btnPlay, TextView txtDuration)
    {
        // The bar this player drives now shows a different message: detach the views and paint
        // them with that message's idle state.
        if (this.seekBar == seekBar && this.chatMessage.getSeq() != chatMessage.getSeq())
        {
            Log.d("LOGAUDIOPLAYER2", "onScroll 1");
            this.seekBar = null;
            this.btnPlay = null;
            this.txtDuration = null;
            seekBar.setProgress(chatMessage.getProgress());
            btnPlay.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_36dp));
            int mediaDuration = chatMessage.getMediaDuration();
            txtDuration.setText(String.format("%02d:%02d", TimeUnit.SECONDS.toMinutes(mediaDuration),
                    TimeUnit.SECONDS.toSeconds(mediaDuration) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(mediaDuration))));
        }
        else if (this.seekBar == null && this.chatMessage.getSeq() == chatMessage.getSeq())
        {
            Log.d("LOGAUDIOPLAYER2", "onScroll 2");
            this.seekBar = seekBar;
            this.btnPlay = btnPlay;
            this.txtDuration = txtDuration;
            this.seekBar.setProgress(this.chatMessage.getProgress());
            if (this.chatMessage.getMediaPlayerState() == 1)
            {
                this.btnPlay.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_pause_36dp));
            }
            else
            {
                this.btnPlay.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_36dp));
            }
        }
        else if (this.seekBar != seekBar)
        {
            Log.d("LOGAUDIOPLAYER2", "onScroll 3");
            seekBar.setProgress(chatMessage.getProgress());
            btnPlay.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_36dp));
            int mediaDuration = chatMessage.getMediaDuration();
            txtDuration.setText(String.format("%02d:%02d", TimeUnit.SECONDS.toMinutes(mediaDuration),
                    TimeUnit.SECONDS.toSeconds(mediaDuration) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(mediaDuration))));
        }
    }

    public ImageButton getBtnPlay()
    {
        return btnPlay;
    }

    public void setBtnPlay(ImageButton btnPlay)
    {
        this.btnPlay = btnPlay;
    }

    public ChatMessage getChatMessage()
    {
        return chatMessage;
    }

    public void setChatMessage(ChatMessage chatMessage)
    {
        this.chatMessage = chatMessage;
    }

    public TextView getTxtDuration()
    {
        return txtDuration;
    }

    public void setTxtDuration(TextView txtDuration)
    {
        this.txtDuration = txtDuration;
    }

    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    public AppCompatSeekBar getSeekBar()
    {
        return seekBar;
    }

    public void setSeekBar(AppCompatSeekBar seekBar)
    {
        this.seekBar = seekBar;
    }

    /**
     * Returns false when there is no player or it has been released, because the call then throws
     * and is caught.
     */
    public boolean isPlaying()
    {
        if (mediaPlayer != null)
        {
            try
            {
                if (mediaPlayer.isPlaying())
                {
                    return true;
                }
            }
            catch (Exception e)
            {

            }
        }
        return false;
    }

    /**
     * Returns 0 when there is no player or the call fails.
     */
    public int getCurrentPositionMs()
    {
        if (mediaPlayer != null)
        {
            try
            {
                return mediaPlayer.getCurrentPosition();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Seeks to an absolute position in milliseconds and refreshes the percent and label without
     * starting playback; example: 30000 of 120000 ms sets the bar to 25.
     */
    public void setCurrentPositionMs(int position)
    {
        if (mediaPlayer != null)
        {
            try
            {
                mediaPlayer.seekTo(position);
                int progress = mediaPlayer.getCurrentPosition();
                int duration = mediaPlayer.getDuration();
                this.position = progress * 100 / Math.max(duration, 1);
                if (seekBar != null)
                {
                    seekBar.setProgress(this.position);
                }
                if (txtDuration != null)
                {
                    txtDuration.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) progress),
                            TimeUnit.MILLISECONDS.toSeconds((long) progress) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) progress))));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callbacks to the owner of this player; the code here calls stopMediaPlayer() at the end of
     * playback or after the missing-audio dialog, and onStopMediaPlayer() from stop().
     */
    public interface AudioPlayerInterface
    {
        void startMediaPlayer(ChatMessage chatMessage, ChatViewHolder holder);
        void resumeMediaPlayer(ChatMessage chatMessage, ChatViewHolder holder);
        void pauseMediaPlayer(ChatMessage chatMessage, ChatViewHolder holder);
        void stopMediaPlayer();
        void onStopMediaPlayer();
        AudioPlayer getAudioPlayer();
    }
}
