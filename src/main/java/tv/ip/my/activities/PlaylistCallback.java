/*
 * Receives the results of playlist requests for a playlist activity, keyed by actionId. For ids 0
 * and 1, both success and error simply re-enable the controls. For any other id, errors are
 * ignored, and a success replaces the activity's media list with the returned list, pushes it to
 * the list view, and notifies the adapter. It then enables the controls when items remain or
 * disables them when the list is empty.
 */
package tv.ip.my.activities;

import java.util.List;

import tv.ip.my.cloudStream.Callback;

public final class PlaylistCallback implements Callback {
    public final int actionId;
    public final MyPlaylistActivity activity;

    public PlaylistCallback(MyPlaylistActivity myPlaylistActivity, int i) {
        this.actionId = i;
        this.activity = myPlaylistActivity;
    }

    @Override // tv.ip.my.cloudStream.Callback
    public void onError(com.google.firebase.crashlytics.internal.metadata.RequestError k) {
        switch (actionId) {
            case 0:
                this.activity.enableControls();
                return;
            case 1:
                this.activity.enableControls();
                return;
            // Errors for other ids leave the controls in whatever state they were in.
            default:
                return;
        }
    }

    @Override // tv.ip.my.cloudStream.Callback
    public void onSuccess(Object obj) {
        switch (this.actionId) {
            case 0:
                // The success result carries no data, and only the controls are re-enabled.
                obj = (Void) obj;
                switch (0) {
                    case 0:
                        this.activity.enableControls();
                        return;
                    default:
                        this.activity.enableControls();
                        return;
                }
            case 1:
                obj = (Void) obj;
                switch (0) {
                    case 0:
                        this.activity.enableControls();
                        return;
                    default:
                        this.activity.enableControls();
                        return;
                }
            default:
                // The result must be a List; any other type throws ClassCastException here, before
                // the list is touched.
                List list = (List) obj;
                // Clearing and refilling keeps the same mediaList instance, which is then handed
                // to the list view.
                this.activity.mediaList.clear();
                this.activity.mediaList.addAll(list);
                this.activity.listView.setMediaList(this.activity.mediaList);
                this.activity.playlistAdapter.notifyDataSetChanged();
                // An empty result disables the controls, for example after a playlist comes back
                // with zero items.
                if (this.activity.mediaList.size() > 0) {
                    this.activity.enableControls();
                    return;
                } else {
                    this.activity.disableControls();
                    return;
                }
        }
    }
}
