package com.google.firebase.installations;

import tv.ip.my.activities.BaseVideoActivity;
import tv.ip.my.activities.MetaverseUiTask;

/**
 * Runnable of the metaverse state task, run on the UI thread (kind 2; activity is the video
 * activity, shareFlag the share flag): the metaverse of the channel opens (MetaverseUiTask 0), as
 * the state task's other branch closes it.
 */
public final class MetaverseOpenRunnable implements Runnable {
    public final int kind;
    public final Object activity;
    public final Object shareFlag;

    public MetaverseOpenRunnable(int kind, Object activity, Object shareFlag) {
        this.kind = kind;
        this.activity = activity;
        this.shareFlag = shareFlag;
    }

    @Override
    public final void run() {
        if (this.kind == 2) {
            new MetaverseUiTask((BaseVideoActivity) this.activity, 0).run();
        }
    }
}
