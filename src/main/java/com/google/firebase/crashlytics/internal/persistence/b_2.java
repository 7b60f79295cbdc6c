package com.google.firebase.crashlytics.internal.persistence;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import tv.ip.my.chat.fragments.ActionRunnable;

/**
 * The app's send queue (one per process, j()): e_2 holds the pending entries, f_2 is the main
 * thread handler and g the flush task (ActionRunnable 18), which goes through e_2 every 30 seconds
 * and posts itself again. q(user) starts it for a user.
 */
public final class b_2 {
    private static b_2 instance;

    public final Object e_2 = new ArrayList();
    public final Object f_2 = new Handler(Looper.getMainLooper());
    public final Object g = new ActionRunnable(18, this);
    /** The user whose entries the queue sends. */
    public String user;

    public static synchronized b_2 j() {
        if (instance == null) {
            instance = new b_2();
        }
        return instance;
    }

    /** Starts the flush task for the user; a running one is replaced. */
    public final void q(String user) {
        this.user = user;
        ((Handler) this.f_2).removeCallbacks((Runnable) this.g);
        ((Handler) this.f_2).post((Runnable) this.g);
    }

    /** Called under the lock of e_2 once sent entries are removed; no call shows more to do. */
    public final void p() {
    }

    /** Called by the flush task after each pass, outside the lock; no call shows more to do. */
    public static void a(b_2 queue) {
    }
}
