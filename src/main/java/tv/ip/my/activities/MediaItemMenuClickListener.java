package tv.ip.my.activities;

import android.view.MenuItem;

import tv.ip.my.model.MediaItem;

/**
 * Context menu of a media library row: action 0 opens the rename dialog, action 1 the delete
 * confirmation.
 */
public final class MediaItemMenuClickListener implements MenuItem.OnMenuItemClickListener {
    public final MyMediaLibraryListActivity activity;
    public final MediaItem item;
    public final int action;

    public MediaItemMenuClickListener(MyMediaLibraryListActivity activity, MediaItem item, int action) {
        this.activity = activity;
        this.item = item;
        this.action = action;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        if (action == 0) {
            MyMediaLibraryListActivity.showRenameDialog(activity, item);
        } else {
            MyMediaLibraryListActivity.showDeleteDialog(activity, item);
        }
        return true;
    }
}
