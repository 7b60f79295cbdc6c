/*
 * Routes a media library menu click for one item: kind 0 opens the rename dialog and any other
 * kind opens the delete dialog, both through static helpers on the list activity.
 */
package tv.ip.my.activities;

import android.view.MenuItem;

import tv.ip.my.model.MediaItem;

public final class MediaLibraryMenuListener implements MenuItem.OnMenuItemClickListener {
    public final int kind;
    public final MyMediaLibraryListActivity activity;
    public final MediaItem item;

    public MediaLibraryMenuListener(MyMediaLibraryListActivity activity, MediaItem item, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        int kind = this.kind;
        MediaItem mediaItem = this.item;
        MyMediaLibraryListActivity activity = this.activity;
        switch (kind) {
            case 0:
                MyMediaLibraryListActivity.showRenameDialog(activity, mediaItem);
                // Both branches return false, so the click is reported as not consumed.
                return false;
            default:
                MyMediaLibraryListActivity.showDeleteDialog(activity, mediaItem);
                return false;
        }
    }
}
