package tv.ip.my.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import tv.ip.box.R;
import tv.ip.my.chat.fragments.ChatFragment3;
import tv.ip.my.chat.fragments.WebViewFragment;
import tv.ip.my.cloudStream.CloudController;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ClientListener;
import tv.ip.my.controller.FileTransferHandler;
import tv.ip.my.model.ChatItem;
import tv.ip.my.model.ChatListener;
import tv.ip.my.model.ChatPanel;
import tv.ip.my.model.Contact;
import tv.ip.my.quiz.PollSession;
import tv.ip.my.quiz.QuizBaseFragment;
import tv.ip.my.quiz.QuizListener;
import tv.ip.my.quiz.QuizManager;
import tv.ip.my.quiz.QuizQuestionFragment;
import tv.ip.my.util.NavigationTabBar;
import tv.ip.myheart.MyHeartTransmissor;

/**
 * Base of the channel and room screens (ChannelActivity, and RoomActivity through
 * BaseVideoActivity): the video frame with its overlays, the chat and user-list tabs, the cloud
 * recorder controls, the closed captions and the quiz and poll views. The periodic work runs
 * through RoomActivityTask, one mode per runnable.
 */
public abstract class HostActivity extends BaseActivity implements QuizListener, MyActivityController, IMyActivityController {

    public static final long OVERLAY_FADE_MILLIS = 250L;

    /** The same hub as BaseActivity.controller, under the name the channel screen reads. */
    public ChatController chatController;
    public long startTime;
    public long startTimeMillis;
    public long defaultDelay = 5000L;

    // Views of activity_video
    public View videoRootFrame;
    public View overlayView;
    public View overlayFullContainer;
    public View fullscreenOverlayView;
    public View progressView;
    public TextView statusText;
    public View toolbarChatFull;
    public TextView fullChatTitle;
    public TextView topicToolbarText;
    public TextView channelNameText;
    public View channelOnlyView;
    public View channelOnlyButton;
    public View channelOnlyPanel;
    public tv.ip.my.util.AppImageView avatarView;
    public ImageButton editTopicButton;
    public ImageButton expandChatButton;
    public ImageButton retractChatButton;
    public ImageButton conversationButton;
    public ImageButton conversationButton2;
    public ImageButton askCollaborationButton;
    public ImageButton audioOutputButton;
    public ImageView closedCaptionButton;
    public View closedCaptionRoot;
    public TextView closedCaptionText;
    public View bannerView;
    public View clsCounterView;
    public TextView clsCounterNumberText;
    public TextView clsDurationText;
    public View recordingInfoView;
    public TextView timerText;
    public TextView countdownText;
    public TextView fileTransferText;
    public TextView fileTransferProgressText;
    public View metaverseEntryView;
    public View metaverseHintView;
    public FloatingActionMenu floatingActionMenu;
    public NavigationTabBar tabBar;

    // State
    public String channelTopic = "";
    public boolean chatExpanded = false;
    public boolean fullscreenMode = false;
    public boolean bannerVisible = false;
    public boolean closedCaptionOn = false;
    public boolean txActive = false;
    public boolean usersDirty = false;
    public boolean dialogShown = false;
    public boolean isInForeground = false;
    public boolean quizActive = false;
    public boolean isQuizShowing = false;
    public boolean pollDialogShown = false;
    public boolean controlsVisible = false;
    public boolean hoverDetected = false;
    public boolean overlayShown = false;
    public boolean overlayPinned = false;
    public boolean overlayAnimating = false;
    public boolean fullOverlayShown = false;
    public boolean fullscreenOverlayAnimating = false;
    public boolean cameraOverlayEnabled = false;
    public boolean cameraDisabled = false;
    public int selectedTab = 0;
    public int txMode = 0;
    public int viewMode = 0;
    public int layoutMode = 0;
    public int callMode = 2;
    public long countdownSeconds = 3L;
    public long elapsedSeconds = 0L;
    public long remainingSeconds = 0L;
    public int currentTimeSeconds = 0;
    public CountDownTimer countdownTimer;
    public android.content.Intent pendingIntent;
    /** Result launchers of the screen capture and of the invite picker (see registerResultLaunchers). */
    public androidx.activity.result.ActivityResultLauncher projectionLauncher;
    public androidx.activity.result.ActivityResultLauncher inviteLauncher;

    // Collections
    public final List userList = Collections.synchronizedList(new ArrayList());
    public final List visibleUsers = Collections.synchronizedList(new ArrayList());
    public final List speakerList = Collections.synchronizedList(new ArrayList());
    public final HashMap pendingUserTimestamps = new HashMap();
    public final ArrayList listeners = new ArrayList();
    public final List attachments = Collections.synchronizedList(new ArrayList());
    public final ArrayList controls = new ArrayList();

    // Fragments and listeners that attach themselves
    public ChatListener chatFragment;
    public ChatFragment3 privateMessageFragment;
    public InfoListener infoListener;
    public UserListListener userListListener;
    public ChatPanel chatPanel;
    public ChatItem quizModel;
    public QuizManager quizManager;
    public PollSession pollSession;
    public CloudController cloudStreamRecorder = new CloudController();
    public FileTransferHandler fileTransferHandler;
    public FileTransferHandler activeFileTransfer;
    public androidx.core.content.res.ApiCallback requestCallback;

    // Dialogs
    public Dialog inviteDialog;
    public Dialog progressDialog;
    public Dialog quizDialog;
    public Dialog pollDialog;
    public Dialog finishedDialog;
    public Dialog startDialog;

    // Handlers and the runnables they post (RoomActivityTask modes)
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final Handler overlayHandler = new Handler(Looper.getMainLooper());
    public final Handler leaveHandler = new Handler(Looper.getMainLooper());
    public final Handler controlsHandler = new Handler(Looper.getMainLooper());
    public final Handler countdownHandler = new Handler(Looper.getMainLooper());
    public final Handler timerHandler = new Handler(Looper.getMainLooper());
    public final Handler refreshHandler = new Handler(Looper.getMainLooper());
    public final RoomActivityTask cleanupRunnable = new RoomActivityTask(this, 0);
    public final RoomActivityTask hideOverlayRunnable = new RoomActivityTask(this, 7);
    public final RoomActivityTask hideDelayRunnable = new RoomActivityTask(this, 9);
    public final RoomActivityTask timerRunnable = new RoomActivityTask(this, 10);
    public final RoomActivityTask hideFullOverlayRunnable = new RoomActivityTask(this, 11);
    public final RoomActivityTask hideControlsRunnable = new RoomActivityTask(this, 13);
    public final RoomActivityTask refreshRunnable = new RoomActivityTask(this, 18);
    public final Runnable closedCaptionRunnable = new ClosedCaptionHideRunnable(this);

    public PowerManager.WakeLock proximityWakeLock;

    /** Hides the closed caption text once no new caption arrived for a while. */
    public static final class ClosedCaptionHideRunnable implements Runnable {
        public final HostActivity activity;

        public ClosedCaptionHideRunnable(HostActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void run() {
            if (activity.closedCaptionText != null) {
                activity.closedCaptionText.setVisibility(View.GONE);
            }
        }
    }

    /** Kind 0: the hub's events for a video screen (see CallbackDispatcher). */
    @Override
    public ClientListener createControllerListener() {
        return new CallbackDispatcher(this, this, 0);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        chatController = controller;
        startTime = startTimeMillis = System.currentTimeMillis();
        setContentView(R.layout.activity_channel);

        videoRootFrame = findViewById(R.id.video_root_frame);
        overlayView = findViewById(R.id.overlay);
        overlayFullContainer = findViewById(R.id.overlay_full);
        fullscreenOverlayView = overlayFullContainer;
        progressView = findViewById(R.id.connecting_info);
        statusText = findViewById(R.id.connecting_info_txt);
        toolbarChatFull = findViewById(R.id.toolbar_chat_full);
        fullChatTitle = findViewById(R.id.txt_title_full_chat);
        topicToolbarText = findViewById(R.id.user_name);
        channelNameText = findViewById(R.id.channel_name);
        channelOnlyView = findViewById(R.id.channel_name_view);
        channelOnlyButton = findViewById(R.id.btn_follow);
        channelOnlyPanel = findViewById(R.id.follow_view);
        avatarView = findViewById(R.id.img_avatar_full_chat);
        editTopicButton = findViewById(R.id.btn_edit_topic);
        expandChatButton = findViewById(R.id.btn_expand_chat);
        retractChatButton = findViewById(R.id.btn_retract_chat);
        conversationButton = findViewById(R.id.btn_conversation);
        conversationButton2 = findViewById(R.id.btn_conversation_2);
        askCollaborationButton = findViewById(R.id.btn_ask_collaboration);
        audioOutputButton = findViewById(R.id.btn_flush_audio);
        closedCaptionButton = findViewById(R.id.btn_closed_caption);
        closedCaptionRoot = findViewById(R.id.closed_caption_root);
        closedCaptionText = findViewById(R.id.txt_closed_caption);
        bannerView = findViewById(R.id.banner_view);
        clsCounterView = findViewById(R.id.cls_counter_view);
        clsCounterNumberText = findViewById(R.id.txt_cls_counter_number);
        clsDurationText = findViewById(R.id.txt_cls_duration);
        recordingInfoView = findViewById(R.id.live_info_view);
        timerText = findViewById(R.id.txt_tribune_timer);
        countdownText = findViewById(R.id.session_timeout_txt);
        fileTransferText = findViewById(R.id.file_transfer_txt);
        fileTransferProgressText = findViewById(R.id.file_transfer_progress_txt);
        metaverseEntryView = findViewById(R.id.metaverse_entry_view);
        metaverseHintView = findViewById(R.id.metaverse_hint_view);
        floatingActionMenu = findViewById(R.id.btn_floating_action_menu);
        tabBar = findViewById(R.id.tab_bar);
        // the host buttons (HostButtonClickListener kinds); the screens may set their own afterwards
        int[][] hostButtons = {{R.id.btn_back, 0}, {R.id.btn_expand_chat, 1}, {R.id.btn_retract_chat, 2},
                {R.id.btn_closed_caption, 5}, {R.id.btn_ask_collaboration, 6}, {R.id.btn_share, 7},
                {R.id.btn_share_2, 8}, {R.id.btn_mute, 10},
                {R.id.btn_unmute, 10}, {R.id.btn_cls_playlist, 14}, {R.id.btn_cls_record, 15},
                {R.id.btn_cls_record_stop, 16}, {R.id.btn_cls_record_pause, 17}, {R.id.btn_cls_play, 18},
                {R.id.btn_cls_pause, 19}, {R.id.btn_cls_stop, 20}, {R.id.btn_cls_counter_cancel, 21},
                {R.id.btn_follow, 22}, {R.id.btn_banner_close, 23}, {R.id.btn_topic_subscribed, 24}};
        for (int[] button : hostButtons) {
            View view = findViewById(button[0]);
            if (view != null) {
                view.setOnClickListener(new HostButtonClickListener(this, button[1]));
            }
        }

        cloudStreamRecorder.chat = controller;
        registerResultLaunchers();
        setupNavigationTabs();
        refreshToolbarButtons();
        initChannelFromIntent();
        // the screen opens on the channel's chat, under its video view (a VideoChannelFragment: the
        // action list's view and the host of the channel's YouTube player)
        switchTab(1);
        getSupportFragmentManager().beginTransaction().add(R.id.video_root_frame, new tv.ip.my.chat.fragments.VideoChannelFragment()).commitAllowingStateLoss();
        quizManager = new QuizManager(this, getChannelName());
        if (this instanceof BaseVideoActivity) pollSession = new PollSession((BaseVideoActivity) this, getChannelName());
        uiHandler.postDelayed(cleanupRunnable, 10000L);
        refreshHandler.postDelayed(refreshRunnable, 30000L);
    }

    @Override
    public void onResume() {
        // in a channel (as the call screen): BaseActivity.onResume does not open it again
        controller.callState = 5;
        super.onResume();
        isInForeground = true;
    }

    @Override
    public void onPause() {
        isInForeground = false;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        uiHandler.removeCallbacks(cleanupRunnable);
        refreshHandler.removeCallbacks(refreshRunnable);
        overlayHandler.removeCallbacks(hideOverlayRunnable);
        leaveHandler.removeCallbacks(hideFullOverlayRunnable);
        controlsHandler.removeCallbacks(hideControlsRunnable);
        countdownHandler.removeCallbacks(hideDelayRunnable);
        timerHandler.removeCallbacks(timerRunnable);
        mainHandler.removeCallbacks(closedCaptionRunnable);
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        releaseSensorAndWakeLock();
        leaveChannelAndStopMedia();
        super.onDestroy();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        // The tab fragments register themselves by what they are.
        if (fragment instanceof ChatFragment3 && privateMessageFragment == null && "PRIVATE_MESSAGE_TAG".equals(fragment.getTag())) {
            privateMessageFragment = (ChatFragment3) fragment;
        } else if (fragment instanceof ChatListener) {
            chatFragment = (ChatListener) fragment;
        }
        if (fragment instanceof InfoListener) {
            infoListener = (InfoListener) fragment;
        }
        if (fragment instanceof UserListListener) {
            userListListener = (UserListListener) fragment;
        }
        if (fragment instanceof ChatPanel) {
            chatPanel = (ChatPanel) fragment;
        }
        if (fragment instanceof QuizBaseFragment && quizManager != null) {
            ((QuizBaseFragment) fragment).quizManager = quizManager;
        }
    }

    // Hooks that the channel and room screens override

    /** Registers the screen's result launchers; called from onCreate, before the screen starts. */
    public void registerResultLaunchers() {
    }

    /** Reads the channel from the intent and joins it. */
    public void initChannelFromIntent() {
        Bundle extras = getIntent().getExtras();
        String channel = extras != null ? extras.getString("EXTRA_CHANNEL") : null;
        if (channel == null) {
            channel = controller.username;
        }
        if (channel == null) {
            closeScreen(true);
            return;
        }
        // joins the channel with the password a link left; the own channel is created when missing
        String password = getSharedPreferences("MyIPTVPrefsFile", MODE_PRIVATE).getString("last_password", null);
        controller.connectChannel(channel, password == null || password.equalsIgnoreCase("null") ? "" : password, channel.equalsIgnoreCase(controller.getNick()));
        if (channelTopic == null || channelTopic.isEmpty()) {
            channelTopic = channel;
        }
        if (channelNameText != null) {
            channelNameText.setText(channelTopic);
        }
        updateTitleViews();
    }

    public void setupNavigationTabs() {
        if (tabBar == null) {
            return;
        }
        tabBar.setVisibility(View.VISIBLE);
        // the channel's chat, first (the screens add their tabs after it, at index 1)
        tabBar.addTab(0, -1, R.drawable.ic_chat_white_24dp, getString(R.string.nav_conversation_label), () -> switchTab(1));
        // the channel's options, last (switchTab(3))
        tabBar.addTab(2, -1, R.drawable.ic_settings_white_24dp, getString(R.string.options), () -> switchTab(3));
    }

    public void refreshToolbarButtons() {
        if (expandChatButton != null) {
            expandChatButton.setVisibility(chatExpanded ? View.GONE : View.VISIBLE);
        }
        if (retractChatButton != null) {
            retractChatButton.setVisibility(chatExpanded ? View.VISIBLE : View.GONE);
        }
        updateCollaborationButton();
    }

    public void refreshChatTabVisibility() {
        updateTabBadges();
    }

    public void updateCollaborationButton() {
        if (askCollaborationButton != null) {
            tintButton(askCollaborationButton, txActive);
        }
    }

    public void updateTabBadges() {
        if (tabBar != null) {
            tabBar.setBadgeValue(selectedTab, 0);
        }
    }

    public void updateTitleViews() {
        if (fullChatTitle != null) {
            fullChatTitle.setText(channelTopic);
        }
        if (topicToolbarText != null) {
            topicToolbarText.setText(channelTopic);
        }
    }

    /** The fragment shown for a tab of the navigation bar. */
    public Fragment createTabFragment(int tabType) {
        // tab 0 (switchTab(1)) is the channel's chat, created once and kept in the field for reuse
        if (tabType == 1) {
            return chatFragment instanceof tv.ip.my.chat.fragments.ChatFragment4 ? (Fragment) chatFragment : new tv.ip.my.chat.fragments.ChatFragment4();
        }
        if (tabType == 3) {
            return new tv.ip.my.chat.fragments.ChannelOptionsFragment();
        }
        return WebViewFragment.newInstance(controller.settings.webViewUrl == null ? "" : controller.settings.webViewUrl, true, true, true, true, true, null, tabType, false, false, false, false, false);
    }

    public void switchTab(int tabType) {
        selectedTab = tabType;
        if (tabBar != null) {
            tabBar.setSelectedTab(tabType);
        }
        Fragment fragment = createTabFragment(tabType);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.video_content_frame, fragment, "TAB_" + tabType);
        transaction.commitAllowingStateLoss();
        // once the tab is in place: the options show the channel's state, a chat that comes back
        // after another tab takes the channel's modes
        if (tabType == 3) mainHandler.post(new FragmentRefreshTask(this));
        else if (tabType == 1 && chatFragment != null) mainHandler.post(() -> updateUiState(null));
    }

    public String getChannelName() {
        return controller.username;
    }

    public String getNickname() {
        return "channel";
    }

    public String getSessionId() {
        return channelTopic;
    }

    public String getLanguage() {
        return getChannelName();
    }

    public String getRoomId() {
        return getChannelName();
    }

    public boolean shouldEnableMetaverse() {
        return false;
    }

    /** The options tab's test for the metaverse setup: the channel screen's shouldEnableMetaverse (the room screen overrides this). */
    public boolean isMuted() {
        return shouldEnableMetaverse();
    }

    public boolean isCsmEnabled() {
        return isVisible();
    }

    public boolean isVisible() {
        return controller.settings.csmChannelEnabled;
    }

    public boolean isAvconfEnabled() {
        return isEnabled();
    }

    public boolean isEnabled() {
        return controller.settings.avconfChannelEnabled;
    }

    public boolean updateMyDjinniFlag() {
        return false;
    }

    public void setQuizModel(ChatItem model) {
        quizModel = model;
    }

    // Controller events

    public void onServiceReady() {
        initChannelFromIntent();
    }

    public void onChannelStateUpdate(HashMap state) {
        updateUiState(state);
    }

    public void updateUiState(HashMap state) {
        refreshToolbarButtons();
        // the channel's chat opens for writing as its modes allow (as ConnectionProgress does for
        // a room): in a moderated channel only to the users it lists
        // (not the chat that the options tab replaced: it is no longer attached)
        if (chatFragment instanceof tv.ip.my.chat.fragments.ChatFragment2 && ((Fragment) chatFragment).isAdded()) {
            tv.ip.my.chat.fragments.ChatFragment2 chat = (tv.ip.my.chat.fragments.ChatFragment2) chatFragment;
            tv.ip.my.model.ChatState modes = controller.channelModes;
            chat.setInputEnabled(true);
            chat.setExpanded(!modes.pending || modes.tags.contains(controller.getNick()) || modes.ids.contains(controller.getNick()));
            // a mute the chat took before another tab shows again on its new view
            chat.setMuted(chat.muted);
        }
    }

    public void onChannelModeChanged(String key, String value) {
        if ("topic".equalsIgnoreCase(key) && value != null) {
            channelTopic = value;
            updateTitleViews();
        }
    }

    public void onJoinChannelResult(String channel, int status, int messageRef, int flags) {
        if (progressView != null) {
            progressView.setVisibility(status == 0 || status == 100 ? View.GONE : View.VISIBLE);
        }
        if (status != 0 && status != 100) {
            showControlsOverlay(3000L);
        }
    }

    public void onChannelMessagesLoaded(String channel, int count, long timestamp) {
        onUserDataChanged(channel, count, timestamp);
    }

    public void onUserDataChanged(String channel, int count, long timestamp) {
        if (chatFragment instanceof tv.ip.my.chat.fragments.ChatFragment2) {
            ((tv.ip.my.chat.fragments.ChatFragment2) chatFragment).onMessagesLoaded(count, timestamp);
        }
    }

    public void onViewerCountChanged(String channel, int flags, int count) {
    }

    /** A QUIZ or POLL command of the channel chat: the live quiz takes its session, the poll the whole command. */
    public void onChannelCommand(String text) {
        if (text == null) return;
        String[] parts = text.split(" ");
        if (parts.length > 2 && parts[0].equalsIgnoreCase("QUIZ") && quizManager != null) {
            String payload = text.replaceFirst(parts[0] + " " + parts[1] + " ", "");
            if (parts[1].equals("SESSION") || parts[1].equals("START")) {
                quizManager.applySession(payload);
            } else {
                handleQuizCommand(quizManager, parts[1], payload);
            }
        } else if (text.toLowerCase().startsWith("poll") && pollSession != null) {
            pollSession.handleMessage(text);
        }
    }

    /**
     * The live quiz's QUESTION, RESULT, FINISH and HIDE commands (states: 1 no session yet, 2 open,
     * 3 question, 4 answered, 5 result, 6 eliminated, 7 quiz result, 8 finished). A question or
     * result of a quiz without a session opens it first; while the session is not open the
     * question or result waits (QuizTimerRunnable shows it). Older sequences are dropped.
     */
    public void handleQuizCommand(QuizManager quiz, String command, String payload) {
        if (command.equals("HIDE")) {
            quiz.timeoutQuestionId = 0;
            quiz.timeoutStartTime = 0L;
            quiz.answerTimeoutQuestionId = 0;
            // a question or the eliminated screen stays on
            if (quiz.state != 3 && quiz.state != 6) closeQuizView();
            return;
        }
        org.json.JSONObject json;
        try {
            json = new org.json.JSONObject(payload);
        } catch (org.json.JSONException e) {
            return;
        }
        int quizId = json.optInt("quiz_id", -1);
        if (json.has("players")) quiz.players = json.optInt("players", quiz.players);
        if (command.equals("FINISH")) {
            // the quiz's result shows once; another quiz's FINISH shows its own
            if ((quiz.state == 7 || quiz.state == 8) && (quizId <= 0 || quiz.quizId == quizId)) return;
            if (quizId > 0) quiz.quizId = quizId;
            quiz.state = 7;
            quiz.timeoutQuestionId = 0;
            quiz.timeoutStartTime = 0L;
            quiz.answerTimeoutQuestionId = 0;
            showQuizView(new tv.ip.my.quiz.QuizResultFragment(), true);
            return;
        }
        if (!command.equals("QUESTION") && !command.equals("RESULT")) return;
        boolean result = command.equals("RESULT");
        if (quizId > 0 && quiz.quizId != quizId) quiz.applySession(payload);
        int questionId = json.optInt("question_id");
        int seq = json.optInt("seq");
        if (seq < quiz.seq) return;
        tv.ip.my.quiz.QuizQuestion question = quiz.getQuestion(questionId);
        int selected = -1;
        if (question != null) {
            if (result ? question.hasResult : question.timerStarted) return;
            selected = question.selectedIndex;
        } else {
            question = new tv.ip.my.quiz.QuizQuestion();
        }
        if (questionId == (result ? quiz.answerTimeoutQuestionId : quiz.timeoutQuestionId)) return;
        quiz.seq = seq;
        question.hasAnswered = result;
        question.id = questionId;
        question.answerCount = seq;
        question.hint = json.optString("text");
        question.selectedIndex = selected;
        if (result) {
            question.correctIndex = json.optInt("correct");
        } else {
            question.timerDuration = Math.max(json.optInt("duration", 0), 9000);
            question.lifeAllowed = !json.optBoolean("lifes_disallowed", false);
        }
        question.options.clear();
        org.json.JSONArray options = json.optJSONArray("options");
        org.json.JSONArray stats = json.optJSONArray("stats");
        int total = 0;
        for (int i = 0; stats != null && i < stats.length(); i++) total += stats.optInt(i, 0);
        for (int i = 0; options != null && (!result || stats != null) && i < options.length() && !options.optString(i).isEmpty(); i++) {
            tv.ip.my.quiz.QuizAnswer answer = new tv.ip.my.quiz.QuizAnswer();
            answer.text = options.optString(i);
            answer.id = i;
            if (result) {
                answer.votes = stats.optInt(i);
                answer.selected = question.correctIndex == i;
                answer.position = (int) ((float) answer.votes / total * 100);
            }
            question.options.add(answer);
        }
        quiz.questions.put(question.id, question);
        quiz.timeoutQuestionId = 0;
        quiz.timeoutStartTime = 0L;
        quiz.answerTimeoutQuestionId = 0;
        if (quiz.state == 1) {
            // shown once the session opens, or when the wait runs out
            if (result) {
                quiz.answerTimeoutQuestionId = question.id;
            } else {
                quiz.timeoutQuestionId = question.id;
                quiz.timeoutStartTime = System.currentTimeMillis();
            }
            quiz.handler.postDelayed(quiz.timerRunnable, result ? 1000L : Math.min(question.timerDuration / 3, 1000L));
            return;
        }
        quiz.state = result ? 5 : 3;
        showQuizView(tv.ip.my.quiz.QuizQuestionFragment2.newInstance(question.id), true);
        if (result) {
            question.hasResult = true;
        } else {
            question.timerStarted = true;
        }
    }

    /** A chat message of the engine (EngineEventRelay.onChatMessage): one of this screen's channel goes to its chat. */
    public void onChatMessage(tv.ip.my.util.ChatMessage message) {
        if (message.channel != null && message.channel.equalsIgnoreCase(getChannelName()) && chatFragment instanceof tv.ip.my.chat.fragments.ChatFragment2) {
            ((tv.ip.my.chat.fragments.ChatFragment2) chatFragment).onMessageReceived(message);
        }
    }

    public void onNewChannelMessage(String user, boolean fromChannel) {
        if (!isActivityGone() && !controller.settings.isSpecialUser) {
            showMessage(user, false);
        }
    }

    public void showMessage(String user, boolean isGroup) {
        openPrivateMessage(user, isGroup);
    }

    public void onKicked(String channel, String reason) {
        if (channel != null && channel.equalsIgnoreCase(controller.username)) {
            closeScreen(true);
        }
    }

    public void onUserJoined(String channel, String user) {
        refreshUserListFromController();
    }

    public void onUserStatusChange(String user, int status) {
        synchronized (pendingUserTimestamps) {
            pendingUserTimestamps.put(user, System.currentTimeMillis());
        }
        postUserUpdate();
    }

    public void refreshUserListFromController() {
        refreshUserList(new ArrayList(controller.mediaUsers));
    }

    public void refreshUserList(ArrayList users) {
        synchronized (userList) {
            userList.clear();
            userList.addAll(users);
        }
        sortUsersByName();
        refreshUserList();
    }

    /** Hands the current lists to the user-list tab. */
    public void refreshUserList() {
        if (userListListener instanceof tv.ip.my.chat.fragments.AudienceListFragment) {
            ((tv.ip.my.chat.fragments.AudienceListFragment) userListListener).updateList(visibleUsers, speakerList, userList);
        }
    }

    public void postUserUpdate() {
        // The cleanup task re-sorts the lists and hands them to the user-list tab; it removes any
        // queued copy of itself before posting, so a burst of updates runs it once.
        usersDirty = true;
        uiHandler.removeCallbacks(cleanupRunnable);
        uiHandler.post(cleanupRunnable);
    }

    public void updateUserLists(TreeSet requirements, TreeSet unmet) {
        refreshUserList();
    }

    public void updateUserInList(Contact contact) {
        synchronized (userList) {
            removeUserFromList(contact.id, userList);
            userList.add(contact);
        }
        sortUsersByName();
    }

    public final void sortUsersByName() {
        synchronized (userList) {
            Collections.sort(userList, new EntryComparator(this, 0));
        }
    }

    public static Contact findUserByName(String name, List users) {
        if (name == null || users == null) {
            return null;
        }
        synchronized (users) {
            for (Object item : users) {
                Contact contact = (Contact) item;
                if (contact != null && name.equalsIgnoreCase(contact.id)) {
                    return contact;
                }
            }
        }
        return null;
    }

    public static void removeUserFromList(String name, List users) {
        Contact contact = findUserByName(name, users);
        if (contact != null) {
            users.remove(contact);
        }
    }

    // Connection and transmission

    public void checkConnectionLost() {
        if (progressView != null && !controller.isStreamActive()) {
            progressView.setVisibility(View.VISIBLE);
        }
    }

    public void setLiveState(boolean live, boolean refresh, boolean animate) {
        if (recordingInfoView != null) {
            recordingInfoView.setVisibility(live ? View.VISIBLE : View.GONE);
        }
        if (live && animate) {
            showControlsOverlay(3000L);
        }
    }

    public void leaveChannelAndStopMedia() {
        if (controller.isTransmitting()) {
            stopTxSession();
        }
        controller.setVideoRx(false);
        // A screen that closes leaves its channel through the engine. The channel is forgotten only
        // after the screen's onDestroy, which still reads it, so the main screen does not open it again.
        if (isFinishing()) {
            controller.stopSession();
            String left = controller.username;
            mainHandler.post(() -> {
                if (left != null && left.equalsIgnoreCase(controller.username)) {
                    controller.setChannel(null);
                }
            });
        }
    }

    public void stopTxSession() {
        txActive = false;
        setTxMode(0);
        updateCollaborationButton();
    }

    public void setTxMode(int mode) {
        txMode = mode;
        txActive = mode != 0;
        updateCollaborationButton();
    }

    public void toggleStreaming() {
        controller.requestTransmission(controller.getOwnNick(), !txActive, controller.hasEnabledEntry(controller.getOwnNick()));
    }

    public void setSharingButtonsEnabled(boolean enabled) {
        int[] ids = {R.id.btn_cls_record, R.id.btn_cls_record_pause, R.id.btn_cls_record_stop, R.id.btn_cls_play, R.id.btn_cls_pause, R.id.btn_cls_stop, R.id.btn_cls_playlist};
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }

    public void refreshCloudStreamUi() {
        setSharingButtonsEnabled(true);
    }

    public void updateMuteState() {
        View mute = findViewById(R.id.btn_mute);
        View unmute = findViewById(R.id.btn_unmute);
        if (mute != null && unmute != null) {
            mute.setVisibility(controller.audioPaused ? View.GONE : View.VISIBLE);
            unmute.setVisibility(controller.audioPaused ? View.VISIBLE : View.GONE);
        }
    }

    public int getCallMode() {
        return callMode;
    }

    public void setVideoState(int mode, boolean on) {
        if (mode == 3 && on) {
            // sharing the screen starts with the user's consent (onProjectionStarted sets the mode)
            startScreenCapture(cameraOverlayEnabled);
            return;
        }
        if (mode == 3) {
            android.content.Intent stop = new android.content.Intent(this, tv.ip.my.screenRecorder.RecorderService.class);
            stop.setAction("iptv.intent.action.STOP_RECORDING");
            startService(stop);
            callMode = 1;
        } else if (mode == 2) {
            // the camera bubble over the shared screen (modes 3 and 4: the screen without and with it)
            cameraOverlayEnabled = on;
            android.content.Intent camera = new android.content.Intent(this, tv.ip.my.screenRecorder.RecorderService.class);
            camera.setAction("iptv.intent.action.CHANGE_CAMERA_STATE");
            camera.putExtra("camera_overlay", on);
            startService(camera);
            callMode = on ? 4 : 3;
        } else {
            callMode = on ? mode + 1 : mode;
        }
        refreshCallButtons();
    }

    public boolean isCameraDisabled() {
        return cameraDisabled;
    }

    public void enableCamera() {
        cameraDisabled = false;
        callMode = 2;
        refreshCallButtons();
    }

    public void disableCamera() {
        cameraDisabled = true;
        callMode = 4;
        refreshCallButtons();
    }

    public void refreshCallButtons() {
        View switchCamera = findViewById(R.id.btn_switch_camera);
        if (switchCamera != null) {
            switchCamera.setVisibility(cameraDisabled ? View.GONE : View.VISIBLE);
        }
        updateMuteState();
    }

    public void updateProfile(MyHeartTransmissor.Profile profile, boolean restart) {
        refreshCallButtons();
    }

    public void refreshPreview(long delay) {
        mainHandler.postDelayed(new ChatRefreshTask(this), delay);
    }

    public void refreshControls() {
        refreshCloudStreamUi();
        refreshCallButtons();
    }

    public void onProjectionStarted() {
        setTxMode(2);
        callMode = cameraOverlayEnabled ? 4 : 3;
    }

    /** Tells the recording service that the screen capture was refused. */
    public void startRecordingService() {
        android.content.Intent intent = new android.content.Intent(this, tv.ip.my.screenRecorder.RecorderService.class);
        intent.setAction("iptv.intent.action.PROJECTION_DENY");
        startService(intent);
    }

    public void requestModePermissions() {
        requestPermissionsDefault(new ModePermissionListener(this), "android.permission.CAMERA", "android.permission.RECORD_AUDIO");
    }

    /** Refreshes the call buttons once the camera and microphone were granted or denied. */
    public static final class ModePermissionListener implements tv.ip.permission.PermissionListener {
        public final HostActivity activity;

        public ModePermissionListener(HostActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onPermissionGranted() {
            activity.enableCamera();
        }

        @Override
        public final void onPermissionDenied(ArrayList deniedPermissions) {
            activity.disableCamera();
        }
    }

    public void acquireSensorAndWakeLock() {
        if (proximityWakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            proximityWakeLock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "tv.ip.box:proximity");
        }
        if (!proximityWakeLock.isHeld()) {
            proximityWakeLock.acquire();
        }
    }

    public void releaseSensorAndWakeLock() {
        if (proximityWakeLock != null && proximityWakeLock.isHeld()) {
            proximityWakeLock.release();
        }
    }

    public boolean isBusy() {
        return isActivityGone() || dialogShown;
    }

    public void seekTo(long position) {
        currentTimeSeconds = (int) (position / 1000L);
    }

    public void setCurrentTime(int seconds) {
        currentTimeSeconds = seconds;
    }

    // Overlays, controls and chat layout

    public void showControlsOverlay(long delayMillis) {
        if (overlayView == null) {
            return;
        }
        overlayHandler.removeCallbacks(hideOverlayRunnable);
        overlayView.setVisibility(View.VISIBLE);
        overlayView.animate().alpha(1f).setDuration(OVERLAY_FADE_MILLIS).setListener(new AnimationEndHandler(this, delayMillis, 0));
    }

    public void hideOverlayAnimated() {
        if (overlayView == null || overlayPinned) {
            return;
        }
        overlayAnimating = true;
        overlayView.animate().alpha(0f).setDuration(OVERLAY_FADE_MILLIS).setListener(new AnimationEndListener(this, 0));
        overlayShown = false;
    }

    public void showMetaverseControls(long delayMillis) {
        if (overlayFullContainer == null) {
            return;
        }
        leaveHandler.removeCallbacks(hideFullOverlayRunnable);
        overlayFullContainer.setVisibility(View.VISIBLE);
        overlayFullContainer.animate().alpha(1f).setDuration(OVERLAY_FADE_MILLIS).setListener(new AnimationEndHandler(this, delayMillis, 1));
    }

    public void showControls() {
        // the retract button (after the expand button): the chat gives the screen back to the video
        if (chatExpanded) {
            restoreChatLayout();
        }
        controlsVisible = true;
        if (videoRootFrame != null) {
            videoRootFrame.setVisibility(View.VISIBLE);
        }
        showControlsOverlay(3000L);
    }

    public void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        if (visible) {
            showControlsOverlay(3000L);
        } else {
            overlayHandler.post(hideOverlayRunnable);
        }
    }

    public void setExpandedState(boolean expanded) {
        fullscreenMode = expanded;
        setRequestedOrientation(expanded ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_USER);
        setFullscreen(expanded);
    }

    public void toggleChatExpanded(boolean expanded) {
        chatExpanded = !chatExpanded;
        if (videoRootFrame != null) {
            videoRootFrame.setVisibility(chatExpanded ? View.GONE : View.VISIBLE);
        }
        refreshToolbarButtons();
    }

    public void restoreChatLayout() {
        if (fullscreenMode) {
            setExpandedState(false);
        }
        chatExpanded = false;
        if (videoRootFrame != null) {
            videoRootFrame.setVisibility(View.VISIBLE);
        }
        if (toolbarChatFull != null) {
            toolbarChatFull.setVisibility(View.GONE);
        }
        if (tabBar != null) {
            tabBar.setVisibility(View.VISIBLE);
        }
        refreshToolbarButtons();
    }

    public int getLayoutMode() {
        return layoutMode;
    }

    public void setViewMode(int mode) {
        viewMode = mode;
        refreshVideoLayout();
    }

    public void refreshChatLayout() {
        if (chatExpanded) {
            restoreChatLayout();
        }
    }

    public void refreshVideoLayout() {
        if (videoRootFrame != null) {
            videoRootFrame.requestLayout();
        }
    }

    public void refreshUi(HostActivity activity) {
        activity.refreshToolbarButtons();
        activity.refreshControls();
    }

    public void refreshMetaverseState(boolean openPlayback) {
        runOnUiThread(new RoomActivityTask(this, 19));
    }

    public void scheduleRefresh() {
        refreshHandler.removeCallbacks(refreshRunnable);
        refreshHandler.post(refreshRunnable);
    }

    public void closePrivateMessage() {
        if (privateMessageFragment != null) {
            privateMessageFragment.hideKeyboard();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(privateMessageFragment);
            transaction.commitAllowingStateLoss();
            privateMessageFragment = null;
        }
    }

    /** Picks the users to invite to this channel; the picker returns them as the "users" extra. */
    public void openInviteUsers() {
        if (inviteLauncher == null) {
            return;
        }
        android.content.Intent intent = new android.content.Intent(this, MyUserListActivity.class);
        intent.putExtra("EXTRA_TYPE", 1);
        intent.putExtra("ACTION_CHOSE_MULTIPLE", true);
        intent.putExtra("EXTRA_TITLE", getString(R.string.contacts));
        inviteLauncher.launch(intent);
    }

    /** Asks for the screen-capture permission; the result starts the recorder service. */
    public void startScreenCapture(boolean cameraOverlay) {
        cameraOverlayEnabled = cameraOverlay;
        if (projectionLauncher == null) {
            return;
        }
        android.media.projection.MediaProjectionManager manager = (android.media.projection.MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        projectionLauncher.launch(manager.createScreenCaptureIntent());
    }

    /**
     * The engine starts sending a file over the channel (srv_ftp_session_start: media "mi", file
     * "data" as name:size:packet size, "mcast" with "mcastip" and "mcastport"): a reception session
     * takes the engine's file data (EngineEventRelay.onMediaBucket) and shows its progress here.
     */
    public void startFileReception(org.json.JSONObject data) {
        try {
            if (fileTransferHandler != null) fileTransferHandler.clearSession();
            String[] info = data.optString("data").split(":");
            FileTransferHandler handler = new FileTransferHandler();
            handler.context = this;
            handler.hostView = new StreamActionListener(this, 0);
            handler.sessionData = new tv.ip.irm.filetransfer.SessionData();
            handler.sessionData.mediaId = data.optLong("mi");
            handler.sessionData.protocol = "MCAST";
            handler.sessionData.remoteAddress = data.optString("mcastip");
            handler.sessionData.port = data.optInt("mcastport");
            handler.sessionData.file = new java.io.File(getCacheDir(), new java.io.File(info[0]).getName());
            handler.sessionData.fileSize = Long.parseLong(info[1]);
            handler.sessionData.packetSize = Integer.parseInt(info[2]);
            handler.receptionSession = tv.ip.irm.filetransfer.FileTransfer.instance().createReceptionSession(handler);
            boolean started = data.optBoolean("mcast") ? handler.receptionSession.startMulticast(handler.sessionData) : handler.receptionSession.startUnicast(handler.sessionData);
            fileTransferHandler = activeFileTransfer = started ? handler : null;
            if (!started) handler.clearSession();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The "setup djinni" button: the AI assistant's setup (ChannelActivity refreshes it by this tag). */
    public void moderateChannel() {
        showOptionsScreen(new tv.ip.my.chat.fragments.DjinniSetupFragment(), "DjinniFragment");
    }

    public void registerControl(WebViewFragment fragment) {
        if (!controls.contains(fragment)) {
            controls.add(fragment);
        }
    }

    public void leaveScreen() {
        closeScreen(false);
    }

    public void closeScreen(boolean leave) {
        if (leave) {
            leaveChannelAndStopMedia();
        }
        finish();
    }

    public void setRoomEnabled(boolean enabled) {
        if (askCollaborationButton != null) {
            askCollaborationButton.setEnabled(enabled);
        }
    }

    public void setQuizMode(boolean active) {
        quizActive = active;
        setRequestedOrientation(active ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    // Quiz and poll views

    public void showQuizFragment(QuizQuestionFragment fragment) {
        showQuizView(fragment, true);
    }

    public void showQuizView(Fragment fragment, boolean animated) {
        if (isActivityGone()) {
            return;
        }
        isQuizShowing = true;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (animated) {
            transaction.setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up, 0, 0);
        }
        transaction.replace(R.id.private_message_fragment, fragment, "QUIZ_TAG");
        transaction.commitAllowingStateLoss();
    }

    public void hideQuizView() {
        isQuizShowing = false;
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("QUIZ_TAG");
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    public void closeQuizView() {
        hideQuizView();
        setQuizMode(false);
    }

    public void closeQuiz() {
        closeQuizView();
        quizManager = null;
    }

    public void hidePollView() {
        hideQuizView();
        if (pollDialog != null) {
            pollDialog.dismiss();
            pollDialog = null;
        }
    }

    // MyActivityController: what the channel's tabs (chat, audience, options) ask of their screen.
    // The chat registers itself (showItem) and the user list (setCallback); the other requests of
    // those tabs have nothing on this screen to act on.

    @Override
    public void showItem(ChatListener listener) {
        chatFragment = listener;
    }

    @Override
    public void setCallback(UserListListener callback) {
        userListListener = callback;
    }

    @Override
    public void refresh() {
        updateTitleViews();
    }

    @Override
    public boolean isLocked() {
        return isActivityGone();
    }

    @Override
    public boolean isConnected() {
        return controller.ready;
    }

    @Override
    public boolean isReady() {
        return controller.ready;
    }

    @Override
    public void hideKeyboard() {
        hideKeyboard(this);
    }

    @Override
    public void showToast(String message) {
        android.widget.Toast.makeText(this, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    @Override
    public void closeActivity() {
        closeScreen(true);
    }

    @Override
    public void finishScreen() {
        closeScreen(false);
    }

    @Override
    public long getElapsedTime() {
        return elapsedSeconds;
    }

    @Override
    public int getSelectedIndex() {
        // the video mode (the audio and video panel asks it as the call buttons ask getCallMode)
        return getCallMode();
    }

    @Override
    public androidx.core.content.res.ApiCallback getTypefaceCallback() {
        return null;
    }

    // The options tab's lists: the muted users (ChannelBanListFragment: addListener, clearList) and
    // the ban list (BanListFragment: removeListener on attach, toggleMute on detach); the hub hands
    // them the engine's lists (ChatController.onChatMuteList, onChannelBanList).
    public MatchListCallback muteListListener, banListListener;
    @Override public void addListener(MatchListCallback listener) { muteListListener = listener; }
    @Override public void removeListener(MatchListCallback listener) { banListListener = listener; }
    @Override public void clearCache() {}
    @Override public void clearList() { muteListListener = null; }
    @Override public void clearSession() {}
    @Override public void dismissDialogs() {}
    @Override public int getCount() { return 0; }
    @Override public void hideProgress() {}
    @Override public boolean isPlaying() { return false; }
    @Override public void loadNextPage() {}
    @Override public void notifyUpdate() {}
    @Override public void openSettings() {}
    @Override public void openUrl(String url) {}
    @Override public void animateIn() {}
    @Override public boolean hasPendingRequest() { return false; }
    @Override public void pause() {}
    @Override public void refreshView() {}
    @Override public void reloadContent() {}
    @Override public void requestPermissions() {}
    @Override public void resetState() {}
    @Override public void restartTimer() {}
    @Override public void resumePlayback() {}
    @Override public void scrollToTop() {}
    // The "exit" of the options tab once the owner confirmed it (ClearPasswordListener): the channel
    // is closed for all its users, and the screen leaves it.
    @Override
    public void setAnimated(boolean animated) {
        tv.ip.myheart.MyHeartEngine engine = controller.serviceHub.engine;
        if (engine != null && engine.getComunicator() != null && controller.username != null) {
            engine.getComunicator().requestCloseChannel(controller.username, "");
        }
        closeScreen(true);
    }
    @Override public void setKeepScreenOn(boolean on) {}
    @Override public void setLoading(boolean loading) {}
    @Override public void setOnResultListener(ListenerMarker listener) {}
    // the audio and video panel sets the video mode as the call buttons do (setVideoState)
    @Override public void setStatus(int mode, boolean on) { setVideoState(mode, on); }
    @Override public void showDetails(ChatItem item) {}
    @Override public void showError() {}
    @Override public void showLoadingIndicator() {}
    @Override public void showProfile(String nick) {}
    @Override public void start() {}
    @Override public void startPolling() {}
    @Override public void stop() {}
    @Override public void stopTimer() {}
    @Override public void toggleMute() { banListListener = null; }
    @Override public void updateHeader() {}
    @Override public void onFragmentAdded(MyActivityController activity) {}
    @Override public void syncVideoMode() {}
    @Override public void startRecording() {}
    @Override public void stopRecording() {}
    @Override public void playSound() {}

    // Small helpers

    public View createDontShowAgainView(String prefKey) {
        CheckBox checkBox = new CheckBox(this);
        checkBox.setText(R.string.dont_show_again);
        checkBox.setOnCheckedChangeListener((button, checked) -> {
            SharedPreferences.Editor editor = getSharedPreferences("MyIPTVPrefsFile", MODE_PRIVATE).edit();
            editor.putBoolean(prefKey, checked);
            editor.apply();
        });
        return checkBox;
    }

    public final void setToggleButtonState(ImageButton button, boolean on) {
        if (button != null) {
            button.setSelected(on);
            button.setAlpha(on ? 1f : 0.5f);
        }
    }

    public final void tintButton(ImageButton button, boolean on) {
        setToggleButtonState(button, on);
    }

    public static void toggleTopicSubscription(HostActivity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("MyIPTVPrefsFile", MODE_PRIVATE);
        String key = "topic_subscribed_" + activity.getChannelName();
        boolean subscribed = !prefs.getBoolean(key, false);
        prefs.edit().putBoolean(key, subscribed).apply();
        View button = activity.findViewById(R.id.btn_topic_subscribed);
        if (button != null) {
            button.setSelected(subscribed);
        }
    }

    // IMyActivityController: the buttons of the options tab (ChannelOptionsFragment) open their
    // screens over the channel, one at a time, each going back with the back stack.

    /** Shows a screen of the options over the channel screen. */
    public final void showOptionsScreen(Fragment fragment, String tag) {
        if (isActivityGone()) return;
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
        getSupportFragmentManager().beginTransaction().add(R.id.root, fragment, tag).addToBackStack(tag).commitAllowingStateLoss();
        hideKeyboard(this);
    }

    /** The "send notification" button. */
    @Override
    public void openChannelSettings() {
        showOptionsScreen(new tv.ip.my.chat.fragments.SendNotificationFragment(), "send_notification_fragment");
    }

    /** The "welcome messages" button. */
    @Override
    public void openOperatorsList() {
        showOptionsScreen(new tv.ip.my.chat.fragments.ChangeWelcomeMessageFragment(), "change_welcome_message_fragment");
    }

    /** The "window focus" button. */
    @Override
    public void exitStreamerArea() {
        showOptionsScreen(new tv.ip.my.chat.fragments.SetupWindowFocusFragment(), "setup_window_focus_fragment");
    }

    /** The "banner" button. */
    @Override
    public void openVoiceUsers() {
        showOptionsScreen(new tv.ip.my.chat.fragments.ChangeBannerFragment(), "change_banner_fragment");
    }

    /** The "ban list" button. */
    @Override
    public void openChannelKey() {
        showOptionsScreen(new tv.ip.my.chat.fragments.BanListFragment(), "ban_list_fragment");
    }

    /** The "muted users" button. */
    @Override
    public void openBitrateSettings() {
        showOptionsScreen(new tv.ip.my.chat.fragments.ChannelBanListFragment(), "channel_chat_muted_list_fragment");
    }

    /** The "chat activity notification" button. */
    @Override
    public void shareChannel() {
        showOptionsScreen(new tv.ip.my.chat.fragments.ChannelPeriodFragment(), "channel_period_fragment");
    }

    /** The "scheduled event" button. */
    @Override
    public void openChannelPhoto() {
        showOptionsScreen(new tv.ip.my.chat.fragments.ChannelEventSetupFragment(), "channel_event_setup_fragment");
    }

    /** The "tribune" (self collaboration) button and switch: the tribune's duration picker. */
    @Override
    public void requestTribune() {
        showOptionsScreen(new tv.ip.my.chat.fragments.TimePickerFragment(), "time_picker_fragment");
    }

    /** The "YouTube playlist" button: the playlist editor. */
    @Override
    public void openBannedUsers() {
        showOptionsScreen(new tv.ip.my.chat.fragments.YoutubePlaylistFragment(), "setup_yt_playlist_fragment");
    }

    /** The "edit topic" button: asks for the channel's new topic (ChannelDialogListener 0 sets it). */
    @Override
    public void sendStreamerMessage() {
        android.widget.EditText input = new android.widget.EditText(this);
        input.setInputType(android.text.InputType.TYPE_CLASS_TEXT);
        input.setText(channelTopic);
        new android.app.AlertDialog.Builder(this).setTitle(R.string.edit_topic).setView(input)
                .setPositiveButton(R.string.apply, new ChannelDialogListener(this, input, 0))
                .setNegativeButton(R.string.cancel, null).show();
    }

    // The statistics taps of the options tab: the audience list of this screen has no media ids to show.
    @Override public void setStatisticsVisible(boolean visible) {}

    /** The "exit" button where no confirmation is asked: leaves the channel and closes the screen. */
    @Override
    public void endTransmission(boolean ask) {
        closeScreen(true);
    }

    /** The "metaverse setup" button: the metaverse rooms of the channel. */
    @Override
    public void openPlaylist() {
        showOptionsScreen(new tv.ip.my.metaverse.MetaverseFragment(), "MetaverseSetupFragment");
    }

    // The "metaverse close" button (always hidden by the options tab) has no call of its own here.
    @Override public void openNotificationSettings() {}

    /** The "audio and video" button: the audio and video settings panel. */
    @Override
    public void closeChannelOptions(boolean animated) {
        if (isActivityGone()) return;
        new tv.ip.my.chat.fragments.AudioVideoSettingsFragment().show(getSupportFragmentManager(), "AVSettingsFragment");
    }

    public static void updateLiveInfoVisibility(HostActivity activity) {
        if (activity.recordingInfoView != null) {
            activity.recordingInfoView.setVisibility(activity.txActive || !activity.listeners.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
