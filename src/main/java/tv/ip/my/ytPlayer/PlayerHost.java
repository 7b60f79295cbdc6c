/*
 * Declares no members; PlaybackManager and PlayerTask cast PlaybackManager.hostView to
 * VideoChannelFragment.
 */
package tv.ip.my.ytPlayer;

public interface PlayerHost {

}
