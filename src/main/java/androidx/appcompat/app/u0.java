package androidx.appcompat.app;

import tv.ip.my.controller.GroupListener;

/**
 * Runnable posted to the main thread; the kind in b picks the action, a is the poster and c the
 * value it passes on. 16, 17: a rooms or categories request of a GroupResponseHandler failed,
 * and its listener (c) is told that the refresh ended. Kinds without a case here (18, 20, 21) do
 * nothing when run.
 */
public final class u0 implements Runnable {
    public final Object a;
    public final int b;
    public final Object c;

    public u0(Object poster, int kind, Object value) {
        this.a = poster;
        this.b = kind;
        this.c = value;
    }

    @Override
    public final void run() {
        switch (this.b) {
            case 16:
            case 17:
                ((GroupListener) this.c).onGroupsRefreshed();
                return;
            default:
                return;
        }
    }
}
