package tv.ip.my.activities;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client shared by the terms screens. Owner must be MyViewTerms for action 0 and
 * ViewAndAcceptTerms for action 1, or the cast fails.
 */
public final class MyWebViewClient extends WebViewClient {
    public final BaseActivity owner;
    public final int action;

    public MyWebViewClient(BaseActivity baseActivity, int i) {
        this.action = i;
        this.owner = baseActivity;
    }

    @Override
    public final void onPageFinished(WebView webView, String str) {
        switch (this.action) {
            case 0:
                ((MyViewTerms) this.owner).loadingBar.setVisibility(8);
                break;
            case 1:
                ((ViewAndAcceptTerms) this.owner).progressBar.setVisibility(8);
                break;
            default:
                com.google.android.material.sidesheet.a_2.i("view", webView);
                com.google.android.material.sidesheet.a_2.i("url", str);
                break;
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
        switch (this.action) {
            // Returning true stops the WebView from following the navigation itself for action 2.
            // Other actions keep the default loading.
            case 2:
                com.google.android.material.sidesheet.a_2.i("view", webView);
                com.google.android.material.sidesheet.a_2.i("request", webResourceRequest);
                return true;
            default:
                return super.shouldOverrideUrlLoading(webView, webResourceRequest);
        }
    }
}
