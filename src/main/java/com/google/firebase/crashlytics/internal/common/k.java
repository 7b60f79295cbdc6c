/*
 * Callable that returns null at once when field m of controller c is non-null with its e flag set;
 * otherwise it passes the stored timestamp and session id to c.i.b.h, then returns null.
 */
package com.google.firebase.crashlytics.internal.common;

import java.util.concurrent.Callable;

public final class k implements Callable {
    public final n c;
    public final long a;
    public final String b;

    public k(n controller, long timestamp, String sessionId) {
        this.c = controller;
        this.a = timestamp;
        this.b = sessionId;
    }

    @Override
    public final Object call() {
        s handler = this.c.m;
        if (handler != null && handler.e.get()) {
            return null;
        }
        this.c.i.b.h(this.a, this.b);
        return null;
    }
}
