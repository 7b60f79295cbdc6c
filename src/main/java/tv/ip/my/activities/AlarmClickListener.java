/*
 * Handles the clicks on the channel event alarm screen. The mode given at construction picks the
 * action: modes 0 and 1 both dismiss the alarm, and any other mode opens the alarm's channel.
 */
package tv.ip.my.activities;

import android.view.View;

/**
 * Each instance is bound to one activity and one fixed mode, so a single class can serve several
 * buttons on the same screen.
 */
public final class AlarmClickListener implements View.OnClickListener {
    public final int mode;
    public final ChannelEventAlarmActivity activity;

    public AlarmClickListener(ChannelEventAlarmActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        ChannelEventAlarmActivity activity = this.activity;
        switch (mode) {
            case 0:
                activity.dismissAlarm();
                return;
            case 1:
                activity.dismissAlarm();
                return;
            default:
                try {
                    // Audio focus is given up before the channel opens. A failure here is only
                    // logged, so the channel still opens and the screen still closes.
                    activity.audioManager.abandonAudioFocus(activity.audioFocusListener);
                } catch (Exception exception) {
                    exception.printStackTrace();
                }
                activity.openChannel(activity.channel, null);
                activity.finish();
                return;
        }
    }
}
