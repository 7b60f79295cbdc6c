/*
 * A Runnable that refreshes one of two lists, chosen by type, and passes the boolean through. Type
 * 0 takes a CallbackDispatcher whose target is the host activity. It forwards the flag to the
 * audience list fragment if one is registered and redraws it, then refreshes the host's user list.
 * Any other type reloads a channel list fragment and may scroll it to the top.
 */
package tv.ip.my.activities;

import androidx.recyclerview.widget.RecyclerView;

import tv.ip.my.chat.fragments.AudienceListFragment;
import tv.ip.my.chat.fragments.ChannelListFragment;

public final class ListUpdateRunnable implements Runnable {
    public final int type;
    public final Object target;
    public final boolean flag;

    public ListUpdateRunnable(int type, Object target, boolean flag) {
        this.type = type;
        this.target = target;
        this.flag = flag;
    }

    @Override
    public final void run() {
        int type = this.type;
        boolean flag = this.flag;
        Object target = this.target;
        switch (type) {
            case 0:
                {
                    CallbackDispatcher callbackDispatcher = (CallbackDispatcher) target;
                    UserListListener listener = ((HostActivity) callbackDispatcher.target).userListListener;
                    // With no registered listener the adapter is skipped, but refreshUserList
                    // below still runs.
                    if (listener != null) {
                        AudienceListFragment audienceListFragment = (AudienceListFragment) listener;
                        audienceListFragment.pendingUpdate = flag;
                        audienceListFragment.adapter.notifyDataSetChanged();
                    }
                    ((HostActivity) callbackDispatcher.target).refreshUserList();
                    return;
                }
            default:
                {
                    ChannelListFragment channelListFragment = (ChannelListFragment) target;
                    // refreshPending is cleared before the reload starts rather than after it.
                    channelListFragment.refreshPending = false;
                    channelListFragment.loadChannels();
                    // scrollToPosition(0) runs only when flag is set, at least one channel is loaded and the
                    // recycler exists.
                    if (flag && !channelListFragment.channels.isEmpty()) {
                        RecyclerView recyclerView = channelListFragment.channelRecycler;
                        if (recyclerView != null) {
                            recyclerView.scrollToPosition(0);
                        }
                    }
                    return;
                }
        }
    }
}
