package androidx.core.content.res;

import tv.ip.my.activities.MyPlaylistActivity;
import tv.ip.my.cloudStream.Callback;

/**
 * Callback of a playlist move (SETFILE): l is the playlist screen, m the moved item and n its old
 * position. Whatever the answer, the screen asks for the file list again, so it shows the order
 * the server keeps.
 */
public final class d implements Callback {
    public final Object l;
    public final Object m;
    public final Object n;

    public d(Object activity, Object item, Object from) {
        this.l = activity;
        this.m = item;
        this.n = from;
    }

    @Override
    public final void onSuccess(Object result) {
        ((MyPlaylistActivity) this.l).requestFileList();
    }

    @Override
    public final void onError(com.google.firebase.crashlytics.internal.metadata.RequestError error) {
        ((MyPlaylistActivity) this.l).requestFileList();
    }
}
