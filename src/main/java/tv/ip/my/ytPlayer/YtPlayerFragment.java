/*
 * Plays the current item of the shared playback model in a web view, using a player page built
 * from an asset. onCreateView inflates the layout and finds the web view. onResume applies cookie,
 * settings, client and JavaScript bridge setup once per view. It then runs any load that
 * loadPlayerHtml deferred, and if playbackState is 3 it schedules another reloadPlayer one second
 * later. loadPlayerHtml fills the asset template with options taken from the model's current item,
 * and player commands are posted to the main looper as JsCommand objects with numeric codes.
 */
package tv.ip.my.ytPlayer;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Locale;

import tv.ip.my.activities.MyActivityCallbacks;
import tv.ip.my.activities.MyActivityListener;
import tv.ip.my.activities.MyMainView;
import tv.ip.my.activities.WebChromeDelegate;
import tv.ip.my.controller.ChatController;
import tv.ip.my.chat.fragments.FragmentWebViewClient;

public class YtPlayerFragment extends Fragment implements MyActivityListener, MyActivityCallbacks {

	public static final int INITIAL_STATE = 0;

	public boolean webViewInitialized = false;
	public boolean reloadOnResume = false;
	public boolean needsReload = false;
	/**
	 * Taken from ChatController.instance when the fragment is constructed and never replaced here,
	 * so this fragment works on that shared model rather than its own.
	 */
	public final PlaybackManager playbackModel = ChatController.instance.ytPlayer;
	/**
	 * Read by getContext and loadPlayerHtml. Nothing in this class assigns it, so it has to be set
	 * before loadPlayerHtml dereferences it.
	 */
	public WeakReference<Context> contextRef;
	/**
	 * Set by loadPlayerHtml once the item, context and web view checks pass, even if reading the
	 * asset then fails.
	 */
	public String mediaId = "";

	/**
	 * Set when loadPlayerHtml runs before a context and web view are available. onResume clears it
	 * and retries the load.
	 */
	public boolean pendingLoad = false;

	public YtWebView webView;
	public ViewGroup rootView;
	public WebSettings webSettings;
	public MyMainView hostListener;
	public boolean loadRequested;

	public int pendingState = 1;
	/**
	 * Starts at 1. reloadPlayer sets it to 3, and onResume treats 3 as a reason to schedule
	 * another reload.
	 */
	public int playbackState = 1;

	public YtPlayerFragment() {

	}

	@Override
	public final void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new HashSet<>(
			ChatController.instance.settings.getWebViewWhitelist());
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(tv.ip.box.R.layout.fragment_yt_view, container, false);
		rootView = v.findViewById(tv.ip.box.R.id.root);
		webView = v.findViewById(tv.ip.box.R.id.web_view);
		webView.setLongClickable(true);
		webView.setOnLongClickListener(new LongClickHandler(this));
		return v;
	}

	@Override
	public final void onDestroyView() {
		webView.destroy();
		this.webViewInitialized = false;
		super.onDestroyView();
	}

	@Override
	public final void onPause() {
		super.onPause();
		// The value 4 exists only while this method runs. The JsCommand with code 3 is only
		// posted, so it runs later on the main looper, after the old state is back.
		int oldState = this.playbackState;
		this.playbackState = 4;
		if (webView != null) {
			new Handler(Looper.getMainLooper()).post(new JsCommand(this, 3));
		}
		this.playbackState = oldState;
	}

	@Override
	public final void onResume() {
		super.onResume();
		// Guarded by webViewInitialized so cookies, settings, clients and the bridge are applied
		// once per view (onDestroyView clears it).
		if (!this.webViewInitialized) {
			// Third-party cookies are enabled per web view, so this needs the view that
			// onCreateView found; onResume relies on onCreateView having run first.
			CookieManager.getInstance().setAcceptCookie(true);
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
			this.webViewInitialized = true;

			this.webSettings = webView.getSettings();
			// Configure WebView for mobile use
			webSettings.setSupportZoom(false);
			webSettings.setBuiltInZoomControls(false);
			webSettings.setDisplayZoomControls(false);
			webSettings.setJavaScriptEnabled(true);
			// Disable autoplay requirements
			webSettings.setMediaPlaybackRequiresUserGesture(false);
			// Block mixed content
			webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
			webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

			// Set WebViewClient to handle page loading
			webView.setWebViewClient(new FragmentWebViewClient(1, this));
			WebChromeDelegate chromeClient = new WebChromeDelegate(this);
			webView.setWebChromeClient(chromeClient);

			getContext();
			// Added before the deferred load below, because WebView exposes an added interface to
			// script only from the next page load onward.
			webView.addJavascriptInterface(
				new JsBridge(this), "WebAppPlayerInterface");
		}
		// Runs after the setup block, so a deferred load always reaches a configured view.
		if (this.pendingLoad) {
			this.pendingLoad = false;
			this.loadPlayerHtml();
		}
		// state 3 is the one set by reloadPlayer()
		if (androidx.compose.ui.node.IntEnum.same(this.playbackState, 3)) {
			new Handler(Looper.getMainLooper()).postDelayed(() -> {reloadPlayer();}, 1000L);
		}
	}

	public final void onRetry2() {

	}

	@Override
	public final void onRetry() {

	}

	@Override
	public final void onRefresh() {

	}

	@Override
	public final void onCancel() {
		// loadPlayerHtml clears needsReload just before a fresh load, so this reload happens only
		// if no load has followed since the flag was set. Any exception from reload is swallowed.
		if (reloadOnResume || needsReload) {
			try {
				webView.reload();
			} catch (Exception e) {
				// ignored
			}
		}
	}

	@Override
	public final void onShow() {

	}

	@Override
	public final void onDismiss() {

	}

	@Override
	public final void showText(CharSequence text, boolean flag) {

	}

	@Override
	public final void onNext() {

	}

	@Override
	public final boolean isActive() {
		// Returns true only after moving the web view one page back in its history. With no
		// history it changes nothing and returns false.
		if (webView.canGoBack() == true) {
			webView.goBack();
			return true;
		}
		return false;
	}

	@Override
	public final int getState() {
		return 0;
	}

	@Override
	public final void onPrevious() {

	}

	@Override
	public final void onComplete() {

	}

	@Override
	public final void onProgress(int mediaId, long position) {

	}

	@Override
	public final void onReset() {

	}

	@Override
	public final void onClose() {

	}

	public final void onHide() {

	}

	@Override
	public final void onStart() {
		super.onStart();
	}

	@Override
	public final void onStop() {
		super.onStop();
	}

	/**
	 * Sets the URL again when looping, otherwise reloads the player
	 */
	public final void togglePlayback() {
		// When looping, the model is pointed again at ChatController.instance.streamInfo.url with
		// the flag true, and the page is not reloaded.
		if (this.playbackModel.isLooping() == true) {
			this.playbackModel.setUrl(
				ChatController.instance.streamInfo.url, true
			);
		} else {
			this.reloadPlayer();
		}
	}

	/**
	 * Posts the player reload command to the main thread
	 */
	public final void reloadPlayer() {
		// The state is recorded before the null check, so a reload requested with no web view is
		// retried by the next onResume, which sees state 3.
		this.playbackState = 3;
		if(this.webView == null){
			return;
		}
		new Handler(Looper.getMainLooper()).post(new JsCommand(this, 2));
	}

	@Override
	public final void setVisibilityState(boolean isVisible, boolean animate) {

	}

	/**
	 * Load the YouTube player HTML from assets
	 */
	public final void loadPlayerHtml() {
		// pendingLoad is not set in this case, so a later onResume does not retry the load.
		if(this.playbackModel.getCurrentItem() == null){
			return;
		}
		if (contextRef.get() == null || this.webView == null) {
			this.pendingLoad = true;
			return;
		}
		mediaId = this.playbackModel.getCurrentItem().getVideoId();
		int startSeconds = this.playbackModel.getCurrentItem().position;
		boolean isPlaylist = this.playbackModel.getCurrentItem().playlist;
		String html;
		// The asset is read with one read of available() bytes and decoded as UTF-8. On any
		// failure the trace is printed and nothing is loaded.
		try (InputStream stream = contextRef.get().getAssets().open("yt_player.html")) {
			int size = stream.available();
			byte[] buffer = new byte[size];
			stream.read(buffer);
			html = new String(buffer, "UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		StringBuilder optionsBuilder = new StringBuilder();
		final String origin = "https://" + ChatController.instance.settings.appName + ".android";
		optionsBuilder.append("{");
		// The first String.format below turns each doubled percent sign into one, giving '100%'.
		// The result is then an argument to the asset format, so it is not parsed again.
		optionsBuilder.append("height: '100%%',width: '100%%',");
		optionsBuilder.append("%s");
		optionsBuilder.append("playerVars: {%s'autoplay': %d,'start': %d,'controls': %d,'color': 'white','fs': 0,'rel': 0,'showinfo': 0,'origin': '%s','modestbranding': 1},");
		optionsBuilder.append("events: {'onReady': onPlayerReady,'onStateChange': onPlayerStateChange,'onPlaybackQualityChange': onPlayerPlaybackQualityChange,'onError': onPlayerError}}");
		String jsMediaId = escapeJsString(mediaId);
		// Exactly one of these two is non-empty: a single video sets videoId, and a playlist sets
		// listType and list inside playerVars.
		String videoParam = isPlaylist == false ? String.format("videoId: '%s',", jsMediaId) : "";
		String plylstId = isPlaylist == true ? String.format("'listType': 'list','list': '%s',", jsMediaId) : "";
		// The queue's shuffle flag is read only when the model is not loading and has a queue;
		// otherwise it counts as false.
		boolean shuffle = this.playbackModel.loading == false && this.playbackModel.queue != null ?
			this.playbackModel.queue.shuffle : false;
		// The slots are filled in order. Example: id abc, position 30, no shuffle, not looping
		// gives videoId: 'abc', an empty list slot, autoplay 0, start 30, controls 1, then the
		// origin. The asset is itself a format string, so it must hold one %s for this object and
		// double every other percent sign.
		html = String.format(
			html, String.format(
				Locale.ENGLISH,
				optionsBuilder.toString(),
				videoParam, plylstId, shuffle ? 1 : 0, startSeconds,
				this.playbackModel.isLooping() == false ? 1 : 0,
				origin
			)
		);
		needsReload = false;
		webView.loadDataWithBaseURL(origin.concat("/w/").concat(ChatController.instance.username), html, "text/html", "UTF-8", "");
		// Touch is blocked while looping, the same case in which the options set controls to 0.
		webView.setBlockTouch(
			this.playbackModel.isLooping()
		);
	}

	private static String escapeJsString(String value) {
		if (value == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == '-' || c == '_') {
				sb.append(c);
			} else {
				sb.append(String.format(Locale.ENGLISH, "\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

	@Override
	public final Context getContext() {
		// Prefers the held context while the reference still points at one. Otherwise it falls
		// back to Fragment.getContext, which is null while the fragment is detached.
		if (this.contextRef != null && this.contextRef.get() != null) {
			return this.contextRef.get();
		}
		return super.getContext();
	}
}
