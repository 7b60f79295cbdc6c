package androidx.appcompat.view.menu;

import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Runnable that tells a RecyclerView's adapter that its data changed. While the view is
 * computing a layout the change may not be announced, so the runnable posts itself again.
 */
public final class g implements Runnable {
    public final Object a;
    public final RecyclerView b;
    public final RecyclerView.Adapter c;
    public final Handler d;
    public final int e;

    public g(Object owner, RecyclerView recyclerView, RecyclerView.Adapter adapter, Handler handler, int kind) {
        this.a = owner;
        this.b = recyclerView;
        this.c = adapter;
        this.d = handler;
        this.e = kind;
    }

    @Override
    public final void run() {
        if (this.b.isComputingLayout()) {
            this.d.post(this);
            return;
        }
        this.c.notifyDataSetChanged();
    }
}
