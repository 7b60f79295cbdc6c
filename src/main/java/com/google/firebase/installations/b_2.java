package com.google.firebase.installations;

import tv.ip.my.activities.BaseVideoActivity;
import tv.ip.my.activities.MetaverseUiTask;

/**
 * Runnable of the metaverse state task, run on the UI thread (kind 2; b is the video activity,
 * c the share flag): the metaverse of the channel opens (MetaverseUiTask 0), as the state task's
 * other branch closes it.
 */
public final class b_2 implements Runnable {
    public final int a;
    public final Object b;
    public final Object c;

    public b_2(int kind, Object activity, Object value) {
        this.a = kind;
        this.b = activity;
        this.c = value;
    }

    @Override
    public final void run() {
        if (this.a == 2) {
            new MetaverseUiTask((BaseVideoActivity) this.b, 0).run();
        }
    }
}
