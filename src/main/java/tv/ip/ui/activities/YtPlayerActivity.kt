/*
 * Hosts a web-based player screen. onCreate inflates the layout, looks up four required child
 * views and stores them with the root in a FactModelDao holder. It then reuses or builds the
 * shared Room database to create a PlayerViewModel backed by a ChannelRepository, and starts a
 * ChannelLoader when the intent names a channel. adjustPlayerHeight sizes the YtWebView from the
 * window, and runs again on each configuration change. exitFullscreen detaches a view held in
 * customView from the decor view and restores the normal window state.
 */
package tv.ip.ui.activities

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.viewModelScope
import androidx.room.Room
import androidx.viewbinding.ViewBindings
import app.analytics.data.FactModelDao
import kotlinx.coroutines.launch
import kotlin.math.min
import tv.ip.box.R
import tv.ip.data.repository.ChannelRepository
import tv.ip.my.activities.BaseActivity
import tv.ip.my.activities.MyWebViewClient
import tv.ip.my.activities.WebChromeDelegate
import tv.ip.my.ytPlayer.YtWebView
import tv.ip.room.RoomModule
import tv.ip.ui.viewmodel.ChannelLoader
import tv.ip.ui.viewmodel.PlayerViewModel
import tv.ip.ui.viewmodel.PlayerViewModelFactory

@SuppressLint("SetJavaScriptEnabled", "CustomSplashScreen")
class YtPlayerActivity : BaseActivity() {

    /**
     * Fullscreen view attached to the window's decor view; null means exitFullscreen has nothing
     * to undo.
     */
    var customView: View? = null
    /**
     * Notified through onCustomViewHidden once the fullscreen view has been removed, then cleared.
     */
    var customViewCallback: WebChromeClient.CustomViewCallback? = null
    /**
     * Holder for the inflated views: database is the root LinearLayout, label the description
     * TextView, converter the topic TextView, detail the Toolbar and extra the YtWebView.
     */
    lateinit var binding: FactModelDao
    /**
     * Taken from the "channel_name" intent extra, or null when the extra is absent.
     */
    var channelName: String? = null
    lateinit var viewModel: PlayerViewModel

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        adjustPlayerHeight()
    }

    fun exitFullscreen() {
        // Once the activity is finishing, the views are left as they are.
        if (isFinishing) return
        val cv = customView ?: return
        val decor = window.decorView as ViewGroup
        decor.removeView(cv)
        customView = null
        // The view is removed and the field cleared before the callback runs, so a repeated call
        // returns early at the null check.
        customViewCallback?.onCustomViewHidden()
        customViewCallback = null
        setFullscreen(false)
        // Lets the system choose the orientation again after fullscreen.
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    fun adjustPlayerHeight() {
        val screenWidth: Int
        val screenHeight: Int
        // On API 30 and above, system bar insets are read while ignoring visibility, so the bars
        // are subtracted even when they are hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetrics = windowManager.currentWindowMetrics
            val insets = windowMetrics.windowInsets
                .getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            screenWidth = windowMetrics.bounds.width() - insets.left - insets.right
            screenHeight = windowMetrics.bounds.height() - insets.top - insets.bottom
        } else {
            val displayMetrics = DisplayMetrics()
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            screenWidth = displayMetrics.widthPixels
            screenHeight = displayMetrics.heightPixels
        }
        // 16:9 player height, capped at three quarters of the screen height
        val desiredHeight = min(screenWidth * 0.5625, screenHeight - (screenHeight / 4.0))
        val playerView = binding.extra as YtWebView
        // Width fills the parent, and toInt truncates the height, so 607.5 becomes 607.
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, desiredHeight.toInt())
        playerView.layoutParams = layoutParams
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = layoutInflater.inflate(R.layout.activity_ytplayer, null, false)
        // Each required view is checked. A missing id fails fast with its resource name in the
        // message.
        val descriptionView = ViewBindings.findChildViewById<TextView>(root, R.id.channel_description_text_view)
            ?: throw NullPointerException(
                "Missing required view with ID: " + root.resources.getResourceName(R.id.channel_description_text_view)
            )
        val topicView = ViewBindings.findChildViewById<TextView>(root, R.id.channel_topic_text_view)
            ?: throw NullPointerException(
                "Missing required view with ID: " + root.resources.getResourceName(R.id.channel_topic_text_view)
            )
        val toolbar = ViewBindings.findChildViewById<Toolbar>(root, R.id.tool_bar)
            ?: throw NullPointerException(
                "Missing required view with ID: " + root.resources.getResourceName(R.id.tool_bar)
            )
        val playerView = ViewBindings.findChildViewById<YtWebView>(root, R.id.yt_player_view)
            ?: throw NullPointerException(
                "Missing required view with ID: " + root.resources.getResourceName(R.id.yt_player_view)
            )
        // The layout root must be a LinearLayout, or this cast throws.
        val layout = root as LinearLayout
        val binding = FactModelDao().apply {
            database = layout
            label = descriptionView
            converter = topicView
            detail = toolbar
            extra = playerView
        }
        // Must be assigned before adjustPlayerHeight runs, since that reads binding.extra
        // through this lateinit property.
        this.binding = binding
        setContentView(layout)
        (binding.detail as Toolbar).setNavigationOnClickListener { finish() }
        (binding.detail as Toolbar).setNavigationIcon(R.drawable.ic_arrow_back_main_24dp)

        // Uses the stored database when one exists. Otherwise it builds "app_database" while
        // holding the lock on platformConfig and stores the result for later calls.
        val db = RoomModule.instance ?: synchronized(RoomModule.platformConfig) {
            val instance = Room.databaseBuilder(
                applicationContext,
                RoomModule::class.java,
                "app_database"
            ).build()
            RoomModule.instance = instance
            instance
        }
        val repository = ChannelRepository(db.dao())
        val viewModelFactory = PlayerViewModelFactory(repository)
        viewModel = ViewModelProvider(this, viewModelFactory)[PlayerViewModel::class.java]
        val name = intent.getStringExtra("channel_name")
        channelName = name
        if (name != null) {
            // Runs in the view model's scope, so the load is tied to the ViewModel's lifetime
            // rather than this activity instance.
            viewModel.viewModelScope.launch {
                ChannelLoader(viewModel, name)()
            }
        }
        lifecycle.coroutineScope.launch {
            // Collection runs only while the activity is at least STARTED. It is cancelled below
            // that state and restarted when the activity returns to it.
            lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.state.collect { }
            }
        }
        // Runs only after binding is assigned, because it reads binding.extra.
        adjustPlayerHeight()
        CookieManager.getInstance().setAcceptCookie(true)
        // Third-party cookies are enabled for this WebView only.
        CookieManager.getInstance().setAcceptThirdPartyCookies(binding.extra as YtWebView, true)
        (binding.extra as YtWebView).settings.apply {
            setSupportZoom(false)
            builtInZoomControls = false
            displayZoomControls = false
            javaScriptEnabled = true
            // Lets media start playing without a user tap.
            mediaPlaybackRequiresUserGesture = false
            // Allows some insecure content to load inside a secure page.
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        (binding.extra as YtWebView).setLayerType(View.LAYER_TYPE_HARDWARE, null)
        (binding.extra as YtWebView).webViewClient = MyWebViewClient(this, 2)
        (binding.extra as YtWebView).webChromeClient = WebChromeDelegate(4, this)
        (binding.extra as YtWebView).addJavascriptInterface(PlayerJsBridge(), "WebAppPlayerInterface")
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
