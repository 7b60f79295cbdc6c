package androidx.core.app;

/**
 * Observer of the app's EventBus (events are Pair of name and Bundle) for one screen: the kind in
 * a picks the screen in b (20 conversation list, 21 incoming call, 23 channel list). None of
 * these screens' calls shows which events they act on, so an event changes nothing here.
 */
public final class f implements androidx.lifecycle.Observer<Object> {
    public final int a;
    public final Object b;

    public f(int kind, Object owner) {
        this.a = kind;
        this.b = owner;
    }

    @Override
    public final void onChanged(Object event) {
    }
}
