package androidx.recyclerview.widget;

/**
 * Scroll listener of the channel list's RecyclerView (kind 1); owner is the fragment. Paging is done
 * by the adapter when the last row binds, so a scroll changes nothing here.
 */
public final class RecyclerScrollListener extends RecyclerView.OnScrollListener {
    public final int kind;
    public final Object owner;

    public RecyclerScrollListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }
}
