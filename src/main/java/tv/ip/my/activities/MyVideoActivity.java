/*
 * Runs the in-channel screen. It joins the channel named in the launch intent and shows chat,
 * conference and settings pages in a tabbed pager over a video area. It also drives camera, screen
 * and audio transmission, cloud playback and recording, polls, quizzes, banners and incoming file
 * transfers. Server events arrive through the handler built in createAppEventsHandler, which
 * updates the shared user lists (allUsers, activeUsers, favoriteChannels, mediaRequestsUsers) and
 * pushes them to whichever page fragments have attached as listeners. Main-thread Handlers run the
 * timers: stale-user pruning every 10 s, a channel info ping every 30 s, control auto-hide, and
 * the recording and countdown tickers. One-time setup in onResume is guarded by setupDone, and
 * onDestroy removes callbacks, restores audio routing, leaves or switches the channel and finishes
 * the quiz, poll and file controllers.
 */
package tv.ip.my.activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Camera;
import android.location.Location;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.android.material.tabs.TabLayout;
import java.text.DateFormat;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import tv.ip.my.R;
import tv.ip.my.chat.fragments.ChannelEventSetupFragment;
import tv.ip.my.chat.fragments.SendNotificationFragment;
import tv.ip.my.chat.fragments.YoutubePlaylistFragment;
import tv.ip.my.cloudStream.BotState;
import tv.ip.my.cloudStream.SizeInfo;
import tv.ip.my.controller.AppSettings;
import tv.ip.my.model.ChannelData;
import android.location.LocationManager;
import tv.ip.my.model.Invite;
import tv.ip.my.cloudStream.Callback;
import tv.ip.my.cloudStream.CloudController;
import tv.ip.my.cloudStream.CommandType;
import tv.ip.my.cloudStream.StateListener;
import tv.ip.my.controller.AppController;
import tv.ip.my.controller.AppControllerEvents;
import tv.ip.my.controller.FileTransferController;
import tv.ip.my.controller.ResponseError;
import tv.ip.my.controller.ResponseListener;
import tv.ip.my.database.MyDatabaseHelper;
import tv.ip.my.fragments.AVSettingsFragment;
import tv.ip.my.fragments.BaseChatFragment;
import tv.ip.my.fragments.ChangeBannerFragment;
import tv.ip.my.fragments.ChangeWelcomeMessageFragment;
import tv.ip.my.fragments.ChannelAudienceFragment;
import tv.ip.my.fragments.ChannelBanUserListFragment;
import tv.ip.my.fragments.ChannelChatFragment;
import tv.ip.my.fragments.ChannelConferenceFragment;
import tv.ip.my.fragments.ChannelEventFragment;
import tv.ip.my.fragments.ChannelOptionsFragment;
import tv.ip.my.fragments.DatePickerFragment;
import tv.ip.my.fragments.PhoneStatePermissionFragment;
import tv.ip.my.fragments.PrivateMessageFragment;
import tv.ip.my.fragments.ProfileFragment;
import tv.ip.my.fragments.SelectChannelActivityPeriodFragment;
import tv.ip.my.fragments.TimePickerFragment;
import tv.ip.my.fragments.VideoFragment;
import tv.ip.my.model.Banner;
import tv.ip.my.model.ChannelUser;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.MyUser;
import tv.ip.my.quiz.PollBaseFragment;
import tv.ip.my.quiz.PollController;
import tv.ip.my.quiz.QuizBaseFragment;
import tv.ip.my.quiz.QuizController;
import tv.ip.my.util.ChannelViewPager;
import tv.ip.my.util.Logger;
import tv.ip.my.util.NotificationParams;
import tv.ip.my.util.NotificationType;
import tv.ip.myheart.MediaBucket;
import tv.ip.myheart.MyHeartTransmissor;
import tv.ip.myheart.VideoBucket;
import tv.ip.permission.PermissionListener;

/**
 * Implements the poll, quiz, cloud-stream state and phone-state permission callbacks itself, so
 * those controllers call straight back into this activity, and the activity passes itself to
 * PollController and QuizController when it creates them.
 */
public class MyVideoActivity extends MyBaseActivity
        implements VideoActivityInterface, PollController.PollListener, QuizController.QuizListener,
                StateListener, PhoneStatePermissionFragment.PhoneStatePermissionListener {

    /**
     * Contract for the media fragments kept in delegateList. Several loops in this class cast each
     * non-null delegate to this type without an instanceof check (initVideoTx, stopTransmission,
     * onMediaStateChange, onVideoData, clearCloudListeners, notifyCloudListeners), so any object
     * placed in delegateList must implement it or those loops throw ClassCastException.
     */
    public interface ChannelActivityInterface {
        void onVideoData(VideoBucket videoBucket);

        void onMediaStateChange(List<ChannelUser> userList);

        void onTxStateChange(boolean videoTx, boolean sharingTx);

        void onTextureViewTouch(Long mediaId, MotionEvent event);

        void onTextureViewMove(Long mediaId, int x, int y);

        void recreateView(Long mediaId, String nick, boolean isAppSharing, boolean isMediaVoice);

        void setDelegate(VideoFragment.MediaViewInterface interfaceDelegate, Long mediaId);

        void removeDelegate(Long mediaId);

        boolean changeFlashState(boolean isFlashOn);

        void onShowOverlay(int duration);

        void onHideOverlay(int duration);

        void hideRemoteView();

        void showRemoteView();

        void changeCameraProfile(MyHeartTransmissor.Profile profile);

        void pauseVideoTx();

        void resumeVideoTx();

        void startTx();

        void stopTx();

        void flipCamera();

        void showChannelAvatar();

        void hideChannelAvatar();
    }

    public interface CameraInterface {
        void flipCamera();
    }

    /**
     * Single-list listener used for the ban list (bottomListener), the next-users list and
     * chatListener; each call hands over a whole list to redraw, not a change.
     */
    public interface ChannelAudienceInterface {
        void updateUserView(List<ChannelUser> list);
    }

    /**
     * Receives three lists at once. Callers in this class always pass activeUsers first and
     * allUsers last; the middle list is mediaRequestsUsers in removeStaleUsersRunnable and
     * favoriteChannels everywhere else.
     */
    public interface ChannelConferenceInterface {
        void updateUserView(List<ChannelUser> transmittingUserList, List<ChannelUser> mediaUserList, List<ChannelUser> nonMediaUserList);

        void showMediaId(boolean displayMediaId);

        void onMicMute(boolean mute);

        void onMicMuteChange();
    }

    /**
     * Implemented by the public chat page. The activity keeps it in activeCall or chatHandler and
     * uses lockChat, unlockChat and setChatInputVisibility to follow channel modes, and the
     * setMessage and send callbacks to route chat traffic into it.
     */
    public interface ChannelChatInterface {
        void setChatInputVisibility(boolean show);

        void onMediaDownloadCompleted(ChatMessage chatMessage);

        void onSendMessageReceived(long seq, long sourceId);

        void onSendMessageError(long seq, long sourceId);

        void onLoadGetMessages(int length);

        void setMessage(NotificationParams notification);

        void setMessage(ChatMessage chatMessage);

        void removeMessages(List<Long> messageSeqs);

        void enableAttachments(boolean enable);

        void setChannelFullScreenChat(boolean fullScreen);

        void lockChat();

        void unlockChat();
    }

    /**
     * Implemented by the settings page. updateSwitches is called after tx, mode, profile and
     * sign-in changes so its toggles reread the controller state; the activity keeps it in
     * bannerHolder, channelInfoListener or settingsListener.
     */
    public interface ChannelOptionsInterface {
        void onHeadsetPlugged(boolean headsetPlugged);

        void updateSwitches();

        void setSelectionTxSpinner(int position);
    }




    /**
     * isActive lets onBackPressed swallow a back press on the EXTRA tab while the media view is
     * active; dismiss is called for mediaController whenever a stream state arrives in
     * onStreamState.
     */
    public interface MediaCallback {
        void dismiss();

        boolean isActive();
    }


    /**
     * Builds one page per tab from the Section tag stored on that tab in onCreate, so pages are
     * identified by tag and not by position; pageCount sets how many tabs setupWithViewPager
     * creates.
     */
    public class ChannelPagerAdapter extends FragmentPagerAdapter {
        public int pageCount = 3;

        public ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
            // Runs when onCreate attaches the adapter, before tabs, listeners or events exist, so
            // the new screen starts without channel data left from an earlier channel.
            MyVideoActivity.this.mAppController.getChannelData().clear();
        }

        @Override
        public Fragment getItem(int position) {

            // FragmentPagerAdapter calls getItem only when no fragment exists yet for the
            // position. A tab whose tag is not set yet maps to UNKNOWN through fromObject and gets
            // a blank Fragment.
            switch (Section.fromObject(MyVideoActivity.this.tabLayout.getTabAt(position).getTag())) {

                case CHAT:

                    return new ChannelChatFragment();

                case CONFERENCE:

                    return new ChannelConferenceFragment();

                case SETTINGS:

                    return new ChannelOptionsFragment();

                case EXTRA:

                    // The EXTRA page is a profile of the channel owner, built from the owner nick
                    // known when the page is first created; the adapter keeps that fragment
                    // afterwards, so a later owner change does not rebuild it.
                    return ProfileFragment.newInstance(MyVideoActivity.this.mAppController.getChannelOwnerNick(), true);

                case ROOM:

                    return new ChannelChatFragment();

                case UNKNOWN:
                default:
                    return new Fragment();
            }
        }

        @Override
        public int getCount() {
            // Returns the field as set, so changing pageCount after setAdapter only takes effect
            // after notifyDataSetChanged.
            return pageCount;
        }
    }

    /**
     * Tags stored on each TabLayout tab; isTabSelected, showConference and the notification
     * routing find pages by these tags.
     */
    public enum Section {
        UNKNOWN, CHAT, CONFERENCE, SETTINGS, EXTRA, ROOM;

        /**
         * A null tag gives UNKNOWN. Any non-null tag must be a Section, otherwise the cast throws
         * ClassCastException.
         */
        public static Section fromObject(Object value) {
            if (value == null)
                return UNKNOWN;
            return (Section) value;
        }
    }

    /**
     * What the local transmission sends. requestTxPermissions picks the permissions by it, initTx
     * lowers the video profile for the two screen modes, changeTxMode decides from it whether to
     * redraw, and hasVideoTx treats NONE as no video.
     */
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
    public String botUserId;
    public TextView fileTransferTitleText;
    public TextView recordingTimeText;
    public ImageButton closeButton;
    public TextView countdownText;
    public ImageButton menuButton;
    public ImageButton shareButton;
    public ImageButton optionsButton;
    public View infoView;
    public ImageButton toggleMicButton;
    public LinearLayout bottomControls;
    public View hintView;
    public ImageButton btnShareOn;
    public boolean controlsHidden;
    public TextView statusText;
    public ImageButton fullscreenButton;
    public boolean recordingStarted;
    public View loadingView;
    public ImageButton editTopicButton;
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
    public CloudController botManager;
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
    public ImageButton expandButton;
    public TabLayout tabLayout;
    public View dividerView;
    public View bottomBarView;
    public SimpleDraweeView avatarImage;
    public ChannelActivityInterface listener;
    public TextView nameText;
    public ChannelAudienceInterface usersListener;
    public NotificationCompat.Builder mediaPlayerHelper;
    public TextView descriptionText;
    public ChannelAudienceInterface requestsListener;
    public ImageButton speakerButton;
    public ChannelConferenceInterface userListListener;
    public ImageButton earpieceButton;
    public ChannelActivityInterface viewListener;
    public ImageButton bluetoothButton;
    public PrivateMessageFragment chatFragment;
    public TextView messageText;
    public MediaCallback mediaCallback;
    /**
     * Tribune countdown built by onTribunePlay; a new tribune cancels the previous timer, and
     * stopTransmission cancels it and hides the view.
     */
    public CountDownTimer countDownTimer = null;
    /**
     * Total tribune length in whole seconds, set by onTribunePlay as millis / 1000; setPosition
     * uses it to choose between m:ss and h:mm:ss.
     */
    public int countdownSeconds = 0;
    public boolean isRecording = false;
    public boolean chatShown = false;
    public boolean chatVisible = false;
    public boolean bottomViewVisible = false;
    public boolean closeRequested = false;
    public boolean channelChanged = false;
    /**
     * Chat badge value, mirrored from chatBadgeCount by updateMessageCount. updateBadges shows the
     * chat tab badge while it is above zero and sets it back to 0 when the chat tab is selected.
     */
    public int activeSlot = 0;
    /**
     * Together with retryCount2, drives the conference tab badge in updateBadges;
     * refreshOperatorUsers and updateBadges reset it to 0.
     */
    public int retryCount = 0;
    /**
     * Copied from voiceRequestCount by updateVoiceRequests, so pending voice requests keep the
     * conference badge lit.
     */
    public int retryCount2 = 0;
    /**
     * Media id last selected for reception, set by setMediaIdRx and returned by getCurrentMediaId;
     * a value of -1 also makes isSelectedMyCamPreview return true.
     */
    public int currentMediaId = 0;
    public ChannelUser selectedUser = null;
    /**
     * Each Handler here is built without a Looper while the activity object is constructed, so it
     * posts to the main thread. Separate handlers let each timer be cancelled on its own with
     * removeCallbacks.
     */
    public Handler hideHandler = new Handler();
    public Handler uiHandler = new Handler();
    public Handler delayHandler = new Handler();
    public Handler dialogHandler = new Handler();
    public int activeTab = 0;
    // user id -> time the user was marked for removal
    public final Map<String, Long> joinTimes = Collections.synchronizedMap(new LinkedHashMap<>());
    public String channelName = "";
    public String channelTopicBackup = null;
    /**
     * Set from the EXTRA_CHANNEL_PRIVATE extra and by onChannelMode (true when the channel has a
     * key); setupMyChannel passes it to the controller.
     */
    public boolean autoConnect = false;
    /**
     * Set by onTxStateChange when the server allows this user to transmit, and by
     * startTransmission; autoRecordRunnable, setupMyChannel and onEnterChannel act on transmission
     * only while it is set.
     */
    public boolean txEnabled = false;
    public boolean isChatOpen = false;
    public boolean channelMuted = false;
    /**
     * True while the chat is expanded over the video by expandChatButton. Back presses then
     * retract the chat, showControls keeps the banner and paging off, and onConfigurationChanged
     * leaves the layout as is.
     */
    public boolean autoStart = false;
    /**
     * True after a collaboration offer is accepted, a self-voice session starts or the camera is
     * toggled on; showStartTxDialog skips the offer while it is set and stopTransmission clears
     * it.
     */
    public boolean colabActive = false;
    public Handler reconnectHandler = new Handler();
    public Handler mainHandler = new Handler();
    /**
     * Last SizeInfo returned by the cloud controller; a size of 0 hides the play button in
     * updateClsControls.
     */
    public SizeInfo channelSession = null;
    public FileTransferController fileTransfer = null;
    /**
     * Quiz controller, created on the first QUIZ command in onNotification and finished by
     * finishQuiz or onDestroy.
     */
    public QuizController chatRoom = null;
    public boolean fragmentShown = false;
    /**
     * Poll controller, created on the first POLL command and finished by finishPoll,
     * setPollActive(false) or onDestroy.
     */
    public PollController connectionTask = null;
    public boolean audioMuted = false;
    public boolean isCameraSwitching = false;
    public TxMode txMode = TxMode.NONE;
    public boolean isSpeakerOn = false;
    public NotificationManager notificationManager = null;
    public boolean isBluetoothOn = false;
    /**
     * Back-press state for the EXTRA tab in onBackPressed. The count starts at 1, so the
     * confirmation toast appears only after it has been reset to 0 by an active media view or by
     * more than 2000 ms since the last recorded press.
     */
    public long lastBackPressTime = 0L;
    public long backPressCount = 1L;
    /**
     * Parameters of an incoming file announced by onFtpSessionStart, held until the storage
     * permission is granted; a failed start and onFtpSessionStop reset them to 0, empty strings
     * and false.
     */
    public int fileTransferType = 0;
    public String fileTransferName = "";
    public String fileTransferPath = "";
    public String fileTransferUser = "";
    public boolean fileTransferCancelled = false;
    public String fileTransferMessage = "";
    public int fileTransferProgress = 0;

    /**
     * Prunes the user lists every 10 s: media requests older than MEDIA_REQUEST_TIMEOUT_MS and
     * users whose leave, recorded in joinTimes by onUserLeave, is older than
     * CHANNEL_DELAYED_LEFT_TIME. onCreate posts the first run and onDestroy removes it.
     */
    public Runnable removeStaleUsersRunnable = new Runnable() {
        @Override
        public void run() {

            if (AppController.DEBUG)
                Log.d("LOGDELAYEDREMOVE", "removeUserFromListRunnable");

            // run again next time
            reconnectHandler.removeCallbacks(removeStaleUsersRunnable);
            // removeCallbacks before postDelayed keeps a single pending copy, even when a run
            // starts while another is already queued.
            reconnectHandler.postDelayed(removeStaleUsersRunnable, 10000L);

            // One timestamp serves the whole pass, so every entry is compared against the same
            // cutoff.
            long now = System.currentTimeMillis();

            // A request is dropped once its timestamp is older than the timeout: with a timeout of
            // 60000 ms, a request stamped 61000 ms ago is removed and one stamped 59000 ms ago
            // stays until a later pass.
            if (!mediaRequestsUsers.isEmpty()) {

                // Matches are collected first and removed after the loop, because removing from
                // the list during its for-each loop would throw ConcurrentModificationException.
                List<ChannelUser> media = new ArrayList<>();

                for (ChannelUser user : mediaRequestsUsers) {
                    if (user.getTimestamp() < now - AppSettings.MEDIA_REQUEST_TIMEOUT_MS) {
                        if (AppController.DEBUG)
                            Log.d("LOGDELAYEDREMOVE", "removeMediaRequestUserFromListRunnable: " + user.getNickname() + " -> REMOVE");
                        media.add(user);
                    }
                }

                if (!media.isEmpty()) {
                    // A failing removeAll is ignored; the entries stay and the next pass, 10 s
                    // later, tries again.
                    try {
                        mediaRequestsUsers.removeAll(media);
                    } catch (Exception ignored) {
                    }
                }
            }

            // The map is a synchronized wrapper, but iterating its key set still needs a lock on
            // the map itself; onUserJoin, onUserLeave, onUserList and refreshOperatorUsers take
            // the same lock.
            synchronized (joinTimes) {
            if (!joinTimes.isEmpty()) {

                Set<String> keys = joinTimes.keySet();

                List<String> timeouts2 = new ArrayList<>();

                for (String key : keys) {

                    // A user who rejoins before the delay ends never disappears, because
                    // onUserJoin deletes the key; only a leave older than
                    // CHANNEL_DELAYED_LEFT_TIME removes the user from allUsers.
                    Long removeTimeout2 = joinTimes.get(key);

                    if (AppController.DEBUG)
                        Log.d("LOGDELAYEDREMOVE", "removeUserFromListRunnable: " + key + " - ts: " + removeTimeout2);

                    if (removeTimeout2 < now - AppSettings.CHANNEL_DELAYED_LEFT_TIME) {
                        if (AppController.DEBUG)
                            Log.d("LOGDELAYEDREMOVE", "removeUserFromListRunnable: " + key + " -> REMOVE");
                        timeouts2.add(key);
                        removeUserFromList(key, allUsers);
                    }
                }

                // Keys are deleted after the loop for the same reason as the media list, and the
                // list is re-sorted only when something was removed.
                if (!timeouts2.isEmpty()) {

                    for (String timeout : timeouts2) {
                        if (AppController.DEBUG)
                            Log.d("LOGDELAYEDREMOVE", "removeUserFromListRunnable: " + timeout + " -> REMOVE 2");

                        if (joinTimes.containsKey(timeout)) {
                            joinTimes.remove(timeout);
                        }
                    }
                    sortUsers();
                }
            }
            }

            // The conference page is refreshed on every pass, even when nothing was removed, with
            // mediaRequestsUsers as the middle list.
            ChannelConferenceInterface usersList = userListListener;
            if (usersList != null) {
                usersList.updateUserView(
                    activeUsers,
                    mediaRequestsUsers,
                    allUsers
                );
            }
        }
    };

    /**
     * Posted by toggleTransmission after the channel's self-voice limit; if the server still
     * allows transmission when it fires, it calls startTransmission with both flags false, the
     * counterpart of the call with true made when the session began. onDestroy removes it.
     */
    public Runnable autoRecordRunnable = new Runnable() {
        @Override
        public void run() {
            if (txEnabled) {
                AppController controller = mAppController;
                controller.startTransmission(
                    controller.getTxMode(), false, false
                );
            }
        }
    };

    public AlertDialog desktopDialog = null;
    public AlertDialog errorDialog = null;

    /**
     * Seconds left in the pre-recording countdown; the record button, the cancel button and the
     * runnable's own last tick all set it back to 3.
     */
    public long countdownSeconds2 = 3L;
    public Handler countdownHandler = new Handler();
    /**
     * Shows the value and then decrements, so the counter reads 3, 2, 1, 0 one second apart; on
     * the tick that shows 0 it resets to 3, hides the counter and calls startRecording, about
     * three seconds after the record button.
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
            // Splits the elapsed seconds into h:mm:ss: for 3725 s, toHours gives 1, toMinutes
            // gives 62 minus 60 = 2, and 3725 minus 3720 gives 5, shown as 1:02:05. The count is
            // shown before the increment, so the first tick reads 0:00:00.
            recordingTimeText.setText(String.format("%d:%02d:%02d",
                    Long.valueOf(TimeUnit.SECONDS.toHours(recordingSeconds)),
                    Long.valueOf(TimeUnit.SECONDS.toMinutes(recordingSeconds)
                            - TimeUnit.HOURS.toMinutes(TimeUnit.SECONDS.toHours(recordingSeconds))),
                    Long.valueOf(TimeUnit.SECONDS.toSeconds(recordingSeconds)
                            - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(recordingSeconds)))));
            recordingSeconds += 1L;
            // keep ticking only while the bot is recording
            if (botManager.isState(BotState.CLS_STATE_BOT_RECORDING)) {
                recordingTimerHandler.postDelayed(recordingTimerRunnable, 1000L);
            }
        }
    };

    public boolean fileReceivePending = false;

    /**
     * Runs once storage permission is granted after onFtpSessionStart stored the transfer
     * parameters. Any earlier controller is finished first, so two receivers never write to the
     * same progress view.
     */
    public PermissionListener fileReceivePermissionCallback = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            MyVideoActivity activity = MyVideoActivity.this;
            FileTransferController receiver = activity.fileTransfer;
            if (receiver != null) {
                receiver.finish();
                activity.fileTransfer = null;
            }
            // FileReceiverListener pushes progress and the end of the transfer into the file
            // transfer views on the UI thread.
            activity.fileTransfer = new FileTransferController(new FileReceiverListener(activity));
            // start returns false when the transfer cannot begin; the new controller is then
            // finished and every stored parameter cleared, the same reset onFtpSessionStop
            // performs.
            if (activity.fileTransfer.start(activity.fileTransferType, activity.fileTransferName, activity.fileTransferPath,
                    activity.fileTransferMessage, activity.fileTransferCancelled, activity.fileTransferUser, activity.fileTransferProgress)) {
                activity.fileTransferLayout.setVisibility(View.VISIBLE);
                activity.fileTransferStatus.setText("Iniciando recebimento de arquivo");
                activity.fileTransferPercent.setText("0%");
            } else {
                FileTransferController failedReceiver = activity.fileTransfer;
                if (failedReceiver != null) {
                    failedReceiver.finish();
                    activity.fileTransfer = null;
                }
                activity.fileTransferLayout.setVisibility(View.GONE);
                activity.fileTransferType = 0;
                activity.fileTransferName = "";
                activity.fileTransferPath = "";
                activity.fileTransferUser = "";
                activity.fileTransferCancelled = false;
                activity.fileTransferMessage = "";
                activity.fileTransferProgress = 0;
            }
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    };

    /**
     * Requested by nothing in this class directly; a grant leads to startCameraTx through
     * onCameraPermissionGranted, the same result as cameraAudioPermissionCallback.
     */
    public PermissionListener cameraPermissionCallback = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            MyVideoActivity.onCameraPermissionGranted(MyVideoActivity.this);
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    };

    /**
     * A grant starts screen transmission without the camera through onScreenPermissionGranted.
     */
    public PermissionListener screenPermissionCallback = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            MyVideoActivity.onScreenPermissionGranted(MyVideoActivity.this);
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    };

    /**
     * A grant turns the microphone on and refreshes the mic button tint.
     */
    public PermissionListener microphoneGrantedCallback = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            MyVideoActivity.onMicrophonePermissionResult(MyVideoActivity.this, true);
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    };

    public PermissionListener microphoneDeniedCallback = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            MyVideoActivity.onMicrophonePermissionResult(MyVideoActivity.this, false);
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    };

    /**
     * A grant restarts the controller's audio input, so capture starts again with the permission
     * in place.
     */
    public PermissionListener appPermissionCallback = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            MyVideoActivity.this.mAppController.restartAudioInput();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    };

    /**
     * Asks whether to add a finished recording to the playlist. Confirming calls setMedia with the
     * recording value as both first arguments; success redraws the cloud controls and failure
     * toasts the error, both moved to the UI thread. dismissDialogs runs first so only one
     * mAlertDialog is open.
     */
    public static void showRecordingFinishedDialog(MyVideoActivity activity, String recording) {
        activity.dismissDialogs();
        activity.mAlertDialog = new AlertDialog.Builder(activity).setTitle("Grava\u00e7\u00e3o finalizada")
                .setMessage("Deseja adicionar a grava\u00e7\u00e3o \u00e0 sua playlist?")
                .setPositiveButton("Adicionar", (dialog, which) -> activity.botManager.setMedia(recording, recording, null, new Callback() {
                    @Override
                    public void onSuccess(Object result) {
                        activity.runOnUiThread(activity::updateClsControls);
                    }

                    @Override
                    public void onError(com.google.firebase.crashlytics.internal.metadata.RequestError error) {
                        activity.runOnUiThread(() -> Toast.makeText(activity, String.valueOf(error.message), Toast.LENGTH_SHORT).show());
                    }
                }))
                .setNegativeButton("Cancelar", (dialog, which) -> dialog.dismiss())
                .create();
        // Showing a dialog on a finishing activity fails because its window is going away, so show
        // is skipped then.
        if (!activity.isFinishing()) {
            activity.mAlertDialog.show();
        }
    }

    /**
     * Clears audio-only, selects CAMERA and takes the video path, where initVideoTx starts
     * transmission on every delegate.
     */
    public static void startCameraTx(MyVideoActivity activity) {
        activity.mAppController.setAudioOnly(false);
        activity.setTxMode(TxMode.CAMERA);
        activity.initVideoTx();
    }

    /**
     * Audio-only transmission still uses CAMERA as the mode but goes through initTx, which
     * prepares the controller and redraws buttons without calling startTx on delegates.
     */
    public static void startAudioTx(MyVideoActivity activity) {
        activity.mAppController.setAudioOnly(true);
        activity.setTxMode(TxMode.CAMERA);
        activity.initTx();
    }

    /** withCamera tells whether the camera is sent along with the screen. */
    public static void startScreenTx(MyVideoActivity activity, boolean withCamera) {
        // Screen modes always clear audio-only; initTx later lowers the video profile for both
        // screen modes.
        activity.mAppController.setAudioOnly(false);
        activity.setTxMode(withCamera ? TxMode.SCREEN_CAMERA : TxMode.SCREEN);
        activity.initTx();
    }

    public static void onCameraPermissionGranted(MyVideoActivity activity) {
        startCameraTx(activity);
    }

    public static void onScreenPermissionGranted(MyVideoActivity activity) {
        startScreenTx(activity, false);
    }

    /**
     * Turns the microphone on or off by the flag and refreshes the mic button tint either way.
     */
    public static void onMicrophonePermissionResult(MyVideoActivity activity, boolean granted) {
        if (granted)
            activity.mAppController.setMicTurnedOn();
        else
            activity.mAppController.setMicTurnedOff();
        activity.updateMicButton();
    }

    /**
     * Flips video reception only when the controller reports video; the video buttons are redrawn
     * in both cases.
     */
    public static void toggleVideo(MyVideoActivity activity) {
        if (activity.mAppController.hasVideo()) {
            AppController controller = activity.mAppController;
            if (!controller.isVideoRxEnabled()) {
                controller.setVideoRx(true);
            } else {
                controller.setVideoRx(false);
            }
        }
        activity.updateVideoButtons();
    }

    /**
     * With Bluetooth A2DP active, audio is moved to SCO and the Bluetooth button is shown with the
     * active icon; otherwise the speakerphone is used unless isHeadsetConnected finds a wired
     * headset or headphones.
     */
    public static void routeAudio(MyVideoActivity activity) {
        boolean bluetoothA2dpOn = activity.audioManager.isBluetoothA2dpOn();
        if (bluetoothA2dpOn) {
            activity.audioManager.startBluetoothSco();
            activity.bluetoothButton.setVisibility(View.VISIBLE);
            activity.bluetoothButton.setImageDrawable(
                    ContextCompat.getDrawable(activity.getContext(), R.drawable.ic_bluetooth_audio_24dp));
        } else {
            // use the loudspeaker unless a headset is plugged in
            boolean headsetConnected = activity.isHeadsetConnected();
            activity.audioManager.setSpeakerphoneOn(!headsetConnected);
        }
    }

    /**
     * Asks the cloud controller for its info. A SizeInfo result is kept in channelSession and the
     * controls redrawn on the UI thread; other result types keep the old session and errors change
     * nothing.
     */
    public static void requestBotState(MyVideoActivity activity) {
        activity.botManager.getInfo(new Callback() {
            @Override
            public void onSuccess(Object result) {
                if (result instanceof SizeInfo) activity.channelSession = (SizeInfo) result;
                activity.runOnUiThread(activity::updateClsControls);
            }

            @Override
            public void onError(com.google.firebase.crashlytics.internal.metadata.RequestError error) {
            }
        });
    }

    /**
     * Oldest request first: timestamps 1000, 3000 and 2000 end up as 1000, 2000, 3000.
     * Long.compare avoids the overflow that subtracting two longs and casting to int could give.
     */
    public static void sortMediaRequests(MyVideoActivity activity) {
        Collections.sort(activity.mediaRequestsUsers, (a, b) -> Long.compare(a.getTimestamp(), b.getTimestamp()));
    }

    /**
     * Overlay pattern shared by the show*Fragment methods: skip while finishing, pop the newest
     * back-stack entry so a new overlay replaces the previous one, add the fragment over R.id.root
     * with a named back-stack entry so Back removes it, then hide the soft keyboard using the
     * decor view's window token.
     */
    @Override
    public void showBanListFragment() {

        if (isActivityFinishing()) return;

        // popBackStack is queued, and the transaction committed next runs after it, so the pop and
        // the add happen in that order.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.add(R.id.root, new ChannelBanUserListFragment());
        transaction.addToBackStack("channel_ban_list_fragment");
        transaction.commit();

        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                getWindow().getDecorView().getRootView().getWindowToken(), 0);

    }

    /**
     * Hides header, toolbar and tabs and turns paging off so swipes over the video do not change
     * pages; the banner also hides when the chat is open on the chat tab. listener, when set, must
     * be the VideoFragment for the cast to work.
     */
    public void hideControls() {

        headerView.setVisibility(View.GONE);
        bottomBarView.setVisibility(View.GONE);
        tabLayout.setVisibility(View.GONE);
        chatPager.setPagingEnabled(false);
        if (isChatOpen && chatPanelView != null && isTabSelected(Section.CHAT))
            chatPanelView.setVisibility(View.GONE);
        if (listener != null)
            ((VideoFragment) listener)
                .onHideOverlay(300);
    }

    public void updateVideoButtons() {
        // Exactly one of the two buttons is visible: btnShareOn while video is muted, toggleMicButton
        // otherwise.
        if (!mAppController.isVideoRxEnabled()) {
            toggleMicButton.setVisibility(View.GONE);
            btnShareOn.setVisibility(View.VISIBLE);
        } else {
            toggleMicButton.setVisibility(View.VISIBLE);
            btnShareOn.setVisibility(View.GONE);
        }

        // The conference page rereads its mic state after every video button change.
        if (userListListener != null)
            userListListener.onMicMuteChange();
    }

    /**
     * Copies avatar and display name from the stored profile of botUserId into that user's entries
     * in allUsers and activeUsers, refreshing the conference page for each list that holds the
     * user. The profile must exist, since its nick is read without a check.
     */
    public void onProfileUpdated() {
        MyUser ch = MyDatabaseHelper.getInstance().getUser(this.botUserId);

        ChannelUser user = findUser(ch.getNick(), this.allUsers);

        if (user != null) {
            user.setAvatarId(ch.getAvatarId());
            user.setName(ch.getDisplayName());

            if (userListListener != null)
                userListListener.updateUserView(
                    activeUsers, mediaRequestsUsers, allUsers
                );
        }

        user = findUser(ch.getNick(), this.activeUsers);

        if (user != null) {
            user.setAvatarId(ch.getAvatarId());
            user.setName(ch.getDisplayName());

            if (userListListener != null)
                userListListener.updateUserView(
                    activeUsers, mediaRequestsUsers, allUsers
                );
        }

        // When botUserId is the own nick, the chat button tint follows the stored following flag:
        // accent when following, white otherwise.
        if (mAppController.getNick() != null && botUserId.equalsIgnoreCase(mAppController.getNick())) {

            MyUser userProfile =
                MyDatabaseHelper.getInstance().getUser(mAppController.getNick());

            if (userProfile != null && userProfile.isFollowing())
                chatButton.setColorFilter(AppController.getColor(this, R.color.accentColor));
            else
                chatButton.setColorFilter(AppController.getColor(this, R.color.white));

        }
    }

    /**
     * Reverses hideControls, except that while autoStart is set the banner and paging stay off so
     * the expanded chat keeps the screen.
     */
    public void showControls() {
        headerView.setVisibility(View.VISIBLE);
        bottomBarView.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        if (!autoStart && isChatOpen && chatPanelView != null && isTabSelected(Section.CHAT))
            chatPanelView.setVisibility(View.VISIBLE);
        if (!autoStart)
            chatPager.setPagingEnabled(true);
        if (listener != null) {
            VideoFragment grid = (VideoFragment) listener;
            // the page indicator is only useful with more than one page
            grid.onShowOverlay(300);
        }
    }

    /**
     * Same overlay pattern as showBanListFragment, with the activity-period picker.
     */
    @Override
    public void showSelectActivityPeriodFragment() {

        if (isActivityFinishing())
            return;

        if (getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.add(R.id.root, new SelectChannelActivityPeriodFragment());
        transaction.addToBackStack("select_activity_period_fragment");
        transaction.commit();

        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * Same overlay pattern, with the fragment steps in a try/catch: a failing transaction is
     * printed and the keyboard is still hidden.
     */
    @Override
    public void showAVSettings() {
        try {
            if (isActivityFinishing())
                return;

            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            }
            FragmentTransaction transaction =
                    getSupportFragmentManager().beginTransaction();

            transaction.add(R.id.root, new AVSettingsFragment());
            transaction.addToBackStack("av_settings_fragment");
            transaction.commit();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(
                getWindow().getDecorView().getRootView().getWindowToken(), 0);

    }

    /**
     * Closes the in-screen private chat opened by showPrivateMessage and resets everything that
     * marks a conversation as open.
     */
    public final void closeSecondaryFragment() {

        Fragment fragment = this.privateChatFragment;

        if (fragment != null) {

            // remove is valid only for an added fragment; commitAllowingStateLoss lets the close
            // run even after onSaveInstanceState, at the cost of the removal not being kept in
            // saved state.
            if (fragment.isAdded()) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.remove(this.privateChatFragment);
                ft.commitAllowingStateLoss();
            }

            this.privateChatFragment.closeKeyboard();

        }

        leftPanel.setVisibility(View.GONE);
        controlsContainer.setVisibility(View.GONE);

        // Both references are cleared, so onBackPressed and the notification routing stop treating
        // a private chat as open.
        this.privateChatFragment = null;
        this.chatFragment = null;

        // The closed conversation's unread count is reread from the database, so messages read in
        // the panel clear its badge, and the list is re-sorted around it.
        String targetUser = chatTargetUser;
        if (targetUser != null && !targetUser.isEmpty()) {

            ChannelUser channelUser =
                findUser(chatTargetUser, allUsers);

            if (channelUser != null) {
                channelUser.setUnreadPrivateMessageCount(MyDatabaseHelper.getInstance().getUnreadMessagesCountFromTarget(chatTargetUser));

                sortUsers();

                if (userListListener != null)
                    userListListener.updateUserView(
                            activeUsers, mediaRequestsUsers, allUsers
                    );
            }
        }

        chatTargetUser = null;
        mAppController.privateChatUser = null;

        // FAB buttons are rebuilt only on the conference tab, for operators, owners or users not
        // allowed to transmit, and only while no transmission runs.
        if (isTabSelected(Section.CONFERENCE)
                && (mAppController.isIAmOperator() || mAppController.isOwner(mAppController.getNick()) || !mAppController.isTxAllowed())
                && !mAppController.isTxRunning())
            updateChannelButtons();
    }

    /**
     * Never returns null: a channel with no formatted name gives an empty string.
     */
    public String getChannelTitle() {

        String name = mAppController.getChannelFormatted(mAppController.getChannel());

        return name == null ? "" : name;
    }

    public String getChannelId() {
        return mAppController.getChannel();
    }
    public ViewGroup bottomBar;
    public List<ChannelUser> favoriteChannels;
    public ImageButton bottomButton;
    public View followView;
    /**
     * showBottomView does its work only while this is true and clears it when it runs.
     */
    public boolean bottomViewHidden;
    public ImageButton videoButton;
    public ImageButton extraButton;
    /**
     * Set once the owner branch of setupMyChannel has run, which keeps the whole first block of
     * that method from running again.
     */
    public boolean isLayoutChanging;
    public FloatingActionButton fab;
    public TextView nicknameView;
    public SimpleDraweeView avatarView;
    public ImageView backgroundImage;
    public ViewGroup controlsContainer;
    public Runnable hideHeaderRunnable;
    public ImageButton headerButton;
    public BroadcastReceiver callReceiver;
    public SimpleDraweeView channelAvatarView;
    public NotificationCompat.Builder notificationBuilder;
    public TextView channelTitleView;
    public ChannelAudienceInterface channelsListener;
    public ImageButton audioButton;
    public ChannelOptionsInterface channelInfoListener;
    public boolean isBackPressed = false;
    /**
     * When set, setupMyChannel starts transmission for an owner even if the server has not enabled
     * it yet.
     */
    public boolean startTransmission = false;
    public boolean privateModeRequested = false;
    public boolean notificationShown = false;

    /**
     * Requested by requestTxPermissions for CAMERA mode with video, together with the microphone;
     * a grant starts camera transmission.
     */
    public PermissionListener cameraAudioPermissionCallback = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            MyVideoActivity.startCameraTx(MyVideoActivity.this);
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    };

    /**
     * Requested for audio-only CAMERA mode with the microphone only; a grant starts audio
     * transmission.
     */
    public PermissionListener audioOnlyPermissionCallback = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            MyVideoActivity.startAudioTx(MyVideoActivity.this);
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    };

    /**
     * Requested for SCREEN_CAMERA with camera and microphone; a grant starts screen transmission
     * with the camera.
     */
    public PermissionListener screenCameraPermissionCallback = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            MyVideoActivity.startScreenTx(MyVideoActivity.this, true);
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    };




    /**
     * slot holds the drawable resource used for the tab icon, and mode the Section stored as the
     * tab's tag.
     */
    public class TabEntry {
        public int slot;
        public Section mode;

        public TabEntry(int slot, Section mode) {
            this.slot = slot;
            this.mode = mode;
        }
    }

    /**
     * Same overlay pattern as showBanListFragment, for the playlist setup.
     */
    public void showYoutubePlaylistSetup() {
        if(isActivityFinishing())
            return;

        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.root, new YoutubePlaylistFragment());
        transaction.addToBackStack("setup_yt_playlist_fragment");
        transaction.commit();

        // "input_method" is the value of Context.INPUT_METHOD_SERVICE, so this is the same
        // keyboard hide as in the other overlay methods.
        InputMethodManager inputManager = (InputMethodManager) getSystemService("input_method");
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * Adds the same fragment class as showBanListFragment, under its own back-stack name.
     */
    public void showMutedListFragment() {
        if(isActivityFinishing())
            return;

        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.root, new ChannelBanUserListFragment());
        transaction.addToBackStack("channel_chat_muted_list_fragment");
        transaction.commit();

        InputMethodManager inputManager = (InputMethodManager) getSystemService("input_method");
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * Same overlay pattern, for the welcome message editor.
     */
    @Override
    public void showWelcomeMessageSetupFragment() {
        if(isActivityFinishing())
            return;

        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.root, new ChangeWelcomeMessageFragment());
        transaction.addToBackStack("change_welcome_message_fragment");
        transaction.commit();

        InputMethodManager inputManager = (InputMethodManager) getSystemService("input_method");
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * Video path of startCameraTx. Every non-null delegate gets startTx, the bottom button is
     * shown and enterPrivateMode hides invite and share. Unlike initTx, it does not call prepareTx
     * or redraw the tx buttons.
     */
    public final void initVideoTx() {
        if(AppController.DEBUG)
            Log.d("MyVideoActivity","initVideoTx()");
        if(AppController.DEBUG)
            Log.d("MyVideoActivity","initChannelTx()");

        List<Object> fragments = this.delegateList;
        if(fragments != null && !fragments.isEmpty()) {
            for (Object fragment : this.delegateList) {
                if (fragment != null)
                    ((ChannelActivityInterface) fragment).startTx();
            }
        }

        bottomButton.setVisibility(View.VISIBLE);

        enterPrivateMode();
    }

    /**
     * The flag is not read. EXIT_TRANSMISSION is set before finish, so the state has already
     * changed when onDestroy runs.
     */
    @Override
    public void closeActivity(boolean isBackPressed) {
        mAppController.setCurrentState(AppController.AppState.EXIT_TRANSMISSION);
        if (AppController.DEBUG) Log.d("CHANNELBUGLOG","MyVideoActivity: closeActivity -> finish");
        finish();
    }

    public final void attachToService() {
        AppController.instance.setCurrentActivity(this);
    }

    /**
     * Records the received media id and marks the own preview when it is -1. It then refreshes the
     * conference lists and selects the first active user whose camera or app-sharing id matches.
     * For calls, onTransitionEnd runs after a match.
     */
    public final void setMediaIdRx(int mediaId) {
        this.currentMediaId = mediaId;
        setCameraOn(mediaId == -1);

        ChannelConferenceInterface listener = this.userListListener;
        if(listener != null)
            listener.updateUserView(activeUsers, favoriteChannels, allUsers);

        ChannelUser u = null;
        for(ChannelUser user : activeUsers) {
            if(user.getMediaId() == mediaId || user.getAppSharingId() == mediaId) {
                u = user;
                break;
            }
        }
        if(u != null) {
            if (AppController.DEBUG)
                Log.d("MyVideoActivity","onMessageMediaIdRx - u.getNickname: " + u.getNickname());

            if (AppController.DEBUG)
                Log.d("MyVideoActivity","onMessageMediaIdRx - u.getMediaId: " + u.getMediaId());

            selectedUser = u;
            if(mAppController.isCallOrGroupCall()) {
                Uri.parse(AppController.instance.getAppSettings().getUserAvatarThumbUri(u.getNickname()));
                onTransitionEnd();
            }
        }
    }

    /**
     * Normalises to one letter: "F" or "f" gives "f", "M" or "m" gives "m", and any other value
     * gives "o"; a null or empty value gives an empty string for not set.
     */
    @Override
    public String getGender() {
        String sex = mAppController.getAppSettings().getUserInfo().getGender();
        if(sex != null && !sex.isEmpty()) {
            switch (sex) {
                case "f":
                case "F":
                    sex = "f";
                    break;
                case "m":
                case "M":
                    sex = "m";
                    break;
                default:
                    sex = "o";
                    break;
            }
            return sex;
        }
        return "";
    }

    /**
     * With self voice enabled, starts a limited transmission and arms the automatic end; otherwise
     * toggles the camera.
     */
    public final void toggleTransmission() {
        Logger.log("CALLBUG","MyVideoActivity::requestMediaTx()");
        AppController controller = this.mAppController;
        if(controller.getChannelData().isSelfVoiceEnabled()) {
            colabActive = true;

            // Altera o modo de transmissão LOCAL
            controller.startTransmission(controller.getTxMode(), true, false);

            // Any earlier limit is cancelled before a new one is set, so repeated toggles never
            // leave two timers armed.
            mainHandler.removeCallbacks(autoRecordRunnable);
            // The limit is in seconds: a value of 300 posts autoRecordRunnable after
            // TimeUnit.SECONDS.toMillis(300) = 300000 ms.
            int timeLimit = this.mAppController.getChannelData().getSelfVoiceValue();
            // A limit of an hour or more is not stopped automatically
            if(timeLimit < 3600){
                mainHandler.postDelayed(autoRecordRunnable, TimeUnit.SECONDS.toMillis(timeLimit));
            }

        } else {
            // Without self voice the button just flips the camera state; colabActive and the video
            // button tint follow the new state.
            if (controller.isCameraTurnedOn()) controller.setCameraTurnedOff(); else controller.setCameraTurnedOn();
            colabActive = this.mAppController.isCameraTurnedOn();
            setButtonHighlighted(videoButton, colabActive);
        }
    }

    /**
     * Sends the poll result to the channel as a CTCP message, logging a failure, then finishes and
     * drops the poll controller; with no controller the cleanup is skipped.
     */
    @Override
    public void finishPoll(String content) {
        try {
            mAppController.sendCTCPMessage(content, mAppController.getChannel(), false);
        } catch (Exception e) {
            Logger.logException(e);
        }

        PollController task = this.connectionTask;
        if (task == null) {
            return;
        }

        task.finish();
        this.connectionTask = null;
    }

    /**
     * Whole years since the stored birth date, counting the current year only once the birthday
     * has passed.
     */
    @Override
    public int getAge() {
        long birthDate = mAppController.getAppSettings().getUserInfo().getBirthDate();
        int ageInt;
        // A birth date of 0 means not set and gives age 0.
        if (birthDate != 0L) {
            Calendar birth = Calendar.getInstance();
            birth.setTimeInMillis(birthDate);
            Calendar now = Calendar.getInstance();
            now.setTimeInMillis(System.currentTimeMillis());
            ageInt = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
            // The year difference drops by one until the birthday has come this year: with a
            // 30-year difference, a birthday in month 8 while today is in month 5 gives 29, and
            // the same month with a later birthday day also gives 29.
            if(birth.get(Calendar.MONTH) > now.get(Calendar.MONTH) ||
                    (birth.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
                            birth.get(Calendar.DAY_OF_MONTH) > now.get(Calendar.DAY_OF_MONTH))) {
                ageInt--;
            }
        } else {
            ageInt = 0;
        }
        return ageInt;
    }

    /**
     * Closes the poll fragment with the given tag and removes it with the slide animation. Any
     * failure, including a tag with no fragment, is swallowed so the orientation is still
     * released.
     */
    @Override
    public void closePollView(String fragment) {
        try {
            Fragment f = getSupportFragmentManager().findFragmentByTag(fragment);

            ((PollBaseFragment) f).close();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_top_in, R.anim.slide_bottom_out);
            transaction.remove(f);
            transaction.commit();
            fragmentShown = false;
            connectionTask.setViewOpen(false);

        } catch (Exception e) {}

        // Orientation goes back to the user's choice, undoing the portrait request made when the
        // view opened, unless the app locks orientation.
        if (!mAppController.isOrientationLocked()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * Asks for the permissions the current tx mode needs; each grant goes to a callback that
     * starts that mode.
     */
    public final void requestTxPermissions() {
        if(AppController.DEBUG)
            Log.d("MyVideoActivity","requestTxPermissions - txMode: " + getTxMode().name());

        // NONE falls back to CAMERA, so a request always has a mode.
        if(getTxMode() == TxMode.NONE) {
            setTxMode(TxMode.CAMERA);
        }

        // SCREEN_CAMERA, and CAMERA with video, need camera and microphone; audio-only CAMERA and
        // SCREEN need the microphone only.
        switch(getTxMode()) {
            case SCREEN_CAMERA:
                requestPermission(screenCameraPermissionCallback, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"});
                break;
            case CAMERA:
                if (mAppController.isAudioOnly())
                    requestPermission(audioOnlyPermissionCallback, "android.permission.RECORD_AUDIO");
                else
                    requestPermission(cameraAudioPermissionCallback, new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"});
                break;
            case SCREEN:
                requestPermission(screenPermissionCallback, "android.permission.RECORD_AUDIO");
                break;
        }
    }

    /**
     * Same sequence as closePollView, but the overlay flag lives on chatRoom. A null chatRoom is
     * swallowed like any other failure.
     */
    @Override
    public void closeQuizView(String fragment) {
        try {
            Fragment f = getSupportFragmentManager().findFragmentByTag(fragment);

            ((QuizBaseFragment) f).close();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.slide_top_in, R.anim.slide_bottom_out);
            transaction.remove(f);
            transaction.commit();
            fragmentShown = false;
            chatRoom.setViewOpen(false);

        } catch (Exception e) {}

        if (!mAppController.isOrientationLocked()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    /**
     * Redraws the cloud stream toolbar from botManager.state: all buttons are hidden, the menu
     * shown, the buttons for the state made visible, then restricted by playlist size and
     * ownership before being locked or unlocked.
     */
    public void updateClsControls() {
        if(AppController.DEBUG)
            Log.d("CLOUDSTREAMLOG", "setupClsControls: cls state: " + botManager.state);

        // Esconde todos os botões da toolbar de opçoes do Cloud Stream
        botPlayButton.setVisibility(View.GONE);
        pauseButton.setVisibility(View.GONE);
        stopButton.setVisibility(View.GONE);
        recordButton.setVisibility(View.GONE);
        recordPauseButton.setVisibility(View.GONE);
        recordStopButton.setVisibility(View.GONE);
        botRecordingLabel.setVisibility(View.GONE);

        // Exibe o menu
        botMenuButton.setVisibility(View.VISIBLE);

        // Buttons are chosen by the state's ordinal, and the debug tag in each case names the
        // state: 0 stopped shows play and record, 1 playing shows pause and stop, 2 paused shows
        // play and stop, 3 recording and 4 recording paused show the record controls and the
        // duration label.
        switch (botManager.state.ordinal()) {
            case 0:
                if(AppController.DEBUG)
                    Log.d("CLOUDSTREAMLOG", "CLS_STATE_BOT_STOPPED");
                botPlayButton.setVisibility(View.VISIBLE);
                recordButton.setVisibility(View.VISIBLE);
                break;
            case 1:
                if(AppController.DEBUG)
                    Log.d("CLOUDSTREAMLOG", "CLS_STATE_BOT_PLAYING");
                pauseButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);
                break;
            case 2:
                if(AppController.DEBUG)
                    Log.d("CLOUDSTREAMLOG", "CLS_STATE_BOT_PLAYING_PAUSED");
                botPlayButton.setVisibility(View.VISIBLE);
                stopButton.setVisibility(View.VISIBLE);
                break;
            case 3:
                if(AppController.DEBUG)
                    Log.d("CLOUDSTREAMLOG", "CLS_STATE_BOT_RECORDING");
                recordPauseButton.setVisibility(View.VISIBLE);
                recordStopButton.setVisibility(View.VISIBLE);
                botRecordingLabel.setVisibility(View.VISIBLE);
                break;
            case 4:
                if(AppController.DEBUG)
                    Log.d("CLOUDSTREAMLOG", "CLS_STATE_BOT_RECORDING_PAUSED");
                recordButton.setVisibility(View.VISIBLE);
                recordStopButton.setVisibility(View.VISIBLE);
                botRecordingLabel.setVisibility(View.VISIBLE);
                break;
        }

        // An empty playlist (size 0) hides play in any state.
        SizeInfo session = this.channelSession;
        if (session != null && session.size == 0) {
            botPlayButton.setVisibility(View.GONE);
        }

        // Only the channel owner keeps the record button; before the channel is loaded nobody has
        // it.
        if(mAppController.isChannelLoaded()) {
            String ownerName = mAppController.getChannelData().getOwner();
            if(ownerName != null && !ownerName.equalsIgnoreCase(mAppController.getNick())) {
                recordButton.setVisibility(View.GONE);
            }
        } else {
            recordButton.setVisibility(View.GONE);
        }

        // While isRecording is set the buttons stay disabled; otherwise refreshCloudState enables
        // them unless they were locked permanently.
        if (isRecording) {
            lockClsControlsNow();
        } else {
            refreshCloudState();
        }

        // The ongoing notification is rebuilt on every redraw.
        showNotification();
    }

    /**
     * Applies the owner and operator layout once the channel is joined, starts pending
     * transmission, resets Bluetooth routing, and fills the header with the owner's avatar and
     * names.
     */
    public final void setupMyChannel() {
        Logger.log("MyVideoActivity", "setupMyChannel()");

        if (!isLayoutChanging) {
            if (this.mAppController.isMyChannelOrCall()) {
                Logger.log("CALLBUG", "MyVideoActivity::setupMyChannel() - isMyChannelOrCall (1)");
                this.mAppController.setAutoConnect(autoConnect);

                // A topic received with the intent (channelTopicBackup) is sent to the server each
                // time this block runs.
                String topic = channelTopicBackup;
                if (topic != null) {
                    this.mAppController.getEngine().getComunicator().requestSetChannelTopic(mAppController.getChannel(), topic);
                }

                this.mAppController.requestChannelInfo(this.mAppController.getChannel());
                if(this.mAppController.isIAmOperator() && !this.mAppController.isServicesAdmin()) {
                    updateChannelButtons();
                }

                updateClsControls();

                // Set only inside the owner branch, so for other users this outer block runs on
                // every call.
                isLayoutChanging = true;
            }

            if (this.mAppController.isMyChannelOrCall() || this.mAppController.isIAmOperator()) {
                Logger.log("CALLBUG", "MyVideoActivity::setupMyChannel() - isMyChannel || isIAmOperator (3)");

                bottomBar.setVisibility(View.VISIBLE);
                editTopicButton.setVisibility(View.VISIBLE);

                if(this.mAppController.isMyChannelOrCall()) {
                    Logger.log("MyVideoActivity", "setupMyChannel() - mTxEnabled: " + txEnabled + " startTransmission: " + startTransmission);
                    // Transmission starts here only when the server allowed it (txEnabled) or
                    // startTransmission was set.
                    if (txEnabled || startTransmission) {
                        AppController controller = this.mAppController;
                        controller.startTransmission(controller.getTxMode(), true, true);
                    }
                }
            }

            // Bluetooth mode is reset and audio output restarted on every setup; the Bluetooth
            // button stays hidden until an A2DP connection shows it.
            this.mAppController.setBlueToothModeOn(false);
            this.mAppController.restartAudioOutput();
            bluetoothButton.setVisibility(View.GONE);

            bluetoothButton.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_bluetooth_disabled_24dp));

        }

        ChannelOptionsInterface listener = this.channelInfoListener;
        if (listener != null)
            listener.updateSwitches();

        lastChannelName = this.mAppController.getChannel();
        // The notification is posted once here; later updates come from updateClsControls.
        if (!notificationShown)
            showNotification();

        try {
            this.mAppController.getUserRelations();

            // A channel id ending in "-p" shows the follow view.
            if(this.mAppController.getChannel().endsWith("-p"))
                followView.setVisibility(View.VISIBLE);

            String ownerName = this.mAppController.getChannelOwnerNick();

            channelAvatarView.setImageURI(Uri.parse(this.mAppController.getAppSettings().getUserAvatarThumbUri(ownerName)));
            nicknameView.setText(this.mAppController.getDisplayName(ownerName));
            channelTitleView.setText(this.mAppController.getDisplayName(ownerName));

            if (this.mAppController.isCallOrGroupCall() && this.mAppController.isAudioOnly()) {
                Uri callAvatarUri = ImageRequestBuilder.newBuilderWithResourceId(R.drawable.ic_screen_avatar_call_big).build().getSourceUri();
            } else {
                String url;
                if (this.mAppController.isCallOrGroupCall()) {
                    String account = this.mAppController.getRemoteNickname();
                    // A call without a remote nickname returns early, skipping onTransitionEnd.
                    if (account == null) {
                        return;
                    }
                    url = AppController.instance.getAppSettings().getUserAvatarThumbUri(account);
                } else {
                    url = AppController.instance.getAppSettings().getChannelAvatarThumbUri(this.mAppController.getChannel());
                }
                Uri.parse(url);
            }
            onTransitionEnd();

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Restores the chat panel collapsed by hideBottomView. It resets the fullscreen icon and shows
     * the controls overlay for 3 s. The panel gets weight 4 in portrait or 2.2 in landscape, the
     * chat overlay fades out, the current media is reselected and the layout requested again.
     */
    public void showBottomView() {

        if (AppController.DEBUG)
            Log.d("RESIZELOG","showBottomView");

        if(!bottomViewHidden) {
            return;
        }
        bottomViewHidden = false;

        fullscreenButton.setImageResource(R.drawable.ic_fullscreen_white_18dp);

        setTimeout(3000L);

        try {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                leftPanel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 4.0F));
            } else {
                mAppController.getAppSettings().reload();
                leftPanel.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 2.2F));
            }

            hideOverlay();
        } catch(NullPointerException e){
            e.printStackTrace();
        }

        VideoFragment fragment = videoFragment;
        if (fragment != null) {
            Long selected;
            long mediaId;
            // Falls back to media id 0 when the chat has no selection. The long id is narrowed to
            // int for setMediaIdRx.
            if((selected = fragment.getSelectedMedia()) != 0L) {
                mediaId = selected;
            } else {
                mediaId = 0L;
            }
            setMediaIdRx((int) mediaId);
        }

        updateLayout();
    }

    @Override
    public void showChannelEventSetupFragment() {
        if(isActivityFinishing())
            return;

        if(getSupportFragmentManager().getBackStackEntryCount() > 0)
            getSupportFragmentManager().popBackStack();

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.root, new ChannelEventSetupFragment());
        transaction.addToBackStack("channel_event_setup_fragment");
        transaction.commit();

        InputMethodManager inputManager = (InputMethodManager) getSystemService("input_method");
        inputManager.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    /**
     * Operators get the FAB menu and everyone else the single invite button; both are hidden
     * first, so exactly one is visible afterwards.
     */
    public final void updateChannelButtons() {
        mAppController.getUserRelations();
        mAppController.loadServicesPendingMessages(false);
        fabMenu.close(false);

        fab.setVisibility(View.GONE);
        fabMenu.setVisibility(View.GONE);

        if(mAppController.isIAmOperator()) {
            fabMenu.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Posts the ongoing in-channel notification with an open action and an exit action; failures
     * are swallowed.
     */
    public final void showNotification() {
        try {
            notificationShown = true;

            // Both PendingIntents use request code 10 but differ in action, so Intent.filterEquals
            // treats them as different and the exit action does not overwrite the open intent.
            PendingIntent pi = PendingIntent.getActivity(this, 10,
                    new Intent(this, MyVideoActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
            PendingIntent piClose = PendingIntent.getActivity(this, 10,
                    new Intent(this, MyVideoActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP).setAction("close"), 0);

            String title = channelName;
            // The notification text is the topic, or the channel id when no topic is known.
            String contentTitle = String.format("%s", (title == null || title.isEmpty()) ? mAppController.getChannel() : title);

            notificationBuilder = new NotificationCompat.Builder(this, "inside_channel_notification_channel");
            NotificationCompat.Builder builder = notificationBuilder;
            builder.setSmallIcon(R.drawable.ic_logo_white_36dp);
            builder.setColor(AppController.getColor(this, R.color.mainColor));      // Notification Color.
            builder.setCategory("service");    // Notification Category.
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setPriority(NotificationCompat.PRIORITY_LOW);
            // The timestamp is the controller's start time rather than the time of this update.
            long timeStamp = AppController.instance.getStartTime();
            builder.setWhen(timeStamp);
            builder.setContentIntent(pi);
            builder.setTicker(contentTitle);
            builder.setContentText(contentTitle);
            builder.setOngoing(true);
            notificationBuilder.addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.menu_exit_live_stream), piClose);
            notificationBuilder.setContentTitle(String.format("%s", getString(R.string.in_channel)));

            // The id is the TRANSMISSION ordinal, the same id onDestroy cancels. The manager is
            // set only in onResume and onDestroy, so a call before the first onResume posts
            // nothing.
            if(notificationManager != null)
                notificationManager.notify(AppController.AppState.TRANSMISSION.ordinal(), notificationBuilder.build());
        } catch(Exception e) {

        }
    }
    public ResponseListener fileTransferState;
    public ImageView avatar;
    public ImageButton filesButton;
    public ImageButton filesButton2;
    public ImageButton retractChatButton;
    public ChannelChatInterface activeCall;
    public ChannelAudienceInterface chatListener;
    public MediaCallback mediaController;

    /**
     * A result for request code 123 reloads the cloud media list.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == (123)) {
            botManager.loadMedia();
        }

        // Code 1 comes from showUserListToResult. On OK the "users" extra is a JSON array of ids,
        // turned into a list and sent as a channel invite with the password only for registered
        // users, the topic and the current time; malformed JSON is printed and nothing is sent.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                String jsonUserList = data.getStringExtra("users");

                if (jsonUserList != null) {
                    JSONArray jsonUsers;
                    try {
                        jsonUsers = new JSONArray(jsonUserList);
                        List<String> usersId = new ArrayList<String>();
                        for( int i = 0; i < jsonUsers.length(); ++i ){
                            usersId.add(jsonUsers.getString(i));
                        }

                    mAppController.getMyServicesController().inviteUsersToChannel(usersId, mAppController.getChannel(), mAppController.isRegistered() ? mAppController.getChannelPwd() : null, channelName, AppController.instance.getCurrentTimeMillis(), this.fileTransferState);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                }
            }
        }
    }

    /**
     * Each check consumes the press and returns, so the order sets priority: a running quiz view,
     * an open poll view, the open FAB menu, an overlay on the back stack, the private chat
     * (clearing its selection first), the channel chat selection, the EXTRA tab rules, the
     * expanded chat, and finally closing the screen.
     */
    @Override
    public void onBackPressed() {
        if (this.chatRoom != null && this.chatRoom.isPlaying() && this.chatRoom.isViewOpen()) {
            return;
        }
        if (this.connectionTask != null && this.connectionTask.isViewOpen()) {
            return;
        }
        if(fabMenu.isOpened()){
            fabMenu.close(true);
            return;
        }
        if(getSupportFragmentManager().getBackStackEntryCount() > 0){
            getSupportFragmentManager().popBackStack();
            return;
        }
        if (chatFragment != null) {
            if(chatFragment.isSelectionModeActive()){
                chatFragment.clearSelection();
            }else {
                closeSecondaryFragment();
            }
            return;
        }
        if(activeCall != null && ((BaseChatFragment) activeCall).isSelectionModeActive()) {
            ((BaseChatFragment) activeCall).clearSelection();
            return;
        }
        if (isTabSelected(Section.EXTRA)) {
            if(mediaController != null && mediaController.isActive()) {
                backPressCount = 0;
                return;
            }
            if(autoStart && retractChatButton != null) {
                retractChatButton.performClick();
                return;
            }

            // a second back press within two seconds is needed to leave the channel
            long currentTime = System.currentTimeMillis();
            // Example: with a press recorded at time 1000 and the next at 3500, 3500 > 3000, so
            // the count resets to 0 and the toast shows again; a press at 2500 keeps the count at
            // 1 and falls through to close.
            if(lastBackPressTime != 0 && (currentTime > lastBackPressTime + 2000)){
                backPressCount = 0;
            }
            if(backPressCount == 0) {
                backPressCount++;
                lastBackPressTime = currentTime;
                Toast.makeText(getContext(), R.string.back_again_to_close_channel, Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Outside the EXTRA tab, an expanded chat is retracted instead of closing the screen.
        if(autoStart && retractChatButton != null) {
            retractChatButton.performClick();
            return;
        }
        closeActivity(false);
    }
    public ImageButton botMenuButton;
    public ImageButton recordButton;
    public ImageButton recordPauseButton;
    public ImageButton recordStopButton;
    public ImageButton botPlayButton;
    public ResponseListener channelCallback;
    public ImageButton pauseButton;
    public ImageButton stopButton;
    public TextView titleView;
    public TextView botRecordingLabel;
    public View fileTransferLayout;
    public TextView fileTransferStatus;
    public ImageButton closeBottomViewButton;
    public TextView fileTransferPercent;
    public ImageButton flipCameraButton;
    public ImageButton counterCancelButton;
    public ImageButton muteButton;
    public LinearLayout controlsLayout;
    public View connectingOverlay;
    public ImageButton unmuteButton;
    public TextView connectingText;
    public ImageButton btnAskCollaboration;
    public ImageButton btnChatToggle;
    public ImageButton btnExtra;
    public FloatingActionButton fabVideo;
    public FloatingActionButton fabRecord;
    public TextView linkBannerText;
    public ImageButton bannerCloseButton;
    public int tabIndex;
    public ImageView logoView;
    public ImageView logoView2;
    public ViewGroup contentContainer;
    public ViewGroup chatPanel;
    public ViewGroup hoverPanel;
    public ImageButton topicSubscribedButton;
    public Runnable hideRunnable;
    public TextView followersText;
    public Runnable exitRunnable;
    public View footerView;
    public TextView infoText;
    public long lastTimestamp;
    public ImageButton expandChatButton;
    public ChannelViewPager chatPager;
    public TextView channelNameView;
    public ImageButton btnTop;
    public ImageButton btnBottom;
    public ChannelOptionsInterface bannerHolder;
    public TextView countdownView;
    public QuizController txSession = null;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (AppController.DEBUG)
            Log.d("MyVideoActivity", "onCreate: " + (savedInstanceState != null ? savedInstanceState.toString() : ""));


        // super gets null, so the framework restores no fragments from an earlier instance; pages
        // and overlays are always rebuilt from scratch.
        super.onCreate(null);

        // The cloud controller exists before any view or listener below can use it.
        botManager = new CloudController();
        setContentView(R.layout.activity_video);

        // The window shows over the lock screen, turns the screen on and keeps it on while the
        // channel is open.
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );

        // On Lollipop and later the status bar background is drawn by the app, solid black instead
        // of translucent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.BLACK);
        }

        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // ── ViewPager + TabLayout ─────────────────────────────────────────────
        chatPager = (ChannelViewPager) findViewById(R.id.pager);
        // An offscreen limit of 5 keeps all three pages alive while swiping, so chat and
        // conference fragments keep their state.
        chatPager.setOffscreenPageLimit(5);
        chatPager.setAdapter(new ChannelPagerAdapter(getSupportFragmentManager()));

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager creates one tab per adapter page; the loop below then tags them and
        // sets their custom views.
        tabLayout.setupWithViewPager(chatPager);

        fab            = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.btn_invite_people);
        fabMenu        = (FloatingActionMenu) findViewById(R.id.btn_floating_action_menu);
        fabRecord      = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.btn_invite_people2);
        fabVideo       = (com.github.clans.fab.FloatingActionButton) findViewById(R.id.btn_invite_followers);

        // The order of these entries sets the tab order, and so which Section each pager position
        // shows.
        List<TabEntry> tabs = new ArrayList<>();
        tabs.add(new TabEntry(R.drawable.ic_chat_public_white_24px, Section.CHAT));
        tabs.add(new TabEntry(R.drawable.ic_person_cam_white_24dp,  Section.CONFERENCE));
        tabs.add(new TabEntry(R.drawable.ic_settings_white_24dp,    Section.SETTINGS));
        // The conference flag and channel data are reset before any server event can arrive.
        mAppController.setInConference(false);
        mAppController.getChannelData().clear();

        hideFabMenu();

        for (int i = 0; i < tabs.size(); i++) {
            TabEntry entry = tabs.get(i);
            @SuppressLint("InflateParams")
            FrameLayout customView = (FrameLayout) LayoutInflater.from(this).inflate(
                    R.layout.video_tab_view, null);

            ImageView tabIcon = (ImageView) customView.findViewById(R.id.tabIcon);
            tabIcon.setImageDrawable(ContextCompat.getDrawable(this, entry.slot));
            tabIcon.setColorFilter(ContextCompat.getColor(this, R.color.tool_bar_button_color));

            TabLayout.Tab tab = tabLayout.getTabAt(i);
            // A position with no tab is skipped; the adapter count and this list are both 3.
            if (tab == null) continue;

            tab.setTag(entry.mode);
            tab.setCustomView(customView);

            // Only the tab selected at creation gets the accent tint here.
            if (tab.isSelected())
                tabIcon.setColorFilter(ContextCompat.getColor(this, R.color.accentColor));

            // The badge views of the chat and conference tabs are kept for updateBadges; the
            // settings tab has none.
            switch (entry.mode) {
                case CHAT:
                    logoView = (ImageView) customView.findViewById(R.id.tabBadge);
                    break;
                case CONFERENCE:
                    logoView2 = (ImageView) customView.findViewById(R.id.tabBadge);
                    break;
            }
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting a tab moves the pager and re-evaluates badges, which clears the badge
                // of the tab just opened.
                chatPager.setCurrentItem(tab.getPosition());
                updateBadges();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // ── Panel references ──────────────────────────────────────────────────
        contentContainer  = (ViewGroup) findViewById(R.id.video_root_frame);
        leftPanel         = (ViewGroup) findViewById(R.id.chat_root_frame);
        chatPanel         = (ViewGroup) findViewById(R.id.overlay);
        hoverPanel        = (ViewGroup) findViewById(R.id.overlay_full);
        controlsLayout    = (LinearLayout) findViewById(R.id.root_view);
        controlsContainer = (ViewGroup) findViewById(R.id.private_message_root);
        headerView        = (ViewGroup) findViewById(R.id.private_message_toolbar);
        // The private message panel starts hidden; showPrivateMessage shows it.
        controlsContainer.setVisibility(View.GONE);

        connectingOverlay = findViewById(R.id.connecting_info);
        connectingText    = (TextView) findViewById(R.id.connecting_info_txt);
        loadingView       = findViewById(R.id.live_info_view);
        TextView liveInfoText = (TextView) findViewById(R.id.live_info_txt);
        titleView         = (TextView) findViewById(R.id.channel_name);
        findViewById(R.id.channel_name_view); // unused
        fileTransferLayout   = findViewById(R.id.file_transfer_view);
        fileTransferStatus   = (TextView) findViewById(R.id.file_transfer_txt);
        fileTransferPercent  = (TextView) findViewById(R.id.file_transfer_progress_txt);
        ProgressBar fileTransferBar = (ProgressBar) findViewById(R.id.file_transfer_progress);

        editTopicButton  = (ImageButton) findViewById(R.id.btn_edit_topic);
        expandChatButton = (ImageButton) findViewById(R.id.btn_expand_chat);
        retractChatButton         = (ImageButton) findViewById(R.id.btn_retract_chat);

        bottomBarView    = findViewById(R.id.tool_bar);
        dividerView      = findViewById(R.id.toolbar_chat_full);
        channelAvatarView = (com.facebook.drawee.view.SimpleDraweeView) findViewById(R.id.img_avatar_full_chat);
        channelNameView  = (TextView) findViewById(R.id.txt_title_full_chat);
        channelTitleView = (TextView) findViewById(R.id.txt_subtitle_full_chat);
        btnTop           = (ImageButton) findViewById(R.id.btn_share_2);
        nicknameView     = (TextView) findViewById(R.id.user_name);
        nicknameView.setText("");

        followView = findViewById(R.id.follow_view);
        followView.setVisibility(View.GONE);

        footerView  = findViewById(R.id.joined_users_view);
        followersText   = (TextView) findViewById(R.id.txt_followers);
        infoText    = (TextView) findViewById(R.id.txt_joined_users);
        nameText    = (TextView) findViewById(R.id.txt_name_private_message);
        avatarView  = (com.facebook.drawee.view.SimpleDraweeView) findViewById(R.id.img_avatar_private_message);


        ((ImageButton) findViewById(R.id.btn_back))
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        MyVideoActivity.this.closeActivity(false);
                    }
                });

        // showBottomView returns at once unless bottomViewHidden is set.
        showBottomView();
        // While open, the menu itself is clickable and closes on a click outside its items; when
        // closed it stops being clickable so touches reach the views below.
        fabMenu.setOnMenuToggleListener(new FloatingActionMenu.OnMenuToggleListener() {
            @Override public void onMenuToggle(boolean opened) {
                if (opened) {
                    fabMenu.setClickable(true);
                    fabMenu.setOnClickListener(new View.OnClickListener() {
                        @Override public void onClick(View v) { fabMenu.close(true); }
                    });
                } else {
                    fabMenu.setClickable(false);
                }
            }
        });
        closeBottomViewButton = (ImageButton) findViewById(R.id.btn_close_bottom_view);

        // ── FAB listeners ─────────────────────────────────────────────────────
        fab.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MyVideoActivity.this.showUserListToResult();
            }
        });

        // The menu closes first and the user list opens 300 ms later.
        fabRecord.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                fabMenu.close(false);
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        MyVideoActivity.this.showUserListToResult();
                    }
                }, 300L);
            }
        });

        // The video item asks for the tx permissions of the current mode and closes the menu.
        fabVideo.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                MyVideoActivity.forwardRequestTxPermissions(MyVideoActivity.this);
                fabMenu.close(false);
            }
        });

        ((ImageButton) findViewById(R.id.btn_close_private_message))
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        MyVideoActivity.forwardCloseSecondaryFragment(MyVideoActivity.this);
                    }
                });

        topicSubscribedButton    = (ImageButton) findViewById(R.id.btn_topic_subscribed);
        chatButton  = (ImageButton) findViewById(R.id.btn_follow);
        btnChatToggle = (ImageButton) findViewById(R.id.btn_conversation);
        btnExtra    = (ImageButton) findViewById(R.id.btn_classes);
        btnBottom   = (ImageButton) findViewById(R.id.btn_conversation_2);
        flipCameraButton   = (ImageButton) findViewById(R.id.btn_switch_camera);
        toggleMicButton = (ImageButton) findViewById(R.id.btn_toggle_mic);
        btnAskCollaboration = (ImageButton) findViewById(R.id.btn_ask_collaboration);
        btnShareOn  = (ImageButton) findViewById(R.id.btn_share);
        btnShareOff = (ImageButton) findViewById(R.id.btn_share_off);
        btnModal    = (ImageButton) findViewById(R.id.btn_modal);
        userButton  = (ImageButton) findViewById(R.id.btn_user);
        muteButton   = (ImageButton) findViewById(R.id.btn_mute);
        unmuteButton     = (ImageButton) findViewById(R.id.btn_unmute);

        // The lists exist before any handler or event can touch them; removeStaleUsersRunnable is
        // only posted further down.
        allUsers       = new ArrayList<>();
        activeUsers    = new ArrayList<>();
        mediaRequestsUsers = new ArrayList<>();
        favoriteChannels = new ArrayList<>();

        // removeCallbacks drops any other queued copy, so one run cancels every pending hide.
        hideControlsRunnable = new Runnable() {
            @Override public void run() {
                MyVideoActivity.this.hideControls();
                hideHandler.removeCallbacks(hideControlsRunnable);
            }
        };

        hideRunnable = new Runnable() {
            @Override public void run() {
                MyVideoActivity.forwardHideFloatingMenu(MyVideoActivity.this);
                uiHandler.removeCallbacks(hideRunnable);
            }
        };

        // Posted by onPause with a 15 s delay and cancelled by onResume, so only a pause longer
        // than 15 s takes the user out of the conference.
        exitRunnable = new Runnable() {
            @Override public void run() {
                mAppController.setInConference(false);
                delayHandler.removeCallbacks(exitRunnable);
            }
        };

        // Pings the current channel every 30 seconds.
        hideHeaderRunnable = new Runnable() {
            @Override public void run() {
                if (mAppController.getChannel() != null)
                    mAppController.requestChannelInfo(mAppController.getChannel());
                dialogHandler.removeCallbacks(hideHeaderRunnable);
                dialogHandler.postDelayed(hideHeaderRunnable, 30_000L);
            }
        };

        bannerCloseButton     = (ImageButton) findViewById(R.id.btn_banner_close);
        linkBannerText = (TextView) findViewById(R.id.banner_txt);
        chatPanelView  = findViewById(R.id.banner_view);

        // ── Recording / playback controls ─────────────────────────────────────
        bottomBar         = (ViewGroup) findViewById(R.id.cls_controls);
        countdownLayout   = (ViewGroup) findViewById(R.id.cls_counter_view);
        recordButton     = (ImageButton) findViewById(R.id.btn_cls_record);
        recordPauseButton        = (ImageButton) findViewById(R.id.btn_cls_record_pause);
        recordStopButton = (ImageButton) findViewById(R.id.btn_cls_record_stop);
        botPlayButton     = (ImageButton) findViewById(R.id.btn_cls_play);
        pauseButton           = (ImageButton) findViewById(R.id.btn_cls_pause);
        stopButton    = (ImageButton) findViewById(R.id.btn_cls_stop);
        botMenuButton     = (ImageButton) findViewById(R.id.btn_cls_playlist);
        counterCancelButton       = (ImageButton) findViewById(R.id.btn_cls_counter_cancel);
        botRecordingLabel = (TextView) findViewById(R.id.txt_cls_duration);
        titleText         = (TextView) findViewById(R.id.txt_cls_counter_title);
        countdownText     = (TextView) findViewById(R.id.txt_cls_counter_number);


        // ── Channel notification callback ─────────────────────────────────────
        channelCallback = new ResponseListener() {
            @Override public void onSuccess(final Object obj, final NotificationType type) {
                // All handling is moved to the UI thread before any view is touched.
                runOnUiThread(new Runnable() {
                    @Override public void run() {
                        try {
                            if (type == NotificationType.NOTIFICATION_SET_FOLLOW ||
                                    type == NotificationType.NOTIFICATION_SET_UNFOLLOW) {

                                JSONObject body = ((JSONObject) obj).getJSONObject("body");
                                // Only a follow change for the own nick counts: it is stored in
                                // the database and the chat button tint follows it.
                                if (body.has("nick") &&
                                        mAppController.getNick() != null &&
                                        body.getString("nick").equalsIgnoreCase(mAppController.getNick()) &&
                                        body.has("following")) {

                                    boolean following = body.getBoolean("following");
                                    MyDatabaseHelper.getInstance().setFollowing(
                                            body.getString("nick"), following);
                                    if (following) {
                                        chatButton.setColorFilter(
                                                AppController.getColor(MyVideoActivity.this, R.color.accentColor));
                                        // Both branches fetch the basic profile again; on a reply
                                        // with a channel set, subscribed becomes true with
                                        // subscribeDays -1.
                                        mAppController.getMyServicesController().getChannelBasicProfile(mAppController.getChannel(),
                                                new ResponseListener() {
                                                    @Override
                                                    public void onSuccess(Object o, NotificationType t) {
                                                        if (mAppController.getChannel() != null && !mAppController.getChannel().isEmpty()) {
                                                            mAppController.subscribed = true;
                                                            mAppController.subscribeDays = -1;
                                                        }
                                                    }
                                                });
                                    } else {
                                        chatButton.setColorFilter(
                                                AppController.getColor(MyVideoActivity.this, R.color.white));
                                        mAppController.getMyServicesController().getChannelBasicProfile(mAppController.getChannel(),
                                                new ResponseListener() {
                                                    @Override
                                                    public void onSuccess(Object o, NotificationType t) {
                                                        if (mAppController.getChannel() != null && !mAppController.getChannel().isEmpty()) {
                                                            mAppController.subscribed = true;
                                                            mAppController.subscribeDays = -1;
                                                        }
                                                    }
                                                });
                                    }
                                }
                            } else if (type == NotificationType.NOTIFICATION_GET_CHANNEL_PROFILE) {
                                JSONObject body = ((JSONObject) obj).getJSONObject("body");
                                // A subscribe value sets the subscription days directly; owners
                                // and followers fetch the basic profile and end up subscribed with
                                // -1 days; everyone else is marked unsubscribed.
                                if (body.has("subscribe")) {
                                    mAppController.subscribed = true;
                                    mAppController.subscribeDays = body.getInt("subscribe");
                                } else if (mAppController.isOwner(mAppController.getNick())) {
                                    mAppController.getMyServicesController().getChannelBasicProfile(mAppController.getChannel(),
                                            new ResponseListener() {
                                                @Override
                                                public void onSuccess(Object o, NotificationType t) {
                                                    if (mAppController.getChannel() != null && !mAppController.getChannel().isEmpty()) {
                                                        mAppController.subscribed = true;
                                                        mAppController.subscribeDays = -1;
                                                    }
                                                }
                                            });
                                } else {
                                    MyUser userProfile =
                                            MyDatabaseHelper.getInstance().getUser(mAppController.getNick());
                                    if (userProfile != null && userProfile.isFollowing()) {
                                        mAppController.getMyServicesController().getChannelBasicProfile(mAppController.getChannel(),
                                                new ResponseListener() {
                                                    @Override
                                                    public void onSuccess(Object o, NotificationType t) {
                                                        if (mAppController.getChannel() != null && !mAppController.getChannel().isEmpty()) {
                                                            mAppController.subscribed = true;
                                                            mAppController.subscribeDays = -1;
                                                        }
                                                    }
                                                });
                                    } else {
                                        mAppController.subscribed = false;
                                        mAppController.subscribeDays = -1;
                                    }
                                }
                                // channelMuted is set on every profile reply; rejoinChannel acts
                                // only after that.
                                channelMuted = true;
                                try {
                                    // When txSession exists and the user is neither subscribed nor
                                    // following, the own profile is requested with this same
                                    // callback.
                                    if (txSession != null &&
                                            mAppController.getChannel() != null &&
                                            !mAppController.subscribed) {
                                        MyUser userProfile =
                                                MyDatabaseHelper.getInstance().getUser(mAppController.getNick());
                                        if (userProfile == null || !userProfile.isFollowing()) {
                                            mAppController.getMyServicesController().getUserProfile(
                                                    mAppController.getNick(), channelCallback);
                                        }
                                    }
                                } catch (Exception ignored) {}

                                if (bannerHolder != null) {
                                    bannerHolder.updateSwitches();
                                }
                            } else if (type == NotificationType.NOTIFICATION_CHANNEL_SETUP) {
                                if (mAppController.getChannel() != null) {
                                    mAppController.getMyServicesController().getChannelBasicProfile(mAppController.getChannel(), channelCallback);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        };

        countdownView = (TextView) findViewById(R.id.txt_tribune_timer);
        ((ImageButton) findViewById(R.id.btn_flush_audio))
                .setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        MyVideoActivity.this.mAppController.restartAudioOutput();
                    }
                });

        // In landscape the video takes weight 4 and the chat 2.2 side by side: on a 1920 px wide
        // row that is about 1239 px and 681 px. The chat is then collapsed and the chat buttons
        // turned 270 degrees.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            controlsLayout.setOrientation(LinearLayout.HORIZONTAL);
            ViewGroup.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4f);
            contentContainer.setLayoutParams(lp);
            lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.2f);
            leftPanel.setLayoutParams(lp);
            hideBottomView(true);
            expandChatButton.setRotation(270f);
            retractChatButton.setRotation(270f);
        } else {
            // In portrait both overlays show for 3 s after launch.
            showOverlay(3000L);
            setTimeout(3000L);
        }

        // The first pruning pass runs 10 s after creation; the runnable reposts itself from then
        // on.
        reconnectHandler.postDelayed(removeStaleUsersRunnable, 10_000);

        showBottomView();

        bluetoothButton = (ImageButton) findViewById(R.id.btn_bluetooth);
        bluetoothButton.setVisibility(View.GONE);

        // Toggles SCO only when A2DP is on and the controller's Bluetooth mode is set; stopping
        // SCO puts audio on the speaker unless a wired headset is present.
        bluetoothButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                boolean isBluetooth = MyVideoActivity.this.audioManager.isBluetoothA2dpOn()
                        && MyVideoActivity.this.mAppController.isBlueToothModeOn();
                // state ends at 1 only when SCO was just started, which selects the active icon;
                // every other path shows the disabled icon.
                int state = 0;

                if (isBluetooth) {
                    if (MyVideoActivity.this.audioManager.isBluetoothScoOn()) {
                        MyVideoActivity.this.audioManager.stopBluetoothSco();
                        if (MyVideoActivity.this.isHeadsetConnected()) {
                            MyVideoActivity.this.audioManager.setSpeakerphoneOn(false);
                        } else {
                            MyVideoActivity.this.audioManager.setSpeakerphoneOn(true);
                        }
                    } else {
                        MyVideoActivity.this.audioManager.startBluetoothSco();
                        state = 1;
                    }
                }

                if (state != 0) {
                    bluetoothButton.setImageDrawable(
                            ContextCompat.getDrawable(MyVideoActivity.this.getContext(), R.drawable.ic_bluetooth_audio_24dp));
                } else {
                    bluetoothButton.setImageDrawable(
                            ContextCompat.getDrawable(MyVideoActivity.this.getContext(), R.drawable.ic_bluetooth_disabled_24dp));
                }
            }
        });

        // Routes audio to the speakerphone or away from it on headset and Bluetooth A2DP changes.
        callReceiver = new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action == null) return;

                switch (action) {
                    // State 0 is unplugged and 1 plugged: unplugging turns the speaker on and
                    // plugging turns it off, but only while the controller's Bluetooth mode is set
                    // and SCO is not active.
                    case "android.intent.action.HEADSET_PLUG": {
                        int state = intent.getIntExtra("state", 0);
                        if (AppController.DEBUG) Log.d("MyVideoActivity", "HeadSet: " + state);
                        switch (state) {
                            case 0:
                                if (MyVideoActivity.this.audioManager.isBluetoothScoOn()) return;
                                if (!MyVideoActivity.this.mAppController.isBlueToothModeOn()) return;
                                MyVideoActivity.this.audioManager.setSpeakerphoneOn(true);
                                return;
                            case 1:
                                if (MyVideoActivity.this.audioManager.isBluetoothScoOn()) return;
                                if (!MyVideoActivity.this.mAppController.isBlueToothModeOn()) return;
                                MyVideoActivity.this.audioManager.setSpeakerphoneOn(false);
                                return;
                            default:
                                return;
                        }
                    }
                    // EXTRA_STATE follows BluetoothProfile: 0 is STATE_DISCONNECTED and 2
                    // STATE_CONNECTED; connecting and disconnecting states are ignored.
                    case "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED": {
                        int a2dpState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, 0);
                        if (AppController.DEBUG)
                            Log.d("MyVideoActivity", "BroadcastReceiver: BluetoothA2dp state: " + a2dpState);
                        switch (a2dpState) {
                            case 0:
                                if (AppController.DEBUG) Log.d("MyVideoActivity", "state: STATE_DISCONNECTED");
                                bluetoothButton.setImageDrawable(
                                        ContextCompat.getDrawable(MyVideoActivity.this.getContext(),
                                                R.drawable.ic_bluetooth_disabled_24dp));
                                if (MyVideoActivity.this.isHeadsetConnected()) {
                                    MyVideoActivity.this.audioManager.setSpeakerphoneOn(false);
                                    return;
                                }
                                MyVideoActivity.this.audioManager.setSpeakerphoneOn(true);
                                return;
                            case 2:
                                if (AppController.DEBUG) Log.d("MyVideoActivity", "state: STATE_CONNECTED");
                                if (MyVideoActivity.this.mAppController.isBlueToothModeOn())
                                    bluetoothButton.setVisibility(View.VISIBLE);
                                return;
                            default: return;
                        }
                    }
                }
            }
        };

        IntentFilter callFilter = new IntentFilter();
        callFilter.addAction("android.intent.action.HEADSET_PLUG");
        callFilter.addAction("android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(callReceiver, callFilter);

        // Starts the usage clock that onDestroy reports in seconds.
        lastTimestamp = System.currentTimeMillis();

        Bundle extras = getIntent().getExtras();
        // Only an intent carrying EXTRA_START_TX sets the tx mode: camera and screen give
        // SCREEN_CAMERA, one of them alone gives CAMERA or SCREEN, neither gives NONE.
        if (extras != null && extras.containsKey("EXTRA_START_TX")) {
            isBackPressed = extras.getBoolean("EXTRA_START_TX", false);
            boolean withCamera  = extras.getBoolean("EXTRA_CAMERA", false);
            boolean withScreen  = extras.getBoolean("EXTRA_SCREEN", false);
            setTxMode(withCamera && withScreen ? TxMode.SCREEN_CAMERA
                    : withCamera ? TxMode.CAMERA
                    : withScreen ? TxMode.SCREEN
                    : TxMode.NONE);
        }

    }
    public ImageButton btnShareOff;
    public String channelName2;
    public ImageButton userButton;
    public VideoFragment videoFragment;
    public ChannelAudienceInterface usersCallback;
    public ImageButton btnModal;
    /**
     * Guards the one-time part of onResume and is set at the end of that part.
     */
    public boolean setupDone = false;
    public boolean chatPanelVisible = false;
    public Handler transmissionHandler = new Handler();
    public boolean wasDisconnected = false;
    public long statsTimestamp = 0L;
    public long statsInterval = 1L;
    public int reconnectAttempts = 0;
    public Handler statusHandler = new Handler();





    @Override
    public void onDestroy() {
        if (AppController.DEBUG) Log.d("DESTROYLOG", "MyVideoActivity onDestroy");
        mAppController.setInConference(false);
        // Usage time since onCreate, recorded in whole seconds: 125400 ms becomes 125.
        long usageTime = System.currentTimeMillis() - lastTimestamp;
        mAppController.getStatistics().recordDuration(mAppController.getChannel(),
                usageTime / 1000);
        super.onDestroy();
        // The manager may not exist yet if onResume never ran, so it is fetched before the
        // notification is cancelled.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        }
        // The transmission notification is removed on every version. Any failure here is swallowed
        // so teardown goes on.
        try {
            notificationManager.cancel(AppController.AppState.TRANSMISSION.ordinal());
        } catch (Exception ignored) {
        }

        // SCO is stopped and the speakerphone set back to the controller's speaker mode, so
        // routing chosen by this screen does not outlive it.
        if (audioManager.isBluetoothScoOn()) {
            audioManager.stopBluetoothSco();
        }

        if (mAppController.isSpeakerModeOn()) {
            audioManager.setSpeakerphoneOn(true);
        } else {
            if (audioManager.isSpeakerphoneOn()) {
                audioManager.setSpeakerphoneOn(false);
            }
        }

        // Pairs with the registration in onCreate.
        unregisterReceiver(callReceiver);

        // Pending runnables are removed so none fire on the destroyed activity.
        delayHandler.removeCallbacks(exitRunnable);
        dialogHandler.removeCallbacks(hideHeaderRunnable);
        mainHandler.removeCallbacks(autoRecordRunnable);

        if (mAppController.isScreenSharing()) {
            mAppController.stopTransmission();
        }

        // A recording still running or paused is stopped with the flag true; no other state needs
        // cleanup.
        if (botManager.isState(BotState.CLS_STATE_BOT_RECORDING) ||
                botManager.isState(BotState.CLS_STATE_BOT_RECORDING_PAUSED)) {
            if (AppController.DEBUG) Log.d("CLOUDSTREAMLOG", "clsCancelRecord");
            lockClsControlsNow();
            botManager.stop(true, new Callback() {
                @Override
                public void onSuccess(Object result) {
                    if (AppController.DEBUG) Log.d("CLOUDSTREAMLOG", "clsCancelRecord: done");
                }

                @Override
                public void onError(com.google.firebase.crashlytics.internal.metadata.RequestError error) {
                    if (AppController.DEBUG) Log.d("CLOUDSTREAMLOG", "clsCancelRecord: " + error.message);
                }
            });
        } else {
            botManager.isState(BotState.CLS_STATE_BOT_PLAYING_PAUSED);
        }

        statusHandler.removeCallbacks(statusRunnable);
        hideHandler.removeCallbacks(hideHeaderRunnable);
        hideHandler.removeCallbacks(hideControlsRunnable);
        reconnectHandler.removeCallbacks(removeStaleUsersRunnable);
        uiHandler.removeCallbacks(hideRunnable);

        // When a switch already closed the channel in onNewIntent or onResume, it is not closed
        // again.
        if (!channelChanged) {
            mAppController.closeChannel(closeRequested, false);
        }

        // Without a close request the channel is left. With one, a local REQUEST_ENTER_CHANNEL
        // broadcast carries the current channel id for a listener to enter.
        if (!closeRequested) {
            mAppController.requestLeaveChannel(true);
        } else {
            Intent channelIntent = new Intent("REQUEST_ENTER_CHANNEL");
            channelIntent.putExtra("EXTRA_CHANNEL", mAppController.getChannel());
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(channelIntent);
        }
        mAppController.setActive(false);
        if (AppController.DEBUG) Log.d("DESTROYLOG", "MyVideoActivity onDestroy end");

        // Controllers are finished and dropped so their callbacks stop.
        if (fileTransfer != null) {
            fileTransfer.finish();
            fileTransfer = null;
        }
        if (chatRoom != null) {
            chatRoom.finish();
            chatRoom = null;
        }
        if (connectionTask != null) {
            connectionTask.finish();
            connectionTask = null;
        }

        // When the controller asks for it, the launcher screen is started again and the relaunch
        // recorded.
        if (mAppController.shouldRelaunch(getExitChannel())) {
            Intent mIntent = new Intent(this, MyInitActivity.class);
            mIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            mIntent.setAction(Intent.ACTION_MAIN);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(mIntent);
            mAppController.setRelaunched(true);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Extras update the channel, topic and privacy flag, and may switch channels or start
        // transmission.
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String channel = bundle.getString("EXTRA_CHANNEL");
            mAppController.setChannel(channel);
            String topic = bundle.getString("EXTRA_CHANNEL_TOPIC", null);
            if (topic != null) {
                this.channelName = topic;
                this.channelTopicBackup = topic;
            }
            autoConnect = bundle.getBoolean("EXTRA_CHANNEL_PRIVATE", false);

            boolean insideChannelRequest = bundle.getBoolean("EXTRA_INSIDE_CHANNEL", false);
            // A channel id different from channelName2 closes this channel and finishes; onDestroy
            // then skips closeChannel and broadcasts the new channel.
            if (mAppController.getChannel() != null &&
                    channelName2 != null &&
                    !mAppController.getChannel().equalsIgnoreCase(channelName2)) {
                closeRequested = true;
                mAppController.closeChannel(closeRequested, insideChannelRequest);
                channelChanged = true;
                if (AppController.DEBUG) Log.d("CHANNELBUGLOG", "MyVideoActivity: onNewIntent != channel -> finish");
                finish();
                return;
            }

            // Transmission request passed with the intent
            if (bundle.containsKey("EXTRA_START_TX")) {
                boolean startTx = bundle.getBoolean("EXTRA_START_TX", false);
                boolean camera = bundle.getBoolean("EXTRA_CAMERA", false);
                boolean screen = bundle.getBoolean("EXTRA_SCREEN", false);

                // Same mapping as in onCreate: camera and screen give SCREEN_CAMERA, one of them
                // CAMERA or SCREEN, neither NONE.
                TxMode txMode = TxMode.NONE;
                if (camera && screen) {
                    txMode = TxMode.SCREEN_CAMERA;
                } else if (camera) {
                    txMode = TxMode.CAMERA;
                } else if (screen) {
                    txMode = TxMode.SCREEN;
                }

                setTxMode(txMode);

                // The transmission starts at once only when both requested and allowed.
                if (startTx && mAppController.isTxAllowed()) {
                    mAppController.startTransmission(
                            mAppController.getTxMode(), true, true
                    );
                }
            }
        }
        // The notification's "close" action finishes the screen, passing the FORCE extra as
        // closeActivity's flag.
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
        if (AppController.DEBUG) Log.d("MyVideoActivity", "MyVideoActivity: onPause");
        super.onPause();

        delayHandler.removeCallbacks(exitRunnable);
        // A 15 s grace period before exitRunnable takes the user out of the conference.
        delayHandler.postDelayed(exitRunnable, 15000L);

        // Last seen is stored in seconds: the current time in milliseconds divided by 1000.
        MyDatabaseHelper.getInstance()
                .saveLastSeen(mAppController.getChannel(),
                        (AppController.instance.getCurrentTimeMillis() / 1000L));

        // The cloud listener is removed while paused and added back in onResume, so state changes
        // do not redraw a hidden screen.
        botManager.removeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Everything up to setupDone = true runs on the first resume only.
        if (!setupDone) {
            Bundle bundle = getIntent().getExtras();
            SharedPreferences insideChannelSettings = getSharedPreferences(
                    "MyIPTVPrefsFile",
                    Context.MODE_PRIVATE);
            // A stored password wins, and the text "null" counts as none. Without one, the
            // controller's password is used and saved for next time, or an empty password when
            // there is none.
            String password = insideChannelSettings.getString("last_password", null);
            if (bundle != null) {
                String channel = bundle.getString("EXTRA_CHANNEL");
                mAppController.setChannel(channel);
                String topic = bundle.getString("EXTRA_CHANNEL_TOPIC", null);
                if (topic != null) {
                    channelName = topic;
                    channelTopicBackup = topic;
                }
                autoConnect = bundle.getBoolean("EXTRA_CHANNEL_PRIVATE", false);
                if ((password == null || password.equalsIgnoreCase("null"))) {
                    if (mAppController.getChannelPwd() == null) {
                        mAppController.connect(channel, "");
                    } else {
                        SharedPreferences.Editor editor =
                                insideChannelSettings.edit();
                        editor.putString("last_password", mAppController.getChannelPwd());
                        editor.apply();
                        mAppController.connect(channel, mAppController.getChannelPwd());
                    }
                } else {
                    mAppController.connect(channel, password);
                    mAppController.setPassword(password);
                }
            } else {
                // No extras means no channel to join, so the screen leaves at once.
                if (AppController.DEBUG) Log.d("CHANNELBUGLOG", "MyVideoActivity: setupActivity extras == null -> finish");
                mAppController.setCurrentState(AppController.AppState.EXIT_TRANSMISSION);
                finish();
            }
            // Controls hide 3 s after the first resume.
            Runnable runner = this::hideControls;
            new Handler().postDelayed(runner, 3000);

            if (notificationManager == null) {
                notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            }

            // Android O and later need a notification channel; its id matches the one
            // showNotification builds with, at low importance.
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

            // Cancel stops the countdown before recording starts and resets it to 3.
            counterCancelButton.setOnClickListener(v -> { countdownHandler.removeCallbacks(countdownRunnable); countdownSeconds2 = 3L; countdownLayout.setVisibility(View.GONE); });
            // Expanding hides the video and the controls and sets autoStart; retracting undoes
            // both.
            expandChatButton.setOnClickListener(v -> { autoStart = true; contentContainer.setVisibility(View.GONE); expandChatButton.setVisibility(View.GONE); retractChatButton.setVisibility(View.VISIBLE); hideControls(); });
            retractChatButton.setOnClickListener(v -> { autoStart = false; contentContainer.setVisibility(View.VISIBLE); retractChatButton.setVisibility(View.GONE); expandChatButton.setVisibility(View.VISIBLE); showControls(); });
            // The conversation button flips isChatOpen and the banner view follows it.
            btnChatToggle.setOnClickListener(v -> { isChatOpen = !isChatOpen; if (chatPanelView != null) chatPanelView.setVisibility(isChatOpen ? View.VISIBLE : View.GONE); });
            bannerCloseButton.setOnClickListener(v -> ((View) v.getParent()).setVisibility(View.GONE));
            btnExtra.setOnClickListener(v -> showProfile(mAppController.getChannelOwnerNick()));
            topicSubscribedButton.setOnClickListener(v -> editTopic());
            mAppController.refreshState();
            mAppController.requestChannelInfo(mAppController.getChannel());
            mAppController.getEngine().getComunicator().requestUserModes(mAppController.getNick());

            btnExtra.setVisibility(View.VISIBLE);
            bannerCloseButton.setVisibility(View.VISIBLE);

            mAppController.getAppSettings().reload();
            if (mAppController.getChannelData().isTextOnlyEnabled()) {
                btnExtra.setVisibility(View.GONE);
                bannerCloseButton.setVisibility(View.GONE);
            }

            unmuteButton.setOnClickListener(v -> { mAppController.setMicTurnedOn(); updateMicButton(); });

            setButtonHighlighted(btnShareOff, mAppController.isScreenSharing());
            btnShareOff.setVisibility(View.GONE);
            btnShareOff.setOnClickListener(v -> changeTxMode(TxMode.CAMERA, false));

            flipCameraButton.setOnClickListener(v -> { for (Object delegate : delegateList) if (delegate instanceof ChannelActivityInterface) ((ChannelActivityInterface) delegate).flipCamera(); });
            btnModal.setOnClickListener(v -> showSendNotification());
            muteButton.setOnClickListener(v -> { mAppController.setMicTurnedOff(); updateMicButton(); });
            toggleMicButton.setOnClickListener(v -> { if (mAppController.isMicTurnedOff()) mAppController.setMicTurnedOn(); else mAppController.setMicTurnedOff(); updateMicButton(); });
            btnShareOn.setOnClickListener(v -> mAppController.onShareClick(this, mAppController.getChannelFormatted(mAppController.getChannel())));
            botMenuButton.setOnClickListener(v -> startActivity(new Intent(this, MyPlaylistActivity.class)));
            // A paused recording resumes directly; otherwise the counter is shown and the 3-second
            // countdown starts.
            recordButton.setOnClickListener(v -> { if (botManager.isState(BotState.CLS_STATE_BOT_RECORDING_PAUSED)) resumeRecording(); else { countdownLayout.setVisibility(View.VISIBLE); countdownSeconds2 = 3L; countdownHandler.post(countdownRunnable); } });
            recordStopButton.setOnClickListener(v -> MyVideoActivity.forwardStopCloudSession(this));
            botPlayButton.setOnClickListener(v -> MyVideoActivity.forwardPlayCloudStream(this));
            stopButton.setOnClickListener(v -> MyVideoActivity.forwardStartCloudSession(this));
            pauseButton.setOnClickListener(v -> MyVideoActivity.forwardPauseCloudStream(this));
            btnTop.setOnClickListener(v -> mAppController.onShareClick(this, mAppController.getChannelFormatted(mAppController.getChannel())));
            btnBottom.setOnClickListener(v -> btnChatToggle.performClick());

            // The mute button needs both transmit permission and a conference. The mic toggle and
            // share buttons need only the permission.
            if (!mAppController.isTxAllowed() ||
                    !isInConference()) {
                muteButton.setVisibility(View.GONE);
            }

            if (!mAppController.isTxAllowed()) {
                toggleMicButton.setVisibility(View.GONE);
                btnShareOn.setVisibility(View.GONE);
            }

            // Outside audio-only, the user button opens the remote user's profile and is tinted
            // accent when following.
            if (!mAppController.isAudioOnly()) {
                if (mAppController.getRemoteNickname() != null) {
                    MyUser profile = MyDatabaseHelper.getInstance()
                            .getUser(mAppController.getRemoteNickname());
                    if (profile != null && profile.isFollowing()) {
                        userButton.setColorFilter(AppController.getColor(MyVideoActivity.this, R.color.accentColor));
                    }
                    userButton.setOnClickListener(v -> showProfile(mAppController.getRemoteNickname()));
                }
            }

            if (chatPanelView != null) {
                chatPanelView.setVisibility(View.GONE);
                chatPanelVisible = false;
            }
            if (closeButton != null) {
                closeButton.setOnClickListener(v -> closeActivity(false));
            }

            if (mAppController.isSpeakerModeOn()) {
                // Hover on the full overlay counts as activity only in speaker mode.
                hoverPanel.setOnHoverListener((v, event) -> { onTouchActivity(); return false; });
            }

            // Follows the owner when the stored profile is missing or not followed, otherwise
            // unfollows; the reply arrives in channelCallback.
            chatButton.setOnClickListener(v -> {
                MyUser owner = MyDatabaseHelper.getInstance().getUser(mAppController.getChannelOwnerNick());
                mAppController.getMyServicesController().setUserFollow(mAppController.getChannelOwnerNick(),
                        owner == null || !owner.isFollowing(), true, channelCallback);
            });

            // The video fragment is reused if it exists; commitAllowingStateLoss does not throw
            // when called after onSaveInstanceState.
            if (videoFragment == null) {
                videoFragment = new VideoFragment();
            }
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.video_content_frame, videoFragment);
            ft.commitAllowingStateLoss();

            // A poll saved for this channel reopens its results: the stored JSON's "data" object
            // gives the key "skey" and an optional "ts" (0 when absent); getMatches then shows the
            // matches dialog, the empty variant when the reply is null.
            String pollBody = MyDatabaseHelper.getInstance().getChannelPoll(mAppController.getChannel());

            if (pollBody != null && !pollBody.isEmpty()) {
                try {
                    Logger.log("POLLLOG", "DB.getChannelPoll: " + pollBody);
                } catch (Exception e) { }

                try {
                    JSONObject raw = new JSONObject(pollBody);
                    JSONObject pollObj = raw.getJSONObject("data");
                    String pollKey = pollObj.getString("skey");
                    long timestamp = pollObj.optLong("ts", 0);

                    mAppController.getPollServicesController().getMatches(pollKey, new ResponseListener() {
                        @Override
                        public void onSuccess(Object response, NotificationType tag) {
                            createMatchMessage(pollKey, timestamp, response != null);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            setupDone = true;

            // The remote user's avatar goes into the header when a remote nickname is known.
            if (mAppController.getRemoteNickname() != null) {
                String id = mAppController.getRemoteNickname();
                if (!id.isEmpty()) {
                    mAppController.refreshState();
                    if (AppController.DEBUG) Log.d("POLLLOG", "loadUserAvatar: " + id);
                    channelAvatarView.setImageURI(Uri.parse(mAppController.getAppSettings().getUserAvatarThumbUri(id)));
                }
            }

            // No unread private messages from the owner sends a pending read acknowledgment and
            // tints the chat button white; unread ones tint it accent; with no owner it is hidden.
            String chatKey = mAppController.getChannelOwnerNick();
            if (chatKey != null) {
                if (MyDatabaseHelper.getInstance().getUnreadMessagesCountFromTarget(chatKey) == 0) {
                    mAppController.sendPendingReadMessageAck(chatKey);
                    chatButton.setColorFilter(AppController.getColor(this, R.color.white));
                } else {
                    chatButton.setColorFilter(AppController.getColor(this, R.color.accentColor));
                }
            } else {
                chatButton.setVisibility(View.GONE);
            }
        }

        // Runs on every resume: state, connection checks, cloud controls and pending invites.
        delayHandler.removeCallbacks(exitRunnable);
        mAppController.setCurrentState(AppController.AppState.TRANSMISSION);
        if (mAppController.isConnecting()) {
            connectingOverlay.setVisibility(View.VISIBLE);
            statusText.setText("Conectando...");
        }
        if (!mAppController.isConnected()) {
            wasDisconnected = true;
        }
        mAppController.setActive(true);
        mAppController.setVideoVisible(true);
        mAppController.stopActivityTransitionTimer();
        // One second after resume, if the controller is neither connected nor connecting, the
        // disconnection is handled.
        new Handler(Looper.getMainLooper()).postDelayed(() -> { if (!mAppController.isConnected() && !mAppController.isConnecting()) handleDisconnection(); }, 1000L);
        if (mAppController.isTxAllowed() || mAppController.isReceiving()) {
            setTransmitting(true);
            requestBotState(this);
            updateClsControls();
        }
        // Same switch check as in onNewIntent.
        if (mAppController.getChannel() != null &&
                channelName2 != null &&
                !mAppController.getChannel().equalsIgnoreCase(channelName2)) {
            closeRequested = true;
            mAppController.closeChannel(closeRequested, false);
            channelChanged = true;
            if (AppController.DEBUG) Log.d("CHANNELBUGLOG", "MyVideoActivity: onResume != channel -> finish");
            finish();
            return;
        }
        MyDatabaseHelper.getInstance()
                .saveLastSeen(mAppController.getChannel(),
                        (AppController.instance.getCurrentTimeMillis() / 1000L));
        // Pairs with the removal in onPause.
        botManager.listeners.add(this);
        if (mAppController.getLastInviteClicked() != null) {
            handlePendingRequest();
        }
        if (mAppController.getChannelOwnerNick() != null && MyDatabaseHelper.getInstance().getUser(mAppController.getChannelOwnerNick()) == null) {
            requestProfile();
        }
        // Controls hide again 3 s after each resume.
        scheduleControlsHide(3000L);
    }

    @Override
    public void onStop() {
        if (AppController.DEBUG) Log.d("MyVideoActivity", "MyVideoActivity: onStop");
        super.onStop();

        // Dialogs are closed and last seen saved whenever the screen stops.
        dismissDialogs();

        MyDatabaseHelper.getInstance()
                .saveLastSeen(mAppController.getChannel(),
                        (AppController.instance.getCurrentTimeMillis() / 1000L));
    }

    /**
     * Three outcomes: a viewer who is not collaborating, not allowed to transmit and not in
     * speaker mode gets the collaboration offer, with the voice notice added in audio-only
     * channels; otherwise a video channel goes straight to permissions; an audio-only channel
     * shows the voice notice first.
     */
    public final void showStartTxDialog() {
        if (AppController.DEBUG) Log.d("MyVideoActivity", "showStartTxDialog()");
        boolean audioOnlyMod = mAppController.getChannelData().isAudioOnlyEnabled();
        boolean speaker = mAppController.isSpeakerModeOn();
        if (!colabActive && !mAppController.isTxAllowed() && !speaker) {
            dismissDialogs();
            String baseMsg = getString(R.string.receive_colaboration_dialog_message);
            String finalMsg = audioOnlyMod ? baseMsg.concat("\n\n").concat(getString(R.string.voice_rx_dialog_message)) : baseMsg;
            mAlertDialog = new AlertDialog.Builder(this)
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
                            // Cancel still calls startTransmission, with the last argument true
                            // only while the mic is on.
                            dialog.cancel();
                            mAppController.startTransmission(mAppController.getTxMode(), false, !mAppController.isMicTurnedOff());
                        }
                    }).setCancelable(false).create();
            if (isFinishing()) return;
            mAlertDialog.show();
        } else if (!audioOnlyMod) requestTxPermissions();
        else {
            dismissDialogs();
            mAlertDialog = new AlertDialog.Builder(this)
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
            mAlertDialog.show();
        }
    }
	public ImageButton btnMedia;
	public int lastDialogCode;
	public ChannelAudienceInterface bottomListener;
	public boolean restartPending = false;



	/**
	 * <p>Sorts the user list: users holding a slot first, then operators,
	 * moderators and admins, then by display name.</p>
	 */
	public final void sortUsers() {
		// Empty names are filled with the nickname first, so the name test at the end rarely sees
		// null and nicknames sort among display names.
		for (ChannelUser u : allUsers) {
			if (u.getName() == null || u.getName().isEmpty()) {
				u.setName(u.getNickname());
			}
		}

		// Earlier tests win: a user with mediaId 5 sorts before an operator with mediaId 0 because
		// slot use is checked first, while two operators without slots fall to the name test,
		// where "b-user" and "A-user" compare as "a-user" before "b-user".
		Collections.sort(allUsers, new Comparator(){

			@Override
			public int compare(Object o1, Object o2) {

				ChannelUser u1 = (ChannelUser) o1;
				ChannelUser u2 = (ChannelUser) o2;

				// Sort by slot usage
				if(u1.getMediaId() > 0 && u2.getMediaId() <= 0)
					return -1;
				
				if(u2.getMediaId() > 0 && u1.getMediaId() <= 0)
					return 1;
				
				// Sort operators
				if (mAppController.isOperator(u1.getNickname()) && !mAppController.isOperator(u2.getNickname()))
					return -1;
				
				if (mAppController.isOperator(u2.getNickname()) && !mAppController.isOperator(u1.getNickname()))
					return 1;

				// Sort moderators
				if (mAppController.getChannelData().isVoiceUser(u1.getNickname()) && !mAppController.getChannelData().isVoiceUser(u2.getNickname()))
					return -1;

				if (mAppController.getChannelData().isVoiceUser(u2.getNickname()) && !mAppController.getChannelData().isVoiceUser(u1.getNickname()))
					return 1;

				// Sort admins
				if (mAppController.isOwner(u1.getNickname()) && !mAppController.isOwner(u2.getNickname()))
					return -1;

				if (mAppController.isOwner(u2.getNickname()) && !mAppController.isOwner(u1.getNickname()))
					return 1;

				// Sort by Name
				if (u1.getName() == null)
					return -1;

				if (u2.getName() == null)
					return 1;

				return u1.getName().toLowerCase().compareTo(u2.getName().toLowerCase());
			}

		});
	}

	public final void stopTransmission() {

		if (AppController.DEBUG)
			Log.d("MyVideoActivity", "stopTx()");		

		// In audio-only mode, the chat fragments are not told and the mute button keeps its
		// visibility.
		if (!mAppController.isAudioOnly()) {

			if (delegateList != null && !delegateList.isEmpty()) {
				for (Object delegate : delegateList) {
					if (delegate != null) {
						((ChannelActivityInterface) delegate).stopTx();
					}
				}
			}

			// Update button
			muteButton.setVisibility(View.GONE);
		}
		toggleMicButton.setVisibility(View.GONE);
		btnShareOn.setVisibility(View.GONE);
		
		// The controller stops first, then delegates get their overlay shown, colabActive is
		// cleared, controls redrawn, and the own media flags cleared on the server.
		mAppController.stopTransmission();
		notifyCloudListeners();
		
		colabActive = false;
		updateClsControls();

		mAppController.setMediaTx(mAppController.getNick(), false, false);
		
		// stop bluetooth service
		if (audioManager.isBluetoothA2dpOn()) {
			audioManager.stopBluetoothSco();
		}

		bluetoothButton.setVisibility(View.GONE);

		if(AppController.DEBUG)
			Log.d("AUDIOLOG", "stopTx");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bannerHolder != null) {
					bannerHolder.updateSwitches();
				}
			}
		});

		// The tribune timer stops with the transmission.
		countdownView.setVisibility(View.GONE);
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		setButtonHighlighted(btnMedia, false);
	}

	/**
	 * Adds a TimePickerFragment, with the overlay pattern and try/catch of showAVSettings.
	 */
	@Override
	public void showDatePicker() {
		try {
			if (isActivityFinishing()) {
				return;
			}
			if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
				getSupportFragmentManager().popBackStack();
			}
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			transaction.add(R.id.root, new TimePickerFragment());
			transaction.addToBackStack("time_picker_fragment");
			transaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
		((InputMethodManager) getSystemService("input_method"))
				.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
	}

	/**
	 * No active users hide the view and more than one show it; a single user shows it unless the
	 * nickname check says otherwise. Any failure, such as a null nickname, hides it.
	 */
	public final void updateUserListVisibility() {

		boolean show = false;

		try {
			if (activeUsers.size() == 1) {
				// a single bundle ending in "-b" hides the view
				if(activeUsers.get(0).getNickname().endsWith("-b")){
					show = false;
				} else {
					show = true;
				}
			} 
			else if (activeUsers.size() > 1){
				show = true;
			}
		}
		catch (Exception e) {
			show = false;
		}

		if(show) {
			loadingView.setVisibility(View.VISIBLE);
		}
		else {
			loadingView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Rebuilds allUsers from the operator and voice-user lists the current role may see, then
	 * sorts and publishes them.
	 */
	public final void refreshOperatorUsers() {

		if (AppController.DEBUG)
			Log.d("MyVideoActivity", "updateOpUsers");

		// refresh current role
		mAppController.requestChannelInfo(mAppController.getChannel());

		// Users without a channel role get no list.
		AppController.ChannelRole role = mAppController.getChannelRole();

		if(role.equals(AppController.ChannelRole.NONE)) 
			return;

		if(mAppController.getChannel() == null)
			return;
		
		allUsers.clear();

		List<String> op = mAppController.getChannelData().getOpUsers();
		List<String> md = mAppController.getChannelData().getVoiceUsers();

		// A TreeSet sorts the nicknames and removes duplicates, so a user who is both operator and
		// voice user appears once.
		Set<String> _users = new TreeSet<String>();

		if(role.equals(AppController.ChannelRole.CHAT_MODERATOR)) {
			_users.addAll(md);
		} 
		else if(role.equals(AppController.ChannelRole.OPERATOR)) {
			_users.addAll(op);
		} 
		else if(role.equals(AppController.ChannelRole.CHAT_MODERATOR_AND_OPERATOR)) {
			_users.addAll(op);
			_users.addAll(md);
		}

		List<ChannelUser> tmpList = new ArrayList<>();
		boolean active = false;
		for (String u : _users) {
			ChannelUser chUser = new ChannelUser(u);
			chUser.setIrmUser(MyDatabaseHelper.getInstance().isIrmUser(chUser.getNickname()));
			chUser.setName(MyDatabaseHelper.getInstance().getUserName(chUser.getNickname()));
			chUser.setAvatarId(MyDatabaseHelper.getInstance().getAvatarId(chUser.getNickname()));
			// selectUser copies name and IRM flag into the matching active user and may make the
			// owner selectedUser.
			selectUser(chUser);

			// active records whether any listed user holds a media slot.
			if(!active && chUser.getMediaId() > 0) {
				active = true;
			}

			tmpList.add(chUser);
		}


		// Pending delayed removals belong to the old list, so they are dropped.
		synchronized (joinTimes) {
			joinTimes.clear();
		}

		// update users
		allUsers.clear();
		allUsers.addAll(tmpList);
		sortUsers();
		
		if (userListListener != null) {
			userListListener.updateUserView(activeUsers, favoriteChannels, allUsers);
		}


		// With no slot holder, the list is fetched again through retryOpUsers, up to three times.
		if (!active) {
			retryCount = 0;
			retryOpUsers();
		}
	}

	@Override
	public void showBannerSetupFragment() {
		if (isActivityFinishing()) {
			return;
		}
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.root, new ChangeBannerFragment());
		transaction.addToBackStack("change_banner_fragment");
		transaction.commit();
		((InputMethodManager) getSystemService("input_method"))
				.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
	}

	/**
	 * enabled is not read; the call only redraws the cloud controls.
	 */
	public static void refreshChannelSession(MyVideoActivity activity, boolean enabled) {
		activity.updateClsControls();
	}

	/**
	 * Same overlay pattern, for sending a notification.
	 */
	public void showSendNotification() {
		if (isActivityFinishing()) {
			return;
		}
		if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
			getSupportFragmentManager().popBackStack();
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.add(R.id.root, new SendNotificationFragment());
		transaction.addToBackStack("send_notification_fragment");
		transaction.commit();
		((InputMethodManager) getSystemService("input_method"))
				.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
	}

	/**
	 * 
	 * @param user
	 * @param userList
	 */
	public final void removeUserFromList(String user, List<ChannelUser> userList) {
		for (int i = 0; i < userList.size(); i++) {
			if (userList.get(i).getNickname().toLowerCase().equals(user.toLowerCase())) {
				userList.remove(i);
				return;
			}
		}
	}

	/**
	 * Adds nickname to favoriteChannels once, as an active user stamped now and named after its
	 * allUsers entry when that has a name; false removes it. setVoiceRequest is the caller, so
	 * this list holds pending voice requests.
	 */
	public static void setFavorite(MyVideoActivity activity, String nickname, boolean add) {
		if (add) {
			if (activity.findUser(nickname, activity.favoriteChannels) == null) {
				ChannelUser user = new ChannelUser(nickname);
				ChannelUser known = activity.findUser(nickname, activity.allUsers);
				if (known != null && known.getName() != null && !known.getName().isEmpty()) {
					user.setName(known.getName());
				}
				user.setActive(true);
				user.setTimestamp(System.currentTimeMillis());
				activity.favoriteChannels.add(user);
			}
		} else {
			activity.removeUserFromList(nickname, activity.favoriteChannels);
		}
	}

	@Override
	public void showPollView(Fragment fragment, String tag, boolean animate) {
		// An older fragment with the same tag is removed and the menu and dialogs closed first.
		prepareFragment(tag);
		try {
			FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
			// The four animations cover enter, exit, pop enter and pop exit.
			if (animate) {
				transaction.setCustomAnimations(R.anim.slide_top_in, R.anim.slide_bottom_out,
						R.anim.slide_top_in, R.anim.slide_bottom_out);
			}
			transaction.add(R.id.root, fragment, tag);
			transaction.commit();
			fragmentShown = true;
			// Marks the poll view open, so onBackPressed ignores Back while it is shown.
			connectionTask.setViewOpen(true);
			// keep portrait unless rotation is allowed
			if (!mAppController.isOrientationLocked()) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			if (activeCall != null) {
				((BaseChatFragment) activeCall).closeKeyboard();
			}
			if (chatFragment != null) {
				chatFragment.closeKeyboard();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Once a profile reply has set channelMuted, the owner of a public channel is followed if the
	 * stored profile is missing or not followed; errors are ignored.
	 */
	public void rejoinChannel() {
		try {
			if (channelMuted && mAppController.getChannel() != null && !mAppController.isChannelPrivate()) {
				MyUser profile = MyDatabaseHelper.getInstance().getUser(mAppController.getChannelOwnerNick());
				if (profile == null || !profile.isFollowing()) {
					mAppController.getMyServicesController().setUserFollow(mAppController.getChannelOwnerNick(), true, false, fileTransferState);
				}
			}
		} catch (Exception e) {}
	}

	/**
	 * Adds only a nickname not already present, then re-sorts and refreshes the conference page; a
	 * duplicate changes nothing.
	 */
	public final void addUser(ChannelUser user) {
		if (findUser(user.getNickname(), allUsers) == null) {
			allUsers.add(user);
			sortUsers();
			if (userListListener != null) {
				userListListener.updateUserView(activeUsers, favoriteChannels, allUsers);
			}
		}
	}

	/**
	 * Copies IRM flag and name into the first matching active user; the owner becomes selectedUser
	 * only while none is selected.
	 */
	public final void selectUser(ChannelUser user) {
		if (user != null && user.getNickname() != null && !user.getNickname().isEmpty()) {
			for (ChannelUser u : activeUsers) {
				if (!user.getNickname().equalsIgnoreCase(u.getNickname())) {
					continue;
				}
				u.setIrmUser(user.isIrmUser());
				u.setName(user.getName());
				if (userListListener != null) {
					userListListener.updateUserView(activeUsers, favoriteChannels, allUsers);
				}
				break;
			}
			String channelNickname = mAppController.getChannelOwnerNick();
			if (channelNickname != null && user.getNickname().equalsIgnoreCase(channelNickname) && selectedUser == null) {
				selectedUser = user;
			}
		}
	}

	public void onChatStatus(boolean userChatStatus, boolean setStatus) {

		// limit chat status according to power
		AppController controller = AppController.instance;
		// The requested status is capped by the channel's power: in a moderated channel only users
		// who may transmit can write.
		boolean chatStatus = !controller.getChannelData().isModeratedEnabled() || controller.isTxAllowed();

		// Example: in a moderated channel, a user who may not transmit asking for open chat ends
		// with false, and the chat delegates get lockChat.
		if (userChatStatus && !chatStatus) {
			userChatStatus = chatStatus;
		}

		// store the status if requested
		if (setStatus) {
			isChatOpen = userChatStatus;
		}

		// Only delegates that implement the chat interface are touched.
		if (delegateList != null && !delegateList.isEmpty()) {
			for (Object delegate : delegateList) {
				if (delegate instanceof ChannelChatInterface) {
					ChannelChatInterface chatView = (ChannelChatInterface) delegate;
					if (userChatStatus) {
						chatView.unlockChat();
					} else {
						chatView.lockChat();
					}
				}
			}
		}

		updateClsControls();

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (bannerHolder != null) {
					bannerHolder.updateSwitches();
				}
			}
		});
	}

	/**
	 * <p>Refreshes the session controls when the change of transmission mode requires it.</p>
	 * 
	 * @param txMode - tx mode value to set
	 * @param changeDefault - when true, changes default preference
	 */
	public void changeTxMode(TxMode txMode, boolean changeDefault) {

		if (AppController.DEBUG) Log.d("MyVideoActivity", "changeTxType() - currentTxMode: "+getTxMode().name()+" - new txMode: "+txMode.name() + ": " + changeDefault);

		// Continues only from CAMERA to SCREEN, or from either screen mode to any mode; every
		// other case, NONE included, returns without a redraw. Neither argument changes state
		// here.
		switch(getTxMode()) {

			case CAMERA: {
				if(!txMode.equals(TxMode.SCREEN))
					return;
				break;
			}
			case SCREEN:
			case SCREEN_CAMERA: {
				break;
			}
			default: {
				return;
			}
		}

		updateClsControls();
	}

	@Override
	public boolean compareMediaUsersListsAreEquals(final List<ChannelUser> oldUserList, final List<ChannelUser> newUserList) {
		if (oldUserList == null && newUserList == null) {
			return true;
		} 
		if (oldUserList == null && newUserList != null) {
			return false;
		} 
		if (oldUserList != null && newUserList == null) {
			return false;
		}
		if (oldUserList.size() != newUserList.size()) {
			return false;
		}
		for (ChannelUser oldUser:oldUserList) {
			ChannelUser newUser = null;
			for (ChannelUser u : newUserList) {
				if (u.getNickname().equalsIgnoreCase(oldUser.getNickname())) {
					newUser = u;
					break;
				}
			}
			if (newUser == null) {
				return false;
			}
			if (oldUser.isMediaVoice() != newUser.isMediaVoice() || oldUser.isTxEnabled() != newUser.isTxEnabled()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 
	 * @param user
	 * @param userList
	 * @return the user with that nickname, or null
	 */
	public final ChannelUser findUser(String user, List<ChannelUser> userList) {

		for (ChannelUser chUser : userList)
			if (chUser.getNickname().toLowerCase().equals(user.toLowerCase()))
				return chUser;

		return null;
	}

	/**
	 * 
	 * @param section
	 * @return true when the selected tab shows the given section
	 */
	public final boolean isTabSelected(Section section) {
		return Section.fromObject(tabLayout.getTabAt(tabLayout.getSelectedTabPosition()).getTag()).equals(section);
	}

	/**
	 * 
	 * @param fragment
	 */
	@Override
	public void onChannelChatFragmentAttach(ChannelChatInterface fragment) {

		activeCall = fragment;

		if(activeCall != null)
			activeCall.setChannelFullScreenChat(false);

		try {
			updateRoomState(false, null, null);
		}
		catch(Exception e) {
			Logger.logException(e);
		}

	}

	/**
	 * Replaces activeUsers with the new media users, copies display names from allUsers, and
	 * derives the cloud playing state from whether a bot is among them.
	 */
	public final void setMediaUsers(List<ChannelUser> userList) {
		if (AppController.DEBUG) 
			Log.d("CLSLOG", "setMediaUsers");
		activeUsers.clear();
		activeUsers.addAll(userList);
		boolean botPlaying = false;
		for (ChannelUser user : activeUsers) {
			if (user == null) continue;
			if (AppController.DEBUG) Log.d("CLSLOG", "setMediaUsers -> "+user.getNickname());
			if (AppController.DEBUG) Log.d("CLSLOG", "setMediaUsers - mAppController.isMyChannel()"+mAppController.isMyChannelOrCall());
			if (AppController.DEBUG) Log.d("CLSLOG", "setMediaUsers - MyDatabaseHelper.getInstance().isBot(u.getNickname())"+MyDatabaseHelper.getInstance().isBot(user.getNickname()));
			ChannelUser moderator = findUser(user.getNickname(), allUsers);
			if(moderator != null && moderator.getName() != null && !moderator.getName().isEmpty()) {
				user.setName(moderator.getName());
			}
			// For owners and operators, a bot among the media users means the cloud stream plays;
			// if none is found while the state says playing, it becomes stopped.
			if (mAppController.isMyChannelOrCall() || mAppController.isIAmOperator()) {
				if (MyDatabaseHelper.getInstance().isBot(user.getNickname())) {
					botPlaying = true;
					botManager.setState(BotState.CLS_STATE_BOT_PLAYING);
					updateClsControls();
				}
			}
		}
		if ((mAppController.isMyChannelOrCall() || mAppController.isIAmOperator()) && !botPlaying && botManager.isState(BotState.CLS_STATE_BOT_PLAYING)) {
			botManager.setState(BotState.CLS_STATE_BOT_STOPPED);
			updateClsControls();
		}
		if (AppController.DEBUG) Log.d("CLSLOG", "setMediaUsers - userList.size(): "+activeUsers.size());
		if (findUser(mAppController.getNick(), activeUsers) != null) {
			if (AppController.DEBUG) Log.d("CLSLOG", "setMediaUsers - mAppController.isAudioOnly(): "+mAppController.isAudioOnly());
			if (AppController.DEBUG) Log.d("CLSLOG", "setMediaUsers - mAppController.isCameraEnabled(): "+mAppController.isCameraTurnedOn());
		}
		else {
			if (AppController.DEBUG) Log.d("CLSLOG", "setMediaUsers - ragmentInVideoCall.hideCameraPreview()");
		}
	}

	/**
	 * userListListener must be the conference fragment for the cast.
	 */
	@Override
	public void showMediaIdOnConfernceList(boolean enabled) {
		if (userListListener != null) {
			ChannelConferenceFragment userList = (ChannelConferenceFragment) userListListener;
			userList.showMediaId(enabled);
			userList.updateUserView(activeUsers, favoriteChannels, allUsers);
		}
	}
    public List<ChannelUser> favoriteUsers;
    public String currentProfileName;
    public boolean autoOpenConference;
    public ImageButton btnSwitch;
    public boolean channelDisabled;
    public boolean toggleUiState;
    public boolean audioOnly;
    public int waitTimeMs;
    public ImageButton btnListViewer;
    public TextView countText;
    public PrivateMessageFragment privateChatFragment;
    public boolean controlsVisible = false;
    public boolean hostInConference = false;
    public boolean ignoreNetworkChanges = false;
    public boolean modeSwitchedWhiteboard = false;
    public Handler retryHandler = new Handler();
    // True while an overlay fragment or dialog holds the screen orientation
    public boolean overlayShown = false;





    @Override
    public void showPrivateMessage(final String name, final boolean isGroup) {
        // A chat with oneself is ignored.
        if (mAppController.getNick().equalsIgnoreCase(name)) return;

        final ChannelUser user = findUser(name, allUsers);
        dismissDialogs();
        if (user != null) {
            // The nickname is lowercased for the fragment argument; the display name falls back to
            // the nickname.
            final String trackerNick = name.toLowerCase();

            PrivateMessageFragment chatFragment = new PrivateMessageFragment();
            Bundle args = new Bundle();
            args.putString("nick", trackerNick);
            chatFragment.setArguments(args);
            this.privateChatFragment = chatFragment;

            String displayName = user.getName();
            if (displayName == null || displayName.isEmpty()) displayName = user.getNickname();
            this.privateChatFragment.setUserName(displayName);
            this.privateChatFragment.setInsideChannel(true);

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.private_message_fragment, this.privateChatFragment);
            ft.commitAllowingStateLoss();

            controlsContainer.setVisibility(View.VISIBLE);
            // Opening the chat clears the user's unread count and re-sorts the list.
            user.setUnreadPrivateMessageCount(0);
            sortUsers();
            if (chatListener != null) {
                ((ChannelConferenceInterface) chatListener).updateUserView(activeUsers, favoriteUsers, allUsers);
            }

            final String fd = displayName;
            nameText.setText(fd);
            nameText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChannel(name, true);
                }
            });
            avatarView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openChannel(name, true);
                }
            });
            String url = AppController.instance.getAppSettings().getUserAvatarThumbUri(user.getNickname().toLowerCase());
            avatarView.setImageURI(Uri.parse(url));

            // chatTargetUser and the controller's privateChatUser mark the open conversation until
            // closeSecondaryFragment clears them.
            chatTargetUser = name;
            mAppController.privateChatUser = chatTargetUser;

            showChatPanel();
        } else {
            // A user not in this channel needs another screen: inside a channel a dialog asks to
            // leave first; otherwise the private chat screen opens at once.
            dismissDialogs();
            if ((mAppController.getChannel() != null)) {
                hideFabMenu();
                mAlertDialog = new android.app.AlertDialog.Builder(MyVideoActivity.this)
                        .setTitle("Sair do canal")
                        .setMessage("Para iniciar uma conversa com " + name + " será necessário sair deste canal. Deseja continuar?")
                        .setPositiveButton("Continuar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                closeActivity(false);

                                Intent it = new Intent(getContext(), MyPrivateMessageActivity.class);
                                it.putExtra("EXTRA_TARGET_USER", name);
                                it.putExtra("EXTRA_IS_GROUP", isGroup);
                                startActivity(it);
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create();
                if (!isFinishing()) {
                    mAlertDialog.show();
                }
            } else {
                MyDatabaseHelper.getInstance().setChatting(name, true);
                Intent it = new Intent(this, MyPrivateMessageActivity.class);
                it.putExtra("EXTRA_TARGET_USER", name);
                it.putExtra("EXTRA_IS_GROUP", isGroup);
                startActivity(it);
            }
        }
    }

    /**
     * isGroup is passed to the fragment and fromList is not read. The nickname is lowercased and
     * channel info refreshed before the profile overlay is added.
     */
    public void showProfile(String nick, boolean isGroup, boolean fromList) {
        if (isActivityFinishing()) {
            return;
        }
        hideFabMenu();
        dismissDialogs();
        currentProfileName = nick;
        mAppController.requestChannelInfo(mAppController.getChannel());
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.root, ProfileFragment.newInstance(nick.toLowerCase(), isGroup));
        ft.addToBackStack("profile_fragment");
        ft.commit();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    @Override
    public void showQuizView(Fragment fragment, String tag, boolean animate) {
        // Any quiz view with the same tag is closed first, then the new one is added, overlayShown
        // set, the quiz controller told its view is open, portrait requested and the open chats
        // reloaded.
        closeQuizView(tag);

        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (animate) {
                ft.setCustomAnimations(R.anim.slide_top_in, R.anim.slide_bottom_out,
                        R.anim.slide_top_in, R.anim.slide_bottom_out);
            }
            ft.add(R.id.root, fragment, tag);
            ft.commit();

            overlayShown = true;
            chatRoom.setViewOpen(true);

            if (!mAppController.isOrientationLocked()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

            if (activeCall != null) ((BaseChatFragment) activeCall).reload();
            if (privateChatFragment != null) privateChatFragment.reload();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void refreshModeUi(boolean changed, String mode, String nick) {
        // Flip and top share buttons appear during audio or conference; the end of this method
        // hides them again while chat is closed.
        if (mAppController.isAudioActive() || this.mAppController.isConferenceActive()) {
            flipCameraButton.setVisibility(View.VISIBLE);
            btnTop.setVisibility(View.VISIBLE);
        }

        // An audio-only channel puts the user into an audio conference.
        if (mAppController.getChannelData().isAudioOnlyEnabled()) {
            if (AppController.DEBUG) {
                Log.d("MyVideoActivity", "onChannelMode: audio conference ");
            }

            mAppController.setInConference(true);
            mAppController.setAudioOnly(true);
        }

        // The switch button shows for multi-voice channels, active conferences and own channels.
        if (mAppController.getChannelData().isMultiVoiceEnabled() || mAppController.isConferenceActive() || mAppController.isMyChannelOrCall()) {
            this.btnSwitch.setVisibility(View.VISIBLE);
        } else {
            this.btnSwitch.setVisibility(View.GONE);
        }

        if (activeCall != null) {
            ((ChannelChatFragment) this.activeCall).setEnableChat(true);
        }

        // In a moderated channel only operators and owners see the chat input; otherwise everyone
        // does, after a channel info refresh.
        if (this.mAppController.getChannelData().isModeratedEnabled()) {
            if (mAppController.isIAmOperator() || mAppController.isMyChannelOrCall()) {
                if (this.activeCall != null) {
                    this.activeCall.setChatInputVisibility(true);
                }
            } else if (this.activeCall != null) {
                this.activeCall.setChatInputVisibility(false);
            }
        } else {
            this.mAppController.requestChannelInfo(mAppController.getChannel());
            if (this.activeCall != null) {
                this.activeCall.setChatInputVisibility(true);
            }
        }

        if (changed && mode != null && nick != null && mode.equalsIgnoreCase("v")) {
            nick.equalsIgnoreCase(this.mAppController.getNick());
        }

        // Modes "o", "w" and "g" re-sort and republish the lists, refresh the header when changed,
        // and make private channels reload the operator list.
        if (mode != null && (mode.equalsIgnoreCase("o") || mode.equalsIgnoreCase("w") || mode.equalsIgnoreCase("g"))) {
            sortUsers();
            if (this.chatListener != null) {
                ((ChannelConferenceInterface) this.chatListener).updateUserView(this.activeUsers, this.favoriteUsers, this.allUsers);
            }

            if (changed) {
                this.updateChannelHeader();
            }

            if (this.mAppController.isConferenceActive()) {
                if (this.isTabSelected(Section.CONFERENCE) && isChatOpen) {
                    this.updateChannelButtons();
                }
            } else if (!this.mAppController.isAudioActive()) {
                this.showChatPanel();
            }

            if (!!this.mAppController.isChannelPrivate()) {
                this.refreshOperatorUsers();
            }
        }

        // The cloud toolbar and topic button show during a conference or while the cloud stream
        // plays.
        if (this.mAppController.isConferenceActive() || botManager.isState(BotState.CLS_STATE_BOT_PLAYING)) {
            this.bottomBar.setVisibility(View.VISIBLE);
            this.editTopicButton.setVisibility(View.VISIBLE);
        } else {
            this.bottomBar.setVisibility(View.GONE);
            this.editTopicButton.setVisibility(View.GONE);
        }

        // Text-only channels lock the chat for users who are neither operators nor in audio.
        if (this.mAppController.getChannelData().isTextOnlyEnabled() && !this.mAppController.isIAmOperator() && !this.mAppController.isAudioActive()) {
            if (this.activeCall != null) {
                this.activeCall.lockChat();
            }
        } else if (this.activeCall != null) {
            this.activeCall.unlockChat();
        }

        // No mode or "U": public channels refresh state; private ones clear the user list and
        // rebuild it from operators.
        if (mode == null || mode.equalsIgnoreCase("U")) {
            if (!this.mAppController.isChannelPrivate()) {
                this.mAppController.refreshState();
            } else {
                this.allUsers.clear();
                if (this.chatListener != null) {
                    ((ChannelConferenceInterface) this.chatListener).updateUserView(this.activeUsers, this.favoriteUsers, this.allUsers);
                }

                this.refreshOperatorUsers();
            }
        }

        // Mode "H" resets reception to media id 0 and asks to receive all media.
        if (mode != null && mode.equalsIgnoreCase("H")) {
            this.onMediaIdReceived(0);
            this.mAppController.requestSelectMediaIdRxAll();
        }

        if (this.bannerHolder != null) {
            this.bannerHolder.updateSwitches();
        }

        if (!isChatOpen) {
            flipCameraButton.setVisibility(View.GONE);
            btnTop.setVisibility(View.GONE);
            showChatPanel();
        }

        dismissDialogs();
        mAppController.refreshState();
    }

    /**
     * Returns its argument, so a caller can store and use the controller in one expression.
     */
    public static FileTransferController setFileTransfer(MyVideoActivity activity, FileTransferController transfer) {
        activity.fileTransfer = transfer;
        return transfer;
    }

    /**
     * Static forwarders let lambdas and anonymous classes call instance methods with an explicit
     * activity; each one only delegates.
     */
    public static void forwardStartTransmission(MyVideoActivity activity) {
        activity.startTransmission();
    }

    public static void forwardSetPosition(MyVideoActivity activity, long position) {
        activity.setPosition(position);
    }

    /**
     * channel, width and height are not read.
     */
    public static void forwardUpdateChannelHeader(MyVideoActivity activity, String channel, int width, int height) {
        activity.updateChannelHeader();
    }

    public static void forwardSelectUser(MyVideoActivity activity, ChannelUser tracker) {
        activity.selectUser(tracker);
    }

    /**
     * fromServer is not read.
     */
    public static void forwardRefreshModeUi(MyVideoActivity activity, boolean changed, boolean fromServer, String mode, String nick) {
        activity.refreshModeUi(changed, mode, nick);
    }

    public static void forwardStopTransmission(MyVideoActivity activity) {
        activity.stopTransmission();
    }

    public static void forwardRequestTxPermissions(MyVideoActivity activity) {
        activity.requestTxPermissions();
    }

    public static void forwardToggleTransmission(MyVideoActivity activity) {
        activity.toggleTransmission();
    }

    public static void forwardStartCloudSession(MyVideoActivity activity) {
        activity.startCloudSession();
    }

    public static void forwardPauseRecording(MyVideoActivity activity) {
        activity.pauseRecording();
    }

    public static void forwardPlayCloudStream(MyVideoActivity activity) {
        activity.playCloudStream();
    }

    public static void forwardPauseCloudStream(MyVideoActivity activity) {
        activity.pauseCloudStream();
    }

    public static void forwardStopCloudSession(MyVideoActivity activity) {
        activity.stopCloudSession();
    }

    public static void forwardExitConference(MyVideoActivity activity) {
        activity.exitConference();
    }

    public static void forwardAttachToService(MyVideoActivity activity) {
        activity.attachToService();
    }

    public static void forwardClearConference(MyVideoActivity activity) {
        activity.clearConference();
    }

    public static void forwardShowPhoneStateFragment(MyVideoActivity activity) {
        activity.showPhoneStateFragment();
    }

    public static void forwardHideOverlay(MyVideoActivity activity) {
        activity.hideOverlay();
    }

    public static void forwardCloseSecondaryFragment(MyVideoActivity activity) {
        activity.closeSecondaryFragment();
    }

    public static void forwardEnterPrivateMode(MyVideoActivity activity) {
        activity.enterPrivateMode();
    }

    public static void forwardPostDelayedRefresh(MyVideoActivity activity) {
        activity.postDelayedRefresh();
    }

    public static void forwardHideFloatingMenu(MyVideoActivity activity) {
        activity.hideFabMenu();
    }

    /**
     * Each delegate hides its overlay over 500 ms.
     */
    public void clearCloudListeners() {
        if (delegateList != null && !delegateList.isEmpty()) {
            for (Object fragment : delegateList) {
                if (fragment != null) {
                    ((ChannelActivityInterface) fragment).onHideOverlay(500);
                }
            }
        }
    }

    /**
     * Reports autoOpenConference, which hideBottomView sets when the chat is collapsed.
     */
    @Override
    public boolean isFullScreen() {
        return autoOpenConference;
    }

    /**
     * Each delegate shows its overlay over 300 ms; stopTransmission calls this.
     */
    public void notifyCloudListeners() {
        if (delegateList == null || delegateList.isEmpty()) return;

        for (Object fragment : delegateList) {
            if (fragment != null) {
                ((ChannelActivityInterface) fragment).onShowOverlay(300);
            }
        }
    }

    /**
     * The topic when known, else the formatted channel id.
     */
    public String getDisplayName() {
        return (channelName != null && !channelName.isEmpty()) ? channelName : mAppController.getChannelFormatted(mAppController.getChannel());
    }

    public boolean isChatVisible() {
        return chatPanel.getVisibility() == View.VISIBLE;
    }

    public boolean isOpenState() {
        return audioMuted;
    }

    @Override
    public void lockTabPaging() {
        chatPager.setPagingEnabled(false);
    }

    /**
     * Refreshes the settings switches one second later on the main looper.
     */
    public final void postDelayedRefresh() {
        new Handler(Looper.getMainLooper()).postDelayed(
                this::refreshMediaController, 1000L);
    }

    public void refreshMediaController() {
        if (bannerHolder != null) {
            bannerHolder.updateSwitches();
        }
    }

    public void onTransitionEnd() {
    }

    /**
     * Pattern of the cloud actions: lock the buttons, send the command, and on success or error
     * unlock them through refreshCloudState; errors also toast the message.
     */
    public final void pauseCloudStream() {
        if (AppController.DEBUG) {
            Log.d("CLOUDSTREAMLOG", "clsPause");
        }

        lockClsControlsNow();

        botManager.sendCommand(CommandType.PAUSE, new Callback() {
            @Override
            public void onError(com.google.firebase.crashlytics.internal.metadata.RequestError error) {
                Toast.makeText(MyVideoActivity.this, String.valueOf(error.message), Toast.LENGTH_SHORT).show();
                refreshCloudState();
            }

            @Override
            public void onSuccess(Object result) {
                refreshCloudState();
            }
        });
    }

    /**
     * Uses sendAction rather than sendCommand; on success the recording timer stops, freezing the
     * count at the paused value.
     */
    public final void pauseRecording() {
        if (AppController.DEBUG) {
            Log.d("CLOUDSTREAMLOG", "clsPauseRecord");
        }

        lockClsControlsNow();

        botManager.sendAction(CommandType.PAUSE, new Callback() {
            @Override
            public void onError(com.google.firebase.crashlytics.internal.metadata.RequestError error) {
                Toast.makeText(MyVideoActivity.this, String.valueOf(error.message), Toast.LENGTH_SHORT).show();
                refreshCloudState();
            }

            @Override
            public void onSuccess(Object result) {
                refreshCloudState();
                recordingTimerHandler.removeCallbacks(recordingTimerRunnable);
            }
        });
    }

    @Override
    public QuizController getQuizController() {
        return chatRoom;
    }

    /**
     * A paused stream resumes; any other state starts playing with the flag false.
     */
    public final void playCloudStream() {
        if (AppController.DEBUG) {
            Log.d("CLOUDSTREAMLOG", "clsPlay");
        }

        lockClsControlsNow();

        if (botManager.isState(BotState.CLS_STATE_BOT_PLAYING_PAUSED)) {
            botManager.sendCommand(CommandType.RESUME, new Callback() {
                @Override
                public void onError(com.google.firebase.crashlytics.internal.metadata.RequestError error) {
                    Toast.makeText(MyVideoActivity.this, String.valueOf(error.message), Toast.LENGTH_SHORT).show();
                    refreshCloudState();
                }

                @Override
                public void onSuccess(Object result) {
                    refreshCloudState();
                }
            });
        } else {
            botManager.play(false, new Callback() {
                @Override
                public void onError(com.google.firebase.crashlytics.internal.metadata.RequestError error) {
                    Toast.makeText(MyVideoActivity.this, String.valueOf(error.message), Toast.LENGTH_SHORT).show();
                    refreshCloudState();
                }

                @Override
                public void onSuccess(Object result) {
                    refreshCloudState();
                }
            });
        }
    }

    public final void startRecording() {
        if (AppController.DEBUG) {
            Log.d("CLOUDSTREAMLOG", "clsRecord");
        }

        lockClsControlsNow();

        // Show the recording state at once and roll back if the request fails
        final BotState previousState = botManager.state;
        botManager.setState(BotState.CLS_STATE_BOT_RECORDING);
        botManager.sendAction(CommandType.START, new Callback() {
            @Override
            public void onError(com.google.firebase.crashlytics.internal.metadata.RequestError error) {
                Toast.makeText(MyVideoActivity.this, String.valueOf(error.message), Toast.LENGTH_SHORT).show();
                botManager.setState(previousState);
                refreshCloudState();
            }

            @Override
            public void onSuccess(Object result) {
                refreshCloudState();
                // The timer restarts at zero: removeCallbacks drops an old tick and post starts a
                // new one showing 0:00:00.
                recordingTimerHandler.removeCallbacks(recordingTimerRunnable);
                recordingSeconds = 0L;
                recordingTimerHandler.post(recordingTimerRunnable);
            }
        });
    }

    public TxMode getTxMode() {
        if (AppController.DEBUG) {
            Log.v("MyVideoActivity", "getTxMode() - currentTxMode: " + txMode.name());
        }
        return txMode;
    }

    /**
     * Counting continues from recordingSeconds, which pauseRecording does not reset.
     */
    public final void resumeRecording() {
        if (AppController.DEBUG) {
            Log.d("CLOUDSTREAMLOG", "clsResumeRecord");
        }

        lockClsControlsNow();

        botManager.sendAction(CommandType.RESUME, new Callback() {
            @Override
            public void onError(com.google.firebase.crashlytics.internal.metadata.RequestError error) {
                Toast.makeText(MyVideoActivity.this, String.valueOf(error.message), Toast.LENGTH_SHORT).show();
                refreshCloudState();
            }

            @Override
            public void onSuccess(Object result) {
                refreshCloudState();
                recordingTimerHandler.post(recordingTimerRunnable);
            }
        });
    }

    /**
     * Shows the slow-connection dialog for quizzes on the UI thread, skipped while finishing.
     */
    @Override
    public void showQuizNetworkFail() {
        if (isFinishing()) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFinishing()) return;

                AlertDialog.Builder builder = new AlertDialog.Builder(MyVideoActivity.this);
                View view = getLayoutInflater().inflate(R.layout.fragment_quiz_slow_connection, null);
                Button btnClose = (Button) view.findViewById(R.id.btn_close);
                builder.setView(view);
                builder.setCancelable(false);

                try {
                    // overlayShown is true while the dialog is open; the close button clears it,
                    // releases orientation and dismisses.
                    final AlertDialog dialogRef = builder.show();
                    overlayShown = true;

                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            overlayShown = false;
                            if (!mAppController.isOrientationLocked()) {
                                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                            }
                            dialogRef.dismiss();
                        }
                    });
                } catch (Exception e) {
                    // ignore
                }

                // Portrait is requested after show, even when showing failed.
                if (!mAppController.isOrientationLocked()) {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }

                if (activeCall != null) ((BaseChatFragment) activeCall).reload();
                if (privateChatFragment != null) privateChatFragment.reload();
            }
        });
    }
    public boolean overlayVisible;
    public ImageButton btnCamera;
    public boolean controlsOverlayVisible;
    public String pendingChannel;
    public boolean paused;
    public int selectedPage;
    public Runnable hideOverlayRunnable;
    public Runnable pendingRunnable;
    public ImageButton btnControls;
    public ImageButton btnMicrophone;
    public ChannelChatInterface roomFragment;
    public MediaCallback panelController;
    public boolean inPip = false;
    public boolean fullScreen = false;
    public boolean txInitPending = false;
    public Handler overlayHandler = new Handler();
    public Handler controlsHandler = new Handler();
    public String inviteMessage = "";
    public boolean autoStarted = false;
    public boolean startMuted = false;
    public boolean dialogShowing = false;
    public boolean txStarted = false;
    public AlertDialog requirementsDialog = null;
    public AlertDialog matchesDialog = null;
    public PermissionListener phoneStatePermissionCallback = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            MyVideoActivity.this.mAppController.restartAudioInput();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    };


    /**
     * Sends STOP for the cloud playback; wired to the stop button in onResume.
     */
    public final void startCloudSession() {
        if (AppController.DEBUG) {
            Log.d("CLOUDSTREAMLOG", "clsStop");
        }
        lockClsControlsNow();
        botManager.sendCommand(CommandType.STOP, new Callback() {
            @Override
            public void onError(com.google.firebase.crashlytics.internal.metadata.RequestError error) {
                Toast.makeText(MyVideoActivity.this, String.valueOf(error.message), Toast.LENGTH_SHORT).show();
                MyVideoActivity.this.refreshCloudState();
            }

            @Override
            public void onSuccess(Object result) {
                MyVideoActivity.this.refreshCloudState();
            }
        });
    }

    /**
     * Ends the recording with stop(false); on success the result is the recording's value, cast to
     * String.
     */
    public final void stopCloudSession() {
        if (AppController.DEBUG) {
            Log.d("CLOUDSTREAMLOG", "clsStopRecord");
        }
        lockClsControlsNow();
        botManager.stop(false, new Callback() {
            @Override
            public void onError(com.google.firebase.crashlytics.internal.metadata.RequestError error) {
                Toast.makeText(MyVideoActivity.this, String.valueOf(error.message), Toast.LENGTH_SHORT).show();
                MyVideoActivity.this.refreshCloudState();
            }

            @Override
            public void onSuccess(Object result) {
                String url = (String) result;
                MyVideoActivity.this.refreshCloudState();
                MyVideoActivity activity = MyVideoActivity.this;
                activity.recordingTimerHandler.removeCallbacks(activity.recordingTimerRunnable);
                // sendMessage2 runs before recordingSeconds is reset, because it reads the elapsed
                // seconds as the recording's duration.
                MyVideoActivity.this.sendMessage2(url);
                MyVideoActivity.this.recordingSeconds = 0L;
            }
        });
    }

    /**
     * Closes the menu without animation and hides both the menu and the single FAB.
     */
    public final void hideFabMenu() {
        fabMenu.close(false);
        fab.setVisibility(View.GONE);
        fabMenu.setVisibility(View.GONE);
    }

    @Override
    public PollController getPollController() {
        return connectionTask;
    }

    /**
     * Fades chatPanel to alpha 0 over 500 ms after cancelling any view animation; only when the
     * fade ends is it set GONE and overlayVisible cleared.
     */
    public final void hideOverlay() {
        try {
            if (chatPanel.getAnimation() != null) {
                chatPanel.getAnimation().cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        chatPanel.animate().alpha(0.0F).setDuration(500L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (AppController.DEBUG) {
                    Log.d("ADLOG", "hideOverlay: onAnimationEnd");
                }
                MyVideoActivity.this.chatPanel.setVisibility(View.GONE);
                MyVideoActivity.this.overlayVisible = false;
            }
        });
        // The pending auto-hide is cancelled, since the overlay is already hiding.
        overlayHandler.removeCallbacks(hideOverlayRunnable);
    }

    public void onStreamIdle() {}

    /**
     * Same fade for hoverPanel; GONE is skipped while orientation is locked, leaving the panel
     * transparent but still laid out.
     */
    public final void hideControlsOverlay() {
        try {
            if (hoverPanel.getAnimation() != null) {
                hoverPanel.getAnimation().cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        hoverPanel.animate().alpha(0.0F).setDuration(500L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                if (AppController.DEBUG) {
                    Log.d("ADLOG", "hideOverlay: onAnimationEnd");
                }
                MyVideoActivity activity = MyVideoActivity.this;
                if (!activity.mAppController.isOrientationLocked()) {
                    activity.hoverPanel.setVisibility(View.GONE);
                }
                MyVideoActivity.this.controlsOverlayVisible = false;
            }
        });
        controlsHandler.removeCallbacks(hideControlsRunnable);
    }

    /**
     * Closing the phone-state explanation asks for READ_PHONE_STATE; a grant restarts audio input.
     */
    @Override
    public void onPhoneStatePermissionFragmentClose() {
        requestPermission(phoneStatePermissionCallback, "android.permission.READ_PHONE_STATE");
    }

    public void hideTopView() {
        if (AppController.DEBUG) {
            Log.d("RESIZELOG", "hideTopView");
        }
        contentContainer.setVisibility(View.GONE);
    }

    /**
     * Non-video transmission start: prepares the controller, then redraws buttons and switches on
     * the UI thread.
     */
    public final void initTx() {
        if (AppController.DEBUG) {
            Log.d("MyVideoActivity", "initTx()");
        }
        mAppController.prepareTx();
        txInitPending = false;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyVideoActivity.this.showTxButtons();
                ChannelOptionsInterface holder = MyVideoActivity.this.bannerHolder;
                if (holder != null) {
                    holder.updateSwitches();
                }
                MyVideoActivity.updateTxViews(MyVideoActivity.this);
                // Both screen modes lower the video tx profile.
                if (MyVideoActivity.this.getTxMode() == TxMode.SCREEN
                        || MyVideoActivity.this.getTxMode() == TxMode.SCREEN_CAMERA) {
                    AppController controller = MyVideoActivity.this.mAppController;
                    controller.decreaseVideoTxProfile();
                }
                MyVideoActivity activity = MyVideoActivity.this;
                // startMuted clicks the microphone button once, so its own click handler does the
                // muting.
                if (activity.startMuted) {
                    ImageButton microphone = activity.btnMicrophone;
                    if (microphone != null) {
                        microphone.performClick();
                    }
                }
            }
        });
    }

    /**
     * The view must be an ImageButton; highlighted tints it accent, otherwise white.
     */
    public final void setButtonHighlighted(View view, boolean highlighted) {
        ((ImageButton) view)
                .setColorFilter(ContextCompat.getColor(this, highlighted ? R.color.accentColor : R.color.white));
    }

    public void onChatMessage(String message) {
        showChatMessage(message, false);
    }

    /**
     * Shows the poll matches dialog on the UI thread, replacing an earlier one, and keeps portrait
     * while it is open.
     */
    public void createMatchMessage(String skey, long date, boolean hasMatches) {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MyVideoActivity.this.isFinishing()) {
                    return;
                }
                AlertDialog dialog = MyVideoActivity.this.matchesDialog;
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {}
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MyVideoActivity.this,
                        R.style.DialogTransparent);
                View view = MyVideoActivity.this.getLayoutInflater()
                        .inflate(R.layout.fragment_poll_open_matches, null);
                Button closeButton = (Button) view.findViewById(R.id.btn_close);
                Button openMatchesButton = (Button) view.findViewById(R.id.btn_open_matches);
                TextView messageView = (TextView) view.findViewById(R.id.message);
                // Without matches the empty text replaces the layout's and the open button hides;
                // with matches and a date the text embeds date and time; with matches and date 0
                // the layout's own text stays.
                if (!hasMatches) {
                    messageView.setText(MyVideoActivity.this.getString(R.string.poll_open_empty_matches_dialog_message));
                    openMatchesButton.setVisibility(View.GONE);
                } else if (date != 0L) {
                    String dateText = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault())
                            .format(Long.valueOf(date));
                    // 24-hour devices get "HH:mm", or "kk:mm" on API 17 and older; 12-hour devices
                    // get "hh:mm a". A time of 14:05 shows "14:05" or "02:05 PM".
                    String timePattern = android.text.format.DateFormat.is24HourFormat(MyVideoActivity.this)
                            ? Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "kk:mm" : "HH:mm" : "hh:mm a";
                    String dateTime = dateText.concat(" ")
                            .concat(android.text.format.DateFormat.format(timePattern, date).toString());
                    messageView.setText(String.format(MyVideoActivity.this.getString(R.string.poll_open_matches_dialog_message_with_date),
                            dateTime));
                }
                builder.setView(view);
                builder.setCancelable(false);
                try {
                    // dialogShowing stays true until one of the buttons is pressed.
                    MyVideoActivity.this.matchesDialog = builder.show();
                    MyVideoActivity.this.dialogShowing = true;
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MyVideoActivity activity = MyVideoActivity.this;
                            activity.dialogShowing = false;
                            if (!activity.mAppController.isOrientationLocked()) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                            }
                            MyVideoActivity.this.matchesDialog.dismiss();
                        }
                    });
                    openMatchesButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View clicked) {
                            MyVideoActivity activity = MyVideoActivity.this;
                            activity.dialogShowing = false;
                            if (!activity.mAppController.isOrientationLocked()) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                            }
                            MyVideoActivity.this.matchesDialog.dismiss();
                            // The matches screen receives the poll key as EXTRA_SKEY.
                            Intent intent = new Intent(MyVideoActivity.this, MatchesActivity.class);
                            intent.putExtra("EXTRA_SKEY", skey);
                            MyVideoActivity.this.startActivity(intent);
                        }
                    });
                } catch (Exception e) {}
                // Keep portrait while the dialog is shown
                MyVideoActivity activity = MyVideoActivity.this;
                if (!activity.mAppController.isOrientationLocked()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ChannelChatInterface room = MyVideoActivity.this.roomFragment;
                if (room != null) {
                    ((BaseChatFragment) room).closeKeyboard();
                }
                BaseChatFragment chat = MyVideoActivity.this.chatFragment;
                if (chat != null) {
                    chat.closeKeyboard();
                }
            }
        });
    }

    /**
     * When the controller accepts the new name, the owner's list entry and header are refreshed
     * and the lists republished.
     */
    public void onChannelUpdated(String channel, String name) {
        if (mAppController.updateChannel(channel, name)) {
            refreshChannel(channel, allUsers);
            refreshChannelList();
            ChannelConferenceInterface listener = this.userListListener;
            if (listener != null) {
                List<ChannelUser> favorites = favoriteChannels;
                List<ChannelUser> active = activeUsers;
                List<ChannelUser> all = allUsers;
                listener.updateUserView(active, favorites, all);
            }
        }
    }

    /**
     * Every row starts hidden; a required item shows its row with the ok or missing mark depending
     * on whether it is in missing, and the location row also shows a spinner while a location
     * request runs.
     */
    @Override
    public void showPollMissingRequirementsDialog(Set<PollController.PollRequirements> required,
                                              Set<PollController.PollRequirements> missing) {
        if (isFinishing()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MyVideoActivity.this.isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MyVideoActivity.this,
                        R.style.DialogTransparent);
                View view = MyVideoActivity.this.getLayoutInflater()
                        .inflate(R.layout.fragment_poll_missing_requirements, null);
                Button closeButton = (Button) view.findViewById(R.id.btn_close);
                Button profileButton = (Button) view.findViewById(R.id.btn_go_profile);
                View genderView = view.findViewById(R.id.gender);
                View genderOk = view.findViewById(R.id.gender_ok);
                View genderMissing = view.findViewById(R.id.gender_missing);
                View ageView = view.findViewById(R.id.age);
                View ageOk = view.findViewById(R.id.age_ok);
                View ageMissing = view.findViewById(R.id.age_missing);
                View locationView = view.findViewById(R.id.location);
                View locationOk = view.findViewById(R.id.location_ok);
                View locationMissing = view.findViewById(R.id.location_missing);
                View requestingLocationView = view.findViewById(R.id.requesting_location);
                genderView.setVisibility(View.GONE);
                genderOk.setVisibility(View.GONE);
                genderMissing.setVisibility(View.GONE);
                ageView.setVisibility(View.GONE);
                ageOk.setVisibility(View.GONE);
                ageMissing.setVisibility(View.GONE);
                locationView.setVisibility(View.GONE);
                locationOk.setVisibility(View.GONE);
                locationMissing.setVisibility(View.GONE);
                requestingLocationView.setVisibility(View.GONE);
                if (required.contains(PollController.PollRequirements.GENDER)) {
                    genderView.setVisibility(View.VISIBLE);
                    if (missing.contains(PollController.PollRequirements.GENDER)) {
                        genderMissing.setVisibility(View.VISIBLE);
                    } else {
                        genderOk.setVisibility(View.VISIBLE);
                    }
                }
                if (required.contains(PollController.PollRequirements.AGE)) {
                    ageView.setVisibility(View.VISIBLE);
                    if (missing.contains(PollController.PollRequirements.AGE)) {
                        ageMissing.setVisibility(View.VISIBLE);
                    } else {
                        ageOk.setVisibility(View.VISIBLE);
                    }
                }
                if (required.contains(PollController.PollRequirements.LOCATION)) {
                    locationView.setVisibility(View.VISIBLE);
                    if (missing.contains(PollController.PollRequirements.LOCATION)) {
                        locationMissing.setVisibility(View.VISIBLE);
                    } else {
                        locationOk.setVisibility(View.VISIBLE);
                    }
                    if (MyVideoActivity.this.mAppController.isRequestingLocation()) {
                        requestingLocationView.setVisibility(View.VISIBLE);
                    }
                }
                builder.setView(view);
                builder.setCancelable(false);
                // Any earlier requirements dialog is dismissed before the new one shows.
                AlertDialog dialog = MyVideoActivity.this.requirementsDialog;
                if (dialog != null) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {}
                }
                try {
                    MyVideoActivity.this.requirementsDialog = builder.show();
                    MyVideoActivity.this.dialogShowing = true;
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MyVideoActivity activity = MyVideoActivity.this;
                            activity.dialogShowing = false;
                            if (!activity.mAppController.isOrientationLocked()) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                            }
                            AlertDialog dialog = MyVideoActivity.this.requirementsDialog;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            // Either button ends the poll through setPollActive(false); the
                            // profile button also opens profile editing.
                            MyVideoActivity.this.setPollActive(false);
                        }
                    });
                    profileButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            MyVideoActivity activity = MyVideoActivity.this;
                            activity.dialogShowing = false;
                            if (!activity.mAppController.isOrientationLocked()) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                            }
                            AlertDialog dialog = MyVideoActivity.this.requirementsDialog;
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                            MyVideoActivity.this.setPollActive(false);
                            Intent intent = new Intent(MyVideoActivity.this, ProfileActivity.class);
                            intent.putExtra("EXTRA_EDIT_PROFILE", true);
                            MyVideoActivity.this.startActivity(intent);
                        }
                    });
                } catch (Exception e) {}
                // Keep portrait while the dialog is shown
                MyVideoActivity activity = MyVideoActivity.this;
                if (!activity.mAppController.isOrientationLocked()) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                ChannelChatInterface room = MyVideoActivity.this.roomFragment;
                if (room != null) {
                    ((BaseChatFragment) room).closeKeyboard();
                }
                BaseChatFragment chat = MyVideoActivity.this.chatFragment;
                if (chat != null) {
                    chat.closeKeyboard();
                }
            }
        });
    }

    @Override
    public void onStateChanged() {
        // Cloud state changes from the controller redraw the toolbar.
        updateClsControls();
    }

    public void onServerMessage(String message, boolean isError) {
        if (isError) {
            Toast.makeText(this, R.string.dialog_server_error, Toast.LENGTH_LONG).show();
        }
    }

    public void setChatListener(ChannelAudienceInterface chatListener) {
        this.chatListener = chatListener;
    }

    /**
     * The conference page gets the current lists as soon as it attaches.
     */
    @Override
    public void onChannelAConferenceFragmentAttach(ChannelConferenceInterface userListListener) {
        this.userListListener = userListListener;
        try {
            refreshChannels(false, null, null);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The settings page gets the lists republished when it attaches.
     */
    @Override
    public void onChannelOptionsFragmentAttach(ChannelOptionsInterface bannerHolder) {
        this.bannerHolder = bannerHolder;
        try {
            refreshChannels(false, null, null);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setTxMode(TxMode txMode) {
        if (AppController.DEBUG) {
            Log.v("MyVideoActivity",
                    new StringBuilder("setTxMode() - currentTxMode: ").append(this.txMode.name()).append(" - new txMode: ")
                    .append(txMode.name()).toString());
        }
        this.txMode = txMode;
    }

    public void setPanelController(MediaCallback panelController) {
        this.panelController = panelController;
    }

    @Override
    public void unlockTabPaging() {
        chatPager.setPagingEnabled(true);
    }

    /**
     * Shows chatPanel and fades it to alpha 1 over 300 ms, then schedules hideOverlayRunnable
     * after hideDelay: with 3000 the overlay stays about 3.3 s from the call.
     */
    public final void showOverlay(long hideDelay) {
        overlayHandler.removeCallbacks(hideOverlayRunnable);
        chatPanel.setVisibility(View.VISIBLE);
        try {
            if (chatPanel.getAnimation() != null) {
                chatPanel.getAnimation().cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        chatPanel.animate().alpha(1.0F).setDuration(300L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animator) {
                super.onAnimationEnd(animator);
                MyVideoActivity activity = MyVideoActivity.this;
                activity.overlayVisible = true;
                activity.overlayHandler.removeCallbacks(activity.hideOverlayRunnable);
                // Hide the overlay again after the given delay
                activity.overlayHandler.postDelayed(activity.hideOverlayRunnable, hideDelay);
            }
        });
    }

    public void onOpenChannel(String channel, boolean flag) {
        openChannel(channel, flag);
    }

    @Override
    public void onChannelBanUserListFragmentAttach(ChannelAudienceInterface bottomListener) {
        this.bottomListener = bottomListener;
    }

    public String getScreenName() {
        return "ppcs/channel";
    }

    /**
     * Builds the invite dialog in code; margins scale with density: at 3.0, 24 dp is 72 px across,
     * 6 dp is 18 px vertically, and the label gets 48 px above and -18 px below so it sits close
     * to the field.
     */
    public final void showInviteFollowersDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.invite_followers));
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText messageInput = new EditText(this);
        messageInput.setInputType(InputType.TYPE_CLASS_TEXT);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        float density = getResources().getDisplayMetrics().density;
        int horizontalMargin = (int) (24.0F * density);
        int verticalMargin = (int) (6.0F * density);
        params.setMargins(horizontalMargin, verticalMargin, horizontalMargin, verticalMargin);
        messageInput.setLayoutParams(params);
        messageInput.setText(inviteMessage);
        LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        labelParams.setMargins(horizontalMargin, (int) (16.0F * density), horizontalMargin, (int) (density * -6.0F));
        TextView label = new TextView(this);
        label.setText(String.format("%s :", getString(R.string.message)));
        layout.addView(label, labelParams);
        layout.addView(messageInput, params);
        new TextView(this);
        builder.setView(layout);
        builder.setPositiveButton(getString(R.string.send), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String message = messageInput.getText().toString();
                AppController controller = MyVideoActivity.this.mAppController;
                // The channel password is sent only for private channels; the only feedback is a
                // toast when the request fails.
                controller.getMyServicesController().notifyChannelFollowers(controller.getChannel(),
                        controller.isChannelPrivate() ? controller.getChannelPwd() : null, message,
                        AppController.instance.getCurrentTimeMillis(), new ResponseListener() {
                    public void onSuccess(Object result, NotificationType request) {}

                    public void onError(ResponseError error, Object result, NotificationType request) {
                        MyVideoActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Toast.makeText(MyVideoActivity.this,
                                            R.string.only_channel_admin_error_message, Toast.LENGTH_LONG).show();
                                } catch (Exception e) {}
                            }
                        });
                    }
                });
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public void clearFirstListener(){
        this.chatListener = null;
    }

    @Override
    public void onChannelBanUserListFragmentDetach(){
        this.bottomListener = null;
    }

    public ImageButton btnOverlay;
    public ImageButton auxButton;
    public ImageButton toolButton;
    public int selectedIndex = 0;
    public boolean clsLocked = false;


    /**
     * Shows hoverPanel, fades it in over 300 ms, then schedules hideRunnable, which hides the FAB
     * menu, after delayMs; a delay of 0 or less leaves it scheduled for nothing.
     */
    public final void setTimeout(final long delayMs){
        uiHandler.removeCallbacks(hideRunnable);
        hoverPanel.setVisibility(View.VISIBLE);
        try {
            if (hoverPanel.getAnimation() != null) {
                hoverPanel.getAnimation().cancel();
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // start animation
        hoverPanel.animate()
                .alpha(1f)
                .setDuration(300)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        controlsVisible = true;
                        uiHandler.removeCallbacks(hideRunnable);
                        if (delayMs > 0) {
                            uiHandler.postDelayed(hideRunnable, delayMs);
                        }
                    }
                });
    }

    public void openChannel(String channelItem, boolean userInitiated){
        // Opens the profile of the given item, marked as not a group.
        openProfile(channelItem, userInitiated, false);
    }

    /**
     * Republishes the three lists to the conference page, which must be a
     * ChannelConferenceFragment for the cast.
     */
    public void notifyListsChanged() {
        ChannelConferenceInterface listener = userListListener;
        if (listener != null) {
            List<ChannelUser> am = activeUsers;
            List<ChannelUser> cm = favoriteChannels;
            List<ChannelUser> wm = allUsers;
            ((ChannelConferenceFragment)listener).updateUserView(am, cm, wm);
        }
    }

    /**
     * Before Android M isWiredHeadsetOn is used; from M on, output devices are scanned for a wired
     * headset or wired headphones, and anything else counts as none.
     */
    public final boolean isHeadsetConnected() {
        if (audioManager == null)
            return false;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return audioManager.isWiredHeadsetOn();
        } else {
            final AudioDeviceInfo[] audioDevices = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
            for (int i = 0; i < audioDevices.length; i++) {
                AudioDeviceInfo device = audioDevices[i];
                if (device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADSET
                        || device.getType() == AudioDeviceInfo.TYPE_WIRED_HEADPHONES) {
                    return true;
                }
            }
            return false;
        }
    }

    public void onMediaIdReceived(int mediaId) {
        if (AppController.DEBUG) {
            Log.d("MyVideoActivity", "onMessageMediaIdRx - mediaId: " + mediaId);
        }
        // videoFragment must already be set, because there is no null check here, unlike in
        // isInConference. The flag is true only for mediaId 0.
        videoFragment.selectMedia(Long.valueOf(mediaId), mediaId == 0);
        setMediaIdRx(mediaId);
    }

    /**
     * Formats a millisecond count: 3725000 gives 3725 s, 1 hour, 2 minutes, 5 seconds, shown as
     * "1:02:05" when the tribune lasts an hour or more and "2:05" otherwise, dropping the hour.
     */
    public final void setPosition(long counterMs) {
        long seconds = counterMs / 1000L;
        long hours = seconds / 3600L;
        seconds -= hours * 3600L;
        long mins = seconds / 60L;
        seconds -= mins * 60L;
        String text = this.countdownSeconds < 3600
                ? String.format(Locale.ENGLISH, "%d:%02d", mins, seconds)
                : String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, mins, seconds);
        this.countdownView.setText(text);
    }

    /**
     * Collapses the chat panel and marks the screen full (autoOpenConference), showing the
     * overlays briefly.
     */
    public void hideBottomView(boolean preserve) {
        if (AppController.DEBUG){
            Log.d("RESIZELOG", "hideBottomView");
        }

        // Without preserve, a call while already collapsed does nothing.
        if (autoOpenConference && !preserve) return;

        if (this.activeCall != null){
            ((BaseChatFragment)this.activeCall).closeKeyboard();
        }

        autoOpenConference = true;
        this.closeBottomViewButton.setImageResource(R.drawable.ic_fullscreen_exit_white_18dp);
        try {
            Configuration config = getResources().getConfiguration();
            // Weight 0 with size 0 collapses the chat panel in either orientation.
            LinearLayout.LayoutParams params = config.orientation == Configuration.ORIENTATION_PORTRAIT ?
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 0) :
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 0);
            this.leftPanel.setLayoutParams(params);
            showOverlay(1500L);
            setTimeout(3000L);
        }
        catch (NullPointerException ex){
            ex.printStackTrace();
        }
        hideControlsOverlay();
    }

    /**
     * True only while the video fragment exists and is visible.
     */
    public boolean isInConference() {
        return videoFragment != null?videoFragment.isVisible():false;
    }

    public void lockClsControlsNow(){
        lockClsControls(false);
    }

    /**
     * Disables and dims the six cloud buttons to half alpha; the menu button stays enabled.
     */
    public void lockClsControls(boolean permanent) {
        if (AppController.DEBUG){
            Log.d("CLSLOG", "lockClsControls");
        }
        // Only a permanent lock survives refreshCloudState; setSharing(true) lifts it.
        if (permanent) clsLocked = true;
        botPlayButton.setEnabled(false);
        pauseButton.setEnabled(false);
        stopButton.setEnabled(false);
        recordButton.setEnabled(false);
        recordPauseButton.setEnabled(false);
        recordStopButton.setEnabled(false);

        botPlayButton.setAlpha(0.5f);
        pauseButton.setAlpha(0.5f);
        stopButton.setAlpha(0.5f);
        recordButton.setAlpha(0.5f);
        recordPauseButton.setAlpha(0.5f);
        recordStopButton.setAlpha(0.5f);
    }

    /**
     * Stores whether the own camera preview is selected; isSelectedMyCamPreview returns it.
     */
    public void setCameraOn( boolean chatVisible){
        this.chatVisible = chatVisible;
    }

    public void onTouchActivity(){
        // Outside audio-only, any touch shows both overlays for 3 s.
        if (!audioOnly) {
            showOverlay(3000L);
            setTimeout(3000L);
        }
    }

    public final void updateBadges() {
        // The chat badge hides when the chat tab is selected or the count is 0 or less, and
        // opening the tab resets activeSlot.
        if (isTabSelected(Section.CHAT) || activeSlot <= 0) {
            logoView.setVisibility(View.INVISIBLE);
            activeSlot = 0;
        } else {
            logoView.setVisibility(View.VISIBLE);
        }
        // && binds tighter than ||, so the conference badge hides when that tab is selected or
        // when both counts are 0 or less; hiding resets retryCount but not retryCount2.
        if (isTabSelected(Section.CONFERENCE) || retryCount2 <= 0 && retryCount <= 0) {
            logoView2.setVisibility(View.INVISIBLE);
            retryCount = 0;
        } else {
            logoView2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With disableMic false, a permanent lock keeps the buttons disabled; true clears that lock
     * first. Either way the six buttons and the menu are then enabled at full alpha.
     */
    public void setSharing(boolean disableMic) {
        if (AppController.DEBUG){
            Log.d("CLSLOG", "unlockClsControls");
        }
        if (clsLocked && !disableMic) {
            return;
        } else {
            if (disableMic){
                clsLocked = false;
            }
        }

        botPlayButton.setEnabled(true);
        pauseButton.setEnabled(true);
        stopButton.setEnabled(true);
        recordButton.setEnabled(true);
        recordPauseButton.setEnabled(true);
        recordStopButton.setEnabled(true);
        botMenuButton.setEnabled(true);

        botPlayButton.setAlpha(1.0f);
        pauseButton.setAlpha(1.0f);
        stopButton.setAlpha(1.0f);
        recordButton.setAlpha(1.0f);
        recordPauseButton.setAlpha(1.0f);
        recordStopButton.setAlpha(1.0f);
        botMenuButton.setAlpha(1.0f);
    }

    /**
     * Same overlay pattern, without the finishing check or the keyboard hide.
     */
    public final void showPhoneStateFragment() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0){
            getSupportFragmentManager().popBackStack();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.root, new PhoneStatePermissionFragment());
        ft.addToBackStack("phone_state_fragment");
        ft.commit();
    }

    /**
     * The checkbox writes its state under the given preference key in the shared preferences file
     * each time it changes.
     */
    public final View createNotDisplayAgainView(final String preference) {
        View checkBoxView = View.inflate(this, R.layout.dialog_checkbox, null);
        CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean value;
                SharedPreferences.Editor editor = MyVideoActivity.this.getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE).edit();
                if (isChecked) {
                    value = true;
                } else {
                    value = false;
                }
                editor.putBoolean(preference, value);
                editor.apply();
            }
        });
        checkBox.setText(R.string.not_display_again);
        return checkBoxView;
    }

    /**
     * Stores the finished recording in the cloud playlist with a label and the elapsed seconds,
     * then asks whether to add it to the playlist.
     */
    public final void sendMessage2(final String annotation) {
        DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
        // Same pattern choice as createMatchMessage, with seconds.
        String format = android.text.format.DateFormat.is24HourFormat(this) ? (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1 ? "kk:mm:ss" : "HH:mm:ss") : "hh:mm:ss a";
        // The label is the short date, the time and the topic separated by spaces.
        String toastMessage = String.format("%s %s %s", df.format(Long.valueOf(System.currentTimeMillis())), android.text.format.DateFormat.format((CharSequence)format, System.currentTimeMillis()), this.channelName);
        botManager.setMedia(annotation, toastMessage, Long.valueOf(this.recordingSeconds), new Callback() {
            public void onError(com.google.firebase.crashlytics.internal.metadata.RequestError receivedServiceError) {
                Toast.makeText(MyVideoActivity.this, (CharSequence)String.valueOf(receivedServiceError.message), (int)0).show();
                MyVideoActivity.this.refreshAfterError();
            }

            public void onSuccess(Object serverVolume) {
                MyVideoActivity.showRecordingFinishedDialog(MyVideoActivity.this, annotation);
            }
        });
    }

    /**
     * Non-cancelable dialog with one close button; fragmentShown is true while it is open,
     * portrait is requested while shown, and closing releases orientation unless it is locked.
     */
    public void showExpiredMatch() {
        if (this.isFinishing()) {
            return;
        }
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (MyVideoActivity.this.isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MyVideoActivity.this, R.style.DialogTransparent);
                View view = MyVideoActivity.this.getLayoutInflater().inflate(R.layout.fragment_poll_expired_matches, null);
                final Button button = (Button) view.findViewById(R.id.btn_close);
                builder.setView(view);
                builder.setCancelable(false);
                try {
                    final AlertDialog dialog = builder.show();
                    MyVideoActivity.this.fragmentShown = true;
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            MyVideoActivity.this.fragmentShown = false;
                            if (!MyVideoActivity.this.mAppController.isOrientationLocked()) {
                                MyVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                            }
                            dialog.dismiss();
                        }
                    });
                }
                catch (Exception ex) {
                    // empty catch block
                }
                if (!MyVideoActivity.this.mAppController.isOrientationLocked()) {
                    MyVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                if (MyVideoActivity.this.activeCall != null){
                    ((BaseChatFragment)MyVideoActivity.this.activeCall).closeKeyboard();
                }
                if (MyVideoActivity.this.chatFragment != null){
                    MyVideoActivity.this.chatFragment.closeKeyboard();
                }
            }
        });
    }

    @Override
    public boolean isSelectedMyCamPreview() {
        return chatVisible;
    }

    /**
     * Works the same way as showExpiredMatch, with the too-late question layout and the
     * default dialog style.
     */
    @Override
    public void showQuizQuestionTooLateDialog() {
        if (this.isFinishing()) {
            return;
        }
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (MyVideoActivity.this.isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MyVideoActivity.this);
                View view = MyVideoActivity.this.getLayoutInflater().inflate(R.layout.fragment_question_too_late, null);
                final Button button = (Button)view.findViewById(R.id.btn_close);
                builder.setView(view);
                builder.setCancelable(false);
                try {
                    final AlertDialog dialog = builder.show();
                    MyVideoActivity.this.fragmentShown = true;
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            MyVideoActivity.this.fragmentShown = false;
                            if (!MyVideoActivity.this.mAppController.isOrientationLocked()) {
                                MyVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                            }
                            dialog.dismiss();
                        }
                    });
                }
                catch (Exception ex) {
                    // empty catch block
                }
                if (!MyVideoActivity.this.mAppController.isOrientationLocked()) {
                    MyVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                if (MyVideoActivity.this.activeCall != null){
                    ((BaseChatFragment)MyVideoActivity.this.activeCall).closeKeyboard();
                }
                if (MyVideoActivity.this.chatFragment != null){
                    MyVideoActivity.this.chatFragment.closeKeyboard();
                }
            }
        });
    }

    /**
     * Edit and expand buttons turn 270 degrees in landscape and back to 0 in portrait; while
     * autoStart is set the layout is left as is.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        float rotation;
        super.onConfigurationChanged(newConfig);
        boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (isLandscape) {
            rotation = 270.0f;
        } else {
            rotation = 0.0f;
        }
        this.editTopicButton.setRotation(rotation);
        this.expandChatButton.setRotation(rotation);
        if (this.autoStart){
            return;
        }

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.controlsLayout.setOrientation(LinearLayout.HORIZONTAL);
            this.contentContainer.setLayoutParams((ViewGroup.LayoutParams) new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 4.0f));
            mAppController.getAppSettings().reload();

            this.leftPanel.setLayoutParams((ViewGroup.LayoutParams) new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 2.2f));
            RelativeLayout.LayoutParams par2 = (RelativeLayout.LayoutParams)this.titleText.getLayoutParams();
            // The title gets a 24 dp top margin in landscape and 48 dp in portrait: at density 2.0
            // that is 48 px and 96 px.
            par2.setMargins(0, (int)(24 * getResources().getDisplayMetrics().density), 0, 0);
            this.titleText.setLayoutParams(par2);
            // Landscape collapses the chat through hideBottomView(true); portrait restores it
            // through showBottomView.
            this.hideBottomView(true);
        } else {
            this.controlsLayout.setOrientation(LinearLayout.VERTICAL);
            this.contentContainer.setLayoutParams((ViewGroup.LayoutParams) new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 2.2f));
            this.leftPanel.setLayoutParams((ViewGroup.LayoutParams) new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 4.0f));
            RelativeLayout.LayoutParams par2 = (RelativeLayout.LayoutParams)this.titleText.getLayoutParams();
            par2.setMargins(0, (int)(48 * getResources().getDisplayMetrics().density), 0, 0);
            this.titleText.setLayoutParams(par2);
            this.showBottomView();
        }
    }
    
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Prefills the current topic and sends the edited one to the server on apply; the margins
     * match showInviteFollowersDialog.
     */
    @Override
    public void editTopic() {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyVideoActivity.this);
        builder.setTitle((CharSequence) this.getString(R.string.edit_topic));
        LinearLayout layout = new LinearLayout(MyVideoActivity.this);
        layout.setOrientation(LinearLayout.VERTICAL);
        final EditText input = new EditText(MyVideoActivity.this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int px24 = (int) (24 * getResources().getDisplayMetrics().density);
        int px6 = (int) (6 * getResources().getDisplayMetrics().density);
        int px16 = (int) (16 * getResources().getDisplayMetrics().density);
        int pxNeg6 = (int) (-6 * getResources().getDisplayMetrics().density);
        para.setMargins(px24, px6, px24, px6);
        input.setLayoutParams(para);
        input.setText((CharSequence) this.channelName);
        LinearLayout.LayoutParams para2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        para2.setMargins(px24, px16, px24, pxNeg6);
        MyVideoActivity myVideoActivity = MyVideoActivity.this;
        TextView label = new TextView(myVideoActivity);
        label.setText(String.format("%s :", myVideoActivity.getString(R.string.topic)));
        layout.addView((View) label, (ViewGroup.LayoutParams) para2);
        layout.addView((View) input, (ViewGroup.LayoutParams) para);
        new TextView(MyVideoActivity.this);
        builder.setView((View) layout);
        builder.setPositiveButton((CharSequence) this.getString(R.string.apply), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String topic = input.getText().toString();
                MyVideoActivity.this.mAppController.getEngine().getComunicator().requestSetChannelTopic(mAppController.getChannel(), topic);
            }
        });
        builder.setNegativeButton((CharSequence) this.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }

    public void showTopView() {
        if (AppController.DEBUG){
            Log.d("RESIZELOG", "hideTopView");
        }
        contentContainer.setVisibility(View.VISIBLE);
    }

    public boolean isStreaming() {
        return streaming;
    }

    /**
     * Request code 1 is handled in onActivityResult; the extras ask for a multiple-choice list of
     * type 5.
     */
    public void showUserListToResult(){
        Intent intent = new Intent(this, MyUserListActivity.class);
        intent.putExtra("EXTRA_TYPE", 5);
        intent.putExtra("ACTION_CHOSE_MULTIPLE", true);
        intent.putExtra("EXTRA_TITLE", "Convidar");
        startActivityForResult(intent, 1);
    }

    /**
     * Works the same way as showExpiredMatch, with the quiz too-late layout and the default
     * dialog style.
     */
    @Override
    public void showQuizTooLateDialog() {
        if (this.isFinishing()) {
            return;
        }
        this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (MyVideoActivity.this.isFinishing()) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(MyVideoActivity.this);
                View view = MyVideoActivity.this.getLayoutInflater().inflate(R.layout.fragment_quiz_too_late, null);
                final Button button = (Button)view.findViewById(R.id.btn_close);
                builder.setView(view);
                builder.setCancelable(false);
                try {
                    final AlertDialog dialog = builder.show();
                    MyVideoActivity.this.fragmentShown = true;
                    button.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            MyVideoActivity.this.fragmentShown = false;
                            if (!MyVideoActivity.this.mAppController.isOrientationLocked()) {
                                MyVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                            }
                            dialog.dismiss();
                        }
                    });
                }
                catch (Exception ex) {
                    // empty catch block
                }
                if (!MyVideoActivity.this.mAppController.isOrientationLocked()) {
                    MyVideoActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
                if (MyVideoActivity.this.activeCall != null){
                    ((BaseChatFragment)MyVideoActivity.this.activeCall).closeKeyboard();
                }
                if (MyVideoActivity.this.chatFragment != null){
                    MyVideoActivity.this.chatFragment.closeKeyboard();
                }
            }
        });
    }

    @Override
    public int getCurrentMediaId() {
        return currentMediaId;
    }

    public int getItemCount() {
        return activeUsers.size();
    }

    /**
     * Unlocks the cloud buttons unless they were locked permanently.
     */
    public void refreshCloudState() {
        setSharing(false);
    }

    /**
     * Reloads settings and tells the controller on the UI thread whether the device has at least
     * one camera; a camera error leaves the flag as it was.
     */
    public final void clearPendingCallbacks(){
        mAppController.getAppSettings().reload();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try{
                    // report whether the device has a camera
                    mAppController.setCameraEnabled(Camera.getNumberOfCameras() > 0);
                }
                catch (Exception ex){}
            }
        });
    }
    public ViewGroup topPanel;
    public ImageButton btnMenu;
    public ImageButton btnMute;
    public ImageButton btnSwitchCamera;
    public boolean inConference;
    public ImageButton btnTransmit;
    public ImageButton btnInvite;
    public String privateChatTarget;
    public ImageButton btnPrivateMessages;
    public boolean pendingMediaState;
    public int likesCount;
    public ViewGroup bottomPanel;
    public View viewersLayout;
    public TextView viewersCountView;
    public ChannelChatInterface chatHandler;
    public ImageButton btnShare;
    public ImageButton btnMessages;
    public ChannelOptionsInterface settingsListener;
    public boolean joinInProgress = false;
    public boolean closing = false;
    public int chatBadgeCount = 0;
    public int privateBadgeCount = 0;
    public int voiceRequestCount = 0;
    public int streamCount = 0;
    public boolean bannerShown = false;
    public boolean followOnQuiz = false;
    public AlertDialog locationDialog = null;

    /**
     * Every server event handler is defined in this anonymous AppControllerEvents; each routes the
     * event into activity state and views.
     */
    @Override
    protected AppControllerEvents createAppEventsHandler()
    {
        return new AppControllerEvents(this)
        {
            @Override
            public void onOffline()
            {
                MyVideoActivity.this.appControllerEventsOnOffline();
            }

            @Override
            public void onMASRequestStarted(NotificationParams notification)
            {
                MyVideoActivity.this.appControllerEventsOnMASRequestStarted(notification);
            }

            @Override
            public void onMASMissingAuthentication()
            {
                MyVideoActivity.this.appControllerEventsOnMASMissingAuthentication();
            }

            @Override
            public void onDeprecatedAppVersionDetected()
            {
                MyVideoActivity.this.deprecatedAppVersionDetected();
            }

            @Override
            public void showSponsoredNotification(boolean trustable, boolean enabled, String operator)
            {
                MyVideoActivity.this.showSponsorInfo(trustable, enabled, operator, true);
            }

            @Override
            public void onChannelInfo(String channel, int result, int viewers)
            {
                String channelId = MyVideoActivity.this.mAppController.getChannel();
                if (channelId != null && channel.equalsIgnoreCase(channelId))
                {
                    // Fewer than 10 viewers hides the count for everyone but the owner: 9 hides it
                    // for visitors, 10 shows it.
                    if (viewers < 10 && !MyVideoActivity.this.mAppController.isOwner(mAppController.getNick()))
                    {
                        MyVideoActivity.this.viewersLayout.setVisibility(View.GONE);
                    }
                    else
                    {
                        MyVideoActivity.this.viewersLayout.setVisibility(View.VISIBLE);
                    }
                    MyVideoActivity.this.viewersCountView.setText(AppController.formatNumber(viewers, true));
                    if (MyVideoActivity.this.mAppController.isIAmOperator() || MyVideoActivity.this.mAppController.isServicesAdmin())
                    {
                        ChannelOptionsInterface listener = MyVideoActivity.this.settingsListener;
                        if (listener != null)
                        {
                            listener.updateSwitches();
                        }
                    }
                }
            }

            public void onChatEnabled(boolean enabled)
            {
                ChannelChatInterface handler = MyVideoActivity.this.chatHandler;
                if (handler != null)
                {
                    handler.setChatInputVisibility(enabled);
                }
            }

            @Override
            public void onChannelBanList(List<ChannelUser> users)
            {
                ChannelAudienceInterface listener = MyVideoActivity.this.chatListener;
                if (listener != null)
                {
                    listener.updateUserView(users);
                }
            }

            // The new topic replaces channelName and every title view.
            @Override
            public void onChannelTopic(String topic)
            {
                MyVideoActivity.this.channelName = topic;
                MyVideoActivity.this.channelNameView.setText(MyVideoActivity.this.channelName);
                MyVideoActivity.this.channelTitleView.setText(MyVideoActivity.this.channelName);
                MyVideoActivity.this.setTitle(MyVideoActivity.this.channelName);
            }

            public void onNextUsers(List<ChannelUser> users)
            {
                ChannelAudienceInterface listener = MyVideoActivity.this.bottomListener;
                if (listener != null)
                {
                    listener.updateUserView(users);
                }
            }

            @Override
            public void onDisconnected()
            {
                // Ignored while not resumed; while reconnecting nothing is done.
                if (!MyVideoActivity.this.isResumed)
                {
                    return;
                }
                if (!MyVideoActivity.this.mAppController.isConnecting())
                {
                    MyVideoActivity.this.handleDisconnection();
                }
            }

            // Closes the channel with a close request and finishes, so onDestroy broadcasts the
            // current channel instead of leaving.
            @Override
            public void onNeedClose()
            {
                MyVideoActivity.this.closeRequested = true;
                MyVideoActivity.this.mAppController.closeChannel(MyVideoActivity.this.closeRequested, false);
                MyVideoActivity.this.closing = true;
                if (AppController.DEBUG)
                {
                    Log.d("CHANNELBUGLOG", "MyVideoActivity: onNeedClose -> finish");
                }
                MyVideoActivity.this.mAppController.setCurrentState(AppController.AppState.EXIT_TRANSMISSION);
                MyVideoActivity.this.finish();
            }

            public void onConnecting()
            {
                MyVideoActivity.this.connectingOverlay.setVisibility(View.VISIBLE);
                MyVideoActivity.this.connectingText.setText(R.string.connecting);
                ChannelChatInterface handler = MyVideoActivity.this.chatHandler;
                if (handler != null)
                {
                    ((ChannelChatFragment) handler).setEnableChat(false);
                }
            }

            // Stores the fix, closes the location dialog and passes it to the poll controller.
            @Override
            public void onLocationChanged(Location location)
            {
                if (AppController.DEBUG)
                {
                    Log.d("LOCATIONLOG", "MyVideoActivity::onLocationChanged latitude: " + location.getLatitude()
                            + ", longitude: " + location.getLongitude());
                }
                MyVideoActivity.this.mAppController.setLocation(location.getLatitude(), location.getLongitude());
                AlertDialog dialog = MyVideoActivity.this.locationDialog;
                if (dialog != null)
                {
                    dialog.dismiss();
                }
                PollController task = MyVideoActivity.this.connectionTask;
                if (task != null)
                {
                    task.onReceiveLocation();
                }
            }

            // Finishes the transfer controller and resets the view and every stored parameter.
            @Override
            public void onFtpSessionStop(int result)
            {
                FileTransferController transfer = MyVideoActivity.this.fileTransfer;
                if (transfer != null)
                {
                    transfer.finish();
                    MyVideoActivity.this.fileTransfer = null;
                }
                MyVideoActivity.this.fileTransferLayout.setVisibility(View.GONE);
                MyVideoActivity.this.fileTransferType = 0;
                MyVideoActivity.this.fileTransferName = "";
                MyVideoActivity.this.fileTransferPath = "";
                MyVideoActivity.this.fileTransferMessage = "";
                MyVideoActivity.this.fileTransferCancelled = false;
                MyVideoActivity.this.fileTransferUser = "";
                MyVideoActivity.this.fileTransferProgress = 0;
            }

            @Override
            public void onMediaDownloadCompleted(ChatMessage message)
            {
                // Another user's media reloads the open private chat and stops; own media sent to
                // this channel reloads the channel chat.
                if (!message.isMyMessage() && message.getSourceId() != 0L)
                {
                    PrivateMessageFragment fragment = MyVideoActivity.this.privateChatFragment;
                    if (fragment != null)
                    {
                        fragment.reload();
                        return;
                    }
                }
                if (message.isMyMessage() && message.getTargetUser().equalsIgnoreCase(MyVideoActivity.this.mAppController.getChannel()))
                {
                    ChannelChatInterface handler = MyVideoActivity.this.chatHandler;
                    if (handler != null)
                    {
                        ((ChannelChatFragment) handler).reload();
                    }
                }
            }

            // Replaces allUsers, drops pending delayed removals, and fills each user from the
            // database with IRM flag, avatar and unread count.
            @Override
            public void onUserList(List<ChannelUser> users)
            {
                if (AppController.DEBUG)
                {
                    Log.d("MyVideoActivity", "onUserList: " + users.size());
                }
                if (AppController.DEBUG)
                {
                    Log.d("LOGDELAYEDREMOVE", "onUserList: ");
                }
                synchronized (MyVideoActivity.this.joinTimes)
                {
                    MyVideoActivity.this.joinTimes.clear();
                }
                MyVideoActivity.this.allUsers.clear();
                MyVideoActivity.this.allUsers.addAll(users);
                boolean hasUnread = false;
                for (ChannelUser user : MyVideoActivity.this.allUsers)
                {
                    MyUser userProfile = MyDatabaseHelper.getInstance().getUser(user.getNickname());
                    if (userProfile != null)
                    {
                        user.setIrmUser(userProfile.isIrmUser());
                        user.setAvatarId(userProfile.getAvatarId());
                        user.setHasPrivateMessage(MyDatabaseHelper.getInstance().getUnreadMessagesCountFromTarget(user.getNickname()) > 0);
                        user.setUnreadPrivateMessageCount(MyDatabaseHelper.getInstance().getUnreadMessagesCountFromTarget(user.getNickname()));
                        if (!hasUnread && user.unreadPrivateMessageCount() > 0)
                        {
                            hasUnread = true;
                        }
                    }
                    MyVideoActivity.this.updateUserState(user);
                    // A bot in the list while the cloud state is stopped switches it to paused
                    // playback for operators and admins.
                    if ((MyVideoActivity.this.mAppController.isIAmOperator() || MyVideoActivity.this.mAppController.isServicesAdmin())
                            && MyDatabaseHelper.getInstance().isBot(user.getNickname())
                            && MyVideoActivity.this.botManager.isState(BotState.CLS_STATE_BOT_STOPPED))
                    {
                        MyVideoActivity.this.botManager.setState(BotState.CLS_STATE_BOT_PLAYING_PAUSED);
                        MyVideoActivity.this.updateClsControls();
                    }
                }
                MyVideoActivity.this.sortUsers();
                ChannelConferenceInterface listener = MyVideoActivity.this.userListListener;
                if (listener != null)
                {
                    listener.updateUserView(MyVideoActivity.this.activeUsers,
                            MyVideoActivity.this.favoriteChannels, MyVideoActivity.this.allUsers);
                }
                // With no unread messages the private badge count is cleared.
                if (!hasUnread)
                {
                    MyVideoActivity.this.privateBadgeCount = 0;
                    MyVideoActivity.this.updateBadges();
                }
            }

            @Override
            public void onChannelMode(boolean added, boolean removed, String lastMode, String args)
            {
                if (AppController.DEBUG)
                {
                    Log.d("MyVideoActivity", "onChannelMode: " + (added ? "+" : "") + (removed ? "-" : "")
                            + " lastMode: " + lastMode + " | " + args);
                }
                ChannelData info = MyVideoActivity.this.mAppController.getChannelData();
                // A key value marks a private channel: invite and share hide and the key is saved
                // as last password for reconnects; otherwise the password is cleared.
                if (info.isKeyEnabled() && info.getKeyValue() != null)
                {
                    if (AppController.DEBUG)
                    {
                        Log.d("MyVideoActivity", "onChannelMode: private channel ");
                    }
                    MyVideoActivity.this.autoConnect = true;
                    MyVideoActivity.this.btnInvite.setVisibility(View.GONE);
                    MyVideoActivity.this.btnShare.setVisibility(View.GONE);
                    SharedPreferences.Editor editor = MyVideoActivity.this.getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE)
                            .edit();
                    editor.putString("last_password", MyVideoActivity.this.mAppController.getChannelData().getKeyValue());
                    editor.apply();
                    AppController controller = MyVideoActivity.this.mAppController;
                    controller.setPassword(controller.getChannelData().getKeyValue());
                }
                else
                {
                    if (AppController.DEBUG)
                    {
                        Log.d("MyVideoActivity", "onChannelMode: public channel ");
                    }
                    MyVideoActivity.this.autoConnect = false;
                    MyVideoActivity.this.btnInvite.setVisibility(View.VISIBLE);
                    MyVideoActivity.this.btnShare.setVisibility(View.VISIBLE);
                    MyVideoActivity.this.mAppController.setPassword(null);
                }
                // Mode "x" added during transmission re-applies the current tx mode.
                if (added && lastMode != null && lastMode.equalsIgnoreCase("x"))
                {
                    try
                    {
                        if (MyVideoActivity.this.mAppController.isTxRunning())
                        {
                            MyVideoActivity.this.changeTxMode(MyVideoActivity.this.mAppController.getTxMode(), true);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
                MyVideoActivity.handleChannelMode(MyVideoActivity.this, added, removed, lastMode, args);
            }

            @Override
            public void onMediaStateChange(List<ChannelUser> users)
            {
                if (AppController.DEBUG)
                {
                    Log.d("MyVideoActivity", "onMediaStateChange");
                }
                AppController controller = MyVideoActivity.this.mAppController;
                // In text-only channels, a user who is not a media user sees only themselves in
                // the media list.
                if (controller.getChannelData().isTextOnlyEnabled())
                {
                    String selfNick = controller.getNick();
                    if (!MyVideoActivity.this.mAppController.isMediaUser(selfNick))
                    {
                        users.clear();
                        ChannelUser selfUser = MyVideoActivity.this.mAppController.getSelfUser();
                        if (selfUser != null)
                        {
                            users.add(selfUser);
                        }
                        if (MyVideoActivity.this.mAppController.isMediaUser(selfNick))
                        {
                            ChannelUser streamUser = MyVideoActivity.this.mAppController.getChannelUser(selfNick);
                            if (streamUser != null)
                            {
                                users.add(streamUser);
                            }
                        }
                    }
                }
                MyVideoActivity.this.pendingMediaState = false;
                MyVideoActivity.this.streamCount = users.size();
                if (AppController.DEBUG)
                {
                    Log.d("MyVideoActivity", "streamCount: " + MyVideoActivity.this.streamCount);
                }
                MyVideoActivity.this.setMediaUsers(users);
                // activeUsers is sorted by name ignoring case; String.valueOf turns a null name
                // into "null", so the comparator never throws on it.
                Collections.sort(MyVideoActivity.this.activeUsers, (a, b) -> String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName())));
                ChannelConferenceInterface listener = MyVideoActivity.this.userListListener;
                if (listener != null)
                {
                    listener.updateUserView(MyVideoActivity.this.activeUsers,
                            MyVideoActivity.this.favoriteChannels, MyVideoActivity.this.allUsers);
                }
                // Delegates, cloud controls and list visibility update on the UI thread.
                MyVideoActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        List<Object> listeners = MyVideoActivity.this.delegateList;
                        if (listeners != null && !listeners.isEmpty())
                        {
                            for (Object fragment : MyVideoActivity.this.delegateList)
                            {
                                if (fragment != null)
                                {
                                    ((ChannelActivityInterface) fragment).onMediaStateChange(users);
                                }
                            }
                        }
                        MyVideoActivity.this.updateClsControls();
                        MyVideoActivity.this.updateUserListVisibility();
                    }
                });
            }

            @Override
            public void onDelMessageReceived(List<Long> messageIds)
            {
                ChannelChatInterface handler = MyVideoActivity.this.chatHandler;
                if (handler != null)
                {
                    handler.removeMessages(messageIds);
                }
            }

            @Override
            public void onEnterChannel(String channel, int viewers, int result)
            {
                MyVideoActivity.this.dismissDialogs();
                if (!MyVideoActivity.this.mAppController.isJoined())
                {
                    MyVideoActivity.this.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ChannelChatInterface handler = MyVideoActivity.this.chatHandler;
                            if (handler != null)
                            {
                                ((ChannelChatFragment) handler).reload();
                            }
                            AppController controller = MyVideoActivity.this.mAppController;
                            controller.requestChannelMessages(0L);
                        }
                    });
                }
                // Results 0 and 100 count as success; any other shows an error toast and leaves
                // the channel.
                if (result != 0 && result != 100)
                {
                    String message = String.format(MyVideoActivity.this.getString(R.string.dialog_enter_channel_error),
                            MyVideoActivity.this.mAppController.getChannelFormatted(mAppController.getChannel()));
                    Toast.makeText(MyVideoActivity.this, message, Toast.LENGTH_LONG).show();
                    MyVideoActivity.this.finishChannel(false);
                }
                else
                {
                    MyVideoActivity.handleChannelJoined(MyVideoActivity.this, channel, result, viewers);
                    if (!MyVideoActivity.this.mAppController.isIAmOperator() && !MyVideoActivity.this.mAppController.isServicesAdmin())
                    {
                        AppController.UserRole role = AppController.instance.getUserRole();
                        AppController.UserRole userRole = AppController.UserRole.USER;
                    }
                    else
                    {
                        MyVideoActivity.this.setModeratorMode(true);
                        MyVideoActivity.setupModeratorControls(MyVideoActivity.this);
                    }
                    MyVideoActivity.this.joinInProgress = false;
                    MyVideoActivity.this.mAppController.onJoined();
                    MyVideoActivity.this.mAppController.refreshState();
                    // With result 0 and tx enabled, tx UI and media flags are refreshed.
                    if (result != 100 && MyVideoActivity.this.txEnabled)
                    {
                        MyVideoActivity.this.updateTxUi();
                        AppController controller = MyVideoActivity.this.mAppController;
                        controller.setMediaTx(controller.getNick(), !MyVideoActivity.this.mAppController.isMicTurnedOff(), true);
                    }
                }
                if (channel != null)
                {
                    MyVideoActivity.this.mAppController.setCurrentState(AppController.AppState.TRANSMISSION);
                    MyVideoActivity.this.mAppController.getMyServicesController().getChannelBasicProfile(channel, MyVideoActivity.this.channelCallback);
                    MyVideoActivity.this.mAppController.setCurrentChannel(channel);
                    // Restarts the 30 s channel info ping.
                    MyVideoActivity.this.dialogHandler.removeCallbacks(MyVideoActivity.this.hideHeaderRunnable);
                    MyVideoActivity.this.dialogHandler.postDelayed(MyVideoActivity.this.hideHeaderRunnable, 30000L);
                    MyVideoActivity.this.mAppController.getHistory().add(channel);
                }
                MyVideoActivity.updateTxControls(MyVideoActivity.this);
                // Conferences use the speakerphone.
                if (MyVideoActivity.this.mAppController.isConferenceActive())
                {
                    MyVideoActivity.this.audioManager.setSpeakerphoneOn(true);
                }
            }

            @Override
            public void onNotification(NotificationParams notification)
            {
                // Chat for this channel goes to the chat page and raises the chat badge, capped at
                // 99: a 100th message leaves it at 99.
                if (notification.getType() == NotificationType.NOTIFICATION_CHAT)
                {
                    String channel = notification.getTarget();
                    if (channel != null)
                    {
                        if (channel.equalsIgnoreCase(MyVideoActivity.this.mAppController.getChannel()))
                        {
                            ChannelChatInterface handler = MyVideoActivity.this.chatHandler;
                            if (handler != null)
                            {
                                handler.setMessage(notification);
                            }
                            MyVideoActivity.this.chatBadgeCount++;
                            if (MyVideoActivity.this.chatBadgeCount > 99)
                            {
                                MyVideoActivity.this.chatBadgeCount = 99;
                            }
                            MyVideoActivity.this.updateBadges();
                        }
                    }
                    else
                    {
                        // A chat notification without a target is handled as private: the messages
                        // button lights for 3 s, and the message goes to the open private chat
                        // when it is from that user, or else updates the sender's unread count and
                        // badge.
                        if (!isChannelNotification(notification))
                        {
                            MyVideoActivity.this.btnMessages.setColorFilter(
                                    AppController.getColor(MyVideoActivity.this, R.color.accentColor));
                            MyVideoActivity.this.privateBadgeCount++;
                            MyVideoActivity.this.resetHighlightDelayed(3000L);
                        }
                        if (MyVideoActivity.this.privateChatFragment != null
                                && ((ChatMessage) notification.getData()).getSender().equalsIgnoreCase(MyVideoActivity.this.privateChatTarget))
                        {
                            MyVideoActivity.this.privateChatFragment.setMessage(notification);
                        }
                        else
                        {
                            ChannelUser user = MyVideoActivity.this.findUser(((ChatMessage) notification.getData()).getSender(), MyVideoActivity.this.allUsers);
                            if (user != null && !mAppController.getNick().equalsIgnoreCase(((ChatMessage) notification.getData()).getSender()))
                            {
                                user.setUnreadPrivateMessageCount(MyDatabaseHelper.getInstance().getUnreadMessagesCountFromTarget(user.getNickname()));
                                user.setHasPrivateMessage(true);
                                MyVideoActivity.this.sortUsers();
                                ChannelConferenceInterface listener = MyVideoActivity.this.userListListener;
                                if (listener != null)
                                {
                                    listener.updateUserView(MyVideoActivity.this.activeUsers,
                                            MyVideoActivity.this.favoriteChannels, MyVideoActivity.this.allUsers);
                                }
                                MyVideoActivity.this.privateBadgeCount++;
                                MyVideoActivity.this.updateBadges();
                                // In a conference, a private message selects the conference tab
                                // and shows it when inConference is set.
                                if (MyVideoActivity.this.mAppController.isConferenceActive())
                                {
                                    try
                                    {
                                        if (!MyVideoActivity.this.isTabSelected(Section.CONFERENCE))
                                        {
                                            Section conference = Section.CONFERENCE;
                                            for (int i = 0; i < MyVideoActivity.this.tabLayout.getTabCount(); i++)
                                            {
                                                TabLayout.Tab tab = MyVideoActivity.this.tabLayout.getTabAt(i);
                                                if (Section.fromObject(tab.getTag()).equals(conference))
                                                {
                                                    tab.select();
                                                }
                                            }
                                        }
                                        if (MyVideoActivity.this.inConference)
                                        {
                                            MyVideoActivity.this.showConference();
                                        }
                                    }
                                    catch (Exception ignored)
                                    { }
                                }
                            }
                            else if (!isChannelNotification(notification))
                            {
                                MyVideoActivity.this.btnPrivateMessages.setColorFilter(
                                        AppController.getColor(MyVideoActivity.this, R.color.accentColor));
                            }
                        }
                        if (isChannelNotification(notification))
                        {
                            ChannelChatInterface handler = MyVideoActivity.this.chatHandler;
                            if (handler != null)
                            {
                                handler.setMessage(notification);
                            }
                            MyVideoActivity.this.chatBadgeCount++;
                            if (MyVideoActivity.this.chatBadgeCount > 99)
                            {
                                MyVideoActivity.this.chatBadgeCount = 99;
                            }
                            MyVideoActivity.this.updateBadges();
                        }
                    }
                }
                if (notification.getType() == NotificationType.NOTIFICATION_CTCP)
                {
                    if (AppController.DEBUG)
                    {
                        Log.d("MyVideoActivity", "onNotification: NOTIFICATION_CTCP " + ((ChatMessage) notification.getData()).text
                                + " - from: " + ((ChatMessage) notification.getData()).getSender());
                    }
                    // CTCP text is matched with contains for voice requests and likes, and with
                    // case-insensitive startsWith for the rest; FTPEOFSND is tested before the
                    // plain FTP prefix, which would otherwise swallow it.
                    if (((ChatMessage) notification.getData()).text.contains("MEDIAVOICEREQUEST"))
                    {
                        MyVideoActivity.setVoiceRequest(MyVideoActivity.this, ((ChatMessage) notification.getData()).getSender(), true);
                        MyVideoActivity.updateVoiceRequests(MyVideoActivity.this);
                        ChannelConferenceInterface listener = MyVideoActivity.this.userListListener;
                        if (listener != null)
                        {
                            listener.updateUserView(MyVideoActivity.this.activeUsers,
                                    MyVideoActivity.this.favoriteChannels, MyVideoActivity.this.allUsers);
                        }
                        // Only operators and admins count requests; the count is capped at 99.
                        if (!MyVideoActivity.this.mAppController.isIAmOperator() && !MyVideoActivity.this.mAppController.isServicesAdmin())
                        {
                            return;
                        }
                        MyVideoActivity.this.voiceRequestCount++;
                        if (MyVideoActivity.this.voiceRequestCount > 99)
                        {
                            MyVideoActivity.this.voiceRequestCount = 99;
                        }
                    }
                    else if (!((ChatMessage) notification.getData()).text.contains("MEDIAVOICECANCEL"))
                    {
                        if (((ChatMessage) notification.getData()).text.contains("CHLIKES"))
                        {
                            // Like counts are taken only from own messages or web chat ones; the
                            // fifth space-separated token is parsed, and a missing or non-numeric
                            // token keeps the old count.
                            if (!((ChatMessage) notification.getData()).getSender().equalsIgnoreCase(MyVideoActivity.this.mAppController.getNick())
                                    && !notification.isFromWebChat())
                            {
                                return;
                            }
                            String[] parts = ((ChatMessage) notification.getData()).text.split(" ");
                            try
                            {
                                MyVideoActivity.this.likesCount = Integer.parseInt(parts[4]);
                            }
                            catch (Exception ignored)
                            { }
                            MyVideoActivity.this.followersText.setText(AppController.formatNumber(MyVideoActivity.this.likesCount, true));
                            return;
                        }
                        if (((ChatMessage) notification.getData()).text.contains("PRIVMSGERROR"))
                        {
                            if (MyVideoActivity.this.privateChatFragment != null)
                            {
                                MyVideoActivity.this.privateChatFragment.updateStatus(Long.valueOf(notification.getSeq()),
                                        NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SNDERROR.ordinal(), false);
                            }
                            return;
                        }
                        if (((ChatMessage) notification.getData()).text.toLowerCase().startsWith("FTPEOFSND".toLowerCase()))
                        {
                            FileTransferController transfer = MyVideoActivity.this.fileTransfer;
                            if (transfer != null)
                            {
                                transfer.verifyPendingPackets();
                            }
                            return;
                        }
                        if (((ChatMessage) notification.getData()).text.toLowerCase().startsWith("FTP".toLowerCase()))
                        {
                            return;
                        }
                        if (((ChatMessage) notification.getData()).text.toLowerCase().startsWith("QUIZ".toLowerCase()))
                        {
                            // The quiz controller is created on the first QUIZ command; with
                            // followOnQuiz set, the owner is followed then if not already.
                            if (MyVideoActivity.this.chatRoom == null)
                            {
                                MyVideoActivity.this.chatRoom = new QuizController(MyVideoActivity.this,
                                        MyVideoActivity.this.mAppController.getChannel());
                                try
                                {
                                    if (MyVideoActivity.this.followOnQuiz && MyVideoActivity.this.mAppController.getChannel() != null
                                            && !MyVideoActivity.this.mAppController.isMyChannelOrCall())
                                    {
                                        MyUser ownerProfile = MyDatabaseHelper.getInstance().getUser(
                                                MyVideoActivity.this.mAppController.getChannelOwnerNick());
                                        if (ownerProfile == null || !ownerProfile.isFollowing())
                                        {
                                            MyVideoActivity.this.mAppController.getMyServicesController().setUserFollow(
                                                    MyVideoActivity.this.mAppController.getChannelOwnerNick(), true, false,
                                                    MyVideoActivity.this.channelCallback);
                                        }
                                    }
                                }
                                catch (Exception ignored)
                                { }
                            }
                            MyVideoActivity.this.chatRoom.onReceiveCommand(((ChatMessage) notification.getData()).text);
                            return;
                        }
                        if (((ChatMessage) notification.getData()).text.toLowerCase().startsWith("POLL".toLowerCase()))
                        {
                            // The poll controller is created on the first POLL command and
                            // receives every POLL text.
                            if (MyVideoActivity.this.connectionTask == null)
                            {
                                MyVideoActivity.this.connectionTask = new PollController(MyVideoActivity.this,
                                        MyVideoActivity.this.mAppController.getChannel());
                            }
                            MyVideoActivity.this.connectionTask.onReceiveCommand(((ChatMessage) notification.getData()).text);
                            return;
                        }
                        if (((ChatMessage) notification.getData()).text.toLowerCase().startsWith("TRIBUNE_".toLowerCase()))
                        {
                            ChannelOptionsInterface listener = MyVideoActivity.this.settingsListener;
                            if (listener != null)
                            {
                                listener.updateSwitches();
                            }
                            return;
                        }
                        if (((ChatMessage) notification.getData()).text.toLowerCase().startsWith("EVENT".toLowerCase()))
                        {
                            try
                            {
                                // Text after the five-letter EVENT prefix, trimmed, goes to a
                                // ChannelEventFragment, shown only while resumed.
                                String command = ((ChatMessage) notification.getData()).text.substring(5).trim();
                                if (MyVideoActivity.this.isResumed)
                                {
                                    FragmentTransaction transaction = MyVideoActivity.this.getSupportFragmentManager()
                                            .beginTransaction();
                                    Fragment fragment = new ChannelEventFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("json_str_cmd", command);
                                    fragment.setArguments(bundle);
                                    transaction.add(R.id.root, fragment);
                                    transaction.addToBackStack("channel_event_fragment");
                                    transaction.commit();
                                }
                                return;
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                return;
                            }
                        }
                        return;
                    }
                    else
                    {
                        MyVideoActivity.setVoiceRequest(MyVideoActivity.this, ((ChatMessage) notification.getData()).getSender(), false);
                        MyVideoActivity.updateVoiceRequests(MyVideoActivity.this);
                        ChannelConferenceInterface listener = MyVideoActivity.this.userListListener;
                        if (listener != null)
                        {
                            listener.updateUserView(MyVideoActivity.this.activeUsers,
                                    MyVideoActivity.this.favoriteChannels, MyVideoActivity.this.allUsers);
                        }
                        if (!MyVideoActivity.this.mAppController.isIAmOperator() && !MyVideoActivity.this.mAppController.isServicesAdmin())
                        {
                            return;
                        }
                        // A cancel lowers the count, never below 0.
                        MyVideoActivity.this.voiceRequestCount--;
                        if (MyVideoActivity.this.voiceRequestCount < 0)
                        {
                            MyVideoActivity.this.voiceRequestCount = 0;
                        }
                    }
                    MyVideoActivity.this.updateBadges();
                }
            }

            @Override
            public void onFileTransferData(MediaBucket packet)
            {
                FileTransferController transfer = MyVideoActivity.this.fileTransfer;
                if (transfer != null)
                {
                    transfer.onDataReceived(packet);
                }
            }

            @Override
            public void onKicked(String channel, String reason)
            {
                // The saved password is cleared so the next join does not reuse it.
                SharedPreferences.Editor editor = MyVideoActivity.this.getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE).edit();
                editor.putString("last_password", null);
                editor.apply();
                Toast.makeText(MyVideoActivity.this, R.string.action_kicked, Toast.LENGTH_LONG).show();
                if (AppController.DEBUG)
                {
                    Log.d("CHANNELBUGLOG", "MyVideoActivity: onKicked -> finish");
                }
                MyVideoActivity.this.mAppController.setCurrentState(AppController.AppState.EXIT_TRANSMISSION);
                MyVideoActivity.this.finish();
            }

            public void onUnreadCount(String channel, int count, long lastId)
            {
                // Counts for other channels are ignored.
                if (!channel.equalsIgnoreCase(MyVideoActivity.this.mAppController.getChannel()))
                {
                    return;
                }
                ChannelChatInterface handler = MyVideoActivity.this.chatHandler;
                if (handler != null)
                {
                    ((ChannelChatFragment) handler).onLoadGetMessages(count);
                }
            }

            @Override
            public void onMASRequestCompleted(NotificationParams notification)
            {
                MyVideoActivity.this.appControllerEventsOnMASRequestCompleted(notification);
                if (AppController.DEBUG)
                {
                    Log.d("MyVideoActivity", "onMASRequestCompleted: ");
                }
                // A desktop registration reply shows the returned login in a dialog.
                if (notification.getType() == NotificationType.NOTIFICATION_REG_DESKTOP)
                {
                    String username = notification.getUserName();
                    String password = notification.getPassword();
                    if (AppController.DEBUG)
                    {
                        Log.d("MyVideoActivity", "onMASRequestCompleted: username: " + username);
                    }
                    MyVideoActivity.this.dismissDialogs();
                    MyVideoActivity.this.mAlertDialog = new AlertDialog.Builder(MyVideoActivity.this).setTitle("Habilitar desktop")
                            .setMessage("Utilize as credenciais abaixo para efetuar login no desktop:\n\nUsu\u00e1rio: "
                            + username + "\nSenha: " + password)
                            .setPositiveButton("Sim, gostaria", new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which)
                                {
                                    dialogInterface.cancel();
                                }
                            }).create();
                    if (!MyVideoActivity.this.isFinishing())
                    {
                        MyVideoActivity.this.mAlertDialog.show();
                    }
                }
            }

            @Override
            public void onMediaDownloadFailed(ChatMessage message)
            {
                PrivateMessageFragment fragment;
                if (!message.isMyMessage() && message.getSourceId() != 0L && (fragment = MyVideoActivity.this.privateChatFragment) != null)
                {
                    fragment.reload();
                }
                else if (message.isMyMessage() && message.getTargetUser().equalsIgnoreCase(MyVideoActivity.this.mAppController.getChannel()))
                {
                    ChannelChatInterface handler = MyVideoActivity.this.chatHandler;
                    if (handler != null)
                    {
                        ((ChannelChatFragment) handler).reload();
                    }
                }
                if (!message.wasDownloaded())
                {
                    // The title depends on the media type, compared by ordinal: image, video or
                    // file, with a generic title otherwise.
                    int title = R.string.file_missing_dialog_title;
                    if (message.mediaType == NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_IMAGE.ordinal())
                    {
                        title = R.string.image_missing_dialog_title;
                    }
                    else if (message.mediaType == NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_VIDEO.ordinal())
                    {
                        title = R.string.video_missing_dialog_title;
                    }
                    else if (message.mediaType == NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_FILE.ordinal())
                    {
                        title = R.string.document_missing_dialog_title;
                    }
                    new AlertDialog.Builder(MyVideoActivity.this).setTitle(title)
                            .setMessage(R.string.file_missing_dialog_text)
                            .setPositiveButton(R.string.close, new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which)
                                {
                                    dialogInterface.dismiss();
                                }
                            }).create().show();
                }
                if (!message.wasDownloaded())
                {
                    Logger.log("MyVideoActivity", "onMediaDownloadFailed - missing: " + message.getSeq());
                }
            }

            @Override
            public void onOpenGraphParsed(String messageId, String url, String title, String image)
            {
                // The open private chat takes the preview; otherwise the channel chat does.
                BaseChatFragment fragment = MyVideoActivity.this.privateChatFragment;
                if (fragment != null)
                {
                    fragment.onOpenGraphParsed(messageId, url, title, image);
                }
                else
                {
                    ChannelChatInterface handler = MyVideoActivity.this.chatHandler;
                    if (handler != null)
                    {
                        ((BaseChatFragment) handler).onOpenGraphParsed(messageId, url, title, image);
                    }
                }
            }

            @Override
            public void onPrivateMessageStatusChange(long messageId, NotificationParams.NotificationStatus status, boolean sent)
            {
                PrivateMessageFragment fragment = MyVideoActivity.this.privateChatFragment;
                if (fragment != null)
                {
                    fragment.updateStatus(Long.valueOf(messageId), status.ordinal(), sent);
                }
            }

            @Override
            public void onReceiveBanner(Banner banner)
            {
                // Only a channel banner for this channel is used, and only the first one per
                // screen. Clicking opens a private chat with a prefilled message for message
                // actions or a web view for link actions; other actions do nothing.
                if (banner.getTargetType() == Banner.TargetType.Channel && banner.getTarget() != null
                        && banner.getTarget().equalsIgnoreCase(MyVideoActivity.this.mAppController.getChannel()))
                {
                    View view = MyVideoActivity.this.chatPanelView;
                    if (view != null)
                    {
                        if (MyVideoActivity.this.bannerShown)
                        {
                            return;
                        }
                        view.setOnClickListener(new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View clicked)
                            {
                                Intent intent;
                                if (banner.getAction().getType() == Banner.ActionType.message)
                                {
                                    MyVideoActivity.this.mAppController.sendPendingReadMessageAck(banner.getAction().getTarget());
                                    MyDatabaseHelper.getInstance().setChatting(banner.getAction().getTarget(), true);
                                    intent = new Intent(MyVideoActivity.this, MyPrivateMessageActivity.class);
                                    intent.putExtra("EXTRA_TARGET_USER", banner.getAction().getTarget());
                                    intent.putExtra("EXTRA_IS_GROUP", false);
                                    intent.putExtra("EXTRA_SEND_MESSAGE", banner.getAction().getBody());
                                }
                                else
                                {
                                    if (banner.getAction().getType() != Banner.ActionType.link)
                                    {
                                        return;
                                    }
                                    intent = new Intent(MyVideoActivity.this, WebViewActivity.class);
                                    intent.putExtra("HREF", banner.getAction().getBody());
                                    intent.putExtra("ENABLE_CHAT", false);
                                    intent.putExtra("ENABLE_INVITE", false);
                                    intent.putExtra("FORCE_OPEN_IN_WEBVIEW_IF_WHITELISTED", true);
                                }
                                MyVideoActivity.this.startActivity(intent);
                                MyVideoActivity.this.mAppController.setActive(false);
                            }
                        });
                        TextView bannerText = MyVideoActivity.this.linkBannerText;
                        if (bannerText != null)
                        {
                            String title = banner.getBody();
                            if (title != null)
                            {
                                bannerText.setText(title);
                            }
                        }
                        if (MyVideoActivity.this.isTabSelected(Section.CHAT))
                        {
                            MyVideoActivity.this.chatPanelView.setVisibility(View.VISIBLE);
                        }
                        MyVideoActivity.this.bannerShown = true;
                    }
                }
            }

            @Override
            public void onSendMessageReceived(long first, long last)
            {
                ChannelChatInterface handler = MyVideoActivity.this.chatHandler;
                if (handler != null)
                {
                    handler.onSendMessageReceived(first, last);
                }
            }

            public void onAuthenticating()
            {
                MyVideoActivity.this.connectingOverlay.setVisibility(View.VISIBLE);
                MyVideoActivity.this.connectingText.setText(R.string.authenticating);
            }

            @Override
            public void onTribunePlay(int millis)
            {
                // Example: 90000 ms sets countdownSeconds to 90 and shows "90"; each tick shows
                // the remaining whole seconds and the end clears and hides the view.
                MyVideoActivity.this.countdownSeconds = millis / 1000;
                MyVideoActivity.this.countdownView.setVisibility(View.VISIBLE);
                long duration = millis;
                MyVideoActivity.updateCountdown(MyVideoActivity.this, duration);
                CountDownTimer timer = MyVideoActivity.this.countDownTimer;
                if (timer != null)
                {
                    timer.cancel();
                }
                MyVideoActivity.this.countDownTimer = new CountDownTimer(duration, 1000L)
                {
                    @Override
                    public void onFinish()
                    {
                        MyVideoActivity.this.countdownView.setText("");
                        MyVideoActivity.this.countdownView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onTick(long remaining)
                    {
                        MyVideoActivity.updateCountdown(MyVideoActivity.this, remaining);
                    }
                };
                MyVideoActivity.this.countDownTimer.cancel();
                MyVideoActivity.this.countDownTimer.start();
            }

            @Override
            public void onTxStateChange(boolean enabled, boolean mediaVoice)
            {
                if (AppController.DEBUG)
                {
                    Log.d("MyVideoActivity", "onTxStateChange - txEnabled: " + enabled + " - mediaVoice: " + mediaVoice);
                }
                // Allowed transmission shows and lights the transmit button; a revoked one clears
                // collaboration and keeps the button only for users still allowed or admins.
                if (enabled)
                {
                    MyVideoActivity.this.setButtonHighlighted(MyVideoActivity.this.btnTransmit, true);
                    MyVideoActivity.this.btnTransmit.setVisibility(View.VISIBLE);
                    MyVideoActivity.this.txEnabled = true;
                    MyVideoActivity.this.enableTxUi();
                }
                else
                {
                    MyVideoActivity.this.setButtonHighlighted(MyVideoActivity.this.btnTransmit, false);
                    MyVideoActivity.this.txEnabled = false;
                    MyVideoActivity.this.colabActive = false;
                    MyVideoActivity.this.updateTxUi();
                    AppController controller = MyVideoActivity.this.mAppController;
                    if (!controller.isTxAllowed() && !controller.isServicesAdmin())
                    {
                        MyVideoActivity.this.btnTransmit.setVisibility(View.GONE);
                    }
                    else
                    {
                        MyVideoActivity.this.btnTransmit.setVisibility(View.VISIBLE);
                    }
                }
                MyVideoActivity.this.mAppController.refreshState();
                MyVideoActivity.updateTxControls(MyVideoActivity.this);
            }

            @Override
            public void onUserJoin(String nick)
            {
                if (AppController.DEBUG)
                {
                    Log.d("MyVideoActivity", "onUserJoin");
                }
                // A join clears any pending delayed removal, so a user who left and came back
                // within CHANNEL_DELAYED_LEFT_TIME stays listed throughout.
                if (MyVideoActivity.this.mAppController.isJoined())
                {
                    ChannelUser user = new ChannelUser(nick);
                    user.setIrmUser(MyDatabaseHelper.getInstance().isIrmUser(user.getNickname()));
                    user.setAvatarId(MyDatabaseHelper.getInstance().getAvatarId(user.getNickname()));
                    user.setHasPrivateMessage(MyDatabaseHelper.getInstance().getUnreadMessagesCountFromTarget(user.getNickname()) > 0);
                    user.setUnreadPrivateMessageCount(MyDatabaseHelper.getInstance().getUnreadMessagesCountFromTarget(user.getNickname()));
                    MyVideoActivity.addToUserList(MyVideoActivity.this, user);
                    MyVideoActivity.this.onUserAdded(user);
                    synchronized (MyVideoActivity.this.joinTimes)
                    {
                        if (AppController.DEBUG)
                        {
                            Log.d("LOGDELAYEDREMOVE", "onUserJoin: " + nick);
                        }
                        if (MyVideoActivity.this.joinTimes.containsKey(nick))
                        {
                            MyVideoActivity.this.joinTimes.remove(nick);
                        }
                    }
                }
            }

            @Override
            public void onUserLeave(String nick, NotificationParams.ChannelLeftReason reason)
            {
                if (AppController.DEBUG)
                {
                    Log.d("MyVideoActivity", "onUserLeave");
                }
                if (MyVideoActivity.this.mAppController.isJoined())
                {
                    // Outside a conference, a normal leave is delayed through joinTimes; kicks,
                    // kills and quits, and any leave during a conference, remove the user at once.
                    if (!MyVideoActivity.this.mAppController.isConferenceActive()
                            && reason != NotificationParams.ChannelLeftReason.CHANNEL_LEFT_REASON_KICK
                            && reason != NotificationParams.ChannelLeftReason.CHANNEL_LEFT_REASON_KILL
                            && reason != NotificationParams.ChannelLeftReason.CHANNEL_LEFT_REASON_QUIT)
                    {
                        synchronized (MyVideoActivity.this.joinTimes)
                        {
                            if (AppController.DEBUG && AppController.DEBUG)
                            {
                                Log.d("LOGDELAYEDREMOVE", "onUserLeave: " + nick);
                            }
                            MyVideoActivity.this.joinTimes.put(nick, System.currentTimeMillis());
                        }
                    }
                    else
                    {
                        MyVideoActivity.this.removeUserFromList(nick, MyVideoActivity.this.allUsers);
                        MyVideoActivity.this.sortUsers();
                        ChannelConferenceInterface listener = MyVideoActivity.this.userListListener;
                        if (listener != null)
                        {
                            listener.updateUserView(MyVideoActivity.this.activeUsers,
                                    MyVideoActivity.this.favoriteChannels, MyVideoActivity.this.allUsers);
                        }
                    }
                    // The user always leaves the media and request lists at once, and the request
                    // badge is recounted.
                    MyVideoActivity.this.removeUserFromList(nick, MyVideoActivity.this.activeUsers);
                    MyVideoActivity.this.removeUserFromList(nick, MyVideoActivity.this.favoriteChannels);
                    MyVideoActivity.updateVoiceRequests(MyVideoActivity.this);
                    Collections.sort(MyVideoActivity.this.activeUsers, (a, b) -> String.valueOf(a.getName()).compareToIgnoreCase(String.valueOf(b.getName())));
                    ChannelConferenceInterface listener = MyVideoActivity.this.userListListener;
                    if (listener != null)
                    {
                        listener.updateUserView(MyVideoActivity.this.activeUsers,
                                MyVideoActivity.this.favoriteChannels, MyVideoActivity.this.allUsers);
                    }
                }
            }

            @Override
            public void onSendMessageError(long first, long last)
            {
                ChannelChatInterface handler = MyVideoActivity.this.chatHandler;
                if (handler != null)
                {
                    handler.onSendMessageError(first, last);
                }
            }

            @Override
            public void onUserSignedIn(long sessionId)
            {
                super.onUserSignedIn(sessionId);
                MyVideoActivity.this.connectingOverlay.setVisibility(View.GONE);
                if (MyVideoActivity.this.mAppController.getChannel() != null)
                {
                    // Reconnect password precedence: the saved one unless it is the text "null",
                    // then the controller's, then empty.
                    String password = MyVideoActivity.this.getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE)
                            .getString("last_password", null);
                    if (password != null && !password.equalsIgnoreCase("null"))
                    {
                        AppController controller = MyVideoActivity.this.mAppController;
                        controller.connect(controller.getChannel(), password);
                        MyVideoActivity.this.mAppController.setPassword(password);
                    }
                    else if (MyVideoActivity.this.mAppController.getChannelPwd() != null)
                    {
                        AppController controller = MyVideoActivity.this.mAppController;
                        controller.connect(controller.getChannel(), controller.getChannelPwd());
                    }
                    else
                    {
                        AppController controller = MyVideoActivity.this.mAppController;
                        controller.connect(controller.getChannel(), "");
                    }
                }
                // With the chat expanded, autoplay is set and the controller marked active.
                if (MyVideoActivity.this.autoStart)
                {
                    MyVideoActivity.this.mAppController.setAutoPlay(true);
                    MyVideoActivity.this.mAppController.setActive(true);
                }
                ChannelOptionsInterface listener = MyVideoActivity.this.settingsListener;
                if (listener != null)
                {
                    listener.updateSwitches();
                }
            }

            public void onStreamState(boolean active, boolean audioOnly, String nick)
            {
                // nick's stream state updates the lists; an open media view is dismissed.
                MyVideoActivity.this.setStreamState(active, audioOnly, nick, true);
                try
                {
                    if (MyVideoActivity.this.mediaController != null)
                    {
                        MyVideoActivity.this.mediaController.dismiss();
                    }
                }
                catch (Exception ignored)
                { }
            }

            @Override
            public void onFtpSessionStart(int type, String name, String path, String message, boolean cancelled,
                    String user, int progress)
            {
                // Stores the parameters and asks for storage permissions; the transfer itself
                // starts in fileReceivePermissionCallback.
                MyVideoActivity.this.fileTransferType = type;
                MyVideoActivity.this.fileTransferName = name;
                MyVideoActivity.this.fileTransferPath = path;
                MyVideoActivity.this.fileTransferMessage = message;
                MyVideoActivity.this.fileTransferCancelled = cancelled;
                MyVideoActivity.this.fileTransferUser = user;
                MyVideoActivity.this.fileTransferProgress = progress;
                int sdkVersion = Build.VERSION.SDK_INT;
                MyVideoActivity.this.requestPermission(MyVideoActivity.this.fileReceivePermissionCallback,
                        new String[]{"android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE"});
            }

            @Override
            public void onVideoData(VideoBucket info)
            {
                // Video frames go to every non-null delegate.
                List<Object> listeners = MyVideoActivity.this.delegateList;
                if (listeners != null && !listeners.isEmpty())
                {
                    for (Object fragment : MyVideoActivity.this.delegateList)
                    {
                        if (fragment != null)
                        {
                            ((ChannelActivityInterface) fragment).onVideoData(info);
                        }
                    }
                }
            }

            @Override
            public void onMicMute(boolean enabled)
            {
                // The conference page updates its mic state on the UI thread.
                MyVideoActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        ChannelConferenceInterface listener = MyVideoActivity.this.userListListener;
                        if (listener != null)
                        {
                            ChannelConferenceFragment userList = (ChannelConferenceFragment) listener;
                            userList.onMicMute(enabled);
                            userList.onMicMuteChange();
                        }
                    }
                });
            }

            public void onReady()
            { }

            public void onLocationRequest()
            {
                // A location fix is requested only when the settings say one is needed.
                if (MyVideoActivity.this.mAppController.getAppSettings().needRequestLocation())
                {
                    MyVideoActivity.requestLocation(MyVideoActivity.this);
                }
            }

            @Override
            public void onLoadGetMessages(int count)
            {
                MyVideoActivity.this.updateMessageCount(count);
            }

            public void onMessagesRead(boolean read)
            {
                MyVideoActivity.this.updateMessageCount(0);
            }

            @Override
            public void onTxProfileChanged()
            {
                MyVideoActivity.this.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // The newly selected profile is applied without its own toast; the
                        // settings update and a toast with the profile name follows.
                        MyHeartTransmissor.Profile profile = MyVideoActivity.this.mAppController.getEngine().getTransmissor()
                                .getSelectedProfile();
                        MyVideoActivity.this.applyProfile(profile, false);
                        ChannelOptionsInterface listener = MyVideoActivity.this.settingsListener;
                        if (listener != null)
                        {
                            listener.updateSwitches();
                        }
                        Toast.makeText(MyVideoActivity.this, String.format(Locale.ENGLISH, "Perfil alterado: %s", profile.name),
                                Toast.LENGTH_LONG).show();
                    }
                });
            }

            public void onSessionExpired()
            {
                MyVideoActivity.this.handleSessionExpired();
            }

            @Override
            public void onConnectionFailed()
            {
                // Ignored while not resumed.
                if (!MyVideoActivity.this.isResumed)
                {
                    return;
                }
                MyVideoActivity.this.showConnectionError();
            }

            public void onReconnect()
            {
                MyVideoActivity.handleReconnect(MyVideoActivity.this);
            }

            public void onRejoin()
            {
                MyVideoActivity.handleRejoin(MyVideoActivity.this);
            }
        };
    }

    public boolean isChannelMode()
    {
        return channelMode;
    }

    public boolean videoTxPaused = false;

    //region Members the pieces call but none of them declares

    public boolean streaming = false;
    /** A channel (not a call) was joined. */
    public boolean channelMode = false;
    /**
     * Counts retries of refreshOperatorUsers; reset once three are used.
     */
    private int opUsersRetries = 0;

    /** A notification of the channel itself, not a private one. */
    private boolean isChannelNotification(NotificationParams notification) {
        return notification.getTarget() != null
                && notification.getTarget().equalsIgnoreCase(mAppController.getChannel());
    }

    /** Hides the channel from the lists while we own it, and the invite and share buttons. */
    public void enterPrivateMode() {
        privateModeRequested = false;
        if (mAppController.isMyChannelOrCall()) {
            mAppController.setChannelVisibility(false);
        }
        if (btnInvite != null) btnInvite.setVisibility(View.GONE);
        if (btnShare != null) btnShare.setVisibility(View.GONE);
    }

    public void updateLayout() {
        // Requests a new layout pass and re-evaluates badges.
        controlsLayout.requestLayout();
        updateBadges();
    }

    /** The channel to enter once this screen is gone: the new one after a switch, else none. */
    public String getExitChannel() {
        return channelChanged ? mAppController.getChannel() : null;
    }

    public void setTransmitting(boolean transmitting) {
        // Marks own streaming and redraws the video buttons.
        streaming = transmitting;
        updateVideoButtons();
    }

    /** An invitation clicked before the screen was ready is opened now, once. */
    public void handlePendingRequest() {
        Invite invite = mAppController.getLastInviteClicked();
        // Cleared before use, so it is handled once even when it turns out empty; an invite for
        // the current channel is ignored.
        mAppController.setLastInviteClicked(null);
        if (invite == null || invite.getChannel() == null) return;
        if (!invite.getChannel().equalsIgnoreCase(mAppController.getChannel())) {
            requestEnterChannel(invite.getChannel(), invite.getTopic());
        }
    }

    /** The channel profile; channelCallback handles the reply. */
    public void requestProfile() {
        // The reply goes to channelCallback.
        mAppController.getMyServicesController().getChannelBasicProfile(mAppController.getChannel(), channelCallback);
    }

    public void scheduleControlsHide(long delayMs) {
        // Replaces any pending hide with one after delayMs.
        hideHandler.removeCallbacks(hideControlsRunnable);
        hideHandler.postDelayed(hideControlsRunnable, delayMs);
    }

    /** The collaboration offer was accepted: transmission starts once the permissions are there. */
    public static void forwardResumeSession(MyVideoActivity activity) {
        activity.colabActive = true;
        activity.requestTxPermissions();
    }

    /** The operator list is asked for again a few times while no listed user holds a slot. */
    public void retryOpUsers() {
        // Example: the first three calls post retries 3 s apart; the fourth resets the counter to
        // 0 and stops, so a later refreshOperatorUsers starts a new cycle.
        if (opUsersRetries >= 3) {
            opUsersRetries = 0;
            return;
        }
        opUsersRetries++;
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshOperatorUsers();
            }
        }, 3000L);
    }

    /** Drops an earlier copy of the overlay and whatever covers the screen before it is shown. */
    public void prepareFragment(String tag) {
        Fragment old = getSupportFragmentManager().findFragmentByTag(tag);
        if (old != null) {
            getSupportFragmentManager().beginTransaction().remove(old).commitAllowingStateLoss();
        }
        hideFabMenu();
        dismissDialogs();
    }

    public void updateRoomState(boolean changed, String mode, String nick) {
        refreshModeUi(changed, mode, nick);
    }

    public void showChatPanel() {
        // Opens the chat and its panels.
        isChatOpen = true;
        chatPanelVisible = true;
        if (chatPanelView != null) chatPanelView.setVisibility(View.VISIBLE);
        leftPanel.setVisibility(View.VISIBLE);
    }

    public void updateChannelHeader() {
        // Topic first, then the formatted channel id; the avatar is the owner's.
        String title = channelName != null && !channelName.isEmpty() ? channelName : getChannelTitle();
        titleView.setText(title);
        channelNameView.setText(title);
        channelAvatarView.setImageURI(Uri.parse(mAppController.getAppSettings().getUserAvatarThumbUri(mAppController.getChannelOwnerNick())));
    }

    public void startTransmission() {
        // Marks transmission allowed locally and asks for the mode's permissions; the grant
        // callback starts it.
        txEnabled = true;
        requestTxPermissions();
    }

    public void exitConference() {
        // Leaves the conference and stops transmission.
        inConference = false;
        mAppController.setInConference(false);
        stopTransmission();
    }

    public void clearConference() {
        // Empties the media and request lists and republishes.
        activeUsers.clear();
        favoriteChannels.clear();
        notifyListsChanged();
    }

    public void showTxButtons() {
        // Mic and share buttons follow tx permission; the mute button also needs a visible
        // conference.
        int visibility = mAppController.isTxAllowed() ? View.VISIBLE : View.GONE;
        toggleMicButton.setVisibility(visibility);
        btnShareOn.setVisibility(visibility);
        muteButton.setVisibility(isInConference() ? visibility : View.GONE);
    }

    public static void updateTxViews(MyVideoActivity activity) {
        activity.updateVideoButtons();
        activity.updateMicButton();
        activity.setButtonHighlighted(activity.videoButton, activity.colabActive);
    }

    public void showChatMessage(String message, boolean isError) {
        // Null or empty text shows nothing.
        if (message == null || message.isEmpty()) return;
        Toast.makeText(this, message, isError ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    /** The owner's entry in the list takes the channel's new name. */
    public void refreshChannel(String channel, List<ChannelUser> users) {
        // The owner's entry takes the controller's display name, then the header refreshes.
        ChannelUser owner = findUser(mAppController.getChannelOwnerNick(), users);
        if (owner != null) {
            owner.setName(mAppController.getDisplayName(owner.getNickname()));
        }
        updateChannelHeader();
    }

    public void refreshChannelList() {
        notifyListsChanged();
    }

    /** Closing the poll ends it. */
    public void setPollActive(boolean active) {
        fragmentShown = active;
        if (!active && connectionTask != null) {
            connectionTask.finish();
            connectionTask = null;
        }
    }

    public void refreshChannels(boolean force, String channel, String nick) {
        // force re-sorts before publishing.
        if (force) sortUsers();
        notifyListsChanged();
    }

    public void openProfile(String nick, boolean userInitiated, boolean isGroup) {
        showProfile(nick, isGroup, userInitiated);
    }

    public void refreshAfterError() {
        // Unlocks the cloud buttons and redraws them.
        refreshCloudState();
        updateClsControls();
    }

    /** The copy of the user in the media list takes the list entry's state. */
    public void updateUserState(ChannelUser user) {
        ChannelUser active = findUser(user.getNickname(), activeUsers);
        // The same object is skipped.
        if (active != null && active != user) {
            active.setIrmUser(user.isIrmUser());
            active.setAvatarId(user.getAvatarId());
            active.setHasPrivateMessage(user.hasPrivateMessage());
            active.setUnreadPrivateMessageCount(user.unreadPrivateMessageCount());
        }
    }

    public static void handleChannelMode(MyVideoActivity activity, boolean added, boolean removed, String lastMode, String args) {
        activity.refreshModeUi(added || removed, lastMode, args);
    }

    public void finishChannel(boolean closeRequested) {
        // Stores the close request before closing, so onDestroy sees it.
        this.closeRequested = closeRequested;
        closeActivity(false);
    }

    public static void handleChannelJoined(MyVideoActivity activity, String channel, int result, int viewers) {
        // channelMode is true for channels and false for calls; then header and setupMyChannel.
        activity.channelMode = !activity.mAppController.isCallOrGroupCall();
        activity.mAppController.onJoined();
        if (activity.viewersCountView != null) {
            activity.viewersCountView.setText(AppController.formatNumber(viewers, true));
        }
        activity.updateChannelHeader();
        activity.setupMyChannel();
    }

    public void setModeratorMode(boolean moderator) {
        // Moderators get the topic button and the FAB layout is rebuilt.
        editTopicButton.setVisibility(moderator ? View.VISIBLE : View.GONE);
        updateChannelButtons();
    }

    public static void setupModeratorControls(MyVideoActivity activity) {
        activity.refreshOperatorUsers();
    }

    public void updateTxUi() {
        // Redraws every tx-related control.
        setButtonHighlighted(btnTransmit, txEnabled);
        updateVideoButtons();
        updateMicButton();
        updateClsControls();
    }

    public static void updateTxControls(MyVideoActivity activity) {
        // Admins keep the transmit button even without tx permission.
        boolean allowed = activity.mAppController.isTxAllowed() || activity.mAppController.isServicesAdmin();
        activity.btnTransmit.setVisibility(allowed ? View.VISIBLE : View.GONE);
        activity.setButtonHighlighted(activity.btnTransmit, activity.txEnabled);
    }

    public void resetHighlightDelayed(long delayMs) {
        // The messages button returns to white after the delay.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnMessages.setColorFilter(AppController.getColor(MyVideoActivity.this, R.color.white));
            }
        }, delayMs);
    }

    public void showConference() {
        // Moves the pager to the page tagged CONFERENCE; nothing happens when no tab has it.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            if (Section.fromObject(tabLayout.getTabAt(i).getTag()) == Section.CONFERENCE) {
                chatPager.setCurrentItem(i);
                return;
            }
        }
    }

    /** A voice request of nick is added to or taken off the request list. */
    public static void setVoiceRequest(MyVideoActivity activity, String nick, boolean requested) {
        // The user's request flag and the request list follow the CTCP command.
        ChannelUser user = activity.findUser(nick, activity.allUsers);
        if (user != null) {
            user.setMediaVoiceRequest(requested);
        }
        setFavorite(activity, nick, requested);
    }

    /** The request badge counts the pending voice requests, for operators and admins only. */
    public static void updateVoiceRequests(MyVideoActivity activity) {
        if (activity.mAppController.isIAmOperator() || activity.mAppController.isServicesAdmin()) {
            // Example: 120 pending requests give 99.
            activity.voiceRequestCount = Math.min(99, activity.favoriteChannels.size());
            activity.retryCount2 = activity.voiceRequestCount;
        }
        sortMediaRequests(activity);
        activity.updateBadges();
    }

    public static void updateCountdown(MyVideoActivity activity, long millis) {
        // Shows whole seconds: 4999 ms shows "4".
        activity.countdownView.setText(String.valueOf(millis / 1000));
    }

    public void enableTxUi() {
        // Shows the tx buttons and redraws their state.
        showTxButtons();
        updateTxUi();
    }

    public static void addToUserList(MyVideoActivity activity, ChannelUser user) {
        activity.addUser(user);
    }

    public void onUserAdded(ChannelUser user) {
        updateUserState(user);
        notifyListsChanged();
    }

    /** nick started or stopped sending; the user lists follow. */
    public void setStreamState(boolean active, boolean audioOnly, String nick, boolean notify) {
        // Only the own nick changes streaming.
        if (nick != null && nick.equalsIgnoreCase(mAppController.getNick())) {
            streaming = active;
        }
        ChannelUser user = findUser(nick, allUsers);
        if (user != null) {
            user.setTxEnabled(active);
            // mediaVoice is true only while active and audio-only.
            user.setMediaVoice(active && audioOnly);
        }
        if (notify) {
            notifyListsChanged();
        }
    }

    /** One location fix is asked for; AppController receives it and passes it on. */
    public static void requestLocation(MyVideoActivity activity) {
        activity.mAppController.setRequestingLocation(true);
        try {
            activity.mAppController.getLocationManager().requestSingleUpdate(
                    LocationManager.NETWORK_PROVIDER, activity.mAppController, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException e) {
            activity.mAppController.setRequestingLocation(false);
            Logger.logException(e);
        }
    }

    public void updateMessageCount(int count) {
        // Clamps to 0..99: 150 gives 99 and -3 gives 0; activeSlot mirrors it for the chat badge.
        chatBadgeCount = Math.max(0, Math.min(99, count));
        activeSlot = chatBadgeCount;
        updateBadges();
    }

    public void applyProfile(MyHeartTransmissor.Profile profile, boolean notify) {
        // A null profile is ignored; otherwise it is applied and optionally toasted.
        if (profile == null) return;
        changeCameraProfile(profile);
        if (notify) {
            Toast.makeText(this, profile.getName(), Toast.LENGTH_SHORT).show();
        }
    }

    public void handleSessionExpired() {
        // Passes an expired session to the controller's missing-authentication handling.
        mAppController.onMissingAuthentication();
    }

    public void showConnectionError() {
        // Replaces any open dialog with a server error notice, skipped while finishing.
        dismissDialogs();
        errorDialog = new AlertDialog.Builder(this)
                .setMessage(R.string.dialog_server_error)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create();
        if (!isFinishing()) {
            errorDialog.show();
        }
    }

    public static void handleReconnect(MyVideoActivity activity) {
        // Shows the connecting overlay.
        activity.connectingOverlay.setVisibility(View.VISIBLE);
        activity.statusText.setText("Conectando...");
    }

    public static void handleRejoin(MyVideoActivity activity) {
        activity.connectingOverlay.setVisibility(View.GONE);
        // Hides the overlay and reconnects to the current channel with its password.
        activity.mAppController.connect(activity.mAppController.getChannel(), activity.mAppController.getChannelPwd());
    }

    //endregion

    @Override
    public ResponseListener getResponseListener() {
        return channelCallback;
    }

    @Override
    public void toggleOverlay() {
        // A touch on the video shows the overlays as onTouchActivity does; a second one hides
        // them again.
        if (overlayVisible) {
            hideOverlay();
            hideControlsOverlay();
        } else {
            onTouchActivity();
        }
    }

    @Override
    public boolean isOverlayActive() {
        return overlayVisible;
    }

    @Override
    public void showProfile(String nick) {
        showProfile(nick, false, true);
    }

    @Override
    public void requestKick(String nick, String reason) {
        // Kicks through the communicator when an engine exists; reason is not sent.
        if (mAppController.getEngine() != null)
            mAppController.getEngine().getComunicator().requestKick(mAppController.getChannel(), nick);
    }

    @Override
    public boolean hasVideoTx() {
        // Video counts as sent only while tx runs, not audio-only, with a mode set and video not
        // paused.
        return mAppController.isTxRunning() && !mAppController.isAudioOnly() && getTxMode() != TxMode.NONE && !videoTxPaused;
    }

    @Override
    public void pauseVideoTx() {
        // The flag is set before delegates pause, so hasVideoTx already reports false.
        videoTxPaused = true;
        for (Object delegate : delegateList) {
            if (delegate instanceof ChannelActivityInterface)
                ((ChannelActivityInterface) delegate).pauseVideoTx();
        }
    }

    @Override
    public void resumeVideoTx() {
        videoTxPaused = false;
        for (Object delegate : delegateList) {
            if (delegate instanceof ChannelActivityInterface)
                ((ChannelActivityInterface) delegate).resumeVideoTx();
        }
    }

    @Override
    public void changeCameraProfile(MyHeartTransmissor.Profile profile) {
        // The controller gets the profile first, then every delegate.
        mAppController.setVideoTxProfile(profile);
        for (Object delegate : delegateList) {
            if (delegate instanceof ChannelActivityInterface)
                ((ChannelActivityInterface) delegate).changeCameraProfile(profile);
        }
    }

    public void updateMicButton() {
        // Accent while the mic is on, white while off.
        setButtonHighlighted(toggleMicButton, !mAppController.isMicTurnedOff());
    }

    @Override
    public String getLocation() {
        return mAppController.getAppSettings().getLocation();
    }

    @Override
    public boolean isPollActivityInForeground() {
        // Foreground means resumed.
        return isResumed;
    }

    @Override
    public void finishQuiz() {
        // Finishes and drops the quiz controller when one exists.
        QuizController quiz = this.chatRoom;
        if (quiz == null) {
            return;
        }
        quiz.finish();
        this.chatRoom = null;
    }

    @Override
    public boolean isQuizActivityInForeground() {
        return isResumed;
    }

    /** Shows the progress and the end of a file reception in the file transfer view. */
    public static class FileReceiverListener implements FileTransferController.FileTransferListener {
        public final MyVideoActivity activity;

        public FileReceiverListener(MyVideoActivity activity) {
            this.activity = activity;
        }

        /**
         * Progress is shown as a percentage on the UI thread.
         */
        @Override
        public void onProgress(final int progress, boolean isRecovering, String fileName) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.fileTransferPercent.setText(progress + "%");
                }
            });
        }

        @Override
        public void onPacketRangeLost(int mediaId, int firstPacketIndex, int lastPacketIndex) {
            if (AppController.DEBUG)
                Log.d("FTPLOG", "onPacketRangeLost: " + mediaId + " " + firstPacketIndex + "-" + lastPacketIndex);
        }

        /**
         * The view hides on the UI thread; a successful transfer with a file toasts its name.
         */
        @Override
        public void onFinish(final boolean success, final File file) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.fileTransferLayout.setVisibility(View.GONE);
                    if (success && file != null)
                        Toast.makeText(activity, file.getName(), Toast.LENGTH_LONG).show();
                }
            });
        }
    }
}
