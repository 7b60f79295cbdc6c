package androidx.appcompat.widget;

/**
 * Runnable posted to the UI thread by a response handler with its reply: handler is the handler,
 * kind the kind (27, 28) and reply the reply. No call shows what the screens do with these replies, so it
 * changes nothing here.
 */
public final class ReplyRunnable implements Runnable {
    public final Object handler;
    public final int kind;
    public final Object reply;

    public ReplyRunnable(Object handler, int kind, Object reply) {
        this.handler = handler;
        this.kind = kind;
        this.reply = reply;
    }

    @Override
    public final void run() {
    }
}
