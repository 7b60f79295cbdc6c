package tv.ip.my.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.accessibility.AccessibilityManager;

import androidx.core.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.channelLists.ChannelListManager;
import tv.ip.my.channelLists.ChannelListCmdType;
import tv.ip.my.channelLists.ChannelListRequest;
import tv.ip.my.channelLists.ChannelListState;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.CallRequest;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ChatState;
import tv.ip.my.model.Contact;
import tv.ip.my.util.SessionStats;
import tv.ip.my.model.StatsReport;
import tv.ip.my.model.chatAttachments.AttachmentCategory;
import tv.ip.my.util.AnalyticsTracker;
import tv.ip.my.util.ChannelMode;
import tv.ip.my.util.NotificationType;
import tv.ip.my.webchat.WebChatManager;
import tv.ip.my.ytPlayer.PlaybackManager;
import tv.ip.myheart.ChatMsgMode;
import tv.ip.myheart.MyHeartEngine;
import tv.ip.myheart.MyHeartTransmissor;
import tv.ip.myheart.RemoteMessage;

/**
 * The hub of the app: holds the settings, the HTTP client (NotificationClient), the engine session
 * (HeartEventHandler driven through EngineEventRelay), the channel state and the registered
 * ClientListener list. One instance lives in {@link #instance}; MyApp creates it as a
 * MainController.
 */
public abstract class ChatController implements ResultListener {


    public static MainController instance;
    /** The running session: the same object as {@link #instance}. */
    public static ChatController Session;

    public final Application application;
    public final Context context;
    public final ControllerMarker marker;

    // settings (one SettingsStore, read under several names)
    public final SettingsStore settings;
    public final SettingsStore appSettings;
    public final SettingsStore config;

    // HTTP
    public final NotificationClient notificationClient;
    public final NotificationClient dataStore;
    public NotificationClient apiClient;
    public HttpTransferCallback tutorialHolder;
    /** The poll client of getSignedClient, dropped when the server settings change. */
    public com.google.android.gms.common.api.internal.PollApiClient pollClient;

    // engine (one HeartEventHandler, read under several names)
    public final EngineEventRelay relay;
    public final HeartEventHandler serviceHub;
    public final HeartEventHandler hub;
    public final HeartEventHandler myHeart;
    public final HeartEventHandler myHeartController;
    public final HeartEventHandler heartEventHandler;
    public final HeartEventHandler chatEventHandler;

    // channel state (one ChatState, read under several names): the engine handler's, which the
    // channel's modes fill
    public final ChatState channelModes;
    public final ChatState channelData;
    public final ChatState flags;
    public final ChatState channelSettings;

    public final PlaybackManager ytPlayer = new PlaybackManager();
    /** The web player is configured and observed through the playback manager. */
    public final PlaybackManager playerConfig = ytPlayer;
    public final PlaybackManager playerObserver = ytPlayer;
    public final ServerRoomCache conferenceManager;
    public final OmnibotConfig omnibotConfig = new OmnibotConfig();
    public final ChannelListManager channelListManager = new ChannelListManager();
    public final WebChatManager webChat = new WebChatManager();
    public final WebChatManager webChatManager = webChat;
    /** The web chat, while it is active: it hears of the attachments it sent. */
    public WebChatManager engineHolder;
    public final StatsReport statsReport = new StatsReport();
    public final StatsReport mediaStats = statsReport;
    public tv.ip.analytics.AnalyticsController analytics;
    public AnalyticsTracker analyticsTracker;
    public final AudioRouteController audioConfig;
    public final AudioRouteController audioRouter;
    public final tv.ip.my.cloudStream.CloudController cloudStreamManager = new tv.ip.my.cloudStream.CloudController();
    public final tv.ip.my.cloudStream.CloudController cloudController = cloudStreamManager;
    /** The engine session: the HeartEventHandler, read under the name of its user-facing callers. */
    public final HeartEventHandler session;
    public final ServerRoomCache conference;
    public final ServerRoomCache topicStore;
    public final NotificationClient fileUploader;
    public final NotificationClient chatManager;
    public final SettingsStore settingsStore;
    public final SettingsStore urlProvider;
    public final HeartEventHandler connection;
    public final NotificationClient client;
    public PowerManager.WakeLock uploadWakeLock;
    public int activeUploads;
    public boolean active;
    public boolean notificationsAllowed = true;
    /** The video session state (see androidx.emoji2.text.StateHolder): no selected users or ids at first. */
    public androidx.emoji2.text.StateHolder emojiCompat = new androidx.emoji2.text.StateHolder();
    {
        emojiCompat.c = new java.util.ArrayList();
        emojiCompat.d_2 = "";
        emojiCompat.e_2 = "";
    }
    public androidx.emoji2.text.StateHolder emojiCompat2;
    /** The same video session state (selected users and ids) that the focus setup screen shows. */
    public androidx.emoji2.text.StateHolder sessionState = emojiCompat;
    public final TutorialStore tutorialStore = new TutorialStore();
    // BaseActivity reads the tutorials by screen name (payload) and the tutorials already shown
    // (target) through tutorialHolder
    { tutorialHolder = new HttpTransferCallback(tutorialStore.shown, 0, tutorialStore.tutorials); }
    public final StreamInfo streamInfo = new StreamInfo();
    public final MainServiceConnection serviceConnection;
    public final NotificationManager notificationManager;
    public final PowerManager.WakeLock wakeLock;
    public AlertDialog installDialog;
    public final SessionStats sessionStats = new SessionStats();
    /**
     * The chat-room session: the room's own engine session (pendingRunnable) reports to it, and it
     * passes the room's events to the chat screen set as its target.
     */
    public final ConnectionProgress roomSession = new ConnectionProgress();

    // listeners
    public final List<ClientListener> listeners = Collections.synchronizedList(new ArrayList<>());

    // current screen and channel
    public Activity activity;
    public String username;
    public String channelName;
    public String currentChannel;
    public String lastChannel;
    public String currentRoom;
    public String channel;
    public String currentChatNick;
    public String category;
    /** The selected channel category ("search" while searching). */
    public String currentCategory = "all_cats";
    /** The category taken when the saved one is gone: the featured one, else "all_cats". */
    public String lastCategory = "all_cats";
    /** The category of the channels with activity. */
    public String currentTopic = "";
    /** The search text of the last channel list request. */
    public String channelFilter = "";
    public long channelRequestSeq;
    public final ArrayList commandQueue = new ArrayList();
    public final Map<String, String> roomKeys = new HashMap<>();
    public String lastUrl;
    public String sharedUrl;
    public Bundle savedState;
    public CallRequest pendingCall;
    public final List categories = new ArrayList();

    // state flags
    public int callState;
    public int audioState = 1;
    public boolean ready;
    public boolean zeroRatingPending;
    public boolean callInProgress;
    public boolean isInCall;
    public boolean callPaused;
    public boolean videoOff;
    public boolean isAudioRxOn = true;
    public boolean initialized;
    public boolean webChatActive;
    public int retryCount;
    public boolean audioCall;
    public boolean audioOnly;
    public boolean audioMuted;
    public boolean audioPaused;
    public boolean audioFlag;
    public boolean audioBusy;
    public boolean audioFocusHeld;
    public boolean micMuted;
    public boolean muted;
    public boolean speakerOn;
    public boolean speakerOff;
    /** Audio reception is on (setAudioReceive); the audio settings show it and toggle from it. */
    public boolean audioRxEnabled = true;
    /** Video reception is on (setVideoRx); the audio/video settings show it and toggle from it. */
    public boolean videoRxEnabled = true;
    public boolean paused;
    public boolean isPaused;
    public boolean isRestored;
    public boolean recording;
    public boolean appearOnline = true;
    public boolean serverMuted;
    public boolean isDisconnected;
    public boolean isSuspended;
    public boolean hasPendingSync;
    public boolean serviceBound;
    public boolean forceServerUpdate;
    public boolean sessionActive;
    public boolean cameraOverlayAllowed = true;
    public boolean sponsored;
    public boolean trustedNetwork;
    public boolean onWifi;
    public String operatorName;
    public long callStartTime;
    public int speakingLevel = 2000;
    public int audioLevelSamples = 5;
    public int voiceMaskIndex;
    /** The mic gain (settings.defaultMicGain) that the own row's slider shows. */
    public int micGain;
    public int activeDownloads;
    public long chatIdOffset;
    public long timeOffset;
    public final long startTime = System.currentTimeMillis();

    // collections
    public final ArrayList<String> imUsers = new ArrayList<>();
    /** The call's users; the call screen reads them as commandQueue. */
    public final ArrayList<String> callUsers = commandQueue;
    public final ArrayList messageQueue = new ArrayList();
    public final List<ChatMessage> outgoingMessages = Collections.synchronizedList(new ArrayList<>());
    public final List mediaUsers = Collections.synchronizedList(new ArrayList());
    public final List channelListCopy = Collections.synchronizedList(new ArrayList());
    public final List channelMediaUsers = mediaUsers;
    public final Set seenIds = Collections.synchronizedSet(new HashSet());
    public final Set pendingIds = Collections.synchronizedSet(new HashSet());
    public final Set<Long> blockedChannelIds = Collections.synchronizedSet(new HashSet<>());
    public final Set<String> callHistory = Collections.synchronizedSet(new HashSet<>());
    public final Set<String> mutedNicks = Collections.synchronizedSet(new HashSet<>());
    public final Map<Long, MetricSample> attenuations = Collections.synchronizedMap(new HashMap<>());
    public final Map<Long, MetricSample> gainLevels = attenuations;
    public final Map<Long, Long> videoLastSeen = Collections.synchronizedMap(new HashMap<>());
    public final androidx.collection.LongSparseArray<AverageCounter> audioLevels = new androidx.collection.LongSparseArray<>();
    public final Map<Long, Boolean> speakingStreams = Collections.synchronizedMap(new HashMap<>());

    // handlers and their tasks (TaskRunner kinds)
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Handler resendHandler = new Handler(Looper.getMainLooper());
    public final Handler playlistHandler = new Handler(Looper.getMainLooper());
    public final Handler audioLevelHandler = new Handler(Looper.getMainLooper());
    public final Handler retryHandler = new Handler(Looper.getMainLooper());
    public final Handler timeoutHandler = new Handler(Looper.getMainLooper());
    public final Handler workerHandler = new Handler(Looper.getMainLooper());
    public final Handler uiHandler = new Handler(Looper.getMainLooper());
    public final TaskRunner pauseRunnable = new TaskRunner(this, 12);
    public final TaskRunner resendTask = new TaskRunner(this, 5);
    public final TaskRunner audioLevelTask = new TaskRunner(this, 8);
    public final TaskRunner periodicTask = new TaskRunner(this, 9);
    public final TaskRunner dieRunnable = new TaskRunner(this, 11);
    public final TaskRunner staleVideoTask = new TaskRunner(this, 14);
    public final TaskRunner playlistTask = new TaskRunner(this, 20);
    public final TaskRunner heartbeatTask = new TaskRunner(this, 21);
    public final TaskRunner contentStore = new TaskRunner(this, 24);
    public Timer pollTimer;
    public TimerTask pollTask;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ChatController(Application application, ControllerMarker marker) {
        this.application = application;
        this.context = application;
        this.marker = marker;
        Session = this;
        this.settings = new SettingsStore(application);
        this.micGain = settings.defaultMicGain;
        this.appSettings = settings;
        this.config = settings;
        this.notificationClient = new NotificationClient(application, this, settings.appName,
                settings.deviceTag, settings.apiBaseUrl);
        this.dataStore = notificationClient;
        this.apiClient = notificationClient;
        this.relay = new EngineEventRelay(this);
        // The engine library is loaded (MyHeartJni, once per process) before the engine is built
        tv.ip.myheart.MyHeartJni.getInstance();
        this.serviceHub = new HeartEventHandler(application, relay);
        this.hub = serviceHub;
        this.myHeart = serviceHub;
        this.myHeartController = serviceHub;
        this.heartEventHandler = serviceHub;
        this.chatEventHandler = serviceHub;
        this.channelModes = channelData = flags = channelSettings = serviceHub.session;
        this.conferenceManager = new ServerRoomCache(application);
        this.audioConfig = new AudioRouteController();
        this.audioConfig.audioManager = (AudioManager) application.getSystemService(Context.AUDIO_SERVICE);
        this.audioConfig.mainHandler = mainHandler;
        this.audioConfig.scoHandler = mainHandler;
        this.audioConfig.delayedTask = new BluetoothScoRunnable(audioConfig, 0);
        this.audioConfig.scoTimeoutTask = new BluetoothScoRunnable(audioConfig, 1);
        this.audioConfig.resetSpeakerRoute = new AudioFocusListener(audioConfig);
        this.audioRouter = audioConfig;
        this.conference = conferenceManager;
        this.topicStore = conferenceManager;
        this.fileUploader = notificationClient;
        this.chatManager = notificationClient;
        this.settingsStore = settings;
        this.urlProvider = settings;
        this.connection = serviceHub;
        this.client = notificationClient;
        this.channelListManager.controller = this;
        this.channelListManager.handler = new Handler(Looper.getMainLooper());
        this.channelListManager.refreshRunnable = new tv.ip.my.activities.UiTaskRunnable(22, channelListManager);
        this.webChat.init(application);
        this.session = serviceHub;
        this.roomSession.state = application;
        this.roomSession.handler = conferenceManager;
        this.roomSession.pendingRunnable = new HeartEventHandler(application, roomSession);
        this.serviceHub.userConfig = settings.userInfo;
        this.serviceConnection = this instanceof MainController ? new MainServiceConnection((MainController) this) : null;
        this.notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        PowerManager powerManager = (PowerManager) application.getSystemService(Context.POWER_SERVICE);
        this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "tv.ip.box:transfer");
        this.wakeLock.setReferenceCounted(false);
    }

    public static MainController getInstance() {
        return instance;
    }

    /**
     * Called once by MyApp after construction: loads the stored credentials into the HTTP client
     * and the analytics tracker, then starts fetching pending messages.
     */
    public void initialize() {
        try {
            analyticsTracker = new AnalyticsTracker();
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateStoredCredentials();
        if (canStartStreaming()) {
            startMessagePolling(true);
        }
        // The stored channel categories are used until the server's list replaces them.
        String storedCategories = ChatDatabase.instance.getStringSetting("channels_category_key");
        if (storedCategories != null) {
            try {
                loadCategories(new JSONArray(storedCategories));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        loadChannelCategories();
    }

    /** Runs when the app went to the background or the main service is ready. */
    public abstract void onInitialized();

    public final AnalyticsTracker getAnalyticsTracker() {
        return analyticsTracker;
    }

    public final AnalyticsTracker getAnalytics() {
        return analyticsTracker;
    }

    // ---------------------------------------------------------------- listeners

    public final void addListener(ClientListener listener) {
        if (listener == null) return;
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public final void removeListener(ClientListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    public final void clearListeners() {
        synchronized (listeners) {
            listeners.clear();
        }
    }

    /** Closes every registered screen (TaskRunner kind 1) and empties the list. */
    public final void flushListeners() {
        new TaskRunner(this, 1).run();
        clearListeners();
    }

    public final void refreshOnMainThread() {
        mainHandler.post(new TaskRunner(this, 0));
    }

    public final void refreshOnUiThread() {
        uiHandler.post(new TaskRunner(this, 2));
    }

    public final void refreshActivities() {
        mainHandler.post(new TaskRunner(this, 6));
    }

    public final void notifyCallState() {
        mainHandler.post(new TaskRunner(this, 2));
    }

    // ---------------------------------------------------------------- ResultListener

    /** A result of the server: the listeners see it as a notification, on the main thread. */
    @Override
    public void onResult(tv.ip.my.util.ChatMessage result) {
        mainHandler.post(new CallbackRunner(this, result, 1));
    }

    @Override
    public void onComplete() {
        hasPendingSync = false;
    }

    @Override
    public void onMessage(tv.ip.my.util.ChatMessage message) {
        onResult(message);
    }

    /** The device has no valid credentials: every screen logs out. */
    @Override
    public void onMissingCredentials() {
        tv.ip.my.util.ChatMessage event = new tv.ip.my.util.ChatMessage();
        event.type = NotificationType.NOTIFICATION_WAS_UNREGISTERED;
        mainHandler.post(new CallbackRunner(this, event, 2));
    }

    @Override
    public void onNotRegistered() {
        onMissingCredentials();
    }

    @Override
    public void onSessionMissing() {
        onMissingCredentials();
    }

    @Override
    public void onSessionUnavailable() {
        onMissingCredentials();
    }

    // ---------------------------------------------------------------- identity

    /** The nick of the logged-in user. */
    public final String getOwnNick() {
        UserConfig user = settings.userInfo;
        return user != null && user.deviceNick != null ? user.deviceNick : "";
    }

    public final String getNick() {
        return getOwnNick();
    }

    public final String getLogin() {
        return getOwnNick();
    }

    public final String firstKey() {
        synchronized (callUsers) {
            return callUsers.isEmpty() ? getOwnNick() : callUsers.get(0);
        }
    }

    public final String getAccountName() {
        UserConfig user = settings.userInfo;
        return user != null && user.userName != null && !user.userName.isEmpty() ? user.userName : getOwnNick();
    }

    public final String getUserId() {
        UserConfig user = settings.userInfo;
        return user != null ? user.userId : null;
    }

    public final String getDeviceId() {
        UserConfig user = settings.userInfo;
        return user != null ? user.deviceId : null;
    }

    public final String getPassword() {
        UserConfig user = settings.userInfo;
        return user != null ? user.devicePassword : null;
    }

    public final String getClientName() {
        return settings.appName;
    }

    public final String getClientVersion() {
        return settings.deviceTag;
    }

    /** The time an invitation is sent at. */
    public final long getClientInfo() {
        return getUptime();
    }

    public final String getTag() {
        return username;
    }

    public final ConnectionProgress getSession() {
        return roomSession;
    }

    public final String getBaseUrl() {
        return settings.staticBaseUrl;
    }

    public final boolean isSameUser(String id) {
        return id != null && id.equalsIgnoreCase(getOwnNick());
    }

    /** A user with stored device credentials. */
    public final boolean isLoggedIn() {
        UserConfig user = settings.userInfo;
        return user != null && user.hasDeviceCredentials();
    }

    /** Logged in with a registered (non guest) account. */
    public final boolean isLoggedInUser() {
        return isLoggedIn() && !isGuestSession();
    }

    public final boolean isGuestSession() {
        UserConfig user = settings.userInfo;
        return user == null || user.isGuest;
    }

    /** Streaming needs stored credentials of an active user. */
    public final boolean canStartStreaming() {
        UserConfig user = settings.userInfo;
        return user != null && user.active && user.hasDeviceCredentials();
    }

    public final boolean isSpecialUser() {
        return settings.isSpecialUser;
    }

    /** The box account ("@tvtuner", as SettingsStore names it). */
    public final boolean isSpecialUser(String nick) {
        return nick != null && nick.equalsIgnoreCase("@tvtuner");
    }

    public final boolean isPremium() {
        return "premium".equalsIgnoreCase(settings.userRole) || isModerator();
    }

    public final boolean isModerator() {
        return "moderator".equalsIgnoreCase(settings.userRole) || "admin".equalsIgnoreCase(settings.userRole);
    }

    /** The own nick is an operator of the channel. */
    public final boolean isChannelModerator() {
        return isAdmin(getNick());
    }

    public final boolean isAdmin(String nick) {
        return nick != null && channelModes.ids != null && channelModes.ids.contains(nick);
    }

    public final boolean isMeetingReady() {
        return ready && username != null;
    }

    public final boolean isAccessibilityActive() {
        AccessibilityManager manager = (AccessibilityManager) application.getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    public final boolean shouldHideSystemUi() {
        return !isAccessibilityActive();
    }

    /** Stores the credentials of the active user in the HTTP client. */
    public final void updateStoredCredentials() {
        // analytics start once a user's API key is there (a log-in stores it), on the API server of
        // the settings as read now
        try {
            if (analytics == null || !analytics.getInitialized()) {
                analytics = new tv.ip.analytics.AnalyticsController(application, settings.apiBaseUrl, relay);
                analytics.init();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserConfig user = settings.userInfo;
        serviceHub.userConfig = user;
        if (user == null) return;
        notificationClient.deviceId = user.deviceId;
        if (user.devicePassword != null) {
            notificationClient.setSecret(user.devicePassword);
        }
    }

    // ---------------------------------------------------------------- time

    public final long getUptime() {
        return System.currentTimeMillis() + settings.serverTsDiff;
    }

    public final long getCurrentTime() {
        return getUptime();
    }

    public final long getTimeOffset() {
        return settings.serverTsDiff;
    }

    public final long getChatIdOffset() {
        return chatIdOffset;
    }

    public static long currentTimeMillis(long offset) {
        return System.currentTimeMillis() + offset;
    }

    /** Midnight (local time) of the day of the given time. */
    public static long startOfDay(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** "h:mm:ss" or "mm:ss"; with withHours the hours are always shown. */
    public static String formatDuration(long millis, boolean withHours) {
        long seconds = Math.max(0L, millis) / 1000L;
        long hours = seconds / 3600L;
        long minutes = (seconds % 3600L) / 60L;
        long secs = seconds % 60L;
        if (withHours || hours > 0L) {
            return String.format(Locale.ENGLISH, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.ENGLISH, "%02d:%02d", minutes, secs);
    }

    /** 1234 -> "1.2K", 2500000 -> "2.5M". */
    public static String formatCount(long count) {
        if (count >= 1000000L) {
            return String.format(Locale.ENGLISH, "%.1fM", count / 1000000.0);
        }
        if (count >= 1000L) {
            return String.format(Locale.ENGLISH, "%.1fK", count / 1000.0);
        }
        return String.valueOf(count);
    }

    // ---------------------------------------------------------------- names

    /** Channel names of conference rooms end in "-lmn". */
    public static boolean isSuffixLmn(String name) {
        return name != null && name.toLowerCase(Locale.ENGLISH).endsWith("-lmn");
    }

    /** Nested rooms end in "-n". */
    public static boolean isSuffixN(String name) {
        return name != null && name.toLowerCase(Locale.ENGLISH).endsWith("-n");
    }

    /** Private (persistent) channels end in "-p". */
    public static boolean isSuffixP(String name) {
        return name != null && name.toLowerCase(Locale.ENGLISH).endsWith("-p");
    }

    /** Drops a trailing "-b" (broadcast) from a stream tag. */
    public static String stripBSuffix(String tag) {
        if (tag != null && tag.toLowerCase(Locale.ENGLISH).endsWith("-b")) {
            return tag.substring(0, tag.length() - 2);
        }
        return tag;
    }

    /** Drops the mode suffix ("-lmn", "-n", "-p") from a channel id. */
    public static String stripModeSuffix(String channel) {
        if (channel == null) return null;
        if (isSuffixLmn(channel)) return channel.substring(0, channel.length() - 4);
        if (isSuffixN(channel) || isSuffixP(channel)) return channel.substring(0, channel.length() - 2);
        return channel;
    }

    public static String prefixHash(String channel) {
        if (channel == null) return "";
        return channel.startsWith("#") ? channel : "#" + channel;
    }

    /** A transfer target of this device: no target or the user's own nick. */
    public static boolean isLocalTarget(String target) {
        return target == null || target.isEmpty() || (instance != null && instance.isSameUser(target));
    }

    private static final Pattern USERNAME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9_.]{2,19}$");

    public static boolean isValidUsername(String nick) {
        return nick != null && USERNAME.matcher(nick).matches();
    }

    public static boolean isValidLength(String name) {
        return name != null && name.trim().length() >= 2 && name.trim().length() <= 40;
    }

    public static boolean checkUsername(String name) {
        return name != null && !name.isEmpty();
    }

    /** Whether the "body" of a response (the topics, or an object holding "topics") names the topic. */
    public static boolean bodyContains(String topic, JSONObject response) {
        if (topic == null || response == null) return false;
        JSONArray body = response.optJSONArray("body");
        if (body == null && response.optJSONObject("body") != null) {
            body = response.optJSONObject("body").optJSONArray("topics");
        }
        if (body == null) return false;
        for (int i = 0; i < body.length(); i++) {
            if (topic.equalsIgnoreCase(body.optString(i))) return true;
        }
        return false;
    }

    public final boolean isGroupChannel() {
        return username != null && ChatDatabase.instance.getGroupById(username) != null;
    }

    // ---------------------------------------------------------------- images and sharing

    public static void clearUserImages(String nick) {
        if (nick == null || instance == null) return;
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(android.net.Uri.parse(instance.settings.getUserAvatarUrl(nick)));
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(android.net.Uri.parse(instance.settings.getUserThumbUrl(nick)));
    }

    public static void clearChannelImages(String channel) {
        if (channel == null) return;
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(android.net.Uri.parse(SettingsStore.getChannelAvatarUrl(channel)));
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().evictFromCache(android.net.Uri.parse(SettingsStore.getFeaturedChannelImageUrl(channel)));
    }

    public static void clearImageCaches() {
        com.facebook.drawee.backends.pipeline.Fresco.getImagePipeline().clearCaches();
    }

    public static void shareText(Context context, String text, String subject) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }
        Intent chooser = Intent.createChooser(intent, null);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    public final void shareLink(Activity activity) {
        String link = application.getString(R.string.invite_url) + ChatDatabase.instance.getStringSetting("invite_token");
        shareText(activity, link, null);
    }

    // ---------------------------------------------------------------- app state marks

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE);
    }

    public static void markAppClosed(Context context) {
        prefs(context).edit().putBoolean("close_app", true).apply();
    }

    public static void clearAppClosed(Context context) {
        prefs(context).edit().putBoolean("close_app", false).apply();
    }

    /** The notification of the foreground MyMainService. */
    public static Notification buildMainNotification(Context context) {
        String channelId = "main_service";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null && manager.getNotificationChannel(channelId) == null) {
                manager.createNotificationChannel(new NotificationChannel(channelId,
                        context.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            }
        }
        Intent intent = new Intent(context, MyMainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(context, channelId)
                .setContentTitle(context.getString(R.string.app_name))
                .setSmallIcon(R.drawable.ic_logo_white_36dp)
                .setContentIntent(pendingIntent)
                .setOngoing(true)
                .build();
    }

    /** Guests are asked to register before using what needs an account. */
    public final void showRegisterDialog(Activity activity, String title) {
        if (activity == null || activity.isFinishing()) return;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setPositiveButton(R.string.ok, (dialog, which) -> {
                    Intent intent = new Intent(activity, tv.ip.my.activities.MyRegistrationActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public final void startMainActivity(Context from, Bundle extras) {
        // Without a usable login (stored credentials of a non guest user) the start goes to sign-up
        Intent intent = new Intent(from, canStartStreaming() && !isGuestSession() ? MyMainActivity.class : tv.ip.my.activities.MyRegistrationActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        from.startActivity(intent);
    }

    public final void showMessageNotification(boolean fromLogin) {
        mainHandler.post(new TaskRunner(this, 6));
    }

    public final ExecutorService getExecutor() {
        return executor;
    }

    public final SessionStats getSessionStats() {
        return sessionStats;
    }

    /** While a session is active, invitations carry the device id as the channel password. */
    public final String getSessionInfo() {
        return getDeviceId();
    }

    public final SettingsStore getAppConfig() {
        return settings;
    }

    /** The poll API client on the quiz server, signed with the mas token of the device; a new one once a poll's end shut it. */
    public final com.google.android.gms.common.api.internal.PollApiClient getSignedClient() {
        if (pollClient == null || pollClient.shutDown) {
            pollClient = new com.google.android.gms.common.api.internal.PollApiClient(settings.apiBaseUrlSecure,
                    notificationClient.deviceToken, notificationClient.httpHeaders, notificationClient.httpClient);
        }
        return pollClient;
    }

    /** The quiz API client on the quiz server, signed the same way. */
    public final androidx.emoji2.text.StateHolder getHttpHelper() {
        if (emojiCompat2 == null) {
            emojiCompat2 = new androidx.emoji2.text.StateHolder(settings.apiBaseUrlSecure,
                    notificationClient.deviceToken, notificationClient.httpHeaders, notificationClient.httpClient);
        }
        return emojiCompat2;
    }

    // ---------------------------------------------------------------- HTTP

    /** Requests the pending messages; a request already running is not repeated. */
    public final void startMessagePolling(boolean fresh) {
        if (!canStartStreaming()) return;
        if (hasPendingSync) {
            isSuspended = true;
            return;
        }
        hasPendingSync = true;
        notificationClient.sendGETUnauthorized(String.format("/device/%s/message?mas_token=%s", notificationClient.deviceId, notificationClient.deviceToken),
                NotificationType.NOTIFICATION_GET_MESSAGES, new MessagesCallback(this, fresh));
    }

    public final void sendPresence() {
        if (!canStartStreaming()) return;
        // The device request tells the server the device is online; its reply carries the
        // account settings.
        notificationClient.loginDevice(getDeviceId(), getPassword());
        // the device's push topics (GET /sns/topic), and the realm's topic if the server has it not
        new TaskRunner(this, 25).run();
        requestZeroRating();
    }

    /**
     * The operator's zero-rating (sponsored data) for the mobile network in use: its answer is
     * what the next screen that resumes shows (BaseActivity.onResume, SponsorInfoFragment) while
     * zeroRatingPending is set: sponsored, trustedNetwork (a trustable interface), onWifi
     * and operatorName.
     */
    public final void requestZeroRating() {
        MobileNetworkManager networks = new MobileNetworkManager(application, null);
        tv.ip.my.model.MobileNetworkInfo network = networks.initialize();
        networks.terminate();
        if (!network.isMobile()) return;
        notificationClient.get(String.format(Locale.ENGLISH, "/device/%s/zero-rating/features?mcc=%d&mnc=%d", notificationClient.deviceId, network.getMcc(), network.getMnc()),
                NotificationType.NOTIFICATION_GET_SPONSOR_SETTINGS, new androidx.core.content.res.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response, NotificationType type) throws org.json.JSONException {
                        JSONObject body = response.getJSONObject("body");
                        sponsored = body.optBoolean("other");
                        trustedNetwork = network.isTrustable();
                        onWifi = false;
                        operatorName = body.optString("provider", "");
                        zeroRatingPending = true;
                    }
                });
    }

    /** An HTTP error: listeners see it as a notification of the failed type. */
    public final void onRequestError(ApiException error, Object source, NotificationType type) {
        tv.ip.my.util.ChatMessage event = new tv.ip.my.util.ChatMessage();
        event.type = type;
        event.error = error;
        onResult(event);
    }

    /** Handles one message that came through FCM (or the polling) on the main thread. */
    public final void handlePushMessage(JSONObject message, boolean fromPush) {
        JSONObject handled = dispatchPushMessage(this, message, fromPush);
        if (handled != null) {
            ArrayList<JSONObject> list = new ArrayList<>();
            list.add(handled);
            submitList(this, list);
        }
    }

    /** Returns the message when it must be confirmed to the server, or null. */
    public static JSONObject dispatchPushMessage(ChatController controller, JSONObject message, boolean fromPush) {
        if (message == null) return null;
        // A command of the paired web chat (its "data" is an object; a chat message's is text).
        if (message.optJSONObject("data") != null) {
            controller.webChat.handleCommand(message);
            return message;
        }
        // A call invite rings on the incoming-call screen.
        if (message.optString("type").equalsIgnoreCase("call")) {
            controller.receiveCall(message);
            return message;
        }
        // The caller cancelled: the ringing screen stops, as when the call is taken elsewhere.
        if (message.optString("type").equalsIgnoreCase("cancel")) {
            android.os.Bundle cancel = new android.os.Bundle();
            cancel.putBoolean("EXTRA_CANCEL", false);
            tv.ip.my.livedata.EventBus.post("CALL_CANCEL", cancel);
            // then no event (observers skip a null name), so that the next call's screen does not take it
            tv.ip.my.livedata.EventBus.post(null, null);
            return message;
        }
        ChatMessage chat;
        try {
            chat = ChatMessage.fromJson(message);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        if (chat == null) return null;
        // A message already stored is only confirmed again.
        if (ChatDatabase.instance.getMessageBySourceAndTarget(chat.sourceId, chat.target) == null) {
            ChatDatabase.instance.saveMessage(chat);
            // isIncoming() is true for a message of mine (direction 1); this one is received.
            if (!chat.isIncoming()) {
                controller.isDisconnected = true;
            }
        }
        return message;
    }

    /** Confirms a batch of handled messages to the server, then polls again. */
    public static void submitList(ChatController controller, ArrayList<JSONObject> messages) {
        ArrayList ids = new ArrayList();
        for (JSONObject message : messages) {
            ids.add(message.optString("id"));
        }
        controller.notificationClient.confirmMessageBatch(ids, new ResponseHandler(controller, 4));
    }

    /**
     * The channel categories of the server, by priority. A primary category gets a button (selected);
     * the featured one is the fallback category and the activity one lists channels with activity.
     */
    public final void loadCategories(JSONArray body) {
        ArrayList<AttachmentCategory> list = new ArrayList<>();
        String featured = "all_cats";
        String activity = "";
        for (int i = 0; i < body.length(); i++) {
            JSONObject item = body.optJSONObject(i);
            if (item == null) continue;
            AttachmentCategory category = new AttachmentCategory(item.optString("id"), item.optString("name"));
            category.title = item.optString("icon", null);
            category.priority = item.optInt("priority", 0);
            category.selected = item.optBoolean("primary", false);
            if (item.optBoolean("featured", false)) featured = category.key;
            if (item.optBoolean("activity", false)) activity = category.key;
            list.add(category);
        }
        Collections.sort(list);
        synchronized (categories) {
            categories.clear();
            categories.addAll(list);
        }
        lastCategory = featured;
        currentTopic = activity;
        refreshActivities();
    }

    public final AttachmentCategory findAttachment(String key) {
        if (key == null) return null;
        synchronized (categories) {
            for (Object item : categories) {
                AttachmentCategory category = (AttachmentCategory) item;
                if (key.equalsIgnoreCase(category.key)) return category;
            }
        }
        return null;
    }

    public final AttachmentCategory getCurrentCategory() {
        return findAttachment(currentCategory);
    }

    /** The position of the selected category in the list, 0 when it is not listed. */
    public final int findSelectedCategoryIndex() {
        synchronized (categories) {
            for (int i = 0; i < categories.size(); i++) {
                if (((AttachmentCategory) categories.get(i)).key.equalsIgnoreCase(currentCategory)) return i;
            }
        }
        return 0;
    }

    /** The search text the channel list highlights. */
    public final String getNickname() {
        return channelFilter;
    }

    public final void loadMessages(long since, String channel, String service) {
        notificationClient.getChannelMessages(String.format(Locale.ENGLISH, "/%s/%s?since=%d", service, channel, since),
                new tv.ip.my.activities.MatchOrChatResponseHandler(this, channel, since, 1));
    }

    public static void loadPrivateMessages(ChatController controller) {
        controller.startMessagePolling(true);
    }

    /**
     * Sends a channel list request to the channel search service (css) of the API. The answer, a
     * page {"channels":[...]}, comes back through ResponseCallback kind 1 to the request's owner.
     */
    public final boolean requestChannelList(ChannelListRequest request) {
        int type = request.type;
        String category = type != 1 && type != 2 && !"search".equalsIgnoreCase(request.channelKey)
                && !"all_cats".equalsIgnoreCase(request.channelKey) ? request.channelKey : "all";
        String path = String.format(Locale.ENGLISH, "/css/channel?type=%d&realm=%s&seq=%d&ts=%d&category=%s&offset=%d&limit=%d&filter=%s&mas_token=%s",
                type, android.net.Uri.encode(request.query), request.requestId, request.requestTime, android.net.Uri.encode(category),
                request.offset, request.limit, android.net.Uri.encode(request.filter != null ? request.filter : ""), notificationClient.deviceToken);
        String sent = notificationClient.sendPOSTAuthorized(path, NotificationType.NOTIFICATION_GET_CHANNELS, new ResponseCallback(this, 1, request));
        return sent != null && !sent.isEmpty();
    }

    public final void refreshSecretKeys(boolean force) {
        updateStoredCredentials();
        if (force) {
            notificationClient.loginDevice(getDeviceId(), getPassword());
        }
    }

    // ---------------------------------------------------------------- messages

    /** Sends a chat message and keeps it in outgoingMessages until it is delivered. */
    public final void sendMessage(ChatMessage message, boolean store) {
        if (message == null) return;
        // a channel's message (explicit target) is neither kept among the private messages nor
        // sent to the mailbox: it goes to the joined channel as the engine's public message
        boolean channelMessage = message.hasExplicitTarget;
        if (store && !channelMessage) {
            // the stored row's seq is the message's sequence (as ChatMessage.assignSequence), which the acks and retries update
            message.sequence = ChatDatabase.instance.saveMessage(message);
        }
        addPendingMessage(message);
        // an attachment is uploaded first; the upload's reply (TransferCallback kind 0) sends it with its file id
        if (message.isAttachmentReady() && message.fileId == null) {
            queueUpload(message);
            return;
        }
        MyHeartEngine engine = serviceHub.engine;
        boolean sent = false;
        if (channelMessage) {
            try {
                if (engine != null && engine.getComunicator() != null) engine.getComunicator().sendPublicMessage(message.getText(), ChatMsgMode.CHAT_MSG_MODE_PRIVMSG);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        } else if (engine != null && engine.getComunicator() != null && message.target != null && !message.isGroup) {
            // as the engine's receivers read it (HeartEventHandler): "<sid><sep><text>", the sid as the acks name it
            try {
                sent = engine.getComunicator().sendPrivateMessage((message.sequence + getChatIdOffset()) + String.valueOf((char) SettingsStore.DEFAULT_MAX_ITEMS) + message.getText(), message.target, ChatMsgMode.CHAT_MSG_MODE_PRIVMSG);
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
        if (sent) {
            // the engine took it: it waits on the engine's pending list, which its ack
            // (HeartEventHandler PRIVMSGACK) clears, as ConnectionProgress queues room messages
            removeItemsById(message.sequence);
            synchronized (serviceHub.pendingMessages) {
                if (!serviceHub.pendingMessages.contains(message)) serviceHub.pendingMessages.add(message);
            }
            serviceHub.handler.removeCallbacks(serviceHub.retryTask);
            serviceHub.handler.postDelayed(serviceHub.retryTask, 5000L);
        } else if (!channelMessage) {
            // the mailbox takes the message's attachment body (ChatItem.toJson); EventHandler marks it delivered
            try {
                notificationClient.sendChatMessage(new EventHandler(this, message, 1), String.valueOf(message.sequence), message.createAttachment(null, null).toJson());
            } catch (org.json.JSONException e) {
                e.printStackTrace();
            }
        }
        resendHandler.removeCallbacks(resendTask);
        resendHandler.postDelayed(resendTask, 5000L);
    }

    public final void queueUpload(ChatMessage message) {
        addPendingMessage(message);
        activeDownloads++;
        if (!wakeLock.isHeld()) wakeLock.acquire(10 * 60 * 1000L);
        notificationClient.uploadFile(new java.io.File(message.mediaUri), message.mimeType, message.mediaDuration, message.mediaRecorded, false, false, new TransferCallback(this, message, 0), null);
    }

    /**
     * The undelivered outgoing messages of a chat join the pending list, and the retry task
     * sends them again.
     */
    public final void loadPendingMessages(String chatId) {
        if (chatId == null) return;
        boolean added = false;
        for (ChatMessage message : ChatDatabase.instance.getPendingMessages()) {
            if (!chatId.equalsIgnoreCase(message.target)) continue;
            synchronized (outgoingMessages) {
                boolean queued = false;
                for (ChatMessage item : outgoingMessages) {
                    if (item.sequence == message.sequence) {
                        queued = true;
                        break;
                    }
                }
                if (!queued) {
                    outgoingMessages.add(message);
                    added = true;
                }
            }
        }
        if (added) {
            resendHandler.removeCallbacks(resendTask);
            resendHandler.post(resendTask);
        }
    }

    public final void addPendingMessage(ChatMessage message) {
        synchronized (outgoingMessages) {
            if (!outgoingMessages.contains(message)) outgoingMessages.add(message);
        }
    }

    public final void removeItemsById(long sequence) {
        synchronized (outgoingMessages) {
            for (int i = outgoingMessages.size() - 1; i >= 0; i--) {
                if (outgoingMessages.get(i).sequence == sequence) outgoingMessages.remove(i);
            }
        }
    }

    public final void notifyDelivered(long sequence, int status) {
        ChatDatabase.instance.updateMessageStatus(status, sequence);
        mainHandler.post(new TaskRunner(this, 7));
    }

    /** A notification for the listeners, delivered on the main thread. */
    public final void dispatchEvent(tv.ip.my.util.ChatMessage event) {
        onResult(event);
    }

    /** A message of the engine: it is stored and the listeners are told. */
    public final void onChatMessage(tv.ip.my.util.ChatMessage message) {
        dispatchEvent(message);
    }

    public final void handleIncomingItem(ChatMessage message) {
        activeDownloads++;
        if (!wakeLock.isHeld()) wakeLock.acquire(10 * 60 * 1000L);
        // a received attachment's address is its mediaUri (the engine's "image= <url>" sets only that); the download (TransferCallback) moves it to mediaOnlineUrl
        notificationClient.downloadFile(message.mediaUri, new TransferCallback(this, message, 1));
    }

    public final boolean isChannelBlocked(long sequence) {
        return blockedChannelIds.contains(sequence);
    }

    /** Where a downloaded attachment of the message is stored: its channel folder, named by sequence. */
    public final String buildFilePath(ChatMessage message, String contentType) {
        String extension = contentType != null ? android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(contentType) : null;
        String folder = tv.ip.my.util.FileUtils.getChannelMediaFolder(application, message.target != null ? message.target : username);
        return folder + "/" + message.sequence + (extension != null ? "." + extension : "");
    }

    public final void sendReadReceipt(String target, long sourceId, int status, boolean group) {
        MyHeartEngine engine = serviceHub.engine;
        if (engine != null && engine.getComunicator() != null) {
            engine.getComunicator().sendPrivateMessage(SettingsStore.CTCP_MARKER + "READ " + sourceId + " " + status, target, ChatMsgMode.CHAT_MSG_MODE_NOTICE);
        }
    }

    public final void markMessagesRead(List pending) {
        notificationClient.confirmMessageBatch(new ArrayList(pending), new ResponseHandler(this, 4));
    }

    public final void clearConversation() {
        synchronized (outgoingMessages) {
            outgoingMessages.clear();
        }
        messageQueue.clear();
        commandQueue.clear();
    }

    public final void sendNotice(String text, String target, boolean isPrivate) {
        MyHeartEngine engine = serviceHub.engine;
        if (engine == null || engine.getComunicator() == null) return;
        if (isPrivate || target != null) {
            engine.getComunicator().sendPrivateMessage(text, target, ChatMsgMode.CHAT_MSG_MODE_NOTICE);
        } else {
            engine.getComunicator().sendPublicMessage(text, ChatMsgMode.CHAT_MSG_MODE_NOTICE);
        }
    }

    public final void sendCallStatus(String status, String user, boolean isPrivate) {
        sendNotice(SettingsStore.CTCP_MARKER + status, user, isPrivate);
    }

    /** Sets a mode of the channel with its payload (the playlist editor's "+C" / "-C"). */
    public final void sendChannelCommand(String command, String channel, String payload) {
        setChannelMode(command, channel, payload);
    }

    // ---------------------------------------------------------------- engine and channel

    public final boolean isBusy() {
        return callInProgress || isInCall || callState == 5;
    }

    public final boolean isTransmitting() {
        MyHeartEngine engine = serviceHub.engine;
        return engine != null && engine.getTransmissor() != null && engine.getTransmissor().isRunning();
    }

    public final boolean isStreamActive() {
        return sessionActive && username != null;
    }

    /** The own nick is an operator or a chat operator of the channel (its modes o and g). */
    public final boolean isInBlockList() {
        return channelModes.ids.contains(getNick()) || channelModes.tags.contains(getNick());
    }

    public final boolean isAudioInitialized() {
        return serviceHub.isAudioInitialized();
    }

    public final void setChannel(String channel) {
        username = channel;
    }

    /**
     * Loads the first page of the channel list of a category, searched with query; the list
     * starts over. True when a request went to the server.
     */
    public final boolean openChannel(String query, String channel) {
        if (channel == null || channel.isEmpty()) return false;
        channelListManager.resetState(channel);
        return requestChannelPage(query, channel);
    }

    /** Loads the next page of the channel list of a category; false once the list is complete. */
    public final boolean switchChannel(String query, String channel) {
        if (channel == null || channel.isEmpty()) return false;
        if (channelListManager.getState(channel).lastPage) return false;
        return requestChannelPage(query, channel);
    }

    private boolean requestChannelPage(String query, String channel) {
        ChannelListState state = channelListManager.getState(channel);
        ChannelListRequest request = new ChannelListRequest();
        request.cmdType = !"all_cats".equalsIgnoreCase(channel) && channel.equalsIgnoreCase(lastCategory)
                ? ChannelListCmdType.FEATURED_CHANNELS
                : channel.equalsIgnoreCase(currentTopic) ? ChannelListCmdType.ACTIVITY_CHANNELS : ChannelListCmdType.REALM_CHANNELS;
        request.type = request.cmdType.ordinal() + 1;
        request.query = settings.getRealmOrAppName();
        request.channelKey = channel;
        request.filter = query != null ? query : "";
        request.requestId = ++channelRequestSeq;
        request.requestTime = state.lastUpdate;
        request.limit = state.pageSize;
        request.offset = state.channels.size();
        request.owner = new com.google.android.material.appbar.TargetCallback(channelListManager, relay, 0);
        state.offset = request.offset;
        channelFilter = request.filter;
        return channelListManager.requestChannels(request);
    }

    /** Opens the private chat with target, as ClientListener.openPrivateMessage does. */
    public final void openChat(String target) {
        Intent intent = new Intent(application, tv.ip.my.activities.MyPrivateMessageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_TARGET_USER", target);
        application.startActivity(intent);
    }

    public final String getCurrentRoom() {
        return currentRoom;
    }

    public final String getRoomKey(String room) {
        return room == null ? null : roomKeys.get(room);
    }

    public final void openRoom(String room, boolean create, String key) {
        if (room == null) return;
        currentRoom = room;
        if (key != null) roomKeys.put(room, key);
        username = room;
        channelName = room;
        if (key != null) {
            serviceHub.joinChannelWithKey(room, key);
        } else {
            serviceHub.joinChannel(room);
        }
    }

    public final boolean enterRoomServer(String room) {
        if (room == null || room.isEmpty()) return false;
        openRoom(room, false, getRoomKey(room));
        return true;
    }

    /** Moves to the server at index of the server list and opens the channel there. */
    public final void changeServer(int index, String channel, boolean persist) {
        settings.serverIndex = index;
        settings.serverAttempts = 0;
        reconnect(this);
        openChannel("", channel);
    }

    public final void saveServer(String server, int port) {
        settings.setServerAddress(settings.roleNames.size() - 1, server, port, true);
    }

    public final void updateIrmConnection(boolean restart) {
        if (restart) {
            reconnect(this);
        }
    }

    public static void reconnect(ChatController controller) {
        String channel = controller.username;
        controller.serviceHub.reset();
        if (channel != null) {
            controller.serviceHub.joinChannel(channel);
        }
    }

    public final void reset() {
        serviceHub.reset();
        channelModes.reset();
        username = null;
        channelName = null;
        currentChannel = null;
        ready = false;
    }

    public final void stopSession() {
        if (analytics != null) analytics.stopChannelJoinedFact();
        serviceHub.leaveChannel();
        sessionActive = false;
    }

    public final void clearSession() {
        reset();
        outgoingMessages.clear();
        mediaUsers.clear();
        seenIds.clear();
        attenuations.clear();
    }

    public final void shutdown(boolean removeTask) {
        stopSession();
        serviceHub.reset();
        if (removeTask) {
            clearListeners();
        }
    }

    /** Sets a mode ("+X" or "-X") of the channel, as its callers pass it: the mode, the channel, the parameter. */
    public final void setChannelMode(String mode, String channel, String param) {
        MyHeartEngine engine = serviceHub.engine;
        if (engine != null && engine.getComunicator() != null && channel != null) {
            engine.getComunicator().requestSetChannelMode(channel, mode, param);
        }
    }

    public final void sendCommand(ChannelMode mode, String param) {
        setChannelMode(ChannelMode.getPlusSymbol(mode), username, param);
    }

    public final void disableTribune() {
        setChannelMode(ChannelMode.getMinusSymbol(ChannelMode.SELFVOICE), username, "");
    }

    public final void setUserMode(String mode) {
        MyHeartEngine engine = serviceHub.engine;
        if (engine != null && engine.getComunicator() != null) {
            engine.getComunicator().requestSetUserMode(mode);
        }
    }

    public final void requestTransmission(String nick, boolean audio, boolean video) {
        MyHeartEngine engine = serviceHub.engine;
        if (engine != null && engine.getComunicator() != null) {
            engine.getComunicator().requestTransmissionWithTarget(nick, audio, video);
        }
    }

    public final void setVideoRx(boolean enable) {
        videoRxEnabled = enable;
        MyHeartEngine engine = serviceHub.engine;
        if (engine != null && engine.getComunicator() != null) {
            engine.getComunicator().requestSetVideoRx(enable);
        }
    }

    /** Follows the presence of a direct chat partner through the engine. */
    public final void addImUser(String nick) {
        if (nick == null || nick.isEmpty()) return;
        synchronized (imUsers) {
            if (!imUsers.contains(nick)) imUsers.add(nick);
        }
        MyHeartEngine engine = serviceHub.engine;
        if (engine != null && engine.getComunicator() != null) {
            engine.getComunicator().requestAddImUser(nick);
        }
    }

    /** Bans the nick from the current channel; the mask matches it on any user and host. */
    public final void banUser(String nick) {
        if (nick == null) return;
        setChannelMode(ChannelMode.getPlusSymbol(ChannelMode.BAN), username, SettingsStore.stripPlatformSuffix(nick) + "!*@*");
    }

    public final void addImUsers() {
        MyHeartEngine engine = serviceHub.engine;
        if (engine == null || engine.getComunicator() == null) return;
        for (String user : new ArrayList<>(imUsers)) {
            engine.getComunicator().requestAddImUser(user);
        }
    }

    public final void resendAllSubscriptions() {
        MyHeartEngine engine = serviceHub.engine;
        if (engine == null || engine.getComunicator() == null) return;
        synchronized (seenIds) {
            int[] ids = new int[seenIds.size()];
            int i = 0;
            for (Object id : seenIds) ids[i++] = ((Number) id).intValue();
            engine.getComunicator().requestSelectMediaIdRxSet(ids, true, isTransmitting());
        }
    }

    public final Contact findChannel(String id) {
        if (id == null) return null;
        synchronized (mediaUsers) {
            for (Object item : mediaUsers) {
                if (item instanceof Contact && id.equalsIgnoreCase(((Contact) item).id)) return (Contact) item;
            }
        }
        return null;
    }

    public final Contact findActiveChannel() {
        synchronized (mediaUsers) {
            for (Object item : mediaUsers) {
                if (item instanceof Contact && ((Contact) item).isSelected) return (Contact) item;
            }
        }
        return null;
    }

    public final boolean hasEntry(String id, boolean enabledOnly) {
        Contact contact = findChannel(id);
        return contact != null && (!enabledOnly || contact.isVisible);
    }

    public final boolean hasEnabledEntry(String id) {
        return hasEntry(id, true);
    }

    public final boolean hasMember(String id) {
        return hasEntry(id, false);
    }

    public final boolean hasFollower() {
        return !mediaUsers.isEmpty();
    }

    public final void selectUser(String id) {
        synchronized (mediaUsers) {
            for (Object item : mediaUsers) {
                if (item instanceof Contact) ((Contact) item).isSelected = id != null && id.equalsIgnoreCase(((Contact) item).id);
            }
        }
        refreshOnUiThread();
    }

    public final void removeEntry(long mediaId) {
        videoLastSeen.remove(mediaId);
        seenIds.remove(mediaId);
        pendingIds.remove(mediaId);
    }

    /** A category button was pressed: its channel list is shown. */
    public final void setAttachmentMode(Object category) {
        setCategory(((AttachmentCategory) category).key);
        openChannel("", lastChannel);
        relay.onSuccess(null);
    }

    // engine callbacks relayed by RemoteMessageTask

    public final void onChannelInfo(RemoteMessage message) {
        serviceHub.handleChannelInfo(message);
        refreshOnUiThread();
    }

    /** The open channel or room screen, or null. */
    private tv.ip.my.activities.HostActivity hostScreen() {
        return activity instanceof tv.ip.my.activities.HostActivity ? (tv.ip.my.activities.HostActivity) activity : null;
    }

    public final void onTxState(RemoteMessage message) {
        audioFlag = message.getData().optBoolean("tx", audioFlag);
        // the media_transmitted fact follows the engine's transmit state, as channel_joined the join
        if (analytics != null) {
            if (!audioFlag) analytics.stopMediaTransmittedFact();
            else if (currentChannel != null) analytics.startMediaTransmittedFact(currentChannel);
        }
        // the open channel screen takes the engine's transmit state (so its button stops what runs)
        tv.ip.my.activities.HostActivity screen = hostScreen();
        if (screen != null && audioFlag != screen.txActive) {
            if (audioFlag) screen.setTxMode(1); else screen.stopTxSession();
        }
        refreshOnUiThread();
    }

    public final void onEnterChannel(RemoteMessage message) {
        sessionActive = true;
        String channel = message.getData().optString("c", username);
        username = channel;
        channelName = channel;
        // a join that the server refused (co other than 0) enters no channel
        if (message.getData().optInt("co") == 0) {
            currentChannel = channel;
            if (analytics != null) analytics.startChannelJoinedFact(channel);
        }
        refreshOnUiThread();
        // the screens see the join's result: channel, status code, viewers and flags
        synchronized (listeners) {
            for (ClientListener l : listeners) {
                if (l != null) l.onChannelStatus(channel, message.getData().optInt("co"), message.getData().optInt("vu"), message.getData().optInt("fl"));
            }
        }
        // ready only after the screens saw the join: on a new join (not ready) they load the chat's history
        ready = true;
    }

    public final void onUserEvent(RemoteMessage message) {
        refreshOnUiThread();
    }

    public final void onUserLeave(RemoteMessage message) {
        refreshOnUiThread();
    }

    public final void onUserJoin(RemoteMessage message) {
        refreshOnUiThread();
    }

    public final void onUserList(RemoteMessage message) {
        serviceHub.handleChannelModes(message);
        refreshOnUiThread();
    }

    public final void onChannelList(RemoteMessage message) {
        serviceHub.handleChatMuteList(message);
        refreshActivities();
    }

    public final void onKicked(RemoteMessage message) {
        ready = false;
        sessionActive = false;
        refreshOnUiThread();
    }

    public final void onStatus(RemoteMessage message) {
        serviceHub.handleUserStatus(message.getData().optInt("sc", -1), message.getData().optString("d", ""));
    }

    public final void onFtpSessionStart(RemoteMessage message) {
        tv.ip.my.activities.HostActivity screen = hostScreen();
        if (screen != null) screen.startFileReception(message.getData());
        refreshOnUiThread();
    }

    public final void onFtpSessionStop(RemoteMessage message) {
        refreshOnUiThread();
    }

    public final void onNotifyOnlineUsers(RemoteMessage message) {
        refreshOnUiThread();
    }

    public final void onChannelBanList(RemoteMessage message) {
        refreshOnUiThread();
        // the banned nicks ("list") go to the screen's open ban list
        ArrayList<Contact> banned = new ArrayList<>();
        JSONArray list = message.getData().optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) banned.add(new Contact(list.optString(i)));
        tv.ip.my.activities.HostActivity screen = hostScreen();
        if (screen != null && screen.banListListener != null) screen.banListListener.onMatchesLoaded(banned);
    }

    public final void onChatMuteList(RemoteMessage message) {
        refreshOnUiThread();
        // the muted nicks ("ssv", space separated, as HeartEventHandler.handleChatMuteList reads them)
        // go to the screen's open muted-users list
        ArrayList<Contact> muted = new ArrayList<>();
        for (String nick : message.getData().optString("ssv").split(" ")) if (!nick.isEmpty()) muted.add(new Contact(nick));
        tv.ip.my.activities.HostActivity screen = hostScreen();
        if (screen != null && screen.muteListListener != null) screen.muteListListener.onMatchesLoaded(muted);
    }

    /** The engine handler (HeartEventHandler.handleChannelModes) applies the modes to channelModes. */
    public final void onChannelModes(RemoteMessage message) {
        refreshOnUiThread();
        // the screens show the channel's modes, which the engine handler has applied
        synchronized (listeners) {
            for (ClientListener l : listeners) {
                if (l != null) l.onSettingsChanged(new HashMap());
            }
        }
    }

    /** channelModes.title holds the channel's owner (mode w), not its topic: the topic ("to") goes to the open screen. */
    public final void onChannelTopic(RemoteMessage message) {
        tv.ip.my.activities.HostActivity screen = hostScreen();
        if (screen != null && message.getData().has("to")) screen.onChannelModeChanged("topic", message.getData().optString("to"));
        refreshOnUiThread();
    }

    public static void onChannelXmode(ChatController controller, RemoteMessage message) {
        controller.serviceHub.handleChatMuteSet(message);
        controller.refreshOnUiThread();
    }

    public final void onMediaIdRx(RemoteMessage message) {
        refreshOnUiThread();
    }

    // ---------------------------------------------------------------- calls

    public final void startCall() {
        if (pendingCall == null) return;
        callInProgress = true;
        isInCall = true;
        callStartTime = System.currentTimeMillis();
        notifyCallState();
    }

    public final void startCall(Activity activity, ArrayList participants) {
        this.activity = activity;
        synchronized (callUsers) {
            callUsers.clear();
            for (Object p : participants) callUsers.add(String.valueOf(p));
        }
        callInProgress = true;
        isInCall = true;
        callStartTime = System.currentTimeMillis();
        // The call is the caller's call channel (NICK-c): the participants are invited to it (as
        // the call screen's invite button does) and the call screen joins it.
        String channel = getNick() + "-c";
        notificationClient.inviteUsers(new ArrayList<>(callUsers), false, Math.abs(new java.util.Random().nextInt()), channel, null, "", audioCall, getInviteOptions());
        if (activity instanceof tv.ip.my.activities.BaseActivity) {
            ((tv.ip.my.activities.BaseActivity) activity).openChannel(channel, null);
        }
        notifyCallState();
    }

    public final void endCall(boolean rejected, boolean cancelled) {
        if (rejected || cancelled) {
            for (String user : new ArrayList<>(callUsers)) {
                sendCallStatus(rejected ? "USERBUSY" : "CANCEL", user, true);
            }
        }
        callInProgress = false;
        isInCall = false;
        pendingCall = null;
        callUsers.clear();
        callState = 0;
        notifyCallState();
    }

    /**
     * A call invite ({type "call", id, source, channel, password, topic, audio_only, group, ts in
     * seconds}) is stored as an invite (mode 2 audio, 3 video) and rings on the incoming-call screen;
     * one already stored (the push and the mailbox both bring it) rings once.
     */
    public final void receiveCall(JSONObject message) {
        String id = message.optString("id");
        if (ChatDatabase.instance.getInviteById(id) != null) return;
        CallRequest request = new CallRequest();
        request.callerId = id;
        request.source = message.optString("source");
        request.channel = message.optString("channel");
        request.password = message.optString("password", null);
        request.server = message.optString("topic", null);
        request.groupId = message.optString("group", null);
        request.isGroup = request.groupId != null;
        long ts = message.optLong("ts", 0L);
        request.timestamp = ts > 0 ? ts * 1000 : System.currentTimeMillis();
        request.quality = 1;
        request.audioMode = message.optBoolean("audio_only", false) ? 2 : 3;
        ChatDatabase.instance.insertInvite(request);
        Intent ring = new Intent(application, tv.ip.my.activities.MyIncomingCallActivity.class);
        ring.putExtra("EXTRA_INVITE_ID", id);
        ring.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(ring);
    }

    /** Turns down the call of the invite (its id): the caller's invitation is cancelled. */
    public final void rejectCall(String inviteId) {
        ArrayList<String> users = new ArrayList<>();
        users.add(ChatDatabase.instance.getInviteById(inviteId).source);
        notificationClient.rejectCall(users, true);
        pendingCall = null;
    }

    public final void disableCallNotify() {
        notificationManager.cancel(2);
    }

    public final void restoreCallMode() {
        audioConfig.updateBluetoothRoute(speakerOn);
    }

    // ---------------------------------------------------------------- audio

    private tv.ip.myheart.MyAudioEngine audio() {
        MyHeartEngine engine = serviceHub.engine;
        return engine != null ? engine.getAudio() : null;
    }

    public final void muteAudio() {
        audioPaused = true;
        tv.ip.myheart.MyAudioEngine audio = audio();
        if (audio != null) audio.mute();
    }

    public final void unmuteAudio() {
        audioPaused = false;
        tv.ip.myheart.MyAudioEngine audio = audio();
        if (audio != null) audio.unmute();
    }

    public final void muteMyHeart() {
        audioFocusHeld = false;
        muteAudio();
    }

    public final void pauseAudio(boolean transientLoss) {
        tv.ip.myheart.MyAudioEngine audio = audio();
        if (audio != null) audio.pause();
        audioBusy = transientLoss;
    }

    public final void resumeAudio(boolean force) {
        tv.ip.myheart.MyAudioEngine audio = audio();
        if (audio != null) audio.resume();
        audioBusy = false;
    }

    public final void restoreAudio() {
        resumeAudio(false);
    }

    public final void setMediaVoice(boolean mute) {
        if (mute) muteAudio(); else unmuteAudio();
    }

    public final void setMicMuted(boolean mute, boolean notify) {
        micMuted = mute;
        tv.ip.myheart.MyAudioEngine audio = audio();
        if (audio != null) audio.setMicGain(mute ? 0.0 : settings.defaultMicGain / 100.0);
        if (notify) refreshOnUiThread();
    }

    public final void setMicMuted(String nick, boolean mute, boolean notify) {
        if (isSameUser(nick)) {
            setMicMuted(mute, notify);
        } else {
            sendNotice(mute ? "DEVMUTE MIC" : "DEVUNMUTE MIC", nick, false);
        }
    }

    public final void muteMic() {
        setMicMuted(true, true);
    }

    public final void unmuteMic() {
        setMicMuted(false, true);
    }

    public final void setMicGain(int gain) {
        settings.defaultMicGain = micGain = gain;
        tv.ip.myheart.MyAudioEngine audio = audio();
        if (audio != null) audio.setMicGain(gain / 100.0);
    }

    public final void setSpeakerOn(boolean on) {
        speakerOn = on;
        AudioManager manager = audioConfig.audioManager;
        if (manager != null) manager.setSpeakerphoneOn(on);
    }

    /** Sets the output gain (0..100) of one media id. */
    public final void setAttenuation(int gain, long mediaId) {
        MetricSample sample = attenuations.get(mediaId);
        if (sample == null) {
            sample = new MetricSample();
            attenuations.put(mediaId, sample);
        }
        sample.count = gain;
        sample.timestamp = System.currentTimeMillis();
        tv.ip.myheart.MyAudioEngine audio = audio();
        if (audio != null) audio.setAttenuationFactor(gain / 100.0, 0L);
    }

    /** Routes the audio back to the earpiece (or headset) and returns the route state. */
    public final int stopAudioRoute() {
        audioConfig.routeToEarpiece();
        return audioConfig.routeState;
    }

    /** Starts the audio capture of the engine session. */
    public static int startAudio(ChatController controller) {
        return controller.audioConfig.startRecording();
    }

    // ---------------------------------------------------------------- video

    public final MyHeartTransmissor.Profile getTxProfile() {
        return serviceHub.engine.getTransmissor().getSelectedProfile();
    }

    public final void setTransmissionProfile(MyHeartTransmissor.Profile profile) {
        serviceHub.engine.getTransmissor().setProfile(profile.getIndex());
    }

    public final MyHeartTransmissor.Profile selectProfile(int maxBitrateKbps) {
        MyHeartTransmissor.Profile best = null;
        for (MyHeartTransmissor.Profile profile : serviceHub.engine.getTransmissor().getProfiles()) {
            if (profile.getBitrateKbps() <= maxBitrateKbps && (best == null || profile.getBitrateKbps() > best.getBitrateKbps())) {
                best = profile;
            }
        }
        return best;
    }

    public final void setProfile(MyHeartTransmissor.Profile profile) {
        if (profile != null) setTransmissionProfile(profile);
    }

    /** One step down in the profile list, when there is a lower one. */
    public final void decreaseProfile() {
        MyHeartTransmissor transmissor = serviceHub.engine.getTransmissor();
        MyHeartTransmissor.Profile current = transmissor.getSelectedProfile();
        if (current != null && current.getIndex() > 0) {
            transmissor.setProfile(current.getIndex() - 1);
        }
    }

    public final void enableVp9() {
        serviceHub.engine.getTransmissor().setVideoCodecVP9(true);
    }

    public final void setExternalDecoderH264(boolean enable) {
        serviceHub.engine.getReceiver().setExternalDecoderH264(enable);
    }

    public final void setExternalDecoderH265(boolean enable) {
        serviceHub.engine.getReceiver().setExternalDecoderH265(enable);
    }

    public final void updateSession() {
        sessionStats.pausedAt = 0L;
    }

    // ---------------------------------------------------------------- account

    public final String getUsername() {
        return getOwnNick();
    }

    /** The nick stored for the active user, or null when none is stored. */
    public final String getSavedNick() {
        UserConfig user = settings.userInfo;
        return user != null ? user.getDeviceNick() : null;
    }

    public final String getSessionKey() {
        return notificationClient.secret;
    }

    public final boolean isSessionMissing() {
        return notificationClient.deviceId == null || notificationClient.secret == null;
    }

    /** A user without stored credentials must go through the login setup first. */
    public final boolean needsLoginSetup() {
        UserConfig user = settings.userInfo;
        return user == null || !user.hasDeviceCredentials();
    }

    public final void saveDeviceId(String deviceId) {
        UserConfig user = settings.userInfo;
        if (user != null) {
            user.setDeviceId(deviceId);
        }
        notificationClient.deviceId = deviceId;
    }

    /** Refreshes the account (and with it its licence) from the server; returns the current role. */
    public final String getCurrentLicensing() {
        sendPresence();
        return settings.userRole;
    }

    public final AnalyticsTracker getHubAnalytics() {
        return analyticsTracker;
    }

    public final long getInviteOptions() {
        return audioCall ? 1L : 0L;
    }

    public final void onTermsAccepted() {
        initialized = true;
        sendPresence();
        startMessagePolling(true);
    }

    /** Location sharing is on for the user. */
    public final boolean isAuthenticated() {
        UserConfig user = settings.userInfo;
        return user != null && user.sharingLocation;
    }

    public final boolean isLocationEnabled() {
        android.location.LocationManager manager = (android.location.LocationManager) application.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER));
    }

    public final void updateLocation(double latitude, double longitude) {
        settings.setLastLocation(latitude, longitude);
    }

    public final boolean isPhoneStatePermitted() {
        return androidx.core.content.ContextCompat.checkSelfPermission(application, android.Manifest.permission.READ_PHONE_STATE)
                != android.content.pm.PackageManager.PERMISSION_GRANTED
                && !Boolean.TRUE.equals(ChatDatabase.instance.getBooleanSetting("DISABLE_PHONE_STATE_PERMISSION"));
    }

    /** Whether the device has a hardware codec (encoder or decoder) for the mime type. */
    public final boolean hasCodecSupport(String mimeType, boolean encoder) {
        android.media.MediaCodecList list = new android.media.MediaCodecList(android.media.MediaCodecList.REGULAR_CODECS);
        for (android.media.MediaCodecInfo info : list.getCodecInfos()) {
            if (info.isEncoder() != encoder) continue;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !info.isHardwareAccelerated()) continue;
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) return true;
            }
        }
        return false;
    }

    /** The configured version checks: a stale app version restarts the message polling. */
    public final void checkVersionState() {
        if (!initialized) {
            initialized = true;
            startMessagePolling(true);
        }
    }

    public final void clearLocalData(boolean keepAccount) {
        clearSession();
        messageQueue.clear();
        commandQueue.clear();
        if (!keepAccount) {
            settings.userInfo = null;
        }
    }

    public final void releaseResources() {
        shutdown(false);
        if (wakeLock.isHeld()) wakeLock.release();
        if (uploadWakeLock != null && uploadWakeLock.isHeld()) uploadWakeLock.release();
    }

    public final void setWebChatActive(boolean active) {
        webChatActive = active;
        settings.webChatEnabled = active;
        engineHolder = active ? webChat : null;
    }

    /**
     * Shows the channel list of a category (lastChannel is the list shown). All but "search" also
     * become the selected and saved category, which the list goes back to after a search.
     */
    public final void setCategory(String category) {
        this.category = category;
        this.lastChannel = category;
        if (category != null && !"search".equalsIgnoreCase(category)) {
            this.currentCategory = category;
            settings.lastCategory = category;
            ChatDatabase.instance.setStringSetting("last_category_key", category);
        }
        refreshActivities();
    }

    public final void loadChannelCategories() {
        notificationClient.sendGETUnauthorized("/channel/categories", NotificationType.NOTIFICATION_GET_CHANNEL_CATEGORIES, new ResponseHandler(this, 7));
    }

    public final void requestGroups() {
        notificationClient.sendGETUnauthorized(String.format("/device/%s/group", notificationClient.deviceId), NotificationType.NOTIFICATION_GET_GROUPS, new ResponseHandler(this, 5));
    }

    public final void requestFile(String chatId, tv.ip.my.util.ChatMessage message) {
        notificationClient.getGroupProfile(chatId, message == null, new ResponseHandler(this, 2));
    }

    public final void fetchChannelInfo(String channel) {
        MyHeartEngine engine = serviceHub.engine;
        if (engine != null && engine.getComunicator() != null) {
            engine.getComunicator().requestChannelInfo(channel);
        }
    }

    public final String getChannelPrefix() {
        return currentChatNick != null ? currentChatNick : username;
    }

    public final void showServerDialog(Context context) {
        android.widget.EditText input = new android.widget.EditText(context);
        input.setText(settings.serverHost);
        new AlertDialog.Builder(context)
                .setView(input)
                .setPositiveButton(android.R.string.ok, new ConnectDialogListener(this, input, 0))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    // ---------------------------------------------------------------- call screen

    public final boolean isCallActive() {
        return callInProgress && isInCall;
    }

    /** The user publishes the stream of the current channel. */
    public final boolean isPublisherStream() {
        return isStreamActive() && isTransmitting();
    }

    /** During a call, audio plays on the voice call stream. */
    public final boolean useVoiceCallStream() {
        return isBusy();
    }

    public final boolean isCameraStream() {
        return !audioCall && !videoOff;
    }

    /** Joins a channel: create makes it when missing; the password is the channel key. */
    public final void connectChannel(String channel, String password, boolean create) {
        if (channel == null) return;
        username = channel;
        this.channel = channel;
        ready = false;
        MyHeartEngine engine = serviceHub.engine;
        if (engine != null && engine.getComunicator() != null) {
            engine.getComunicator().requestEnterChannel(channel, password, getOwnNick(), create, false);
        }
    }

    public final void startTransmission() {
        MyHeartEngine engine = serviceHub.engine;
        if (engine != null && engine.getTransmissor() != null) engine.getTransmissor().start();
    }

    public final void startVideo() {
        videoOff = false;
        MyHeartEngine engine = serviceHub.engine;
        if (engine != null && engine.getComunicator() != null) engine.getComunicator().requestSetVideoRx(true);
    }

    public final void stopVideo() {
        videoOff = true;
        MyHeartEngine engine = serviceHub.engine;
        if (engine != null && engine.getComunicator() != null) engine.getComunicator().requestSetVideoRx(false);
    }

    public final void setAudioReceive(boolean enable) {
        audioRxEnabled = enable;
        MyHeartEngine engine = serviceHub.engine;
        if (engine != null && engine.getComunicator() != null) engine.getComunicator().requestSetAudioRx(enable);
    }

    public final void refreshStreams() {
        resendAllSubscriptions();
        refreshOnUiThread();
    }

    public final void openChatScreen(Activity from) {
        Intent intent = new Intent(from, tv.ip.my.activities.MyPrivateMessageActivity.class);
        intent.putExtra("EXTRA_TARGET_USER", getChannelPrefix());
        from.startActivity(intent);
    }

    public final void resetConversation(boolean leave, boolean switchingChannel) {
        if (leave) {
            serviceHub.leaveChannel();
        }
        commandQueue.clear();
        if (!switchingChannel) {
            currentChatNick = null;
        }
    }

    public final void resetState() {
        callState = 0;
        callPaused = false;
        videoOff = false;
        isAudioRxOn = true;
    }
}
