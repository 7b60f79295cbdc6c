/*
 * Defines the shared vocabulary of the remote control protocol: short JSON member names for
 * command parameters, full names for server messages, and small enums for user events, chat modes
 * and SIP message kinds. The class holds no state and only supplies compile-time String constants
 * and enum types. The parser reads several of these names ("cmd", "frags", "seq", "subseq", "ts",
 * "data") as its own string literals. Changing one of those values here therefore does not change
 * how incoming messages are parsed, so the two places must be kept in step by hand.
 */
package tv.ip.myheart;

public class RemoteMessageParams 
{
   // control messages for user
	
	public static final String CMD_PARAM = "cmd";
	/**
	 * Every CMD_PARAM value in this class is distinct. A new key must not reuse an existing
	 * string: a JSON object holds one value per name, and a second put under the same name
	 * replaces the first.
	 */
	public static final String CMD_PARAM_CHANNEL = "c";	
	/**
	 * This is a different member name from the one-letter channel key, and JSON lookup is exact,
	 * so a message carrying one name is not found by code that looks up the other.
	 */
	public static final String CMD_PARAM_CHANNEL2 = "channel";
	public static final String CMD_PARAM_CHANNELMSG = "cm";
	public static final String CMD_PARAM_PWDPROTECTED = "p";	
	public static final String CMD_PARAM_MODE = "m";
	public static final String CMD_PARAM_UMODE = "u";
	public static final String CMD_PARAM_PWD = "pw";
	public static final String CMD_PARAM_USERNAME = "n";
	public static final String CMD_PARAM_DEVID = "di";
	public static final String CMD_PARAM_REQID = "rid";
	public static final String CMD_PARAM_MESSAGE = "me";
	public static final String CMD_PARAM_MEDIACLASS = "mc";	
	public static final String CMD_PARAM_MEDIAVOICE = "mv";
	public static final String CMD_PARAM_SCREEN = "scr";
	public static final String CMD_PARAM_MEDIAID = "mi";
	public static final String CMD_PARAM_MEDIACLASS_FLAGS = "mcf";
	public static final String CMD_PARAM_MCAST_IP = "mcastip";
	public static final String CMD_PARAM_MCAST_PORT = "mcastport";
	public static final String CMD_PARAM_MCAST_PORT_CTRL = "mcastportctrl";	
	public static final String CMD_PARAM_MCAST = "mcast";
	public static final String CMD_PARAM_SSV = "ssv";
	
	// server messages for user

	public static final String SRV_MSG_ENTERCHANNEL = "srv_enter_channel";
	/**
	 * Server message names are whole words beginning with srv_, unlike the short keys. Java String
	 * comparison is case-sensitive, so each value has to be kept exactly, character for character.
	 */
	public static final String SRV_MSG_CHANNELMODES = "srv_channel_modes";
	public static final String SRV_MSG_CHANNELXMODE = "srv_channel_xmode";
	public static final String SRV_MSG_CHANNEL_INFO = "srv_ch_info";
	public static final String SRV_MSG_CHANNEL_TOPIC = "srv_channel_topic";
	public static final String SRV_MSG_CHANNELLIST = "srv_channel_list";
	public static final String SRV_MSG_CHANNEL_BAN_LIST = "srv_ch_ban_list";
	public static final String SRV_MSG_SIGNEDIN = "srv_user_signedin";
	public static final String SRV_MSG_INFO = "srv_info";
    public static final String SRV_MSG_USER_EVENT = "srv_user_event";
	public static final String SRV_MSG_USERLIST = "srv_userlist";
	public static final String SRV_MSG_USERJOIN = "srv_user_join";
	public static final String SRV_MSG_USERLEAVE = "srv_user_leave";
	public static final String SRV_MSG_MEDIAUPDATE = "srv_mediaupdate";
	public static final String SRV_MSG_OMNIBOTRPL = "srv_omnibotrpl";
	public static final String SRV_MSG_PRIVMSG = "srv_privmsg";
	public static final String SRV_MSG_PING = "srv_ping";
	public static final String SRV_MSG_STATUS = "srv_status";
	public static final String SRV_MSG_TXSTATE = "srv_tx_state";
	public static final String SRV_MSG_MEDIASTATE = "srv_mediastate";
	public static final String SRV_MSG_MEDIAIDRX = "srv_mediaidrx";
	public static final String SRV_MSG_REMOTE_LOG = "srv_remote_log";
	public static final String SRV_MSG_UDP_MEDIA_PORT = "srv_udp_media_port";
	public static final String SRV_MSG_CLOUDSTREAM_ACK= "srv_cloudstream_ack";
	public static final String SRV_MSG_MEDIA_HANDSHAKE_ACK = "srv_media_handshake_ack";
	public static final String SRV_MSG_MEDIA_MUTE = "srv_media_mute";
	public static final String SRV_MSG_RX_QUALITY_AVAILABLE = "srv_rx_quality_avail";
	public static final String SRV_MSG_USERMODES = "srv_user_modes";
	public static final String SRV_MSG_TX_STATS = "srv_tx_stats";
	public static final String SRV_MSG_PKTS = "srv_pkts";
	public static final String SRV_MSG_LOST_PKTS = "srv_lost_pkts";
	public static final String SRV_MSG_KICKED = "srv_kicked";
	public static final String SRV_MSG_AUTHERROR = "srv_user_autherror";
	public static final String SRV_MSG_USER_INFO = "srv_user_info";
	public static final String SRV_MSG_MEDIAIDTXEXTRA = "srv_mediaid_tx_extra";
	public static final String SRV_MSG_FTP_SESSION_START = "srv_ftp_session_start";
	public static final String SRV_MSG_FTP_SESSION_STOP = "srv_ftp_session_stop";
	public static final String SRV_MSG_CHANNEL_CHAT_MUTE_SET = "srv_ch_chat_mute_set";
	public static final String SRV_MSG_CHANNEL_CHAT_MUTE_LIST = "srv_ch_chat_mute_list";
	public static final String SRV_MSG_APILEVEL = "srv_api_level";
	public static final String SRV_MSG_ALIAS = "srv_alias";
	
	// user specific messages
	
	public static final String CMD_PARAM_CODE = "co";
	public static final String CMD_PARAM_REASON = "re";
	public static final String CMD_PARAM_USERCOUNT = "us";
	public static final String CMD_PARAM_USERID = "ui";
	public static final String CMD_PARAM_USERTAG = "ut";
	public static final String CMD_PARAM_ALIAS = "na";
	public static final String CMD_PARAM_API = "api";
	public static final String CMD_PARAM_QUALITY = "q";
	public static final String CMD_PARAM_TARGET = "ta";
	public static final String CMD_PARAM_OWNER = "ow";
	public static final String CMD_PARAM_SOURCE = "so";
	public static final String CMD_PARAM_LOGGEDIN = "lin";
	public static final String CMD_PARAM_MODEPARAM = "mp";
	public static final String CMD_PARAM_TOPIC = "to";
	public static final String CMD_PARAM_SERVICEID = "serviceid";	
	public static final String CMD_PARAM_VOICEUSERS = "vu";
	public static final String CMD_PARAM_ENABLED = "en";	
	public static final String CMD_PARAM_FULLNAME = "fn";
    /**
     * This key is separate from the "ts" timestamp key below, so elapsed time and timestamp travel
     * as two different members.
     */
    public static final String CMD_PARAM_TIME_ELAPSED = "t";

	public static final String CMD_PARAM_TAG_ACK = "tagack";
	public static final String CMD_PARAM_COMPLEMENT = "com";
    public static final String CMD_PARAM_COMPLEMENT2 = "com2";
	public static final String CMD_PARAM_COMPLEMENT3 = "com3";
	public static final String CMD_PARAM_COMPLEMENT4 = "com4";
	public static final String CMD_PARAM_COMPLEMENT5 = "com5";
	/**
	 * For V1 messages the parser takes the payload text from this member. V2 messages carry their
	 * payload in the header object itself.
	 */
	public static final String CMD_PARAM_DATA = "data";
	public static final String CMD_PARAM_INDEX = "idx";
	/**
	 * The parser groups fragments under this value and defaults it to 0 when it is absent, so
	 * fragmented messages that lack it all land in the same group.
	 */
	public static final String CMD_PARAM_SEQ = "seq";
	public static final String CMD_PARAM_SEQF = "seqf";
	public static final String CMD_PARAM_SEQI = "seqi";
	/**
	 * This is the position of a fragment inside its group, counted from 1 up to the frags value.
	 * The parser joins fragments in that order.
	 */
	public static final String CMD_PARAM_SUBSEQ = "subseq";
	public static final String CMD_PARAM_SEQREF = "seqref";
	public static final String CMD_PARAM_AUDIO = "aud";
	public static final String CMD_PARAM_VIDEO = "vid";
	/**
	 * The parser reads this as a long and uses 0 when it is absent.
	 */
	public static final String CMD_PARAM_TIMESTAMP = "ts";
	public static final String CMD_PARAM_AUDIO_PKTS_TX = "atx";
	public static final String CMD_PARAM_AUDIO_PKTS_LOST = "alo";
	public static final String CMD_PARAM_VIDEO_PKTS_TX = "vtx";
	public static final String CMD_PARAM_VIDEO_PKTS_LOST = "vlo";
	public static final String CMD_PARAM_SUBCMD = "subcmd";
	public static final String CMD_PARAM_LIST = "list";
	public static final String CMD_PARAM_SPEAKER = "speaker";
	public static final String CMD_PARAM_FLAGS = "fl";
	public static final String CMD_PARAM_SERVER = "srv";
	public static final String CMD_PARAM_ACTIVE = "act";
	/**
	 * This is the number of fragments in one message. When it is absent the parser uses 1 and
	 * handles the message as a single, unfragmented piece.
	 */
	public static final String CMD_PARAM_FRAGS = "frags";
	public static final String CMD_PARAM_DATA_ENCODING = "de";
	
	// sync control messages
	
	public static final String SRV_MSG_ONLINE_USERS = "srv_notify_online_users";
	/**
	 * Uses the same srv_ prefix as the server message names above.
	 */
	public static final String SRV_MSG_ACK = "srv_ack";

	/**
	 * Ordinals follow declaration order (NONE 0, ISON 1, ISOFF 2). Any code that stores or sends
	 * ordinal() values would change meaning if constants were reordered or inserted before the
	 * end.
	 */
	public enum UserEventCode
	{
		NONE,
		ISON,
		ISOFF
	}
	
	// Private Messages in Channel
	
    public static final String CMD_PARAM_LIMIT = "li";
    public static final String CMD_PARAM_FILTER = "fi";
    
	/**
	 * CHAT_MSG_MODE_NONE is declared first, so it has ordinal 0. New modes appended at the end
	 * keep the existing ordinals.
	 */
	public enum ChatMsgMode
	{
		CHAT_MSG_MODE_NONE,
		CHAT_MSG_MODE_PRIVMSG,
		CHAT_MSG_MODE_NOTICE
	}

	// Kind of a SIP message; NONE marks one that carries nothing to send.
	public enum SipMessageType
	{
		SIP_MESSAGE_NONE
	}
};
