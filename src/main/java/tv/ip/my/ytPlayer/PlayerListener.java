/*
 * PlaybackManager calls these on each listener: onStateChanged from setPlayerState and
 * onSourceChanged from setUrl.
 */
package tv.ip.my.ytPlayer;

public interface PlayerListener {

	void onStateChanged();

	void onSourceChanged();

}
