/*
 * Runnable that PlaybackManager posts to the main looper. Action 0, posted 500 ms after state 3,
 * calls ChatController's unmuteAudio, then resumeAudio(false), then clearListeners. Every other
 * action reloads the host VideoChannelFragment's YtPlayerFragment, or creates one if it has none;
 * playNext posts action 2 and a queue restart posts action 1.
 */
package tv.ip.my.ytPlayer;

import tv.ip.my.controller.ChatController;
import tv.ip.my.chat.fragments.VideoChannelFragment;

public final class PlayerTask implements Runnable {

	public final int action;

	public final PlaybackManager owner;

	public PlayerTask(final PlaybackManager owner, final int action) {
		this.action = action;
		this.owner = owner;
	}

	@Override
	public final void run() {
		switch (action) {
			case 0:
				ChatController.instance.unmuteAudio();
				ChatController.instance.resumeAudio(false);
				ChatController.instance.clearListeners();
				break;
			case 1:
				// owner.hostView must be a non-null VideoChannelFragment by the time the task
				// runs.
				final VideoChannelFragment master1 = (VideoChannelFragment) owner.hostView;
				if (master1.ytPlayerFragment != null) {
					master1.ytPlayerFragment.reloadPlayer();
				} else {
					master1.createYoutubePlayer();
				}
				break;
			case 2:
				final VideoChannelFragment master2 = (VideoChannelFragment) owner.hostView;
				if (master2.ytPlayerFragment != null) {
					master2.ytPlayerFragment.reloadPlayer();
				} else {
					master2.createYoutubePlayer();
				}
				break;
			case 3:
				final VideoChannelFragment master3 = (VideoChannelFragment) owner.hostView;
				if (master3.ytPlayerFragment != null) {
					master3.ytPlayerFragment.reloadPlayer();
				} else {
					master3.createYoutubePlayer();
				}
				break;
			default:
				final VideoChannelFragment master4 = (VideoChannelFragment) owner.hostView;
				if (master4.ytPlayerFragment != null) {
					master4.ytPlayerFragment.reloadPlayer();
				} else {
					master4.createYoutubePlayer();
				}
		}
	}

}
