package tv.ip.my.chat.fragments;

import android.view.View;
import android.text.Editable;
import android.text.TextWatcher;

import java.io.InputStream;
import java.util.Locale;

import tv.ip.my.controller.ChatController;
import tv.ip.my.ytPlayer.PlaybackManager;
import tv.ip.my.ytPlayer.PlaylistItem;

/**
 * Mode 0 watches the URL field and loads a preview; any other mode copies the name field into the
 * current item's title.
 */
public final class YoutubeUrlWatcher implements TextWatcher {
    public final int mode;
    public final YoutubePlaylistFragment owner;

    public YoutubeUrlWatcher(YoutubePlaylistFragment youtubePlaylistFragment, int mode) {
        this.mode = mode;
        this.owner = youtubePlaylistFragment;
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        int mode = this.mode;
        YoutubePlaylistFragment youtubePlaylistFragment = this.owner;
        switch (mode) {
            case 0:
                String strConcat = "";
                String strConcat2 = "";
                String string = youtubePlaylistFragment.urlEdit.getText().toString();
                // Only YouTube URLs start a preview; any other text just hides the loader and the
                // video data.
                if (PlaybackManager.isYoutubeUrl(string)) {
                    String urlType = PlaybackManager.getUrlType(string);
                    boolean zHasPlaylist = PlaybackManager.hasPlaylist(string);
                    // A URL with a playlist is keyed by its playlist id, otherwise by its video
                    // id. The stored URL is the URL type followed by that id.
                    String playlistId = zHasPlaylist ? PlaybackManager.getPlaylistId(string) : PlaybackManager.getVideoId(string);
                    if (youtubePlaylistFragment.currentItem == null) {
                        youtubePlaylistFragment.currentItem = new PlaylistItem("", urlType.concat(playlistId), zHasPlaylist);
                    } else {
                        youtubePlaylistFragment.currentItem.title = urlType.concat(playlistId);
                    }
                    youtubePlaylistFragment.loaderView.setVisibility(View.VISIBLE);
                    youtubePlaylistFragment.videoDataView.setVisibility(View.GONE);
                    String str = null;
                    try (InputStream inputStreamOpen = youtubePlaylistFragment.getContext().getAssets().open("yt_player.html")) {
                        // available() is taken as the whole asset size, and a single read fills
                        // the buffer.
                        byte[] bArr = new byte[inputStreamOpen.available()];
                        inputStreamOpen.read(bArr);
                        str = new String(bArr, "UTF-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                        // If the asset cannot be read, no page loads and the loader stays visible.
                        return;
                    }
                    String strConcat3 = "https://" + ChatController.instance.settings.getRealmOrAppName() + ".android";
                    // Exactly one of the two fragments is non-empty: videoId goes before
                    // playerVars, while the list keys go inside playerVars.
                    if (zHasPlaylist) {
                        strConcat2 = String.format("'listType': 'list','list': '%s',", playlistId);
                    } else {
                        strConcat = String.format("videoId: '%s',", playlistId);
                    }
                    // Locale.ENGLISH keeps the %d numbers in ASCII digits. "%%" gives a literal
                    // "100%". autoplay is 1 and start is 0.
                    String strB = String.format(Locale.ENGLISH, "{height: '100%%',width: '100%%',%splayerVars: {%s'autoplay': %d,'start': %d,'controls': 1,'color': 'white','fs': 0,'rel': 0,'origin': '%s','modestbranding': 1,'showinfo': 0},events: {'onReady': onPlayerReady,'onStateChange': onPlayerStateChange,'onPlaybackQualityChange': onPlayerPlaybackQualityChange,'onError': onPlayerError}}", strConcat, strConcat2, 1, 0, strConcat3);
                    String strO = strConcat3.concat("/");
                    // The template is itself a format string, so it must hold exactly one %s, with
                    // any literal percent written as %%. The base URL is the origin plus
                    // "/username", so the page's origin equals the 'origin' player variable.
                    youtubePlaylistFragment.webView.loadDataWithBaseURL(strO.concat(ChatController.instance.username), String.format(str, strB), "text/html", "UTF-8", "");
                    ChatController.instance.ytPlayer.stopPlayback();
                } else {
                    youtubePlaylistFragment.videoDataView.setVisibility(View.GONE);
                    youtubePlaylistFragment.loaderView.setVisibility(View.GONE);
                }
                break;
            default:
                if (youtubePlaylistFragment.currentItem == null) {
                    // A new item gets an empty URL, and its playlist flag is worked out from the
                    // name text.
                    youtubePlaylistFragment.currentItem = new PlaylistItem(youtubePlaylistFragment.nameEdit.getText().toString(), "", PlaybackManager.hasPlaylist(youtubePlaylistFragment.nameEdit.getText().toString()));
                } else {
                    youtubePlaylistFragment.currentItem.url = youtubePlaylistFragment.nameEdit.getText().toString();
                }
                break;
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }
}
