/*
 * Handles taps on a room row of the room list. Action 0 opens the room's URL, built from its
 * display name, in a web view titled with the topic. Any other action shows a popup menu whose
 * selections go to a PopupItemClickListener holding the same adapter and record.
 */
package tv.ip.my.chat.fragments;

import tv.ip.my.fragments.PopupItemClickListener;
import android.view.View;
import android.widget.PopupMenu;

import tv.ip.box.R;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.room.TopicRecord;

public final class ItemMenuListener implements View.OnClickListener {
    public final ItemAdapter2 adapter;
    public final int action;
    public final TopicRecord item;

    public ItemMenuListener(ItemAdapter2 adapter, TopicRecord record, int action) {
        this.action = action;
        this.adapter = adapter;
        this.item = record;
    }

    @Override
    public final void onClick(View view) {
        final int elementAtIndex = this.action;
        final TopicRecord topic = this.item;
        final ItemAdapter2 items = this.adapter;
        switch (elementAtIndex) {
            case 0: {
                final RoomListFragment host1 = items.host;
                RoomListFragment.openWebView(host1, host1.controller.settings.getRoomUrl(topic.getDisplayName()), topic.topic);
                return;
            }
            default: {
                final RoomListFragment host = items.host;
                final PopupMenu popupMenu = new PopupMenu(host.getActivity(), view);
                popupMenu.setOnMenuItemClickListener(new PopupItemClickListener(items, 1, topic));
                // extra entries are offered only for this room type
                if (1 == host.roomType) {
                    // Each optional entry appears only when its URL is configured, while Details
                    // is always added for this room type.
                    if (host.controller.settings.tmsUrl != null) {
                        popupMenu.getMenu().add(0, 2, 3, R.string.tasks);
                    }
                    final SettingsStore settings = host.controller.settings;
                    // Recordings also needs csmRoomEnabled and a pinned topic.
                    if (settings.csmUrl != null && settings.csmRoomEnabled && topic.isPinned) {
                        popupMenu.getMenu().add(0, 3, 4, R.string.recordings);
                    }
                    if (host.controller.settings.feedUrl != null) {
                        popupMenu.getMenu().add(0, 4, 4, R.string.mural);
                    }
                    popupMenu.getMenu().add(0, 5, 4, R.string.details);
                }
                popupMenu.show();
            }
        }
    }
}
