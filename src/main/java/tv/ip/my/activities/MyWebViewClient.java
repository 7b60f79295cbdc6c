/*
 * Serves several screens with one WebViewClient, chosen by action. Action 0 hides MyViewTerms'
 * loading bar when a page finishes, 1 hides ViewAndAcceptTerms' progress bar, and 2 blocks every
 * link navigation inside the view.
 */
package tv.ip.my.activities;

import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public final class MyWebViewClient extends WebViewClient {
    public final BaseActivity owner;
    public final int action;

    public MyWebViewClient(BaseActivity baseActivity, int i) {
        this.action = i;
        this.owner = baseActivity;
    }

    @Override
    public final void onPageFinished(WebView webView, String url) {
        switch (this.action) {
            case 0:
                ((MyViewTerms) this.owner).loadingBar.setVisibility(View.GONE);
                break;
            case 1:
                ((ViewAndAcceptTerms) this.owner).progressBar.setVisibility(View.GONE);
                break;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(webView, "view");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(url, "url");
                break;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.action) {
            case 2:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(webView, "view");
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(webResourceRequest, "request");
                // Returning true tells the WebView not to load the requested URL, so a page shown
                // with action 2 cannot navigate away.
                return true;
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }
}
