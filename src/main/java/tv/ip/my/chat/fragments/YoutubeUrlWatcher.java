/*
 * Watches text fields of YoutubePlaylistFragment, with mode picking the field; only onTextChanged
 * does anything. Mode 0 reads the URL field and, for a YouTube link, updates currentItem and shows
 * the loader. It then loads a player page built from the yt_player.html asset into the webView and
 * stops the current ytPlayer playback. Other modes copy the name field into currentItem.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import android.text.Editable;
import android.text.TextWatcher;

import java.io.InputStream;
import java.util.Locale;

import tv.ip.my.controller.ChatController;
import tv.ip.my.ytPlayer.PlaybackManager;
import tv.ip.my.ytPlayer.PlaylistItem;

public final class YoutubeUrlWatcher implements TextWatcher {
    public final int mode;
    public final YoutubePlaylistFragment owner;

    public YoutubeUrlWatcher(YoutubePlaylistFragment youtubePlaylistFragment, int mode) {
        this.mode = mode;
        this.owner = youtubePlaylistFragment;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        int mode = this.mode;
        YoutubePlaylistFragment youtubePlaylistFragment = this.owner;
        switch (mode) {
            case 0:
                String videoIdOption = "";
                String listOptions = "";
                String url = youtubePlaylistFragment.urlEdit.getText().toString();
                if (PlaybackManager.isYoutubeUrl(url)) {
                    String urlType = PlaybackManager.getUrlType(url);
                    boolean hasPlaylist = PlaybackManager.hasPlaylist(url);
                    // A link with a playlist yields its playlist id; otherwise the video id is
                    // used.
                    String playlistId = hasPlaylist ? PlaybackManager.getPlaylistId(url) : PlaybackManager.getVideoId(url);
                    if (youtubePlaylistFragment.currentItem == null) {
                        // A new item gets an empty first argument plus the type and id. An
                        // existing item has its title replaced with that same string.
                        youtubePlaylistFragment.currentItem = new PlaylistItem("", urlType.concat(playlistId), hasPlaylist);
                    } else {
                        youtubePlaylistFragment.currentItem.title = urlType.concat(playlistId);
                    }
                    youtubePlaylistFragment.loaderView.setVisibility(View.VISIBLE);
                    youtubePlaylistFragment.videoDataView.setVisibility(View.GONE);
                    String template = null;
                    try (InputStream inputStreamOpen = youtubePlaylistFragment.getContext().getAssets().open("yt_player.html")) {
                        byte[] bArr = new byte[inputStreamOpen.available()];
                        inputStreamOpen.read(bArr);
                        // The asset is passed to String.format with the player options as the only
                        // argument, so any literal percent sign in it must be doubled.
                        template = new String(bArr, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    // The origin is the https scheme followed by the realm or app name and a
                    // .android suffix. It appears in playerVars and starts the page's base URL.
                    String origin = "https://" + ChatController.instance.settings.getRealmOrAppName() + ".android";
                    if (hasPlaylist) {
                        // Exactly one option string is filled: playlist settings go inside
                        // playerVars, while a single video id goes before them.
                        listOptions = String.format("'listType': 'list','list': '%s',", playlistId);
                    } else {
                        videoIdOption = String.format("videoId: '%s',", playlistId);
                    }
                    // Doubled percent signs give 100% sizes; autoplay is 1 and start is 0.
                    String playerOptions = String.format(Locale.ENGLISH, "{height: '100%%',width: '100%%',%splayerVars: {%s'autoplay': %d,'start': %d,'controls': 1,'color': 'white','fs': 0,'rel': 0,'origin': '%s','modestbranding': 1,'showinfo': 0},events: {'onReady': onPlayerReady,'onStateChange': onPlayerStateChange,'onPlaybackQualityChange': onPlayerPlaybackQualityChange,'onError': onPlayerError}}", videoIdOption, listOptions, 1, 0, origin);
                    String originPath = origin.concat("/");
                    // The base URL appends a slash and the username to the origin; the empty last
                    // argument is the history URL.
                    youtubePlaylistFragment.webView.loadDataWithBaseURL(originPath.concat(ChatController.instance.username), String.format(template, playerOptions), "text/html", "UTF-8", "");
                    ChatController.instance.ytPlayer.stopPlayback();
                } else {
                    // Text that is not a YouTube link hides both the loader and the video details.
                    youtubePlaylistFragment.videoDataView.setVisibility(View.GONE);
                    youtubePlaylistFragment.loaderView.setVisibility(View.GONE);
                }
                break;
            default:
                if (youtubePlaylistFragment.currentItem == null) {
                    // A new item takes the name text as its first argument with an empty URL; an
                    // existing item instead gets the name text as its url.
                    youtubePlaylistFragment.currentItem = new PlaylistItem(youtubePlaylistFragment.nameEdit.getText().toString(), "", PlaybackManager.hasPlaylist(youtubePlaylistFragment.nameEdit.getText().toString()));
                } else {
                    youtubePlaylistFragment.currentItem.url = youtubePlaylistFragment.nameEdit.getText().toString();
                }
                break;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
