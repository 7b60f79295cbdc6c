/*
 * Edits the playlist of the controller's ytPlayer. onCreate makes this fragment the player's host
 * and stops playback, and onDestroy clears the host and destroys the WebView. The view works on a
 * copy of the player queue: items go into a DynamicListView, four queue flags go into check boxes,
 * and a WebView gets a JavaScript bridge. List view callbacks push the current list order into the
 * copy and reveal the save view. Other actions go through click and text listeners, told apart by
 * integer codes.
 */
package tv.ip.my.chat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import java.util.ArrayList;

import tv.ip.my.controller.ChatController;
import tv.ip.my.util.DynamicListView;
import tv.ip.my.util.MediaSource;
import tv.ip.my.util.ListSpeedListener;
import tv.ip.my.util.MediaListAdapter;
import tv.ip.my.ytPlayer.ItemOwner;
import tv.ip.my.ytPlayer.PlaybackManager;
import tv.ip.my.ytPlayer.PlaylistItem;
import tv.ip.my.ytPlayer.PlaylistQueue;

public class YoutubePlaylistFragment extends androidx.fragment.app.Fragment implements ListSpeedListener, ItemOwner {

    public static final int NO_POSITION = 0;

    public DynamicListView listView;
    /**
     * A raw list shared by the adapter and the list view, holding the playlist items.
     */
    public ArrayList mediaList;
    public MediaListAdapter adapter;
    /**
     * -1 means onMicVolumeChanged has recorded no position.
     */
    public int pendingPosition = -1;
    /**
     * A working copy with its own item list, separate from the player queue's list, so changes to
     * the order here do not reorder the player.
     */
    public PlaylistQueue playlist;

    public boolean loaded = false;
    public PlaylistItem currentItem;
    public int playbackMode = 1;
    public View editVideoView;

    public EditText urlEdit, nameEdit;
    public Button cancelButton, saveButton;
    public WebView webView;
    public WebSettings webSettings;
    public View videoDataView, loaderView;

    public View saveView;
    public CheckBox autoPlayCheck, showControlsCheck, tvModeCheck, loopCheck;

    @Override
    public final void onMicVolumeChanged(int pos) {
        pendingPosition = pos;
    }

    @Override
    public final void onVolumeChanged(int pos) {
        if (pos == pendingPosition) {
            pendingPosition = -1;
        } else {
            playlist.items.clear();

            for (MediaSource item : (ArrayList<MediaSource>) mediaList) {
                playlist.items.add((PlaylistItem) item);
            }

            saveView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This fragment becomes the player's host and playback stops while editing. onDestroy clears the
        // host again.
        PlaybackManager ytPlayer = ChatController.instance.ytPlayer;
        ytPlayer.host = YoutubePlaylistFragment.this;
        ytPlayer.stopPlayback();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = inflater.inflate(tv.ip.box.R.layout.fragment_setup_yt_playlist, container, false);

        listView = result.findViewById(tv.ip.box.R.id.listView);
        mediaList = new ArrayList<>();

        // Adapter and list view share mediaList, so refilling it below and notifying the adapter
        // updates both.
        adapter = new MediaListAdapter(getContext(), mediaList, listView);
        listView.setListener(this);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        ImageButton button = result.findViewById(tv.ip.box.R.id.btn_back);
        // Listener codes: 0 back, 1 add, 2 save all, 3 to 6 the four check boxes, 7 edit save, 8
        // edit cancel.
        button.setOnClickListener(new PlaylistPanelClickListener(this, 0));

        button = result.findViewById(tv.ip.box.R.id.btn_add);
        button.setOnClickListener(new PlaylistPanelClickListener(this, 1));

        editVideoView = result.findViewById(tv.ip.box.R.id.view_edit_video);
        urlEdit = result.findViewById(tv.ip.box.R.id.edit_video_txt_url);
        nameEdit = result.findViewById(tv.ip.box.R.id.edit_video_txt_name);

        cancelButton = result.findViewById(tv.ip.box.R.id.edit_video_btn_cancel);
        saveButton = result.findViewById(tv.ip.box.R.id.edit_video_btn_save);

        webView = result.findViewById(tv.ip.box.R.id.edit_video_webview);

        videoDataView = result.findViewById(tv.ip.box.R.id.video_data_view);
        loaderView = result.findViewById(tv.ip.box.R.id.loader_view);

        videoDataView.setVisibility(View.GONE);
        loaderView.setVisibility(View.GONE);

        saveView = result.findViewById(tv.ip.box.R.id.view_save);
        autoPlayCheck = result.findViewById(tv.ip.box.R.id.check_auto_play);
        showControlsCheck = result.findViewById(tv.ip.box.R.id.check_show_controls);
        tvModeCheck = result.findViewById(tv.ip.box.R.id.check_tv_mode);
        loopCheck = result.findViewById(tv.ip.box.R.id.check_loop);

        Button saveAllButton = result.findViewById(tv.ip.box.R.id.btn_save);
        saveAllButton.setOnClickListener(new PlaylistPanelClickListener(this, 2));

        autoPlayCheck.setOnClickListener(new PlaylistPanelClickListener(this, 3));
        showControlsCheck.setOnClickListener(new PlaylistPanelClickListener(this, 4));
        tvModeCheck.setOnClickListener(new PlaylistPanelClickListener(this, 5));
        loopCheck.setOnClickListener(new PlaylistPanelClickListener(this, 6));

        // The watchers use code 0 for the URL field and 1 for the name field.
        urlEdit.addTextChangedListener(new YoutubeUrlWatcher(YoutubePlaylistFragment.this, 0));
        nameEdit.addTextChangedListener(new YoutubeUrlWatcher(YoutubePlaylistFragment.this, 1));

        saveButton.setOnClickListener(new PlaylistPanelClickListener(this, 7));
        cancelButton.setOnClickListener(new PlaylistPanelClickListener(this, 8));

        //Controle de dados
        PlaylistQueue queue = ChatController.instance.ytPlayer.queue;
        // The copy gets a new ArrayList of the same items plus the four flags. With no queue, an
        // empty PlaylistQueue is used.
        if (null != queue) {
            PlaylistQueue copy = new PlaylistQueue("");
            copy.items = new ArrayList<>(queue.items);
            copy.shuffle = queue.shuffle;
            copy.repeatOne = queue.repeatOne;
            copy.repeatAll = queue.repeatAll;
            copy.resumeSeek = queue.resumeSeek;
            playlist = copy;
        } else {
            playlist = new PlaylistQueue("");
        }

        //Playlist
        mediaList.clear();
        if (null != playlist) {
            mediaList.addAll(playlist.items);
            // The check boxes map to the flags as follows: autoPlayCheck to shuffle,
            // showControlsCheck to repeatAll, tvModeCheck to resumeSeek, loopCheck to repeatOne.
            autoPlayCheck.setChecked(playlist.shuffle);
            showControlsCheck.setChecked(playlist.repeatAll);
            tvModeCheck.setChecked(playlist.resumeSeek);
            loopCheck.setChecked(playlist.repeatOne);
        }
        listView.setMediaList(mediaList);
        adapter.notifyDataSetChanged();

        //Player
        CookieManager.getInstance().setAcceptCookie(true);
        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);

        webSettings = webView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        getContext();
        // PlayerJsBridge is exposed to page scripts as WebAppPlayerInterface.
        webView.addJavascriptInterface(new PlayerJsBridge(this), "WebAppPlayerInterface");

        return result;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        ChatController.instance.ytPlayer.host = null;
        // The WebView is destroyed here and must not be used after onDestroy.
        webView.destroy();
    }

}
