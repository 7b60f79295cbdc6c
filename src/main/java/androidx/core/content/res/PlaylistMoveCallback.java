package androidx.core.content.res;

import tv.ip.my.activities.MyPlaylistActivity;
import tv.ip.my.cloudStream.Callback;

/**
 * Callback of a playlist move (SETFILE): activity is the playlist screen, item the moved item and from its old
 * position. Whatever the answer, the screen asks for the file list again, so it shows the order
 * the server keeps.
 */
public final class PlaylistMoveCallback implements Callback {
    public final Object activity;
    public final Object item;
    public final Object from;

    public PlaylistMoveCallback(Object activity, Object item, Object from) {
        this.activity = activity;
        this.item = item;
        this.from = from;
    }

    @Override
    public final void onSuccess(Object result) {
        ((MyPlaylistActivity) this.activity).requestFileList();
    }

    @Override
    public final void onError(com.google.firebase.crashlytics.internal.metadata.RequestError error) {
        ((MyPlaylistActivity) this.activity).requestFileList();
    }
}
