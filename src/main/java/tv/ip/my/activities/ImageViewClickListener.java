/*
 * Handles the buttons of the image viewer screen, with the mode picking the action. Mode 0 picks
 * media or closes, mode 1 does nothing, mode 2 returns the chosen media to the caller, and any
 * other mode plays the file at imageFilePath.
 */
package tv.ip.my.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

public final class ImageViewClickListener implements View.OnClickListener {
    public final int mode;
    public final MyImageViewActivity activity;

    public ImageViewClickListener(MyImageViewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        MyImageViewActivity activity = this.activity;
        switch (mode) {
            case 0:
                // With requestPickImage set, this click opens the media picker again instead of
                // closing the screen.
                if (activity.requestPickImage) {
                    activity.pickMedia();
                } else {
                    activity.finish();
                }
                return;
            case 1:
                return;
            case 2:
                // A result is set only when a media URI exists, so the caller receives RESULT_OK
                // with data and a "mime" extra, or no result at all.
                if (activity.mediaUri != null) {
                    Intent intent = new Intent();
                    intent.setData(activity.mediaUri);
                    intent.putExtra("mime", activity.mimeType);
                    activity.setResult(Activity.RESULT_OK, intent);
                }
                activity.finish();
                return;
            default:
                activity.playVideo(activity.imageFilePath);
                return;
        }
    }
}
