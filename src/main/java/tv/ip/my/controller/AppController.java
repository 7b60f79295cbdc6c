package tv.ip.my.controller;

import tv.ip.my.util.NotificationType;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.activities.MyBaseActivity;
import tv.ip.my.activities.MyVideoActivity;
import tv.ip.my.model.MyUser;
import tv.ip.my.channelLists.ChannelListController;
import tv.ip.my.channelLists.ChannelListRequest;
import tv.ip.my.cloudStream.CloudStreamError;
import tv.ip.my.cloudStream.SimpleResponseListener;
import tv.ip.my.database.MyDatabaseHelper;
import tv.ip.my.model.ChannelData;
import tv.ip.my.model.ChannelUser;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.Invite;
import tv.ip.my.model.MyIPTVStatistics;
import tv.ip.my.model.ServerHosts;
import tv.ip.my.model.chatAttachments.ChannelCategory;
import tv.ip.my.quiz.PollServicesController;
import tv.ip.my.quiz.QuizServicesController;
import tv.ip.my.util.Logger;
import tv.ip.my.util.NotificationParams;
import tv.ip.myheart.ChatMsgMode;
import tv.ip.myheart.MediaBucket;
import tv.ip.myheart.MyHeartEngine;
import tv.ip.myheart.MyHeartEngineEvents;
import tv.ip.myheart.MyHeartTransmissor;
import tv.ip.myheart.RemoteMessage;
import tv.ip.myheart.RemoteMessageParams;
import tv.ip.myheart.VideoBucket;

/**
 * The legacy hub: holds the settings, the services and the engine, the state of the channel the
 * user is in, and relays engine and service events to the registered delegates.
 * MyIPTVController extends it and creates the single instance.
 */
public class AppController implements MyHeartEngineEvents, SponsorController.SponsorEvents,
        HttpBaseController.ServiceNotificationListener, LocationListener {

    private static final String TAG = "AppController";

    public static boolean DEBUG = false;

    public static AppController instance;

    public enum ServerType {
        AUTOMATIC,
        USER_DEFINED,
        SPONSORED
    }

    public enum PrivacyState {
        ENABLE_TO_ALL,
        FRIENDS_ONLY,
        DISABLED
    }

    public enum AppState {
        UNKNOW,
        REGISTRATION,
        TRANSMISSION,
        EXIT_TRANSMISSION
    }

    public enum UserRole {
        USER,
        SUPPORT,
        ROOT
    }

    public enum DownloadQuality {
        DOWNLOAD_QUALITY_ORIGINAL,
        DOWNLOAD_QUALITY_LOW
    }

    public static final String CATEGORY_ALL = "all_cats";
    public static final String CATEGORY_SEARCH = "search";
    private static final String BOT_SUFFIX = "-bot";
    private static final long ACTIVITY_TRANSITION_MAX_MS = TimeUnit.SECONDS.toMillis(2);
    private static final String GLOBAL_DB_DOWNLOAD_QUALITY_KEY = "download_quality_key";
    private static final String GLOBAL_DB_SPEAKER_MODE_KEY = "speaker_mode_key";

    protected final Application mApplication;
    protected final ApplicationInterface mAppInterface;
    protected AppSettings mAppSettings;
    protected MyServicesController mMyServicesController;
    protected SponsorController mSponsorController;
    protected MyHeartEngine mEngine;
    protected MyIPTVStatistics mStatistics;
    protected ChannelListController mChannelListController;
    private QuizServicesController mQuizServicesController;
    private PollServicesController mPollServicesController;

    private final List<IAppControllerEvents> mDelegates = new CopyOnWriteArrayList<>();
    private final ExecutorService mDatabaseExecutor = Executors.newSingleThreadExecutor();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private MyBaseActivity mCurrentActivity;
    private AppState mCurrentState = AppState.UNKNOW;
    private UserRole mUserRole = UserRole.USER;
    private DownloadQuality mDownloadQuality = DownloadQuality.DOWNLOAD_QUALITY_ORIGINAL;

    // channel state
    private String mChannel;
    private String mChannelPwd;
    private final ChannelData mChannelData = new ChannelData();
    private final Map<String, ChannelUser> mChannelUsers = Collections.synchronizedMap(new HashMap<String, ChannelUser>());
    private boolean mTxRunning = false;
    private boolean mAudioOnly = false;
    private boolean mCameraEnabled = true;
    private boolean mCameraTurnedOn = true;
    private boolean mMicTurnedOn = true;
    private boolean mAudioOutTurnedOn = true;
    private boolean mVideoOutTurnedOn = true;
    private boolean mAudioRx = true;
    private boolean mVideoRx = true;
    private int mMicGain = AppSettings.DEFAULT_VOLUME;
    private final Map<Integer, Integer> mMediaIdVolume = new HashMap<>();
    private boolean mSpeakerModeOn = true;
    private boolean mBlueToothModeOn = false;
    private boolean mHasDecoderH264 = true;
    private boolean mHasDecoderH265 = true;
    private boolean mConnected = false;
    private boolean mConnecting = false;
    private boolean mDisconnectedFromServer = false;

    // call state
    private final List<String> mUsersToInvite = new ArrayList<>();
    private Invite mLastInviteClicked;

    // users
    private final Set<String> mOnlineUsers = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, Long> mTypingUsers = new HashMap<>();
    private final Map<String, Long> mRecordingUsers = new HashMap<>();

    // channel list
    private final List<ChannelCategory> mChannelCategories = new ArrayList<>();
    private String mSelectedChannelCategoryId = CATEGORY_ALL;
    private String mChannelFilter;

    // downloads
    private final Set<Long> mDownloadingMedia = Collections.synchronizedSet(new HashSet<Long>());

    // version
    private boolean mDeprecatedVersion = false;
    private boolean mBlockedVersion = false;
    private boolean mDeprecatedDialogViewed = false;

    // location
    private boolean mRequestingLocation = false;

    // sponsor notification
    private boolean mSponsorNotificationNeedAppear = false;
    private boolean mSponsorNotificationEnabled = false;
    private boolean mSponsorNotificationTrustable = false;
    private String mSponsorNotificationOperator = "";

    // activity transitions
    private boolean mInBackground = false;
    private final Runnable mActivityTransitionRunnable = new Runnable() {
        @Override
        public void run() {
            mInBackground = true;
            onAppBackground();
        }
    };

    protected AppController(Application application, ApplicationInterface ai) {
        mApplication = application;
        mAppInterface = ai;
    }

    public static AppController getInstance() {
        return instance;
    }

    /**
     * Builds the settings, the services and the engine on the first call. A later call reloads the
     * settings only.
     */
    protected void init() {
        if (mAppSettings != null) {
            mAppSettings.reload();
            return;
        }
        mAppSettings = new AppSettings(mApplication);
        Boolean forceDebug = MyDatabaseHelper.getInstance().getConfigBooleanValue(AppSettings.GLOBAL_DB_FORCE_DEBUG);
        if (forceDebug != null && forceDebug) {
            DEBUG = true;
        }
        String role = MyDatabaseHelper.getInstance().getConfigStringValue(AppSettings.GLOBAL_DB_USER_ROLE_KEY);
        mUserRole = parseUserRole(role);
        Integer quality = MyDatabaseHelper.getInstance().getConfigIntValue(GLOBAL_DB_DOWNLOAD_QUALITY_KEY);
        if (quality != null && quality >= 0 && quality < DownloadQuality.values().length) {
            mDownloadQuality = DownloadQuality.values()[quality];
        }
        Boolean speaker = MyDatabaseHelper.getInstance().getConfigBooleanValue(GLOBAL_DB_SPEAKER_MODE_KEY);
        if (speaker != null) {
            mSpeakerModeOn = speaker;
        }
        mMicGain = mAppSettings.getDefaultMicGain();

        mMyServicesController = new MyServicesController(mApplication, this, mAppSettings.getAppName(),
                mAppSettings.getAppVersion(), mAppSettings.getMasServer());
        UserInfo userInfo = mAppSettings.getUserInfo();
        if (userInfo != null) {
            mMyServicesController.setDeviceId(userInfo.getDeviceId());
            mMyServicesController.setDevicePassword(userInfo.getDevicePassword());
        }
        mStatistics = new MyIPTVStatistics(mApplication);
        mChannelListController = new ChannelListController();
        mChannelListController.init(mAppSettings.getAppName());
        mSponsorController = new SponsorController(mApplication, this);
        mSponsorController.initialize();
        mSponsorController.start();
        loadChannelCategories();
    }

    private static UserRole parseUserRole(String role) {
        if (role == null || role.isEmpty()) {
            return UserRole.USER;
        }
        for (UserRole r : UserRole.values()) {
            if (r.name().equalsIgnoreCase(role)) {
                return r;
            }
        }
        return UserRole.USER;
    }

    //region Application state

    protected void onAppBackground() {
        Logger.log(TAG, "onAppBackground");
        for (IAppControllerEvents delegate : mDelegates) {
            delegate.onAppInBackground();
        }
    }

    protected void onAppForeground() {
        Logger.log(TAG, "onAppForeground");
        for (IAppControllerEvents delegate : mDelegates) {
            delegate.onAppInForeground();
        }
    }

    public void startActivityTransitionTimer() {
        mMainHandler.postDelayed(mActivityTransitionRunnable, ACTIVITY_TRANSITION_MAX_MS);
    }

    public void stopActivityTransitionTimer() {
        mMainHandler.removeCallbacks(mActivityTransitionRunnable);
        if (mInBackground) {
            mInBackground = false;
            onAppForeground();
        }
    }

    public AppState getCurrentState() {
        return mCurrentState;
    }

    public void setCurrentState(AppState state) {
        mCurrentState = state;
    }

    public MyBaseActivity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void setCurrentActivity(MyBaseActivity activity) {
        mCurrentActivity = activity;
    }

    public Context getContext() {
        return mApplication;
    }

    public Context getAppCtx() {
        return mApplication.getApplicationContext();
    }

    public AppSettings getAppSettings() {
        return mAppSettings;
    }

    public MyServicesController getMyServicesController() {
        return mMyServicesController;
    }

    public ChannelListController getChannelListController() {
        return mChannelListController;
    }

    public MyHeartEngine getEngine() {
        return mEngine;
    }

    public MyIPTVStatistics getStatistics() {
        return mStatistics;
    }

    public ExecutorService getDatabaseExecutor() {
        return mDatabaseExecutor;
    }

    public QuizServicesController getQuizServicesController() throws Exception {
        if (mQuizServicesController == null) {
            UserInfo userInfo = mAppSettings.getUserInfo();
            mQuizServicesController = new QuizServicesController(userInfo.getDeviceId(), userInfo.getDevicePassword(), mAppSettings.getQuizServer());
        }
        return mQuizServicesController;
    }

    public PollServicesController getPollServicesController() throws Exception {
        if (mPollServicesController == null) {
            UserInfo userInfo = mAppSettings.getUserInfo();
            mPollServicesController = new PollServicesController(userInfo.getDeviceId(), userInfo.getDevicePassword(), mAppSettings.getQuizServer());
        }
        return mPollServicesController;
    }

    public long getCurrentTimeMillis() {
        return System.currentTimeMillis() + mAppSettings.getServerTsDiff();
    }

    public int getChatIdOffset() {
        Integer offset = MyDatabaseHelper.getInstance().getConfigIntValue(AppSettings.GLOBAL_DB_CHAT_ID_OFFSET_KEY);
        return offset != null ? offset : 0;
    }

    public String getStats() {
        return mEngine != null ? mEngine.getComunicator().stats() : "";
    }

    public void addDelegate(IAppControllerEvents delegate) {
        if (!mDelegates.contains(delegate)) {
            mDelegates.add(delegate);
        }
    }

    public void removeDelegate(IAppControllerEvents delegate) {
        mDelegates.remove(delegate);
    }

    public void notifyOnNotificationListeners(NotificationParams params) {
        for (IAppControllerEvents delegate : mDelegates) {
            delegate.onNotification(params);
        }
    }

    //endregion

    //region User

    public String getNick() {
        UserInfo userInfo = mAppSettings.getUserInfo();
        return userInfo != null && userInfo.getNick() != null ? userInfo.getNick() : "";
    }

    public boolean isRegistered() {
        UserInfo userInfo = mAppSettings.getUserInfo();
        return userInfo != null && userInfo.isRegistered();
    }

    public UserRole getUserRole() {
        return mUserRole;
    }

    /**
     * Staff roles (support and root) see the administration options.
     */
    public boolean isServicesAdmin() {
        return mUserRole != UserRole.USER;
    }

    public String removeBotSuffix(String nick) {
        if (nick != null && nick.toLowerCase(Locale.ENGLISH).endsWith(BOT_SUFFIX)) {
            return nick.substring(0, nick.length() - BOT_SUFFIX.length());
        }
        return nick;
    }

    public void getUserRelations() {
        Long last = MyDatabaseHelper.getInstance().getConfigLongValue(AppSettings.GLOBAL_DB_LAST_UPDATE_RELATIONS_KEY);
        final long now = getCurrentTimeMillis();
        mMyServicesController.getUserRelations(last != null ? last : 0, new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object response, NotificationType tag) throws JSONException {
                MyDatabaseHelper.getInstance().setConfigValue(AppSettings.GLOBAL_DB_LAST_UPDATE_RELATIONS_KEY, now);
                for (IAppControllerEvents delegate : mDelegates) {
                    delegate.onUserChangedProfile();
                }
            }
        });
    }

    public void parseServicesErrorMessages(ResponseError error, NotificationType type, String nick) {
        parseServicesErrorMessages(error, type, nick != null ? new ChannelUser(nick) : null);
    }

    public void parseServicesErrorMessages(ResponseError error, NotificationType type, ChannelUser user) {
        String message = error != null ? error.getMessage() : null;
        Logger.log(TAG, "services error " + type + ": " + (error != null ? error.getCode() : 0) + " " + message);
        if (error != null && error.getCode() == 401) {
            onMissingAuthentication();
            return;
        }
        if (message != null && !message.isEmpty() && mCurrentActivity != null) {
            final String text = user != null ? user.getNickname() + ": " + message : message;
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mApplication, text, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    public boolean isUserOnline(String nick) {
        return nick != null && mOnlineUsers.contains(nick.toLowerCase(Locale.ENGLISH));
    }

    public void checkOnlineUser(String nick) {
        if (mEngine != null && nick != null) {
            List<String> users = new ArrayList<>();
            users.add(nick);
            mEngine.getComunicator().requestCheckOnlineUsers(users);
        }
    }

    public void addImUser(String nick) {
        if (mEngine != null) mEngine.getComunicator().requestAddImUser(nick);
    }

    public void delImUser(String nick) {
        if (mEngine != null) mEngine.getComunicator().requestDelImUser(nick);
        mOnlineUsers.remove(nick.toLowerCase(Locale.ENGLISH));
    }

    public boolean isTypingUser(String nick) {
        return isRecentState(mTypingUsers, nick);
    }

    public boolean isRecordingUser(String nick) {
        return isRecentState(mRecordingUsers, nick);
    }

    private boolean isRecentState(Map<String, Long> states, String nick) {
        synchronized (states) {
            Long ts = states.get(nick);
            return ts != null && System.currentTimeMillis() - ts < TimeUnit.SECONDS.toMillis(6);
        }
    }

    //endregion

    //region Servers

    public String getMasServer(boolean sponsoredChat, boolean sponsoredAttach) {
        if (mSponsorController != null) {
            return mSponsorController.getMasServer(sponsoredChat, sponsoredAttach, mChannel, isCallOrGroupCall());
        }
        return mAppSettings.getMasServer();
    }

    public String getCurrentMasServer() {
        return getMasServer(true, false);
    }

    public String getStorageServer(boolean sponsoredChat, boolean sponsoredAttach) {
        if (mSponsorController != null) {
            return mSponsorController.getStorageServer(sponsoredChat, sponsoredAttach, mChannel, isCallOrGroupCall());
        }
        return mAppSettings.getContentServer();
    }

    public String replaceStorageServerUrl(String url) {
        if (mSponsorController != null && url != null) {
            return mSponsorController.replaceStorageServerUrl(url, true, true, mChannel, isCallOrGroupCall());
        }
        return url;
    }

    /**
     * The servers of the settings, as opposed to the sponsored ones that the sponsor controller
     * may switch to.
     */
    public String getDefaultIrmServer() {
        return mAppSettings.getIrmServer();
    }

    public int getDefaultIrmServerPort() {
        return mAppSettings.getIrmServerPort();
    }

    public String getDefaultMasServer() {
        return mAppSettings.getMasServer();
    }

    /**
     * Stores the servers picked in the environment dialog and restarts the engine on them.
     */
    public void changeServers(String irmHost, int irmPort, String masHost, String contentHost, ServerType serverType) {
        MyDatabaseHelper.getInstance().setConfigValue(AppSettings.GLOBAL_DB_SERVER_TYPE_KEY, (long) serverType.ordinal());
        MyDatabaseHelper.getInstance().setConfigValue(AppSettings.GLOBAL_DB_IRM_SERVER_KEY, irmHost);
        MyDatabaseHelper.getInstance().setConfigValue(AppSettings.GLOBAL_DB_IRM_SERVER_PORT_KEY, irmPort);
        MyDatabaseHelper.getInstance().setConfigValue(AppSettings.GLOBAL_DB_MAS_SERVER_KEY, masHost);
        MyDatabaseHelper.getInstance().setConfigValue(AppSettings.GLOBAL_DB_CONTENT_SERVER_KEY, contentHost);
        mAppSettings.setIrmServer(irmHost, irmPort);
        mAppSettings.setContentServer(contentHost);
        mAppSettings.reload();
        mMyServicesController.setMasServer(mAppSettings.getMasServer());
        restartEngine();
    }

    public String getMyStoreLink() {
        return "market://details?id=" + mApplication.getPackageName();
    }

    public boolean isDeprecatedVersion() {
        return mDeprecatedVersion;
    }

    public boolean isBlockedVersion() {
        return mBlockedVersion;
    }

    public boolean isDeprecatedDialogViewed() {
        return mDeprecatedDialogViewed;
    }

    public void setDeprecatedDialogViewed(boolean viewed) {
        mDeprecatedDialogViewed = viewed;
    }

    //endregion

    //region Sponsor

    public void restartSponsorController() {
        mSponsorController.terminate();
        mSponsorController.initialize();
        mSponsorController.start();
    }

    public boolean sponsorNotificationNeedAppear() {
        return mSponsorNotificationNeedAppear;
    }

    public void setSponsorNotificationNeedAppear(boolean needAppear) {
        mSponsorNotificationNeedAppear = needAppear;
    }

    public boolean sponsorNotificationEnabled() {
        return mSponsorNotificationEnabled;
    }

    public boolean sponsorNotificationTrustable() {
        return mSponsorController != null && mSponsorController.isTrustable();
    }

    public String sponsorNotificationOperator() {
        return mSponsorController != null ? mSponsorController.getCurrentOperatorName() : "";
    }

    @Override
    public ServerHosts getDefaultServerHosts() {
        return new ServerHosts(mAppSettings.getIrmServer(), mAppSettings.getIrmServerPort(), mAppSettings.getMasServer(), mAppSettings.getContentServer());
    }

    @Override
    public void changeToSponsoredServers(String irmHost, String masHost, String contentHost) {
        mSponsorController.setCurrentIrmServer(irmHost, mAppSettings.getIrmServerPort());
        mSponsorController.setCurrentContentServer(contentHost);
        mMyServicesController.setMasServer(masHost);
        setSponsorNotification(true);
    }

    @Override
    public void changeToDefaultServers() {
        mSponsorController.setCurrentIrmServer(mSponsorController.getDefaultIrmServer(), mSponsorController.getDefaultIrmServerPort());
        mSponsorController.setCurrentContentServer(mSponsorController.getDefaultContentServer());
        mMyServicesController.setMasServer(mSponsorController.getDefaultMasServer());
        setSponsorNotification(false);
    }

    private void setSponsorNotification(boolean enabled) {
        mSponsorNotificationEnabled = enabled;
        mSponsorNotificationNeedAppear = true;
        for (IAppControllerEvents delegate : mDelegates) {
            delegate.showSponsoredNotification(true, enabled, sponsorNotificationOperator());
        }
    }

    /**
     * New zero-rating data arrived: the engine reconnects so that it takes the server the sponsor
     * controller now picks, and the screens show the sponsor state again.
     */
    @Override
    public void updateConnection() {
        AtomicBoolean sponsored = new AtomicBoolean(false);
        mSponsorController.getIrmServer(mChannel, isCallOrGroupCall(), true, sponsored);
        if (mConnected) {
            restartEngine();
        }
        setSponsorNotification(sponsored.get());
    }

    @Override
    public void onNetworkChange() {
        if (mMyServicesController != null) mMyServicesController.restartConnectionPool();
        if (mEngine != null) mEngine.notifyNetworkChanged();
        for (IAppControllerEvents delegate : mDelegates) {
            delegate.onConnectivityChange();
        }
    }

    @Override
    public void onNetworkChangeToExecCommands() {
        Logger.log(TAG, "onNetworkChangeToExecCommands: " + mAppSettings.getOnNetworkChangeCommand());
    }

    //endregion

    //region Services notifications

    @Override
    public void onRequestStarted(NotificationParams params) {
        for (IAppControllerEvents delegate : mDelegates) {
            delegate.onMASRequestStarted(params);
        }
    }

    @Override
    public void onRequestCompleted(NotificationParams params) {
        for (IAppControllerEvents delegate : mDelegates) {
            delegate.onMASRequestCompleted(params);
        }
    }

    @Override
    public void onMissingAuthentication() {
        for (IAppControllerEvents delegate : mDelegates) {
            delegate.onMASMissingAuthentication();
        }
    }

    public void loadServicesPendingMessages(final boolean notify) {
        mMyServicesController.getMessages(new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object response, NotificationType tag) throws JSONException {
                for (IAppControllerEvents delegate : mDelegates) {
                    delegate.onServiceMessagesLoaded();
                }
            }
        });
    }

    public void loadGroupsFromServices() {
        mMyServicesController.getGroups(new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object response, NotificationType tag) throws JSONException {
                for (IAppControllerEvents delegate : mDelegates) {
                    delegate.onGroupListUpdated();
                }
            }
        });
    }

    public void loadGroupInfo(String groupId) {
        loadGroupInfo(groupId, null);
    }

    public void loadGroupInfo(final String groupId, final NotificationParams params) {
        mMyServicesController.getGroupProfile(groupId, true, new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object response, NotificationType tag) throws JSONException {
                for (IAppControllerEvents delegate : mDelegates) {
                    delegate.onGroupListUpdated();
                    if (params != null) delegate.onNotification(params);
                }
            }
        });
    }

    public void onDeletePrivateMessages(String target, List<ChatMessage> messages, boolean all) {
        List<Long> seqs = new ArrayList<>();
        for (ChatMessage message : messages) {
            seqs.add(message.getSeq());
        }
        if (all) {
            mMyServicesController.deleteMessages(target, null);
        }
        for (IAppControllerEvents delegate : mDelegates) {
            delegate.onDelMessageReceived(seqs);
        }
    }

    public void getOGInfo(final String url) {
        mDatabaseExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    org.jsoup.nodes.Document doc = org.jsoup.Jsoup.connect(url).userAgent(mAppSettings.getUserAgent()).get();
                    final String title = ogContent(doc, "og:title", doc.title());
                    final String image = ogContent(doc, "og:image", "");
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (IAppControllerEvents delegate : mDelegates) {
                                delegate.onOpenGraphParsed(url, url, title, image);
                            }
                        }
                    });
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }

    private static String ogContent(org.jsoup.nodes.Document doc, String property, String def) {
        org.jsoup.nodes.Element el = doc.selectFirst("meta[property=" + property + "]");
        return el != null ? el.attr("content") : def;
    }

    //endregion

    //region Chat

    public void sendChatMessage(ChatMessage message) {
        sendChatMessage(message, false);
    }

    /**
     * Channel messages go through the engine; private and group messages through the services,
     * which answer with the server sequence of the message.
     */
    public void sendChatMessage(final ChatMessage message, boolean resend) {
        if (message.isChannelMessage()) {
            if (mEngine != null) {
                mEngine.getComunicator().sendPublicMessage(message.getMessage(), ChatMsgMode.CHAT_MSG_MODE_PRIVMSG);
            }
            return;
        }
        Logger.log(TAG, "sendChatMessage " + message.getSeq() + (resend ? " (resend)" : ""));
        mMyServicesController.sendChatMessage(message.toJson(), String.valueOf(message.getSeq()), new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object response, NotificationType tag) throws JSONException {
                long serverId = (response instanceof JSONObject) ? ((JSONObject) response).optLong("id", message.getSeq()) : message.getSeq();
                for (IAppControllerEvents delegate : mDelegates) {
                    delegate.onSendMessageReceived(serverId, message.getSeq());
                }
            }

            @Override
            public void onError(ResponseError error, Object response, NotificationType tag) {
                for (IAppControllerEvents delegate : mDelegates) {
                    delegate.onSendMessageError(message.getSeq(), error != null ? error.getCode() : 0);
                }
            }
        });
    }

    /**
     * Sends a CTCP control message: the text between two CTCP prefix characters.
     */
    public void sendCTCPMessage(String message, String target, boolean notice) {
        if (mEngine == null) return;
        char prefix = (char) mAppSettings.getCtcpPrefix();
        mEngine.getComunicator().sendPrivateMessage(prefix + message + prefix, target,
                notice ? ChatMsgMode.CHAT_MSG_MODE_NOTICE : ChatMsgMode.CHAT_MSG_MODE_PRIVMSG);
    }

    public void sendReadMessageAck(ChatMessage message) {
        sendCTCPMessage(mAppSettings.getCtcpPrivMsgReadAck() + " " + message.getSeq(), message.getSender(), true);
    }

    /**
     * Acknowledges, in one range ack up to the newest message, the messages of target still
     * unread in the database.
     */
    public void sendPendingReadMessageAck(String target) {
        if (MyDatabaseHelper.getInstance().getUnreadMessagesCountFromTarget(target) <= 0) return;
        List<ChatMessage> last = MyDatabaseHelper.getInstance().getAllPrivateMessagesWith(target, 1, 0);
        if (!last.isEmpty()) {
            sendCTCPMessage(mAppSettings.getCtcpPrivMsgReadRangeAck() + " " + last.get(0).getSeq(), target, true);
        }
    }

    public void requestChannelMessages(long seq) {
        if (mEngine != null && mChannel != null) {
            mEngine.getComunicator().sendPrivateMessage(AppSettings.CMD_GETMESSAGES + " " + mChannel + " " + seq,
                    mAppSettings.getPublicPersistentChatServiceNick(), ChatMsgMode.CHAT_MSG_MODE_PRIVMSG);
        }
    }

    public void deleteChannelMessages(List<Long> seqs) {
        if (mEngine == null || mChannel == null) return;
        StringBuilder sb = new StringBuilder();
        for (Long seq : seqs) {
            sb.append(' ').append(seq);
        }
        mEngine.getComunicator().sendPrivateMessage(AppSettings.CMD_DELMESSAGES + " " + mChannel + sb,
                mAppSettings.getPublicPersistentChatServiceNick(), ChatMsgMode.CHAT_MSG_MODE_PRIVMSG);
    }

    //endregion

    //region Media download

    public boolean isDownloadingMedia(long seq) {
        return mDownloadingMedia.contains(seq);
    }

    public int pendingDownloadMediaSize() {
        return mDownloadingMedia.size();
    }

    public String getDownloadMediaPath(ChatMessage message, String mime) {
        String ext = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
        File dir = new File(mApplication.getExternalFilesDir(null), "media");
        if (!dir.exists()) dir.mkdirs();
        String name = message.getFileId() != null && !message.getFileId().isEmpty() ? message.getFileId() : String.valueOf(message.getSeq());
        return new File(dir, ext != null ? name + "." + ext : name).getAbsolutePath();
    }

    public void downloadMedia(final ChatMessage message) {
        final long seq = message.getSeq();
        if (!mDownloadingMedia.add(seq)) return;
        mMyServicesController.downloadMedia(message.getMediaOnlineUrl(), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mDownloadingMedia.remove(seq);
                notifyDownload(message, false);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                boolean ok = false;
                try {
                    if (response.isSuccessful() && response.body() != null) {
                        String mime = response.body().contentType() != null ? response.body().contentType().type() + "/" + response.body().contentType().subtype() : message.getMimeType();
                        String path = getDownloadMediaPath(message, mime);
                        try (InputStream in = response.body().byteStream(); OutputStream out = new FileOutputStream(path)) {
                            byte[] buf = new byte[8192];
                            int n;
                            while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                        }
                        message.setMediaUri(path, true);
                        ok = true;
                    }
                } finally {
                    response.close();
                    mDownloadingMedia.remove(seq);
                    notifyDownload(message, ok);
                }
            }
        });
    }

    private void notifyDownload(final ChatMessage message, final boolean ok) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (IAppControllerEvents delegate : mDelegates) {
                    if (ok) delegate.onMediaDownloadCompleted(message);
                    else delegate.onMediaDownloadFailed(message);
                }
            }
        });
    }

    public DownloadQuality getDownloadQuality() {
        return mDownloadQuality;
    }

    public void setDownloadQuality(DownloadQuality quality) {
        mDownloadQuality = quality;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_DOWNLOAD_QUALITY_KEY, quality.ordinal());
        if (mEngine != null) mEngine.getComunicator().requestRxQuality(quality.ordinal());
    }

    //endregion

    //region Engine

    public void startMainService() {
        mApplication.startService(new Intent(mApplication, MyMainService.class));
    }

    public void startEngine() {
        if (mEngine == null) {
            mEngine = new MyHeartEngine(mApplication, this, true);
            mEngine.setLogLevel(AppSettings.LOG_LEVEL);
        }
        UserInfo userInfo = mAppSettings.getUserInfo();
        if (userInfo == null) {
            mEngine.startOffline();
            return;
        }
        mConnecting = true;
        for (IAppControllerEvents delegate : mDelegates) {
            delegate.onStartingEngine();
        }
        AtomicBoolean sponsored = new AtomicBoolean(false);
        String irmServer = mSponsorController != null ? mSponsorController.getIrmServer(null, false, false, sponsored) : mAppSettings.getIrmServer();
        int irmPort = mSponsorController != null ? mSponsorController.getIrmServerPort(null, false, false, sponsored) : mAppSettings.getIrmServerPort();
        mEngine.getReceiver().setExternalDecoderH264(mHasDecoderH264 && mAppSettings.isHwDecoderH264Enabled());
        mEngine.getReceiver().setExternalDecoderH265(mHasDecoderH265 && mAppSettings.isHwDecoderH265Enabled());
        mEngine.start(irmServer, irmPort, userInfo.getNick(), userInfo.getDevicePassword(), mAppSettings.getUserAgent(),
                "", "", 0, 0, 0, false, false, "", mHasDecoderH265, false, "");
    }

    public void terminateEngine() {
        if (mEngine != null) {
            mEngine.terminate();
            mEngine = null;
        }
        mConnected = false;
        mConnecting = false;
    }

    public void restartEngine() {
        if (mEngine != null) {
            mEngine.stop();
        }
        mConnected = false;
        startEngine();
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return mConnecting;
    }

    public boolean wasDisconnectedFromServer() {
        return mDisconnectedFromServer;
    }

    @Override
    public void onMyHeartVideoData(VideoBucket bucket) {
        for (IAppControllerEvents delegate : mDelegates) {
            delegate.onVideoData(bucket);
        }
    }

    @Override
    public void onMyHeartFileTransferData(MediaBucket bucket) {
        for (IAppControllerEvents delegate : mDelegates) {
            delegate.onFileTransferData(bucket);
        }
    }

    @Override
    public void onMyHeartEngineStartFail(int error) {
        mConnecting = false;
        mConnected = false;
        for (IAppControllerEvents delegate : mDelegates) {
            delegate.onConnectionFailed();
        }
    }

    @Override
    public void onMyHeartEngineStarted(String channelName) {
        mConnecting = false;
        mConnected = true;
        mDisconnectedFromServer = false;
        for (IAppControllerEvents delegate : mDelegates) {
            delegate.onStartingSignedIn();
        }
    }

    @Override
    public void onMyHeartChannelLeft() {
        String channel = mChannel;
        clearChannel();
        for (IAppControllerEvents delegate : mDelegates) {
            delegate.onChannelLeft(channel);
        }
    }

    @Override
    public void onMyHeartTxProfileChanged() {
        for (IAppControllerEvents delegate : mDelegates) {
            delegate.onTxProfileChanged();
        }
    }

    @Override
    public void onMyHeartEngineMessage(final RemoteMessage msgIn) {
        if (msgIn == null || msgIn.getCmd() == null) return;
        // Messages arrive on the engine thread; the state and the delegates live on the main one.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    handleEngineMessage(msgIn);
                } catch (JSONException e) {
                    Logger.logException(e);
                }
            }
        });
    }

    private void handleEngineMessage(RemoteMessage msg) throws JSONException {
        JSONObject data = msg.getData() != null ? msg.getData() : new JSONObject();
        String cmd = msg.getCmd();
        if (cmd.equals(RemoteMessageParams.SRV_MSG_SIGNEDIN)) {
            mDisconnectedFromServer = false;
            for (IAppControllerEvents delegate : mDelegates) delegate.onUserSignedIn(msg.timestamp);
        } else if (cmd.equals(RemoteMessageParams.SRV_MSG_ENTERCHANNEL)) {
            String channel = data.optString(RemoteMessageParams.CMD_PARAM_CHANNEL, "");
            int code = data.optInt(RemoteMessageParams.CMD_PARAM_CODE, 0);
            int users = data.optInt(RemoteMessageParams.CMD_PARAM_USERCOUNT, 0);
            if (code == 0) {
                mChannel = channel;
                mCurrentState = AppState.TRANSMISSION;
                onJoined();
                mEngine.getComunicator().requestChannelModes();
                mEngine.getComunicator().requestUserList(channel);
            }
            for (IAppControllerEvents delegate : mDelegates) delegate.onEnterChannel(channel, users, code);
        } else if (cmd.equals(RemoteMessageParams.SRV_MSG_CHANNELMODES) || cmd.equals(RemoteMessageParams.SRV_MSG_CHANNELXMODE)) {
            applyModes(data.optString(RemoteMessageParams.CMD_PARAM_MODE, ""), data.optString(RemoteMessageParams.CMD_PARAM_MODEPARAM, ""));
            for (IAppControllerEvents delegate : mDelegates) {
                delegate.onChannelMode(mChannelData.isModeratedEnabled(), mChannelData.isSecretEnabled(),
                        data.optString(RemoteMessageParams.CMD_PARAM_SOURCE, ""), mChannel);
            }
        } else if (cmd.equals(RemoteMessageParams.SRV_MSG_CHANNEL_TOPIC)) {
            String topic = data.optString(RemoteMessageParams.CMD_PARAM_TOPIC, "");
            for (IAppControllerEvents delegate : mDelegates) delegate.onChannelTopic(topic);
        } else if (cmd.equals(RemoteMessageParams.SRV_MSG_CHANNEL_INFO)) {
            for (IAppControllerEvents delegate : mDelegates) {
                delegate.onChannelInfo(data.optString(RemoteMessageParams.CMD_PARAM_CHANNEL, mChannel),
                        data.optInt(RemoteMessageParams.CMD_PARAM_USERCOUNT, 0), data.optInt(RemoteMessageParams.CMD_PARAM_TIME_ELAPSED, 0));
            }
        } else if (cmd.equals(RemoteMessageParams.SRV_MSG_USERLIST)) {
            // The list holds the channel's user modes, one mode and its nick a row; "m" carries
            // the changes made since.
            String channel = data.optString(RemoteMessageParams.CMD_PARAM_CHANNEL, "");
            if (mChannel == null || !mChannel.equalsIgnoreCase(channel)) return;
            JSONArray list = data.optJSONArray(RemoteMessageParams.CMD_PARAM_LIST);
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject entry = list.optJSONObject(i);
                    if (entry == null) continue;
                    String mode = entry.optString(RemoteMessageParams.CMD_PARAM_MODE, "").replace("+", "");
                    String param = entry.optString(RemoteMessageParams.CMD_PARAM_MODEPARAM, "");
                    if (!mode.isEmpty()) mChannelData.addMode(mode, param);
                    if (!param.isEmpty()) getOrAddUser(param);
                }
            }
            applyModes(data.optString(RemoteMessageParams.CMD_PARAM_MODE, ""), data.optString(RemoteMessageParams.CMD_PARAM_MODEPARAM, ""));
            List<ChannelUser> users = getChannelUsers();
            for (IAppControllerEvents delegate : mDelegates) delegate.onUserList(users);
        } else if (cmd.equals(RemoteMessageParams.SRV_MSG_MEDIASTATE)) {
            JSONArray list = data.optJSONArray(RemoteMessageParams.CMD_PARAM_LIST);
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    JSONObject user = list.optJSONObject(i);
                    if (user == null) continue;
                    ChannelUser channelUser = getOrAddUser(user.optString(RemoteMessageParams.CMD_PARAM_USERNAME, ""));
                    channelUser.setMediaId(user.optInt(RemoteMessageParams.CMD_PARAM_MEDIAID, channelUser.getMediaId()));
                    channelUser.setTxEnabled(user.optBoolean(RemoteMessageParams.CMD_PARAM_VIDEO, channelUser.isTxEnabled()));
                    channelUser.setMediaVoice(user.optBoolean(RemoteMessageParams.CMD_PARAM_MEDIAVOICE, channelUser.isMediaVoice()));
                }
            }
            List<ChannelUser> users = getChannelUsers();
            for (IAppControllerEvents delegate : mDelegates) delegate.onMediaStateChange(users);
        } else if (cmd.equals(RemoteMessageParams.SRV_MSG_USERJOIN)) {
            String nick = data.optString(RemoteMessageParams.CMD_PARAM_USERNAME, "");
            getOrAddUser(nick);
            for (IAppControllerEvents delegate : mDelegates) delegate.onUserJoin(nick);
        } else if (cmd.equals(RemoteMessageParams.SRV_MSG_USERLEAVE)) {
            String nick = data.optString(RemoteMessageParams.CMD_PARAM_USERNAME, "");
            mChannelUsers.remove(nick.toLowerCase(Locale.ENGLISH));
            for (IAppControllerEvents delegate : mDelegates) delegate.onUserLeave(nick, null);
        } else if (cmd.equals(RemoteMessageParams.SRV_MSG_TXSTATE)) {
            boolean started = data.optBoolean(RemoteMessageParams.CMD_PARAM_ENABLED, false);
            mTxRunning = started;
            for (IAppControllerEvents delegate : mDelegates) delegate.onTxStateChange(started, !started);
        } else if (cmd.equals(RemoteMessageParams.SRV_MSG_KICKED)) {
            String channel = data.optString(RemoteMessageParams.CMD_PARAM_CHANNEL, mChannel);
            String nick = data.optString(RemoteMessageParams.CMD_PARAM_SOURCE, "");
            for (IAppControllerEvents delegate : mDelegates) delegate.onKicked(nick, channel);
        } else if (cmd.equals(RemoteMessageParams.SRV_MSG_MEDIAIDRX)) {
            int mediaId = data.optInt(RemoteMessageParams.CMD_PARAM_MEDIAID, 0);
            for (IAppControllerEvents delegate : mDelegates) delegate.onMessageMediaIdRx(mediaId);
        } else if (cmd.equals(RemoteMessageParams.SRV_MSG_ONLINE_USERS)) {
            List<String> online = new ArrayList<>();
            JSONArray list = data.optJSONArray(RemoteMessageParams.CMD_PARAM_LIST);
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    String nick = list.optString(i);
                    online.add(nick);
                    mOnlineUsers.add(nick.toLowerCase(Locale.ENGLISH));
                }
            }
            for (IAppControllerEvents delegate : mDelegates) delegate.onNotifyOnlineUsers(online);
        } else if (cmd.equals(RemoteMessageParams.SRV_MSG_USER_EVENT)) {
            String nick = data.optString(RemoteMessageParams.CMD_PARAM_USERNAME, "");
            int code = data.optInt(RemoteMessageParams.CMD_PARAM_CODE, 0);
            if (code == RemoteMessageParams.UserEventCode.ISON.ordinal()) {
                mOnlineUsers.add(nick.toLowerCase(Locale.ENGLISH));
                for (IAppControllerEvents delegate : mDelegates) delegate.onUserISON(nick);
            } else if (code == RemoteMessageParams.UserEventCode.ISOFF.ordinal()) {
                mOnlineUsers.remove(nick.toLowerCase(Locale.ENGLISH));
                for (IAppControllerEvents delegate : mDelegates) delegate.onUserISOFF(nick);
            }
        } else if (cmd.equals(RemoteMessageParams.SRV_MSG_CHANNEL_BAN_LIST)) {
            List<ChannelUser> banned = new ArrayList<>();
            JSONArray list = data.optJSONArray(RemoteMessageParams.CMD_PARAM_LIST);
            if (list != null) {
                for (int i = 0; i < list.length(); i++) {
                    banned.add(new ChannelUser(list.optString(i)));
                }
            }
            for (IAppControllerEvents delegate : mDelegates) delegate.onChannelBanList(banned);
        } else if (cmd.equals(RemoteMessageParams.SRV_MSG_CHANNELLIST)) {
            mChannelListController.handleSrvResponse(msg);
        } else if (cmd.equals(RemoteMessageParams.SRV_MSG_PRIVMSG)) {
            handlePrivateMessage(data);
        }
    }

    /**
     * CTCP messages (text between two CTCP prefix characters) mark the typing and recording
     * states of their sender; other text goes to the delegates as a server message.
     */
    private void handlePrivateMessage(JSONObject data) {
        String text = data.optString(RemoteMessageParams.CMD_PARAM_MESSAGE, "");
        String source = data.optString(RemoteMessageParams.CMD_PARAM_SOURCE, "");
        if (text.isEmpty()) return;
        char prefix = (char) mAppSettings.getCtcpPrefix();
        if (text.charAt(0) == prefix) {
            String ctcp = text.substring(1, text.length() > 1 && text.charAt(text.length() - 1) == prefix ? text.length() - 1 : text.length());
            if (ctcp.startsWith(AppSettings.CTRL_CTCP_TYPING)) {
                synchronized (mTypingUsers) {
                    mTypingUsers.put(source, System.currentTimeMillis());
                }
            } else if (ctcp.startsWith(AppSettings.CTRL_CTCP_RECORDING)) {
                synchronized (mRecordingUsers) {
                    mRecordingUsers.put(source, System.currentTimeMillis());
                }
            }
            return;
        }
        for (IAppControllerEvents delegate : mDelegates) delegate.onServerMessage(source, text);
    }

    private void applyModes(String modes, String param) {
        boolean add = true;
        for (int i = 0; i < modes.length(); i++) {
            char c = modes.charAt(i);
            if (c == '+') {
                add = true;
            } else if (c == '-') {
                add = false;
            } else if (add) {
                mChannelData.addMode(String.valueOf(c), param);
            } else {
                mChannelData.removeMode(String.valueOf(c), param);
            }
        }
    }

    private ChannelUser getOrAddUser(String nick) {
        String key = nick.toLowerCase(Locale.ENGLISH);
        ChannelUser user = mChannelUsers.get(key);
        if (user == null) {
            user = new ChannelUser(nick);
            mChannelUsers.put(key, user);
        }
        return user;
    }

    private List<ChannelUser> getChannelUsers() {
        synchronized (mChannelUsers) {
            return new ArrayList<>(mChannelUsers.values());
        }
    }

    @Override
    public void onMyHeartEngineConnected() {
        mConnected = true;
        mConnecting = false;
    }

    @Override
    public void onMyHeartEngineConnecting() {
        mConnecting = true;
    }

    @Override
    public void onMyHeartEngineTimeout() {
        mConnected = false;
        mConnecting = false;
        mDisconnectedFromServer = true;
        for (IAppControllerEvents delegate : mDelegates) {
            delegate.onDisconnected();
        }
    }

    @Override
    public void onMyHeartEngineLog(String message, int level) {
        if (DEBUG) Log.d(TAG, message);
    }

    @Override
    public void onMyHeartEngineNotifyRebuffer(int duration, int count) {
        for (IAppControllerEvents delegate : mDelegates) {
            delegate.onMyHeartEngineNotifyRebuffer(duration, count);
        }
    }

    @Override
    public boolean usingJavaInputAudio() {
        return mAppSettings.getAudioInputType() == AppSettings.AudioInputType.JAVA_AUDIO_INPUT;
    }

    @Override
    public boolean isAudioInitialized() {
        return mEngine != null && mEngine.getAudio().isInitialized();
    }

    @Override
    public void onAudioStarted(int isCapture, int ms20Blocks, boolean inputAudioHandler) {
        Logger.log(TAG, "onAudioStarted " + isCapture + " " + ms20Blocks);
    }

    @Override
    public int onMyHeartAudioSessionInit() {
        return 0;
    }

    @Override
    public int onMyHeartAudioSessionFinish() {
        return 0;
    }

    @Override
    public void onMyHeartAudioOutputGain(int left, long right) {
    }

    @Override
    public void onMyHeartClosedCaption(long capTag, String capMessage, String subtitle, long capSize) {
    }

    public void onVideoCapturedH264(VideoBucket bucket) {
        if (mEngine != null) mEngine.getTransmissor().onVideoCapturedH264(bucket);
    }

    public void onVideoCapturedH265(VideoBucket bucket) {
        if (mEngine != null) mEngine.getTransmissor().onVideoCapturedH265(bucket);
    }

    public void setHasDecoderH264(boolean hasDecoder) {
        mHasDecoderH264 = hasDecoder;
        if (mEngine != null) mEngine.getReceiver().setExternalDecoderH264(hasDecoder);
    }

    public void setHasDecoderH265(boolean hasDecoder) {
        mHasDecoderH265 = hasDecoder;
        if (mEngine != null) mEngine.getReceiver().setExternalDecoderH265(hasDecoder);
    }

    public void setVideoTxProfile(MyHeartTransmissor.Profile profile) {
        if (mEngine != null && mEngine.getTransmissor().setProfile(profile.getIndex())) {
            MyDatabaseHelper.getInstance().setConfigValue(AppSettings.GLOBAL_DB_DEFAULT_TX_PROFILE_IDX_KEY, profile.getIndex());
        }
    }

    public void decreaseVideoTxProfile() {
        if (mEngine == null) return;
        MyHeartTransmissor.Profile current = mEngine.getTransmissor().getCurrentProfile();
        if (current != null && current.getIndex() > 0) {
            mEngine.getTransmissor().setProfile(current.getIndex() - 1);
        }
    }

    public void setMaskVoicePreset(int preset) {
        if (mEngine != null) mEngine.getTransmissor().setMaskVoicePreset(preset);
    }

    //endregion

    //region Channel

    public String getChannel() {
        return mChannel;
    }

    public String getChannelPwd() {
        return mChannelPwd;
    }

    public ChannelData getChannelData() {
        return mChannelData;
    }

    private void clearChannel() {
        mJoined = false;
        mChannel = null;
        mChannelPwd = null;
        mChannelData.clear();
        mChannelUsers.clear();
        mTxRunning = false;
        mUsersToInvite.clear();
        mCurrentState = AppState.EXIT_TRANSMISSION;
    }

    public String getChannelWithoutSuffix(String channel) {
        if (channel == null) return null;
        for (String suffix : new String[]{mAppSettings.getUserChannelSuffix(), mAppSettings.getUserCallChannelSuffix(), mAppSettings.getGroupCallChannelSuffix()}) {
            if (suffix != null && channel.endsWith(suffix)) {
                return channel.substring(0, channel.length() - suffix.length());
            }
        }
        return channel;
    }

    public String getChannelFormatted(String channel) {
        return channel == null ? "" : "#" + channel;
    }

    public boolean isPersonal() {
        return mChannel != null && mChannel.endsWith(mAppSettings.getUserChannelSuffix());
    }

    public boolean isCallOrGroupCall() {
        return mChannel != null && (mChannel.endsWith(mAppSettings.getUserCallChannelSuffix()) || mChannel.endsWith(mAppSettings.getGroupCallChannelSuffix()));
    }

    public String getChannelOwnerNick() {
        String owner = mChannelData.getOwner();
        if (owner != null && !owner.isEmpty()) return owner;
        return getChannelWithoutSuffix(mChannel);
    }

    public boolean isMyChannelOrCall() {
        if (mChannel == null) return false;
        if (isCallOrGroupCall()) return true;
        return isOwner(getNick());
    }

    public boolean isMyMarketPlaceChannel(String channel) {
        return channel != null && channel.equalsIgnoreCase(getNick() + mAppSettings.getUserChannelSuffix());
    }

    public boolean isOwner(String nick) {
        String owner = mChannelData.getOwner();
        if (owner != null && !owner.isEmpty()) return owner.equalsIgnoreCase(nick);
        return isPersonal() && nick != null && nick.equalsIgnoreCase(getChannelWithoutSuffix(mChannel));
    }

    public boolean isOperator(String nick) {
        return mChannelData.isOperator(nick);
    }

    public boolean isIAmOperator() {
        return isOperator(getNick());
    }

    public boolean isChannelPrivate() {
        return mChannelData.isSecretEnabled();
    }

    public void setChannelVisibility(boolean isPublic) {
        setChannelMode(isPublic ? "-" + ChannelData.SECRET : "+" + ChannelData.SECRET, mChannel, "");
    }

    public void setChannelMode(String mode, String channel, String param) {
        if (mEngine != null) mEngine.getComunicator().requestSetChannelMode(channel, mode, param);
    }

    public void setMediaTx(String nick, boolean audio, boolean video) {
        if (mEngine != null) mEngine.getComunicator().requestTransmissionWithTarget(nick, audio, video);
    }

    public boolean isMediaUser(String nick) {
        ChannelUser user = mChannelUsers.get(nick.toLowerCase(Locale.ENGLISH));
        return user != null && user.isTxEnabled();
    }

    public boolean isMediaVoiceUser(String nick) {
        ChannelUser user = mChannelUsers.get(nick.toLowerCase(Locale.ENGLISH));
        return user != null && user.isMediaVoice();
    }

    public ChannelUser getMediaVoiceUser() {
        for (ChannelUser user : getChannelUsers()) {
            if (user.isMediaVoice()) return user;
        }
        return null;
    }

    public boolean hasMediaVoiceUser() {
        return getMediaVoiceUser() != null;
    }

    public void requestChannelInfo(String channel) {
        if (mEngine != null) mEngine.getComunicator().requestChannelInfo(channel);
    }

    public void requestChannelBanList() {
        if (mEngine != null) mEngine.getComunicator().requestChannelBanList("");
    }

    public void requestBanChannelUser(String nick) {
        setChannelMode("+" + ChannelData.BAN, mChannel, nick + ChannelData.BANMASK);
        if (mEngine != null) mEngine.getComunicator().requestKick(mChannel, nick);
    }

    public void requestRemoveBanChannelUser(String nick) {
        setChannelMode("-" + ChannelData.BAN, mChannel, nick + ChannelData.BANMASK);
    }

    public void requestUserVersion(String nick) {
        sendCTCPMessage(AppSettings.CMD_GET_USER_VERSION, nick, false);
    }

    public void requestLeaveChannel(boolean notify) {
        if (mEngine != null) mEngine.getComunicator().requestLeaveChannel();
        String channel = mChannel;
        clearChannel();
        if (notify) {
            for (IAppControllerEvents delegate : mDelegates) delegate.onChannelLeft(channel);
        }
    }

    public void requestCloseChannel() {
        if (mEngine != null && mChannel != null) mEngine.getComunicator().requestCloseChannel(mChannel, "");
    }

    public void requestMediaIdStream(int mediaId) {
        if (mEngine != null) mEngine.getComunicator().requestSelectMediaIdRx(mediaId);
    }

    public void requestSelectMediaIdRxAll() {
        if (mEngine != null) mEngine.getComunicator().requestSelectMediaIdRxAll();
    }

    public void enableTribune(int duration) {
        setChannelMode("+" + ChannelData.SELFVOICE, mChannel, String.valueOf(duration));
    }

    public void disableTribune() {
        setChannelMode("-" + ChannelData.SELFVOICE, mChannel, "");
    }

    public boolean isTxRunning() {
        return mTxRunning;
    }

    public boolean isAudioOnly() {
        return mAudioOnly;
    }

    public void setAudioOnly(boolean audioOnly) {
        mAudioOnly = audioOnly;
    }

    public void setCameraEnabled(boolean enabled) {
        mCameraEnabled = enabled;
    }

    public void setCameraTurnedOn() {
        mCameraTurnedOn = true;
        if (mEngine != null && mCameraEnabled) mEngine.getTransmissor().start();
    }

    public void setCameraTurnedOff() {
        mCameraTurnedOn = false;
    }

    public boolean isMicTurnedOff() {
        return !mMicTurnedOn;
    }

    public void setMicTurnedOn() {
        mMicTurnedOn = true;
        if (mEngine != null) mEngine.getAudio().unmute();
        for (IAppControllerEvents delegate : mDelegates) delegate.onMicMute(false);
    }

    public void setMicTurnedOff() {
        mMicTurnedOn = false;
        if (mEngine != null) mEngine.getAudio().mute();
        for (IAppControllerEvents delegate : mDelegates) delegate.onMicMute(true);
    }

    public void setAudioOutTurnedOn() {
        mAudioOutTurnedOn = true;
        if (mEngine != null) mEngine.getAudio().setVolume(1f);
    }

    public void setAudioOutTurnedOff() {
        mAudioOutTurnedOn = false;
        if (mEngine != null) mEngine.getAudio().setVolume(0f);
    }

    public void setVideoOutTurnedOn() {
        mVideoOutTurnedOn = true;
    }

    public void setVideoOutTurnedOff() {
        mVideoOutTurnedOn = false;
    }

    public boolean isAudioRxEnabled() {
        return mAudioRx;
    }

    public void setAudioRx(boolean enabled) {
        mAudioRx = enabled;
        if (mEngine != null) mEngine.getComunicator().requestSetAudioRx(enabled);
    }

    public boolean isVideoRxEnabled() {
        return mVideoRx;
    }

    public void setVideoRx(boolean enabled) {
        mVideoRx = enabled;
        if (mEngine != null) mEngine.getComunicator().requestSetVideoRx(enabled);
    }

    public int getMicVolume() {
        return mMicGain;
    }

    public void setMicGain(int gain) {
        mMicGain = gain;
        if (mEngine != null) mEngine.getAudio().setMicGain(gain / 100.0);
    }

    public int getMediaIdVolume(String nick, int mediaId) {
        Integer volume = mMediaIdVolume.get(mediaId);
        return volume != null ? volume : AppSettings.DEFAULT_VOLUME;
    }

    public void setMediaIdAttenuationFactor(String nick, int volume, int mediaId) {
        mMediaIdVolume.put(mediaId, volume);
        if (mEngine != null) mEngine.getAudio().setAttenuationFactor(volume / 100.0, 0);
    }

    //endregion

    //region Calls

    public String getFirstUserToInvite() {
        return mUsersToInvite.isEmpty() ? null : mUsersToInvite.get(0);
    }

    public int getTotalUserToInvite() {
        return mUsersToInvite.size();
    }

    public Invite getLastInviteClicked() {
        return mLastInviteClicked;
    }

    public void setLastInviteClicked(Invite invite) {
        mLastInviteClicked = invite;
    }

    /**
     * Opens a call channel named after the caller and invites the target to it.
     */
    public void createAndStartCall(FragmentActivity activity, String target) {
        mUsersToInvite.clear();
        mUsersToInvite.add(target);
        String channel = getNick() + mAppSettings.getUserCallChannelSuffix();
        mChannelPwd = Long.toHexString(Double.doubleToLongBits(Math.random()));
        if (mEngine != null) {
            mEngine.getComunicator().requestEnterChannel(channel, mChannelPwd, getNick(), true, false);
        }
        mMyServicesController.inviteUsersToCall(new ArrayList<>(mUsersToInvite), false, 0, channel, mChannelPwd, "", mAudioOnly, getCurrentTimeMillis(), null);
    }

    public void sendHangupMessageToTargets() {
        if (mUsersToInvite.isEmpty()) return;
        mMyServicesController.sendCancelMessage(new ArrayList<>(mUsersToInvite), false, null);
        mUsersToInvite.clear();
    }

    public void onShareClick(FragmentActivity activity, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }

    //endregion

    //region Audio

    public int getAudioType() {
        return isCallOrGroupCall() ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL;
    }

    public boolean forceCommunicationMode() {
        return isCallOrGroupCall() || mAppSettings.isBoxEchoFixEnabled();
    }

    public boolean isSpeakerModeOn() {
        return mSpeakerModeOn;
    }

    public void toggleSpeakerMode() {
        mSpeakerModeOn = !mSpeakerModeOn;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_SPEAKER_MODE_KEY, mSpeakerModeOn);
    }

    public boolean isBlueToothModeOn() {
        return mBlueToothModeOn;
    }

    public void setBlueToothModeOn(boolean on) {
        mBlueToothModeOn = on;
        if (mEngine != null) mEngine.getAudio().setBluetoothModeOn(on);
    }

    public boolean isHeadesetConnected() {
        AudioManager audioManager = (AudioManager) mApplication.getSystemService(Context.AUDIO_SERVICE);
        for (android.media.AudioDeviceInfo device : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int type = device.getType();
            if (type == android.media.AudioDeviceInfo.TYPE_WIRED_HEADSET || type == android.media.AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == android.media.AudioDeviceInfo.TYPE_USB_HEADSET) {
                return true;
            }
        }
        return false;
    }

    public void pauseAudioInput() {
        if (mEngine != null) mEngine.getAudio().pause();
    }

    public void resumeAudioInput() {
        if (mEngine != null) mEngine.getAudio().resume();
    }

    public void restartAudioInput() {
        if (mEngine != null) {
            mEngine.getAudio().pause();
            mEngine.getAudio().resume();
        }
    }

    public void restartAudioOutput() {
        if (mEngine != null) {
            mEngine.getAudio().setVolume(mAudioOutTurnedOn ? 1f : 0f);
        }
    }

    public void onAudioFocusGain() {
        for (IAppControllerEvents delegate : mDelegates) delegate.onAudioFocusGain();
    }

    public void onAudioFocusLost() {
        for (IAppControllerEvents delegate : mDelegates) delegate.onAudioFocusLost();
    }

    //endregion

    //region Location

    public LocationManager getLocationManager() {
        return (LocationManager) mApplication.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean hasSystemLocationEnabled() {
        LocationManager manager = getLocationManager();
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    public boolean isSharingLocation() {
        UserInfo userInfo = mAppSettings.getUserInfo();
        return userInfo != null && userInfo.isSharingLocation();
    }

    public boolean isRequestingLocation() {
        return mRequestingLocation;
    }

    public void setRequestingLocation(boolean requesting) {
        mRequestingLocation = requesting;
    }

    public void setLocation(double latitude, double longitude) {
        mRequestingLocation = false;
        if (!mAppSettings.needUpdateLocation(latitude, longitude)) return;
        mAppSettings.setLastLocation(latitude, longitude);
        mMyServicesController.setLocation(longitude, latitude, null);
    }

    /**
     * The controller is the listener of the location requests that MyBaseActivity starts: the
     * first fix is stored and the updates stop.
     */
    @Override
    public void onLocationChanged(Location location) {
        getLocationManager().removeUpdates(this);
        setLocation(location.getLatitude(), location.getLongitude());
        for (IAppControllerEvents delegate : mDelegates) delegate.onLocationChanged(location);
    }

    //endregion

    //region Channel list

    private void loadChannelCategories() {
        mMyServicesController.getChannelCategories(mChannelListController.getRealm(), new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object response, NotificationType tag) throws JSONException {
                JSONArray array = response instanceof JSONArray ? (JSONArray) response
                        : response instanceof JSONObject ? ((JSONObject) response).optJSONArray("categories") : null;
                if (array == null) return;
                List<ChannelCategory> categories = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.optJSONObject(i);
                    if (obj == null) continue;
                    ChannelCategory category = new ChannelCategory(obj.optString("id"), obj.optString("name"));
                    category.setIconId(obj.optString("icon", null));
                    category.setPriority(obj.optInt("priority", 0));
                    category.setPrimary(obj.optBoolean("primary", false));
                    category.setFeatured(obj.optBoolean("featured", false));
                    category.setActivity(obj.optBoolean("activity", false));
                    categories.add(category);
                }
                Collections.sort(categories);
                synchronized (mChannelCategories) {
                    mChannelCategories.clear();
                    mChannelCategories.addAll(categories);
                }
            }
        });
    }

    public List<ChannelCategory> getChannelCategories() {
        synchronized (mChannelCategories) {
            return new ArrayList<>(mChannelCategories);
        }
    }

    public ChannelCategory getChannelCategory(String id) {
        if (id == null) return null;
        for (ChannelCategory category : getChannelCategories()) {
            if (id.equalsIgnoreCase(category.getId())) return category;
        }
        return null;
    }

    public String getSelectedChannelCategoryId() {
        return mSelectedChannelCategoryId;
    }

    public void setSelectedChannelCategoryId(String id) {
        mSelectedChannelCategoryId = id;
        List<ChannelCategory> categories = getChannelCategories();
        for (ChannelCategory category : categories) {
            category.setSelected(category.getId().equalsIgnoreCase(id));
        }
        if (!CATEGORY_SEARCH.equalsIgnoreCase(id)) {
            mAppSettings.setLastChannelCategory(id);
        }
    }

    public ChannelCategory getSelectedChannelCategory() {
        return getChannelCategory(mSelectedChannelCategoryId);
    }

    public int getSelectedChannelCategoryIndex() {
        List<ChannelCategory> categories = getChannelCategories();
        for (int i = 0; i < categories.size(); i++) {
            if (categories.get(i).getId().equalsIgnoreCase(mSelectedChannelCategoryId)) return i;
        }
        return 0;
    }

    public String getFeaturedChannelCategoryId() {
        for (ChannelCategory category : getChannelCategories()) {
            if (category.isFeatured()) return category.getId();
        }
        return CATEGORY_ALL;
    }

    public String getActivityChannelCategoryId() {
        for (ChannelCategory category : getChannelCategories()) {
            if (category.isActivity()) return category.getId();
        }
        return "";
    }

    public String getChannelFilter() {
        return mChannelFilter;
    }

    public void setChannelFilter(String filter) {
        mChannelFilter = filter;
    }

    public void clearChannelFilter() {
        mChannelFilter = null;
    }

    public boolean loadChannelListHome() {
        return loadChannelListHome(mChannelFilter, mSelectedChannelCategoryId);
    }

    public boolean loadChannelListHome(String filter) {
        return loadChannelListHome(filter, mSelectedChannelCategoryId);
    }

    public boolean loadChannelListHome(String filter, String category) {
        mChannelListController.clearChannelList(category);
        return loadChannelList(filter, category);
    }

    public boolean loadChannelListNextPage(String filter) {
        return loadChannelList(filter, mSelectedChannelCategoryId);
    }

    private boolean loadChannelList(String filter, String category) {
        for (IAppControllerEvents delegate : mDelegates) delegate.onStartChannelListLoad(true);
        return mChannelListController.getChannelList(category, filter, new SimpleResponseListener<Void>() {
            @Override
            public void onSuccess(Void data) {
                boolean last = mChannelListController.getChannelListModel().isLastPage();
                for (IAppControllerEvents delegate : mDelegates) delegate.onChannelList(last);
            }

            @Override
            public void onError(CloudStreamError cloudStreamError) {
                for (IAppControllerEvents delegate : mDelegates) delegate.onStartChannelListLoad(false);
            }
        });
    }

    /**
     * Sends one channel list request over HTTP; the answer goes back to the channel list
     * controller. Returns false when the services are not ready.
     */
    public boolean sendChannelListCmdHttp(final ChannelListRequest request) {
        if (mMyServicesController == null) return false;
        mMyServicesController.getChannelList(request.getCommand(), new ResponseListener<Object>() {
            @Override
            public void onSuccess(Object response, NotificationType tag) throws JSONException {
                mChannelListController.handleResponseHttp(request, String.valueOf(response));
            }
        });
        return true;
    }

    public static void invalidateChannelImagesCache(String channel) {
        AppSettings settings = getInstance().getAppSettings();
        Fresco.getImagePipeline().evictFromCache(Uri.parse(settings.getChannelAvatarThumbUri(channel)));
        Fresco.getImagePipeline().evictFromCache(Uri.parse(settings.getChannelAvatarFullUri(channel)));
        Fresco.getImagePipeline().evictFromCache(Uri.parse(settings.getFeaturedChannelUri(channel)));
    }

    public static void clearImageCache() {
        Fresco.getImagePipeline().clearCaches();
    }

    //endregion

    //region Helpers

    public static int getColor(Context context, int colorRes) {
        return ContextCompat.getColor(context, colorRes);
    }

    public static Drawable getGradient(Context context) {
        return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.TRANSPARENT, 0x99000000});
    }

    public static long getStartTimeOfDay(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * With compact, counts from a thousand up read as 1.2K, 3.4M; otherwise they are grouped.
     */
    public static String formatNumber(int value, boolean compact) {
        if (compact) {
            if (value >= 1000000) return new DecimalFormat("#.#").format(value / 1000000.0) + "M";
            if (value >= 1000) return new DecimalFormat("#.#").format(value / 1000.0) + "K";
        }
        return new DecimalFormat("#,###").format(value);
    }

    //endregion

    //region Video screen (MyVideoActivity)

    private boolean mJoined = false;

    /** Roles of ours in the channel, for the moderator's user list. */
    public enum ChannelRole {
        NONE,
        CHAT_MODERATOR,
        OPERATOR,
        CHAT_MODERATOR_AND_OPERATOR
    }

    /** The owner moderates the chat; an operator runs the channel; the owner as operator does both. */
    public ChannelRole getChannelRole() {
        boolean operator = isIAmOperator();
        boolean owner = isMyChannelOrCall();
        if (operator && owner) return ChannelRole.CHAT_MODERATOR_AND_OPERATOR;
        if (operator) return ChannelRole.OPERATOR;
        if (owner) return ChannelRole.CHAT_MODERATOR;
        return ChannelRole.NONE;
    }

    public boolean isJoined() {
        return mJoined && mChannel != null;
    }

    /** The engine reported the channel entered: the session starts and is remembered. */
    public void onJoined() {
        mJoined = true;
        mClosing = false;
        mCurrentState = AppState.TRANSMISSION;
        if (mStartTime == 0L) mStartTime = System.currentTimeMillis();
    }

    /** Asks the engine again for the channel's modes, users and media state. */
    public void refreshState() {
        if (mEngine == null || mChannel == null) return;
        mEngine.getComunicator().requestChannelModes();
        mEngine.getComunicator().requestUserList(mChannel);
        mEngine.getComunicator().requestMediaState();
    }

    /** Our transmission shares the screen. */
    public boolean isScreenSharing() {
        return mTxRunning && (mTxMode == MyVideoActivity.TxMode.SCREEN || mTxMode == MyVideoActivity.TxMode.SCREEN_CAMERA);
    }

    /** Sets the transmitter's audio mode before a transmission starts. */
    public void prepareTx() {
        if (mEngine != null) mEngine.getTransmissor().configAudio(getAudioType());
    }

    /** A new name for the current channel's owner; true when it changed. */
    public boolean updateChannel(String channel, String name) {
        if (channel == null || !channel.equalsIgnoreCase(mChannel) || name == null) return false;
        ChannelUser owner = getChannelUser(getChannelOwnerNick());
        if (owner == null || name.equals(owner.getName())) return false;
        owner.setName(name);
        return true;
    }

    private MyVideoActivity.TxMode mTxMode = MyVideoActivity.TxMode.NONE;
    private boolean mAutoConnect = false;
    private boolean mInConference = false;
    private boolean mActive = false;
    private boolean mVideoVisible = true;
    private boolean mRelaunched = false;
    private boolean mAutoPlay = false;
    private boolean mClosing = false;
    private long mStartTime = 0L;
    private String mCurrentChannel;
    private final List<String> mChannelHistory = new ArrayList<>();
    /** The user whose private chat is open over the channel, or null. */
    public String privateChatUser;
    /** The viewer's subscription to the current channel, as the channel profile reports it. */
    public boolean subscribed = false;
    public int subscribeDays = -1;

    /** TVs and glasses keep one orientation; the screen never asks them to rotate. */
    public boolean isOrientationLocked() {
        return mAppSettings != null && (mAppSettings.isTv() || mAppSettings.isGlass());
    }

    public MyVideoActivity.TxMode getTxMode() {
        return mTxMode;
    }

    /** Asks the engine to send our media in the given mode; NONE or !video sends voice only. */
    public void startTransmission(MyVideoActivity.TxMode mode, boolean video, boolean audio) {
        if (!video && !audio) {
            stopTransmission();
            return;
        }
        if (mode != null) mTxMode = mode;
        boolean withVideo = video && mTxMode != MyVideoActivity.TxMode.NONE && mCameraEnabled;
        mAudioOnly = !withVideo;
        setMediaTx(getNick(), audio, withVideo);
        if (withVideo && mEngine != null) mEngine.getTransmissor().start();
        if (audio) setMicTurnedOn(); else setMicTurnedOff();
        mTxRunning = true;
        if (mStartTime == 0L) mStartTime = System.currentTimeMillis();
        for (IAppControllerEvents delegate : mDelegates) delegate.onTxStateChange(true, false);
    }

    public void stopTransmission() {
        setMediaTx(getNick(), false, false);
        if (mEngine != null) mEngine.getTransmissor().stop();
        mTxRunning = false;
        mTxMode = MyVideoActivity.TxMode.NONE;
        for (IAppControllerEvents delegate : mDelegates) delegate.onTxStateChange(false, true);
    }

    public boolean isCameraTurnedOn() {
        return mCameraTurnedOn;
    }

    /** Owners, operators and voiced users may send media; in an unmoderated channel anyone may. */
    public boolean isTxAllowed() {
        String nick = getNick();
        return isMyChannelOrCall() || isIAmOperator() || mChannelData.isVoiceUser(nick)
                || !mChannelData.isModeratedEnabled();
    }

    /** True while another user of the channel sends media. */
    public boolean isReceiving() {
        for (ChannelUser user : getChannelUsers()) {
            if (user.isTxEnabled() && !user.getNickname().equalsIgnoreCase(getNick())) return true;
        }
        return false;
    }

    /** True while a user of the channel sends video (not voice only). */
    public boolean hasVideo() {
        for (ChannelUser user : getChannelUsers()) {
            if (user.isTxEnabled() && !user.isMediaVoice()) return true;
        }
        return false;
    }

    public boolean isConferenceActive() {
        return mInConference;
    }

    public void setInConference(boolean inConference) {
        mInConference = inConference;
    }

    /** A voice-only transmission of ours is running. */
    public boolean isAudioActive() {
        return mTxRunning && mAudioOnly;
    }

    public boolean isChannelLoaded() {
        return mChannel != null && mChannelData.getOwner() != null;
    }

    public void setAutoConnect(boolean autoConnect) {
        mAutoConnect = autoConnect;
    }

    public boolean isAutoConnect() {
        return mAutoConnect;
    }

    public void setChannel(String channel) {
        if (channel != null && !channel.equalsIgnoreCase(mChannel)) {
            mChannelData.clear();
            mChannelUsers.clear();
        }
        mChannel = channel;
    }

    public void setPassword(String password) {
        mChannelPwd = password;
    }

    /** Enters the channel with its key; our own channel (or call) is created when missing. */
    public void connect(String channel, String password) {
        setChannel(channel);
        mChannelPwd = password;
        mClosing = false;
        mStartTime = System.currentTimeMillis();
        if (mEngine != null && channel != null) {
            mEngine.getComunicator().requestEnterChannel(channel, password != null ? password : "", getNick(),
                    isMyChannelOrCall(), false);
        }
    }

    /** Closes our own channel when asked to and when it is ours, then leaves it. */
    public void closeChannel(boolean closeRequested, boolean notify) {
        if (mClosing) return;
        mClosing = true;
        if (closeRequested && isMyChannelOrCall()) requestCloseChannel();
        mTxRunning = false;
        mInConference = false;
        requestLeaveChannel(notify);
    }

    public boolean isClosing() {
        return mClosing;
    }

    public void setCurrentChannel(String channel) {
        mCurrentChannel = channel;
    }

    public String getCurrentChannel() {
        return mCurrentChannel;
    }

    /** The channels entered in this session, oldest first. */
    public List<String> getHistory() {
        return mChannelHistory;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setActive(boolean active) {
        mActive = active;
    }

    public boolean isActive() {
        return mActive;
    }

    /** Turns the received video on or off as the screen shows or hides it. */
    public void setVideoVisible(boolean visible) {
        mVideoVisible = visible;
        if (visible) setVideoOutTurnedOn(); else setVideoOutTurnedOff();
    }

    public void setAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        setAudioRx(autoPlay || mAudioRx);
    }

    public void setRelaunched(boolean relaunched) {
        mRelaunched = relaunched;
    }

    /** The start screen is brought back once, when the closed screen leaves no channel behind. */
    public boolean shouldRelaunch(String exitChannel) {
        return !mRelaunched && exitChannel == null && mCurrentState == AppState.EXIT_TRANSMISSION;
    }

    public ChannelUser getChannelUser(String nick) {
        return nick == null ? null : mChannelUsers.get(nick.toLowerCase(Locale.ENGLISH));
    }

    public ChannelUser getSelfUser() {
        return getChannelUser(getNick());
    }

    /** The name to show for a nick: the channel user's name, then the stored profile's, then the nick. */
    public String getDisplayName(String nick) {
        if (nick == null) return "";
        ChannelUser user = getChannelUser(nick);
        if (user != null && user.getName() != null && !user.getName().isEmpty()) return user.getName();
        MyUser profile = MyDatabaseHelper.getInstance().getUser(nick);
        if (profile != null && profile.getName() != null && !profile.getName().isEmpty()) return profile.getName();
        return removeBotSuffix(nick);
    }

    /** In a call, the other party: the owner, or the first other user when we own the call. */
    public String getRemoteNickname() {
        if (!isCallOrGroupCall()) return null;
        String owner = getChannelOwnerNick();
        if (owner != null && !owner.equalsIgnoreCase(getNick())) return owner;
        for (ChannelUser user : getChannelUsers()) {
            if (!user.getNickname().equalsIgnoreCase(getNick())) return user.getNickname();
        }
        return null;
    }

    /** The profile to transmit with, chosen by its index in the engine's catalogue. */
    public MyHeartTransmissor.Profile getTxProfile(int index) {
        if (mEngine == null) return null;
        for (MyHeartTransmissor.Profile profile : mEngine.getTransmissor().getProfiles()) {
            if (profile.getIndex() == index) return profile;
        }
        return mEngine.getTransmissor().getSelectedProfile();
    }

    //endregion
}
