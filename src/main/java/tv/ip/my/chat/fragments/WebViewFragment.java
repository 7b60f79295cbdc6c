/*
 * Hosts an in-app browser page in a fragment and routes every navigation it sees. Options arrive
 * through newInstance arguments or saved state, onCreateView wires the views, and onResume calls
 * loadInitialPage to configure and load the WebView once per view. loadUrl and shouldOverrideUrl
 * run each URL through the domain whitelist, deep-link and legacy app-link routing, and scheme
 * handling, and swap the user agent for desktop-mode hosts. URLs that are not whitelisted go to a
 * dialog that offers to open them outside the app. When shared is set, the URL and WebView state
 * are parked in ChatController.instance between fragment instances. Downloads, file-chooser
 * results, permission prompts, the full-screen overlay and the chrome client's custom view are
 * handled here too.
 */
package tv.ip.my.chat.fragments;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import tv.ip.box.R;
import tv.ip.my.activities.BaseActivity;
import tv.ip.my.activities.BaseVideoActivity;
import tv.ip.my.activities.MyActivityCallbacks;
import tv.ip.my.activities.MyActivityListener;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.activities.MyUriActivity;
import tv.ip.my.activities.PermissionActivity;
import tv.ip.my.activities.WebChromeDelegate;
import tv.ip.my.activities.WebViewActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.invite.InviteNotifier;
import tv.ip.my.util.AppWebView;
import tv.ip.my.util.CustomImageButton;
import tv.ip.my.util.FileUtils;
import tv.ip.my.util.Marker;
import tv.ip.permission.Permission;
import tv.ip.permission.PermissionListener;

/**
 * Receives the host activity's callbacks through the listener interfaces, and many of them are
 * empty. isActive consumes back presses while there is web history to walk, and getState reports
 * tabType.
 */
public class WebViewFragment extends androidx.fragment.app.Fragment implements MyActivityListener, MyActivityCallbacks, Marker {

    /**
     * Default for tabType when neither the arguments nor the saved state carry one.
     */
    public static final int DEFAULT_VALUE = 0;
    /**
     * The same keys are written by newInstance into the arguments and by onSaveInstanceState into
     * the saved state, so onCreate can read either bundle with identical code.
     */
    private static final String ARG_URL = "url";
    private static final String ARG_SHARED = "shared";
    private static final String ARG_TOOLBAR = "toolbar";
    private static final String ARG_TOOLBAR_EXPANDED = "toolbarExpanded";
    private static final String ARG_FORCE_OPEN_IN_WEBVIEW = "forceOpenInWebViewIfWhiteListed";
    private static final String ARG_IGNORE_FIRST_WHITELIST_CHECK = "ignoreWhitelistForFirstUrl";
    private static final String ARG_ADDITIONAL_DOMAINS = "additionalDomains";
    private static final String ARG_TAB_TYPE = "tabType";
    private static final String ARG_DISABLE_REFRESH = "disableRefresh";
    private static final String ARG_KEEP_IN_FULL_SCREEN = "keepInFullScreen";
    private static final String ARG_INVISIBLE_BACKGROUND = "invisibleBackground";
    private static final String ARG_ALLOW_MULTIPLE_WINDOWS = "allowMultipleWindows";
    private static final String ARG_DISABLE_ZOOM = "disableZoom";
    /**
     * Request code that onActivityResult must match before it delivers a file-chooser result to
     * filePathCallback.
     */
    private static  final int  FILECHOOSER_RESULTCODE   = 555;

    /**
     * Set in onAttach. Methods that need a Context return early when this reference is null or has
     * been cleared.
     */
    public WeakReference<Context> contextRef = null;
    /**
     * Start page loaded by loadInitialPage(true). isWhitelistedUrl compares against its host when
     * ignoreWhitelistForFirstUrl is set.
     */
    public String url = "";
    /**
     * Last URL that passed loadUrl's checks. onSaveInstanceState stores it under ARG_URL so a
     * recreated fragment reopens that page rather than the original url.
     */
    public String currentUrl = "";
    /**
     * When true, the page URL and WebView state are kept in ChatController.instance, so a later
     * instance of this fragment continues the same page.
     */
    public boolean shared = false;
    public boolean toolbarEnabled = false;
    public boolean toolbarExpanded = false;
    /**
     * Tracks whether the host activity is in full screen. isActive, handleDeepLink and
     * exitFullScreen read it to decide how to leave that mode.
     */
    public boolean inFullScreen = false;
    public boolean disableRefresh = false;
    public boolean forceOpenInWebView = false;
    public boolean ignoreWhitelistForFirstUrl = false;
    public boolean keepInFullScreen = false;
    public boolean invisibleBackground = false;
    public boolean allowMultipleWindows = false;
    public boolean disableZoom = false;
    /**
     * Guards loadInitialPage so configuration and the first load happen once per created view.
     * onDestroyView resets it to false.
     */
    public boolean initialized = false;
    /**
     * Union of the settings whitelist and additionalDomains, built in onCreate. An entry starting
     * with "*" matches any host ending in the rest of the entry.
     */
    public HashSet<String> allowedDomains;
    /**
     * Hosts whose links are turned into room or channel URLs by handleDeepLink. The list is empty
     * if the resource could not be read.
     */
    public List<String> legacyAppLinkDomains;
    /**
     * Download fields that startDownload reads from (the MIME type) and always sets back to null
     * when it finishes, whether the enqueue succeeded or not.
     */
    public String pendingDownloadUrl = null;
    public String downloadMimeType = null;
    public String pendingDownloadCookie = null;
    public PermissionRequest pendingPermissionRequest = null;
    public ArrayList<String> additionalDomains;
    /**
     * User agent that configureWebView captured after its edits. shouldOverrideUrl restores it
     * whenever a host is not in desktop mode.
     */
    public String defaultUserAgent = "";
    /**
     * Tab kind supplied by the creator and returned unchanged by getState.
     */
    public int tabType = DEFAULT_VALUE;

    public SwipeRefreshLayout swipeContainer;
    public AppBarLayout appBar;
    public ProgressBar progressBar;
    public View reloadView, overlay;
    public Button reloadButton;
    public ViewGroup webViewParent, progressRoot;
    public CustomImageButton navBackButton, navForwardButton, navReloadButton, navFullScreenButton, navHomeButton;
    public CustomImageButton overlayBackButton, overlayForwardButton, overlayReloadButton, overlayFullScreenButton, overlayHomeButton;
    public AppWebView webView;

    /**
     * Pending file-chooser callback. onActivityResult delivers to it once and then nulls it.
     */
    public ValueCallback<Uri[]> filePathCallback;
    public String[] acceptMimeTypes = null;
    /**
     * Used as the chosen file when the chooser returns success with no intent, which is how a
     * camera capture comes back.
     */
    public String pendingCameraUri = null;

    public final RefreshPermissionListener refreshListener = new RefreshPermissionListener(this);
    public final com.google.firebase.messaging.AppCallback updateTask = new com.google.firebase.messaging.AppCallback(24, this);
    /**
     * Main-looper handler that schedules hideOverlayTask. Reusing one runnable instance lets
     * removeCallbacks cancel a hide that is already pending.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final HideViewRunnable hideOverlayTask = new HideViewRunnable(this, 1);

    /**
     * View the chrome client placed on the window decor. hideCustomView removes it and notifies
     * customViewCallback.
     */
    public View customView;
    public WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * Orientation the activity requested before onResume unlocked it. onPause restores this value.
     */
    public int originalOrientation;
    /**
     * Orientation that hideCustomView restores after a custom view closes, unless satSupported is
     * set.
     */
    public int customViewOrientation;
    public ProgressBar progressIcon;

    /**
     * Packs every option into the arguments bundle, which the framework keeps across recreation.
     * onCreate later reads it back with the same keys.
     */
    public static WebViewFragment newInstance(String url, boolean shared, boolean showToolbar, 
                boolean toolbarExpanded, boolean forceOpenInWebViewIfWhitelisted, boolean ignoreFirstWhitelist, 
                ArrayList<String> domains, int tabType, boolean keepInFullScreen, boolean disableRefresh, 
                boolean invisibleBackground, boolean disableZoom, boolean allowMultiWindows) {
        WebViewFragment fragment = new WebViewFragment();

        Bundle args = new Bundle();
        args.putString(ARG_URL, url);
        args.putBoolean(ARG_SHARED, shared);
        args.putBoolean(ARG_TOOLBAR, showToolbar);
        args.putBoolean(ARG_TOOLBAR_EXPANDED, toolbarExpanded);
        args.putBoolean(ARG_FORCE_OPEN_IN_WEBVIEW, forceOpenInWebViewIfWhitelisted);
        args.putBoolean(ARG_IGNORE_FIRST_WHITELIST_CHECK, ignoreFirstWhitelist);
        args.putStringArrayList(ARG_ADDITIONAL_DOMAINS, domains);
        args.putInt(ARG_TAB_TYPE, tabType);
        args.putBoolean(ARG_KEEP_IN_FULL_SCREEN, keepInFullScreen);
        args.putBoolean(ARG_DISABLE_REFRESH, disableRefresh);
        args.putBoolean(ARG_INVISIBLE_BACKGROUND, invisibleBackground);
        args.putBoolean(ARG_DISABLE_ZOOM, disableZoom);
        args.putBoolean(ARG_ALLOW_MULTIPLE_WINDOWS, allowMultiWindows);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = null;
        // Saved state is used only if it holds ARG_URL. onSaveInstanceState drops that key when
        // currentUrl is empty, so in that case the original arguments and their url apply again.
        if (savedInstanceState != null && savedInstanceState.containsKey(ARG_URL)) {
            args = savedInstanceState;
        }
        else {
            args = getArguments();
        }

        if (args != null) {
            this.url = args.getString(ARG_URL, "");
            this.shared = args.getBoolean(ARG_SHARED, false);
            this.toolbarEnabled = args.getBoolean(ARG_TOOLBAR, false);
            this.toolbarExpanded = args.getBoolean(ARG_TOOLBAR_EXPANDED, false);
            this.forceOpenInWebView = args.getBoolean(ARG_FORCE_OPEN_IN_WEBVIEW, false);
            this.ignoreWhitelistForFirstUrl = args.getBoolean(ARG_IGNORE_FIRST_WHITELIST_CHECK, false);
            this.additionalDomains = args.getStringArrayList(ARG_ADDITIONAL_DOMAINS);
            this.tabType = args.getInt(ARG_TAB_TYPE, DEFAULT_VALUE);
            // Defaults are the fields' current values, all false, so a bundle without these keys
            // leaves them unchanged.
            this.keepInFullScreen = args.getBoolean(ARG_KEEP_IN_FULL_SCREEN, keepInFullScreen);
            this.disableRefresh = args.getBoolean(ARG_DISABLE_REFRESH, disableRefresh);
            this.invisibleBackground = args.getBoolean(ARG_INVISIBLE_BACKGROUND, invisibleBackground);
            this.disableZoom = args.getBoolean(ARG_DISABLE_ZOOM, disableZoom);
            this.allowMultipleWindows = args.getBoolean(ARG_ALLOW_MULTIPLE_WINDOWS, allowMultipleWindows);
        }

        // Copying into a new HashSet keeps addAll from touching the settings' collection and
        // collapses duplicate domains.
        this.allowedDomains = new HashSet<>(ChatController.instance.settings.getWebViewWhitelist());
        if (this.additionalDomains != null) {
            this.allowedDomains.addAll(additionalDomains);
        }

        // If the resource lookup fails, falling back to an empty list keeps handleDeepLink's
        // contains check from failing.
        try {
            String[] appLinks = getResources().getStringArray(R.array.legacy_app_link_domains);
            this.legacyAppLinkDomains = Collections.synchronizedList(new ArrayList<>(Arrays.asList(appLinks)));
        }
        catch (Exception e) {
            e.printStackTrace();
            this.legacyAppLinkDomains = new ArrayList<>();
        }

        String interfaceName = "iptvBox".concat("Interface");

        // onAttach has already stored the context by now. This registers the fragment with the
        // host activity even on first creation, when onAttach skipped registration because url was
        // still empty.
        if (this.contextRef != null && this.contextRef.get() != null) {
            Context context = this.contextRef.get();

            if (context instanceof MyMainActivity) {
                try {
                    ((MyMainActivity)context).webViewFragment = this;
                }
                catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }

            if (context instanceof BaseVideoActivity) {
                try {
                    ((BaseVideoActivity)context).registerControl(this);
                }
                catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Clears the previous weak reference before replacing it, so the old context is no longer
        // reachable through it.
        if (this.contextRef != null && this.contextRef.get() != null) {
            this.contextRef.clear();
        }

        this.contextRef = null;
        this.contextRef = new WeakReference<>(context);

        // url is non-empty only after onCreate has run, so this registration applies when an
        // already-created fragment is attached again.
        if (this.url != null && !this.url.isEmpty()) {
            if (context instanceof MyMainActivity) {
                try {
                    ((MyMainActivity)context).webViewFragment = this;
                }
                catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }

            if (context instanceof BaseVideoActivity) {
                try {
                    ((BaseVideoActivity)context).registerControl(this);
                }
                catch (ClassCastException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,  Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view, container, false);
        this.webViewParent = view.findViewById(R.id.webview_parent);
        this.progressRoot = view.findViewById(R.id.progress_root);
        this.progressIcon = view.findViewById(R.id.progress_icon);
        this.webView = view.findViewById(R.id.web_view);
        this.swipeContainer = view.findViewById(R.id.swipeContainer);
        this.reloadView = view.findViewById(R.id.reload_view);
        this.reloadButton = view.findViewById(R.id.reload_btn);
        this.appBar = view.findViewById(R.id.app_bar);
        this.navBackButton = view.findViewById(R.id.btn_nav_back);
        this.navForwardButton = view.findViewById(R.id.btn_nav_fwd);
        this.navHomeButton = view.findViewById(R.id.btn_nav_home);
        this.navReloadButton = view.findViewById(R.id.btn_nav_reload);
        this.navFullScreenButton = view.findViewById(R.id.btn_nav_full_screen);
        this.overlay = view.findViewById(R.id.overlay);
        view.findViewById(R.id.overlay_root);
        this.overlayBackButton = view.findViewById(R.id.btn_overlay_back);
        this.overlayForwardButton = view.findViewById(R.id.btn_overlay_fwd);
        this.overlayHomeButton = view.findViewById(R.id.btn_overlay_home);
        this.overlayReloadButton = view.findViewById(R.id.btn_overlay_reload);
        this.overlayFullScreenButton = view.findViewById(R.id.btn_overlay_full_screen);
        // Pull-to-refresh on the swipe container is handled by RefreshPermissionListener.
        this.swipeContainer.setOnRefreshListener(new RefreshPermissionListener(this));
        this.reloadView.setVisibility(View.GONE);
        // Each navigation button gets a WebNavClickListener. The integer selects its action inside
        // that class, so the toolbar and overlay copies of a button carry different codes.
        this.reloadButton.setOnClickListener(new WebNavClickListener(this, 3));
        this.navReloadButton.setOnClickListener(new WebNavClickListener(this, 4));
        this.navFullScreenButton.setOnClickListener(new WebNavClickListener(this, 5));
        this.navBackButton.setOnClickListener(new WebNavClickListener(this, 6));
        this.navForwardButton.setOnClickListener(new WebNavClickListener(this, 7));
        this.navHomeButton.setOnClickListener(new WebNavClickListener(this, 8));
        this.overlayReloadButton.setOnClickListener(new WebNavClickListener(this, 9));
        this.overlayBackButton.setOnClickListener(new WebNavClickListener(this, 10));
        this.overlayForwardButton.setOnClickListener(new WebNavClickListener(this, 0));
        this.overlayHomeButton.setOnClickListener(new WebNavClickListener(this, 1));
        this.overlayFullScreenButton.setOnClickListener(new WebNavClickListener(this, 2));

        // The app bar is shown only when toolbarEnabled is set, and then starts expanded or
        // collapsed as the arguments ask.
        if (this.toolbarEnabled) {
            this.appBar.setVisibility(View.VISIBLE);
            this.appBar.setExpanded(this.toolbarExpanded);
        }
        else {
            this.appBar.setVisibility(View.GONE);
        }

        if (this.contextRef != null && this.contextRef.get() != null) {
            Context context = this.contextRef.get();
            // The bar is 2 dp tall, converted to pixels by the screen density. For example,
            // density 3.0 gives (int)6.0 = 6 px.
            int heightInPixels = (int)(context.getResources().getDisplayMetrics().density * 2.0f);
            this.progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the bar spans the full width of
            // progressRoot.
            this.progressBar.setLayoutParams(new ViewGroup.LayoutParams(-1, heightInPixels));
            this.progressBar.setProgress(0);
            this.progressBar.setProgressDrawable(androidx.core.content.res.ResourcesCompat.getDrawable(context.getResources(), R.drawable.progress_bar_webview, context.getTheme()));
            this.progressBar.setY(0.0f);
            this.progressRoot.addView(this.progressBar);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (this.getActivity() != null) {
            this.getActivity().getClass();
        }

        // For a shared fragment, the WebView state saved by an earlier instance is restored, then
        // lastUrl decides whether a fresh load is needed.
        if (this.shared) {
            ChatController session = ChatController.instance;
            Bundle savedState = session.savedState;
            String lastUrl = session.lastUrl;

            // Restoring is skipped once initialized is true, so returning to a live view keeps its
            // current page. Any restore failure is ignored.
            if (!initialized && savedState != null) {
                try {
                    this.webView.restoreState(savedState);
                }
                catch (Exception e) {}
            }

            String currentUrl = this.webView.getUrl();

            // With a lastUrl, loadInitialPage(false) configures the view without loading. If the
            // restored page differs from lastUrl (case-insensitively), lastUrl is loaded. Without
            // one, the start url is loaded.
            if (lastUrl != null) {
                this.loadInitialPage(false);

                if (!lastUrl.equalsIgnoreCase(this.webView.getUrl())) {
                    this.loadUrl(lastUrl);
                }
            }
            else {
                this.loadInitialPage(true);
            }
        }
        else {
            this.loadInitialPage(true);
        }

        if (this.getActivity() != null && !getActivity().isFinishing()) {
            try {
                // Remembers the activity's orientation and lets the user rotate freely while the
                // page is shown. onPause puts the remembered value back.
                originalOrientation = getActivity().getRequestedOrientation();
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
            catch (Exception e) {}
        }

        // The back and forward buttons on both the toolbar and the overlay reflect the WebView's
        // history at resume time.
        this.navBackButton.setEnabled(this.webView.canGoBack());
        this.navForwardButton.setEnabled(this.webView.canGoForward());
        this.overlayBackButton.setEnabled(this.webView.canGoBack());
        this.overlayForwardButton.setEnabled(this.webView.canGoForward());
    }

    @Override
    public void onPause() {
        // Records the current page before pausing, so the next shared instance can resume at it in
        // onResume.
        if (this.shared) {
            ChatController.instance.lastUrl = this.webView.getUrl();
        }

        super.onPause();

        if (getActivity() != null && !getActivity().isFinishing()) {
            try {
                getActivity().setRequestedOrientation(originalOrientation);
            }
            catch (Exception e) {}
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Without a current URL the key is removed, which makes onCreate fall back to the original
        // arguments on recreation.
        if (this.currentUrl != null && !this.currentUrl.isEmpty()) {
            outState.putString(ARG_URL, this.currentUrl);
        }
        else {
            outState.remove(ARG_URL);
        }

        outState.putBoolean(ARG_SHARED, this.shared);
        outState.putBoolean(ARG_TOOLBAR, this.toolbarEnabled);
        outState.putBoolean(ARG_TOOLBAR_EXPANDED, this.toolbarExpanded);
        outState.putBoolean(ARG_FORCE_OPEN_IN_WEBVIEW, this.forceOpenInWebView);
        outState.putBoolean(ARG_IGNORE_FIRST_WHITELIST_CHECK, this.ignoreWhitelistForFirstUrl);
        outState.putStringArrayList(ARG_ADDITIONAL_DOMAINS, this.additionalDomains);
        outState.putInt(ARG_TAB_TYPE, this.tabType);
        outState.putBoolean(ARG_KEEP_IN_FULL_SCREEN, this.keepInFullScreen);
        outState.putBoolean(ARG_DISABLE_REFRESH, this.disableRefresh);
        outState.putBoolean(ARG_INVISIBLE_BACKGROUND, this.invisibleBackground);
        outState.putBoolean(ARG_DISABLE_ZOOM, this.disableZoom);
        outState.putBoolean(ARG_ALLOW_MULTIPLE_WINDOWS, this.allowMultipleWindows);

        // The WebView's state goes into the same bundle, and that bundle is kept in
        // ChatController.instance.savedState for the next shared instance to restore.
        if (this.shared) {
            try {
                this.webView.saveState(outState);
            }
            catch (Exception e) {}
            ChatController.instance.savedState = outState;
        }
    }

    @Override
    public void onDestroyView() {
        // Popup child WebViews are destroyed before the main one. initialized is reset so that a
        // new view is configured and loaded on its next onResume.
        super.onDestroyView();
        this.clearWebViews();
        this.webView.destroy();
        this.initialized = false;
    }

    @Override
    public void onRetry() {
    }

    @Override
    public void setVisibilityState(boolean visibleToUser, boolean isAdded) {
    }

    @Override
    public void onPrevious() {
    }

    @Override
    public void onNext() {
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onClose() {
        // Hiding is posted to the main looper, so callers on any thread can use onClose.
        new Handler(Looper.getMainLooper()).post(new HideViewRunnable(this, 0));
    }

    @Override
    public void showText(CharSequence text, boolean visibleOnInactiveInstances) {
    }

    @Override
    public void onCancel() {
        // A reload happens only while the page is loading or has failed, and the reload view is
        // hidden again.
        if (this.webView.loading || this.webView.pageError) {
            try {
                this.webView.reload();
                this.reloadView.setVisibility(View.GONE);
            }
            catch (Exception e) {}
        }
    }

    @Override 
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        try {
            Uri[] results = null;

            // results stays null unless the chooser succeeded (-1 is Activity.RESULT_OK) with this
            // request code, so a cancel delivers null to the web page.
            if (resultCode == -1 && requestCode == FILECHOOSER_RESULTCODE) {
                if (this.filePathCallback == null) {
                    return;
                }

                // A null intent means a camera capture, which uses pendingCameraUri. Otherwise the
                // picked item's data string is used, and a null data string leaves results null.
                if (intent == null) {
                    if (this.pendingCameraUri != null) {
                        results = new Uri[] {
                            Uri.parse(this.pendingCameraUri)
                        };
                    }
                }
                else {
                    String dataString = intent.getDataString();

                    if (dataString != null) {
                        results = new Uri[] {
                            Uri.parse(dataString)
                        };
                    }
                }
            }

            // The callback is cleared after one delivery. An exception here, including a missing
            // callback, is caught and only printed.
            this.filePathCallback.onReceiveValue(results);
            this.filePathCallback = null;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getState() {
        return tabType;
    }

    @Override
    public void onShow() {
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onProgress(int percent, long millisEstimate) {
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public boolean isActive() {
        // Back handling. The topmost child, such as a popup window, goes back in its own history
        // if it can. Otherwise it is destroyed and removed. Then the main history is walked, and
        // finally full screen is left through the overlay button. Returns false only when none of
        // these apply.
        int childCount = this.webView.getChildCount();

        if (childCount > 0) {
            View view = this.webView.getChildAt(childCount - 1);

            if (view instanceof WebView) {
                WebView webView2 = (WebView) view;

                if (webView2.canGoBack()) {
                    webView2.goBack();
                    return true;
                }
                else {
                    webView2.destroy();
                }
            }

            // A child that is not a WebView is removed too, so each back press removes exactly one
            // child.
            this.webView.removeViewAt(childCount - 1);
            return true;
        }
        else if (this.webView.canGoBack()) {
            this.webView.goBack();

            // In full screen, the overlay is shown for a short time after going back so its
            // controls become visible.
            if (this.inFullScreen) {
                this.showOverlayTemporarily();
            }
            return true;
        }
        else if (inFullScreen) {
            this.overlayFullScreenButton.performClick();
            return true;
        }

        return false;
    }

    /**
     * An empty settings whitelist allows every URL. With a non-empty whitelist, a URL passes only
     * when forceOpenInWebView is set and its host matches. For example, entry "*.site.org" becomes
     * ".site.org" and matches host "a.site.org" but not "site.org". Any parse failure yields
     * false.
     */
    public final boolean isWhitelistedUrl(String url) {
        if (ChatController.instance.settings.getWebViewWhitelist().isEmpty()) {
            return true;
        }

        if (this.forceOpenInWebView) {
            try {
                String host = Uri.parse(url).getHost();

                if (this.ignoreWhitelistForFirstUrl) {
                    try {
                        // With ignoreWhitelistForFirstUrl set, any URL on the start page's host
                        // passes even if that host is not listed.
                        if (Uri.parse(this.url).getHost().equalsIgnoreCase(host)) {
                            return true;
                        }
                    }
                    catch (Exception e) {}
                }

                // A URL without a host never matches, because each comparison is skipped.
                for (String allowedDomain : this.allowedDomains) {
                    if (host != null) {
                        if (host.equalsIgnoreCase(allowedDomain)) {
                            return true;
                        }
                        else {
                            if (allowedDomain.startsWith("*") && host.endsWith(allowedDomain.replace("*", ""))) {
                                return true;
                            }
                        }
                    }

                }
            }
            catch (Exception e) {}
        }

        return false;
    }

    /**
     * Returns true when the URL was consumed: a recognised deep link, a link with the deeplink
     * path and both api and token parameters, or a legacy app link with a room or channel. Each of
     * these leaves full screen first where needed and may finish a WebViewActivity host.
     */
    public final boolean handleDeepLink(String url) {
        try {
            if (InviteNotifier.isDeeplink(Uri.parse(url))) {
                if (this.inFullScreen) {
                    this.exitFullScreen();
                }

                // Recognised deep links are routed to MyUriActivity, and a standalone
                // WebViewActivity closes because its page has been handed off.
                Intent intent = new Intent(this.getContext(), MyUriActivity.class);
                intent.setData(Uri.parse(url));
                this.getContext().startActivity(intent);

                try {
                    if (this.getActivity() instanceof WebViewActivity) {
                        this.getActivity().finish();
                    }
                }
                catch (Exception e2) {
                    e2.printStackTrace();
                }

                return true;
            }
            else {
                Uri uri = Uri.parse(url);

                if (uri != null) {
                    String host = uri.getHost();

                    if (host != null && host.endsWith(".ip.tv")) {
                        List<String> pathSegments = uri.getPathSegments();

                        if (pathSegments != null) {
                            // Only one- or two-segment paths containing "deeplink" with both api
                            // and token query parameters qualify. These are opened outside the
                            // app, closing a WebViewActivity host.
                            if (pathSegments.size() >= 1 && pathSegments.size() <= 2) {
                                if (pathSegments.contains("deeplink")) {
                                    String api = uri.getQueryParameter("api");
                                    String token = uri.getQueryParameter("token");

                                    if (api != null && token != null) {
                                        this.openExternally(url, null, (this.getActivity() instanceof WebViewActivity));
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            String host = Uri.parse(url).getHost();

            if (this.legacyAppLinkDomains.contains(host)) {
                String room = Uri.parse(url).getQueryParameter("room");
                String channel = Uri.parse(url).getQueryParameter("channel");
                String ipUrl = "https://" + host;

                if (room != null && !room.isEmpty()) {
                    ipUrl = ipUrl + "/room/" + room;
                }
                else if (channel != null && !channel.isEmpty()) {
                    ipUrl = ipUrl + "/channel/" + channel;
                }
                else {
                    // A legacy host with neither parameter is not consumed, so the caller goes on
                    // to load the page normally.
                    return false;
                }

                if (this.inFullScreen) {
                    this.exitFullScreen();
                }

                Intent intent = new Intent(this.getContext(), MyUriActivity.class);
                intent.setData(Uri.parse(ipUrl));
                this.getContext().startActivity(intent);

                try {
                    if (this.getActivity() instanceof WebViewActivity) {
                        this.getActivity().finish();
                    }
                }
                catch (Exception e2) {
                    e2.printStackTrace();
                }

                return true;
            }
            else {
                return false;
            }
        }
        catch (Exception e) {}
        return false;
    }

    /**
     * Runs once per view because initialized guards it. reload=true loads url. reload=false keeps
     * whatever restoreState left: it reloads on an error, or shows the progress bar at the current
     * percent if a load is still below 100.
     */
    public void loadInitialPage(boolean reload) {
        if (this.initialized) {
            return;
        }

        this.initialized = true;
        // The clients and the listener are attached here, before any load, so the first page's
        // navigation and progress events reach this fragment.
        this.configureWebView(this.webView);
        this.webView.setListener(this);

        if (reload) {
            this.loadUrl(this.url);
        }
        else {
            if (this.webView.pageError) {
                this.webView.reload();
            }
            else {
                if (this.webView.loading && this.webView.getLoadProgress() < 100) {
                    this.progressBar.setProgress(this.webView.getLoadProgress());
                    this.progressBar.setVisibility(View.VISIBLE);
                    this.progressIcon.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    /**
     * Popup children are cleared first. A URL that is not whitelisted opens the external-browser
     * dialog, and a consumed deep link stops here. Otherwise currentUrl is recorded, the page is
     * loaded and the reload view is hidden.
     */
    public final void loadUrl(String url) {
        this.clearWebViews();

        if (!this.isWhitelistedUrl(url)) {
            this.showOpenInBrowserDialog(url, null, (this.getActivity() instanceof WebViewActivity));
        }
        else {
            if (this.handleDeepLink(url)) {
                return;
            }

            this.webView.setPageError(false);
            this.currentUrl = url;
            this.webView.loadUrl(url);
            this.webViewParent.setEnabled(false);
            this.reloadView.setVisibility(View.GONE);
        }
    }

    /**
     * Returning true means this method dealt with the URL and the WebView must not load it, and
     * returning false lets the WebView continue. Without a context, every navigation is blocked.
     */
    public boolean shouldOverrideUrl(WebView view, String url) {
        if (this.contextRef == null || this.contextRef.get() == null) {
            return true;
        }

        Context context = this.contextRef.get();
        this.webView.setPageError(false);

        if (this.handleDeepLink(url)) {
            return true;
        }

        // Any URL not beginning with "http" (both http and https begin with it) is treated as an
        // app intent, and the WebView never loads it.
        if (!url.startsWith("http")) {
            Intent intent = null;

            try {
                this.webView.stopLoading();

                // If URI_INTENT_SCHEME parsing fails, the catch returns true and the navigation is
                // dropped.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);

                if (intent == null) {
                    return true;
                }

                // only let web content reach activities that accept browsable links
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector leaves the intent implicit, so resolution
                // has to go through the BROWSABLE filter added above.
                intent.setComponent(null);
                intent.setSelector(null);

                ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // A browser_fallback_url takes precedence even when an app could handle the
                // intent. It is loaded in place if whitelisted, and otherwise goes to the dialog.
                String fallbackURI = intent.getStringExtra("browser_fallback_url");

                if (fallbackURI != null && !fallbackURI.isEmpty()) {
                    if (this.isWhitelistedUrl(fallbackURI)) {
                        this.webView.loadUrl(fallbackURI);
                    }
                    else {
                        this.showOpenInBrowserDialog(fallbackURI, null, ((this.getActivity() instanceof WebViewActivity) && !this.webView.canGoBack()));
                    }

                    return true;
                }

                // With no fallback and no matching activity, the link is silently dropped.
                if (resolveInfo == null) {
                    return true;
                }
            }
            catch (URISyntaxException e) {
                return true;
            }

            try {
                // Launch failures are ignored, and true is still returned.
                context.startActivity(intent);
            }
            catch (Exception e) {
            }

            return true;
        }
        else {
            // check whitelist
            if (!this.isWhitelistedUrl(url)) {
                // The activity is dismissed along with the dialog only when it is a
                // WebViewActivity with no back history, so closing it cannot lose an earlier page.
                this.showOpenInBrowserDialog(url, null, ((this.getActivity() instanceof WebViewActivity) && !this.webView.canGoBack()));
                return true;
            }
        }

        String host = Uri.parse(url).getHost();

        // pass the user's e-mail to the Google sign-in page for Classroom
        if (host != null && host.equalsIgnoreCase("accounts.google.com") && url.contains("https://classroom.google.com")) {
            // The user's e-mail is appended once. The contains check stops a loop, because
            // loadUrl's navigation comes back through this method. For example,
            // "...&Email=a%40b.c" is added only if not already present.
            String email = ChatController.instance.settings.userInfo.userEmail;

            if (email != null && !email.isEmpty()) {
                if (!url.contains("&Email=" + Uri.encode(email))) {
                    url = url + "&Email=" + Uri.encode(email);
                    this.loadUrl(url);
                    return true;
                }
            }
        }

        // Desktop-mode hosts use the same matching as the whitelist: an exact case-insensitive
        // match, or a suffix match for entries starting with "*".
        boolean desktopModeOn = false;

        try {
            host = Uri.parse(url).getHost();

            for (String desktopHost : (java.util.Set<String>) AppWebView.desktopModeHosts) {
                if (host != null) {
                    if (host.equalsIgnoreCase(desktopHost)) {
                        desktopModeOn = true;
                        break;
                    }
                    else {
                        if (desktopHost.startsWith("*") && host.endsWith(desktopHost.replace("*", ""))) {
                            desktopModeOn = true;
                            break;
                        }
                    }
                }
            }
        }
        catch (Exception e) {
        
        }

        if (desktopModeOn) {
            String desktopUA = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/105.0.5195.136 Safari/537.36";
            String currentUserAgent = this.webView.getSettings().getUserAgentString();
            
            // A user-agent change takes effect only on a new load, so the URL is reloaded here and
            // true is returned. When the agent already matches, false lets the load proceed, which
            // prevents an endless reload.
            if (!desktopUA.equalsIgnoreCase(currentUserAgent)) {
                String defaultUserAgent2 = desktopUA;
                this.webView.getSettings().setUserAgentString(defaultUserAgent2);
                this.webView.loadUrl(url);
                return true;
            }

        }
        else {
            String currentUserAgent = this.webView.getSettings().getUserAgentString();

            // Other hosts get defaultUserAgent back, using the same reload-once pattern as the
            // desktop branch.
            if (this.defaultUserAgent.equalsIgnoreCase(currentUserAgent)) {
                // do nothing
            }
            else {
                String defaultUserAgent2 = this.defaultUserAgent;
                this.webView.getSettings().setUserAgentString(defaultUserAgent2);
                this.webView.loadUrl(url);
                return true;
            }
        }

        return false;
    }

    /**
     * Enables cookies, including third-party ones, along with JavaScript, DOM and database
     * storage. It sets up the user agent and attaches this fragment's web client, chrome client
     * and download listener.
     */
    public final void configureWebView(WebView view) {
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(view, true);
        WebSettings webSettings = view.getSettings();

        // With disableZoom set, zoom support is left at the WebView default. The on-screen zoom
        // controls are hidden either way.
        if (!this.disableZoom) {
            webSettings.setSupportZoom(true);
            webSettings.setBuiltInZoomControls(true);
        }

        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        view.setInitialScale(1);
        
        String userAgent = webSettings.getUserAgentString();
        String mobileWvString = "; wv";

        // The "; wv" token marks an Android WebView user agent, and removing it makes pages see
        // the string a regular mobile browser sends.
        if (userAgent.contains(mobileWvString)) {
            userAgent = userAgent.replace(mobileWvString, "");
            webSettings.setUserAgentString(userAgent);
        }

        // Captured after the edit, so shouldOverrideUrl's restore never puts the "; wv" token
        // back.
        this.defaultUserAgent = webSettings.getUserAgentString();
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        // Pages are never allowed to load http subresources on an https page.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        view.setWebViewClient(new FragmentWebViewClient(0, this));
        view.setWebChromeClient(new WebChromeDelegate(this));
        view.setDownloadListener(new WebDownloadListener(this));

        if (this.invisibleBackground) {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        // With multiple windows enabled, new windows end up as children of webView, which isActive
        // and clearWebViews walk.
        if (this.allowMultipleWindows) {
            view.getSettings().setSupportMultipleWindows(true);
        }
    }

    /**
     * Destroys and removes every child WebView. Failures are swallowed one child at a time, so one
     * bad child does not stop the rest from being removed.
     */
    public final void clearWebViews() {
        try {
            int childCount = this.webView.getChildCount();

            // remove from the end so the remaining indices stay valid
            for (int i = childCount - 1; i >= 0; i--) {
                try {
                    View v = this.webView.getChildAt(i);
                    if (v instanceof WebView) {
                        WebView w = (WebView) v;
                        w.destroy();
                    }

                    this.webView.removeViewAt(i);
                }
                catch (Exception e) {
                }
            }
        }
        catch (Exception e) {
        }
    }

    /**
     * Shows the permission flow with a rationale dialog and a shortcut to settings, reporting the
     * result to listener. Without a live context, nothing happens and the listener is never
     * called.
     */
    public final void requestPermissions(PermissionListener listener, String... permissions) {
        if (this.contextRef != null && this.contextRef.get() != null) {
            Context context = this.contextRef.get();

            String message = context.getResources().getString(R.string.permission_denied);
            new Permission(context).setPermissionListener(listener)
                .setPermissions(permissions)
                .setGotoSettingButton(true)
                .setDeniedMessage(message)
                .setRationaleConfirmText(this.getResources().getString(R.string.permission_confirm_button_text))
                .setDeniedCloseButtonText(this.getResources().getString(R.string.permission_close_button_text))
                .setSettingMsgButton(this.getResources().getString(R.string.permission_setting_button_text))
                .setActivityClass(PermissionActivity.class)
                .setShowRationaleDialog(true)
                .check();
        }
    }

    /**
     * The name defaults to the URL's last path segment. If filename contains "filename=", the text
     * after it is used with quotes stripped. For example, 'attachment; filename="a.pdf"' gives
     * a.pdf. A null filename throws inside the try block and keeps the default.
     */
    public final void startDownload(String url, String filename) {
        if (this.contextRef == null || this.contextRef.get() == null) {
            return;
        }

        Context context = this.contextRef.get();
        Uri source = Uri.parse(url);
        String defaultFilename = source.getLastPathSegment();

        try {
            // custom filename
            String[] contentDisposition = filename.split("filename=");
            String key = "filename=";

            if (contentDisposition.length > 1) {
                defaultFilename = contentDisposition[1].replace(key, "").replace("\"", "").trim();
            }
        }
        catch (Exception e) {}

        String mimeType = this.downloadMimeType;

        try {
            DownloadManager.Request request = new DownloadManager.Request(source);
            request.allowScanningByMediaScanner();
            request.setTitle(defaultFilename);
            request.setMimeType(mimeType);
            request.setDescription(context.getString(R.string.downloading_file));
            request.setNotificationVisibility(1);
            // The file goes to the public Downloads directory under the chosen name.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, defaultFilename);
            DownloadManager downloadManager = (DownloadManager)ChatController.instance.application.getSystemService("download");
            downloadManager.enqueue(request);
            Toast.makeText(context, context.getString(R.string.downloading_file).concat(" ").concat(defaultFilename), Toast.LENGTH_LONG).show();
        }
        catch (Exception e) {
            // On failure the exception message is shown, and String.valueOf turns a missing
            // message into the text "null".
            Toast.makeText(context, String.valueOf(e.getLocalizedMessage()), Toast.LENGTH_LONG).show();
        }

        this.pendingDownloadUrl = null;
        this.downloadMimeType = null;
        this.pendingDownloadCookie = null;
    }

    /**
     * Always shows a chooser, even when one app could handle the intent. NEW_TASK is set because
     * the stored context may not be an Activity. With dismiss set, the host activity is finished
     * whether or not the launch worked.
     */
    public final void openExternally(String url, String mimeType, boolean dismiss) {
        if (this.contextRef == null || this.contextRef.get() == null) {
            return;
        }

        Context context = this.contextRef.get();
        Intent intent = new Intent(Intent.ACTION_VIEW);

        if (mimeType != null && !mimeType.isEmpty()) {
            intent.setDataAndType(Uri.parse(url), mimeType);
        }
        else {
            intent.setData(Uri.parse(url));
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        try {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.open_with_)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        catch (Exception e) {
        
        }

        if (dismiss) {
            try {
                this.getActivity().finish();
            }
            catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    public final void showOpenInBrowserDialog(String url, String mimeType, boolean dismiss) {
        if (this.contextRef == null || this.contextRef.get() == null) {
            return;
        }

        Context context = this.contextRef.get();

        if (context == null) {
            return;
        }

        String hostUrl = url;

        try {
            Uri uri = Uri.parse(url);
            hostUrl = String.format("%s://%s/", new Object[]{uri.getScheme(), uri.getHost()});
        }
        catch (Exception e2) {
        }

        try {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
            androidx.appcompat.app.AlertDialog.Builder params = builder;
            params.setTitle(context.getString(R.string.open_page_outside_appname, getString(R.string.app_name)));
            params.setMessage(context.getString(R.string.open_page_outside_appname_message, getString(R.string.app_name), hostUrl));
            params.setCancelable(false);
            builder.setPositiveButton(R.string.yes, new DialogChoiceListener(this, url, dismiss, mimeType));
            builder.setNegativeButton(R.string.cancel, new DialogFinishListener(this, dismiss));
            builder.create().show();
        } catch (Exception e) {

        }
    }

    /**
     * keepInFullScreen makes this a no-op. Otherwise, on a BaseActivity host, it unlocks nested
     * scrolling again, hides the overlay and cancels a pending hide.
     */
    public final void exitFullScreen() {
        if (this.keepInFullScreen) {
            return;
        }

        try {
            if (this.getActivity() instanceof BaseActivity) {
                ((BaseActivity)this.getActivity()).setFullscreen(false);
                this.webView.nestedScrollLocked = false;
                this.webView.setNestedScrollingEnabled(true);
                this.inFullScreen = false;
                this.overlay.setVisibility(View.GONE);
                this.mainHandler.removeCallbacks(this.hideOverlayTask);
            }
        }
        catch (Exception e) {}
    }

    /**
     * Shows the overlay for 3000 ms. A repeated call cancels the earlier hide, so the timer
     * restarts from the latest call.
     */
    public final void showOverlayTemporarily() {
        this.overlay.setVisibility(View.VISIBLE);
        this.mainHandler.removeCallbacks(this.hideOverlayTask);
        this.mainHandler.postDelayed(this.hideOverlayTask, 3000L);
    }

    /**
     * Removes the custom view from the window decor before notifying its callback, then restores
     * the system bars and the saved orientation.
     */
    public final void hideCustomView() {
        if (this.getActivity() != null && !getActivity().isFinishing()) {
            if (this.customView == null) {
                return;
            }

            ((ViewGroup) this.getActivity().getWindow().getDecorView()).removeView(this.customView);
            this.customView = null;
            this.customViewCallback.onCustomViewHidden();
            this.customViewCallback = null;
            boolean satSupported = ChatController.instance.settings.satSupported;
            this.showSystemBars();

            if (!satSupported) {
                this.getActivity().setRequestedOrientation(this.customViewOrientation);
            }
        }
    }

    /**
     * Leaves immersive mode on a live BaseActivity host unless keepInFullScreen is set.
     */
    public final void showSystemBars() {
        if (this.keepInFullScreen) {
            return;
        }

        if (getActivity() == null || getActivity().isFinishing() || (!(getActivity() instanceof BaseActivity))) {
            return;
        }
        else {
            ((BaseActivity)getActivity()).exitImmersiveMode();
        }
    }

    /**
     * Enters immersive mode on a live BaseActivity host. Unlike showSystemBars, it ignores
     * keepInFullScreen.
     */
    public final void notifyHostPageShown() {
        if (getActivity() == null || getActivity().isFinishing() || (!(getActivity() instanceof BaseActivity))) {
            return;
        }
        else {
            ((BaseActivity)getActivity()).enterImmersiveMode();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
    }

    /**
     * Returns null without a context. Otherwise it creates an empty file named "img_", then the
     * yyyyMMdd_HHmmss timestamp, then "_", a random part added by createTempFile, and ".jpg", in
     * the app's images folder.
     */
    public final File createImageFile() throws IOException {
        if (this.contextRef == null || this.contextRef.get() == null) {
            return null;
        }

        Context context = this.contextRef.get();
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "img_" + timeStamp + "_";
        return File.createTempFile(imageFileName, ".jpg", new File(FileUtils.getImagesFolder(context)));
    }
}
