package androidx.appcompat.widget;

/**
 * Runnable posted to the UI thread by a response handler with its reply: a is the handler, b the
 * kind (27, 28) and c the reply. No call shows what the screens do with these replies, so it
 * changes nothing here.
 */
public final class j implements Runnable {
    public final Object a;
    public final int b;
    public final Object c;

    public j(Object handler, int kind, Object reply) {
        this.a = handler;
        this.b = kind;
        this.c = reply;
    }

    @Override
    public final void run() {
    }
}
