package tv.ip.my.activities;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;

import tv.ip.box.R;
import tv.ip.my.chat.fragments.WebFragmentHost;
import tv.ip.my.chat.fragments.WebViewFragment;

public class WebViewActivity extends BaseActivity implements WebFragmentHost {
    /**
     * Read by onResume, onPause and setFullscreen, so it also affects toolbar visibility after
     * onCreate.
     */
    public boolean keepInFullScreen = false;
    public Toolbar toolbar;
    /**
     * When non-empty, it replaces the blank toolbar title.
     */
    public String customTitle;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        toolbar = findViewById(R.id.app_bar);

        if (toolbar != null) {
            toolbar.setTitle("\r\n");
            toolbar.setNavigationIcon(R.drawable.ic_close_main_24dp);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener((view) -> finish());
        }

        String channelContentHtml = getIntent().getStringExtra("HREF");

        if (channelContentHtml == null || channelContentHtml.isEmpty()) {
            finish();
            return;
        }

        Uri uri = Uri.parse(channelContentHtml);

        if (uri.getScheme() == null || uri.getScheme().isEmpty()) {
            channelContentHtml = "http://" + channelContentHtml;
        }



        // Every flag defaults to false except TOOLBAR_EXPANDED, which defaults to true. The extra
        // domain list is null when it is absent.
        boolean forceOpenInWebviewIfWhitelisted = getIntent().getBooleanExtra("FORCE_OPEN_IN_WEBVIEW_IF_WHITELISTED", false);
        boolean ignoreWhiteListForMainUrl = getIntent().getBooleanExtra("IGNORE_WHITELIST_FOR_MAIN_URL", false);
        boolean showToolbar = getIntent().getBooleanExtra("SHOW_TOOLBAR", false);
        boolean toolbarExpanded = getIntent().getBooleanExtra("TOOLBAR_EXPANDED", true);
        ArrayList<String> additionalWhiteList = getIntent().getStringArrayListExtra("ADDITIONAL_WHITE_LIST_DOMAINS");
        customTitle = getIntent().getStringExtra("CUSTOM_TITLE");
        keepInFullScreen = getIntent().getBooleanExtra("KEEP_IN_FULL_SCREEN", false);
        boolean disableRefresh = getIntent().getBooleanExtra("DISABLE_REFRESH", false);
        boolean allowMultipleWindows = getIntent().getBooleanExtra("ALLOW_MULTIPLE_WINDOWS", false);

        if (customTitle != null && !customTitle.isEmpty()) {
            toolbar.setTitle(customTitle);
        }

        if (keepInFullScreen) {
            toolbar.setVisibility(View.GONE);
        }

        FragmentManager fragmentManager = getSupportFragmentManager();


        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        // newInstance takes its arguments by position, so the fixed false and 0 literals must stay
        // in their slots. The fragment is tagged "WEBVIEW_TAG" in the web_fragment container.
        fragmentTransaction.add(R.id.web_fragment, WebViewFragment.newInstance(channelContentHtml, false, showToolbar, toolbarExpanded, forceOpenInWebviewIfWhitelisted, ignoreWhiteListForMainUrl, additionalWhiteList, 0, keepInFullScreen, disableRefresh, false, false, allowMultipleWindows), "WEBVIEW_TAG");

        // Commits even if the activity state has already been saved, which means the transaction
        // can be lost on restore.
        fragmentTransaction.commitAllowingStateLoss();

    }


    @Override
    public final void onDestroy() {
        super.onDestroy();

    }

    @Override
    public final void onResume() {
        super.onResume();

        // Immersive mode is applied only while the activity is in the foreground, and onPause
        // undoes it.
        if (keepInFullScreen) {
            enterImmersiveMode();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (keepInFullScreen) {
            exitImmersiveMode();
        }
    }


    @Override
    public final void setFullscreen(boolean isImmersive) {
        super.setFullscreen(isImmersive);
        // The toolbar is visible only when the fragment is not immersive and keepInFullScreen is
        // off.
        toolbar.setVisibility(isImmersive || keepInFullScreen ? View.GONE : View.VISIBLE);
    }
}
