/*
 * Shows the playlist of the remote bot session held by CloudController and lets the user start,
 * resume, stop and step through playback, rename or remove items, and reorder rows by dragging.
 * Server actions are built as requests carrying the next request id, type 3, a command and the
 * controller's session id. They are dispatched with a ResultCallback that passes the reply on to a
 * playlist callback. The activity joins the controller's listeners in onResume and leaves them in
 * onPause, so state changes reach updateControls only between those two calls. startPlayback dims
 * every button before sending its command, and enableControls and updateControls bring them back
 * from the current bot state.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import tv.ip.box.R;
import tv.ip.my.cloudStream.BotState;
import tv.ip.my.cloudStream.CloudController;
import tv.ip.my.cloudStream.CommandType;
import tv.ip.my.cloudStream.StateListener;
import tv.ip.my.controller.ClientListener;
import tv.ip.my.util.DynamicListView;
import tv.ip.my.util.ListSpeedListener;
import tv.ip.my.util.MediaListAdapter;
import tv.ip.my.util.MediaSource;

public class MyPlaylistActivity extends BaseActivity implements ListSpeedListener, StateListener {

    public final static int DEFAULT_VALUE = 0;

    public DynamicListView listView;
    /**
     * Raw list of MediaSource items shared with playlistAdapter; onVolumeChanged reads entries by
     * index and casts them.
     */
    public ArrayList mediaList;
    public CloudController streamController;
    public MediaListAdapter playlistAdapter;
    public Toolbar toolbar;

    public ImageButton playButton;
    public ImageButton shufflePlayButton;
    public ImageButton stopButton;
    public ImageButton prevButton;
    public ImageButton nextButton;
    /**
     * Row index stored by onMicVolumeChanged and compared by onVolumeChanged; -1 means no stored
     * index.
     */
    public int selectedPosition = -1;

    /**
     * Called by the controller on each state change while this activity is in its listeners, so
     * the buttons are redrawn from the new state.
     */
    @Override
    public final void onStateChanged() {
        updateControls();
    }

    /**
     * Disables all buttons first. If the bot is paused it sends RESUME and ignores the shuffle
     * flag; otherwise it asks the controller to play, shuffled when shuffle is true.
     */
    public static void startPlayback(MyPlaylistActivity activity, boolean shuffle) {
        activity.disableControls();
        if(activity.streamController.isState(BotState.CLS_STATE_BOT_PLAYING_PAUSED)) {
            activity.streamController.sendCommand(CommandType.RESUME, new PlaylistCallback2(activity, 3));
        } else {
            activity.streamController.play(shuffle, new PlaylistCallback(activity, 0));
        }
    }

    /**
     * Compares from with the index stored by onMicVolumeChanged; when they are equal it clears the
     * stored index and sends nothing. Otherwise it sends the item now at from, with the order
     * value of its neighbour: the row before when from is greater, the row after when smaller. For
     * example, stored 2 and from 5 send the item at 5 with the sizeBytes of the item at 4; stored
     * 5 and from 2 use the item at 3.
     */
    @Override
    public final void onVolumeChanged(int from) {
        int to = this.selectedPosition;
        if(from == to) {
            this.selectedPosition = -1;
            return;
        }
        MediaSource fromMedia, toMedia;
        if(from > to) {
            fromMedia = (MediaSource)this.mediaList.get(from - 1);
        } else {
            fromMedia = (MediaSource)this.mediaList.get(from + 1);
        }
        toMedia = (MediaSource)this.mediaList.get(from);

        // Sends the moved file's new order to the bot
        com.google.firebase.messaging.AppCallback request = new com.google.firebase.messaging.AppCallback(19);
        request.setId(this.streamController.nextRequestId());
        request.setType(3);
        request.setCommand(CommandType.SETFILE);
        request.setChannel(this.streamController.sessionId);
        // The reply passes through ResultCallback to a PlaylistMoveCallback that holds this
        // activity, the moved item and its index from.
        request.setListener(new tv.ip.my.cloudStream.ResultCallback(this.streamController, new androidx.core.content.res.PlaylistMoveCallback(this, toMedia, from), 4));
        // id carries the moved item's title, version the controller's current version, and order
        // the neighbour's sizeBytes.
        request.putExtra("id", toMedia.title);
        request.putExtra("version", this.streamController.version);
        request.putExtra("order", fromMedia.sizeBytes);
        // dispatch takes the built request from field b, cast to the cloudStream Request type.
        this.streamController.dispatch((tv.ip.my.cloudStream.Request) request.b);
    }

    /**
     * Stores the index passed in, for the next onVolumeChanged call to compare against.
     */
    @Override
    public final void onMicVolumeChanged(int volume) {
        this.selectedPosition = volume;
    }

    /**
     * Returns the client listener for this screen: a CallbackDispatcher built from this activity
     * with code 13.
     */
    @Override
    public final ClientListener createControllerListener() {
        return new CallbackDispatcher(this, this, 13);
    }

    /**
     * Asks the bot for its file list; the reply reaches a PlaylistCallback with code 2. onResume
     * calls this, so the list is requested again each time the screen returns.
     */
    public final void requestFileList() {
        com.google.firebase.messaging.AppCallback request = new com.google.firebase.messaging.AppCallback(19);
        request.setId(streamController.nextRequestId());
        request.setType(3);
        request.setCommand(CommandType.LISTFILES);
        request.setChannel(streamController.sessionId);
        request.setListener(new tv.ip.my.cloudStream.ResultCallback(streamController, new PlaylistCallback(this, 2), 1));
        streamController.dispatch((tv.ip.my.cloudStream.Request) request.b);
    }

    /**
     * Disables all five playback buttons and dims them to half opacity. Visibility is left as it
     * is, so hidden buttons stay hidden.
     */
    public final void disableControls() {

        playButton.setEnabled(false);
        shufflePlayButton.setEnabled(false);
        stopButton.setEnabled(false);
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);

        playButton.setAlpha(0.5f);
        shufflePlayButton.setAlpha(0.5f);
        stopButton.setAlpha(0.5f);
        prevButton.setAlpha(0.5f);
        nextButton.setAlpha(0.5f);
    }

    /**
     * Opens a dialog with one text field prefilled with the item's url. Apply hands the item and
     * the field to MultiChoiceClickListener, and Cancel goes to DialogClickListener4.
     */
    public final void showRenameDialog(final MediaSource media) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Renomear arquivo");

        LinearLayout container = new LinearLayout(this);
        container.setOrientation(LinearLayout.VERTICAL);

        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        LinearLayout.LayoutParams paramsInput = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        // Margins are given in dp and turned into pixels by the screen density: at density 2.0,
        // 24dp gives 48px on each side and 6dp gives 12px above and below.
        float density = getResources().getDisplayMetrics().density;
        int margin = (int) (24 * density); // 24dp
        paramsInput.setMargins(margin, (int)(6 * density), margin, (int)(6 * density));
        input.setLayoutParams(paramsInput);
        input.setText(media.url);

        LinearLayout.LayoutParams paramsClear = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        paramsClear.setMargins(margin, (int)(16 * density), margin, (int)(-6 * density));

        container.addView(input, paramsInput);

        builder.setView(container);

        builder.setPositiveButton(getString(R.string.apply), new MultiChoiceClickListener(this, media, input, 3));

        builder.setNegativeButton(getString(R.string.cancel), new DialogClickListener4(5, this));
        builder.show();
    }

    /**
     * Resets the bar first: play, shuffle and stop are hidden, and previous and next are dimmed
     * and disabled. The bot state then turns parts back on. Stopped or paused shows play and
     * shuffle; playing shows stop and enables previous and next. Any other state leaves all three
     * main buttons hidden.
     */
    public final void updateControls() {

        playButton.setVisibility(View.GONE);
        shufflePlayButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        prevButton.setAlpha(0.5f);
        nextButton.setAlpha(0.5f);
        prevButton.setEnabled(false);
        nextButton.setEnabled(false);

        BotState state = this.streamController.state;
        switch(state) {
            case CLS_STATE_BOT_STOPPED:
            case CLS_STATE_BOT_PLAYING_PAUSED: {
                playButton.setVisibility(View.VISIBLE);
                shufflePlayButton.setVisibility(View.VISIBLE);
                break;
            }
            case CLS_STATE_BOT_PLAYING: {
                stopButton.setVisibility(View.VISIBLE);
                prevButton.setAlpha(1.0f);
                nextButton.setAlpha(1.0f);
                prevButton.setEnabled(true);
                nextButton.setEnabled(true);
                break;
            }
        }

    }

    /**
     * Enables play, shuffle and stop at full opacity, and previous and next only while the bot is
     * playing. With an empty list it returns without enabling anything; if reading the list
     * throws, the error is printed and the buttons are still enabled.
     */
    public final void enableControls() {
        try {
            if(listView.getMediaList().isEmpty()) return;
        } catch(Exception exc) {
            exc.printStackTrace();
        }

        playButton.setEnabled(true);
        shufflePlayButton.setEnabled(true);
        stopButton.setEnabled(true);
        playButton.setAlpha(1.0f);
        shufflePlayButton.setAlpha(1.0f);
        stopButton.setAlpha(1.0f);

        if(this.streamController.isState(BotState.CLS_STATE_BOT_PLAYING)) {
            prevButton.setEnabled(true);
            nextButton.setEnabled(true);

            prevButton.setAlpha(1.0f);
            nextButton.setAlpha(1.0f);
        }
    }

    /**
     * isPersistent is set before super.onCreate, so it already holds true while the base class's
     * onCreate runs.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        isPersistent = true;
        super.onCreate(savedInstanceState);
        this.streamController = controller.cloudController;
        // bound to the running session, as the media library screen binds it
        this.streamController.reset();
        setContentView(R.layout.activity_playlist);

        toolbar = findViewById(R.id.app_bar);
        if(toolbar != null) {
            toolbar.setTitle("Playlist");
            setSupportActionBar(toolbar);

            if(getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        // Registered for a context menu, so a long press on a row reaches onCreateContextMenu.
        listView = (DynamicListView)findViewById(R.id.listView);
        registerForContextMenu(listView);

        playButton = findViewById(R.id.btn_cls_playlist_play);
        shufflePlayButton = findViewById(R.id.btn_cls_playlist_play_shuffle);
        ImageButton pauseButton = findViewById(R.id.btn_cls_playlist_pause);
        stopButton = findViewById(R.id.btn_cls_playlist_stop);
        prevButton = findViewById(R.id.btn_cls_playlist_prev);
        nextButton = findViewById(R.id.btn_cls_playlist_next);
        ImageButton shuffleButton = findViewById(R.id.btn_cls_playlist_shuffle);

        // All five buttons share PlaylistClickListener and are told apart by code: 0 play, 1
        // shuffle play, 2 stop, 3 next, 4 previous.
        playButton.setOnClickListener(new PlaylistClickListener(this, 0));
        shufflePlayButton.setOnClickListener(new PlaylistClickListener(this, 1));
        stopButton.setOnClickListener(new PlaylistClickListener(this, 2));
        nextButton.setOnClickListener(new PlaylistClickListener(this, 3));
        prevButton.setOnClickListener(new PlaylistClickListener(this, 4));
        // Sets the initial visibility from the current state; updateControls in onResume sets it
        // again from the same state.
        if(this.streamController.isState(BotState.CLS_STATE_BOT_PLAYING)) {
            playButton.setVisibility(View.GONE);
            shufflePlayButton.setVisibility(View.GONE);
            stopButton.setVisibility(View.VISIBLE);
        } else if(this.streamController.isState(BotState.CLS_STATE_BOT_PLAYING_PAUSED)) {
            stopButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            shufflePlayButton.setVisibility(View.GONE);
        } else if(this.streamController.isState(BotState.CLS_STATE_BOT_STOPPED)) {
            playButton.setVisibility(View.VISIBLE);
            shufflePlayButton.setVisibility(View.VISIBLE);
            stopButton.setVisibility(View.GONE);
        }

        // The adapter and the list view share this list, and setListener(this) registers this
        // activity, a ListSpeedListener, for the list view's callbacks.
        this.mediaList = new ArrayList();
        this.playlistAdapter = new MediaListAdapter(this, this.mediaList, this.listView);
        this.listView.setListener(this);
        this.listView.setAdapter(this.playlistAdapter);
        this.listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The add is made while holding the listeners list's monitor, so it cannot interleave with
        // other code synchronized on that list.
        synchronized (this.streamController.listeners) {
            this.streamController.listeners.add(this);
        }
        // Reloads bot info, the file list and the button layout each time the screen comes back.
        this.streamController.getInfo(new PlaylistCallback2(this, 2));
        requestFileList();
        updateControls();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        if(v.getId() == R.id.listView) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            ListView listView = (ListView) v;
            MediaSource item = this.listView.getMediaList().get(info.position);

            MenuItem removeItem = menu.add("Renomear");
            removeItem.setOnMenuItemClickListener(new MenuItemClickListener(this, item, 0));
            MenuItem clearItem = menu.add("Remover da playlist");
            clearItem.setOnMenuItemClickListener(new MenuItemClickListener(this, item, 1));
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.playlist_menu, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            finish();
            return true;
        } else if(item.getItemId() == R.id.btn_menu_add_playlist) {
            // Opens the media library screen and returns false, so the event counts as not
            // consumed.
            startActivity(new Intent(this, MyMediaLibraryListActivity.class));
            return false;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves the controller's listeners so state changes stop calling updateControls after the
     * screen is paused.
     */
    @Override
    public final void onPause() {
        super.onPause();
        this.streamController.removeListener(this);
    }
}
