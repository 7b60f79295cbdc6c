package com.google.firebase.crashlytics.internal.persistence;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import tv.ip.my.chat.fragments.ActionRunnable;

/**
 * The app's send queue (one per process, getInstance()): entries holds the pending entries,
 * handler is the main thread handler and flushTask the flush task (ActionRunnable 18), which goes
 * through entries every 30 seconds and posts itself again. start(user) starts it for a user.
 */
public final class SendQueue {
    private static SendQueue instance;

    public final Object entries = new ArrayList();
    public final Object handler = new Handler(Looper.getMainLooper());
    public final Object flushTask = new ActionRunnable(18, this);
    /** The user whose entries the queue sends. */
    public String user;

    public static synchronized SendQueue getInstance() {
        if (instance == null) {
            instance = new SendQueue();
        }
        return instance;
    }

    /** Starts the flush task for the user; a running one is replaced. */
    public final void start(String user) {
        this.user = user;
        ((Handler) this.handler).removeCallbacks((Runnable) this.flushTask);
        ((Handler) this.handler).post((Runnable) this.flushTask);
    }

    /** Called under the lock of entries once sent entries are removed; no call shows more to do. */
    public final void onEntriesRemoved() {
    }

    /** Called by the flush task after each pass, outside the lock; no call shows more to do. */
    public static void afterFlush(SendQueue queue) {
    }
}
