/*
 * Shows the terms page from the "url" extra in a WebView, with back navigation blocked. The agree
 * button starts disabled. The accept checkbox gets a PrefToggleListener that is handed that
 * button, and the button's click goes to a ValueClickListener carrying the "revision" extra.
 */
package tv.ip.my.activities;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;

import tv.ip.box.R;

public class ViewAndAcceptTerms extends BaseActivity {
    public WebView webView;
    public WebSettings webSettings;
    public ProgressBar progressBar;

    @Override
    public final void onBackPressed() {
        //Usuário nunca poderá sair desta tela até aceitar.
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Login is not required, and it is set before super.onCreate so the base class sees it
        // there. Session checking on resume is turned off after the base class has run.
        requiresLogin = false;
        super.onCreate(savedInstanceState);

        checkSessionOnResume = false;

        setContentView(R.layout.activity_view_and_accept_terms);

        progressBar = findViewById(R.id.loadingInfo);
        webView = findViewById(R.id.web_view);

        webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // A scale of 1 percent combined with the wide viewport makes the page open zoomed out to
        // its full width; pinch zoom stays available without on-screen controls.
        webView.setInitialScale(1);

        webView.setWebViewClient(new MyWebViewClient(this, 1));
        webView.setWebChromeClient(new WebChromeDelegate(1, this));

        Intent intent = getIntent();
        String termsUrl = intent.getStringExtra("url");


        webView.loadUrl(termsUrl);

        String revision = intent.getStringExtra("revision");

        Button agreeBtn = findViewById(R.id.btn_terms_agree);
        agreeBtn.setEnabled(false);
        agreeBtn.setOnClickListener(new androidx.appcompat.widget.ValueClickListener(this, 10, revision));

        CheckBox acceptTerms = findViewById(R.id.check_accept_terms);
        acceptTerms.setOnCheckedChangeListener(new PrefToggleListener(this, agreeBtn, 1));
    }
}
