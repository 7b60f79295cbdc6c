/*
 * A popup-menu action bound to one playlist entry. Mode 0 opens the rename dialog for that entry;
 * any other mode asks the stream controller to remove the file by its title, passing a
 * TargetCallback built with the activity and the entry.
 */
package tv.ip.my.activities;

import android.view.MenuItem;

import tv.ip.my.util.MediaSource;

public final class MenuItemClickListener implements MenuItem.OnMenuItemClickListener {

    public final int mode;

    public final MediaSource item;

    public final MyPlaylistActivity activity;

    public MenuItemClickListener(MyPlaylistActivity activity, MediaSource item, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        switch (mode) {
            case 0: {
                activity.showRenameDialog(item);
                break;
            }
            default: {
                activity.streamController.removeFile(item.title,
                        new com.google.android.material.appbar.TargetCallback(activity, item, 26));
                break;
            }
        }
        // Returning false leaves the click unconsumed, so Android's normal menu handling still
        // runs after this listener.
        return false;
    }
}
