/*
 * Handles download requests from WebViewFragment's web view. For a whitelisted URL, it stores the
 * url, mime type and content disposition on the fragment. On API 28 or lower it first requests the
 * storage permissions, with the result going to refreshListener; on newer versions it starts the
 * download directly. Other URLs get a dialog that offers to open them in a browser.
 */
package tv.ip.my.chat.fragments;

import android.os.Build;
import android.webkit.DownloadListener;

import java.util.Locale;

import tv.ip.my.activities.WebViewActivity;

public final class WebDownloadListener implements DownloadListener {

    public final WebViewFragment fragment;

    public WebDownloadListener(WebViewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onDownloadStart(
            String url,
            String userAgent,
            String contentDisposition,
            String mimeType,
            long contentLength
    ) {
        final WebViewFragment fragment = this.fragment;
        fragment.getClass();
        String.format(Locale.ENGLISH, "onDownloadStart: mimetype: %s, contentDisposition: %s, contentLength: %d, userAgent: %s, url: %s", mimeType, contentDisposition, Long.valueOf(contentLength), userAgent, url);
        if (fragment.isWhitelistedUrl(url)) {
            fragment.pendingDownloadUrl = url;
            fragment.downloadMimeType = mimeType;
            fragment.pendingDownloadCookie = contentDisposition;
            // Build.VERSION_CODES.P is API 28, the last level where this path asks for storage
            // permissions before downloading.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                fragment.requestPermissions(fragment.refreshListener, "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
                return;
            } else {
                fragment.startDownload(url, contentDisposition);
                return;
            }
        }

        // True only when the host is a WebViewActivity and the web view has no back history.
        final boolean hasParentView = fragment.getActivity() instanceof WebViewActivity && !fragment.webView.canGoBack();
        fragment.showOpenInBrowserDialog(url, mimeType, hasParentView);
    }
}
