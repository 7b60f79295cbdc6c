package tv.ip.my.controller;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

import tv.ip.my.R;
import tv.ip.my.database.LoginDatabaseHelper;
import tv.ip.my.database.MyDatabaseHelper;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.util.Logger;
import tv.ip.my.util.NotificationParams;
import tv.ip.permission.Permission;

public class AppSettings {

    public static final String NICK_CHANNEL_SERVICES = "css";
    public static final String NICK_CHAT_SERVICES = "ppcs";
    public static final String ACS_NICK_DEBUG = "ACS-Dev";
    public static final String ACS_NICK_RELEASE = "ACS";
    public static final String PLAYLIST_SERVICE = "playlistsrv";
    public static final String PREFS_NAME = "MyIPTVPrefsFile";
    public static final String CONTACTS_PERMISSION_DENIED_KEY = "contacts_permission_denied_key";

    public static final String IRM_SERVER_DEFAULT = "irm.service.example";
    public static final String QUIZ_SERVER_DEFAULT = "https://api.service.example";
    public static final String CONTENT_SERVER_DEFAULT = "https://s3.amazonaws.com/example-content";
    public static final String MAS_SERVER_DEFAULT = "https://api.service.example";

    public static final String CMD_GETMESSAGES = "GETMESSAGES";
    public static final String CMD_SENDMESSAGE = "SENDMSG";
    public static final String CMD_DELMESSAGES = "DELMESSAGES";
    public static final String CMD_DELALLMESSAGES = "DELALLMESSAGES";
    public static final String CMD_PLAYLIST_SERVICE = "PLSRV";
    public static final String CMD_BASE64 = "BASE64";
    public static final String CMD_GET_USER_VERSION = "USER_VERSION";
    public static final String CMD_GET_ACTIVITY_CHANNELS = "ACTIVITY_CHANNELS";
    public static final String CMD_GET_FEATURED_CHANNELS = "FEATURED_CHANNELS";
    public static final String CMD_GET_REALM_CHANNELS = "REALM_CHANNELS";
    public static final String CMD_CHANNEL_BANNER = "BANNER";
    public static final String CMD_TRIBUNE_PREFIX = "TRIBUNE_";


    private static final String CHANNEL_AVATAR_THUMB_URI = "%s/avatars/channel/%s/thumb.jpeg";
    private static final String CHANNEL_AVATAR_FULL_URI = "%s/avatars/channel/%s/full.jpeg";
    private static final String CHANNEL_FEATURED_URI = "%s/featured/channel/%s/full.jpeg";

    private static final String AVATAR_THUMB_URI = "%s/avatar/%s/thumb.jpeg";
    private static final String AVATAR_FULL_URI = "%s/avatar/%s/full.jpeg";
    private static final String USER_AVATAR_THUMB_URI = "%s/avatars/user/%s/thumb.jpeg";
    private static final String USER_AVATAR_FULL_URI = "%s/avatars/user/%s/full.jpeg";
    private static final String GROUP_AVATAR_THUMB_URI = "%s/avatars/group/%s/thumb.jpeg";
    private static final String GROUP_AVATAR_FULL_URI = "%s/avatars/group/%s/full.jpeg";
    private static final String FILE_BASE_URI = "%s/";
    private static final String CTRL_MSG_PREFIX = "^-!";
    private static final String USER_CHANNEL_SUFFIX = "-p";
    private static final String USER_CALL_CHANNEL_SUFFIX = "-c";
    private static final String GROUP_CALL_CHANNEL_SUFFIX = "-g";

    private static final String CTRL_CTCP_PRIVMSGACK = "PRIVMSGACK";
    private static final String CTRL_CTCP_PRIVMSGREADACK = "PRIVMSGREADACK";
    private static final String CTRL_CTCP_PRIVMSGREADRANGEACK = "PRIVMSGREADRANGEACK";
    private static final String CTRL_CTCP_PRIVMSGERROR = "PRIVMSGERROR";
    private static final String CTRL_CTCP_CALL = "CALL";
    private static final String CTRL_CTCP_VIDEOCALL = "VIDEOCALL";
    public static final String CTRL_CTCP_TYPING = "TYPING";
    public static final String CTRL_CTCP_RECORDING = "RECORDING";
    public static final String CTRL_CTCP_USERBUSY = "USERBUSY";

    public static final String GLOBAL_DB_USER_ROLE_KEY = "user_role";
    public static final String GLOBAL_DB_LAST_CHANNELS_VISITED = "last_channels_visited";
    public static final String GLOBAL_DB_MAS_SERVER_KEY = "mas_server";
    public static final String GLOBAL_DB_QUIZ_SERVER_KEY = "quiz_server";
    public static final String GLOBAL_DB_IRM_SERVER_KEY = "sip_server";
    public static final String GLOBAL_DB_IRM_PRODUCTION_SERVER_KEY = "sip_production_server_key";
    public static final String GLOBAL_DB_WEBCHAT_SAVED_WEBSERVER = "webchat_saved_webserver_key";
    public static final String GLOBAL_DB_WEBCHAT_SAVED_WEBSOCKET = "webchat_saved_websocket_key";
    public static final String GLOBAL_DB_WEBCHAT_SAVED_LASTCODE = "webchat_saved_lastcode_key";
    public static final String GLOBAL_DB_WEBCHAT_ENABLED_KEY = "webchat_enabled_v2_key";
    public static final String GLOBAL_DB_CONTENT_SERVER_KEY = "content_server_key";
    public static final String GLOBAL_DB_CONTENT_PRODUCTION_BASE_URL_KEY = "content_production_base_url_key";
    public static final String GLOBAL_DB_PPCS_NICK_KEY = "ppcs_nick_key";
    public static final String GLOBAL_DB_CSS_NICK_KEY = "css_nick_key";
    public static final String GLOBAL_DB_LAST_UPDATE_CONTACTS_KEY = "last_update_contacts";
    public static final String GLOBAL_DB_LAST_UPDATE_RELATIONS_KEY = "last_update_relations";
    public static final String GLOBAL_DB_INVITE_TOKEN_KEY = "invite_token";
    public static final String GLOBAL_DB_SERVER_TYPE_KEY = "server_type_key";
    public static final String GLOBAL_DB_NO_ACCOUNT_PASSWORD_KEY = "no_account_password";
    public static final String GLOBAL_DB_SEND_HELLO_TO_CONTACTS = "send_hello_to_contacts_key";
    public static final String GLOBAL_DB_SERVER_TS_DIFF_KEY = "server_ts_diff_key";
    public static final String GLOBAL_DB_MAX_PKT_SIZE_KEY = "max_pkt_size_key";
    public static final String GLOBAL_DB_CHAT_ID_OFFSET_KEY = "chat_id_offset";
    public static final String GLOBAL_DB_IRM_PRODUCTION_SERVER_PORT_KEY = "sip_production_server+_port_key";
    public static final String GLOBAL_DB_IRM_SERVER_PORT_KEY = "irm_server_port_key";
    public static final String GLOBAL_DB_AUDIO_INPUT_TYPE_KEY = "audio_input_type_key";
    public static final String GLOBAL_DB_FORCE_DEBUG = "force_debug_key";

    public static final String GLOBAL_DB_OPTIMIZE_FOR_SAT_KEY = "optimize_for_sat_key";
    public static final String GLOBAL_DB_BOX_ECHO_FIX = "box_echo_fix";
    public static final String GLOBAL_DB_HIDE_CAMERA_PREVIEW = "hide_camera_preview_key";
    public static final String GLOBAL_DB_HAS_GLASS_PRIVILEGES_KEY = "has_glass_privileges_key";
    public static final String GLOBAL_DB_DEFAULT_MIC_GAIN = "default_mic_gain_key";
    public static final String GLOBAL_DB_DEFAULT_OUT_GAIN = "default_out_gain_key";
    public static final String GLOBAL_DB_START_ON_BOOT_KEY = "start_on_boot_key";
    public static final String GLOBAL_DB_ON_NW_CHANGE_EXEC_CMD_ENABLED_KEY = "GLOBAL_DB_ON_NW_CHANGE_EXEC_CMD_ENABLED_KEY";
    public static final String GLOBAL_DB_ON_INIT_EXEC_CMD_ENABLED_KEY = "GLOBAL_DB_ON_INIT_EXEC_CMD_ENABLED_KEY";
    public static final String GLOBAL_DB_ON_NW_CHANGE_CMD_KEY = "GLOBAL_DB_ON_NW_CHANGE_CMD_KEY";
    public static final String GLOBAL_DB_ON_INIT_CMD_KEY = "GLOBAL_DB_ON_INIT_CMD_KEY";
    public static final String GLOBAL_DB_HW_DECODER_H264_KEY = "hw_decoder_avc_v3_key";
    public static final String GLOBAL_DB_HW_DECODER_H265_KEY = "hw_decoder_hevc_v3_key";
    public static final String GLOBAL_DB_HW_ENCODER_KEY = "hw_encoder_v4_key";
    public static final String GLOBAL_DB_HW_ENCODER_TYPE_KEY = "hw_encoder_type_v2_key";
    public static final String GLOBAL_DB_FORCE_ENCODER_KEY = "force_encoder_key";
    public static final String GLOBAL_DB_CAMERA_2_KEY = "camera_2_key";
    public static final String GLOBAL_DB_SEND_SECURE_MESSAGE_ONLY_KEY = "send_secure_message_only_key";
    public static final String GLOBAL_DB_ACCEPTED_TERMS_VERSION_KEY = "accepted_terms_version";
    public static final String GLOBAL_DB_AUTO_DOWNLOAD_CHAT_WIFI_KEY = "auto_download_chat_wifi_key";
    public static final String GLOBAL_DB_AUTO_DOWNLOAD_CHAT_MOBILE_KEY = "auto_download_chat_mobile_key";
    public static final String GLOBAL_DB_AUTO_DOWNLOAD_CHANNEL_WIFI_KEY = "auto_download_channel_wifi_v3_key";
    public static final String GLOBAL_DB_AUTO_DOWNLOAD_CHANNEL_MOBILE_KEY = "auto_download_channel_mobile_v2_key";
    public static final String GLOBAL_DB_CHANNELS_CATEGORY_KEY = "channels_category_key";
    public static final String GLOBAL_DB_NEED_COMPLETE_PROFILE = "need_complete_profile_key";
    public static final String GLOBAL_DB_LIVES_KEY = "lives_key";
    public static final String GLOBAL_DB_LAST_LOCATION_TIME_KEY = "last_location_time_key";
    public static final String GLOBAL_DB_LAST_LOCATION_LATITUDE_KEY = "last_location_latitude_key";
    public static final String GLOBAL_DB_LAST_LOCATION_LONGITUDE_KEY = "last_location_longitude_key";
    public static final String GLOBAL_DB_PUSH_TOKEN_KEY = "push_token_key";
    public static final String GLOBAL_DB_LAST_TAB = "last_tab_key";
    public final static String GLOBAL_DB_LAST_CATEGORY = "last_category_key";
    public static final String GLOBAL_DB_LAST_CH_CAT_KEY = "last_ch_cat_key";
    public final static String GLOBAL_DB_PRIVACY_APPEAR_ONLINE_KEY = "privacy_appear_online_key";
    public final static String GLOBAL_DB_PRIVACY_GROUP_ADD_KEY = "privacy_group_add_key";
    public final static String GLOBAL_DB_PRIVACY_CHANNEL_INVITE_KEY = "privacy_channel_invite_key";
    public final static String GLOBAL_DB_PRIVACY_PRIVATE_CHAT_KEY = "privacy_private_chat_key";
    public final static String GLOBAL_DB_PRIVACY_AUDIO_CALL_KEY = "privacy_audio_call_key";
    public final static String GLOBAL_DB_PRIVACY_VIDEO_CALL_KEY = "privacy_video_call_key";
    public static final String GLOBAL_DB_DEFAULT_TOPIC_KEY = "default_topic";
    public static final String GLOBAL_DB_DEFAULT_TX_PROFILE_IDX_KEY = "default_tx_profile_isx_key";
    public static final String GLOBAL_DB_RECEIVED_BYE_FROM_SERVER_KEY = "received_bye_from_server";
    public static final String GLOBAL_DB_RESET_CLS_DATABASE_KEY = "reset_cls_db_key";

    public static final int DEFAULT_VOLUME = 80;

    public static final int TYPE_FOLLOWERS = 0;
    public static final int TYPE_FOLLOWING = 1;
    public static final int TYPE_BLOCKED = 2;
    public static final int TYPE_FRIENDS = 4;
    public static final int TYPE_FORWARD = 5;

    public static final long CHANNEL_MAX_IDLE_TIME_MS = TimeUnit.SECONDS.toMillis(5);
    public static final long PING_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(20);
    public static final long CONNECTION_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);
    public static final long CONTACTS_UPDATE_INTERVAL_MS = TimeUnit.DAYS.toMillis(7);
    public static final long LOCATION_UPDATE_INTERVAL_MS = TimeUnit.MINUTES.toMillis(60);
    public static final long CHANNEL_DELAYED_LEFT_TIME = TimeUnit.MINUTES.toMillis(2);
    public static final long MEDIA_REQUEST_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(1);

    public static final long CHANNEL_ACTIVITY_DEFAULT_PERIOD = -1;

    public static final int NOTICE_BACKGROUND_COLOR = 0xFFD1DFE5;
    public static final int NOTICE_ROOT_BACKGROUND_COLOR = 0xE5E5E5;

    public static final boolean ENABLE_DEFAULT_CSS_CACHE = false;
    public static final boolean ENABLE_CSS_CACHE = true;
    public static final boolean ENABLE_CSS_HTTP = true;

    public static final String GENDER_MALE = "M";
    public static final String GENDER_FEMALE = "F";
    public static final String WEBVIEW_INTERFACE_NAME = "myiptvAppInterface";

    public static final int MAX_IMAGE_SIZE_WIDTH = 1280;
    public static final int MAX_IMAGE_SIZE_HEIGHT = 1280;
    public static final double AUTO_REDUCTION_TX_MAX_LOSS_PERC = 1.4;
    public static final double AUTO_REDUCTION_TX_MAX_LOSS_PERC_TV = 3.0;

    public static final char REPLY_MESSAGE_PREFIX = '\u0002';
    public static final char REPLY_MESSAGE_SUFFIX = '\u0002';

    public static final String LINK_PATTERN = "(?:https?:\\/\\/|www\\.)[^\\/$.?#\\r\\n\\s][^\\r\\n\\s]*[.][^\\r\\n\\s]+";

    public static final int MEDIA_CLASS_CONFERENCE = 8;
    public static final int MEDIA_CLASS_APP_SHARING = 9;

    private static final int GROUP_MEMBERS_LIMIT = 256;
    public static final int GROUP_MEMBERS_LIMIT_ON_CREATE = 50;
    public static final String MPS_URL = "admin.service.example";
    public static final String MPS_DB_TOKEN_KEY = "mymps_token_key";
    public static final String DOMINO_URL = "http://games.partner.example/game/%s_%d";
    public static final int CHANNEL_VIDEO_ATTACHMENT_MAX_DURATION_SECONDS = 180;
    public static final int CHANNEL_VIDEO_ATTACHMENT_MAX_SIZE_BYTES = 25 * 1024 * 1024;

    public static final int MAX_IRC_MESSAGE_SIZE = 440;
    public static int SERVERPORT = 15000;
    public static int LOG_LEVEL = 5;
    public static int CONNECT_ATTEMPTS_MAX = 3;
    public static int CONNECT_ATTEMPTS_INTERVAL_SEC = 3;
    public static final int CHANNEL_SELFVOICE_INFINITE = 3600;

    public enum AttachmentType {
        IMAGES,
        AUDIO,
        VIDEO,
        DOCUMENTS
    }

    public enum VideoCodec {
        H264,
        H265
    }

    public enum AudioInputType {
        OPENSL,
        JAVA_AUDIO_INPUT
    }

    public enum AutoDownload {
        CHAT_WIFI,
        CHAT_MOBILE,
        CHANNEL_WIFI,
        CHANNEL_MOBILE
    }

    public enum AdsFrequency {
        LOW,
        MEDIUM,
        HIGH
    }

    //region Server URLs
    private String mIrmServer;
    private int mIrmServerPort;
    private String mMasServer;
    private String mQuizServer;
    private String mContentServer;

    private String mAcsNick;
    private String mPublicPersistentChatServiceNick;
    private String mChannelSearchServiceNick;
    private String mPlaylistService;
    //endregion

    //region Branding information
    private String mAppName;
    private String mAppVersion;
    private String mUserChannelSuffix;
    private String mUserCallChannelSuffix;
    private String mGroupCallChannelSuffix;
    private String mCtrlMsgPrefix;
    private String mUserAgent;
    //endregion

    //region Client/channel options
    private UserInfo mUserInfo;
    private boolean mSponsoredEnabled = false;
    private int mJitterBuffer = -1000;
    private int chatPrefix = 5;
    private int ctcpPrefix = 1;
    private String ctcpPrivMsgAck;
    private String ctcpPrivMsgReadAck;
    private String ctcpPrivMsgReadRangeAck;
    private String ctcpPrivMsgError;
    private String ctcpCall;
    private String ctcpVideoCall;
    private boolean hasGlassPrivileges = false;
    private boolean optimizeForSat = false;
    private boolean boxEchoFix = false;
    private boolean hideCameraPreview = false;
    private boolean startOnBoot = false;
    private boolean onNetworkChangeExecCmdEnabled = false;
    private boolean onInitExecCmdEnabled = false;
    private String onNetworkChangeCmd = "";
    private String onInitCmd = "";
    private int defaultMicGain = DEFAULT_VOLUME;
    private int defaultOutGain = DEFAULT_VOLUME;
    private boolean hwDecoderH264 = false;
    private boolean hwDecoderH265 = false;
    private boolean hwEncoder = false;
    private boolean forceEncoder = false;
    private boolean cam2Enabled = false;
    private boolean webchatEnabled = false;

    private boolean autoDownloadChatWifi[] = new boolean[]{false, false, false, false};
    private boolean autoDownloadChatMobile[] = new boolean[]{false, false, false,false};
    private boolean autoDownloadChannelWifi[] = new boolean[]{false, false, false, false};
    private boolean autoDownloadChannelMobile[] = new boolean[]{false, false, false, false};
    private boolean sendSecureMessageOnly = false;
    private AudioInputType audioInputType = AudioInputType.OPENSL;
    private VideoCodec hwEncoderType = VideoCodec.H264;
    private long mServerTsDiff = 0;
    private int maxPktSize = 0;
    private boolean isTv = false;
    private boolean isGlass = false;
    private boolean isEligibleForSponsor = false;
    private int lives = 0;
    private double mLastLatitude = 0;
    private double mLastLongitude = 0;
    private long mLastLocationTime = 0;
    private String mPushToken = "";
    private int mLastTab = 0;
    private String mLastChannelCategory = null;
    private boolean canInviteForLife = false;
    private int groupMembersLimit = GROUP_MEMBERS_LIMIT;
    private ArrayList<String> environmentList = new ArrayList<>();
    private ArrayList<String> irmServers = new ArrayList<>();
    private int lastIrmServerIdx = 0;
    private PorterDuffColorFilter noticeBubbleColorFilter;
    private PorterDuffColorFilter defaultBubbleColorFilter;
    private int noticeBgColor;
    private int defaultBgColor;
    //endregion

    public AppSettings(Application app) {
        try {
            final PackageInfo pInfo = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            mAppVersion = pInfo.versionName + "+" + pInfo.versionCode + "-irmmobile";
            mUserInfo = LoginDatabaseHelper.getInstance().getActiveUserInfo();
            mAppName = app.getString(R.string.app_name_id);
            mPlaylistService = PLAYLIST_SERVICE;
            mCtrlMsgPrefix = CTRL_MSG_PREFIX;
            mUserChannelSuffix = USER_CHANNEL_SUFFIX;
            mUserCallChannelSuffix = USER_CALL_CHANNEL_SUFFIX;
            mGroupCallChannelSuffix = GROUP_CALL_CHANNEL_SUFFIX;
            mChannelSearchServiceNick = NICK_CHANNEL_SERVICES;
            mPublicPersistentChatServiceNick = NICK_CHAT_SERVICES;

            mUserAgent = String.format("iptv-mobile(%s/%s)-android/%s",
                    mAppName, mAppVersion, android.os.Build.MODEL + "/" + Build.VERSION.RELEASE);

            ctcpPrivMsgAck = CTRL_CTCP_PRIVMSGACK;
            ctcpPrivMsgReadAck = CTRL_CTCP_PRIVMSGREADACK;
            ctcpPrivMsgReadRangeAck = CTRL_CTCP_PRIVMSGREADRANGEACK;
            ctcpPrivMsgError = CTRL_CTCP_PRIVMSGERROR;
            ctcpCall = CTRL_CTCP_CALL;
            ctcpVideoCall = CTRL_CTCP_VIDEOCALL;

            environmentList.add("Automático");
            environmentList.add("Escolher manualmente");

            isGlass = IsGlass();
            isTv = IsTv();

            noticeBubbleColorFilter = new PorterDuffColorFilter(NOTICE_BACKGROUND_COLOR, PorterDuff.Mode.MULTIPLY);
            defaultBubbleColorFilter = new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            noticeBgColor = NOTICE_ROOT_BACKGROUND_COLOR;
            defaultBgColor = AppController.getColor(app, R.color.transparent);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        init();
    }

    private void init() {
        try {
            mMasServer = MAS_SERVER_DEFAULT;
            mQuizServer = QUIZ_SERVER_DEFAULT;
            mContentServer = CONTENT_SERVER_DEFAULT;
            mAcsNick = ACS_NICK_RELEASE;
            mIrmServer = IRM_SERVER_DEFAULT;
            mIrmServerPort = SERVERPORT;

            isEligibleForSponsor = false;
            lives = 0;
            mLastLatitude = 0;
            mLastLongitude = 0;
            mLastLocationTime = 0;
            mPushToken = "";
            mLastTab = 0;
            mLastChannelCategory = null;
            mPlaylistService = PLAYLIST_SERVICE;
            mChannelSearchServiceNick = NICK_CHANNEL_SERVICES;
            mPublicPersistentChatServiceNick = NICK_CHAT_SERVICES;

            String result = null;
            result = MyDatabaseHelper.getInstance().getConfigStringValue(GLOBAL_DB_CONTENT_PRODUCTION_BASE_URL_KEY);
            if (result != null && !result.isEmpty())
                mContentServer = result;

            String resultIrmServer = MyDatabaseHelper.getInstance().getConfigStringValue(GLOBAL_DB_IRM_SERVER_KEY);
            Integer resultIrmServerPort = MyDatabaseHelper.getInstance().getConfigIntValue(GLOBAL_DB_IRM_SERVER_PORT_KEY);
            String resultMasServer = MyDatabaseHelper.getInstance().getConfigStringValue(GLOBAL_DB_MAS_SERVER_KEY);
            String resultQuizServer = MyDatabaseHelper.getInstance().getConfigStringValue(GLOBAL_DB_QUIZ_SERVER_KEY);
            String resultContentServer = MyDatabaseHelper.getInstance().getConfigStringValue(GLOBAL_DB_CONTENT_SERVER_KEY);
            String resultCssNick = MyDatabaseHelper.getInstance().getConfigStringValue(GLOBAL_DB_CSS_NICK_KEY);
            String resultPpcsNick = MyDatabaseHelper.getInstance().getConfigStringValue(GLOBAL_DB_PPCS_NICK_KEY);

            Long serverType = MyDatabaseHelper.getInstance().getConfigLongValue(GLOBAL_DB_SERVER_TYPE_KEY);
            String resultProductionIrmServer = MyDatabaseHelper.getInstance().getConfigStringValue(GLOBAL_DB_IRM_PRODUCTION_SERVER_KEY);
            Integer resultProductionIrmServerPort = MyDatabaseHelper.getInstance().getConfigIntValue(GLOBAL_DB_IRM_PRODUCTION_SERVER_PORT_KEY);

            if (serverType == null || serverType.intValue() == AppController.ServerType.AUTOMATIC.ordinal()) {
                if (resultProductionIrmServer != null && !resultProductionIrmServer.isEmpty()) {
                    mIrmServer = resultProductionIrmServer;
                } else if (resultIrmServer != null && !resultIrmServer.isEmpty()) {
                    mIrmServer = resultIrmServer;
                }
                if (resultProductionIrmServerPort != null) {
                    mIrmServerPort = resultProductionIrmServerPort;
                } else if (resultIrmServerPort != null) {
                    mIrmServerPort = resultIrmServerPort;
                }
            } else {
                if (resultIrmServer != null && !resultIrmServer.isEmpty()) {
                    mIrmServer = resultIrmServer;
                }
                if (resultIrmServerPort != null) {
                    mIrmServerPort = resultIrmServerPort;
                }
                if (serverType.intValue() == AppController.ServerType.SPONSORED.ordinal()) {
                    mSponsoredEnabled = true;
                }
            }

            if (resultMasServer != null && !resultMasServer.isEmpty()) {
                mMasServer = resultMasServer.replace(" ", "");
                if (mMasServer.contains("-dev")) {
                    mAcsNick = ACS_NICK_DEBUG;
                } else {
                    mAcsNick = ACS_NICK_RELEASE;
                }
            }

            if (resultQuizServer != null && !resultQuizServer.isEmpty()) {
                mQuizServer = resultQuizServer.replace(" ", "");
            }

            if (resultContentServer != null && !resultContentServer.isEmpty())
                mContentServer = resultContentServer;

            if (resultCssNick != null && !resultCssNick.isEmpty())
                mChannelSearchServiceNick = resultCssNick;

            if (resultPpcsNick != null && !resultPpcsNick.isEmpty())
                mPublicPersistentChatServiceNick = resultPpcsNick;

            Boolean resultOptimizeForSat = MyDatabaseHelper.getInstance().getConfigBooleanValue(GLOBAL_DB_OPTIMIZE_FOR_SAT_KEY);
            if (resultOptimizeForSat != null)
                optimizeForSat = resultOptimizeForSat;
            else
                optimizeForSat = false;

            Boolean resultBoxEchoFix = MyDatabaseHelper.getInstance().getConfigBooleanValue(GLOBAL_DB_BOX_ECHO_FIX);
            if (resultBoxEchoFix != null)
                boxEchoFix = resultBoxEchoFix;
            else
                boxEchoFix = false;

            Boolean resultHideCameraPreview = MyDatabaseHelper.getInstance().getConfigBooleanValue(GLOBAL_DB_HIDE_CAMERA_PREVIEW);
            if (resultHideCameraPreview != null)
                hideCameraPreview = resultHideCameraPreview;
            else
                hideCameraPreview = false;

            Integer resultDefaultMicGain = MyDatabaseHelper.getInstance().getConfigIntValue(GLOBAL_DB_DEFAULT_MIC_GAIN);
            if (resultDefaultMicGain != null)
                defaultMicGain = resultDefaultMicGain;
            else
                defaultMicGain = DEFAULT_VOLUME;

            Integer resultDefaultOutGain = MyDatabaseHelper.getInstance().getConfigIntValue(GLOBAL_DB_DEFAULT_OUT_GAIN);
            if (resultDefaultOutGain != null)
                defaultOutGain = resultDefaultOutGain;
            else
                defaultOutGain = DEFAULT_VOLUME;

            Boolean resultHasGlassPrivileges = MyDatabaseHelper.getInstance().getConfigBooleanValue(GLOBAL_DB_HAS_GLASS_PRIVILEGES_KEY);
            if (resultHasGlassPrivileges != null)
                hasGlassPrivileges = resultHasGlassPrivileges;
            else
                hasGlassPrivileges = false;

            Boolean resultStartOnBoot = MyDatabaseHelper.getInstance().getConfigBooleanValue(GLOBAL_DB_START_ON_BOOT_KEY);
            if (resultStartOnBoot != null)
                startOnBoot = resultStartOnBoot;
            else
                startOnBoot = false;

            Boolean resultOnNetworkChangeCmdEnabled = MyDatabaseHelper.getInstance().getConfigBooleanValue(GLOBAL_DB_ON_NW_CHANGE_EXEC_CMD_ENABLED_KEY);
            if (resultOnNetworkChangeCmdEnabled != null)
                onNetworkChangeExecCmdEnabled = resultOnNetworkChangeCmdEnabled;
            else
                onNetworkChangeExecCmdEnabled = false;

            String resultNetworkChangeCmd = MyDatabaseHelper.getInstance().getConfigStringValue(GLOBAL_DB_ON_NW_CHANGE_CMD_KEY);
            if (resultNetworkChangeCmd != null)
                onNetworkChangeCmd = resultNetworkChangeCmd;
            else
                onNetworkChangeCmd = "";

            Boolean resultOnInitCmdEnabled = MyDatabaseHelper.getInstance().getConfigBooleanValue(GLOBAL_DB_ON_INIT_EXEC_CMD_ENABLED_KEY);
            if (resultOnInitCmdEnabled != null)
                onInitExecCmdEnabled = resultOnInitCmdEnabled;
            else
                onInitExecCmdEnabled = false;

            String resultInitCmd = MyDatabaseHelper.getInstance().getConfigStringValue(GLOBAL_DB_ON_INIT_CMD_KEY);
            if (resultInitCmd != null)
                onInitCmd = resultInitCmd;
            else
                onInitCmd = "";

            Boolean resultHwDecoderH264 = MyDatabaseHelper.getInstance().getConfigBooleanValue(GLOBAL_DB_HW_DECODER_H264_KEY);
            if (resultHwDecoderH264 != null)
                hwDecoderH264 = resultHwDecoderH264;

            Boolean resultHwDecoderH265 = MyDatabaseHelper.getInstance().getConfigBooleanValue(GLOBAL_DB_HW_DECODER_H265_KEY);
            if (resultHwDecoderH265 != null)
                hwDecoderH265 = resultHwDecoderH265;

            Boolean resultHwEncoder = MyDatabaseHelper.getInstance().getConfigBooleanValue(GLOBAL_DB_HW_ENCODER_KEY);
            if (resultHwEncoder != null)
                hwEncoder = resultHwEncoder;

            Boolean resultForceEncoder = MyDatabaseHelper.getInstance().getConfigBooleanValue(GLOBAL_DB_FORCE_ENCODER_KEY);
            if (resultForceEncoder != null)
                forceEncoder = resultForceEncoder;

            Boolean resultCamera2 = MyDatabaseHelper.getInstance().getConfigBooleanValue(GLOBAL_DB_CAMERA_2_KEY);
            if (resultCamera2 != null)
                cam2Enabled = resultCamera2;
            else
                cam2Enabled = false;

            Long resultServerTsDiff = MyDatabaseHelper.getInstance().getConfigLongValue(GLOBAL_DB_SERVER_TS_DIFF_KEY);
            if (resultServerTsDiff != null)
                mServerTsDiff = resultServerTsDiff;
            else
                mServerTsDiff = 0;

            Integer resultMaxPktSize = MyDatabaseHelper.getInstance().getConfigIntValue(GLOBAL_DB_MAX_PKT_SIZE_KEY);
            if (resultMaxPktSize != null)
                maxPktSize = resultMaxPktSize;
            else
                maxPktSize = 0;

            Integer resultAudioInputType = MyDatabaseHelper.getInstance().getConfigIntValue(GLOBAL_DB_AUDIO_INPUT_TYPE_KEY);
            if (resultAudioInputType != null && resultAudioInputType < AudioInputType.values().length) {
                audioInputType = AudioInputType.values()[resultAudioInputType];
            } else if(isTv()) {
                audioInputType = AudioInputType.JAVA_AUDIO_INPUT;
            } else {
                audioInputType = AudioInputType.OPENSL;
            }

            Integer resultHwEncoderType = MyDatabaseHelper.getInstance().getConfigIntValue(GLOBAL_DB_HW_ENCODER_TYPE_KEY);
            if (resultHwEncoderType != null && resultHwEncoderType < VideoCodec.values().length) {
                hwEncoderType = VideoCodec.values()[resultHwEncoderType];
            } else {
                hwEncoderType = VideoCodec.H264;
            }

            Boolean resultWebchatEnabled = MyDatabaseHelper.getInstance().getConfigBooleanValue(GLOBAL_DB_WEBCHAT_ENABLED_KEY);
            if (resultWebchatEnabled != null)
                webchatEnabled = resultWebchatEnabled;
            else
                webchatEnabled = true;

            String resultAutoDownloadChannelWifi = MyDatabaseHelper.getInstance().getConfigStringValue(GLOBAL_DB_AUTO_DOWNLOAD_CHANNEL_WIFI_KEY);
            if (resultAutoDownloadChannelWifi != null) {
                String[] arrayAutoDownloadChannelWifi = resultAutoDownloadChannelWifi.split(" ");
                for (int i = 0; i < arrayAutoDownloadChannelWifi.length; i++) {
                    boolean value = false;
                    try {
                        value = Boolean.parseBoolean(arrayAutoDownloadChannelWifi[i]);
                    } catch (Exception e) { }
                    autoDownloadChannelWifi[i] = value;
                }
            } else {
                autoDownloadChannelWifi[AttachmentType.IMAGES.ordinal()] = true;
                autoDownloadChannelWifi[AttachmentType.AUDIO.ordinal()] = true;
                autoDownloadChannelWifi[AttachmentType.VIDEO.ordinal()] = false;
                autoDownloadChannelWifi[AttachmentType.DOCUMENTS.ordinal()] = false;
            }

            String resultAutoDownloadChannelMobile = MyDatabaseHelper.getInstance().getConfigStringValue(GLOBAL_DB_AUTO_DOWNLOAD_CHANNEL_MOBILE_KEY);
            if (resultAutoDownloadChannelMobile != null) {
                String[] arrayAutoDownloadChannelMobile = resultAutoDownloadChannelMobile.split(" ");
                for (int i = 0; i < arrayAutoDownloadChannelMobile.length; i++) {
                    boolean value = false;
                    try {
                        value = Boolean.parseBoolean(arrayAutoDownloadChannelMobile[i]);
                    } catch (Exception e) { }
                    autoDownloadChannelMobile[i] = value;
                }
            } else {
                autoDownloadChannelMobile[AttachmentType.IMAGES.ordinal()] = false;
                autoDownloadChannelMobile[AttachmentType.AUDIO.ordinal()] = false;
                autoDownloadChannelMobile[AttachmentType.VIDEO.ordinal()] = false;
                autoDownloadChannelMobile[AttachmentType.DOCUMENTS.ordinal()] = false;
            }

            String resultAutoDownloadChatWifi = MyDatabaseHelper.getInstance().getConfigStringValue(GLOBAL_DB_AUTO_DOWNLOAD_CHAT_WIFI_KEY);
            if (resultAutoDownloadChatWifi != null) {
                String[] arrayAutoDownloadChatWifi = resultAutoDownloadChatWifi.split(" ");
                for (int i = 0; i < arrayAutoDownloadChatWifi.length; i++) {
                    boolean value = false;
                    try {
                        value = Boolean.parseBoolean(arrayAutoDownloadChatWifi[i]);
                    } catch (Exception e) { }
                    autoDownloadChatWifi[i] = value;
                }
            } else {
                autoDownloadChatWifi[AttachmentType.IMAGES.ordinal()] = false;
                autoDownloadChatWifi[AttachmentType.AUDIO.ordinal()] = true;
                autoDownloadChatWifi[AttachmentType.VIDEO.ordinal()] = false;
                autoDownloadChatWifi[AttachmentType.DOCUMENTS.ordinal()] = false;
            }

            String resultAutoDownloadChatMobile = MyDatabaseHelper.getInstance().getConfigStringValue(GLOBAL_DB_AUTO_DOWNLOAD_CHAT_MOBILE_KEY);
            if (resultAutoDownloadChatMobile != null) {
                String[] arrayAutoDownloadChatMobile = resultAutoDownloadChatMobile.split(" ");
                for (int i = 0; i < arrayAutoDownloadChatMobile.length; i++) {
                    boolean value = false;
                    try {
                        value = Boolean.parseBoolean(arrayAutoDownloadChatMobile[i]);
                    } catch (Exception e) { }
                    autoDownloadChatMobile[i] = value;
                }
            } else {
                autoDownloadChatMobile[AttachmentType.IMAGES.ordinal()] = false;
                autoDownloadChatMobile[AttachmentType.AUDIO.ordinal()] = true;
                autoDownloadChatMobile[AttachmentType.VIDEO.ordinal()] = false;
                autoDownloadChatMobile[AttachmentType.DOCUMENTS.ordinal()] = false;
            }

            Boolean resultSendSecureMessageOnly = MyDatabaseHelper.getInstance().getConfigBooleanValue(GLOBAL_DB_SEND_SECURE_MESSAGE_ONLY_KEY);
            if (resultSendSecureMessageOnly != null)
                sendSecureMessageOnly = resultSendSecureMessageOnly;
            else
                sendSecureMessageOnly = false;

            Integer resultLives = MyDatabaseHelper.getInstance().getConfigIntValue(GLOBAL_DB_LIVES_KEY);
            if (resultLives != null) {
                Log.d("LIVESLOG", "GLOBAL_DB_LIVES_KEY: " + resultLives);
                lives = resultLives;
            }

            Long resultLastLocationTime = MyDatabaseHelper.getInstance().getConfigLongValue(GLOBAL_DB_LAST_LOCATION_TIME_KEY);
            if (resultLastLocationTime != null)
                mLastLocationTime = resultLastLocationTime;

            Double resultLastLocationLatitude = MyDatabaseHelper.getInstance().getConfigDoubleValue(GLOBAL_DB_LAST_LOCATION_LATITUDE_KEY);
            if (resultLastLocationLatitude != null)
                mLastLatitude = resultLastLocationLatitude;

            Double resultLastLocationLongitude = MyDatabaseHelper.getInstance().getConfigDoubleValue(GLOBAL_DB_LAST_LOCATION_LONGITUDE_KEY);
            if (resultLastLocationLongitude != null)
                mLastLongitude = resultLastLocationLongitude;

            String resultPushToken = MyDatabaseHelper.getInstance().getConfigStringValue(GLOBAL_DB_PUSH_TOKEN_KEY);
            if (resultPushToken != null)
                mPushToken = resultPushToken;

            Integer resultLastTab = MyDatabaseHelper.getInstance().getConfigIntValue(GLOBAL_DB_LAST_TAB);
            if (resultLastTab != null)
                mLastTab = resultLastTab;
            else
                mLastTab = 0;

            mLastChannelCategory = MyDatabaseHelper.getInstance().getConfigStringValue(GLOBAL_DB_LAST_CATEGORY);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    public void reload() {
        init();
    }

    public int getCtcpPrefix() {
        return ctcpPrefix;
    }

    public String getCtcpPrivMsgAck() {
        return ctcpPrivMsgAck;
    }

    public String getCtcpPrivMsgReadAck() {
        return ctcpPrivMsgReadAck;
    }

    public String getCtcpPrivMsgReadRangeAck() {
        return ctcpPrivMsgReadRangeAck;
    }

    public String getCtcpPrivMsgError() {
        return ctcpPrivMsgError;
    }

    public String getCtcpCall() {
        return ctcpCall;
    }

    public String getCtcpVideoCall() {
        return ctcpVideoCall;
    }

    public int getChatPrefix() {
        return chatPrefix;
    }

    public String getUserAgent() {
        return mUserAgent;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getAppVersion() {
        return mAppVersion;
    }

    public String getAcsNick() {
        return mAcsNick;
    }

    public String getMasServer() {
        return mMasServer;
    }

    public String getQuizServer() {
        return mQuizServer;
    }

    public void setQuizServer(String server) {
        mQuizServer = server;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_QUIZ_SERVER_KEY, server);
    }

    public String getChannelSearchServiceNick() {
        return mChannelSearchServiceNick;
    }

    public String getPublicPersistentChatServiceNick() {
        return mPublicPersistentChatServiceNick;
    }

    public String getContentServer() {
        return mContentServer;
    }

    public void setContentServer(String server) {
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_CONTENT_PRODUCTION_BASE_URL_KEY, server);
        mContentServer = server;
    }

    public String getPlaylistService() {
        return mPlaylistService;
    }

    public void setPlaylistService(String nick) {
        mPlaylistService = nick;
    }

    public String getAvatarThumbUri(String number) {
        return String.format(AVATAR_THUMB_URI, AppController.getInstance().getStorageServer(true, false), number);
    }

    public String getAvatarFullUri(String number) {
        return String.format(AVATAR_FULL_URI, AppController.getInstance().getStorageServer(true, false), number);
    }

    public String getUserAvatarThumbUri(String number) {
        String jid = number != null ? number.toLowerCase() : number;
        return String.format(USER_AVATAR_THUMB_URI, AppController.getInstance().getStorageServer(true, false), jid);
    }

    public String getUserAvatarFullUri(String number) {
        String jid = number != null ? number.toLowerCase() : number;
        return String.format(USER_AVATAR_FULL_URI, AppController.getInstance().getStorageServer(true, false), jid);
    }

    public String getGroupAvatarThumbUri(String number) {
        return String.format(GROUP_AVATAR_THUMB_URI, AppController.getInstance().getStorageServer(true, false), number);
    }

    public String getGroupAvatarFullUri(String number) {
        return String.format(GROUP_AVATAR_FULL_URI, AppController.getInstance().getStorageServer(true, false), number);
    }

    public String getChannelAvatarThumbUri(String number) {
        String jid = number != null ? number.toLowerCase() : number;
        return String.format(CHANNEL_AVATAR_THUMB_URI, AppController.getInstance().getStorageServer(true, false), jid);
    }

    public String getChannelAvatarFullUri(String number) {
        String jid = number != null ? number.toLowerCase() : number;
        return String.format(CHANNEL_AVATAR_FULL_URI, AppController.getInstance().getStorageServer(true, false), jid);
    }

    public String getFeaturedChannelUri(String number) {
        String jid = number != null ? number.toLowerCase() : number;
        return String.format(CHANNEL_FEATURED_URI, AppController.getInstance().getStorageServer(true, false), jid);
    }

    public String getUserChannelSuffix() {
        return mUserChannelSuffix;
    }

    public String getUserCallChannelSuffix() {
        return mUserCallChannelSuffix;
    }

    public String getGroupCallChannelSuffix() {
        return mGroupCallChannelSuffix;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        mUserInfo = userInfo;
    }

    public String getIrmServer() {
        return mIrmServer;
    }

    public int getIrmServerPort() {
        return mIrmServerPort;
    }

    public void setIrmServer(String irmServer, int irmServerPort) {
        mIrmServer = irmServer;
        mIrmServerPort = irmServerPort;
    }

    public void setChannelSearchServiceNick(String nick) {
        mChannelSearchServiceNick = nick;
    }

    public void setPublicPersistentChatServiceNick(String nick) {
        mPublicPersistentChatServiceNick = nick;
    }

    public int getJitterBufferTime() {
        return mJitterBuffer;
    }

    public void setJitterBufferTime(int jitterBuffer) {
        mJitterBuffer = jitterBuffer;
    }

    public boolean isSponsoredEnabled() { return mSponsoredEnabled; }

    public void setSponsoredEnabled(boolean sponsoredEnabled) {
        mSponsoredEnabled = sponsoredEnabled;
    }

    public List<String> getEnvironmentList() {
        return environmentList;
    }

    public int getSelectedEnvironmentPosition() {
        int envSelected = 0;

        Long serverType = MyDatabaseHelper.getInstance().getConfigLongValue(GLOBAL_DB_SERVER_TYPE_KEY);
        if (serverType != null) {
            if (serverType.intValue() != AppController.ServerType.AUTOMATIC.ordinal()) {
                if (serverType.intValue() == AppController.ServerType.USER_DEFINED.ordinal())
                    envSelected = environmentList.size() - 1;
            }
        }

        return envSelected;
    }

    public String getIrmServerProvider(int position) {
        if (position == environmentList.size() - 1) {
            Long serverType = MyDatabaseHelper.getInstance().getConfigLongValue(GLOBAL_DB_SERVER_TYPE_KEY);
            if (serverType != null && serverType.intValue() == AppController.ServerType.USER_DEFINED.ordinal()) {
                return AppController.getInstance().getDefaultIrmServer();
            }
        }

        String resultProductionIrmServer = MyDatabaseHelper.getInstance().getConfigStringValue(GLOBAL_DB_IRM_PRODUCTION_SERVER_KEY);
        if (resultProductionIrmServer != null && !resultProductionIrmServer.isEmpty())
            return resultProductionIrmServer;

        return IRM_SERVER_DEFAULT;
    }

    public int getIrmServerPortProvider(int position) {
        if (position == environmentList.size() - 1) {
            Long serverType = MyDatabaseHelper.getInstance().getConfigLongValue(GLOBAL_DB_SERVER_TYPE_KEY);
            if (serverType != null && serverType.intValue() == AppController.ServerType.USER_DEFINED.ordinal()) {
                return AppController.getInstance().getDefaultIrmServerPort();
            }
        }

        Integer resultProductionIrmServerPort = MyDatabaseHelper.getInstance().getConfigIntValue(GLOBAL_DB_IRM_PRODUCTION_SERVER_PORT_KEY);
        if (resultProductionIrmServerPort != null)
            return resultProductionIrmServerPort;

        return SERVERPORT;
    }

    public String getMasServerProvider(int position) {
        if (position == environmentList.size() - 1)
            return mMasServer;

        return MAS_SERVER_DEFAULT;
    }

    public String getQuizServerProvider(int position) {
        if (position == environmentList.size() - 1)
            return mQuizServer;

        return QUIZ_SERVER_DEFAULT;
    }

    public String getContentServerProvider(int position) {
        if (position == environmentList.size() - 1)
            return mContentServer;

        return CONTENT_SERVER_DEFAULT;
    }

    public String getChannelSearchServiceNick(int position) {
        if (position == environmentList.size() - 1)
            return mChannelSearchServiceNick;

        return NICK_CHANNEL_SERVICES;
    }

    public String getPublicPersistentChatServiceNick(int position) {
        if (position == environmentList.size() - 1)
            return mPublicPersistentChatServiceNick;

        return NICK_CHAT_SERVICES;
    }

    public boolean hasGlassPrivileges() {
        return hasGlassPrivileges;
    }

    public void setHasGlassPrivileges(boolean enabled) {
        hasGlassPrivileges = enabled;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_HAS_GLASS_PRIVILEGES_KEY, Boolean.valueOf(enabled));
    }

    public boolean optimizedForSatelliteNetwork() {
        return optimizeForSat;
    }

    public void optimizeForSatelliteNetwork(boolean enabled) {
        optimizeForSat = enabled;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_OPTIMIZE_FOR_SAT_KEY, Boolean.valueOf(enabled));
    }

    public boolean isBoxEchoFixEnabled() {
        return boxEchoFix;
    }

    public void enableBoxEchoFix(boolean enabled) {
        boxEchoFix = enabled;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_BOX_ECHO_FIX, Boolean.valueOf(enabled));
    }

    public boolean hideCameraPreview() {
        return hideCameraPreview;
    }

    public void hideCameraPreview(boolean enabled) {
        hideCameraPreview = enabled;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_HIDE_CAMERA_PREVIEW, Boolean.valueOf(enabled));
    }

    public int getDefaultOutGain() {
        return defaultOutGain;
    }

    public void setDefaultOutGain(int volume) {
        defaultOutGain = volume;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_DEFAULT_OUT_GAIN, Integer.valueOf(volume));
    }

    public int getDefaultMicGain() {
        return defaultMicGain;
    }

    public void setDefaultMicGain(int volume) {
        defaultMicGain = volume;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_DEFAULT_MIC_GAIN, Integer.valueOf(volume));
    }

    public boolean needStartOnBoot() {
        return startOnBoot;
    }

    public void setStartOnBoot(boolean enabled) {
        startOnBoot = enabled;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_START_ON_BOOT_KEY, Boolean.valueOf(enabled));
    }

    public boolean isOnNetworkChangeCommandEnabled() {
        return onNetworkChangeExecCmdEnabled;
    }

    public boolean isOnInitCommandEnabled() {
        return onInitExecCmdEnabled;
    }

    public String getOnNetworkChangeCommand() {
        return onNetworkChangeCmd.replaceAll("\n", " ").trim();
    }

    public String getOnInitCommand() {
        return onInitCmd.replaceAll("\n", " ").trim();
    }

    public void setOnNetworkChangeCommand(boolean execEnabled, String cmd) {
        onNetworkChangeExecCmdEnabled = execEnabled;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_ON_NW_CHANGE_EXEC_CMD_ENABLED_KEY, Boolean.valueOf(execEnabled));

        onNetworkChangeCmd = cmd.replaceAll("\n", " ").trim();
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_ON_NW_CHANGE_CMD_KEY, cmd);
    }

    public void setOnInitCommand(boolean execEnabled, String cmd) {
        onInitExecCmdEnabled = execEnabled;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_ON_INIT_EXEC_CMD_ENABLED_KEY, Boolean.valueOf(execEnabled));

        onInitCmd = cmd.replaceAll("\n", " ").trim();
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_ON_INIT_CMD_KEY, cmd);
    }

    public boolean isHwDecoderH264Enabled() {
        return hwDecoderH264;
    }

    public boolean isHwDecoderH264Undefined() {
        return MyDatabaseHelper.getInstance().getConfigBooleanValue(GLOBAL_DB_HW_DECODER_H264_KEY) == null;
    }

    public boolean isHwDecoderH265Enabled() {
        return hwDecoderH265;
    }

    public boolean isHwDecoderH265Undefined() {
        return MyDatabaseHelper.getInstance().getConfigBooleanValue(GLOBAL_DB_HW_DECODER_H265_KEY) == null;
    }

    public void setHwDecoderEnabled(VideoCodec codec, boolean enabled) {
        if (codec == VideoCodec.H264) {
            hwDecoderH264 = enabled;
            MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_HW_DECODER_H264_KEY, Boolean.valueOf(enabled));
        } else {
            hwDecoderH265 = enabled;
            MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_HW_DECODER_H265_KEY, Boolean.valueOf(enabled));
        }
    }

    public void setForceEncoder(boolean enabled) {
        this.forceEncoder = enabled;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_FORCE_ENCODER_KEY, Boolean.valueOf(enabled));
    }

    public boolean isForceEncoderOn() {
        return this.forceEncoder;
    }

    public boolean isHwEncoderEnabled() {
        return hwEncoder;
    }

    public boolean isHwEncoderUndefined() {
        return MyDatabaseHelper.getInstance().getConfigBooleanValue(GLOBAL_DB_HW_ENCODER_KEY) == null;
    }

    public void setHwEncoderEnabled(boolean enabled) {
        hwEncoder = enabled;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_HW_ENCODER_KEY, Boolean.valueOf(enabled));

        if (!enabled)
            setCamera2Enabled(false);
    }

    public boolean isCamera2Enabled() {
        return cam2Enabled;
    }

    public void setCamera2Enabled(boolean enabled) {
        this.cam2Enabled = enabled;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_CAMERA_2_KEY, Boolean.valueOf(enabled));
    }

    public VideoCodec getHwEncoderType() {
        return hwEncoderType;
    }

    public void setHwEncoderType(VideoCodec videoCodec) {
        hwEncoderType = videoCodec;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_HW_ENCODER_TYPE_KEY, Integer.valueOf(hwEncoderType.ordinal()));
    }

    public AudioInputType getAudioInputType() {
        return audioInputType;
    }

    public void setAudioInputType(AudioInputType audioInputType) {
        this.audioInputType = audioInputType;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_AUDIO_INPUT_TYPE_KEY, Integer.valueOf(this.audioInputType.ordinal()));
    }

    public long getServerTsDiff() {
        Log.d("TSLOG", "getServerTsDiff - ServerTsDiff: " + mServerTsDiff);
        return mServerTsDiff;
    }

    public void setServerTsDiff(long diff) {
        Log.d("TSLOG", "setServerTsDiff - ServerTsDiff: " + diff);
        mServerTsDiff = diff;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_SERVER_TS_DIFF_KEY, Long.valueOf(mServerTsDiff));
    }

    public int getMaxPktSize() {
        return maxPktSize;
    }

    public void setMaxPktSize(int size) {
        maxPktSize = size;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_MAX_PKT_SIZE_KEY, Integer.valueOf(maxPktSize));
    }

    public boolean isWebchatEnabled() {
        return webchatEnabled;
    }

    public void setWebchatEnabled(boolean enabled) {
        webchatEnabled = enabled;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_WEBCHAT_ENABLED_KEY, Boolean.valueOf(webchatEnabled));
    }

    public boolean sendSecureMessageOnly() {
        return sendSecureMessageOnly;
    }

    public void setSendSecureMessageOnly(boolean enabled) {
        sendSecureMessageOnly = enabled;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_SEND_SECURE_MESSAGE_ONLY_KEY, Boolean.valueOf(sendSecureMessageOnly));
    }

    public boolean[] getAutoDownloadConf(AutoDownload autoDownload){
        switch (autoDownload) {
            case CHAT_WIFI:
                return autoDownloadChatWifi;
            case CHAT_MOBILE:
                return autoDownloadChatMobile;
            case CHANNEL_WIFI:
                return autoDownloadChannelWifi;
            case CHANNEL_MOBILE:
                return autoDownloadChannelMobile;
            default:
                return new boolean[]{false, false, false, false};
        }
    }

    public void setAutoDownloadConf(AutoDownload autoDownload, boolean[] value){
        String dbKey = "";
        switch (autoDownload) {
            case CHAT_WIFI:
                autoDownloadChatWifi = value;
                dbKey = GLOBAL_DB_AUTO_DOWNLOAD_CHAT_WIFI_KEY;
                break;

            case CHAT_MOBILE:
                autoDownloadChatMobile = value;
                dbKey = GLOBAL_DB_AUTO_DOWNLOAD_CHAT_MOBILE_KEY;
                break;

            case CHANNEL_WIFI:
                autoDownloadChannelWifi = value;
                dbKey = GLOBAL_DB_AUTO_DOWNLOAD_CHANNEL_WIFI_KEY;
                break;

            case CHANNEL_MOBILE:
                autoDownloadChannelMobile = value;
                dbKey = GLOBAL_DB_AUTO_DOWNLOAD_CHANNEL_MOBILE_KEY;
                break;
        }

        if (!dbKey.isEmpty()) {
            String str = "";
            for (boolean s: value) {
                str = str.concat(String.format(Locale.ENGLISH, "%b ", s));
            }

            str = str.trim();
            MyDatabaseHelper.getInstance().setConfigValue(dbKey, str);
        }
    }

    public boolean canDownloadAttachment(Context context, ChatMessage chatMessage) {
        if (!Permission.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE))
            return false;

        NotificationParams.NotificationMediaType notificationMediaType;
        if (chatMessage.isChannelMessage() && chatMessage.isMyMessage()) {
            return true;
        }

        notificationMediaType = NotificationParams.NotificationMediaType.fromInt(chatMessage.getType());
        int index = -1;
        boolean isWifi =  false;

        switch (notificationMediaType) {
            case NOTIFICATION_MEDIA_TYPE_IMAGE:
                index = AttachmentType.IMAGES.ordinal();
                break;

            case NOTIFICATION_MEDIA_TYPE_AUDIO:
                index = AttachmentType.AUDIO.ordinal();
                break;

            case NOTIFICATION_MEDIA_TYPE_VIDEO:
                index = AttachmentType.VIDEO.ordinal();
                break;

            case NOTIFICATION_MEDIA_TYPE_FILE:
                index = AttachmentType.DOCUMENTS.ordinal();
                break;
        }

        if (index < 0) {
            return false;
        }

        // Ethernet counts as Wi-Fi; no active network counts as mobile
        try {
            final ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            final boolean connected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();
            isWifi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
            isWifi = isWifi || activeNetwork.getType() == ConnectivityManager.TYPE_ETHERNET;
        } catch (Exception ignore) { }

        try {
            if (!isWifi && chatMessage.isChannelMessage()) {
                return autoDownloadChannelMobile[index];
            } else if (!isWifi && !chatMessage.isChannelMessage()) {
                return autoDownloadChatMobile[index];
            } else if (isWifi && chatMessage.isChannelMessage()) {
                return autoDownloadChannelWifi[index];
            } else if (isWifi && !chatMessage.isChannelMessage()) {
                return autoDownloadChatWifi[index];
            }
        } catch (Exception ignore) { }
        return false;
    }

    public boolean canDownloadAttachment(Context context, NotificationParams notificationParams) {
        return canDownloadAttachment(context, new ChatMessage(notificationParams));
    }

    public boolean isTv() {
        return isTv;
    }

    public boolean isGlass() {
        return isGlass;
    }

    public static boolean IsFlavor(String flavor) { return "iptvBox".equalsIgnoreCase(flavor); }

    public int getGroupMembersLimit() {
        return groupMembersLimit;
    }

    public void setGroupMembersLimit(int groupMembersLimit) {
        this.groupMembersLimit = groupMembersLimit;
    }

    public static boolean IsTv() { return true; }

    public static boolean IsGlass() { return false; }

    public static boolean ApiVersionSupportEncoder() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    public static boolean IsChangeAccountEnabled() {
        return true;
    }

    public static boolean IsMultiLoginEnabled() { return true; }

    public static boolean IsMobileModeEnabled() { return false; }

    public static boolean checkCodecAvailable(String codecName, boolean isEncoder) {
        if (ApiVersionSupportEncoder()) {

            final List<String> BUGGY_HW_ENCODERS = new ArrayList<>();
            // Hardware encoders excluded from the availability check
            BUGGY_HW_ENCODERS.add("OMX.rk.video_encoder.hevc");

            final List<String> BUGGY_HW_DECODERS = new ArrayList<>();

            MediaCodecInfo[] codecInfos;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
                codecInfos = codecList.getCodecInfos();
            } else {
                int numCodecs = MediaCodecList.getCodecCount();
                codecInfos = new MediaCodecInfo[numCodecs];
                for (int i = 0; i < numCodecs; i++) {
                    codecInfos[i] = MediaCodecList.getCodecInfoAt(i);
                }
            }

            for (int i = 0; i < codecInfos.length; i++) {
                try {
                    Logger.log("MediaCodecDecoder", codecInfos[i].getName());
                } catch (Exception e){
                    Log.d("MediaCodecDecoder", codecInfos[i].getName());
                }

                for (String type: codecInfos[i].getSupportedTypes()) {
                    try {
                        Logger.log("MediaCodecDecoder", "  ==> type: " + type);
                    } catch (Exception e){
                        Log.d("MediaCodecDecoder", "  ==> type: " + type);
                    }

                    if (isEncoder) {
                        if (codecInfos[i].isEncoder()
                                && type.equalsIgnoreCase(codecName)
                                && !BUGGY_HW_ENCODERS.contains(codecInfos[i].getName())) {
                            return true;
                        }
                    } else {
                        if (!codecInfos[i].isEncoder()
                                && type.equalsIgnoreCase(codecName)
                                && !BUGGY_HW_DECODERS.contains(codecInfos[i].getName())) {
                            return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    public void setEligibleForSponsor(boolean result) {
        isEligibleForSponsor = result;
    }

    public boolean isEligibleForSponsor() {
        return isEligibleForSponsor;
    }

    public int getLivesCount() {
        Log.d("LIVESLOG", "getLivesCount: " + lives);
        return lives;
    }

    public void setLivesCount(int count) {
        Log.d("LIVESLOG", "setLivesCount: " + count);
        lives = count;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_LIVES_KEY, Integer.valueOf(lives));
    }

    public boolean canInviteForLife() {
        return false;
    }

    public String getLocation() {
        JSONArray jsonLocation = new JSONArray();

        if (getUserInfo().isSharingLocation() && mLastLatitude != 0 && mLastLongitude != 0) {
            try {
                jsonLocation.put(mLastLongitude);
                jsonLocation.put(mLastLatitude);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonLocation.toString();
    }

    public void setLastLocation(double latitude, double longitude) {
        mLastLatitude = latitude;
        mLastLongitude = longitude;
        mLastLocationTime = System.currentTimeMillis();

        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_LAST_LOCATION_TIME_KEY, Long.valueOf(mLastLocationTime));
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_LAST_LOCATION_LONGITUDE_KEY, Double.valueOf(mLastLongitude));
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_LAST_LOCATION_LATITUDE_KEY, Double.valueOf(mLastLatitude));
    }

    public void resetLocationTime(){
        mLastLocationTime = 0;
    }

    public boolean needRequestLocation() {
        if (mLastLatitude == 0 && mLastLongitude == 0 && mLastLocationTime == 0)
            return true;

        long time = mLastLocationTime + LOCATION_UPDATE_INTERVAL_MS;
        return System.currentTimeMillis() > time;
    }

    public boolean needUpdateLocation(double newLatitude, double newLongitude) {
        if (newLatitude == 0 && newLongitude == 0 && mLastLatitude != 0 && mLastLongitude != 0)
            return true;

        if ((newLatitude != 0 || newLongitude != 0) && (mLastLatitude == 0 && mLastLongitude == 0 && mLastLocationTime == 0))
            return true;

        long time = mLastLocationTime + LOCATION_UPDATE_INTERVAL_MS;

        if (System.currentTimeMillis() > time) {
            Location locationA = new Location("new location");
            locationA.setLatitude(newLatitude);
            locationA.setLongitude(newLongitude);

            Location locationB = new Location("cur location");
            locationB.setLatitude(mLastLatitude);
            locationB.setLongitude(mLastLongitude);

            // Differente that are too short doesn't need to update location
            return locationA.distanceTo(locationB) > 1000; // Distance bigger than 1 km (minimum to update)
        }

        return false;
    }

    public void setPushToken(String token) {
        if (LoginDatabaseHelper.getInstance().hasActiveLogin()) {
            mPushToken = token;
            MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_PUSH_TOKEN_KEY, mPushToken);
        }
    }

    public String getPushToken() {
        return mPushToken;
    }

    public void setLastTab(int tab) {
        mLastTab = tab;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_LAST_TAB, Integer.valueOf(mLastTab));
    }

    public int getLastTab() {
        return mLastTab;
    }

    public void setLastChannelCategory(String category) {
        mLastChannelCategory = category;
        MyDatabaseHelper.getInstance().setConfigValue(GLOBAL_DB_LAST_CATEGORY, mLastChannelCategory);
    }

    public String getLastChannelCategory() {
        return mLastChannelCategory;
    }

    public PorterDuffColorFilter getNoticeBubbleColorFilter() {
        return noticeBubbleColorFilter;
    }

    public PorterDuffColorFilter getDefaultBubbleColorFilter() {
        return defaultBubbleColorFilter;
    }

    public int getNoticeBgColor() {
        return noticeBgColor;
    }

    public int getDefaultBgColor() {
        return defaultBgColor;
    }

    public void setCanInviteForLife(boolean status) {
        canInviteForLife = status;
    }

    public void setIrmServerList(JSONArray irmList) {
        irmServers.clear();

        for (int i = 0; i < irmList.length(); i++) {
            String host = irmList.optString(i, "").trim();
            if (!host.isEmpty())
                irmServers.add(host);
        }
    }

    public String randomIrmServer() {
        if (irmServers.isEmpty())
            return "";

        lastIrmServerIdx = new Random().nextInt(irmServers.size());
        return irmServers.get(lastIrmServerIdx);
    }

    public String getNextIrmServer() {
        if (irmServers.isEmpty())
            return "";

        lastIrmServerIdx++;
        if (lastIrmServerIdx >= irmServers.size())
            lastIrmServerIdx = 0;

        return irmServers.get(lastIrmServerIdx);
    }

    public boolean isValidIrmServer(String host) {
        if (irmServers.isEmpty())
            return false;

        for (String s: irmServers) {
            if (s.equalsIgnoreCase(host)) {
                return true;
            }
        }

        return false;
    }

    public static boolean IsGlobalDbConfig(String key) {
        switch (key) {
            case AppSettings.GLOBAL_DB_IRM_SERVER_KEY:
            case AppSettings.GLOBAL_DB_IRM_SERVER_PORT_KEY:
            case AppSettings.GLOBAL_DB_IRM_PRODUCTION_SERVER_KEY:
            case AppSettings.GLOBAL_DB_IRM_PRODUCTION_SERVER_PORT_KEY:
            case AppSettings.GLOBAL_DB_CONTENT_PRODUCTION_BASE_URL_KEY:
            case AppSettings.GLOBAL_DB_MAS_SERVER_KEY:
            case AppSettings.GLOBAL_DB_QUIZ_SERVER_KEY:
            case AppSettings.GLOBAL_DB_CONTENT_SERVER_KEY:
            case AppSettings.GLOBAL_DB_CSS_NICK_KEY:
            case AppSettings.GLOBAL_DB_PPCS_NICK_KEY:
            case AppSettings.GLOBAL_DB_SERVER_TYPE_KEY:
            case AppSettings.GLOBAL_DB_OPTIMIZE_FOR_SAT_KEY:
            case AppSettings.GLOBAL_DB_START_ON_BOOT_KEY:
            case AppSettings.GLOBAL_DB_HW_DECODER_H264_KEY:
            case AppSettings.GLOBAL_DB_HW_DECODER_H265_KEY:
            case AppSettings.GLOBAL_DB_HW_ENCODER_KEY:
            case AppSettings.GLOBAL_DB_CAMERA_2_KEY:
            case AppSettings.GLOBAL_DB_MAX_PKT_SIZE_KEY:
            case AppSettings.GLOBAL_DB_AUDIO_INPUT_TYPE_KEY:
            case AppSettings.GLOBAL_DB_HW_ENCODER_TYPE_KEY:
            case AppSettings.GLOBAL_DB_FORCE_DEBUG:
                return true;
        }

        return false;
    }
}
