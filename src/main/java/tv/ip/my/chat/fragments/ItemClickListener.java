/*
 * Handles taps on the controls of a list row, using the holder and item given at construction as
 * the views to update and the data to act on. Actions 0 and 1 treat the item as a Contact. They
 * hide one button, show the progress bar and call requestTransmission on the shared controller
 * with the contact's id. Any other action treats the item as a CallRequest and marks its source as
 * followed. The holder and item casts rely on the action matching the row type.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import android.widget.BaseAdapter;

import tv.ip.my.activities.ResponseHandler;
import tv.ip.my.controller.ChatController;
import tv.ip.my.model.CallRequest;
import tv.ip.my.model.Contact;

public final class ItemClickListener implements View.OnClickListener {
    public final int action;
    public final BaseAdapter adapter;
    public final Object holder;
    public final Object item;
    public ItemClickListener(BaseAdapter baseAdapter, Object holder, Object item, int numberOfLinks) {
        this.action = numberOfLinks;
        this.adapter = baseAdapter;
        this.holder = holder;
        this.item = item;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                ControlViews controlViews = (ControlViews) this.holder;
                // The button is swapped for a progress bar
                // while the request is pending.
                controlViews.qualityButton.setVisibility(View.GONE);
                controlViews.progressBar.setVisibility(View.VISIBLE);
                ChatController chatController = ChatController.instance;
                Contact contact = (Contact) this.item;
                // The third argument is true only when the controller has an enabled entry for
                // this contact's id.
                if (chatController.hasEnabledEntry(contact.id)) {
                    ChatController.instance.requestTransmission(((Contact) this.item).id, false, true);
                    return;
                }
                ChatController.instance.requestTransmission(((Contact) this.item).id, false, false);
                return;
            }
            case 1: {
                ControlViews controlViews = (ControlViews) this.holder;
                controlViews.settingsButton.setVisibility(View.GONE);
                controlViews.progressBar.setVisibility(View.VISIBLE);
                // Here the second argument is true, and the third is true only when there is no
                // follower, the reverse of the check above.
                if (ChatController.instance.hasFollower()) {
                    ChatController.instance.requestTransmission(((Contact) this.item).id, true, false);
                    return;
                }
                ChatController.instance.requestTransmission(((Contact) this.item).id, true, true);
                return;
            }
            default: {
                ItemViewHolder2 itemViewHolder2 = (ItemViewHolder2) this.holder;
                final CallRequest callRequest = (CallRequest) this.item;
                // The handler is built from code 26 and this listener, whose public fields expose
                // the adapter, holder and item.
                final ResponseHandler responseHandler = new ResponseHandler(26, this);
                // The play and menu buttons are both hidden while the follow request is pending.
                itemViewHolder2.playButton.setVisibility(View.GONE);
                itemViewHolder2.menuButton.setVisibility(View.GONE);
                itemViewHolder2.progressBar.setVisibility(View.VISIBLE);
                ChatController.instance.dataStore.setUserFollowed(callRequest.source, true, false, responseHandler);
            }
        }
    }
}
