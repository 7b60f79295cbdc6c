package tv.ip.my.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.data.BuilderAppender;
import tv.ip.box.R;
import tv.ip.my.activities.ChannelActivity;
import tv.ip.my.activities.RoomActivity;
import tv.ip.my.cloudStream.RealmApiClient;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.database.UserDatabaseHelper;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.util.FileUtils;

public final class SettingsStore {

	// time constants
	public static final long ONE_HOUR_MILLIS       = TimeUnit.MINUTES.toMillis(60);
	public static final long TEN_MINUTES_MILLIS    = TimeUnit.MINUTES.toMillis(10);
	public static final long ONE_MINUTE_MILLIS     = TimeUnit.SECONDS.toMillis(60);
	public static final long TWO_SECONDS_MILLIS    = TimeUnit.SECONDS.toMillis(2);

	/** Engine chat messages that start with this character are CTCP commands. */
	public static final char CTCP_MARKER = '\u0001';

	public static final int DEFAULT_SERVER_PORT = 15000;
	public static final int DEFAULT_ALT_PORT_MODE = 2;
	public static final int DEFAULT_RETRY_COUNT = 15;

	public static final int DEFAULT_MAX_ITEMS = 5;
	public static final int DEFAULT_MIN_ITEMS = 1;

	public String apiBaseUrl;
	public String apiBaseUrlSecure;
	public String acsNick;

	public String serverHost;
	public String serverHostDefault;
	public int serverPort;
	public int serverPortAlt;
	public int serverMode;

	public String staticBaseUrl;
	public String appName;

	// device tag contains version name + version code
	public String deviceTag;

	// user info
	public UserConfig userInfo;
	public boolean disableSendAttachments = false;
	public boolean disableLeaveGroup = false;
	public boolean disableEditProfile = false;
	public boolean groupMessagesEnabled = false;
	public String userRole = "user";
	public RealmApiClient userRoleInfo = null;

	// user branding items
	public String customEncodedLogo = null;

	public String realm;

	// settings
	public int messagesPerDay = -1000;
	public boolean hasGlassPrivileges = false;
	public boolean optimizeForSat = false;
	// channel nick
	public String cssNick;
	// push nick
	public String ppcsNick;
	// group nick
	public String roomNick;
	public String playlistService;
	// special user (@tvtuner)
	public boolean isSpecialUser = false;
	public boolean boxEchoFix = false;
	// video options
	public boolean hideCameraPreview = false;
	public boolean startOnBoot = false;
	// command options
	public boolean execOnNetworkChange = false;
	public boolean execOnInit = false;
	public String onNwChangeCmd = "";
	public String onInitCmd = "";
	public int defaultMicGain = 80;
	public int defaultOutGain = 80;
	public boolean satSupported = false;
	public boolean hwEncoderSupported = false;
	public boolean hwEncoderV4 = false;
	// hw decoder
	public boolean hwDecoderAvc = false;
	public boolean hwDecoderHevc = false;
	// force encoder type
	public boolean forceEncoder = false;
	// hw encoder camera2 support
	public boolean camera2Enabled = false;
	// web chat
	public boolean webChatEnabled = false;
	// auto download chat files
	public boolean[] autoDownloadChatWifi = {false, false, false, false};
	public boolean[] autoDownloadChatMobile = {false, false, false, false};
	// auto download channel files
	public boolean[] autoDownloadChannelWifi = {false, false, false, false};
	public boolean[] autoDownloadChannelMobile = {false, false, false, false};
	public int audioInputType = 1;
	public int hwEncoderType = 1;
	// time difference between server and local clocks
	public long serverTsDiff = 0;
	// maximum rtp packet size
	public int maxPacketSize = 0;

	// internal state
	public boolean initialized = false;
	public int livesCount = 0;
	public double latitude = 0;
	public double longitude = 0;
	public long lastLocationTime = 0;
	public String pushToken = "";
	public String snsPushToken = "";
	public int lastTab = 1;
	public String lastCategory = null;
	public final HashSet snsTopics = new HashSet();
	public boolean csmChannelEnabled = false;
	public boolean csmRoomEnabled = false;
	public boolean avconfChannelEnabled = false;
	public boolean avconfRoomEnabled = false;

	public String webViewUrl = null;

	// cached tokens and urls
	public String webToken = null;
	public String authToken = null;
	/**
	 * After initSettings the keys of externalTokens are a subset of this set.
	 */
	public final HashSet knownTokens = new HashSet();
	public final HashMap externalTokens = new HashMap();
	public String tmsUrl = null;
	public String csmUrl = null;
	public String feedUrl = null;
	public String nickSuffix = null;

	public int maxBitrate = 256;
	public int maxWidth = 200;

	// settings for messages per day limits
	public int messagePerDayLimit = -1;

	// call and chat options
	public boolean silentReject = false;
	public boolean hideInitial = false;
	public boolean manualRefresh = false;
	public boolean openChat = false;

	// server selection options (automatic / manual)
	public final ArrayList roleNames = new ArrayList();

	// cached whitelist domains
	public List whiteListDomains = null;
	public ArrayList commonDomains = null;

	// server acquire
	public final List serverList;
	/**
	 * serverIndex is the entry returned last, and serverAttempts counts picks since the last fall
	 * back to serverHostDefault.
	 */
	public int serverIndex;
	public int serverAttempts;

	// chat message themed backgrounds
	public PorterDuffColorFilter noticeLightFilter;
	public PorterDuffColorFilter receivedLightFilter;
	public PorterDuffColorFilter sentLightFilter;

	public PorterDuffColorFilter noticeDarkFilter;
	public PorterDuffColorFilter receivedDarkFilter;
	public PorterDuffColorFilter sentDarkFilter;

	/**
	 * Fields here are filled before initSettings runs, which builds URLs from appName and reads
	 * userInfo. An exception in this block skips the remaining assignments, but initSettings still
	 * runs.
	 */
	public SettingsStore(Application application) {
		serverList = Collections.synchronizedList(new ArrayList());
		serverIndex = 0;
		serverAttempts = 0;

		try {
			// E.g. version name "1.2" and code 34 give "1.2+34-irmmobile".
			deviceTag = FileUtils.getVersionName(application) + "+" + FileUtils.getVersionCode(application) + "-irmmobile";

			userInfo = UserDatabaseHelper.instance.getActiveUser();
			realm = ChatDatabase.instance.getStringSetting("GLOBAL_DB_CUSTOM_REALM_KEY");
			// default values
			appName = application.getString(R.string.app_name_id);
			playlistService = "playlistsrv";
			cssNick = "css";
			ppcsNick = "ppcs";
			roomNick = "room";

			// formatted but not stored
			String.format("iptv-mobile(%s/%s)-android/%s", getRealmOrAppName(), deviceTag, Build.MODEL + "/" + Build.VERSION.RELEASE);

			maxWidth = 200;
			messagePerDayLimit = -1;

			roleNames.add(application.getString(R.string.automatic));
			roleNames.add(application.getString(R.string.choose_manually));

			satSupported = true;
			hwEncoderSupported = true;

			// current supported themes light/dark
			noticeLightFilter = new PorterDuffColorFilter(ContextCompat.getColor(application, R.color.chat_notice_bg_light_filter), PorterDuff.Mode.MULTIPLY);
			receivedLightFilter = new PorterDuffColorFilter(ContextCompat.getColor(application, R.color.chat_received_bg_light_filter), PorterDuff.Mode.MULTIPLY);
			sentLightFilter = new PorterDuffColorFilter(ContextCompat.getColor(application, R.color.chat_sent_bg_light_filter), PorterDuff.Mode.MULTIPLY);
			noticeDarkFilter = new PorterDuffColorFilter(ContextCompat.getColor(application, R.color.chat_notice_bg_dark_filter), PorterDuff.Mode.MULTIPLY);
			receivedDarkFilter = new PorterDuffColorFilter(ContextCompat.getColor(application, R.color.chat_received_bg_dark_filter), PorterDuff.Mode.MULTIPLY);
			sentDarkFilter = new PorterDuffColorFilter(ContextCompat.getColor(application, R.color.chat_sent_bg_dark_filter), PorterDuff.Mode.MULTIPLY);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Runs last so stored values override the defaults set above.
		initSettings();
	}

	public static boolean isDarkMode(ContextWrapper contextWrapper) {
		try {
			// Any failure reading the configuration counts as light mode.
			int configNightModeFlag = contextWrapper.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
			if (configNightModeFlag == Configuration.UI_MODE_NIGHT_YES) return true;
		} catch (Exception e) {
			// ignored
		}
		return false;
	}

	/**
	 * The transport suffix is stripped first, then the resource suffix. String.replace removes
	 * every occurrence of that suffix, not only the trailing one. A null nick comes back as null
	 * through the ignored exception.
	 */
	public static String stripThirdPartSuffix(Context context, String nick) {
		String result = stripPlatformSuffix(nick);
		try {
			String suffix = context.getString(R.string.nick_third_part_suffix);
			if (result.endsWith(suffix)) {
				result = result.replace(suffix, "");
			}
		} catch (Exception e) {
			// ignored
		}
		return result;
	}

	/**
	 * "-web" is tested before the shorter suffixes. "alice-web" gives "alice" and "bob-s" gives
	 * "bob". Null, empty or unsuffixed values come back unchanged.
	 */
	public static String stripPlatformSuffix(String suffix) {
		if (suffix != null && !suffix.isEmpty()) {
			if (suffix.endsWith("-web")) {
				return BuilderAppender.trimEnd(suffix, 4, 0);
			} else if (suffix.endsWith("-s") || suffix.endsWith("-b")) {
				return BuilderAppender.trimEnd(suffix, 2, 0);
			}
		}
		return suffix;
	}

	// keys of global settings
	public static boolean isKnownSettingKey(String key) {
		// Any new key meant to count as global must be listed here. A null key throws
		// NullPointerException because switch on a String dereferences it.
		switch (key) {
			case "content_server_key":
			case "hw_encoder_type_v2_key":
			case "server_type_key":
			case "css_nick_key":
			case "hw_encoder_v4_key":
			case "sip_production_server_key":
			case "sip_production_server+_port_key":
			case "camera_2_key":
			case "audio_input_type_key":
			case "irm_server_port_key":
			case "max_pkt_size_key":
			case "start_on_boot_key":
			case "ppcs_nick_key":
			case "GLOBAL_DB_ACS_NICK_KEY":
			case "content_production_base_url_key":
			case "default_tx_profile_isx_key":
			case "quiz_server":
			case "GLOBAL_DB_LAST_APP_VERSION_KEY":
			case "mas_server":
			case "optimize_for_sat_key":
			case "GLOBAL_DB_CUSTOM_REALM_KEY":
			case "sip_server":
			case "hw_decoder_avc_v3_key":
			case "GLOBAL_DB_IRM_SERVER_LIST_KEY":
			case "hw_decoder_hevc_v3_key":
				return true;
			default:
				return false;
		}
	}

	// room or channel activity on top
	public static boolean isInRoomOrChannelActivity() {
		try {
			final Activity top = ChatController.instance.activity;
			if (top instanceof RoomActivity) {
				return true;
			} else if (top instanceof ChannelActivity) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static String getChannelAvatarUrl(String name) {
		// Channel names are lowercased with the default locale, while group names are used as
		// given. A null name prints as "null".
		name = name != null ? name.toLowerCase() : name;
		return String.format("%s/avatars/channel/%s/full.jpeg", ChatController.instance.getBaseUrl(), name);
	}

	// returns the current language tag if it is one of the given tags
	public static String getMatchingLanguageTag(String... tags) {
		try {
			// The match is exact and case-sensitive against the full tag, e.g. "pt-BR". No match
			// or no tags returns null.
			final String langTag = Locale.getDefault().toLanguageTag();
			for (String tag : tags) {
				if (langTag.equals(tag)) {
					return langTag;
				}
			}
		} catch (Exception e) {
			// ignored
		}
		return null;
	}

	public static String getFeaturedChannelImageUrl(String name) {
		name = name != null ? name.toLowerCase() : name;
		return String.format("%s/featured/channel/%s/full.jpeg", ChatController.instance.getBaseUrl(), name);
	}

	public static String getGroupAvatarUrl(String name) {
		return String.format("%s/avatars/group/%s/full.jpeg", ChatController.instance.getBaseUrl(), name);
	}

	public static String getGroupAvatarThumbUrl(String name) {
		return String.format("%s/avatars/group/%s/thumb.jpeg", ChatController.instance.getBaseUrl(), name);
	}

	/**
	 * Only an empty name returns the fallback. A non-empty name with no matching drawable returns
	 * 0 from getIdentifier, and a null name throws.
	 */
	public static int getDrawableId(int fallback, Context context, String name) {
		return !name.isEmpty()
				? context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + name, null, null) : fallback;
	}

	public static String getStringByName(Context context, String fallback, String name) {
		try {
			if (!name.isEmpty()) {
				int identifier = context.getResources()
						.getIdentifier(context.getPackageName() + ":string/" + name, null, null);
				// getIdentifier returns 0 when no such string exists, leaving the fallback.
				if (identifier > 0) {
					fallback = context.getString(identifier);
				}
			}
		} catch (Exception e) {
			// ignored
		}
		return fallback;
	}

	public final String getNetworkChangeCommand() {
		// Newlines become spaces so the command runs as one line. The stored text keeps them.
		return onNwChangeCmd.replaceAll("\n", " ").trim();
	}

	public final String getRealmOrAppName() {
		return realm == null ? appName : realm;
	}

	public final String getTopicName(String nick) {
		if (nick != null && !nick.isEmpty()) {
			// The topic is kind, realm or appName, then nick. With appName "tv", no realm and nick
			// "news" it gives "channel.tv.news", or "room.tv.news" when isSuffixLmn holds.
			return (ChatController.isSuffixLmn(nick) ? "room" : "channel").concat(".").concat(getRealmOrAppName()).concat(".").concat(nick);
		}
		return null;
	}

	public final String getRoomUrl(String room) {
		// The auth token is appended before the room, so the URL reads ?auth_token=...&room=...;
		// Uri.Builder encodes both values.
		String url = tmsUrl;
		if (url != null && authToken != null) {
			url = Uri.parse(url).buildUpon().appendQueryParameter("auth_token", authToken).toString();
		}
		if (url != null) {
			return Uri.parse(url).buildUpon().appendQueryParameter("room", room).toString();
		}
		return null;
	}

	public final String getUserAvatarUrl(String nick) {
		if (isReadOnly()) return "";
		if (nick != null) {
			// Lowercasing first lets "-WEB" style suffixes match, so "Alice-WEB" becomes "alice".
			nick = stripPlatformSuffix(nick.toLowerCase());
		}
		return String.format("%s/avatars/user/%s/full.jpeg", ChatController.instance.getBaseUrl(), nick);
	}

	public final String getUserThumbUrl(String nick) {
		if (isReadOnly()) return "";
		if (nick != null) {
			nick = stripPlatformSuffix(nick.toLowerCase());
		}
		return String.format("%s/avatars/user/%s/thumb.jpeg", ChatController.instance.getBaseUrl(), nick);
	}

	public final String getUserAgent() {
		final String model = Build.MODEL;
		// Locale.ENGLISH keeps %d in ASCII digits. With appName "tv", role "user", release "13"
		// and model "Pixel 7" the result is "iptv-android.0.19.120.877 tv user android.13 pixel7".
		// Model spaces are removed before other characters turn into dots.
		return String.format(Locale.ENGLISH, "iptv-android.%s.%d %s %s android.%s %s",
				"0.19.120",
				877,
				getRealmOrAppName(),
				userRole,
				Build.VERSION.RELEASE.replaceAll("[^a-zA-Z0-9.]", "."),
				model != null ? model.replaceAll(" ", "").replaceAll("[^a-zA-Z0-9.]", ".") : "").toLowerCase();
	}

	public final RealmApiClient getUserRoleInfoOrDefault() {
		// Without cached info a new object is built on each call and is not kept.
		return userRoleInfo != null ? userRoleInfo : new RealmApiClient(getRealmOrAppName(), userRole);
	}

	public final List getWebViewWhitelist() {
		// Only a successful load is cached. A failure returns a new empty list and the next call
		// retries.
		if (whiteListDomains != null) {
			return whiteListDomains;
		}
		try {
			final String[] whiteListArray = ChatController.instance.application.getResources().getStringArray(R.array.webview_whitelist_hosts);
			// Arrays.asList is fixed-size, so it is copied to let entries be added or removed.
			whiteListDomains = Collections.synchronizedList(new ArrayList(Arrays.asList(whiteListArray)));
			return whiteListDomains;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList();
	}

	public final void initSettings() {
		try {
			apiBaseUrl = String.format("https://%s-api.streaming.example", appName);
			apiBaseUrlSecure = String.format("https://%s-api.streaming.example", appName);
			serverHostDefault = String.format("%s-server.streaming.example", appName);
			staticBaseUrl = String.format("https://%s-static.streaming.example", appName);
			acsNick = "acs";

			serverHost = serverHostDefault;
			serverPort = DEFAULT_SERVER_PORT;
			serverMode = 1;

			// internal state
			initialized = false;
			livesCount = 0;
			latitude = 0;
			longitude = 0;
			lastLocationTime = 0;
			pushToken = "";
			snsPushToken = "";
			lastTab = 1;
			lastCategory = null;

			// auxiliary services nicknames, may be overridden below
			playlistService = "playlistsrv";
			cssNick = "css";
			ppcsNick = "ppcs";
			roomNick = "room";

			// server list
			String list = ChatDatabase.getInstance().getStringSetting("GLOBAL_DB_IRM_SERVER_LIST_KEY");
			if (list != null) {
				try {
					JSONArray json = new JSONArray(list);
					setIrmServerList(json, false);
				} catch (Exception e) {
					// ignored
				}
			}

			String sipServer = ChatDatabase.getInstance().getStringSetting("sip_server");
			Integer sipServerPort = ChatDatabase.getInstance().getIntegerSetting("irm_server_port_key");
			String apiServer = ChatDatabase.getInstance().getStringSetting("mas_server");
			String quizServer = ChatDatabase.getInstance().getStringSetting("quiz_server");
			String contentServer = ChatDatabase.getInstance().getStringSetting("content_server_key");
			String cssVersion = ChatDatabase.getInstance().getStringSetting("css_nick_key");
			String ppcsVersion = ChatDatabase.getInstance().getStringSetting("ppcs_nick_key");
			String roomVersion = ChatDatabase.getInstance().getStringSetting("GLOBAL_DB_ROOM_NICK_KEY_KEY");
			String acsVersion = ChatDatabase.getInstance().getStringSetting("GLOBAL_DB_ACS_NICK_KEY");
			Long newServerType = ChatDatabase.getInstance().getLongSetting("server_type_key");
			String sipProdServer = ChatDatabase.getInstance().getStringSetting("sip_production_server_key");
			Integer sipProdServerPort = ChatDatabase.getInstance().getIntegerSetting("sip_production_server+_port_key");

			// A nonzero server type uses sip_server and irm_server_port_key. Zero or unset is
			// production, which prefers the production host and port and falls back to sip_server
			// and its port. serverPortAlt follows serverPort only when some port setting exists;
			// otherwise it keeps its previous value.
			if (newServerType != null && newServerType.intValue() != 0) {
				if (sipServer != null && !sipServer.isEmpty()) {
					serverHost = sipServer;
					serverHostDefault = sipServer;
				}
				if (sipServerPort != null) {
					serverPort = sipServerPort;
					serverPortAlt = serverPort;
				}
			} else {
				// production
				if (sipProdServer != null && !sipProdServer.isEmpty()) {
					serverHost = sipProdServer;
					serverHostDefault = sipProdServer;
				} else if (sipServer != null && !sipServer.isEmpty()) {
					serverHost = sipServer;
					serverHostDefault = sipServer;
				}
				if (sipProdServerPort != null) {
					serverPort = sipProdServerPort;
					serverPortAlt = serverPort;
				} else if (sipServerPort != null) {
					serverPort = sipServerPort;
					serverPortAlt = serverPort;
				}
			}

			// The API server override applies only outside production, and spaces are removed. The
			// quiz server below applies in every mode.
			if (newServerType != null && newServerType.intValue() != 0 && apiServer != null && !apiServer.isEmpty()) {
				apiBaseUrl = apiServer.replace(" ", "");
			}
			if (quizServer != null && !quizServer.isEmpty()) {
				apiBaseUrlSecure = quizServer.replace(" ", "");
			}

			if (newServerType != null && newServerType.intValue() != 0) {
				if (contentServer != null && !contentServer.isEmpty()) {
					staticBaseUrl = contentServer;
				}
			} else {
				String contentProd = ChatDatabase.getInstance().getStringSetting("content_production_base_url_key");
				if (contentProd != null && !contentProd.isEmpty()) {
					staticBaseUrl = contentProd;
				}
			}

			if (cssVersion != null && !cssVersion.isEmpty()) {
				cssNick = cssVersion;
			}
			if (ppcsVersion != null && !ppcsVersion.isEmpty()) {
				ppcsNick = ppcsVersion;
			}
			if (roomVersion != null && !roomVersion.isEmpty()) {
				roomNick = roomVersion;
			}
			if (acsVersion != null && !acsVersion.isEmpty()) {
				acsNick = acsVersion;
			}

			// Unset settings default to false except optimizeForSat, startOnBoot,
			// disableEditProfile and both avconf flags, which default to true.
			Boolean optimizeForSat = ChatDatabase.getInstance().getBooleanSetting("optimize_for_sat_key");
			if (optimizeForSat != null) {
				this.optimizeForSat = optimizeForSat.booleanValue();
			} else {
				this.optimizeForSat = true;
			}

			Boolean boxEchoFix = ChatDatabase.getInstance().getBooleanSetting("box_echo_fix");
			if (boxEchoFix != null) {
				this.boxEchoFix = boxEchoFix.booleanValue();
			} else {
				this.boxEchoFix = false;
			}

			// camera video preview option
			Boolean hideCameraPreview = ChatDatabase.getInstance().getBooleanSetting("hide_camera_preview_key");
			if (hideCameraPreview != null) {
				this.hideCameraPreview = hideCameraPreview.booleanValue();
			} else {
				this.hideCameraPreview = false;
			}

			// default mic gain
			Integer defaultMicGain = ChatDatabase.getInstance().getIntegerSetting("default_mic_gain_key");
			if (defaultMicGain != null) {
				this.defaultMicGain = defaultMicGain.intValue();
			} else {
				this.defaultMicGain = 80;
			}

			// default out gain
			Integer defaultOutGain = ChatDatabase.getInstance().getIntegerSetting("default_out_gain_key");
			if (defaultOutGain != null) {
				this.defaultOutGain = defaultOutGain.intValue();
			} else {
				this.defaultOutGain = 80;
			}

			Boolean hasGlassPrivilegesEnabled = ChatDatabase.getInstance().getBooleanSetting("has_glass_privileges_key");
			if (hasGlassPrivilegesEnabled != null) {
				this.hasGlassPrivileges = hasGlassPrivilegesEnabled.booleanValue();
			} else {
				this.hasGlassPrivileges = false;
			}

			Boolean startOnBoot = ChatDatabase.getInstance().getBooleanSetting("start_on_boot_key");
			if (startOnBoot != null) {
				this.startOnBoot = startOnBoot.booleanValue();
			} else {
				this.startOnBoot = true;
			}

			// command on network change
			Boolean onNwChangeExecCmdEnabled = ChatDatabase.getInstance().getBooleanSetting("GLOBAL_DB_ON_NW_CHANGE_EXEC_CMD_ENABLED_KEY");
			if (onNwChangeExecCmdEnabled != null) {
				this.execOnNetworkChange = onNwChangeExecCmdEnabled.booleanValue();
			} else {
				this.execOnNetworkChange = false;
			}
			String onNwChangeCmd = ChatDatabase.getInstance().getStringSetting("GLOBAL_DB_ON_NW_CHANGE_CMD_KEY");
			if (onNwChangeCmd != null) {
				this.onNwChangeCmd = onNwChangeCmd;
			} else {
				this.onNwChangeCmd = "";
			}

			// command on init
			Boolean onInitExecCmdEnabled = ChatDatabase.getInstance().getBooleanSetting("GLOBAL_DB_ON_INIT_EXEC_CMD_ENABLED_KEY");
			if (onInitExecCmdEnabled != null) {
				this.execOnInit = onInitExecCmdEnabled.booleanValue();
			} else {
				this.execOnInit = false;
			}
			String onInitCmd = ChatDatabase.getInstance().getStringSetting("GLOBAL_DB_ON_INIT_CMD_KEY");
			if (onInitCmd != null) {
				this.onInitCmd = onInitCmd;
			} else {
				this.onInitCmd = "";
			}

			// These flags keep their current value when unset instead of being reset.
			Boolean hwDecoderAvcEnabled = ChatDatabase.getInstance().getBooleanSetting("hw_decoder_avc_v3_key");
			if (hwDecoderAvcEnabled != null) {
				hwDecoderAvc = hwDecoderAvcEnabled.booleanValue();
			}

			Boolean hwDecoderHevcEnabled = ChatDatabase.getInstance().getBooleanSetting("hw_decoder_hevc_v3_key");
			if (hwDecoderHevcEnabled != null) {
				hwDecoderHevc = hwDecoderHevcEnabled.booleanValue();
			}

			Boolean hwEncoderV4Enabled = ChatDatabase.getInstance().getBooleanSetting("hw_encoder_v4_key");
			if (hwEncoderV4Enabled != null) {
				hwEncoderV4 = hwEncoderV4Enabled.booleanValue();
			}

			Boolean forceEncoderEnabled = ChatDatabase.getInstance().getBooleanSetting("force_encoder_key");
			if (forceEncoderEnabled != null) {
				forceEncoder = forceEncoderEnabled.booleanValue();
			}

			Boolean camera2Enabled = ChatDatabase.getInstance().getBooleanSetting("camera_2_key");
			if (camera2Enabled != null) {
				this.camera2Enabled = camera2Enabled.booleanValue();
			} else {
				this.camera2Enabled = false;
			}

			Long serverTsDiff = ChatDatabase.getInstance().getLongSetting("server_ts_diff_key");
			if (serverTsDiff != null) {
				this.serverTsDiff = serverTsDiff.longValue();
			} else {
				this.serverTsDiff = 0;
			}

			Integer maxPacketSize = ChatDatabase.getInstance().getIntegerSetting("max_pkt_size_key");
			if (maxPacketSize != null) {
				this.maxPacketSize = maxPacketSize.intValue();
			} else {
				this.maxPacketSize = 0;
			}

			// audio input type
			Integer audioInputType = ChatDatabase.getInstance().getIntegerSetting("audio_input_type_key");
			// The stored number is an index into the array returned by _values(), not the value
			// itself. Unset or out-of-range values fall back to 2 when sat is supported. The
			// constructor sets satSupported before calling initSettings, so the fallback is 2
			// whenever the constructor got that far.
			if (audioInputType != null && audioInputType.intValue() < com.google.gson.stream.IntEnumHelpers.audioInputTypes().length) {
				this.audioInputType = com.google.gson.stream.IntEnumHelpers.audioInputTypes()[audioInputType.intValue()];
			} else if (isSatelliteMode()) {
				this.audioInputType = 2;
			} else {
				this.audioInputType = 1;
			}

			// hw encoder type
			Integer hwEncoderType = ChatDatabase.getInstance().getIntegerSetting("hw_encoder_type_v2_key");
			if (hwEncoderType != null && hwEncoderType.intValue() < com.google.gson.stream.IntEnumHelpers.hwEncoderTypes().length) {
				this.hwEncoderType = com.google.gson.stream.IntEnumHelpers.hwEncoderTypes()[hwEncoderType.intValue()];
			} else {
				this.hwEncoderType = 1;
			}

			Boolean webchat = ChatDatabase.getInstance().getBooleanSetting("webchat_enabled_v2_key");
			if (webchat != null) {
				webChatEnabled = webchat.booleanValue();
			} else {
				webChatEnabled = false;
			}

			// auto download channel files
			String autoDownloadChannelWifi = ChatDatabase.getInstance().getStringSetting("auto_download_channel_wifi_v3_key");
			if (autoDownloadChannelWifi != null) {
				// Stored as four space-separated words, e.g. "true true false false". Slot i
				// matches mediaIndex in shouldAutoDownload. Boolean.parseBoolean never throws and
				// yields false for anything but "true" in any case. Fewer than four words leave
				// the remaining slots unchanged.
				final String[] values = autoDownloadChannelWifi.split(" ");
				for (int i = 0; i < values.length; ++i) {
					try {
						this.autoDownloadChannelWifi[i] = Boolean.parseBoolean(values[i]);
					} catch (Exception e) {
						this.autoDownloadChannelWifi[i] = false;
					}
				}
			} else {
				this.autoDownloadChannelWifi[0] = true;
				this.autoDownloadChannelWifi[1] = true;
				this.autoDownloadChannelWifi[2] = false;
				this.autoDownloadChannelWifi[3] = false;
			}
			String autoDownloadChannelMobile = ChatDatabase.getInstance().getStringSetting("auto_download_channel_mobile_v2_key");
			if (autoDownloadChannelMobile != null) {
				final String[] values = autoDownloadChannelMobile.split(" ");
				for (int i = 0; i < values.length; ++i) {
					try {
						this.autoDownloadChannelMobile[i] = Boolean.parseBoolean(values[i]);
					} catch (Exception e) {
						this.autoDownloadChannelMobile[i] = false;
					}
				}
			} else {
				this.autoDownloadChannelMobile[0] = false;
				this.autoDownloadChannelMobile[1] = false;
				this.autoDownloadChannelMobile[2] = false;
				this.autoDownloadChannelMobile[3] = false;
			}
			// auto download chat files
			String autoDownloadChatWifi = ChatDatabase.getInstance().getStringSetting("auto_download_chat_wifi_key");
			if (autoDownloadChatWifi != null) {
				final String[] values = autoDownloadChatWifi.split(" ");
				for (int i = 0; i < values.length; ++i) {
					try {
						this.autoDownloadChatWifi[i] = Boolean.parseBoolean(values[i]);
					} catch (Exception e) {
						this.autoDownloadChatWifi[i] = false;
					}
				}
			} else {
				this.autoDownloadChatWifi[0] = false;
				this.autoDownloadChatWifi[1] = true;
				this.autoDownloadChatWifi[2] = false;
				this.autoDownloadChatWifi[3] = false;
			}
			String autoDownloadChatMobile = ChatDatabase.getInstance().getStringSetting("auto_download_chat_mobile_key");
			if (autoDownloadChatMobile != null) {
				final String[] values = autoDownloadChatMobile.split(" ");
				for (int i = 0; i < values.length; ++i) {
					try {
						this.autoDownloadChatMobile[i] = Boolean.parseBoolean(values[i]);
					} catch (Exception e) {
						this.autoDownloadChatMobile[i] = false;
					}
				}
			} else {
				this.autoDownloadChatMobile[0] = false;
				this.autoDownloadChatMobile[1] = true;
				this.autoDownloadChatMobile[2] = false;
				this.autoDownloadChatMobile[3] = false;
			}

			// value is read but not used
			ChatDatabase.getInstance().getBooleanSetting("send_secure_message_only_key");

			Integer livesCount = ChatDatabase.getInstance().getIntegerSetting("lives_key");
			if (livesCount != null) {
				this.livesCount = livesCount.intValue();
			}

			// last location
			Long lastLocationTime = ChatDatabase.getInstance().getLongSetting("last_location_time_key");
			if (lastLocationTime != null) {
				this.lastLocationTime = lastLocationTime.longValue();
			}
			Double lastLocationLatitude = ChatDatabase.getInstance().getDoubleSetting("last_location_latitude_key");
			if (lastLocationLatitude != null) {
				this.latitude = lastLocationLatitude.doubleValue();
			}
			Double lastLocationLongitude = ChatDatabase.getInstance().getDoubleSetting("last_location_longitude_key");
			if (lastLocationLongitude != null) {
				this.longitude = lastLocationLongitude.doubleValue();
			}
			String pushToken = ChatDatabase.getInstance().getStringSetting("push_token_key");
			if (pushToken != null) {
				this.pushToken = pushToken;
			}
			String snsPushToken = ChatDatabase.getInstance().getStringSetting("sns_push_token_key");
			if (snsPushToken != null) {
				this.snsPushToken = snsPushToken;
			}
			Integer lastTab = ChatDatabase.getInstance().getIntegerSetting("last_tab_v2_key");
			if (lastTab != null) {
				// map the stored value to a tab, default is 1
				this.lastTab = 1;
				final int[] tabIds = androidx.compose.ui.node.IntEnum.values(5);
				for (int i = 0, n = tabIds.length; i < n; ++i) {
					final int id = tabIds[i];
					if (lastTab == androidx.compose.ui.node.IntEnum.ordinal(id)) {
						this.lastTab = id;
						break;
					}
				}
			} else {
				this.lastTab = 1;
			}
			this.lastCategory = ChatDatabase.getInstance().getStringSetting("last_category_key");

			Boolean disableSendAttachments = ChatDatabase.getInstance().getBooleanSetting("GLOBAL_DB_DISABLE_SEND_CHAT_ATTACHMENTS_KEY");
			if (disableSendAttachments != null) {
				this.disableSendAttachments = disableSendAttachments.booleanValue();
			} else {
				this.disableSendAttachments = false;
			}
			Boolean disableLeaveGroup = ChatDatabase.getInstance().getBooleanSetting("GLOBAL_DB_DISABLE_LEAVE_GROUP_KEY");
			if (disableLeaveGroup != null) {
				this.disableLeaveGroup = disableLeaveGroup.booleanValue();
			} else {
				this.disableLeaveGroup = false;
			}
			Boolean disableEditProfile = ChatDatabase.getInstance().getBooleanSetting("GLOBAL_DB_DISABLE_EDIT_PROFILE_KEY");
			if (disableEditProfile != null) {
				this.disableEditProfile = disableEditProfile.booleanValue();
			} else {
				this.disableEditProfile = true;
			}

			// call and chat options
			Boolean silentReject = ChatDatabase.getInstance().getBooleanSetting("silent_reject_key");
			this.silentReject = silentReject != null && silentReject.booleanValue();
			Boolean hideInitial = ChatDatabase.getInstance().getBooleanSetting("hide_initial_message_key");
			this.hideInitial = hideInitial != null && hideInitial.booleanValue();
			Boolean manualRefresh = ChatDatabase.getInstance().getBooleanSetting("manual_refresh_key");
			this.manualRefresh = manualRefresh != null && manualRefresh.booleanValue();
			Boolean openChat = ChatDatabase.getInstance().getBooleanSetting("open_chat_key");
			this.openChat = openChat != null && openChat.booleanValue();

			// cached api tokens
			webToken = ChatDatabase.getInstance().getStringSetting("web_token_key");
			authToken = ChatDatabase.getInstance().getStringSetting("auth_token_key");
			nickSuffix = ChatDatabase.getInstance().getStringSetting("nick_suffix_key");

			tmsUrl = ChatDatabase.getInstance().getStringSetting("tms_url_key");
			csmUrl = ChatDatabase.getInstance().getStringSetting("csm_url_key");
			feedUrl = ChatDatabase.getInstance().getStringSetting("feed_url_key");

			webViewUrl = ChatDatabase.getInstance().getStringSetting("web_view_url_db_key");

			// white list settings
			String whiteList = ChatDatabase.getInstance().getStringSetting("GLOBAL_DB_WHITE_LIST_DOMAINS_key");
			if (whiteList != null) {
				try {
					JSONArray json = new JSONArray(whiteList);
					setWhiteListDomains(json, false);
				} catch (Exception e) {
					// ignored
				}
			}

			Integer mpd = ChatDatabase.getInstance().getIntegerSetting("message_per_day_db_key");
			if (mpd != null) {
				this.messagePerDayLimit = mpd.intValue();
			}

			// cached sns topics
			String snsTopics = ChatDatabase.getInstance().getStringSetting("sns_topics_key");
			if (snsTopics != null) {
				try {
					JSONArray json = new JSONArray(snsTopics);
					for (int i = 0; i < json.length(); ++i) {
						this.snsTopics.add(json.getString(i));
					}
				} catch (Exception e) {
					// ignored
				}
			}

			// The username "@tvtuner" in any case marks the special user, which drives the
			// attachment, sat and profile-edit checks below.
			if (userInfo != null && userInfo.getDeviceNick() != null) {
				isSpecialUser = userInfo.getDeviceNick().equalsIgnoreCase("@tvtuner");
			}

			// cached role settings
			setUserRole(ChatDatabase.getInstance().getStringSetting("user_role"), false);

			// cached role info
			try {
				String json = ChatDatabase.getInstance().getStringSetting("user_role_info_key");
				if (json != null && !json.isEmpty()) {
					// A stored value that fails to parse clears the role info in memory only;
					// persist is false, so the stored text stays.
					setUserRoleInfo(new RealmApiClient(new JSONObject(json), 4), false);
				}
			} catch (Exception e) {
				setUserRoleInfo(null, false);
			}

			// value is read but not used
			ChatDatabase.getInstance().getStringSetting("GLOBAL_DB_CUSTOM_LOGO_URL_KEY");
			String customEncodedLogo = ChatDatabase.getInstance().getStringSetting("GLOBAL_DB_CUSTOM_ENCODED_LOGO_KEY");
			if (customEncodedLogo != null) {
				this.customEncodedLogo = customEncodedLogo;
			}

			Boolean enableGroupMessages = ChatDatabase.getInstance().getBooleanSetting("GLOBAL_DB_ENABLE_GROUP_MESSAGES_KEY");
			if (enableGroupMessages == null) enableGroupMessages = false;
			setGroupMessagesEnabled(enableGroupMessages);

			// channel/room settings
			Boolean csmChannelEnabled = ChatDatabase.getInstance().getBooleanSetting("csm_channel_enabled_key");
			this.csmChannelEnabled = csmChannelEnabled == null ? false : csmChannelEnabled;
			Boolean csmRoomEnabled = ChatDatabase.getInstance().getBooleanSetting("csm_room_enabled_key");
			this.csmRoomEnabled = csmRoomEnabled == null ? false : csmRoomEnabled;
			Boolean avconfChannelEnabled = ChatDatabase.getInstance().getBooleanSetting("avconf_channel_enabled_key");
			this.avconfChannelEnabled = avconfChannelEnabled == null ? true : avconfChannelEnabled;
			Boolean avconfRoomEnabled = ChatDatabase.getInstance().getBooleanSetting("avconf_room_enabled_key");
			this.avconfRoomEnabled = avconfRoomEnabled == null ? true : avconfRoomEnabled;

			// known token list settings
			String knownTokens = ChatDatabase.getInstance().getStringSetting("know_tokens_key");
			if (knownTokens != null) {
				try {
					JSONArray json = new JSONArray(knownTokens);
					for (int i = 0; i < json.length(); ++i) {
						if (json.getString(i) == null || json.getString(i).isEmpty()) continue;
						this.knownTokens.add(json.getString(i));
					}
				} catch (Exception e) {
					// ignored
				}
			} else {
				this.knownTokens.clear();
			}

			// external token list settings
			String externalTokens = ChatDatabase.getInstance().getStringSetting("external_tokens_key");
			// Only tokens already in knownTokens get an entry, and a token absent from the stored
			// object maps to "". Known {"a","b"} with stored {"a":"x"} gives {a:"x", b:""}. Keys
			// not in knownTokens are dropped.
			if (externalTokens != null && !this.knownTokens.isEmpty()) {
				try {
					final JSONObject json = new JSONObject(externalTokens);
					for (Object token : this.knownTokens) {
						final String key = (String) token;
						this.externalTokens.put(key, json.optString(key, ""));
					}
				} catch (Exception e) {
					// ignored
				}
			} else {
				this.externalTokens.clear();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean isRestricted() {
		// Enabling group messages lifts the special-user restriction.
		if (groupMessagesEnabled) return false;
		return isSpecialUser;
	}

	public final boolean isReadOnly() {
		return disableEditProfile || isSpecialUser;
	}

	/** The API server: the base url the engine and the web views talk to. */
	public final String getServerUrl() {
		return apiBaseUrl;
	}

	// The same values under the names other callers use.

	public final String getGroupThumbUrl(String name) {
		return getGroupAvatarThumbUrl(name);
	}

	public final String getBaseAvatarUrl(String name) {
		return getChannelAvatarUrl(name);
	}

	public final String getAvatarUri(String userId) {
		return getAvatarUrl(userId);
	}

	public final RealmApiClient getRole() {
		return getUserRoleInfoOrDefault();
	}

	public final RealmApiClient getAccount() {
		return getUserRoleInfoOrDefault();
	}

	public final String getUserImageUrl(String nick) {
		return getUserAvatarUrl(nick);
	}

	public final boolean isRestrictedMode() {
		return isRestricted();
	}

	public final String getRealm() {
		return realm;
	}

	public final boolean canSendAttachments() {
		return !isSendAttachmentsDisabled();
	}

	/** A box (special user) joins its last channel again after the engine reconnects. */
	public final boolean shouldRejoinChannel() {
		return isSpecialUser;
	}

	/** The tms room url, under the name the room screens use to build it. */
	public final String buildRoomUrl(String room) {
		return getRoomUrl(room);
	}

	public final boolean hasWebViewUrl() {
		// Null and empty both count as no URL.
		final String url = webViewUrl != null ? webViewUrl : "";
		return !url.isEmpty();
	}

	public final boolean isHwEncoderV4Enabled() {
		return hwEncoderV4;
	}

	public final boolean isSendAttachmentsDisabled() {
		// Sat optimization, the explicit flag or the special user each disable attachments on
		// their own.
		return isOptimizedForSatellite() || disableSendAttachments || isSpecialUser;
	}

	public final boolean isSatelliteMode() {
		return satSupported;
	}

	public final boolean isOptimizedForSatellite() {
		return optimizeForSat || isSpecialUser;
	}

	/**
	 * The random pick counts as an attempt and sets serverIndex, so getNextServer continues from
	 * this entry.
	 */
	public final String getRandomServer() {
		synchronized (serverList) {
			if (!serverList.isEmpty()) {
				serverIndex = new Random().nextInt(serverList.size());
				++serverAttempts;
				return (String) serverList.get(serverIndex);
			}
		}
		return "";
	}

	public final void setRealm(String realm, boolean persist) {
		this.realm = realm;
		// formatted but not stored
		String.format("iptv-mobile(%s/%s)-android/%s", realm, deviceTag, Build.MODEL + "/" + Build.VERSION.RELEASE);
		if (persist) {
			ChatDatabase.instance.setStringSetting("GLOBAL_DB_CUSTOM_REALM_KEY", realm);
		}
	}

	// type 1 - avc, otherwise hevc
	public final void setDecoderEnabled(int type, boolean enabled) {
		// Any type other than 1 targets HEVC.
		if (type == 1) {
			hwDecoderAvc = enabled;
			ChatDatabase.instance.setBooleanSetting("hw_decoder_avc_v3_key", enabled);
		} else {
			hwDecoderHevc = enabled;
			ChatDatabase.instance.setBooleanSetting("hw_decoder_hevc_v3_key", enabled);
		}
	}

	/**
	 * Turning v4 off also turns camera2 off and stores both. Turning it on leaves camera2 as it
	 * was.
	 */
	public final void setHwEncoderV4Enabled(boolean enabled) {
		hwEncoderV4 = enabled;
		ChatDatabase.instance.setBooleanSetting("hw_encoder_v4_key", enabled);
		if (!enabled) {
			camera2Enabled = false;
			ChatDatabase.instance.setBooleanSetting("camera_2_key", Boolean.FALSE);
		}
	}

	/**
	 * persist here updates only the in-memory defaults. Nothing is written to the database.
	 */
	public final void setServerAddress(int roleIndex, String host, int port, boolean persist) {
		serverHost = host;
		serverPort = port;
		serverMode = roleIndex;
		if (persist) {
			serverHostDefault = host;
			serverPortAlt = port;
		}
	}

	/**
	 * Each entry has its spaces removed, then expands as host:firstPort:lastPort, inclusive. For
	 * example "h:15000:15002" adds h:15000, h:15001 and h:15002. "h:15000" is kept as is, a range
	 * with start > end adds nothing, and a non-numeric bound drops the entry. Parts after the
	 * third are ignored.
	 */
	public final void setIrmServerList(JSONArray serverList, boolean persist) {
		synchronized (this.serverList) {
			this.serverList.clear();
			for (int i = 0; i < serverList.length(); ++i) {
				String server = serverList.optString(i, "");
				server = server.replace(" ", "");
				if (server.isEmpty()) continue;
				final String[] parts = server.split(":");
				if (parts.length >= 3) {
					// host:firstPort:lastPort
					try {
						int start = Integer.parseInt(parts[1]);
						int end = Integer.parseInt(parts[2]);
						if (start <= end) {
							while (start <= end) {
								String comb = parts[0].concat(":").concat(String.valueOf(start));
								this.serverList.add(comb);
								start = start + 1;
							}
						}
					} catch (Exception e) {
						// ignored
					}
				} else {
					this.serverList.add(server);
				}
			}
		}
		// The raw JSON is stored, not the expanded host:port list.
		if (persist) {
			ChatDatabase.instance.setStringSetting("GLOBAL_DB_IRM_SERVER_LIST_KEY", serverList.toString());
		}
		// use it for next startup values
		String serverNameAndPort = getRandomServer();
		if (serverNameAndPort.isEmpty()) return;
		final String[] parts = serverNameAndPort.split(":");
		String serverName = parts[0];
		int serverPort = DEFAULT_SERVER_PORT;
		if (parts.length > 1) {
			serverPort = Integer.parseInt(parts[1]);
		}
		ChatDatabase.instance.setStringSetting("sip_production_server_key", serverName);
		ChatDatabase.instance.setIntegerSetting("sip_production_server+_port_key", serverPort);
		final Long serverTypeSetting = ChatDatabase.instance.getLongSetting("server_type_key");
		// The in-memory defaults follow the pick only in production mode.
		if (serverTypeSetting == null || serverTypeSetting.intValue() == 0) {
			serverHostDefault = serverName;
			serverPortAlt = serverPort;
		}
	}

	public final void setLastLocation(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		lastLocationTime = System.currentTimeMillis();
		ChatDatabase.instance.setLongSetting("last_location_time_key", lastLocationTime);
		ChatDatabase.instance.setDoubleSetting("last_location_longitude_key", longitude);
		ChatDatabase.instance.setDoubleSetting("last_location_latitude_key", latitude);
	}

	public final void addSnsTopic(String snsTopic) {
		// The whole set is rewritten each time, and a duplicate topic changes nothing. The JSON
		// order follows HashSet iteration.
		snsTopics.add(snsTopic);
		final JSONArray json = new JSONArray();
		for (Object topic : snsTopics) {
			json.put(topic);
		}
		ChatDatabase.instance.setStringSetting("sns_topics_key", json.toString());
	}

	public final void setOnInitCommand(String initCmd, boolean enabled) {
		execOnInit = enabled;
		ChatDatabase.instance.setBooleanSetting("GLOBAL_DB_ON_INIT_EXEC_CMD_ENABLED_KEY", enabled);
		// Memory keeps a single-line command, while the database keeps the raw text with its
		// newlines.
		onInitCmd = initCmd.replaceAll("\n", " ").trim();
		ChatDatabase.instance.setStringSetting("GLOBAL_DB_ON_INIT_CMD_KEY", initCmd);
	}

	public final boolean shouldAutoDownload(Context context, ChatMessage message) {
		// An explicit target that allows download skips the per-network flags. Media types map to
		// slots 0 to 3, case 13 always downloads, and any other type never auto-downloads.
		if (message.hasExplicitTarget && message.isDownloadAllowed()) return true;

		boolean state = false;
		int mediaIndex = -1;
		switch (androidx.compose.ui.node.IntEnum.ordinal(com.google.gson.stream.IntEnumHelpers.mediaTypeValue(message.mediaType))) {
			case 1:
				mediaIndex = 0;
				break;
			case 2:
				mediaIndex = 1;
				break;
			case 3:
				mediaIndex = 2;
				break;
			case 5:
				mediaIndex = 3;
				break;
			case 13:
				return true;
		}
		if (mediaIndex < 0) return state;

		// wifi or ethernet connection
		boolean wifiConnection = false;
		try {
			final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			final NetworkInfo activeInfo = connectivityManager.getActiveNetworkInfo();
			wifiConnection = activeInfo.getType() == ConnectivityManager.TYPE_WIFI;
			final boolean isEthernet = activeInfo.getType() == ConnectivityManager.TYPE_ETHERNET;
			wifiConnection = wifiConnection || isEthernet;
		} catch (Exception e) {
			// ignored
		}
		try {
			// Messages with an explicit target use the channel arrays, and all others use the chat
			// arrays.
			if (!wifiConnection && message.hasExplicitTarget)
				state = autoDownloadChannelMobile[mediaIndex];
			else if (!wifiConnection && !message.hasExplicitTarget)
				state = autoDownloadChatMobile[mediaIndex];
			else if (wifiConnection && message.hasExplicitTarget)
				state = autoDownloadChannelWifi[mediaIndex];
			else if (wifiConnection && !message.hasExplicitTarget)
				state = autoDownloadChatWifi[mediaIndex];
		} catch (Exception e) {
			// ignored
		}

		return state;
	}

	public final void setOnNetworkChangeCommand(String nwChangeCmd, boolean enabled) {
		execOnNetworkChange = enabled;
		ChatDatabase.instance.setBooleanSetting("GLOBAL_DB_ON_NW_CHANGE_EXEC_CMD_ENABLED_KEY", enabled);
		// Same as setOnInitCommand: memory keeps the command on one line, the database keeps the raw
		// text.
		onNwChangeCmd = nwChangeCmd.replaceAll("\n", " ").trim();
		ChatDatabase.instance.setStringSetting("GLOBAL_DB_ON_NW_CHANGE_CMD_KEY", nwChangeCmd);
	}

	// stored only with an active user
	public final void setPushToken(String pushToken) {
		// Without an active user the token is dropped, in memory as well as in storage.
		if (!UserDatabaseHelper.instance.hasActiveUser()) return;
		this.pushToken = pushToken;
		ChatDatabase.instance.setStringSetting("push_token_key", pushToken);
	}

	/**
	 * In memory only; the stored flag is read back only by initSettings.
	 */
	public final void setGroupMessagesEnabled(boolean groupMessagesEnabled) {
		this.groupMessagesEnabled = groupMessagesEnabled;
	}

	// stored only with an active user
	public final void setSnsPushToken(String snsPushToken) {
		if (!UserDatabaseHelper.instance.hasActiveUser()) return;
		this.snsPushToken = snsPushToken;
		ChatDatabase.instance.setStringSetting("sns_push_token_key", snsPushToken);
	}

	public final ArrayList getAppCommonDomains() {
		if (commonDomains != null) {
			return commonDomains;
		}
		try {
			final String[] commonListArray = ChatController.instance.application.getResources().getStringArray(R.array.app_common_domains);
			commonDomains = new ArrayList(Arrays.asList(commonListArray));
			return commonDomains;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList();
	}

	public final void setUserRoleInfo(RealmApiClient roleInfo, boolean persist) {
		userRoleInfo = roleInfo;
		if (persist) {
			if (roleInfo == null) {
				ChatDatabase.instance.deleteSetting("user_role_info_key");
			} else {
				// initSettings reads this back with new JSONObject, so toString must produce JSON.
				ChatDatabase.instance.setStringSetting("user_role_info_key", userRoleInfo.toString());
			}
		}
	}

	public final boolean[] getMediaFlags(ConnectionType type) {
		// The mapping follows declaration order in ConnectionType, so reordering its constants
		// swaps arrays. The returned arrays are the live fields, so writes to them change settings
		// in memory without storing them.
		switch (type.ordinal()) {
			case 0:
				return autoDownloadChatWifi;
			case 1:
				return autoDownloadChatMobile;
			case 2:
				return autoDownloadChannelWifi;
			case 3:
				return autoDownloadChannelMobile;
			default:
				return new boolean[]{false, false, false, false};
		}
	}

	public final void setUserRole(String userRole, boolean persist) {
		// Null or empty roles become "user" before being stored.
		if (userRole == null || userRole.isEmpty()) {
			userRole = "user";
		}
		this.userRole = userRole;
		if (persist) {
			ChatDatabase.instance.setStringSetting("user_role", userRole);
		}
	}

	public final String getAvatarUrl(String userId) {
		if (isReadOnly()) return "";
		return String.format("%s/avatar/%s/full.jpeg", ChatController.instance.getBaseUrl(), userId);
	}

	// returns true if the url changed
	public final boolean setWebViewUrl(String url) {
		if (url != null && !url.isEmpty() && !url.startsWith("http://") && !url.startsWith("https://")) {
			url = "https://".concat(url);
		}
		// null to null is no change. null to a value, or a value to null, is a change. Two values
		// are compared ignoring case, so only a real difference returns true.
		final boolean state = webViewUrl == null && url == null ? false : webViewUrl != null && url != null ? !webViewUrl.equalsIgnoreCase(url) : true;
		webViewUrl = url;
		if (url != null && !url.isEmpty()) {
			ChatDatabase.instance.setStringSetting("web_view_url_db_key", url);
		} else {
			ChatDatabase.instance.deleteSetting("web_view_url_db_key");
		}
		return state;
	}

	public final void setWhiteListDomains(JSONArray array, boolean persist) {
		if (array != null) {
			if (persist) ChatDatabase.instance.setStringSetting("GLOBAL_DB_WHITE_LIST_DOMAINS_key", array.toString());
			// A new list replaces the old one, so references taken earlier keep the previous
			// entries.
			whiteListDomains = Collections.synchronizedList(new ArrayList());
			for (int i = 0; i < array.length(); ++i) {
				try {
					whiteListDomains.add(array.getString(i));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			// remove the current
			if (persist) ChatDatabase.instance.deleteSetting("GLOBAL_DB_WHITE_LIST_DOMAINS_key");
			if (whiteListDomains != null) whiteListDomains.clear();
			whiteListDomains = null;
		}
	}

	public final String buildCsmRoomUrl(String room) {
		String url = csmUrl;
		if (url != null && authToken != null) {
			url = Uri.parse(url).buildUpon().appendQueryParameter("auth_token", authToken).toString();
		}
		// Unlike the tms and feed variants, a null room yields null here.
		if (url != null && room != null) {
			return Uri.parse(url).buildUpon().appendQueryParameter("room", room).toString();
		}
		return null;
	}

	public final Bitmap getCustomLogoBitmap() {
		// Bad Base64 throws and returns null. Bytes that are not an image make decodeByteArray
		// return null.
		if (customEncodedLogo != null && !customEncodedLogo.isEmpty()) {
			try {
				final byte[] bytes = Base64.decode(customEncodedLogo, Base64.DEFAULT);
				return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
			} catch (Exception e) {
				return null;
			}
		}
		return null;
	}

	public final PorterDuffColorFilter getReceivedColorFilter() {
		// Night mode is checked at each call, so a theme switch takes effect without rebuilding
		// the filters.
		return isDarkMode(ChatController.instance.application) ? receivedDarkFilter : receivedLightFilter;
	}

	public final PorterDuffColorFilter getSentColorFilter() {
		return isDarkMode(ChatController.instance.application) ? sentDarkFilter : sentLightFilter;
	}

	public final String buildFeedRoomUrl(String room) {
		String url = feedUrl;
		if (url != null && authToken != null) {
			url = Uri.parse(url).buildUpon().appendQueryParameter("auth_token", authToken).toString();
		}
		if (url != null) {
			return Uri.parse(url).buildUpon().appendQueryParameter("room", room).toString();
		}
		return null;
	}

	public final int getHwEncoderType() {
		return hwEncoderType;
	}

	/**
	 * Only the last role entry (manual choice) with server type 2 uses serverPortAlt, read through
	 * ChatController's settings. Otherwise the stored production port applies, or
	 * DEFAULT_SERVER_PORT when none is stored.
	 */
	public final int getServerPort(int roleIndex) {
		final Long serverTypeSetting = ChatDatabase.instance.getLongSetting("server_type_key");
		if (roleIndex == roleNames.size() - 1 && serverTypeSetting != null && serverTypeSetting.intValue() == 2) {
			return ChatController.instance.settings.serverPortAlt;
		}
		final Integer serverPortProdSetting = ChatDatabase.instance.getIntegerSetting("sip_production_server+_port_key");
		if (serverPortProdSetting != null) {
			return serverPortProdSetting.intValue();
		}
		return DEFAULT_SERVER_PORT;
	}

	public final String getServerHost(int roleIndex) {
		final Long serverTypeSetting = ChatDatabase.instance.getLongSetting("server_type_key");
		// In the same manual case with server type 2 the host comes from ChatController.getNick().
		// Otherwise the stored production host applies, or serverHostDefault when it is missing or
		// empty.
		if (roleIndex == roleNames.size() - 1 && serverTypeSetting != null && serverTypeSetting.intValue() == 2) {
			return ChatController.instance.getNick();
		}
		final String serverHost = ChatDatabase.instance.getStringSetting("sip_production_server_key");
		if (serverHost != null && !serverHost.isEmpty()) {
			return serverHost;
		}
		return serverHostDefault;
	}

	// next server of the list, the default host after a full round
	public final String getNextServer() {
		// Round robin over the list. After more attempts than entries it returns serverHostDefault
		// once and resets the counter. With 3 entries and attempts at 1 after setIrmServerList,
		// two calls return entries and the third returns the default. Then three entries follow
		// before the default again.
		synchronized (serverList) {
			if (!serverList.isEmpty()) {
				serverIndex = serverIndex + 1 >= serverList.size() ? 0 : serverIndex + 1;
				serverAttempts++;
				if (serverAttempts > serverList.size()) {
					serverAttempts = 0;
					return serverHostDefault;
				}
				return (String) serverList.get(serverIndex);
			}
		}
		return "";
	}

	public final PorterDuffColorFilter getNoticeColorFilter() {
		return isDarkMode(ChatController.instance.application) ? noticeDarkFilter : noticeLightFilter;
	}

	public final boolean isManualRefresh() {
		return manualRefresh;
	}

	public final boolean isOpenChat() {
		return openChat;
	}

	/** The token of a third-party login, stored with the other cached api tokens. */
	public final void setAuthToken(String token) {
		this.authToken = token;
		ChatDatabase.instance.setStringSetting("auth_token_key", token);
	}

	/** The counterpart of addSnsTopic: the whole set is rewritten without the topic. */
	public final void removeSubscription(String snsTopic) {
		snsTopics.remove(snsTopic);
		final JSONArray json = new JSONArray();
		for (Object topic : snsTopics) {
			json.put(topic);
		}
		ChatDatabase.instance.setStringSetting("sns_topics_key", json.toString());
	}

	/** The role may create invites: any of the three create permissions is enough. */
	public final boolean canCreateInvites() {
		final Map permissions = (Map) getUserRoleInfoOrDefault().getState();
		return Boolean.TRUE.equals(permissions.get("invite_invite_create"))
				|| Boolean.TRUE.equals(permissions.get("invite_invite_create_ephemeral"))
				|| Boolean.TRUE.equals(permissions.get("invite_invite_create_all"));
	}

	/** The role may edit or delete invites, its own or those of others. */
	public final boolean canManageInvites() {
		final Map permissions = (Map) getUserRoleInfoOrDefault().getState();
		return Boolean.TRUE.equals(permissions.get("invite_invite_edit"))
				|| Boolean.TRUE.equals(permissions.get("invite_invite_edit_others"))
				|| Boolean.TRUE.equals(permissions.get("invite_invite_delete"))
				|| Boolean.TRUE.equals(permissions.get("invite_invite_delete_others"));
	}

	public final String getInitCommand() {
		return onInitCmd.replaceAll("\n", " ").trim();
	}
}
