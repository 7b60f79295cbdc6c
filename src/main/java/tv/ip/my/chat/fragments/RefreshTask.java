/*
 * Updates a conversation list fragment, running one of two actions fixed at construction. Action 0
 * reloads conversations from the database, replaces the list items, stops the refresh spinner,
 * hides the empty view when there are conversations and reapplies any non-empty search filter.
 * Other actions notify the adapter and, when the host is exactly MyMainActivity, ask it to
 * schedule a refresh.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import android.widget.BaseAdapter;

import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.database.ChatDatabase;

public final class RefreshTask implements Runnable {
    public final int action;
    public final ConversationListFragment2 fragment;
    public RefreshTask(ConversationListFragment2 conversationListFragment2, int action) {
        this.action = action;
        this.fragment = conversationListFragment2;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0: {
                try {
                    this.fragment.conversations = ChatDatabase.instance.getConversations();
                    this.fragment.items.clear();
                    this.fragment.items.addAll(this.fragment.conversations);
                    this.fragment.adapter.notifyDataSetChanged();
                    this.fragment.swipeRefresh.setRefreshing(false);
                    // The empty view is only hidden here, never shown, so an empty result leaves
                    // it as it was.
                    if (this.fragment.conversations.size() > 0) this.fragment.emptyView.setVisibility(View.GONE);
                    // Filtering runs after the full list is loaded, so an active search survives
                    // the reload.
                    if (this.fragment.searchText == null || this.fragment.searchText.isEmpty()) return;
                    this.fragment.applyFilter(this.fragment.searchText);
                    return;
                }
                catch (Exception exception) {
                    // Any failure is printed, and the list keeps whatever state it had reached.
                    exception.printStackTrace();
                }
                return;
            }
            default: {
                BaseAdapter adapter = this.fragment.adapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                try {
                    if (this.fragment.getActivity() == null) return;
                    // Canonical class names are compared, so a subclass of MyMainActivity does not
                    // match.
                    if (!this.fragment.getActivity().getClass().getCanonicalName().equalsIgnoreCase(MyMainActivity.class.getCanonicalName())) return;
                    ((MyMainActivity) this.fragment.getActivity()).scheduleRefresh(false);
                    return;
                }
                catch (Exception exception) {
                    exception.printStackTrace();
                }
            }
        }
    }
}
