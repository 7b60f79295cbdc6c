package com.google.android.material.behavior;

/**
 * UI step of a finished file transfer, run on the activity's thread (kind 1): a is the stream
 * listener of the transfer, b the file and c whether it succeeded. The handler has already
 * cleared the activity's transfer, and no call shows more to do here.
 */
public final class b_2 implements Runnable {
    public final Object a;
    public final Object b;
    public final Object c;
    public final int d;

    public b_2(Object listener, Object file, Object success, int kind) {
        this.a = listener;
        this.b = file;
        this.c = success;
        this.d = kind;
    }

    @Override
    public final void run() {
    }
}
