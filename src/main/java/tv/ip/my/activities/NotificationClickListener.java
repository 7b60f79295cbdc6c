package tv.ip.my.activities;

import android.view.View;

/**
 * Clicks of the invite screen: mode 0 is the toolbar's navigation button and closes the screen,
 * mode 1 opens the invite's channel and closes the screen.
 */
public final class NotificationClickListener implements View.OnClickListener {
    public final NotificationActivity activity;
    public final int mode;

    public NotificationClickListener(NotificationActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        if (mode == 1) {
            activity.openChannel(activity.notification.channel, null);
        }
        activity.finish();
    }
}
