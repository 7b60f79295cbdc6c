package androidx.recyclerview.widget;

/**
 * Scroll listener of the channel list's RecyclerView (kind 1); b is the fragment. Paging is done
 * by the adapter when the last row binds, so a scroll changes nothing here.
 */
public final class m extends RecyclerView.OnScrollListener {
    public final int a;
    public final Object b;

    public m(int kind, Object owner) {
        this.a = kind;
        this.b = owner;
    }
}
