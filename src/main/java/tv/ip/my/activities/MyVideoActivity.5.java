package tv.ip.my.activities;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import b.j.a.s;
import com.github.clans.fab.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import java.util.List;

import app.client.core.cloud.ClsStateHolder;
import app.client.core.controller.AppController;
import app.client.core.controller.ControllerListener;
import app.client.core.controller.FileTransfer;
import app.client.core.fragments.ChannelUserFragmentFactory;
import app.client.core.fragments.ChatFragment;
import app.client.core.fragments.ControlsFragment;
import app.client.core.fragments.DevicesFragment;
import app.client.core.fragments.OptionsFragment;
import app.client.core.fragments.RxFragment;
import app.client.core.fragments.TxRxFragment;
import app.client.core.fragments.TxRxPlaceholderFragment;
import app.client.core.fragments.UserListFragment;
import app.client.core.model.ChannelUser;
import app.client.core.model.UserProfile;
import app.client.core.session.ConnectionTask;
import app.client.core.session.StreamSession;
import app.client.core.storage.ChannelApi;
import app.client.core.ui.AvatarLoadedCallback;
import app.client.core.ui.BackClickListener;
import app.client.core.ui.BaseActivity;
import app.client.core.ui.BotMenuClickListener;
import app.client.core.ui.BotPauseClickListener;
import app.client.core.ui.BotPlayClickListener;
import app.client.core.ui.BotRecordingClickListener;
import app.client.core.ui.BotStopClickListener;
import app.client.core.ui.BottomClickListener;
import app.client.core.ui.ChannelViewCallbacks;
import app.client.core.ui.ChatClickListener;
import app.client.core.ui.ChatToggleClickListener;
import app.client.core.ui.CloseClickListener;
import app.client.core.ui.DelayedStartTask;
import app.client.core.ui.ExtraClickListener;
import app.client.core.ui.HangUpClickListener;
import app.client.core.ui.ModalClickListener;
import app.client.core.ui.MoreClickListener;
import app.client.core.ui.OpenChatClickListener;
import app.client.core.ui.PanelHoverListener;
import app.client.core.ui.PollLoadedCallback;
import app.client.core.ui.RecordCancelCallback;
import app.client.core.ui.RecordClickListener;
import app.client.core.ui.SecondBackClickListener;
import app.client.core.ui.SecondChatClickListener;
import app.client.core.ui.SecondSettingsClickListener;
import app.client.core.ui.SettingsClickListener;
import app.client.core.ui.ShareOffClickListener;
import app.client.core.ui.ShareOnClickListener;
import app.client.core.ui.StatusCallback;
import app.client.core.ui.TopClickListener;
import app.client.core.ui.UserClickListener;
import app.client.core.ui.VideoOffClickListener;
import app.client.core.util.DebugLog;
import org.json.JSONObject;
import tv.ip.box.R;

/**
 * Channel video screen. It connects to the channel in its first onResume, keeps the cloud
 * recording controls in step through ClsStateHolder, and on destroy closes or hands over the
 * channel depending on how it was left.
 */
public class MyVideoActivity extends BaseActivity
        implements ControllerListener, ClsStateHolder.StateListener, ChannelViewCallbacks, StreamSession.Listener,
        ConnectionTask.Listener, OptionsFragment.Listener {

    public ViewGroup leftPanel;
    public ImageButton botMenuButton;
    public ImageButton botStopButton;
    public ImageButton botPlayButton;
    public ImageButton botRecordingIndicator;
    public ImageButton botPauseButton;
    public ImageButton btnChat;
    public ImageButton btnTop;
    public TextView titleView;
    public ImageButton btnChatToggle;
    public ImageButton btnHangUp;
    public ImageButton btnBottom;
    public ImageButton btnBack;
    public ImageButton btnVideoOff;
    public View connectingOverlay;
    public ImageButton btnShareOn;
    public TextView statusText;
    public ImageButton btnShareOff;
    public ImageButton btnRecord;
    public FloatingActionButton fab;
    public ImageButton btnExtra;
    public ImageButton btnChat2;
    public View chatPanelView;
    public ImageButton closeButton;
    public int activeTab;
    public ImageView logoView;
    public ViewGroup bottomBar;
    public ViewGroup hoverPanel;
    public String channelName2;
    public ClsStateHolder botManager;
    public Runnable hideHeaderRunnable;
    public ImageButton chatButton;
    public Runnable hideRunnable;
    public ImageButton userButton;
    public Runnable exitRunnable;
    public BroadcastReceiver callReceiver;
    public Runnable autoRecordRunnable;
    public AudioManager audioManager;
    public ImageButton btnSettings;
    public long lastTimestamp;
    public ImageButton settingsButton2;
    public ImageButton btnMore;
    public TabLayout tabLayout;
    public ChatFragment chatListener;
    public TextView channelNameView;
    public UsersCallback usersCallback;
    public ImageButton btnModal;
    public ImageButton btnBack2;
    public ControlsFragment controlsFragment;
    public int countdownSeconds = 0;
    /**
     * Set once the one-time setup in onResume has run, so later resumes only redo the part after
     * that block.
     */
    public boolean setupDone = false;
    /**
     * True when the screen closes because another channel was asked for. onDestroy then broadcasts
     * a request to enter that channel instead of leaving.
     */
    public boolean closeRequested = false;
    /**
     * True once closeChannel has already been called for a channel switch, so onDestroy does not
     * close the channel a second time.
     */
    public boolean channelChanged = false;
    public int retryCount = 0;
    public Handler hideHandler = new Handler();
    public Handler uiHandler = new Handler();
    public Handler delayHandler = new Handler();
    public Handler mainHandler = new Handler();
    public int retryCount2 = 0;
    public String channelName = "";
    public String channelTopicBackup = null;
    public boolean autoConnect = false;
    public boolean chatPanelVisible = false;
    public boolean bottomViewVisible = false;
    public boolean colabActive = false;
    public Handler dialogHandler = new Handler();
    public Handler transmissionHandler = new Handler();
    public FileTransfer fileTransfer = null;
    public StreamSession chatRoom = null;
    public ConnectionTask connectionTask = null;
    public boolean wasDisconnected = false;
    public NotificationManager notificationManager = null;
    public long statsTimestamp = 0L;
    public long statsInterval = 1L;
    public int reconnectAttempts = 0;
    /**
     * Restarts transmission with the last mode only while txPending is still set when the handler
     * runs it. onDestroy removes it from transmissionHandler.
     */
    public Runnable restartTransmissionRunnable = new Runnable() {
        @Override
        public void run() {
            if (txPending) {
                appController.startTransmission(appController.getLastTxMode(), false, false);
            }
        }
    };
    public Handler statusHandler = new Handler();

    public interface ChannelStateListener {}

    public interface ControlsListener {}

    public interface UsersCallback {
        void onUsersLoaded(List<ChannelUser> users);
    }

    /**
     * Tab pages are chosen by the Section of each tab, not by its index. The count is fixed at 3
     * whatever tabs exist.
     */
    public class TabPagerAdapter extends b.j.a.q {
        public int pageCount = 3;

        public TabPagerAdapter(b.j.a.j_2 fm) {
            super(fm);
            appController.roomManager.refreshTabs();
            appController.roomManager.refreshUsers();
        }

        @Override
        public Fragment a(int position) {
            // Section ordinal 0 and any value above 5 fall to the default case and get an empty
            // Fragment.
            int tabPosition = Section.fromObject(tabLayout.b(position).a).ordinal();
            switch (tabPosition) {
                case 1:
                    // A negative mediaCount gives the placeholder page. Zero or more gives the
                    // real TxRxFragment.
                    return AppController.instance.roomManager.mediaCount >= 0
                            ? new TxRxFragment() : new TxRxPlaceholderFragment();
                case 2:
                    return new UserListFragment();
                case 3:
                    return new RxFragment();
                case 4:
                    return ChannelUserFragmentFactory.create(appController.roomManager.getMediaUsers(), true);
                case 5:
                    return new DevicesFragment();
                default:
                    return new Fragment();
            }
        }

        @Override
        public int a() {
            return pageCount;
        }
    }

    public class TabEntry {
        public int slot;
        public Section mode;

        public TabEntry(int slot, Section mode) {
            this.slot = slot;
            this.mode = mode;
        }
    }

    /**
     * Built in onNewIntent from EXTRA_CAMERA and EXTRA_SCREEN. Both true gives SCREEN_CAMERA and
     * neither gives NONE.
     */
    public enum TxMode {
        NONE,
        CAMERA,
        SCREEN,
        SCREEN_CAMERA
    }

    @Override
    public void onDestroy() {
        if (AppController.debugEnabled) Log.d("DESTROYLOG", "MyVideoActivity onDestroy");
        appController.roomManager.reset();
        // Usage is recorded in whole seconds, truncated. For example 90500 ms gives 90.
        long usageTime = System.currentTimeMillis() - lastTimestamp;
        appController.stats().recordDuration(appController.currentChannel,
                usageTime / 1000);
        super.onDestroy();
        // The manager is fetched here if onResume never got it, so the notification step below has
        // one to use.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        // On O and later the transmission notification is posted again. Below O it is removed. Any
        // failure here is swallowed so teardown goes on.
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                notificationManager.notify(AppController.NotificationType.TRANSMISSION.ordinal(), AppController.buildNotification(this));
            } else {
                notificationManager.cancel(AppController.NotificationType.TRANSMISSION.ordinal());
            }
        } catch (Exception ignored) {
        }

        if (audioManager.isBluetoothScoOn()) {
            audioManager.stopBluetoothSco();
        }

        // Speaker mode leaves the speakerphone on. Otherwise it is switched off only if it is on.
        if (appController.roomManager.speakerMode) {
            audioManager.setSpeakerphoneOn(true);
        } else {
            if (audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
            }
        }

        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so callReceiver must have been registered before this point.
        unregisterReceiver(callReceiver);

        // Pending runnables are dropped so none of them runs against the destroyed activity.
        delayHandler.removeCallbacks(exitRunnable);
        dialogHandler.removeCallbacks(dialogRunnable);
        transmissionHandler.removeCallbacks(restartTransmissionRunnable);
        mainHandler.removeCallbacks(autoRecordRunnable);

        if (appController.isSharing) {
            appController.stopSession(false);
        }

        // A cloud recording that is running or paused is cancelled. The controls are locked first
        // so they cannot be pressed while the stop is in progress.
        if (botManager.isInState(ClsStateHolder.State.CLS_STATE_BOT_RECORDING) ||
                botManager.isInState(ClsStateHolder.State.CLS_STATE_BOT_RECORDING_PAUSED)) {
            if (AppController.debugEnabled) Log.d("CLOUDSTREAMLOG", "clsCancelRecord");
            lockClsControlsNow();
            botManager.stopRecording(true, new RecordCancelCallback(this));
        } else {
            botManager.isInState(ClsStateHolder.State.CLS_STATE_BOT_PLAYING_PAUSED);
        }

        statusHandler.removeCallbacks(statusRunnable);
        hideHandler.removeCallbacks(hideHeaderRunnable);
        uiHandler.removeCallbacks(hideRunnable);

        // A channel switch already called closeChannel in onNewIntent or onResume.
        if (!channelChanged) {
            appController.closeChannel(closeRequested, false);
        }

        if (!closeRequested) {
            appController.leaveChannel();
        } else {
            // currentChannel now holds the channel set from the new intent, so this asks for that
            // channel to be entered.
            Intent channelIntent = new Intent("REQUEST_ENTER_CHANNEL");
            channelIntent.putExtra("EXTRA_CHANNEL", appController.currentChannel);
            b.o.a.a_2.a(this)
                    .a(channelIntent);
        }
        appController.release();
        if (AppController.debugEnabled) Log.d("DESTROYLOG", "MyVideoActivity onDestroy end");

        // Each session is closed once and nulled, so a later teardown will not close it again.
        if (fileTransfer != null) {
            fileTransfer.close();
            fileTransfer = null;
        }
        if (chatRoom != null) {
            chatRoom.close();
            chatRoom = null;
        }
        if (connectionTask != null) {
            connectionTask.close();
            connectionTask = null;
        }

        // CLEAR_TOP brings MyInitActivity to the front and clears the activities above it. The
        // relaunched flag is set after the start.
        if (appController.shouldRelaunch(getExitChannel())) {
            Intent mIntent = new Intent(this, MyInitActivity.class);
            mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mIntent.setAction(Intent.ACTION_MAIN);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
            appController.setRelaunched(true);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The channel is stored before the comparison below, so a different channel in the
            // intent makes currentChannel differ from channelName2.
            String channel = bundle.getString("EXTRA_CHANNEL");
            appController.setChannel(channel);
            String topic = bundle.getString("EXTRA_CHANNEL_TOPIC", null);
            if (topic != null) {
                this.channelName = topic;
                this.channelTopicBackup = topic;
            }
            autoConnect = bundle.getBoolean("EXTRA_CHANNEL_PRIVATE", false);

            boolean insideChannelRequest = bundle.getBoolean("EXTRA_INSIDE_CHANNEL", false);
            // Channel names are compared without regard to case. If either name is null the check
            // is skipped and the intent is applied to this screen.
            if (appController.currentChannel != null &&
                    channelName2 != null &&
                    !appController.currentChannel.equalsIgnoreCase(channelName2)) {
                closeRequested = true;
                // closeRequested is set first, so both closeChannel and onDestroy treat this as a
                // switch. The rest of the intent is not handled.
                appController.closeChannel(closeRequested, insideChannelRequest);
                channelChanged = true;
                if (AppController.debugEnabled) Log.d("CHANNELBUGLOG", "MyVideoActivity: onNewIntent != channel -> finish");
                finish();
                return;
            }

            // Transmission request passed with the intent
            if (bundle.containsKey("EXTRA_START_TX")) {
                boolean startTx = bundle.getBoolean("EXTRA_START_TX", false);
                boolean camera = bundle.getBoolean("EXTRA_CAMERA", false);
                boolean screen = bundle.getBoolean("EXTRA_SCREEN", false);

                // setTxMode runs even when EXTRA_START_TX is false. Transmission starts only if it
                // is asked for and allowed.
                TxMode txMode = TxMode.NONE;
                if (camera && screen) {
                    txMode = TxMode.SCREEN_CAMERA;
                } else if (camera) {
                    txMode = TxMode.CAMERA;
                } else if (screen) {
                    txMode = TxMode.SCREEN;
                }

                setTxMode(txMode);

                if (startTx && appController.isTxAllowed()) {
                    appController.startTransmission(
                            appController.getLastTxMode(), true, true
                    );
                }
            }
        }
        // The action is read even when there are no extras. Only "close" is handled, and FORCE is
        // passed through.
        String action = intent.getAction();
        boolean force = intent.getBooleanExtra("FORCE", false);
        if (action == null) return;
        switch (action) {
            case "close":
                closeActivity(force);
                break;
        }
    }

    @Override
    public void onPause() {
        if (AppController.debugEnabled) Log.d("MyVideoActivity", "MyVideoActivity: onPause");
        super.onPause();

        // Removing the runnable first keeps only one exit pending. The exit fires 15 s after
        // pausing unless onResume removes it.
        delayHandler.removeCallbacks(exitRunnable);
        delayHandler.postDelayed(exitRunnable, 15000L);

        // The last-seen time is in seconds and is saved on pause, resume and stop.
        ChannelApi.database
                .saveLastSeen(appController.currentChannel,
                        AppController.instance.currentTimeSeconds());

        // This pairs with registerListener in onResume, so no bot state callbacks arrive while
        // paused.
        botManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (!setupDone) {
            Bundle bundle = getIntent().getExtras();
            SharedPreferences insideChannelSettings = getSharedPreferences(
                    "MyIPTVPrefsFile",
                    Context.MODE_PRIVATE);
            // A stored value of null or the literal text "null" counts as no saved password.
            String password = insideChannelSettings.getString("last_password", null);
            if (bundle != null) {
                String channel = bundle.getString("EXTRA_CHANNEL");
                appController.setChannel(channel);
                String topic = bundle.getString("EXTRA_CHANNEL_TOPIC", null);
                if (topic != null) {
                    channelName = topic;
                    channelTopicBackup = topic;
                }
                autoConnect = bundle.getBoolean("EXTRA_CHANNEL_PRIVATE", false);
                if ((password == null || password.equalsIgnoreCase("null"))) {
                    // With no saved password, the controller's password is used and saved for next
                    // time. If the controller has none too, the connect uses an empty password.
                    if (appController.getPassword() == null) {
                        appController.connect(channel, "");
                    } else {
                        SharedPreferences.Editor editor =
                                insideChannelSettings.edit();
                        editor.putString("last_password", appController.getPassword());
                        editor.apply();
                        appController.connect(channel, appController.getPassword());
                    }
                } else {
                    // A saved password wins over the controller's and is copied into it.
                    appController.connect(channel, password);
                    appController.setPassword(password);
                }
            } else {
                if (AppController.debugEnabled) Log.d("CHANNELBUGLOG", "MyVideoActivity: setupActivity extras == null -> finish");
                appController.exitReason = AppController.ExitReason.EXIT_TRANSMISSION;
                finish();
            }
            Runnable runner = new DelayedStartTask(this);
            // DelayedStartTask runs 3 s later on this thread's looper.
            new Handler().postDelayed(runner, 3000);

            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            }

            // Notification channels exist only on O and later. Low importance keeps this
            // notification silent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel mChannel = new NotificationChannel(
                        "inside_channel_notification_channel",
                        getString(R.string.inside_channel_notification_channel), NotificationManager.IMPORTANCE_LOW);
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(mChannel);
                }
            }

            titleView.setText(channelName);
            channelNameView.setText(channelName);

            btnSettings.setOnClickListener(new SettingsClickListener(this));
            settingsButton2.setOnClickListener(new SecondSettingsClickListener(this));
            btnMore.setOnClickListener(new MoreClickListener(this));
            btnChatToggle.setOnClickListener(new ChatToggleClickListener(this));
            btnBack2.setOnClickListener(new SecondBackClickListener(this));
            btnExtra.setOnClickListener(new ExtraClickListener(this));
            btnChat2.setOnClickListener(new SecondChatClickListener(this));
            appController.roomManager.refresh();
            appController.roomManager.loadPermissions();
            appController.roomManager.loadModerators();

            // Both buttons start visible and are hidden when transmission is locked.
            btnExtra.setVisibility(View.VISIBLE);
            btnBack2.setVisibility(View.VISIBLE);

            appController.roomManager.loadSettings();
            if (appController.isTxLocked()) {
                btnExtra.setVisibility(View.GONE);
                btnBack2.setVisibility(View.GONE);
            }

            btnBack.setOnClickListener(new BackClickListener(this));

            // The share-off button is tinted by the sharing state and then hidden.
            tintButton(btnShareOff, appController.isSharing);
            btnShareOff.setVisibility(View.GONE);
            btnShareOff.setOnClickListener(new ShareOffClickListener(this));

            btnRecord.setOnClickListener(new RecordClickListener(this));
            btnModal.setOnClickListener(new ModalClickListener(this));
            btnHangUp.setOnClickListener(new HangUpClickListener(this));
            btnVideoOff.setOnClickListener(new VideoOffClickListener(this));
            btnShareOn.setOnClickListener(new ShareOnClickListener(this));
            botMenuButton.setOnClickListener(new BotMenuClickListener(this));
            botStopButton.setOnClickListener(new BotStopClickListener(this));
            botRecordingIndicator.setOnClickListener(new BotRecordingClickListener(this));
            botPlayButton.setOnClickListener(new BotPlayClickListener(this));
            botPauseButton.setOnClickListener(new BotPauseClickListener(this));
            btnChat.setOnClickListener(new ChatClickListener(this));
            btnTop.setOnClickListener(new TopClickListener(this));
            btnBottom.setOnClickListener(new BottomClickListener(this));

            // Hang-up needs both transmit permission and a conference. Video-off and share-on need
            // only the permission.
            if (!appController.hasTxPermission() ||
                    !isInConference()) {
                btnHangUp.setVisibility(View.GONE);
            }

            if (!appController.hasTxPermission()) {
                btnVideoOff.setVisibility(View.GONE);
                btnShareOn.setVisibility(View.GONE);
            }

            // The user button is wired only for video sessions with a selected user. Highlighted
            // profiles get the accent tint.
            if (!appController.isAudioOnly()) {
                if (appController.getSelectedUser() != null) {
                    UserProfile profile = ChannelApi.database
                            .getUser(appController.getSelectedUser());
                    if (profile != null && profile.highlighted) {
                        userButton.setColorFilter(AppController.getColor(MyVideoActivity.this, R.color.accentColor));
                    }
                    userButton.setOnClickListener(new UserClickListener(this));
                }
            }

            if (chatPanelView != null) {
                chatPanelView.setVisibility(View.GONE);
                chatPanelVisible = false;
            }
            if (closeButton != null) {
                closeButton.setOnClickListener(new CloseClickListener(this));
            }

            if (appController.roomManager.speakerMode) {
                hoverPanel.setOnHoverListener(new PanelHoverListener(this));
            }

            chatButton.setOnClickListener(new OpenChatClickListener(this));

            // The chat fragment is created once and kept in the field for reuse.
            if (chatListener == null) {
                chatListener = new ChatFragment();
            }
            s ft = j0()
                    .a();
            ft.a(R.id.video_content_frame, chatListener);
            ft.a();

            String pollBody = ChannelApi.database.getChannelPoll(appController.currentChannel);

            // The poll body is expected as {"data":{"skey":...,"ts":...}}. ts defaults to 0. A
            // missing key or bad JSON is caught and no poll is loaded.
            if (pollBody != null && !pollBody.isEmpty()) {
                try {
                    DebugLog.log("POLLLOG", "DB.getChannelPoll: " + pollBody);
                } catch (Exception e) { }

                try {
                    JSONObject raw = new JSONObject(pollBody);
                    JSONObject pollObj = raw.getJSONObject("data");
                    String pollKey = pollObj.getString("skey");
                    long timestamp = pollObj.optLong("ts", 0);

                    appController.getUserRepo().loadPoll(pollKey, new PollLoadedCallback(this, pollKey, timestamp));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Setup counts as done from here on. A failure in the avatar or chat steps below will
            // not repeat the steps above.
            setupDone = true;

            if (appController.getSelectedUser() != null) {
                String id = appController.getSelectedUser();
                if (!id.isEmpty()) {
                    appController.roomManager.refresh();
                    if (AppController.debugEnabled) Log.d("POLLLOG", "loadUserAvatar: " + id);
                    appController.avatarLoader.loadAvatar(id, new AvatarLoadedCallback(this));
                }
            }

            String chatKey = appController.roomManager.getChatKey(appController.currentChannel);
            // No chat key hides the chat button. A key not in pendingUsers clears the channel's
            // unread count and shows white. A pending key shows the accent colour.
            if (chatKey != null) {
                if (!appController.roomManager.pendingUsers.contains(chatKey)) {
                    ChannelApi.database.clearUnread(appController.currentChannel);
                    chatButton.setColorFilter(AppController.getColor(this, R.color.white));
                } else {
                    chatButton.setColorFilter(AppController.getColor(this, R.color.accentColor));
                }
            } else {
                chatButton.setVisibility(View.GONE);
            }
        }

        // Everything from here runs on every resume, not only the first.
        delayHandler.removeCallbacks(exitRunnable);
        appController.exitReason = AppController.ExitReason.TRANSMISSION;
        if (appController.reconnecting) {
            connectingOverlay.setVisibility(View.VISIBLE);
            statusText.setText("Conectando...");
        }
        if (!appController.initialized) {
            wasDisconnected = true;
        }
        appController.setActive(true);
        appController.setVideoVisible(true);
        appController.onResumed();
        // ResumeCheckTask runs 1 s after resume on the main looper.
        new Handler(Looper.getMainLooper()).postDelayed(new ResumeCheckTask(this), 1000L);
        if (appController.isTxAllowed() || appController.isReceiving()) {
            setTransmitting(true);
            botManager.fetchStatus(new StatusCallback(this));
            updateClsControls();
        }
        // Same channel-switch check as in onNewIntent. It comes after the controller has been
        // marked active and visible.
        if (appController.currentChannel != null &&
                channelName2 != null &&
                !appController.currentChannel.equalsIgnoreCase(channelName2)) {
            closeRequested = true;
            appController.closeChannel(closeRequested, false);
            channelChanged = true;
            if (AppController.debugEnabled) Log.d("CHANNELBUGLOG", "MyVideoActivity: onResume != channel -> finish");
            finish();
            return;
        }
        ChannelApi.database
                .saveLastSeen(appController.currentChannel,
                        AppController.instance.currentTimeSeconds());
        botManager.registerListener(this);
        if (appController.hasPendingRequest()) {
            handlePendingRequest();
        }
        if (!appController.profile.isLoaded()) {
            requestProfile();
        }
        // The controls hide 3 s after each resume.
        scheduleControlsHide(3000L);
    }

    @Override
    public void onStop() {
        if (AppController.debugEnabled) Log.d("MyVideoActivity", "MyVideoActivity: onStop");
        super.onStop();

        // Any open dialog is closed when the screen stops.
        dismissDialog();

        ChannelApi.database
                .saveLastSeen(appController.currentChannel,
                        AppController.instance.currentTimeSeconds());
    }

    /**
     * Shows one of three things. The collaboration prompt appears when collaboration is off,
     * transmission is not allowed and not in speaker mode. Otherwise non-voice-only profiles get
     * the permission request, and voice-only profiles get the voice dialog.
     */
    public final void showStartTxDialog() {
        if (AppController.debugEnabled) Log.d("MyVideoActivity", "showStartTxDialog()");
        boolean audioOnlyMod = appController.profile.voiceOnly;
        boolean speaker = appController.roomManager.speakerMode;
        // The first branch is checked before voiceOnly. A voice-only profile that meets it gets
        // the collaboration message with the voice text added after a blank line.
        if (!colabActive && !appController.isTxAllowed() && !speaker) {
            dismissDialog();
            String baseMsg = getString(R.string.receive_colaboration_dialog_message);
            String finalMsg = audioOnlyMod ? baseMsg.concat("\n\n").concat(getString(R.string.voice_rx_dialog_message)) : baseMsg;
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.receive_colaboration_dialog_title)
                    .setMessage(finalMsg)
                    .setPositiveButton(R.string.receive_colaboration_dialog_confirm_btn,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    forwardResumeSession(MyVideoActivity.this);
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            // Cancelling still starts transmission with the last mode. Audio is on
                            // unless muted.
                            appController.startTransmission(appController.getLastTxMode(), false, !appController.isMuted());
                        }
                    }).setCancelable(false).create();
            // The dialog is not shown while the activity is finishing, since it would have no
            // window to attach to.
            if (isFinishing()) return;
            alertDialog.show();
        } else if (!audioOnlyMod) requestTxPermissions();
        else {
            dismissDialog();
            // This dialog has only the confirm button and is not cancelable, so confirming is the
            // only way out.
            alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.voice_rx_dialog_title)
                    .setMessage(R.string.voice_rx_dialog_message)
                    .setPositiveButton(R.string.voice_rx_dialog_confirm_btn,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    forwardResumeSession(MyVideoActivity.this);
                                }
                            }).setCancelable(false).create();
            if (isFinishing()) return;
            alertDialog.show();
        }
    }

}
