/*
 * Runs the video room screen on top of BaseVideoActivity. onCreate finds the room for the
 * EXTRA_CHANNEL extra and enters it on the server before the base setup runs, and it closes the
 * screen when no room can be used. Callbacks from the shared ChatController then update the
 * screen. Channel-mode changes drive the recording state ("csm") and the nested-room config
 * ("nested"). Join results set the speaking and expiry flags, and joins and leaves are posted to
 * the chat fragment as notices. The activity shares the static NestedRoomUtils config and
 * listener: it registers itself on create and unregisters on destroy. stopTxSession adds the
 * transmission time to the "my_channel" table.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;


import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;
import okhttp3.internal.platform.PlatformUtil;
import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ServerRoomCache;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.chat.fragments.AudienceListFragment;
import tv.ip.my.chat.fragments.ChatFragment2;
import tv.ip.my.chat.fragments.WebViewFragment;
import tv.ip.my.metaverse.Metaverse;
import tv.ip.my.model.ChatListener;
import tv.ip.my.model.Contact;
import tv.ip.my.model.RecordingSession;
import tv.ip.my.nestedroom.NestedRoom;
import tv.ip.my.nestedroom.NestedRoomConfig;
import tv.ip.my.nestedroom.NestedRoomListener;
import tv.ip.my.nestedroom.NestedRoomUtils;
import tv.ip.my.room.TopicRecord;
import tv.ip.my.util.AnalyticsTracker;
import tv.ip.my.util.ChannelMode;
import tv.ip.my.util.ChatMessage;
import tv.ip.my.util.NotificationType;

public class RoomActivity extends BaseVideoActivity implements NestedRoomListener {
    public static final int DEFAULT_ROOM_MODE = 0;

    /**
     * Stays null when the extra is missing, the room is unknown or entering it fails. Methods such
     * as isMuted, getLanguage and onUserJoined read it directly, so they assume onCreate resolved
     * a room.
     */
    public TopicRecord room = null;
    public boolean openTmsFull = false;
    public ImageButton nestedRoomsButton;

    public boolean pendingRefresh = false;
    /**
     * Derived from bit 2 of the channel flags, and true when that bit is clear. For example, flags
     * 6 give 6 & 2 = 2, so canSpeak is false, and 6 & 4 = 4 turns on conference expiry.
     */
    public boolean canSpeak = true;
    public boolean roomInfoDialogShown = false;
    public boolean isGroupRoom = false;
    public CountDownTimer recordingTimer = null;
    public View sessionTimeoutView;
    public TextView sessionTimeoutText;
    public Handler timeoutHandler;
    public RoomNestedRunnable timeoutRunnable;
    /**
     * Milliseconds until the recording window ends, computed in updateRecordingTimer before the
     * timeout runnable is posted.
     */
    public long timeoutMillis2 = 0L;
    /**
     * Main room of the channel, from NestedRoomUtils.getMainRoomOf. onKicked restarts transmission
     * there instead of leaving.
     */
    public String nestedTopic = "";
    public AlertDialog roomInfoDialog = null;

    @Override
    public final String getNickname() {
        return "room";
    }

    /**
     * When nested rooms are on and the config knows the channel, returns that nested room's name,
     * or "" when the name is null. Otherwise it falls back to the room topic from getSessionId.
     */
    public final String getChannelTopic(String channel) {
        if (PlatformUtil.hasNestedRoom()) {
            // Throws if channel is null, before the config lookup.
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(channel, "nested");
            if (NestedRoomUtils.config.rooms.get(channel) != null) {
                NestedRoom nestedRoom = (NestedRoom) NestedRoomUtils.config.rooms.get(channel);
                if (nestedRoom != null) {
                    String name = nestedRoom.name;
                    if (name != null) {
                        return name;
                    }
                }
                return "";
            }
        }
        return getSessionId();
    }

    /**
     * Hidden first, then shown only when nested rooms are enabled and at least one other room
     * exists for the current username.
     */
    public final void updateNestedRoomsButton() {
        nestedRoomsButton.setVisibility(View.GONE);
        boolean hasOtherRooms = !NestedRoomUtils.getOtherRooms(controller.username, "", room.isDefault).isEmpty();
        if (PlatformUtil.hasNestedRoom() && hasOtherRooms)
            nestedRoomsButton.setVisibility(View.VISIBLE);
    }

    @Override
    public final void leaveChannelAndStopMedia() {
        super.leaveChannelAndStopMedia();
        runOnUiThread(new RoomTaskRunnable(this, 1));
    }

    @Override
    public final void showMessage(String user, boolean isGroup) {
        // Messages from the user's own nick, compared case-insensitively, never open a private
        // chat.
        if (controller.getOwnNick().equalsIgnoreCase(user))
            return;

        controller.checkVersionState();
        ChatDatabase.instance.setIrmUser(user, false);

        Intent intent = new Intent(this, MyPrivateMessageActivity.class);
        intent.putExtra("EXTRA_TARGET_USER", user);
        intent.putExtra("EXTRA_IS_GROUP", isGroup);
        activityLauncher.launch(intent);
    }

    @Override
    public final void onChannelModeChanged(String key, String value) {
        super.onChannelModeChanged(key, value);
        // The "csm" value describes the recording session, and RecordingSession parses it for the
        // checks below.
        if ("csm".equalsIgnoreCase(key)) {
            updateCollaborationButton();
            RecordingSession recordingSession = new RecordingSession(value);

            // When recording stops while this client transmits, the transmission is ended and the
            // button reset, except for usernames ending in "-m".
            if (txActive && !recordingSession.recording) {
                String username = controller.username;
                if (username == null || !username.endsWith("-m")) {
                    tintButton(askCollaborationButton, false);
                    txActive = false;
                    stopTxSession();
                    updateCollaborationButton();
                }
            }

            // Audio muted for the recording is unmuted once recording is off.
            if (controller.audioMuted && !recordingSession.recording) {
                controller.audioMuted = false;
                controller.setMediaVoice(false);
                tintButton(askCollaborationButton, false);
            }
            if (recordingSession.recording) {
                recordingInfoView.setVisibility(View.VISIBLE);
                // Keeps the controls overlay up for 10 seconds so the recording indicator is seen.
                showControlsOverlay(10000L);
            } else {
                recordingInfoView.setVisibility(View.GONE);
            }
            updateRecordingTimer(recordingSession);
        }

        if ("nested".equalsIgnoreCase(key)) {
            String.format("onChannelXMode: %s : %s", key, value);
            // The config is replaced when the value is non-empty or the username lacks the N
            // suffix. For an N-suffix channel, an empty value keeps the existing config.
            if (!value.isEmpty() || !ChatController.isSuffixN(controller.username)) {
                NestedRoomConfig nestedRoomConfig2;
                // A blank value such as "  " becomes an empty config, the same as "".
                if (StringsKt.isBlank(value)) {
                    nestedRoomConfig2 = new NestedRoomConfig("");
                } else {
                    nestedRoomConfig2 = new NestedRoomConfig(value);
                }
                NestedRoomUtils.config = nestedRoomConfig2;
                CollectionsKt.toList(nestedRoomConfig2.rooms.values()).toString();
            }
            if (PlatformUtil.hasNestedRoom()) {
                showControlsOverlay(3000L);
            }
            updateNestedRoomsButton();
            // The topic is recomputed from the new config, so a nested room's name replaces the
            // room topic in all three title views.
            String topic = getChannelTopic(controller.username);
            String.format("onChannelXMode: channel: %s, topic: %s", controller.username, topic);
            channelTopic = topic;
            channelNameText.setText(topic);
            fullChatTitle.setText(channelTopic);
            topicToolbarText.setText(channelTopic);
            updateTitleViews();
        }
    }

    @Override
    public final void onViewerCountChanged(String channel, int channelFlags, int count) {
        String username = controller.username;
        // Only flags for the current channel are applied, using the same bit rules as
        // onJoinChannelResult.
        if (username != null && channel.equalsIgnoreCase(username)) {
            long flags = channelFlags;
            canSpeak = (2L & flags) == 0L;
            controller.conferenceManager.expiryEnabled = (flags & 4L) != 0L;
        }
    }

    @Override
    public final void checkConnectionLost() {
        super.checkConnectionLost();
        if (txActive) {
            tintButton(askCollaborationButton, false);
            txActive = false;
            stopTxSession();
            updateCollaborationButton();
        }
    }

    @Override
    public final void onJoinChannelResult(String channel, int status, int messageRef, int channelFlags) {
        super.onJoinChannelResult(channel, status, messageRef, channelFlags);
        if (!controller.ready) {
            runOnUiThread(new RoomTaskRunnable(this, 0));
        }
        // Statuses 0 and 100 both count as a successful join. Only then are the channel flags
        // applied, and group rooms request CHANOP for the own nick.
        if (status == 0 || status == 100) {
            if (isGroupRoom) {
                ChatController chatController = controller;
                chatController.sendCommand(ChannelMode.CHANOP, chatController.getOwnNick());
            }
            long flags = channelFlags;
            canSpeak = (2L & flags) == 0L;
            ServerRoomCache serverRoomCache = controller.conferenceManager;
            serverRoomCache.expiryEnabled = (flags & 4L) != 0L;
        }
        if (channel != null) {
            AnalyticsTracker analyticsTracker = controller.getAnalytics();
            Bundle bundle = new Bundle();
            bundle.putString("channel", channel);
            // Logs event 7 with the channel name. onDestroy logs event 8 with the stay duration.
            analyticsTracker.logEvent(7, bundle);
        }
    }

    @Override
    public final String getSessionId() {
        TopicRecord topicRecord = room;
        // An empty string stands for no room, so callers always get a non-null id.
        return topicRecord != null ? topicRecord.topic : "";
    }

    @Override
    public final void onKicked(String channel, String reason) {
        // Only a kick from the current channel is handled, compared case-insensitively.
        if (channel != null && !channel.isEmpty() && channel.equalsIgnoreCase(controller.username)) {
            // An N-suffix channel with a known main room starts transmission on that main room
            // instead of running the default kick handling.
            if (ChatController.isSuffixN(channel) && !nestedTopic.isEmpty()) {
                PlatformUtil.startTransmission(nestedTopic, "");

            } else {
                super.onKicked(channel, reason);
            }
        }
    }

    @Override
    public final void onUserDataChanged(String channel, int count, long timestamp) {
        // Message counts for other channels are ignored, and nothing happens until a chat fragment
        // exists.
        if (channel.equalsIgnoreCase(room.getDisplayName())) {
            ChatListener chatListener = this.chatFragment;
            if (chatListener != null) {
                ((ChatFragment2) chatListener).onMessagesLoaded(count, timestamp);
            }
        }
    }

    @Override
    public final void setLiveState(boolean live, boolean refresh, boolean animate) {
        if (live) {
            // pendingRefresh is only updated when live is true.
            pendingRefresh = refresh;
        } else {
            // Going off-air refreshes the collaboration button before the base class changes the
            // live state.
            updateCollaborationButton();
        }
        super.setLiveState(live, refresh, animate);
    }

    @Override
    public final void toggleStreaming() {
        ChatController chatController = controller;
        // Flips the mute flag and passes the new value to setMediaVoice, then tints the button to
        // match.
        chatController.audioMuted = !chatController.audioMuted;
        chatController.setMediaVoice(chatController.audioMuted);
        tintButton(askCollaborationButton, controller.audioMuted);
    }

    @Override
    public final void initChannelFromIntent() {
        // With no resolved room the screen closes, and none of the base channel setup runs.
        if (room == null) {
            closeScreen(true);
        } else {
            super.initChannelFromIntent();
            // The info dialog appears at most once per activity, and never for default rooms or
            // when the "hide_room_info_dialog" preference is set.
            if (!roomInfoDialogShown && !room.isDefault) {
                roomInfoDialogShown = getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE).getBoolean("hide_room_info_dialog", false);
                if (!roomInfoDialogShown) {
                    roomInfoDialogShown = true;
                    String string = getString(R.string.room_chat_alert_message);
                    // When msgPerDay is 0 or more, the text about the message limit is added to
                    // the dialog.
                    if (ChatController.instance.conferenceManager.msgPerDay >= 0) {
                        string = string + " " + getString(R.string.room_chat_alert_limited_message);
                    }
                    currentDialog = new AlertDialog.Builder(this)
                            .setTitle(R.string.room_chat_alert_title)
                            .setMessage(string).setView(createDontShowAgainView("hide_room_info_dialog"))
                            .setPositiveButton(R.string.understand, new RoomDialogClickListener(this, 5))
                            .create();

                    // Skips showing the dialog when the activity is already finishing or
                    // destroyed.
                    if (!isActivityGone()) {
                        currentDialog.show();
                    }
                }
            }
            // EXTRA_OPEN_TMS_FULL with a tasks URL selects tab 6, the tasks tab added in
            // setupNavigationTabs, and expands the chat.
            if (openTmsFull && controller.settings.tmsUrl != null) {
                tabBar.setSelectedTab(6);
                expandChatButton.performClick();
            }
            askCollaborationButton.setOnClickListener(new RoomClickListener2(this, 2));
        }
    }

    @Override
    public final void refreshToolbarButtons() {
        super.refreshToolbarButtons();
        // The listeners are reattached on every refresh. Both buttons are shown and then hidden
        // again when the settings are restricted.
        conversationButton2.setOnClickListener(new RoomClickListener2(this, 0));
        conversationButton.setOnClickListener(new RoomClickListener2(this, 1));
        conversationButton.setVisibility(View.VISIBLE);
        conversationButton2.setVisibility(View.VISIBLE);
        controller.checkVersionState();
        SettingsStore settingsStore = controller.settings;
        if (settingsStore.isRestricted()) {
            conversationButton.setVisibility(View.GONE);
            conversationButton2.setVisibility(View.GONE);
        }
    }

    @Override
    public final void setupNavigationTabs() {
        super.setupNavigationTabs();
        String username = controller.username;
        // N-suffix channels get no extra tabs. The others get feed (8), recorded sessions (7) and
        // tasks (6), each only when its URL is configured. Recorded sessions also need a room and
        // isVisible.
        if (!ChatController.isSuffixN(username)) {
            if (controller.settings.feedUrl != null) {
                tabBar.addTab(8, 1, R.drawable.ic_feed_24, getString(R.string.mural), new RoomCallback(this, 0));
            }
            if (controller.settings.csmUrl != null && room != null && isVisible()) {
                tabBar.addTab(7, 1, R.drawable.ic_baseline_video_library_24, getString(R.string.recorded_sessions), new RoomCallback(this, 1));
            }
            if (controller.settings.tmsUrl != null) {
                tabBar.addTab(6, 1, R.drawable.ic_forms_off, getString(R.string.tasks), new RoomCallback(this, 2));
            }
        }
    }

    @Override
    public final boolean isMuted() {
        String displayName = room.getDisplayName();
        boolean muted = false;
        // Fixed channels are never muted. Other rooms are muted only when Metaverse is ready and
        // the room is both visible and default.
        if (Metaverse.isFixedChannel(displayName)) {
            return false;
        }
        if (Metaverse.ready) {
            TopicRecord topicRecord = room;
            if (topicRecord.isVisible && topicRecord.isDefault) {
                muted = true;
            }
        }
        return muted;
    }

    @Override
    public final String getLanguage() {
        return room.getDisplayName();
    }

    @Override
    public final boolean isVisible() {
        // True only for pinned rooms with csm rooms enabled. This gates the recording checks in
        // updateCollaborationButton and refreshUserList.
        return controller.settings.csmRoomEnabled && room.isPinned;
    }

    @Override
    public final void onNewChannelMessage(String user, boolean fromChannel) {
        if (!isActivityGone()) {
            // When fromChannel is true, the message is handled only in default rooms. A non-default room
            // shows only messages whose user is in childTopics.
            if (SettingsStore.isInRoomOrChannelActivity() && (!fromChannel || room.isDefault)) {
                // Special users never get a private chat opened from incoming messages.
                if (!controller.settings.isSpecialUser) {
                    TopicRecord topicRecord = room;
                    if (topicRecord.isDefault) {
                        showMessage(user, false);
                    } else {
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(user, "n");
                        if (topicRecord.childTopics.contains(user))
                            showMessage(user, false);
                    }
                }
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        // N-suffix channels are always enabled. Other rooms need avconf rooms on and a locked
        // room.
        if (ChatController.isSuffixN(controller.username)) {
            return true;
        }
        return controller.settings.avconfRoomEnabled && room.isLocked;
    }

    @Override
    public final void onCreate(Bundle bundle) {
        // Set before super.onCreate so the base setup sees the two-second delay.
        defaultDelay = SettingsStore.TWO_SECONDS_MILLIS;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String string = extras.getString("EXTRA_CHANNEL");
            openTmsFull = extras.getBoolean("EXTRA_OPEN_TMS_FULL", false);
            if (string != null) {
                // The room is resolved and entered before super.onCreate. If enterRoomServer
                // fails, room is cleared, so the check after the base setup closes the screen.
                room = ChatController.instance.conferenceManager.findRoom(string);
                TopicRecord topicRecord = room;
                if (topicRecord != null) {
                    if (ChatController.instance.enterRoomServer(topicRecord.getDisplayName())) {
                        ChatController.instance.setChannel(string);
                        channelTopic = getChannelTopic(string);
                        // Default rooms are treated as group rooms, which makes a successful join
                        // request CHANOP.
                        isGroupRoom = room.isDefault;
                    } else {
                        room = null;
                    }
                }

                if (PlatformUtil.hasNestedRoom()) {
                    nestedTopic = NestedRoomUtils.getMainRoomOf(string);
                }
            }
        }
        super.onCreate(bundle);

        // Returns before any view lookup, so the fields below stay unset on a closed screen.
        if (room == null) {
            closeScreen(true);
            return;
        }

        channelOnlyView.setVisibility(View.GONE);
        channelOnlyButton.setVisibility(View.GONE);
        channelOnlyPanel.setVisibility(View.GONE);
        avatarView.setImageId(R.drawable.classes_avatar);

        sessionTimeoutView = findViewById(R.id.session_timeout_view);
        sessionTimeoutText = findViewById(R.id.session_timeout_txt);
        timeoutHandler = new Handler(getMainLooper());
        timeoutRunnable = new RoomNestedRunnable(this, 0);

        ImageButton backButton = findViewById(R.id.btn_back);
        backButton.setOnClickListener(new RoomClickListener(this, 0));

        nestedRoomsButton = findViewById(R.id.btn_nested_rooms);
        nestedRoomsButton.setOnClickListener(new RoomClickListener(this, 1));

        updateNestedRoomsButton();
        // Registers for nested-room events and clears nestedEnabled. onDestroy reads that flag to
        // decide whether to refresh the session.
        NestedRoomUtils.listener = this;
        NestedRoomUtils.nestedEnabled = false;
    }

    @Override
    public final void onDestroy() {
        if (controller.isTransmitting()) {
            stopTxSession();
        }

        // Pending countdown callbacks are removed so the runnable never runs after the activity is
        // gone.
        Handler handler = timeoutHandler;
        if (handler != null)
            handler.removeCallbacks(timeoutRunnable);

        super.onDestroy();

        long elapsedMillis = System.currentTimeMillis() - startTimeMillis;
        AnalyticsTracker analyticsTracker = controller.getAnalytics();
        String channel = controller.username;
        // Integer division drops partial seconds. For example, 125400 ms becomes 125.
        long seconds = elapsedMillis / 1000;
        Bundle bundle = new Bundle();
        bundle.putString("channel", channel);
        bundle.putLong("duration", seconds);
        analyticsTracker.logEvent(8, bundle);

        // The session is refreshed on leave unless a nested-room switch set nestedEnabled or the
        // controller is muted.
        if (!NestedRoomUtils.nestedEnabled) {
            ChatController chatController = controller;
            if (!chatController.muted) {
                chatController.updateSession();
                chatController.refreshOnUiThread();
            }
        }
        // Cleared only while it still points here, so a newer activity's registration is kept.
        if (NestedRoomUtils.listener == this) {
            NestedRoomUtils.listener = null;
        }
    }

    @Override
    public final void stopTxSession() {
        super.stopTxSession();
        ChatController chatController = controller;
        ServerRoomCache serverRoomCache = chatController.conferenceManager;
        String channel = chatController.username;
        // A lastLoadTime of 0 means no timed session. It is reset to 0 so a repeated call does not
        // count the same span twice.
        if (serverRoomCache.lastLoadTime != 0L) {
            long elapsed = System.currentTimeMillis() - serverRoomCache.lastLoadTime;
            serverRoomCache.lastLoadTime = 0L;
            // the first second of each session is not counted
            long used = 0L;
            // For example, an elapsed 4500 ms adds 3500, while an elapsed 800 ms adds 0.
            if (elapsed > 1000L) {
                used = elapsed - 1000L;
            }
            ChatDatabase chatDatabase = ChatDatabase.instance;
            // The read of the old total and the write of the new one run under the database
            // instance's lock, so other blocks locked on it cannot interleave.
            synchronized (chatDatabase) {
                if (channel != null && !channel.isEmpty()) {
                    long previous = chatDatabase.getTxSecondsUsed(channel);
                    boolean exists = chatDatabase.hasChannel(channel);
                    SQLiteDatabase writableDatabase = chatDatabase.getWritableDatabase();
                    ContentValues values = new ContentValues();
                    values.put("tx_seconds_used", Long.valueOf(previous + used));
                    // Updates the channel's row when it exists, otherwise inserts a new row with
                    // the channel name.
                    if (exists) {
                        writableDatabase.update("my_channel", values, "channel=?", new String[]{channel});
                    } else {
                        values.put("channel", channel);
                        writableDatabase.insert("my_channel", null, values);
                    }
                }
            }
        }
    }

    @Override
    public final void updateCollaborationButton() {
        // Without speaking rights, the button shows while modes load, for logged-in users or
        // during transmission. With speaking rights it is hidden. The later checks can only hide
        // it.
        if (!canSpeak) {
            if (controller.channelModes.loading || controller.isLoggedInUser() || controller.isTransmitting()) {
                askCollaborationButton.setVisibility(View.VISIBLE);
            } else {
                askCollaborationButton.setVisibility(View.GONE);
            }
        } else {
            askCollaborationButton.setVisibility(View.GONE);
        }
        // In recording-enabled rooms the button is hidden unless a recording is running, and a
        // closed channel always hides it.
        if (isVisible() && !new RecordingSession(controller.channelModes.getValue("csm")).recording) {
            askCollaborationButton.setVisibility(View.GONE);
        }
        if (controller.channelModes.closed) {
            askCollaborationButton.setVisibility(View.GONE);
        }
    }

    @Override
    public final Fragment createTabFragment(int tabType) {
        String url;
        int webTabType;
        // Tab ids are offset by one. For example, tabType = 7 gives tab 6 (room URL), 8 gives csm 7, and
        // 9 gives feed 8.
        int tabIndex = tabType - 1;
        if (tabType == 0) {
            // A tabType of 0 throws a NullPointerException.
            throw null;
        } else if (tabIndex != 6) {
            if (tabIndex != 7) {
                if (tabIndex != 8) {
                    return super.createTabFragment(tabType);
                }
                webTabType = 8;
                url = controller.settings.buildFeedRoomUrl(room.getDisplayName());
            } else {
                webTabType = 7;
                url = controller.settings.buildCsmRoomUrl(room.getDisplayName());
            }
            // The feed and recorded-session tabs share one web fragment setup, differing only in
            // URL and tab type.
            return WebViewFragment.newInstance(url, false, false, false, true, true, null, webTabType, false, false, false, false, false);
        } else {
            return WebViewFragment.newInstance(controller.settings.buildRoomUrl(room.getDisplayName()), false, false, false, true, true, null, 6, false, false, false, false, false);
        }
    }

    @Override
    public final void refreshUserList(ArrayList arrayList) {
        super.refreshUserList(arrayList);
        if (isVisible()) {
            // Runs only in recording-enabled rooms whose "csm" value names an owner.
            RecordingSession recordingSession = new RecordingSession(controller.channelModes.getValue("csm"));
            if (recordingSession.owner != null) {
                long uptime = controller.getUptime();
                boolean beforeFinish = false;
                // The session counts as still running when finishAt is later than the controller
                // uptime. For example, finishAt 90000 against uptime 60000 gives true.
                if (recordingSession.finishAt > uptime) {
                    beforeFinish = true;
                }
                boolean recording = recordingSession.recording;
                if (beforeFinish && recording) {
                    String username = controller.username;
                    // When the owner of a running recording no longer has an entry, this client
                    // stops its own transmission, unless its username ends with "-m".
                    if ((username == null || !username.endsWith("-m")) && txActive && !controller.hasEntry(recordingSession.owner, true)) {
                        tintButton(askCollaborationButton, false);
                        txActive = false;
                        stopTxSession();
                        updateCollaborationButton();
                    }
                }
                updateRecordingTimer(recordingSession);
            }
        }
    }

    @Override
    public final void onUserJoined(String str, String str2) {
        super.onUserJoined(str, str2);
        // Builds a channel-control notice with the "joined" text and "join" action for the chat,
        // dropped when there is no chat fragment.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.category = 3;
        chatMessage.channel = room.getDisplayName();
        chatMessage.mediaType = tv.ip.my.util.NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_CHANNEL_CONTROL.ordinal();
        chatMessage.timestamp = controller.getUptime();
        chatMessage.layoutType = 15;
        chatMessage.subType = 5;
        chatMessage.notificationType = NotificationType.NOTIFICATION_CHAT;
        chatMessage.text = getString(R.string.joined);
        chatMessage.action = "join";
        chatMessage.user = str;
        ChatListener chatListener = chatFragment;
        if (chatListener != null)
            ((ChatFragment2) chatListener).onMessageReceived(chatMessage);
    }

    @Override
    public final void updateUiState(HashMap hashMap) {
        super.updateUiState(hashMap);
        updateCollaborationButton();
        editTopicButton.setVisibility(View.GONE);
    }

    @Override
    public final void onUserStatusChange(String user, int status) {
        super.onUserStatusChange(user, status);
        // Posts a "left" notice with the "leave" action for every status change, whatever the
        // status value.
        ChatMessage chatMessage = new ChatMessage();
        chatMessage.category = 3;
        chatMessage.channel = room.getDisplayName();
        chatMessage.mediaType = tv.ip.my.util.NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_CHANNEL_CONTROL.ordinal();
        chatMessage.timestamp = controller.getUptime();
        chatMessage.layoutType = 15;
        chatMessage.subType = 5;
        chatMessage.notificationType = NotificationType.NOTIFICATION_CHAT;
        chatMessage.text = getString(R.string.left);
        chatMessage.action = "leave";
        chatMessage.user = user;
        ChatListener chatListener = chatFragment;
        if (chatListener != null) {
            ((ChatFragment2) chatListener).onMessageReceived(chatMessage);
        }
    }

    @Override
    public final void refreshUserListFromController() {
        if (room != null) {
            if (usersDirty) {
                // The list is rebuilt only when a room exists, the users are marked dirty and the
                // channel is highlighted.
                if (controller.channelModes.highlighted) {
                    HashMap hashMap = new HashMap();
                    for (Contact contact : (List<Contact>) userList) {
                        hashMap.put(contact.id, contact);
                    }
                    userList.clear();
                    // Copying into a mutable set leaves one Contact per distinct child topic.
                    Set childTopics = CollectionsKt.toMutableSet(room.childTopics);
                    ArrayList arrayList = new ArrayList();
                    boolean anySorted = false;
                    for (String nick : (Set<String>) childTopics) {
                        Contact contact2 = new Contact(nick);
                        // Contacts are marked visible for every user except special users.
                        if (!controller.settings.isSpecialUser) {
                            contact2.isVisible = true;
                        }
                        updateUserInList(contact2);
                        if (!anySorted && contact2.sortIndex > 0) {
                            anySorted = true;
                        }
                        arrayList.add(contact2);
                    }
                    // Pending user timestamps are cleared under their own lock, since the list
                    // they referred to is replaced.
                    synchronized (pendingUserTimestamps) {
                        pendingUserTimestamps.clear();
                    }
                    userList.clear();
                    userList.addAll(arrayList);
                    sortUsersByName();
                    UserListListener emptyMarker = userListListener;
                    if (emptyMarker != null) {
                        List list = visibleUsers;
                        List list2 = speakerList;
                        List list3 = userList;
                        ((AudienceListFragment) emptyMarker).updateList(list, list2, list3);
                    }
                    // When no contact has a positive sortIndex, the selection returns to tab 0 and
                    // the badges are refreshed.
                    if (!anySorted) {
                        selectedTab = 0;
                        updateTabBadges();
                    }
                }
            }
        } else {
            return;
        }
    }

    public final void updateRecordingTimer(RecordingSession recordingSession) {
        // Only sessions of type "csm_record" drive the countdown.
        if ("csm_record".equalsIgnoreCase(recordingSession.type)) {
            long uptime = controller.getUptime();
            String.format(Locale.ENGLISH, "currentTime: %d, timeoutAt: %d, finishAt: %d", uptime, recordingSession.timeoutAt, recordingSession.finishAt);

            long endAt = recordingSession.finishAt;
            // When the end is within 5 seconds or a recording is running, the countdown is hidden
            // and stopped. For example, uptime 100000 and finishAt 104000 gives 104000 <= 105000,
            // so it is hidden.
            if (endAt <= (uptime + 5000L) || recordingSession.recording) {
                timeoutHandler.removeCallbacks(timeoutRunnable);
                sessionTimeoutView.setVisibility(View.GONE);
                if (recordingTimer == null) {
                    return;
                }
                recordingTimer.cancel();
                return;
            }

            long timeoutAt = recordingSession.timeoutAt;
            // A positive timeoutAt can move the end earlier. For example, uptime 100000, finishAt
            // 160000 and timeoutAt 130000 give endAt 130000, so timeoutMillis2 is 30000.
            if (timeoutAt > 0)
                endAt = Math.min(endAt, timeoutAt);
            this.timeoutMillis2 = endAt - uptime;
            ChatController.formatDuration(this.timeoutMillis2, true);
            this.timeoutHandler.post(this.timeoutRunnable);
        }
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // Only the tasks flag is refreshed from the new intent. The room chosen in onCreate
            // stays the same.
            openTmsFull = extras.getBoolean("EXTRA_OPEN_TMS_FULL", false);
        }
    }
}
