/*
 * Receives callbacks from the JavaScript player page in the host fragment's web view and feeds
 * them into the fragment and the playback state; only @JavascriptInterface methods can be called
 * from the page. onPlayerTimeEvent stores the reported time as the current item's position.
 * onPlayerStateChange drops events for another video, stores the pending state and loadRequested
 * on the host, adjusts playbackState, then forwards the state to ChatController's ytPlayer.
 * onPlayerReady marks the pending state 1 and, for a shuffle queue that is not loading, reloads
 * the player.
 */
package tv.ip.my.ytPlayer;

import android.webkit.JavascriptInterface;

import tv.ip.my.activities.BaseActivity;
import tv.ip.my.controller.ChatController;

public final class JsBridge {

	public final YtPlayerFragment host;

	public JsBridge(final YtPlayerFragment host) {
		this.host = host;
	}

	@JavascriptInterface
	public void log(final String msg) {
	}

	@JavascriptInterface
	public void onResize() {
	}

	@JavascriptInterface
	public void onPlayerTimeEvent(final int p1) {
		final PlaybackManager playbackManager = host.playbackModel;
		try {
			// getCurrentItem returns null while loading or with no queue; the resulting exception
			// is swallowed, so in that case the position is not recorded.
			playbackManager.getCurrentItem().position = p1;
		} catch (final Exception ignored) {}
	}

	@JavascriptInterface
	public void onPlayerError(final int event) {
	}

	@JavascriptInterface
	public void onPlayerStateChange(final int state, final String videoId, final String ignored1,
									final int ignored2, final int ignored3,
									final boolean userInitiated, final int ignored4,
									final boolean loadRequested) {
		// Milliseconds since YtWebView last saw an unblocked touch-down or key-down, used below to
		// accept state 4 only within 1000 ms of that input.
		final long hasTouchEv = System.currentTimeMillis() - host.webView.getLastTouchTs();

		com.google.gson.stream.IntEnumHelpers.playerStateName(com.google.gson.stream.IntEnumHelpers.playerStateOf(state));

		// ignore events of another video unless a playlist is playing
		if ((host.playbackModel.getCurrentItem() == null || !host.playbackModel.getCurrentItem().playlist)
			&& !host.mediaId.equalsIgnoreCase(videoId))  {
			// Returning here leaves pendingState and loadRequested unchanged, so a filtered event
			// has no effect at all.
			return;
		}

		// Kept on the host so JsCommand can pass the same state and loadRequested back to
		// setPlayerState after forward, backward, mute or unmute.
		host.pendingState = com.google.gson.stream.IntEnumHelpers.playerStateOf(state);
		host.loadRequested = loadRequested;

		if (androidx.compose.ui.node.IntEnum.same(host.pendingState, 3)) {
			host.playbackState = 3;
		}

		if (hasTouchEv <= 1000 && androidx.compose.ui.node.IntEnum.same(host.pendingState, 4)) {
			host.playbackState = 4;
		}

		// When ytPlayer reports isLooping, this overrides the touch rule above and sets
		// playbackState back to 3.
		if (androidx.compose.ui.node.IntEnum.same(host.pendingState, 4)
			&& ChatController.instance.ytPlayer.isLooping()) {
			host.playbackState = 3;
		}

		// Forwarded for every accepted event, whichever branch above set playbackState.
		ChatController.instance.ytPlayer
					.setPlayerState(host.pendingState, userInitiated,
									loadRequested);
	}

	@JavascriptInterface
	public void onPlayerPlaybackQualityChange(final String quality) {
	}

	@JavascriptInterface
	public void onPlayerReady() {
		// With a shuffle queue, playback starts as soon as the player is ready, unless loading or
		// the getActivity() check below fails.
		host.pendingState = 1;
		final PlaybackManager playbackManager = host.playbackModel;
		if (!playbackManager.loading) {
			final PlaylistQueue queue = playbackManager.queue;
			if (queue != null && queue.shuffle) {
				// A host activity that is not a BaseActivity counts as visible, so only a
				// BaseActivity that reports itself not visible blocks the reload.
				if (!(host.getActivity() instanceof BaseActivity) ||
					((BaseActivity) host.getActivity())
						.isVisibleToUser()) {
					host.reloadPlayer();
				}
			}
		}
	}
}
