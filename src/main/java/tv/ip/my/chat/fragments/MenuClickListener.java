/*
 * Handles clicks on a list entry whose adapter host is a ChannelBanListFragment, with the action
 * code fixed at construction. Codes 0 and 1 both strip the entry id with stripBSuffix and open it
 * through the fragment's host activity. Any other code shows a popup anchored on the clicked view
 * with one remove item. Choosing that item is handled by MenuActionListener, which is given code 2
 * and this listener.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import android.widget.PopupMenu;

import tv.ip.box.R;
import tv.ip.my.activities.MenuActionListener;
import tv.ip.my.activities.SharedListAdapter;
import tv.ip.my.activities.MyActivityController;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.MainController;
import tv.ip.my.model.Contact;

public final class MenuClickListener implements View.OnClickListener {

    public final int action;
    public final SharedListAdapter activity;
    public final Contact entry;

    public MenuClickListener(SharedListAdapter fragment, Contact contact, int beahviour) {
        action = beahviour;
        activity = fragment;
        entry = contact;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                ChannelBanListFragment owner0 = ((ChannelBanListFragment) activity.host);

                MyActivityController parentActivity0 = owner0.host;
                MainController ctrl0 = ChatController.instance;
                String openQuery0 = ctrl0.stripBSuffix(entry.id);
                parentActivity0.openUrl(openQuery0);
                break;
            case 1:
                ChannelBanListFragment owner = ((ChannelBanListFragment) activity.host);

                MyActivityController parentActivity = owner.host;
                MainController ctrl = ChatController.instance;
                String openQuery = ctrl.stripBSuffix(entry.id);
                parentActivity.openUrl(openQuery);
                break;
            default:
                owner = ((ChannelBanListFragment) activity.host);

                PopupMenu menu = new PopupMenu(owner.getActivity(), view);
                menu.setOnMenuItemClickListener(new MenuActionListener(this, 2));

                // The item is in group 0 with id 6 and order 1, labelled from the host's string
                // resources.
                menu.getMenu().add(0, 6, 1, owner.getString(R.string.remove));
                menu.show();
                break;
        }
    }
}
