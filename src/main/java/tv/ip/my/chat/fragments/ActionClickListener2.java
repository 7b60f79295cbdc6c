/*
 * Dispatches clicks for a RoomListFragment by a fixed action code chosen at construction: 0 hides
 * the chat room, 1 closes the filter view, and any other code closes it and reapplies the filter.
 * The reapply path reads the fragment's roomType, filterOptions and searchText and replaces its
 * rooms list. It then refreshes both adapters, the filter label, the empty-search view and the
 * menus, so those fields must be set before the click.
 */
package tv.ip.my.chat.fragments;

import android.view.View;

public final class ActionClickListener2 implements View.OnClickListener {

    /** The identifier of the action. */
    public final int action;

    /** The <code>{@link RoomListFragment}</code> to own this listener. */
    public final RoomListFragment fragment;

    /**
     * Instantiates a new listener.
     * @param fragment the <code>{@link RoomListFragment}</code> to own this listener.
     * @param action the identifier of the action.
     */
    public ActionClickListener2 (final RoomListFragment fragment, final int action) {
        this.action = action;
        this.fragment = fragment;
    }


    @Override
    public final void onClick (final View v) {
        switch (action) {
            case 0:
                fragment.hideChatRoom();
                break;
            case 1:
                fragment.filterView.setVisibility(View.GONE);
                break;
            default:
                fragment.filterView.setVisibility(View.GONE);
                // A roomType of 1 is passed as true to filterRooms and any other type as false.
                // The result replaces the list the adapters show, so it must be assigned before
                // the notify calls below.
                fragment.rooms = fragment.controller.conferenceManager.filterRooms(1 == fragment.roomType, fragment.filterOptions, fragment.searchText);
                // A null filterOptions means no filter is active, so the label is hidden instead
                // of showing a name.
                if (fragment.filterOptions == null) {
                    fragment.filteringLabelView.setVisibility(View.GONE);
                } else {
                    fragment.filteringLabelView.setVisibility(View.VISIBLE);
                    fragment.filteringLabelText.setText(fragment.filterOptions.name);
                }
                fragment.roomAdapter.notifyDataSetChanged();
                fragment.filterAdapter.notifyDataSetChanged();
                // Checked after the new list is assigned, so the empty-search view reflects the
                // list that filterRooms returned.
                if (fragment.rooms.isEmpty()) {
                    fragment.emptySearchView.setVisibility(View.VISIBLE);
                } else {
                    fragment.emptySearchView.setVisibility(View.GONE);
                }
                // Update menus.
                fragment.updateMenuVisibility();
                break;
        }
    }

}
