/*
 * Handles clicks on a media list item. adapter.host must be a MyMediaLibraryListActivity, because
 * every branch casts it. actionId 0 starts a download. Values 1 and 2 flip the item's selection,
 * refresh the list, and remove or add the file on the cloud stream. Any other value opens a popup
 * menu of item actions.
 */
package tv.ip.my.activities;

import android.view.View;
import android.widget.PopupMenu;

import tv.ip.box.R;
import tv.ip.my.model.MediaItem;

public final class MenuTargetHolder implements View.OnClickListener {
    public final SharedListAdapter adapter;
    public final MediaItem item;
    public final int actionId;

    public MenuTargetHolder(SharedListAdapter adapter, MediaItem item, int i) {
        this.actionId = i;
        this.adapter = adapter;
        this.item = item;
    }

    @Override
    public final void onClick(View v) {
        SharedListAdapter adapter = this.adapter;
        MediaItem item = this.item;
        switch (actionId) {
            case 0:
                ((MyMediaLibraryListActivity) adapter.host).startDownload(item);
                return;
            case 1:
                // The selection and list update happen before the remote call, so the list changes
                // even when that call later fails.
                item.isSelected = !item.isSelected;
                ((MyMediaLibraryListActivity) adapter.host).mAdapter.notifyDataSetChanged();
                ((MyMediaLibraryListActivity) adapter.host).cloudStream
                        .removeFile(item.id, new com.google.firebase.crashlytics.internal.common.j(15, this));
                return;
            case 2:
                item.isSelected = !item.isSelected;
                ((MyMediaLibraryListActivity) adapter.host).mAdapter.notifyDataSetChanged();
                ((MyMediaLibraryListActivity) adapter.host).cloudStream
                        .addFile(item.id, new com.google.firebase.messaging.AppCallback(13, this));
                return;
            default:
                PopupMenu popup = new PopupMenu(((MyMediaLibraryListActivity) adapter.host), v);
                popup.setOnMenuItemClickListener(new MenuActionListener(this, 0));
                // The resend entry (id 3) appears only when position is 7. Rename (1) and delete
                // (2) are always added, and MenuActionListener tells the entries apart by these
                // ids.
                if (item.position == 7) {
                    popup.getMenu().add(0, 3, 0, R.string.resend_item);
                }
                popup.getMenu().add(0, 1, 1, R.string.rename);
                popup.getMenu().add(0, 2, 1, R.string.delete_library_item);
                popup.show();
                return;
        }
    }
}
