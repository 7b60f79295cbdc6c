package com.google.firebase.installations;

/**
 * Runnable of the metaverse state task, run on the UI thread (kind 2; b is the video activity,
 * c the share flag). The task refreshes the activity's UI itself right after posting it, and no
 * call shows more to do here.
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
    }
}
