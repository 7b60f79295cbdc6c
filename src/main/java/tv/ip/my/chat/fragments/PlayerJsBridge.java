/*
 * Receives calls from JavaScript running in a WebView player through @JavascriptInterface methods.
 * It keeps playbackMode and loaded up to date on the YoutubePlaylistFragment and posts UI work to
 * the main looper, because WebView invokes these methods on its own background thread.
 * onPlayerError sets loaded to true, which makes onPlayerStateChange ignore events until
 * onPlayerReady sets it back to false.
 */
package tv.ip.my.chat.fragments;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.google.gson.stream.IntEnumHelpers;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;

public final class PlayerJsBridge {
    
    public final YoutubePlaylistFragment chatFragment;
    
    @JavascriptInterface
    public void log(String message) {
    }

    @JavascriptInterface
    public void onPlayerError(int errorCode) {
        // The error path marks the fragment as loaded so later state-change events are ignored.
        this.chatFragment.playbackMode = 1;
        this.chatFragment.loaded = true;
        String msg = this.chatFragment.getString(R.string.invalid_url);
        // Only error codes 5, 100, 101 and 150 get their own message; any other code keeps the
        // invalid-URL text.
        switch (errorCode) {
            case 5:
                msg = this.chatFragment.getString(R.string.yt_player_error_5);
                break;
            case 100:
                msg = this.chatFragment.getString(R.string.yt_player_error_100);
                break;
            case 101:
                msg = this.chatFragment.getString(R.string.yt_player_error_101);
                break;
            case 150:
                msg = this.chatFragment.getString(R.string.yt_player_error_150);
                break;
        }
        // The message is handed to the main thread because this method runs on the WebView's
        // bridge thread.
        new Handler(Looper.getMainLooper()).post(new androidx.appcompat.app.ValueRunnable(this, 20, msg));
    }

    @JavascriptInterface
    public void onPlayerReady() {
        this.chatFragment.playbackMode = 1;
        this.chatFragment.loaded = false;
        // Readiness of the web player stops the controller's other playback before the fragment is
        // told to continue.
        ChatController.instance.playerObserver.stopPlayback();
        if (this.chatFragment.playbackMode == 3) {
            new Handler(Looper.getMainLooper()).post(new VideoControlRunnable(this.chatFragment, 2));
        } else {
            new Handler(Looper.getMainLooper()).post(new VideoControlRunnable(this.chatFragment, 1));
        }
    }

    @JavascriptInterface
    public void onPlayerStateChange(int state, String videoId, String title, int currentTime, int duration, boolean muted, int repeatMode, boolean subtitlesEnabled) {
        IntEnumHelpers.playerStateName(IntEnumHelpers.playerStateOf(state));
        // While the error flag is set, state events neither change playbackMode nor reach the UI.
        if (this.chatFragment.loaded) {
            return;
        }
        // The mapped state is stored before the title and time are posted to the main thread.
        this.chatFragment.playbackMode = IntEnumHelpers.playerStateOf(state);
        new Handler(Looper.getMainLooper()).post(new PlayerStateRunnable(this, title, currentTime));
    }

    @JavascriptInterface
    public void onPlayerTimeEvent(int currentTime) {
    }

    @JavascriptInterface
    public void onResize() {
    }

    public PlayerJsBridge(YoutubePlaylistFragment fragment) {
        this.chatFragment = fragment;
    }
    
}
