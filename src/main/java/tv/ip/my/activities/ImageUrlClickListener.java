/*
 * Turns a click into playback of a URL fixed at construction. Every mode, the default included,
 * calls playVideo with that same URL, so the mode value does not change the result.
 */
package tv.ip.my.activities;

import android.view.View;

public final class ImageUrlClickListener implements View.OnClickListener {
    public final int mode;
    public final MyImageViewActivity activity;
    public final String url;

    public ImageUrlClickListener(MyImageViewActivity activity, String url, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.url = url;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        String url = this.url;
        MyImageViewActivity activity = this.activity;
        // Case 0 and the default branch run the same call, so any mode value plays the URL.
        switch (mode) {
            case 0:
                activity.playVideo(url);
                return;
            default:
                activity.playVideo(url);
                return;
        }
    }
}
