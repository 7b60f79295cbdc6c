/*
 * Handles dialog buttons for one media item of the media library list. Mode 0 deletes the item:
 * when its position field is 8 the delete goes through the cloud stream with a callback; otherwise
 * the local file named by the title, the database row and the list entries are removed and the
 * adapter refreshed. Any other mode dismisses the dialog and sends a STOP command to the cloud
 * stream.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;

import java.io.File;
import java.util.Iterator;

import tv.ip.my.cloudStream.CommandType;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.MediaItem;

public final class MediaLibraryDeleteListener
        implements DialogInterface.OnClickListener {
    public final int mode;
    public final MyMediaLibraryListActivity activity;
    public final MediaItem item;

    public MediaLibraryDeleteListener(MyMediaLibraryListActivity myMediaLibraryListActivity, MediaItem mediaItem, int mode) {
        this.mode = mode;
        this.activity = myMediaLibraryListActivity;
        this.item = mediaItem;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            default: {
                dialogInterface.dismiss();
                this.activity.cloudStream.sendCommand(CommandType.STOP, new com.google.firebase.crashlytics.internal.common.j(14, this));
                return;
            }
            case 0: 
        }
        // Items whose position field equals 8 take only the cloud path; the file, database and
        // list cleanup below is skipped for them.
        if (this.item.position == 8) {
            this.activity.cloudStream.delete(this.item.title, new com.google.firebase.crashlytics.internal.common.j(13, this));
            return;
        }
        // The title is used as a file path; a missing file or a failed delete does not stop the
        // database and list cleanup.
        try {
            File file = new File(this.item.title);
            if (file.exists()) {
                file.delete();
            }
        }
        catch (Exception exception) {
            // empty catch block
        }
        ChatDatabase.instance.deleteMedia(this.item.title);
        // Use the cloud list's own entry with the same title, if there is one
        MediaItem mediaItem = this.item;
        Iterator<MediaItem> iterator = this.activity.cloudStream.items.iterator();
        while (iterator.hasNext()) {
            MediaItem candidate = iterator.next();
            if (candidate.title.equalsIgnoreCase(this.item.title)) {
                mediaItem = candidate;
                break;
            }
        }
        // If no cloud entry matched, mediaItem is still this.item, so it is removed only if the
        // cloud list holds that same object or an equal one.
        if (this.activity.cloudStream.items.contains(mediaItem)) {
            this.activity.cloudStream.items.remove(mediaItem);
        }
        // The activity's own list loses this item before the adapter is told to redraw, so the
        // redraw reflects the removal.
        this.activity.items.remove(this.item);
        this.activity.mAdapter.notifyDataSetChanged();
    }
}
