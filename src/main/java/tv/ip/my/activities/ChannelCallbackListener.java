/*
 * An Action that, when executed, switches the host activity to another tab; the type given at
 * construction picks the tab, with 0 selecting tab 8 and any other value tab 5.
 */
package tv.ip.my.activities;

import tv.ip.my.util.Action;

public final class ChannelCallbackListener implements Action {
    public final int type;
    public final ChannelActivity activity;

    public ChannelCallbackListener(ChannelActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void execute() {
        int type = this.type;
        HostActivity activity = this.activity;
        switch (type) {
            case 0:
                {
                    activity.switchTab(8);
                    return;
                }
            default:
                {
                    activity.switchTab(5);
                    return;
                }
        }
    }
}
