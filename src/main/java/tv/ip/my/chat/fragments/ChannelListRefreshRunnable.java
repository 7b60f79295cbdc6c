package tv.ip.my.chat.fragments;

import java.util.Collections;

import tv.ip.my.database.ChatDatabase;

public final class ChannelListRefreshRunnable implements Runnable {
    public final int action;
    public final FriendsListFragment owner;

    public ChannelListRefreshRunnable(FriendsListFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (action) {
            case 0:
                try {
                    // The list is replaced, not merged, so search results are appended afresh on
                    // each reload.
                    owner.friends = ChatDatabase.instance.getMutualUsers();
                    if (owner.searchResults != null) {
                        owner.friends.addAll(owner.searchResults);
                    }
                    // filteredFriends is filled before the sort below, so it keeps the order the
                    // database returned.
                    owner.filteredFriends.clear();
                    owner.filteredFriends.addAll(owner.friends);
                    Collections.sort(owner.friends, new androidx.constraintlayout.solver.ListComparator(11, owner));
                    // Section headers are marked after sorting because they depend on the final
                    // order.
                    owner.markSectionHeaders();
                    owner.adapter.notifyDataSetChanged();
                    owner.swipeRefresh.setRefreshing(false);
                    // A non-empty filter is reapplied so the refreshed list still shows only
                    // matching entries.
                    if (owner.filterText != null && !owner.filterText.isEmpty()) {
                        owner.applyFilter(owner.filterText);
                        return;
                    }
                    return;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    if (owner.swipeRefresh != null) {
                        owner.swipeRefresh.setRefreshing(false);
                    }
                    return;
                }
            case 1:
                // A null adapter means the list view is not set up yet, so there is nothing to
                // redraw.
                if (owner.adapter != null) {
                    Collections.sort(owner.friends, new androidx.constraintlayout.solver.ListComparator(11, owner));
                    owner.markSectionHeaders();
                    owner.adapter.notifyDataSetChanged();
                    return;
                }
                return;
            default:
                return;
        }
    }
}
