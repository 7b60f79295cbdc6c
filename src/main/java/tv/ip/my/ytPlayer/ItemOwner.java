/*
 * Declares no members and types PlaybackManager.host, which PlaylistItem casts to
 * YoutubePlaylistFragment.
 */
package tv.ip.my.ytPlayer;

public interface ItemOwner {

}
