/*
 * Reloads the media library both when a cloud-stream request succeeds and when the user pulls to
 * refresh. A failed request leaves the list unchanged.
 */
package tv.ip.my.activities;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import tv.ip.my.cloudStream.Callback;

public final class MediaLibraryRefreshListener implements Callback, SwipeRefreshLayout.OnRefreshListener {
    public final MyMediaLibraryListActivity activity;

    public MediaLibraryRefreshListener(MyMediaLibraryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object source) {
        this.activity.loadLibrary();
    }

    @Override
    public void onError(com.google.firebase.crashlytics.internal.metadata.RequestError source) {

    }

    @Override
    public void onRefresh() {
        this.activity.loadLibrary();
    }
}
