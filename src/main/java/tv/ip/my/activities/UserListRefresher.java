/*
 * Mode 0 shows the swipe-refresh spinner and, 30 seconds later on the current thread's looper,
 * runs UiTaskRunnable mode 15 with this runnable. Any other mode tells the list adapter, if one
 * exists, that its data changed.
 */
package tv.ip.my.activities;

import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

public final class UserListRefresher implements Runnable
{
	public final int mode;
	public final MyUserListActivity activity;

	public UserListRefresher(final MyUserListActivity activity, final int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch (mode) {
			case 0: {
				this.activity.swipeRefresh.setRefreshing(true);
				new Handler(Looper.myLooper()).postDelayed(new UiTaskRunnable(15, this), 30000L);
				return;
			}
			default: {
				final BaseAdapter adapter = this.activity.adapter;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				return;
			}
		}
	}
}
