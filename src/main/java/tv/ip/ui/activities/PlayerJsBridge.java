/*
 * Receives player events that JavaScript in a WebView sends through @JavascriptInterface methods.
 * Every handler returns without acting, and the handlers taking strings only check that those
 * strings are non-null.
 */
package tv.ip.ui.activities;

import android.webkit.JavascriptInterface;

import kotlin.jvm.internal.Intrinsics;

public final class PlayerJsBridge {

    @JavascriptInterface
    public final void onPlayerReady() {
    }

    @JavascriptInterface
    public final void onPlayerStateChange(int playerState, String videoId, String reason, int duration, int currentTime, boolean isPlaying, int loadedFraction, boolean shouldUpdateUrl) {
        // A null videoId from the page throws here, and the other arguments are not read.
        Intrinsics.checkNotNullParameter(videoId, "videoId");
    }

    @JavascriptInterface
    public final void onPlayerTimeEvent(int currentTime) {
    }

    @JavascriptInterface
    public final void onPlayerError(int errorCode) {
    }

    @JavascriptInterface
    public final void onPlayerPlaybackQualityChange(String quality) {
        Intrinsics.checkNotNullParameter(quality, "quality");
    }

    @JavascriptInterface
    public final void onResize() {
    }

    @JavascriptInterface
    public final void log(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
    }
}
