/*
 * Shows the delivery status of one group chat message: the message itself is rendered at the top,
 * with a list of per-member status rows from the local chat database below it. onCreate reads the
 * group id and message sequence number from the intent and finishes early if either is absent or
 * no stored message matches. onResume then reloads the status rows, labels the first row of each
 * status group, and sizes the list to fit every row. It also hosts voice-message playback, with
 * one AudioPlayerController and one audio-focus listener shared by the track-change, release,
 * pause and end callbacks.
 */
package tv.ip.my.activities;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ClientListener;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.chat.fragments.ProfileFragment;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ChatView;
import tv.ip.my.model.ChatViewHolder;
import tv.ip.my.model.GroupMessageStatus;
import tv.ip.my.model.UserBase;
import tv.ip.my.model.chatAttachments.ChatItem;
import tv.ip.my.util.AudioPlayerController;
import tv.ip.my.util.PlayerControls;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.Locale;

public class MyGroupMessageStatusActivity extends BaseActivity implements ChatView, PlayerControls {
    public static final int DEFAULT_FLAGS = 0;

    public String groupId;
    public long messageId;
    public ChatMessage message;
    /**
     * Final and handed to the adapter in onCreate; refreshStatuses clears and refills this same
     * list in place rather than assigning a new one.
     */
    public final ArrayList<GroupMessageStatus> statuses = new ArrayList<>();
    public GroupMessageStatusAdapter adapter;
    public Toolbar toolbar;
    public ListView listView;
    /**
     * Null until onTrackChanged creates a player; stop() clears it again, and each use below
     * checks for null first.
     */
    public AudioPlayerController voicePlayer;
    public AudioFocusListener focusListener;
    public AudioManager audioManager;
    public long now;
    public long cutoffTime;

    @Override
    public final void openLink(String href) {
        Intent intent = new Intent(MyGroupMessageStatusActivity.this, WebViewActivity.class);
        intent.putExtra("HREF", href);
        intent.putExtra("FORCE_OPEN_IN_WEBVIEW_IF_WHITELISTED", true);
        intent.putExtra("SHOW_TOOLBAR", true);
        startActivity(intent);
    }

    @Override
    public final ClientListener createControllerListener() {
        return new CallbackDispatcher(this, this, 9);
    }

    @Override
    public final void release() {
        // Takes transient focus on the stream the player uses (voice call or music, depending on
        // the controller's setting) before resuming playback.
        audioManager.requestAudioFocus(focusListener, controller.useVoiceCallStream() ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (voicePlayer != null) {
            voicePlayer.resumePlayback();
        }
    }

    @Override
    public final void refresh() {}

    @Override
    public final void openProfile(String title) {
        FragmentManager fm = getSupportFragmentManager();
        // The profile is added on top of the root view rather than replacing it, and is put on the
        // back stack so Back removes it and returns to the status list.
        fm.beginTransaction()
                .add(R.id.root, ProfileFragment.newInstance(title, true), null)
                .addToBackStack("profile_fragment")
                .commit();

        // Hides the soft keyboard using the window token of the decor view's root.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        @SuppressWarnings("ConstantConditions") IBinder windowtoken = getWindow().getDecorView().getRootView().getWindowToken();
        imm.hideSoftInputFromWindow(windowtoken, 0);

    }

    @Override
    public final void setItemState(int position, boolean visible) {

    }

    @Override
    public final void stop() {
        voicePlayer = null;
    }

    @Override
    public final void openHashtag(String url) {}

    @Override
    public final void onAttachmentClick(tv.ip.my.model.chatAttachments.ChatItem item) {}

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_group_message_status);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();

        // Both extras are required; if either is missing, or no stored message matches the
        // sequence number below, the activity finishes before any view is wired up.
        if (extras != null && extras.containsKey("groupid") && extras.containsKey("seq")) {
            groupId = extras.getString("groupid");
            messageId = extras.getLong("seq");
        } else {
            finish();
            return;
        }

        message = ChatDatabase.instance.getMessageBySeq(messageId);

        if (message == null) {
            finish();
            return;
        }

        ViewGroup messageBox = this.findViewById(R.id.message_box);

        // The message is rendered through its own attachment item, and that item's view goes into
        // the message box at the top.
        ChatItem item = message.createAttachment(this, this);

        if (messageBox != null) {
            messageBox.addView(item.getView(0, null, null));
        }

        toolbar = this.findViewById(R.id.app_bar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.message_status);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_main_24dp);
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(v->finish());
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        listView = findViewById(R.id.listView);

        adapter = new GroupMessageStatusAdapter(this, this, statuses);
        listView.setAdapter(adapter);
        listView.setFocusable(false);
        // Tapping a row passes its position to the adapter's switchStatus.
        listView.setOnItemClickListener((parent, view1, position, id) -> adapter.switchStatus(position));

        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        focusListener = new AudioFocusListener();
        now = ChatController.currentTimeMillis(ChatController.instance.getTimeOffset());
        // Exactly one day before now, where now is the current time shifted by the controller's
        // time offset; with now at 90,000,000 ms the cutoff is 3,600,000 ms.
        cutoffTime = now - TimeUnit.DAYS.toMillis(1);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Statuses load here rather than in onCreate, so they are re-read each time the activity
        // returns to the front.
        refreshStatuses();
    }

    @Override
    public final void onPause() {
        super.onPause();
        if (voicePlayer != null) {
            // Playback is torn down by hand: the retry count is reset, pending progress updates
            // are removed so they do not run against a released player, and the MediaPlayer is
            // released with any exception ignored.
            voicePlayer.track.retryCount = 0;
            voicePlayer.handler.removeCallbacks(voicePlayer.progressUpdater);
            MediaPlayer mediaPlayer = voicePlayer.mediaPlayer;
            if (mediaPlayer != null) {
                try {
                    mediaPlayer.release();
                } catch (Exception ignored) {}
            }
            voicePlayer.callbacks.stop();
        }
        // updateUi then stops playback if a player is still set and gives up audio focus.
        updateUi();
    }

    public final void refreshStatuses() {
        statuses.clear();

        ChatDatabase database = ChatDatabase.instance;
        ArrayList<GroupMessageStatus> loaded;
        // The query runs while holding the database instance's lock. The group id is bound as a
        // parameter and the message id is formatted into the SQL; rows come highest status first,
        // and within a status the oldest received comes first.
        synchronized (database) {
            String query = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s = ? AND %s = %d ORDER BY %s DESC, %s ASC",
                    "my_group_message_status", "group_id", "message_id", messageId, "status",
                    "ts_received");
            SQLiteDatabase readableDatabase = database.getReadableDatabase();
            loaded = new ArrayList<>();
            Cursor cursor = null;
            try {
                cursor = readableDatabase.rawQuery(query, new String[] { String.valueOf(groupId) });
                if (cursor.moveToFirst()) {
                    do {
                        loaded.add(GroupMessageStatus.fromCursor(cursor));
                    } while (cursor.moveToNext());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        statuses.addAll(loaded);

        boolean topDeleted = false;
        boolean bottomDeleted = false;

        // Label the first entry of the "read" group and of the "received" group
        for (GroupMessageStatus message : statuses) {
            // The ordering keeps each status group contiguous; the two flags ensure only the first
            // row with status 5 gets the read_by note and only the first other row gets
            // received_to.
            if (message.status == 5) {
                if (!bottomDeleted) {
                    message.deleted = true;
                    message.note = getString(R.string.read_by);
                    bottomDeleted = true;
                }
            } else if (!topDeleted) {
                message.deleted = true;
                message.note = getString(R.string.received_to);
                topDeleted = true;
            }
            // Each row shows the user's display name when the user is known and has one, otherwise
            // the raw nick.
            UserBase user = ChatDatabase.instance.getUserByNick(message.nick);
            message.text = (user != null && user.getDisplayName() != null) ? user.getDisplayName() : message.nick;
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // The list is sized to show every row without scrolling: a 60 dp base, plus each row's
        // height measured unconstrained, plus the dividers between rows. With density 2, three
        // rows of 100 px and a 2 px divider, the height is 120 + 300 + 2 × 2 = 424 px.
        int totalHeight = (int) (60 * getResources().getDisplayMetrics().density);

        for (int i = 0; i < adapter.getCount(); i++) {
            View view = adapter.getView(i, null, listView);
            view.measure(0, 0);
            totalHeight += view.getMeasuredHeight();
        }

        // With no rows the divider term is negative, giving the base height minus one divider.
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));

        listView.setLayoutParams(params);
        listView.requestLayout();

        adapter.notifyDataSetChanged();
    }

    @Override
    public final boolean handleEvent(ChatMessage message) {
        return false;
    }

    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final void updateUi() {
        if (voicePlayer != null) {
            voicePlayer.stopPlayback();
        }
        audioManager.abandonAudioFocus(focusListener);
    }

    @Override
    public final void onTrackChanged(ChatMessage message, ChatViewHolder item) {
        // Unlike release(), this always requests focus on the music stream, while the new player
        // uses the stream chosen by the controller.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (voicePlayer != null) {
            // Any previous player is stopped before a new one is bound to the tapped row's
            // progress bar, menu button and duration text.
            voicePlayer.stopPlayback();
            voicePlayer = null;
        }
        voicePlayer = new AudioPlayerController(this, this,
                controller.useVoiceCallStream() ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC, message, item.progressBar, item.menuButton, item.durationText
        );
    }

    @Override
    public final void onPlaybackEnded() {
        if (voicePlayer != null) {
            voicePlayer.pausePlayback();
        }
        // Playback is paused, not stopped, before focus is released.
        audioManager.abandonAudioFocus(focusListener);
    }

    @Override
    public final PlayerControls getSettings() {
        return this;
    }

    @Override
    public final AudioPlayerController getController() {
        return voicePlayer;
    }
}
