/*
 * Serves a WebViewFragment as both its swipe-refresh listener and its permission listener. A pull
 * reloads the web view, hides the reload view and stops the spinner. A denied permission drops the
 * pending download; a granted one starts it with the stored URL and cookie.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import java.util.ArrayList;

import tv.ip.permission.PermissionListener;

public final class RefreshPermissionListener implements PermissionListener, androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener {
    public final WebViewFragment fragment;

    public RefreshPermissionListener(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onRefresh() {
        WebViewFragment webViewFragment = this.fragment;
        webViewFragment.webView.reload();
        webViewFragment.reloadView.setVisibility(View.GONE);
        webViewFragment.swipeContainer.setRefreshing(false);
    }

    @Override
    public final void onPermissionDenied(ArrayList list) {
        WebViewFragment webViewFragment = this.fragment;
        // All three pending download fields are cleared, so a later grant finds no URL and starts
        // nothing.
        webViewFragment.pendingDownloadUrl = null;
        webViewFragment.downloadMimeType = null;
        webViewFragment.pendingDownloadCookie = null;
    }

    @Override
    public final void onPermissionGranted() {
        WebViewFragment webViewFragment = this.fragment;
        // Both URL and cookie must be set; downloadMimeType is not needed to start.
        if (webViewFragment.pendingDownloadUrl == null || webViewFragment.pendingDownloadCookie == null) {
            return;
        }
        webViewFragment.startDownload(webViewFragment.pendingDownloadUrl, webViewFragment.pendingDownloadCookie);
    }
}
