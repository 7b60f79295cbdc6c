/*
 * Bridges a MyHeartEngine, created in the constructor with this object as its event sink, to an
 * EngineListener: most engine callbacks are relayed to uiCallbacks unchanged, and each remote
 * message is both posted to the main looper as a RemoteMessageTask and handed to onRemoteMessage.
 * The handle methods read a RemoteMessage's JSON data, check its "c" channel against session.key,
 * update the shared ChatState and notify the listener. Chat text goes through handleChatMessage
 * into dispatchMessage, which drops duplicates and control text, stores private messages, turns
 * acknowledgements into status updates and pending removals, and delivers the rest to
 * onChatMessage on the main thread.
 */
package tv.ip.my.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.ChatState;
import tv.ip.my.model.Contact;
import tv.ip.my.model.User;
import tv.ip.my.util.ChannelMode;
import tv.ip.my.util.ChatMessage;
import tv.ip.my.cloudStream.CommandType;
import tv.ip.my.util.ErrorCode;
import tv.ip.my.util.FileUtils;
import tv.ip.my.util.NotificationType;
import tv.ip.my.util.StatusInfo;
import tv.ip.my.util.UserMode;
import tv.ip.myheart.ChatMsgMode;
import tv.ip.myheart.MediaBucket;
import tv.ip.myheart.MyHeartEngine;
import tv.ip.myheart.MyHeartEngineEvents;
import tv.ip.myheart.RemoteMessage;
import tv.ip.myheart.RemoteMessageParams;
import tv.ip.myheart.VideoBucket;

public class HeartEventHandler implements MyHeartEngineEvents {

    /**
     * Once true, channel-mode messages only apply the diff in "m" instead of rebuilding the
     * session from "list"; reset(), handleChannelInfo and a mode string starting with "+C" set it
     * back to false.
     */
    public boolean listLoaded = false;
    public String channelName = "";
    public final Context context;
    /**
     * Holds tv.ip.my.model.ChatMessage records awaiting acknowledgement; removePending casts every
     * element to that type, so nothing else may be added.
     */
    public final List pendingMessages = Collections.synchronizedList(new ArrayList<>());
    /**
     * session.key is the current channel name, compared case-insensitively by the handlers, or
     * null when there is none; channel-scoped messages are ignored while it is null.
     */
    public final ChatState session;
    public final MyHeartEngine engine;
    /** The same engine, under the names its callers use. */
    public final MyHeartEngine client, settings, transmitter, transmissorHolder, chatService, connection, service, myHeart, heartService;
    /** The server the user signed in on, named by the engine in srv_user_signedin. */
    public String irmServer;
    /** The user of this session; ChatController keeps it equal to its settings' user. */
    public UserConfig userConfig;
    /**
     * Bound to the constructing thread's looper, so construction needs a thread with a Looper;
     * main-thread work elsewhere in this class uses handlers on context.getMainLooper() instead.
     */
    public final Handler handler = new Handler(Looper.myLooper());
    public final EngineListener uiCallbacks;
    public final TaskRunnable retryTask = new TaskRunnable(13, this);

    /**
     * Reseta o engine e o estado da sessão (canal/lista).
     */
    public void reset() {
        // The engine is stopped before the session is cleared; with key null, the channel-scoped
        // handlers ignore incoming messages until handleChannelInfo sets a new channel.
        engine.stop();
        session.reset();
        session.cache.clear();
        session.key = null;
        listLoaded = false;
        channelName = "";
    }

    /**
     * Trata novos códigos de status de usuário retornados pelo servidor.
     *
     * @param sc   status code.
     * @param data dados extras (ex.: redirecionamento host:porta).
     */
    public final void handleUserStatus(int sc, String data) {
        // Finds the ErrorCode whose code field equals sc; a code with no match returns without
        // effect.
        ErrorCode status = null;
        for (ErrorCode ss : ErrorCode.values()) {
            if (sc == ss.code) {
                status = ss;
                break;
            }
        }
        if (status == null) return;
        String message = "";
        // The switch uses the enum's ordinal, its declaration position, not sc, so each case
        // number follows the order of ErrorCode's constants.
        switch (status.ordinal()) {
            case 0:
                message = "IRM Plugin user has been created successfully.";
                break;
            case 1:
                message = "Invalid Parameters";
                break;
            case 2:
                message = "Socket not found";
                break;
            case 3:
                message = "User initialization error";
                break;
            case 4:
                message = "Channel Join error";
                break;
            case 5:
                message = "Create user error";
                break;
            case 6:
                message = "Invalid Channel";
                break;
            case 7:
                message = "Invalid Nickname (or user already exists)";
                break;
            case 8:
                message = "Error initializing connection (already in use or control connection not found)";
                break;
            case 9:
                // Redirect data is "host:port": "relay.example:5000" calls redirect(5000,
                // "relay.example"), a host alone or with a non-numeric port gives port 0, and an
                // empty string splits into one empty host, so no redirect happens and the failure
                // message is chosen.
                String[] redir = data.split(":");
                boolean redirected = false;
                if (redir.length > 0) {
                    String nserver = redir[0];
                    int nport = 0;
                    if (redir.length > 1) {
                        try {
                            nport = Integer.parseInt(redir[1]);
                        } catch (Exception ex) {
                        }
                    }
                    if (!nserver.isEmpty()) {
                        message = String.format("Redirecting to %s:%s...", nserver, nport);
                        redirect(nport, nserver);
                        redirected = true;
                    }
                }
                if (!redirected) {
                    message = "Connection to server failed: Invalid Redirection data (Should redir!).";
                }
                break;
            case 10:
                message = "Connection not allowed => Invalid protocol";
                break;
            case 11:
                message = "SignIn failed";
                break;
            default:
                break;
        }
        if (!message.isEmpty()) {
            String.format("handleNewUserStatus: %s", message);
        }
    }

    /** A guest, or a user without credentials, may only read. */
    public final boolean isReadOnly() {
        // A null userConfig also counts as read-only.
        return userConfig == null || userConfig.isGuest || !userConfig.hasDeviceCredentials();
    }

    public void redirect(int port, String host) {
        // Port comes before host, matching onRedirect's parameter order.
        uiCallbacks.onRedirect(port, host);
    }

    public void onReady() {

    }

    @Override
    public final boolean isAudioInitialized() {
        // Audio queries and the audio session init and finish callbacks return the listener's own
        // answers to the engine.
        return uiCallbacks.isAudioInitialized();
    }

    @Override
    public final void onAudioStarted(int rate, int channels, boolean started) {
        uiCallbacks.onAudioStateChanged(started);
    }

    @Override
    public final void onMyHeartAudioOutputGain(int gain, long timestamp) {
        uiCallbacks.onAudioFrame(gain, timestamp);
    }

    @Override
    public final boolean usingJavaInputAudio() {
        return uiCallbacks.usingJavaInputAudio();
    }

    @Override
    public final int onMyHeartAudioSessionFinish() {
        return uiCallbacks.onAudioSessionFinish();
    }

    @Override
    public final int onMyHeartAudioSessionInit() {
        return uiCallbacks.onAudioSessionInit();
    }

    @Override
    public void onMyHeartEngineStarted(String info) {
        uiCallbacks.onEngineStarted();
    }

    @Override
    public void onMyHeartEngineConnecting() {
        uiCallbacks.onEngineConnecting();
    }

    @Override
    public void onMyHeartEngineStartFail(int error) {
        uiCallbacks.onEngineStartFail();
    }

    @Override
    public final void onMyHeartEngineLog(String text, int level) {

    }

    @Override
    public final void onMyHeartEngineConnected() {
        // The engine's connected event reaches the listener as onAuthenticating, not as a
        // connected state.
        uiCallbacks.onAuthenticating();
    }

    @Override
    public void onMyHeartEngineTimeout() {
        uiCallbacks.onEngineTimeout();
    }

    @Override
    public final void onMyHeartEngineNotifyRebuffer(int count, int duration) {

    }

    @Override
    public final void onMyHeartFileTransferData(MediaBucket bucket) {
        uiCallbacks.onMediaBucket(bucket);
    }

    @Override
    public final void onMyHeartTxProfileChanged() {
        uiCallbacks.onTxProfileChanged();
    }

    @Override
    public final void onMyHeartVideoData(VideoBucket bucket) {
        uiCallbacks.onVideoBucket(bucket);
    }

    @Override
    public final void onMyHeartChannelLeft() {

    }

    @Override
    public final void onMyHeartClosedCaption(long id, String text, String language, long timestamp) {
        uiCallbacks.onClosedCaption(id, text, language, timestamp);
    }

    @Override
    public final void onMyHeartEngineMessage(RemoteMessage message) {
        // Messages without a command are dropped before any listener sees them.
        if (message == null || message.getCmd() == null) return;
        message.getCmd();
        if (message.getData() != null) {
            message.getData().toString();
        }
        // Handling is posted to the main looper while onRemoteMessage below runs at once on the
        // calling thread; when called on the main thread, the listener therefore sees the message
        // before the posted task runs.
        new Handler(context.getMainLooper()).post(new RemoteMessageTask(this, 4, message));
        uiCallbacks.onRemoteMessage(message);
    }

    public void handleChatMuteSet(RemoteMessage msg) {
        try {
            // With a "c" key the message must name the current channel, ignoring case; without it,
            // the mute state applies regardless of channel.
            if (msg.getData().has("c")) {
                String channel = msg.getData().getString("c");
                if (channel == null) return;
                if (session.key == null || !channel.equalsIgnoreCase(session.key)) return;
            }
            if (msg.getData().has("com")) {
                boolean com = msg.getData().getBoolean("com");
                // A "com" value is ignored when "ssv" is also present; JSON errors are swallowed
                // and notify nothing.
                if (msg.getData().has("ssv")) return;
                uiCallbacks.onMuteChanged(com);
            }
        } catch (Exception ex) {
        }
    }

    public void handleChannelModes(RemoteMessage msg) {
        if (session.key == null) return;
        String channel = msg.getData().optString("c", "");
        // Only modes for the current channel are applied; a missing "c" reads as empty and is
        // ignored.
        if (channel.isEmpty() || !(session.key.equalsIgnoreCase(channel))) return;
        try {
            String modeString = msg.getData().optString("m", "");
            JSONArray modeList = msg.getData().optJSONArray("list");
            HashMap<ChannelMode, StatusInfo> map = new HashMap<>();
            // A mode string starting with "+C" forces the full list to be reloaded.
            if (modeString.startsWith("+C")) listLoaded = false;
            if (!listLoaded) {
                // The session is reset even when "list" is absent; listLoaded then stays false, so
                // the next message rebuilds again.
                session.reset();
                if ((modeList != null) && (!modeList.toString().equalsIgnoreCase("null"))) {
                    listLoaded = true;
                    JSONObject object;
                    for (int i = 0; i < modeList.length(); ++i) {
                        // Entries whose "m" symbol matches no ChannelMode are skipped; a
                        // non-object entry yields null here and the resulting exception ends the
                        // call in the catch below, before onChannelModes.
                        object = modeList.optJSONObject(i);
                        String symbol = object.optString("m", "");
                        ChannelMode mode = null;
                        for (ChannelMode candidate : ChannelMode.values()) {
                            if (candidate.symbol.equals(symbol)) {
                                mode = candidate;
                                break;
                            }
                        }
                        String param = object.optString("mp");
                        if (mode != null) {
                            session.applyAttribute(mode, param);
                            map.put(mode, new StatusInfo(true, mode, param));
                        }
                    }
                }
            }
            Objects.toString(modeList);
            // Then the diff encoded in "m" is applied, setting added modes and clearing removed
            // ones. map is keyed by mode, so a diff entry replaces a list entry for the same mode
            // and the listener gets one StatusInfo per mode.
            for (StatusInfo data : FileUtils.extractLinks(modeString)) {
                data.toString();
                boolean yes = data.added;
                String param = data.param;
                ChannelMode mode = data.mode;
                if (yes) {
                    session.applyAttribute(mode, param);
                } else {
                    session.removeAttribute(mode, param);
                }
                map.put(mode, data);
            }
            uiCallbacks.onChannelModes(map);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void handleChannelInfo(RemoteMessage msg) {
        try {
            // "c" and "co" are required; if either is missing, getString or getInt throws
            // JSONException, nothing is updated and onChannelInfo is not called.
            String channel = msg.getData().getString("c");
            int code = msg.getData().getInt("co");
            msg.getData().optInt("vu", 0);
            msg.getData().optInt("fl", 0);
            msg.getData().optInt("mcast", 0);
            msg.getData().optString("mcastip", "");
            msg.getData().optInt("mcastport", 0);
            // The channel becomes the session key only when the code is 0 and the name is
            // non-empty.
            if (code == 0) {
                if (channel != null && channel.length() > 0) {
                    session.key = channel;
                }
            }
            // Clearing listLoaded makes the channel-modes reply requested below rebuild the full
            // mode list.
            listLoaded = false;
            uiCallbacks.onChannelInfo();
            // Realtime receive mode is set to automatic for every code except 100.
            if (code != 100 && engine != null && engine.getReceiver() != null) {
                engine.getReceiver().setRealtimeModeAuto();
            }
            if (engine != null && engine.getComunicator() != null) {
                engine.getComunicator().requestChannelModes();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void joinChannel(String channel) {
        // Joins with an empty key.
        joinChannelWithKey(channel, "");
    }

    public void joinChannelWithKey(String channel, String key) {
        engine.getComunicator().requestEnterChannel(
                channel, key,
                "", true,
                true
        );
    }

    public void leaveChannel() {
        engine.getComunicator().requestLeaveChannel();
    }

    /**
     * "ssv" holds space-separated muted nicks. Empty tokens from repeated spaces are skipped, e.g. "a
     * b" yields two contacts. onChatMuteList runs even after a parse error, but not after a channel
     * mismatch.
     */
    public void handleChatMuteList(RemoteMessage msg) {
        List<Contact> data = new ArrayList<>();
        try {
            // Se tivermos o canal, verifique se é para o nosso canal atual.
            if (msg.getData().has("c")) {
                String channel = msg.getData().getString("c");
                if (channel == null) return;
                if (session.key == null || !channel.equalsIgnoreCase(session.key)) return;
            }
            if (msg.getData().has("ssv")) {
                String tmp = msg.getData().getString("ssv");
                if (tmp != null && (!tmp.isEmpty())) {
                    String[] nicks = msg.getData().getString("ssv").split(" ");
                    for (int i = 0; i < nicks.length; i++) {
                        String nick = nicks[i];
                        if (!nick.isEmpty()) {
                            data.add(new Contact(nick));
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
        uiCallbacks.onChatMuteList();
    }

    public void handleLeave(RemoteMessage msg) {
        try {
            // "c" and "n" must be present, since a missing one throws and skips the clearing, but
            // neither is compared with session.key, so any leave message clears the session.
            String c = msg.getData().getString("c");
            String user = msg.getData().getString("n");
            session.reset();
            session.cache.clear();
            session.key = null;
            uiCallbacks.onChannelLeave();
        } catch (JSONException le) {
            le.printStackTrace();
        }
    }

    public void handleChatMessage(RemoteMessage msg) {
        try {
            // "me" (text) and "so" (sender) are required; empty text is dropped.
            String text = msg.getData().getString("me");
            if (text == null || text.length() <= 0) {
                return;
            }
            boolean channelMsg = false;
            String nick = msg.getData().getString("so");
            // Without "m" the mode defaults to the private-message ordinal, so the message is not
            // a notice.
            int cmdMode = RemoteMessageParams.ChatMsgMode.CHAT_MSG_MODE_PRIVMSG.ordinal();
            long flags = 0;
            if (msg.getData().has("m")) {
                cmdMode = msg.getData().getInt("m");
            }
            if (msg.getData().has("u")) {
                // "u" is read as an int and widened to long, so only its low 32 bits can carry
                // flags.
                flags = msg.getData().getInt("u");
            }
            char firstChar = text.charAt(0);
            ChatMessage data = new ChatMessage();
            data.type = NotificationType.NOTIFICATION_CHAT;
            data.text = text;
            data.nick = nick.toLowerCase();
            // the stored message and the web chat take the sender from sender
            data.sender = data.nick;
            data.userFlags = flags;
            if (cmdMode == RemoteMessageParams.ChatMsgMode.CHAT_MSG_MODE_NOTICE.ordinal()) {
                data.notice = true;
            }
            boolean hasFlag;
            // Bit 0x2000000 of the flags sets hasFlag; the database's bot marker for this nick is
            // written only when it differs.
            if (((flags & 0x2000000) != 0)) {
                hasFlag = true;
            } else {
                hasFlag = false;
            }
            if (hasFlag != ChatDatabase.instance.isBotUser(data.nick)) {
                ChatDatabase.instance.setBot(data.nick, hasFlag);
            }
            data.hasFlag = hasFlag;
            data.userMode = UserMode.isOperatorMode(flags);
            // Text starting with the DEFAULT_MIN_ITEMS character is typed as CTCP and skips the
            // channel checks.
            if (firstChar == SettingsStore.DEFAULT_MIN_ITEMS) {
                // mensagem CTCP para o usuário
                data.notificationType = NotificationType.NOTIFICATION_CTCP;
            } else {
                // "cm" equal to 1 marks a channel message; a missing "cm" throws and the message
                // is dropped in the catch.
                if (1 == msg.getData().getInt("cm")) {
                    channelMsg = true;
                }
                // A channel message arriving while no channel is joined is dropped; a private one
                // is delivered with channel null.
                if ((!channelMsg) || session.key != null) {
                    data.notificationType = NotificationType.NOTIFICATION_CHAT;
                    data.channel = channelMsg ? session.key : null;
                    // the chat takes a channel message's channel as its explicit target
                    data.explicitTarget = data.channel;
                } else {
                    return;
                }
            }
            dispatchMessage(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public HeartEventHandler(Context context, EngineListener callbacks) {
        // The engine gets this object before context, uiCallbacks and session are assigned, so a
        // callback fired during the engine's own construction would see them null.
        engine = new MyHeartEngine(context, this, true);
        // Every alias field refers to the same engine instance.
        client = settings = transmitter = transmissorHolder = chatService = connection = service = myHeart = heartService = engine;
        this.context = context;
        uiCallbacks = callbacks;
        session = new ChatState();
    }

    public final void dispatchMessage(ChatMessage data) {
        // Filtre as mensagens inválidas
        if (data.text == null || data.text.isEmpty()) {
            return;
        }
        // Cases use the NotificationType ordinal; handleChatMessage sets only NOTIFICATION_CHAT or
        // NOTIFICATION_CTCP here.
        switch (data.notificationType.ordinal()) {
            case 3:
                try {
                    // A leading DEFAULT_MAX_ITEMS character is dropped; the same character then
                    // separates an id from the text.
                    if (data.text.charAt(0) == SettingsStore.DEFAULT_MAX_ITEMS) {
                        data.text = data.text.substring(1);
                    }
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
                // For "42<sep>hello", where <sep> is that character, sid and sourceId become 42
                // and text becomes "hello"; a non-numeric prefix makes parseLong throw out of this
                // method.
                if (data.text.contains(String.format("%c", (char) SettingsStore.DEFAULT_MAX_ITEMS))) {
                    String tmp = data.text;
                    String[] parts = tmp.split(String.format("%c", (char) SettingsStore.DEFAULT_MAX_ITEMS));
                    long sid = Long.parseLong(parts[0]);
                    data.messageId = sid;
                    // the stored message keeps the sid as its source id (ChatMessage(data) reads sourceId), which the check below reads
                    data.sourceId = sid;
                    data.text = parts[1];
                    // A positive sid already stored for this sender marks a duplicate, which is
                    // discarded.
                    if (sid > 0) {
                        if (ChatDatabase.instance.getMessageBySourceAndTarget(data.messageId, data.nick) != null) {
                            return;
                        }
                    }
                }
                // Senders under the .chat.example domain are handed to the main thread as
                // CallbackRunnable code 1 and are neither stored nor passed further by this
                // method.
                if (data.nick.endsWith(".chat.example")) {
                    new Handler(context.getMainLooper()).post(new CallbackRunnable(this, data, 1));
                    return;
                }
                tv.ip.my.model.ChatMessage.fillMessageData(data);
                // Channel messages get targetType 4 and are not saved here; private ones get 5.
                if (data.channel != null) {
                    data.targetType = 4;
                } else {
                    User obj = ChatDatabase.instance.getUserByNick(data.nick);
                    if (!data.hasFlag) {
                        // A private message from a known user who cannot chat is dropped unless
                        // the sender carries hasFlag.
                        if (obj != null && (!obj.canChat())) {
                            return;
                        }
                    }
                    data.targetType = 5;
                    tv.ip.my.model.ChatMessage dm = new tv.ip.my.model.ChatMessage(data);
                    // Every private message is saved except a notice whose flags pass
                    // UserMode.isServiceMode; the saved sequence is written to both dm and data,
                    // and the conversation is marked as chatting.
                    if (!(data.notice && UserMode.isServiceMode(data.flags))) {
                        dm.sequence = data.sequence = ChatDatabase.instance.saveMessage(dm);
                        ChatDatabase.instance.setChatting(data.nick, true);
                    }
                }
                break;
            case 4:
                String tmp = data.text;
                char prefix = (char) SettingsStore.DEFAULT_MIN_ITEMS;
                // The DEFAULT_MIN_ITEMS delimiter is stripped from both ends, then one leading
                // DEFAULT_MAX_ITEMS character.
                if (tmp.endsWith(String.valueOf(prefix))) {
                    data.text = data.text.substring(0, data.text.length() - 1);
                }
                if (data.text.startsWith(String.valueOf(prefix))) {
                    String tmp2 = data.text;
                    data.text = tmp2.substring(1, tmp2.length());
                }
                if (data.text.startsWith(String.valueOf((char) SettingsStore.DEFAULT_MAX_ITEMS))) {
                    String tmp2 = data.text;
                    data.text = tmp2.substring(1, tmp2.length());
                }
                if (data.text.toLowerCase().startsWith("PRIVMSGACK".toLowerCase())
                        || data.text.toLowerCase().startsWith("PRIVMSGREADACK".toLowerCase())
                        || data.text.toLowerCase().startsWith("PRIVMSGREADRANGEACK".toLowerCase())) {
                    String ack = data.text;
                    if (ack == null || ack.isEmpty()) return;
                    String[] data_parts = data.text.split(" ");
                    long chatId;
                    try {
                        // The second token, with any leading colon removed, is the id; a missing,
                        // zero or non-numeric id ends processing.
                        if (data_parts[1].startsWith(":")) {
                            data_parts[1] = data_parts[1].substring(1);
                        }
                        chatId = Long.parseLong(data_parts[1]);
                        if (chatId == 0) return;
                    } catch (Exception err) {
                        return;
                    }
                    // The id is shifted back by the controller's chat id offset: "PRIVMSGACK
                    // :1005" with an offset of 1000 gives chatId 5.
                    chatId -= ChatController.instance.getChatIdOffset();
                    data.sequence = chatId;
                    boolean map_this = true;
                    int possibleStatus = 4;
                    try {
                        // PRIVMSGACK stores status 5 and PRIVMSGREADACK status 6, while a third
                        // token "DENIED" stores status 4; PRIVMSGREADRANGEACK leaves map_this
                        // true, so it only removes the pending entry and writes no status.
                        if (!(data_parts.length >= 3 && data_parts[2].equalsIgnoreCase("DENIED"))) {
                            if (data.text.contains("PRIVMSGACK")) {
                                map_this = false;
                                possibleStatus = 5;
                            } else if (data.text.contains("PRIVMSGREADACK")) {
                                map_this = false;
                                possibleStatus = 6;
                            } else if (data.text.contains("PRIVMSGREADRANGEACK")) {
                                possibleStatus = 6;
                            } else {
                                map_this = false;
                            }
                        } else {
                            map_this = false;
                        }
                    } catch (Exception e) {
                    }
                    // Every acknowledgement removes matching pending messages, whether or not a
                    // status is written.
                    removePending(chatId);
                    if (!map_this) {
                        ChatDatabase.instance.updateMessageStatusIfLower(androidx.compose.ui.node.IntEnum.ordinal(possibleStatus), chatId);
                        uiCallbacks.onMessagesAcked();
                    }
                    return;
                } else if (data.text.startsWith("GETMESSAGES")) {
                    return;
                } else if (data.text.startsWith("SENDMSG")) {
                    String sendmessageRemote = data.text.toString();
                    // "SENDMSG 77 5" removes pending message 5 and reports onProgress(77, 5);
                    // these ids are not offset-adjusted, and a missing or non-numeric token
                    // throws.
                    String[] splitMsg = sendmessageRemote.replace("SENDMSG", "").trim().split(" ");
                    long messageSid = Long.parseLong(splitMsg[0]);
                    long messageId = Long.parseLong(splitMsg[1]);
                    removePending(messageId);
                    uiCallbacks.onProgress(messageSid, messageId);
                    return;
                } else if (data.text.startsWith("DELMESSAGES")) {
                    String delete_msg = data.text.replace("DELMESSAGES", "").trim();
                    // Each space-separated token that parses is kept: "DELMESSAGES 3 x 9" reports
                    // [3, 9], and a bare "DELMESSAGES" still calls the listener with an empty
                    // list.
                    String[] delete_parts = delete_msg.split(" ");
                    ArrayList<Long> sIdList = new ArrayList<>();
                    for (String spidValue : delete_parts) {
                        try {
                            long sid = Long.parseLong(spidValue);
                            sIdList.add(sid);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    uiCallbacks.onMessagesDeleted(sIdList);
                    return;
                }
                if (data.text.toLowerCase().startsWith("USER_VERSION".toLowerCase())) {
                    ChatController instance = ChatController.instance;
                    // A USER_VERSION message from our own nick is dropped; from anyone else it is
                    // delivered.
                    if (data.nick.equalsIgnoreCase(instance.getOwnNick())) {
                        return;
                    }
                }
                if (data.text.toLowerCase().startsWith("BASE64".toLowerCase())) {
                    // base64, ignorar...
                    return;
                }
                // Anything CommandType recognizes as a command is consumed here and never reaches
                // onChatMessage.
                if (CommandType.isCommand(data.text)) {
                    return;
                }
                break;
            default:
                break;
        }
        // onChatMessage always runs on the main thread: directly when already there, otherwise
        // posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            uiCallbacks.onChatMessage(data);
        } else {
            new Handler(context.getMainLooper()).post(new CallbackRunnable(this, data, 0));
        }
    }

    public final void removePending(long chatId) {
        List ls = new ArrayList();
        // Matches are collected first and removed in one removeAll, so the list is not changed
        // while it is being iterated; all records with that sequence go, and errors from removeAll
        // are ignored.
        for (Object element : pendingMessages) {
            tv.ip.my.model.ChatMessage record = (tv.ip.my.model.ChatMessage) element;
            if (record != null && record.sequence == chatId) ls.add(record);
        }
        try {
            pendingMessages.removeAll(ls);
        } catch (Exception ignored) {
        }
    }

    public final boolean sendPrivateMessage(String nick, String text, ChatMsgMode channelMsg) {
        // Returns the engine communicator's result for the send.
        return engine.getComunicator().sendPrivateMessage(
                nick,
                text,
                channelMsg
        );
    }
}
