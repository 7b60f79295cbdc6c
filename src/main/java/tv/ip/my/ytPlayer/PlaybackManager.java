/*
 * Holds the YouTube playback state: the source url, the PlaylistQueue parsed from it, a loading
 * flag, the last player state and the registered listeners. setUrl switches the source, rebuilds
 * or restores the queue, tears down or creates the player in the VideoChannelFragment host view,
 * and then calls onSourceChanged on each listener. setPlayerState records a state reported by the
 * player, calls onStateChanged, and depending on the state advances or restarts the queue,
 * restores audio, or schedules audio work. Work that touches the player view runs through
 * PlayerTask or JsCommand runnables posted to the main looper. Static helpers classify YouTube
 * URLs and convert between full URLs and a compact form: a one-character type marker followed by
 * an id.
 */
package tv.ip.my.ytPlayer;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.ip.my.activities.BaseActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.chat.fragments.VideoChannelFragment;

public final class PlaybackManager {

    /**
     * Set by each setPlayerState call; setUrl resets it to false.
     */
    public boolean userInitiated = false;

    /**
     * Current status of playback
     */
    public int playerState;

    /**
     * Holds PlayerListener objects (the audience list adds itself); iterated without a null check.
     */
    public ArrayList listeners = new ArrayList();

    public ItemOwner host;

    /**
     * Cast to VideoChannelFragment wherever it is used; when it is null, setUrl, stopPlayback and
     * resumePlayback skip their view work.
     */
    public PlayerHost hostView;

    public PlaylistQueue queue;

    /**
     * Last source given to setUrl, compared case-insensitively; the literal {} is stored as null.
     */
    public String url;

    /**
     * While true, getCurrentItem, hasPlayableItem and isLooping report nothing and playNext does
     * nothing.
     */
    public boolean loading;

    public final PlaylistItem getCurrentItem() {
        return !this.loading && this.queue != null ? this.queue.currentItem() : null;
    }

    /**
     * True only for a shuffle or repeatAll queue whose index points at an existing item; for
     * example, repeatAll with index 2 in a 2-item list gives false.
     */
    public final boolean hasPlayableItem() {
        if ((!this.loading && this.queue != null && this.queue.shuffle) || (!this.loading && this.queue != null && this.queue.repeatAll)) {
            return this.getCurrentItem() != null;
        }
        return false;
    }

    /**
     * Looping means the queue's resumeSeek flag, which is bit 8 in the stored flags.
     */
    public final boolean isLooping() {
        return !this.loading && this.queue != null ? this.queue.resumeSeek : false;
    }

    /**
     * Determine whether a given url is a valid YouTube link
     * 
     * @param uri URL to check
     * @return true if is YouTube link
     */
    public static boolean isYoutubeUrl(final String uri) {
        if (uri == null || uri.isEmpty()) {
            return false;
        }
        final Uri uriP = Uri.parse(uri);
        if (uriP == null) {
            return false;
        }

        boolean hasHost = false, hasPath = false;
        // Because endsWith is used, subdomains such as m.youtube.com also match; a youtube.com
        // link also needs a list or v query parameter, and a youtu.be link needs at least one path
        // segment.
        if (uriP.getHost() != null && uriP.getHost().endsWith("youtube.com")) {
            hasHost = true;
            if (uriP.getQueryParameterNames().contains("list") || uriP.getQueryParameterNames().contains("v")) {
                hasPath = true;
            }
        } else if (uriP.getHost() != null && uriP.getHost().endsWith("youtu.be")) {
            hasHost = true;
            if (!uriP.getPathSegments().isEmpty()) {
                hasPath = true;
            }
        }
        return hasHost && hasPath;
    }

    /**
     * Determine whether a given YouTube url has a playlist
     * 
     * @param uri YouTube URL
     * @return true if yes
     */
    public static boolean hasPlaylist(final String uri) {
        if (isYoutubeUrl(uri)) {
            final Uri uriP = Uri.parse(uri);
            return uriP.getQueryParameterNames().contains("list");
        }
        return false;
    }

    /**
     * Check if YouTube url is http/https, has playlist and is the shortened variant
     * 
     * @param uri URL to check
     */
    public static String getUrlType(final String uri) {
        if (isYoutubeUrl(uri)) {
            final Uri uri1 = Uri.parse(uri);
            if (uri1.getPathSegments().contains("watch") && uri1.getQueryParameterNames().contains("v")) {
                // @http
                // ! https
                if (uri1.getScheme().equalsIgnoreCase("http")) {
                    return "@";
                } else if (uri1.getScheme().equalsIgnoreCase("https")) {
                    return "!";
                }
            } else {
                if (uri1.getHost().equalsIgnoreCase("youtu.be")) {
                    return "*";
                } else if (hasPlaylist(uri)) {
                    // #http
                    // $https
                    if (uri1.getScheme().equalsIgnoreCase("http")) {
                        return "#";
                    } else if (uri1.getScheme().equalsIgnoreCase("https")) {
                        return "$";
                    }
                }
            }
        }
        return "";
    }

    public static String getPrefixForType(final String type) {
        if (type.equalsIgnoreCase("@")) {
            // http://www.youtube.com/watch?v=
            return "http://www.youtube.com/watch?v=";
        } else if (type.equalsIgnoreCase("!")) {
            // https://www.youtube.com/watch?v=
            return "https://www.youtube.com/watch?v=";
        } else if (type.equalsIgnoreCase("*")) {
            // https://youtu.be/
            return "https://youtu.be/";
        } else if (type.equalsIgnoreCase("#")) {
            // http://www.youtube.com/
            return "http://www.youtube.com/";
        } else if (type.equalsIgnoreCase("$")) {
            // https://www.youtube.com/
            return "https://www.youtube.com/";
        }
        return "";
    }

    /**
     * Resolve the playlist ID from a YouTube playlist URL
     * 
     * @param uri YouTube URL
     * @return Playlist ID string or empty string on failure
     */
    public static String getPlaylistId(final String uri) {
        // Only watch types (@, !) and playlist types (#, $) are searched for list, so a youtu.be
        // link always yields "".
        if (isYoutubeUrl(uri)) {
            final Uri uri1 = Uri.parse(uri);
            final String type = getUrlType(uri);
            if (type.equalsIgnoreCase("@") || type.equalsIgnoreCase("!") || type.equalsIgnoreCase("#") || type.equalsIgnoreCase("$")) {
                try {
                    final String v = uri1.getQueryParameter("list");
                    if (v != null && !v.isEmpty()) {
                        return v;
                    }
                } catch (final Exception ign) {}
            }
        }
        return "";
    }

    /**
     * Resolve the video ID from a YouTube video URL
     * 
     * @param uri YouTube URL
     * @return Video ID string or empty string on failure
     */
    public static String getVideoId(final String uri) {
        if (isYoutubeUrl(uri)) {
            final Uri uri1 = Uri.parse(uri);
            final String type = getUrlType(uri);
            if (type.equalsIgnoreCase("@") || type.equalsIgnoreCase("!")) {
                try {
                    final String v = uri1.getQueryParameter("v");
                    if (v != null && !v.isEmpty()) {
                        return v;
                    }
                } catch (final Exception ign) {}
            } else if (type.equalsIgnoreCase("*")) {
                try {
                    final String v = uri1.getPathSegments().get(0);
                    if (v != null && !v.isEmpty()) {
                        return v;
                    }
                } catch (final Exception ign) {}
            }
        }
        return "";
    }

    /**
     * Acts only when another item follows. It resets the outgoing item's position to 0, moves
     * index forward by one, and posts PlayerTask action 2 to reload or create the player on the
     * main thread.
     */
    public final void playNext() {
        if (!this.loading && this.queue != null && this.queue.index < this.queue.items.size() - 1) {
            final PlaylistQueue playlist = this.queue;
            try {
                if (playlist.index < playlist.items.size() - 1) {
                    playlist.currentItem().position = 0;
                    playlist.index++;
                }
            } catch (final Exception ignored) {}
            new Handler(Looper.getMainLooper()).post(new PlayerTask(this, 2));
        }
    }

    /**
     * Set the player's state
     * 
     * @param state         Desired state
     */
    public final void setPlayerState(final int state, final boolean userInitiated, final boolean loaded) {
        com.google.gson.stream.IntEnumHelpers.playerStateName(state);

        this.playerState = state;
        this.userInitiated = userInitiated;

        // Fields are updated before this loop, so listeners already see the new playerState; every
        // element must be a PlayerListener or the cast throws.
        for (final Iterator iterator = this.listeners.iterator(); iterator.hasNext(); ((PlayerListener) iterator.next())
            .onStateChanged()) {}

        if (state == 0) {
            throw null;
        } else {
            // Handling by state: 1 and 4 go straight to restoreAudio; 2 advances or restarts the
            // queue when loaded and otherwise restores audio; 3 posts PlayerTask action 0 after
            // 500 ms; any other value returns with no further effect.
            final int stateIndex = state - 1;

            if (stateIndex != 0) {
                if (stateIndex != 1) {
                    if (stateIndex == 2) {
                        new Handler(Looper.getMainLooper()).postDelayed(new PlayerTask(this, 0), 500L);
                        return;
                    }

                    if (stateIndex != 3) {
                        return;
                    }
                } else {
                    // For example, a state-2 event at index 0 of 3 items with loaded true plays
                    // the next item and skips restoreAudio.
                    if (loaded && !this.loading && this.queue != null && this.queue.index < this.queue.items.size() - 1) {
                        playNext();
                        return;
                    }

                    // Reached only when the last item has ended; with repeatOne the code restarts
                    // at index 0 and posts PlayerTask action 1.
                    if (loaded && !this.loading && this.queue != null && this.queue.repeatOne) {
                        if (!this.loading) {
                            // restart the queue from its first item
                            try {
                                this.queue.index = 0;
                                this.queue.currentItem().position = 0;
                            } catch (final Exception ignored) {}
                            new Handler(Looper.getMainLooper()).post(new PlayerTask(this, 1));
                        }
                        return;
                    }
                }
            }

            // Reached for states 1 and 4, and for state 2 when the queue neither advanced nor
            // restarted.
            ChatController.instance.restoreAudio();
        }
    }

    /**
     * Sets the fragment's playbackState to 4 even without a web view; with a web view it also
     * posts JsCommand 3, which runs pauseVideo() in the page.
     */
    public final void stopPlayback() {
        if (this.hostView != null && ((VideoChannelFragment) this.hostView).ytPlayerFragment != null) {
            ((VideoChannelFragment) this.hostView).ytPlayerFragment.playbackState = 4;
            if (((VideoChannelFragment) this.hostView).ytPlayerFragment.webView != null) {
                new Handler(Looper.getMainLooper()).post(new JsCommand(((VideoChannelFragment) this.hostView).ytPlayerFragment, 3));
            }
        }
    }

    public final void resumePlayback() {
        if (this.hostView != null) {
            final VideoChannelFragment channelFragment = (VideoChannelFragment) this.hostView;
            // Toggles only when the getActivity() result is not a BaseActivity or is visible to the user.
            if (channelFragment.ytPlayerFragment != null && (!(channelFragment.getActivity() instanceof BaseActivity) || ((BaseActivity) channelFragment.getActivity()).isVisibleToUser())) {
                channelFragment.ytPlayerFragment.togglePlayback();
            }
        }
    }

    /**
     * Set the playlist source and reload the player when it changes
     * 
     * @param url           Playlist source to set
     * @param forceRestart  Apply even if the source is unchanged
     * 
     * @see         tv.ip.my.ytPlayer.PlaybackManager#url
     */
    public final void setUrl(final String url, final boolean forceRestart) {
        // Without forceRestart, a null url when none is set, or the same url in another letter
        // case, changes nothing and notifies no one.
        if (forceRestart || (this.url == null && url != null) || (this.url != null && !this.url.equalsIgnoreCase(url))) {
            if (url != null && url.equalsIgnoreCase("{}")) {
                this.url = null;
            } else {
                this.url = url;
            }

            // Reset before any teardown, so the listeners notified in each branch below see state
            // 1 and userInitiated false.
            this.playerState = 1;
            this.userInitiated = false;

            final ArrayList listeners1 = this.listeners;

            if (this.url != null) {
                if (this.queue == null) {
                    // Reusing the queue relies on restoreState, which returns early on unparsable
                    // JSON or a missing yt object and then keeps the previous items and flags.
                    this.queue = new PlaylistQueue(this.url);
                } else {
                    this.queue.restoreState(this.url);
                }

                // When ChatController's emojiCompat item list is not empty, the manager enters
                // loading mode and the player is torn down; getCurrentItem then returns null.
                if (!((List) ChatController.instance.emojiCompat.items).isEmpty()) {
                    this.loading = true;
                    if (this.hostView != null) {
                        ((VideoChannelFragment) this.hostView).resetYoutubePlayer();
                        ((VideoChannelFragment) this.hostView).tryRemoveYoutube();

                        this.playerState = 1;
                        this.userInitiated = false;

                        ChatController.instance.restoreAudio();
                    }

                    for (final Iterator iterator = listeners1.iterator(); iterator.hasNext();
                         ((PlayerListener) iterator.next()).onSourceChanged()) {
                    }
                } else {
                    this.loading = false;
                    // Without shuffle or repeatAll the player is torn down; with either flag, a
                    // player is created only if the restored index points at an item.
                    if (this.queue != null && !this.queue.shuffle && !this.queue.repeatAll) {
                        if (this.hostView != null) {
                            ((VideoChannelFragment) this.hostView).resetYoutubePlayer();
                            ((VideoChannelFragment) this.hostView).tryRemoveYoutube();

                            ChatController.instance.restoreAudio();
                        }
                    } else {
                        if (this.queue.currentItem() != null) {
                            if (this.hostView != null) {
                                ((VideoChannelFragment) this.hostView).createYoutubePlayer();
                            }
                        }
                    }

                    for (final Iterator iterator = listeners1.iterator(); iterator.hasNext();
                         ((PlayerListener) iterator.next()).onSourceChanged()) {
                    }
                }
            } else {
                // Clearing the source drops the queue, so getCurrentItem and hasPlayableItem
                // report nothing afterwards.
                this.loading = false;
                if (this.hostView != null) {
                    ((VideoChannelFragment) this.hostView).resetYoutubePlayer();
                    ((VideoChannelFragment) this.hostView).tryRemoveYoutube();
                    ChatController.instance.restoreAudio();
                }
                this.queue = null;

                for (final Iterator iterator1 = listeners1.iterator(); iterator1.hasNext(); ((PlayerListener) iterator1
                    .next()).onSourceChanged()) {
                }
            }
        }
    }


}
