/*
 * Asks the host activity's info listener to schedule an update. When the listener is null the task
 * does nothing; when set, it must be a ChannelOptionsFragment because of the cast.
 */
package tv.ip.my.activities;

import tv.ip.my.chat.fragments.ChannelOptionsFragment;

public final class FragmentRefreshTask
implements Runnable {
    public final HostActivity activity;

    public FragmentRefreshTask(HostActivity hostActivity) {
        this.activity = hostActivity;
    }

    @Override
    public final void run() {
        if (this.activity.infoListener != null) {
            ((ChannelOptionsFragment)this.activity.infoListener).scheduleUpdate();
        }
    }
}
