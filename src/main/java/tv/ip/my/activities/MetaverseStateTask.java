/*
 * Shows or tears down the metaverse view for a video activity, and does nothing once the activity
 * is gone. With showFlag set, it posts an open runnable carrying shareFlag to the UI thread and
 * refreshes the UI. Otherwise, if the metaverse fragment is attached, it notifies every registered
 * listener of dismissal and, when shareFlag is set, posts the finished-dialog task.
 */
package tv.ip.my.activities;

import java.util.Set;

import tv.ip.my.metaverse.Metaverse;
import tv.ip.my.metaverse.MetaverseListener;

public final class MetaverseStateTask implements Runnable {
    public final BaseVideoActivity activity;
    public final boolean showFlag;
    public final boolean shareFlag;

    public MetaverseStateTask(BaseVideoActivity baseVideoActivity, boolean z, boolean z2) {
        this.activity = baseVideoActivity;
        this.showFlag = z;
        this.shareFlag = z2;
    }

    @Override
    public void run() {
        BaseVideoActivity baseVideoActivity = this.activity;
        if (!baseVideoActivity.isActivityGone()) {
            if (this.showFlag) {
                // The gone check is repeated before posting work to the UI thread.
                if (!baseVideoActivity.isActivityGone()) {
                    baseVideoActivity.runOnUiThread(new com.google.firebase.installations.MetaverseOpenRunnable(2, baseVideoActivity, this.shareFlag));
                    baseVideoActivity.refreshUi(baseVideoActivity);
                }
            } else if (baseVideoActivity.getSupportFragmentManager().findFragmentByTag("METAVERSE_TAG") != null) {
                for (MetaverseListener dismissed : Metaverse.listeners) {
                    dismissed.onDismissed();
                }
                if (this.shareFlag && !baseVideoActivity.isActivityGone()) {
                    // actionId 5 of MetaverseUiTask builds the non-cancellable finished dialog.
                    baseVideoActivity.runOnUiThread(new MetaverseUiTask(baseVideoActivity, 5));
                    baseVideoActivity.refreshUi(baseVideoActivity);
                }
            }
        }
    }
}
