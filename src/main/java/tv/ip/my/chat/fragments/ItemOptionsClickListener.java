/*
 * Handles taps on a contact row of the shared list adapter, with the action code picking the
 * behaviour. Codes 0 and 1 both open the contact's id, after ChatController.stripBSuffix, through
 * the ban list fragment's activity controller. Any other code shows a popup menu with a single
 * remove item.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import android.widget.PopupMenu;

import tv.ip.box.R;
import tv.ip.my.activities.MenuActionListener;
import tv.ip.my.activities.SharedListAdapter;
import tv.ip.my.activities.MyActivityController;
import tv.ip.my.controller.ChatController;
import tv.ip.my.model.Contact;

public final class ItemOptionsClickListener implements View.OnClickListener {
    public final int action;
    public final SharedListAdapter adapter;
    public final Contact contact;

    public ItemOptionsClickListener(SharedListAdapter multiViewAdapter, Contact contact, int action) {
        this.action = action;
        this.adapter = multiViewAdapter;
        this.contact = contact;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        Contact contact = this.contact;
        SharedListAdapter multiViewAdapter = this.adapter;
        switch (action) {
            case 0:
                // The adapter's host is cast to BanListFragment in every branch, so this listener
                // works only when the adapter serves that fragment; any other host throws
                // ClassCastException.
                MyActivityController myActivityController = ((BanListFragment) multiViewAdapter.host).activity;
                ChatController.instance.getClass();
                myActivityController.openUrl(ChatController.stripBSuffix(contact.id));
                return;
            case 1:
                MyActivityController myActivityController2 = ((BanListFragment) multiViewAdapter.host).activity;
                ChatController.instance.getClass();
                myActivityController2.openUrl(ChatController.stripBSuffix(contact.id));
                return;
            default:
                PopupMenu popupMenu = new PopupMenu(((BanListFragment) multiViewAdapter.host).getActivity(), view);
                // Menu selections go to MenuActionListener with code 1. It receives this listener,
                // and through it the contact and adapter.
                popupMenu.setOnMenuItemClickListener(new MenuActionListener(this, 1));
                // The remove item has id 6 and order 1 in group 0, and id 6 is what the menu
                // listener is handed on selection.
                popupMenu.getMenu().add(0, 6, 1, R.string.remove);
                popupMenu.show();
                return;
        }
    }
}
