/*
 * Checks off the UI thread whether a remote audio track's URL answers with a positive content
 * length. Then, back on the UI thread, it either starts playback through the controller or
 * re-enables the play button and shows a missing-audio dialog. The URL comes from the controller's
 * track, and the execute arguments are ignored. Returning the URI rather than a flag lets null
 * stand for a failed connection and for a zero or unknown length alike.
 */
package tv.ip.my.util;

import android.app.AlertDialog;
import android.os.AsyncTask;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import tv.ip.box.R;
import tv.ip.my.activities.DialogClickListener4;

public final class AudioCheckTask extends AsyncTask<String, Object, String> {
    public final AudioPlayerController controller;

    public AudioCheckTask(AudioPlayerController controller) {
        this.controller = controller;
    }

    @Override
    public String doInBackground(String... urls) {
        AudioPlayerController controller = this.controller;
        URLConnection conn = null;

        try {
            URL url = new URL(controller.track.mediaUri);
            conn = url.openConnection();
            conn.connect();
            // getContentLength gives -1 when the length is unknown, so an unknown length counts as
            // missing, just like zero.
            int length = conn.getContentLength();

            if (length > 0) {
                return controller.track.mediaUri;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Only HTTP connections have disconnect; other connection types are not closed here.
            if (conn instanceof HttpURLConnection) {
                ((HttpURLConnection) conn).disconnect();
            }
        }

        return null;
    }

    @Override
    public void onPostExecute(String result) {
        AudioPlayerController controller = this.controller;

        if (result != null) {
            controller.startPlayback();
        } else {
            // The controller's constructor dimmed and disabled the button while this check ran, so
            // it is restored before the dialog appears.
            if (controller.playButton != null) {
                controller.playButton.setEnabled(true);
                controller.playButton.setAlpha(1f);
            }

            AlertDialog dialog = new AlertDialog.Builder(controller.context)
                    .setTitle(R.string.audio_missing_dialog_title)
                    .setMessage(R.string.audio_missing_dialog_text)
                    .setPositiveButton(R.string.close, new DialogClickListener4(17, this))
                    .create();

            // However the dialog is dismissed, the player callbacks are asked to refresh the UI.
            dialog.setOnDismissListener(new DialogDismissHandler(0, this));
            dialog.show();
        }
    }
}
