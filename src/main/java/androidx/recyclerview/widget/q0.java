package androidx.recyclerview.widget;

/**
 * Result callback of the permission request of the Djinni setup (b is the fragment). No call
 * shows what the fragment does with the result, so it changes nothing here.
 */
public final class q0 implements androidx.activity.result.ActivityResultCallback<Object> {
    public final int a;
    public final Object b;

    public q0(int kind, Object owner) {
        this.a = kind;
        this.b = owner;
    }

    @Override
    public final void onActivityResult(Object result) {
    }
}
