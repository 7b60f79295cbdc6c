package tv.ip.my.activities;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.media.AudioManager;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import b.j.a.s;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import app.client.common.PermissionCallback;
import app.client.video.activity.AddRecordingListener;
import app.client.video.activity.BaseActivity;
import app.client.video.activity.BotStateCallback;
import app.client.video.activity.CancelRecordingListener;
import app.client.video.activity.ChannelViewCallbacks;
import app.client.video.activity.FileReceiverListener;
import app.client.video.activity.MediaRequestComparator;
import app.client.video.api.ChannelApi;
import app.client.video.core.AppConfig;
import app.client.video.core.AppController;
import app.client.video.core.ChannelListener;
import app.client.video.core.FileReceiver;
import app.client.video.core.SessionState;
import app.client.video.fragment.AvSettingsFragment;
import app.client.video.fragment.ChannelBanListFragment;
import app.client.video.fragment.ChannelMenu;
import app.client.video.fragment.ChannelUserFragmentFactory;
import app.client.video.fragment.ChatFragment;
import app.client.video.fragment.ModeratedChatFragment;
import app.client.video.fragment.PrivateChatFragment;
import app.client.video.fragment.RoomFragment;
import app.client.video.fragment.SelectActivityPeriodFragment;
import app.client.video.fragment.SettingsFragment;
import app.client.video.fragment.TxOverlayFragment;
import app.client.video.fragment.UserOptionsFragment;
import app.client.video.fragment.VideoGridFragment;
import app.client.video.model.ChannelInfo;
import app.client.video.model.ChannelProfile;
import app.client.video.model.ChannelUser;
import app.client.video.model.UserProfile;
import app.client.video.model.VideoGrid;
import app.client.video.state.ClsInfo;
import app.client.video.state.ClsStateHolder;
import app.client.video.stream.ConnectionTask;
import app.client.video.stream.StreamSession;
import tv.ip.my.util.ChannelViewPager;

public class MyVideoActivity extends BaseActivity
        implements ChannelListener,
                ClsStateHolder.Listener,
                ChannelViewCallbacks,
                StreamSession.Listener,
                ConnectionTask.Listener,
                UserOptionsFragment.Callback {

    public interface UserListListener {}

    public interface ChannelsListener {
        void onChannelsLoaded(List<ChannelUser> list);
    }

    public interface MediaCallback {
        void dismiss();

        boolean isActive();
    }

    public interface ViewListener {}

    public class ChannelPagerAdapter extends b.j.a.q {
        public int pageCount = 3;

        /**
         * Creating an adapter clears the channel's users and settings as a side effect, so a new
         * adapter always starts from a reset channel.
         */
        public ChannelPagerAdapter(b.j.a.j_2 fm) {
            super(fm);
            MyVideoActivity.this.appController.channel.resetUsers();
            MyVideoActivity.this.appController.channel.resetSettings();
        }

        @Override
        public Fragment a(int position) {

            // The object taken from the tab at this position must be a Section or null. Null
            // yields a blank Fragment; any other type throws ClassCastException in fromObject.
            switch (Section.fromObject(MyVideoActivity.this.tabLayout.b(position).a)) {

                case CHAT:

                    // Any moderation level of zero or above selects the moderated chat; only a
                    // negative level gives the plain chat.
                    if (AppController.instance.channel.moderationLevel >= 0) return new ModeratedChatFragment();
                    else return new ChatFragment();

                case CONFERENCE:

                    return new TxOverlayFragment();

                case SETTINGS:

                    return new SettingsFragment();

                case EXTRA:

                    return ChannelUserFragmentFactory.newInstance(MyVideoActivity.this.appController.channel.getId(), true);

                case ROOM:

                    return new RoomFragment();

                case UNKNOWN:
                default:
                    return new Fragment();
            }
        }

        @Override
        public int a() {
            return pageCount;
        }
    }

    public enum Section {
        UNKNOWN, CHAT, CONFERENCE, SETTINGS, EXTRA, ROOM;

        /**
         * Null maps to UNKNOWN. A non-null value that is not a Section throws ClassCastException
         * instead of falling back.
         */
        public static Section fromObject(Object value) {
            if (value == null)
                return UNKNOWN;
            return (Section) value;
        }
    }

    public enum TxMode {
        NONE,
        CAMERA,
        SCREEN,
        SCREEN_CAMERA
    }

    public List<ChannelUser> allUsers;
    public ViewGroup recordingPanel;
    public List<ChannelUser> activeUsers;
    public ViewGroup countdownLayout;
    public List<ChannelUser> mediaRequestsUsers;
    public ImageButton micButton;
    public ImageButton cameraButton;
    public ImageButton switchCameraButton;
    public ImageButton screenShareButton;
    public ImageButton recordButton;
    public SessionState sessionState;
    public ImageButton pauseRecordButton;
    public String botUserId;
    public ImageButton stopRecordButton;
    public TextView fileTransferTitleText;
    public TextView recordingTimeText;
    public View fileTransferView;
    public TextView recordingLabel;
    public TextView fileTransferStatusText;
    public ImageButton closeButton;
    public TextView countdownText;
    public TextView fileTransferProgressText;
    public ImageButton menuButton;
    public ImageButton shareButton;
    public ImageButton optionsButton;
    public View infoView;
    public ImageButton btnVideoOff;
    public LinearLayout bottomControls;
    public View hintView;
    public ImageButton btnShareOn;
    public boolean controlsHidden;
    public TextView statusText;
    public ImageButton fullscreenButton;
    public boolean recordingStarted;
    public View loadingView;
    public ImageButton settingsButton;
    public boolean isPaused;
    public boolean screenShareActive;
    public FloatingActionButton mainFab;
    public String chatTargetUser;
    public ImageButton volumeButton;
    public FloatingActionMenu fabMenu;
    public boolean isMinimized;
    public ImageButton minimizeButton;
    public FloatingActionButton cameraFab;
    public FloatingActionButton screenFab;
    public View chatPanelView;
    public TextView titleText;
    public TextView unreadCountText;
    public TextView subtitleText;
    public ImageButton sendButton;
    public SimpleDraweeView channelImage;
    public int unreadCount;
    public ImageView logoImage;
    public ImageView liveIndicator;
    public ViewGroup rootLayout;
    public ViewGroup videoContainer;
    public ViewGroup chatContainer;
    public ViewGroup headerContainer;
    public String lastChannelName;
    public ClsStateHolder botManager;
    public ViewGroup leftPanel;
    public Runnable hideControlsRunnable;
    public View headerView;
    public ImageButton infoButton;
    public Runnable retryRunnable;
    public ImageButton chatButton;
    public TextView viewerCountText;
    public Runnable refreshRunnable;
    public View bottomSheetView;
    public BroadcastReceiver headsetReceiver;
    public TextView timerText;
    public Runnable statusRunnable;
    public AudioManager audioManager;
    public ImageButton likeButton;
    public long lastClickTime;
    public ImageButton rotateButton;
    public ChannelViewPager channelPager;
    public ImageButton expandButton;
    public TabLayout tabLayout;
    public View dividerView;
    public ChannelMenu channelMenu;
    public View bottomBarView;
    public ChannelInfo channelInfo;
    public SimpleDraweeView avatarImage;
    public VideoGrid listener;
    public TextView nameText;
    public ChannelsListener usersListener;
    public b.g.e.h_2 mediaPlayerHelper;
    public TextView descriptionText;
    public ChannelsListener requestsListener;
    public ImageButton speakerButton;
    public UserListListener userListListener;
    public ImageButton earpieceButton;
    public ViewListener viewListener;
    public ImageButton bluetoothButton;
    public PrivateChatFragment chatFragment;
    public TextView messageText;
    public MediaCallback mediaCallback;
    public CountDownTimer countDownTimer = null;
    public int countdownSeconds = 0;
    public boolean isRecording = false;
    public boolean chatShown = false;
    public boolean chatVisible = false;
    public boolean bottomViewVisible = false;
    public boolean closeRequested = false;
    public boolean channelChanged = false;
    public int activeSlot = 0;
    public int retryCount = 0;
    public int retryCount2 = 0;
    public int currentMediaId = 0;
    public ChannelUser selectedUser = null;
    public Handler hideHandler = new Handler();
    public Handler uiHandler = new Handler();
    public Handler delayHandler = new Handler();
    public Handler dialogHandler = new Handler();
    public int activeTab = 0;
    // user id -> time the user was marked for removal
    public final Map<String, Long> joinTimes = Collections.synchronizedMap(new LinkedHashMap<>());
    public String channelName = "";
    public String channelTopicBackup = null;
    public boolean autoConnect = false;
    public boolean txEnabled = false;
    public boolean isChatOpen = false;
    public boolean channelMuted = false;
    public boolean autoStart = false;
    public boolean colabActive = false;
    public Handler reconnectHandler = new Handler();
    public Handler mainHandler = new Handler();
    public ClsInfo channelSession = null;
    public FileReceiver fileTransfer = null;
    public StreamSession chatRoom = null;
    public boolean fragmentShown = false;
    public ConnectionTask connectionTask = null;
    public boolean audioMuted = false;
    public boolean isCameraSwitching = false;
    public TxMode txMode = TxMode.NONE;
    public boolean isSpeakerOn = false;
    public NotificationManager notificationManager = null;
    public boolean isBluetoothOn = false;
    public long lastBackPressTime = 0L;
    public long backPressCount = 1L;
    public int fileTransferType = 0;
    public String fileTransferName = "";
    public String fileTransferPath = "";
    public String fileTransferUser = "";
    public boolean fileTransferCancelled = false;
    public String fileTransferMessage = "";
    public int fileTransferProgress = 0;

    public Runnable removeStaleUsersRunnable = new Runnable() {
        @Override
        public void run() {

            if (AppController.debugLogging)
                Log.d("LOGDELAYEDREMOVE", "removeUserFromListRunnable");

            // run again next time
            reconnectHandler.removeCallbacks(removeStaleUsersRunnable);
            // Rescheduling before any other work means the 10-second cycle keeps going even if a
            // later step throws.
            reconnectHandler.postDelayed(removeStaleUsersRunnable, 10000L);

            long now = System.currentTimeMillis();

            if (!mediaRequestsUsers.isEmpty()) {

                // Stale users are gathered first and removed after the loop, because removing from
                // the list while iterating it would throw ConcurrentModificationException.
                List<ChannelUser> media = new ArrayList<>();

                for (ChannelUser user : mediaRequestsUsers) {
                    // Both sides are in milliseconds, since now comes from currentTimeMillis. The
                    // test is strict, so a user last seen exactly MEDIA_REQUEST_TIMEOUT ago is
                    // kept until the next pass. With now at 100000, only users whose lastSeen is
                    // below 100000 minus the timeout are dropped.
                    if (user.lastSeen < now - AppConfig.MEDIA_REQUEST_TIMEOUT) {
                        if (AppController.debugLogging)
                            Log.d("LOGDELAYEDREMOVE", "removeMediaRequestUserFromListRunnable: " + user.userId + " -> REMOVE");
                        media.add(user);
                    }
                }

                if (!media.isEmpty()) {
                    try {
                        mediaRequestsUsers.removeAll(media);
                    } catch (Exception ignored) {
                    }
                }
            }

            if (!joinTimes.isEmpty()) {

                Set<String> keys = joinTimes.keySet();

                // A timed-out user is dropped from allUsers at once, but its key leaves the map
                // only after the loop, so the key set is not changed while it is being iterated.
                List<String> timeouts2 = new ArrayList<>();

                for (String key : keys) {

                    Long removeTimeout2 = joinTimes.get(key);

                    if (AppController.debugLogging)
                        Log.d("LOGDELAYEDREMOVE", "removeUserFromListRunnable: " + key + " - ts: " + removeTimeout2);

                    if (removeTimeout2 < now - AppConfig.USER_REMOVE_TIMEOUT) {
                        if (AppController.debugLogging)
                            Log.d("LOGDELAYEDREMOVE", "removeUserFromListRunnable: " + key + " -> REMOVE");
                        timeouts2.add(key);
                        removeUserFromList(key, allUsers);
                    }
                }

                if (!timeouts2.isEmpty()) {

                    for (String timeout : timeouts2) {
                        if (AppController.debugLogging)
                            Log.d("LOGDELAYEDREMOVE", "removeUserFromListRunnable: " + timeout + " -> REMOVE 2");

                        // The containsKey guard makes a key that is already gone a no-op.
                        if (joinTimes.containsKey(timeout)) {
                            joinTimes.remove(timeout);
                        }
                    }
                    // Re-sort only when at least one user was removed.
                    sortUsers();
                }
            }

            // Whatever is stored in userListListener must be a TxOverlayFragment, or this cast
            // throws. The same rule holds at every such cast below.
            UserListListener usersList = userListListener;
            if (usersList != null) {
                ((TxOverlayFragment) usersList).updateUsers(
                    activeUsers,
                    mediaRequestsUsers,
                    allUsers
                );
            }
        }
    };

    public Runnable autoRecordRunnable = new Runnable() {
        @Override
        public void run() {
            // txEnabled is read when the runnable runs, not when it was posted, so a pending post
            // after transmission is disabled does nothing.
            if (txEnabled) {
                AppController controller = appController;
                controller.startTransmission(
                    controller.getTxSource(), false, false
                );
            }
        }
    };

    public AlertDialog desktopDialog = null;
    public AlertDialog errorDialog = null;

    public long countdownSeconds2 = 3L;
    public Handler countdownHandler = new Handler();
    /**
     * The shown value is printed before it is decremented. Starting at 3, the ticks show 3, 2, 1,
     * 0 one second apart, and recording starts on the tick that shows 0, about three seconds after
     * the first run.
     */
    public Runnable countdownRunnable = new Runnable() {

        @SuppressLint("DefaultLocale")
        @Override
        public void run() {
            countdownText.setText(
                    String.format("%d", Long.valueOf(countdownSeconds2))
            );
            if (countdownSeconds2 > 0L) {
                countdownHandler.postDelayed(countdownRunnable, 1000L);
                countdownSeconds2 -= 1L;
            } else {
                // Reset to 3 here so the next countdown starts from the full value without the
                // caller setting it.
                countdownSeconds2 = 3L;
                countdownHandler.removeCallbacks(countdownRunnable);
                countdownLayout.setVisibility(View.GONE);
                startRecording();
            }
        }
    };

    public long recordingSeconds = 0L;
    public Handler recordingTimerHandler = new Handler();
    public Runnable recordingTimerRunnable = new Runnable() {

        @SuppressLint("DefaultLocale")
        @Override
        public void run() {
            // Formats elapsed seconds as H:MM:SS, with minutes and seconds zero-padded and hours
            // neither padded nor capped. For example, 3725 seconds shows 1:02:05.
            recordingTimeText.setText(String.format("%d:%02d:%02d",
                    Long.valueOf(TimeUnit.SECONDS.toHours(recordingSeconds)),
                    Long.valueOf(TimeUnit.SECONDS.toMinutes(recordingSeconds)
                            - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(recordingSeconds))),
                    Long.valueOf(TimeUnit.SECONDS.toSeconds(recordingSeconds)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(recordingSeconds)))));
            // Incremented after display, so the first tick shows 0:00:00. The counter is not reset
            // anywhere in this runnable.
            recordingSeconds += 1L;
            // keep ticking only while the bot is recording
            if (botManager.hasState(ClsStateHolder.State.CLS_STATE_BOT_RECORDING)) {
                recordingTimerHandler.postDelayed(recordingTimerRunnable, 1000L);
            }
        }
    };

    public boolean fileReceivePending = false;

    public PermissionCallback fileReceivePermissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            MyVideoActivity activity = MyVideoActivity.this;
            FileReceiver receiver = activity.fileTransfer;
            if (receiver != null) {
                receiver.release();
                activity.fileTransfer = null;
            }
            // Any earlier receiver is released first, so at most one FileReceiver is held at a
            // time.
            activity.fileTransfer = new FileReceiver(activity.getActivityContext(), new FileReceiverListener(activity));
            if (activity.fileTransfer.start(activity.fileTransferType, activity.fileTransferUser,
                    activity.fileTransferCancelled, activity.fileTransferMessage, activity.fileTransferProgress)) {
                activity.fileTransferView.setVisibility(View.VISIBLE);
                activity.fileTransferStatusText.setText("Iniciando recebimento de arquivo");
                activity.fileTransferProgressText.setText("0%");
            } else {
                // On a failed start the receiver is released and every transfer field goes back to
                // its empty default, so the next request does not inherit this one's values.
                FileReceiver failedReceiver = activity.fileTransfer;
                if (failedReceiver != null) {
                    failedReceiver.release();
                    activity.fileTransfer = null;
                }
                activity.fileTransferView.setVisibility(View.GONE);
                activity.fileTransferType = 0;
                activity.fileTransferName = "";
                activity.fileTransferPath = "";
                activity.fileTransferUser = "";
                activity.fileTransferCancelled = false;
                activity.fileTransferMessage = "";
                activity.fileTransferProgress = 0;
            }
        }
    };

    public PermissionCallback cameraPermissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            MyVideoActivity.onCameraPermissionGranted(MyVideoActivity.this);
        }
    };

    public PermissionCallback screenPermissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            MyVideoActivity.onScreenPermissionGranted(MyVideoActivity.this);
        }
    };

    public PermissionCallback microphoneGrantedCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            MyVideoActivity.onMicrophonePermissionResult(MyVideoActivity.this, true);
        }
    };

    public PermissionCallback microphoneDeniedCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            // Passes false: the denied outcome is delivered through the same onGranted hook as a
            // grant.
            MyVideoActivity.onMicrophonePermissionResult(MyVideoActivity.this, false);
        }
    };

    public PermissionCallback appPermissionCallback = new PermissionCallback() {
        @Override
        public void onGranted() {
            MyVideoActivity.this.appController.onPermissionGranted();
        }
    };

    public static void showRecordingFinishedDialog(MyVideoActivity activity, String recording) {
        // Any dialog already open is dismissed first, so only one is ever held in dialog.
        activity.dismissDialog();
        activity.dialog = new AlertDialog.Builder(activity).setTitle("Grava\u00e7\u00e3o finalizada")
                .setMessage("Deseja adicionar a grava\u00e7\u00e3o \u00e0 sua playlist?")
                .setPositiveButton("Adicionar", new AddRecordingListener(activity, recording))
                .setNegativeButton("Cancelar", new CancelRecordingListener(activity))
                .create();
        // Showing a dialog on a finishing activity can throw BadTokenException, so in that case
        // the dialog is built and stored but not shown.
        if (!activity.isFinishing()) {
            activity.dialog.show();
        }
    }

    public static void toggleVideo(MyVideoActivity activity) {
        // The mute state flips only when video is present. The buttons are refreshed either way,
        // so they always match the current state.
        if (activity.appController.hasVideo()) {
            AppController controller = activity.appController;
            if (controller.videoMuted) {
                controller.unmuteVideo();
            } else {
                controller.muteVideo();
            }
        }
        activity.updateVideoButtons();
    }

    public static void routeAudio(MyVideoActivity activity) {
        // With Bluetooth A2DP active, audio is moved to SCO and the Bluetooth button is shown;
        // otherwise only the speakerphone flag changes.
        boolean bluetoothA2dpOn = activity.audioManager.isBluetoothA2dpOn();
        if (bluetoothA2dpOn) {
            activity.audioManager.startBluetoothSco();
            activity.bluetoothButton.setVisibility(View.VISIBLE);
            activity.bluetoothButton.setImageDrawable(
                    b.g.f.a_2.c(activity.getActivityContext(), tv.ip.box.R.drawable.ic_bluetooth_audio_24dp));
        } else {
            // use the loudspeaker unless a headset is plugged in
            boolean headsetConnected = activity.isHeadsetConnected();
            activity.audioManager.setSpeakerphoneOn(!headsetConnected);
        }
    }

    public static void requestBotState(MyVideoActivity activity) {
        activity.botManager.requestState(new BotStateCallback(activity));
    }

    public static void sortMediaRequests(MyVideoActivity activity) {
        // Sorts the shared list in place, so every holder of mediaRequestsUsers sees the new
        // order.
        Collections.sort(activity.mediaRequestsUsers, new MediaRequestComparator(activity));
    }

    @Override
    public void showBanList() {

        // Does nothing while the UI is locked.
        if (isUiLocked()) return;

        if (j0().b() > 0) {
            j0().d();
        }
        s transaction = j0().a();

        transaction.a(tv.ip.box.R.id.root, new ChannelBanListFragment());
        transaction.a("channel_ban_list_fragment");
        transaction.b();

        // The soft keyboard is hidden after the ban list is opened.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromInputMethod(
                getWindow().getDecorView().getRootView().getWindowToken(), 0);

    }

    @Override
    public void hideControls() {

        headerView.setVisibility(View.GONE);
        bottomBarView.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        // Paging is turned off while the controls are hidden, so swipes cannot change the tab.
        channelPager.setPagingEnabled(false);
        // The chat panel is hidden only when it is open and the chat tab is the one selected.
        if (isChatOpen && chatPanelView != null && isTabSelected(Section.CHAT))
            chatPanelView.setVisibility(View.GONE);
        if (listener != null)
            ((VideoGridFragment) listener)
                .pageIndicator
                .setVisibility(View.GONE);
    }

    @Override
    public void updateVideoButtons() {
        // Exactly one of the two buttons is visible: btnShareOn while video is muted, btnVideoOff
        // otherwise.
        if (appController.videoMuted) {
            btnVideoOff.setVisibility(View.GONE);
            btnShareOn.setVisibility(View.VISIBLE);
        } else {
            btnVideoOff.setVisibility(View.VISIBLE);
            btnShareOn.setVisibility(View.GONE);
        }

        if (userListListener != null)
            ((TxOverlayFragment) userListListener).adapter.notifyDataSetChanged();
    }

    @Override
    public void onProfileUpdated() {
        // A user can appear in both allUsers and activeUsers. Both copies are updated, so the
        // listener may be refreshed twice for one profile change.
        ChannelProfile ch = ChannelApi.instance.getProfile(this.botUserId);

        ChannelUser user = findUser(ch.userId, this.allUsers);

        if (user != null) {
            user.status = ch.status;
            user.displayName = ch.getDisplayName();

            if (userListListener != null)
                ((TxOverlayFragment) userListListener).updateUsers(
                    activeUsers, mediaRequestsUsers, allUsers
                );
        }

        user = findUser(ch.userId, this.activeUsers);

        if (user != null) {
            user.status = ch.status;
            user.displayName = ch.getDisplayName();

            if (userListListener != null)
                ((TxOverlayFragment) userListListener).updateUsers(
                    activeUsers, mediaRequestsUsers, allUsers
                );
        }

        // The chat button colour changes only when the profile belongs to the signed-in user:
        // accent while that profile is active, white otherwise or when it is missing.
        if (appController.getUserId() != null && botUserId.equalsIgnoreCase(appController.getUserId())) {

            UserProfile userProfile =
                ChannelApi.instance.getProfile(appController.getUserId());

            if (userProfile != null && userProfile.isActive)
                chatButton.setColorFilter(AppController.getColor(this, tv.ip.box.R.color.accentColor));
            else
                chatButton.setColorFilter(AppController.getColor(this, tv.ip.box.R.color.white));

        }
    }

    @Override
    public void showControls() {
        headerView.setVisibility(View.VISIBLE);
        bottomBarView.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        // While autoStart is set, the chat panel and paging stay off even when the controls
        // return.
        if (!autoStart && isChatOpen && chatPanelView != null && isTabSelected(Section.CHAT))
            chatPanelView.setVisibility(View.VISIBLE);
        if (!autoStart)
            channelPager.setPagingEnabled(true);
        if (listener != null) {
            VideoGridFragment grid = (VideoGridFragment) listener;
            // the page indicator is only useful with more than one page
            grid.pageIndicator.setVisibility(
                    grid.pages.size() <= 1 ? View.GONE : View.VISIBLE
            );
        }
    }

    @Override
    public void showSelectActivityPeriod() {

        if (isUiLocked())
            return;

        if (j0().b() > 0)
            j0().d();

        s transaction = j0().a();

        transaction.a(tv.ip.box.R.id.root, new SelectActivityPeriodFragment());
        transaction.a("select_activity_period_fragment");
        transaction.b();

        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromInputMethod(
                getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    @Override
    public void showAvSettings() {
        try {
            if (isUiLocked())
                return;

            if (j0().b() > 0) {
                j0().d();
            }
            s transaction =
                    j0().a();

            transaction.a(tv.ip.box.R.id.root, new AvSettingsFragment());
            transaction.a("av_settings_fragment");
            transaction.b();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromInputMethod(
                getWindow().getDecorView().getRootView().getWindowToken(), 0);

    }

    public final void closeSecondaryFragment() {

        Fragment fragment = this.chatFragment;

        if (fragment != null) {

            if (fragment.J()) {
                s ft = j0().a();
                ft.d(this.chatFragment);
                ft.a();
            }

            this.chatFragment.d0();

        }

        leftPanel.setVisibility(View.GONE);

        // Cleared only after the fragment has been handled, so later calls see no open private
        // chat.
        this.chatFragment = null;

        // The unread count is read back before chatTargetUser is cleared below, since the lookup
        // needs the target id.
        String targetUser = chatTargetUser;
        if (targetUser != null && !targetUser.isEmpty()) {

            ChannelUser channelUser =
                findUser(chatTargetUser, allUsers);

            if (channelUser != null) {
                channelUser.unreadCount = ChannelApi.instance.getUnreadCount(chatTargetUser);

                sortUsers();

                if (userListListener != null)
                    ((TxOverlayFragment) userListListener).updateUsers(
                            activeUsers, mediaRequestsUsers, allUsers
                    );
            }
        }

        chatTargetUser = null;
        appController.privateChatUser = null;

        // Channel buttons are refreshed only on the conference tab, only for moderators, owners or
        // users who cannot transmit, and only while no media is active.
        if (isTabSelected(Section.CONFERENCE)
                && (appController.isModerator() || appController.isOwner() || !appController.canTransmit)
                && !appController.isMediaActive)
            updateChannelButtons();
    }

    @Override
    public String getChannelTitle() {

        String name = appController.channel.getTitle();

        // Never returns null; a missing title becomes an empty string.
        return name == null ? "" : name;
    }

    @Override
    public String getChannelId() {
        return appController.channelId;
    }

}
