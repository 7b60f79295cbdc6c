package androidx.appcompat.view.menu;

import android.os.Handler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Runnable that tells a RecyclerView's adapter that its data changed. While the view is
 * computing a layout the change may not be announced, so the runnable posts itself again.
 */
public final class NotifyChangedRunnable implements Runnable {
    public final Object owner;
    public final RecyclerView recyclerView;
    public final RecyclerView.Adapter adapter;
    public final Handler handler;
    public final int kind;

    public NotifyChangedRunnable(Object owner, RecyclerView recyclerView, RecyclerView.Adapter adapter, Handler handler, int kind) {
        this.owner = owner;
        this.recyclerView = recyclerView;
        this.adapter = adapter;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (this.recyclerView.isComputingLayout()) {
            this.handler.post(this);
            return;
        }
        this.adapter.notifyDataSetChanged();
    }
}
