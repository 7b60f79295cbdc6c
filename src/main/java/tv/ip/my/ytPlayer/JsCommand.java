/*
 * Runnable that sends one fixed JavaScript call to the host fragment's web view, selected by
 * commandId: 0 forward, 1 backward, 2 play, 3 pause, 4 stop, 5 mute, and any other value unmute.
 * Forward, backward, mute and unmute also pass the host's pendingState and loadRequested to
 * playbackModel.setPlayerState; PlaybackManager.stopPlayback posts command 3 on the main looper.
 */
package tv.ip.my.ytPlayer;

import android.webkit.WebView;

public final class JsCommand implements Runnable {

	public final int commandId;

	public final YtPlayerFragment host;

	public JsCommand(final YtPlayerFragment host, final int commandId) {
		this.commandId = commandId;
		this.host = host;
	}

	@Override
	public final void run() {
		switch (this.commandId) {
			case 0:
				// Each case does nothing when the web view is null, so a command that runs after
				// the view is gone is dropped.
				if (host.webView != null) {
					host.webView.evaluateJavascript("forward();", null);
					host.playbackModel
						.setPlayerState(host.pendingState, false, host.loadRequested);
				}
				break;
			case 1:
				if (host.webView != null) {
					host.webView.evaluateJavascript("backward();", null);
					host.playbackModel
						.setPlayerState(host.pendingState, false, host.loadRequested);
				}
				break;
			case 2:
				if (host.webView != null) {
					host.webView.evaluateJavascript("playVideo();", null);
				}
				break;
			case 3:
				if (host.webView != null) {
					host.webView.evaluateJavascript("pauseVideo();", null);
				}
				break;
			case 4:
				if (host.webView != null) {
					host.webView.evaluateJavascript("stopVideo();", null);
				}
				break;
			case 5:
				if (host.webView != null) {
					host.webView.evaluateJavascript("mute();", null);
					// Mute is the only command that reports userInitiated as true; the other
					// commands that update the state pass false.
					host.playbackModel
						.setPlayerState(host.pendingState, true, host.loadRequested);
				}
				break;
			default:
				if (host.webView != null) {
					host.webView.evaluateJavascript("unMute();", null);
					host.playbackModel
						.setPlayerState(host.pendingState, false, host.loadRequested);
				}
		}
	}

}
