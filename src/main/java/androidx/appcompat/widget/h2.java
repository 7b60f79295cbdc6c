package androidx.appcompat.widget;

import android.widget.AbsListView;

import tv.ip.my.activities.MyUserListActivity;
import tv.ip.my.chat.fragments.BanListFragment;

/**
 * Scroll listener of a list; the kind in a picks the screen in b. 2 and 3 keep the range of the
 * rows on screen. Kinds without a case here (1, 4 to 9) show no action on a scroll.
 */
public final class h2 implements AbsListView.OnScrollListener {
    public final int a;
    public final Object b;

    public h2(int kind, Object owner) {
        this.a = kind;
        this.b = owner;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Once the list rests, the details of the users on screen are brought up to date.
        if (this.a == 2 && scrollState == SCROLL_STATE_IDLE) {
            ((MyUserListActivity) this.b).loadVisibleItems();
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (this.a == 2) {
            MyUserListActivity activity = (MyUserListActivity) this.b;
            activity.visibleStart = firstVisibleItem;
            activity.visibleEnd = firstVisibleItem + visibleItemCount - 1;
        } else if (this.a == 3) {
            BanListFragment fragment = (BanListFragment) this.b;
            fragment.firstVisible = firstVisibleItem;
            fragment.pendingIndex = firstVisibleItem + visibleItemCount - 1;
        }
    }
}
