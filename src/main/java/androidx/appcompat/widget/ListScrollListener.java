package androidx.appcompat.widget;

import android.widget.AbsListView;

import tv.ip.my.activities.MyUserListActivity;
import tv.ip.my.chat.fragments.BanListFragment;

/**
 * Scroll listener of a list; the kind picks the screen in owner. 2 and 3 keep the range of the
 * rows on screen. Kinds without a case here (1, 4 to 9) show no action on a scroll.
 */
public final class ListScrollListener implements AbsListView.OnScrollListener {
    public final int kind;
    public final Object owner;

    public ListScrollListener(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Once the list rests, the details of the users on screen are brought up to date.
        if (this.kind == 2 && scrollState == SCROLL_STATE_IDLE) {
            ((MyUserListActivity) this.owner).loadVisibleItems();
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.kind == 2) {
            MyUserListActivity activity = (MyUserListActivity) this.owner;
            activity.visibleStart = firstVisibleItem;
            activity.visibleEnd = firstVisibleItem + visibleItemCount - 1;
        } else if (this.kind == 3) {
            BanListFragment fragment = (BanListFragment) this.owner;
            fragment.firstVisible = firstVisibleItem;
            fragment.pendingIndex = firstVisibleItem + visibleItemCount - 1;
        }
    }
}
