/*
 * Updates a list row after a response delivered through ResponseHandler, reaching the row, item
 * and adapter through activity.target cast to ItemClickListener. Action 0 hides the progress bar,
 * deletes the invite with the item's callerId and restarts the list refresh. Any other action
 * shows the play and menu buttons again and hides the progress bar. The casts require an
 * ItemViewHolder2 holder, a CallRequest item and a ChatListAdapter hosted by
 * ConversationListFragment; any other type throws ClassCastException.
 */
package tv.ip.my.chat.fragments;

import android.view.View;

import tv.ip.my.activities.ResponseHandler;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.CallRequest;

public final class UiUpdateRunnable implements Runnable {

    public final int action;
    public final ResponseHandler activity;

    public UiUpdateRunnable(ResponseHandler activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void run() {
        switch (action) {
            case 0:
                ((ItemViewHolder2) ((ItemClickListener) activity.target).holder).progressBar.setVisibility(View.GONE);
                final ItemClickListener dataStore = (ItemClickListener) activity.target;
                ChatDatabase.instance.deleteInvite(((CallRequest) dataStore.item).callerId);
                ((ConversationListFragment) ((ChatListAdapter) dataStore.adapter).host).startRefreshing();
                break;
            default:
                ((ItemViewHolder2) ((ItemClickListener) activity.target).holder).playButton.setVisibility(View.VISIBLE);
                ((ItemViewHolder2) ((ItemClickListener) activity.target).holder).menuButton.setVisibility(View.VISIBLE);
                ((ItemViewHolder2) ((ItemClickListener) activity.target).holder).progressBar.setVisibility(View.GONE);
                break;
        }
    }
}
