/*
 * Runs one of four steps on a ChannelListFragment. Action 0 waits for the controller's categories:
 * once more than two exist, it copies them, posts an adapter update and opens the last channel.
 * Otherwise it reposts loadTask after 300 ms. Either way it then hides the category selector for
 * three or fewer categories and shows it again once the count grows. Action 1 reopens the last
 * channel and counts a retry. Action 2 shows the channel list, and any other action starts a
 * search.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import java.util.ArrayList;

import tv.ip.my.controller.ChatController;

public final class MessageLoadRunnable implements Runnable {
    public final int action;
    public final ChannelListFragment target;

    public MessageLoadRunnable(ChannelListFragment target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public final void run() {
        int action = this.action;
        ChannelListFragment target = this.target;
        switch (action) {
            case 0:
                // Removing first leaves at most one pending loadTask, whether or not it is
                // reposted below.
                target.loadHandler.removeCallbacks(target.loadTask);
                ChatController chatController = target.controller;
                // Each read copies the controller's list first, so size and addAll work on
                // snapshots.
                if (new ArrayList(chatController.categories).size() > 2) {
                    target.categories.clear();
                    ChatController chatController2 = target.controller;
                    target.categories.addAll(new ArrayList(chatController2.categories));
                    target.postAdapterUpdate(target.mainHandler, target.categoryRecycler, target.categoryAdapter);
                    target.controller.openChannel("", target.controller.lastChannel);
                }
                else {
                    target.loadHandler.postDelayed(target.loadTask, 300L);
                }
                if (target.categories.size() <= 3) {
                    // fewCategories records that the selector is hidden, so showCategorySelector
                    // runs only once, when the count rises above three again.
                    target.fewCategories = true;
                    target.hideCategorySelector();
                    return;
                }
                if (target.fewCategories) {
                    target.fewCategories = false;
                    target.showCategorySelector();
                    return;
                }
                return;
            case 1:
                target.controller.openChannel("", target.controller.lastChannel);
                // Counts reopen attempts; the counter is only increased here.
                target.emptyRetryCount++;
                return;
            case 2:
                target.channelRecycler.setVisibility(View.VISIBLE);
                return;
            default:
                // The offset is reset before searching with searchQuery; the visibility state and
                // refreshPending change only if openChannel returns true.
                target.scrollOffset = 0;
                if (target.controller.openChannel(target.searchQuery, "search")) {
                    target.setVisibilityState(true, false);
                    target.refreshPending = true;
                    return;
                }
                return;
        }
    }
}
