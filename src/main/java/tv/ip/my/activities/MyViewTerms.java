/*
 * Shows the page named by the "url" extra in a zoomable WebView under an optional "title" extra,
 * with close and agree buttons handled by ViewTermsClickListener. requiresLogin is cleared before
 * the base class's onCreate runs, so this screen does not need a login.
 */
package tv.ip.my.activities;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.ip.box.R;

public class MyViewTerms extends BaseActivity {

    public WebView webView;
    public WebSettings webSettings;
    public ProgressBar loadingBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Cleared before super.onCreate, so it is already false while the base class's onCreate
        // runs.
        requiresLogin = false;
        super.onCreate(savedInstanceState);
        checkSessionOnResume = false;
        setContentView(R.layout.activity_view_terms);

        loadingBar = findViewById(R.id.loadingInfo);

        webView = findViewById(R.id.web_view);
        webSettings = webView.getSettings();

        // Pinch zoom works without the on-screen controls. A wide viewport with an initial scale
        // of 1 percent makes WebView start at its smallest allowed scale, which fits wide pages to
        // the screen.
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);

        webView.setInitialScale(1);
        webView.setWebViewClient(new MyWebViewClient(this, 0));
        webView.setWebChromeClient(new WebChromeDelegate(0, this));

        String url = getIntent().getStringExtra("url");
        webView.loadUrl(url);

        String title = getIntent().getStringExtra("title");
        TextView txtTitle = findViewById(R.id.txt_title);
        // Without a title extra, the layout's own text stays.
        if (title != null) {
            txtTitle.setText(title);
        }

        ImageButton closeButton = findViewById(R.id.btn_close);
        closeButton.setOnClickListener(new ViewTermsClickListener(this, 0));

        Button agreeButton = findViewById(R.id.btn_terms_agree);
        agreeButton.setOnClickListener(new ViewTermsClickListener(this, 1));
    }
}
