package tv.ip.ui.activities;

import android.webkit.JavascriptInterface;

import com.google.android.material.sidesheet.a_2;

public final class PlayerJsBridge {

    /**
     * Script calls arrive on a WebView background thread, not the UI thread.
     */
    @JavascriptInterface
    public final void onPlayerReady() {
    }

    @JavascriptInterface
    public final void onPlayerStateChange(int playerState, String videoId, String reason, int duration, int currentTime, boolean isPlaying, int loadedFraction, boolean shouldUpdateUrl) {
        a_2.i("videoId", videoId);
    }

    @JavascriptInterface
    public final void onPlayerTimeEvent(int currentTime) {
    }

    @JavascriptInterface
    public final void onPlayerError(int errorCode) {
    }

    @JavascriptInterface
    public final void onPlayerPlaybackQualityChange(String quality) {
        a_2.i("quality", quality);
    }

    @JavascriptInterface
    public final void onResize() {
    }

    @JavascriptInterface
    public final void log(String message) {
        a_2.i("message", message);
    }
}
