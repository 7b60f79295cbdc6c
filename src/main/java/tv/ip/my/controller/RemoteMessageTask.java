/*
 * Carries one unit of client work and performs it when run, choosing the action from an integer
 * type and casting the stored target and payload to the classes that action expects. Type 0 opens
 * a private message through the first registered listener or saves it to preferences. Type 1
 * refreshes listener-backed screens, type 2 routes a server message to ChatController by command
 * name, and type 3 finishes a pending channel-list request. Every other type routes a server
 * message to HeartEventHandler. The fields are final and set once, so the creator must pair type,
 * target and payload correctly; a mismatch surfaces as a ClassCastException inside run.
 */
package tv.ip.my.controller;

import android.content.SharedPreferences;
import android.os.Handler;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.ip.my.activities.HostActivity;
import tv.ip.my.activities.CallbackDispatcher;
import tv.ip.my.activities.MyPrivateMessageActivity;
import tv.ip.my.channelLists.ChannelListManager;
import tv.ip.my.channelLists.ChannelListRequest;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.chat.fragments.ChatFragment2;
import tv.ip.my.chat.fragments.ConversationListFragment2;
import tv.ip.my.model.Chat;
import tv.ip.my.model.ChatPanel;
import tv.ip.my.model.Contact;
import tv.ip.my.util.ChatMessage;
import tv.ip.my.util.NotificationType;
import tv.ip.my.util.StatusCode;
import tv.ip.my.util.UserMode;
import tv.ip.myheart.RemoteMessage;
import tv.ip.myheart.RemoteMessageParams;

public final class RemoteMessageTask implements Runnable {

    public final int type;
    /**
     * ResponseHandler for type 0, ResponseCallback for types 1 and 3, ChatController for type 2
     * and HeartEventHandler for every other type.
     */
    public final Object target;
    /**
     * A nick String for type 0, a JSONObject response for type 3 and a RemoteMessage for type 2
     * and the default branch; type 1 ignores it.
     */
    public final Object payload;

    /**
     * Parameter order is target, type, payload, unlike the field order, so positional calls must
     * follow this signature.
     */
    public RemoteMessageTask(Object target, int type, Object payload) {
        this.type = type;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Types 0 to 3 have their own branches. Every other value falls to default, which casts
        // target to the HeartEventHandler and payload to RemoteMessage.
        switch (this.type) {
            case 0:
                dispatchOpenPrivmsg();
                return;
            case 1:
                refreshActivities();
                return;
            case 2: {
                ChatController controller = (ChatController) this.target;
                RemoteMessage message = (RemoteMessage) this.payload;
                // The string switch compares with equals, so command names match case-sensitively
                // and unknown names fall to the empty default.
                switch (message.getCmd()) {
                    case "srv_omnibotrpl":
                        try {
                            message.getCmd();
                            Objects.toString(message.getData());
                        } catch (Exception ignored) {
                        }
                        break;
                    // Most commands go straight to the matching ChatController handler; media
                    // mute, media state, chat mute set and privmsg are processed inline here
                    // instead.
                    case "srv_ch_info":
                        controller.onChannelInfo(message);
                        break;
                    case "srv_tx_state":
                        controller.onTxState(message);
                        break;
                    case "srv_enter_channel":
                        controller.onEnterChannel(message);
                        break;
                    case "srv_user_event":
                        controller.onUserEvent(message);
                        break;
                    case "srv_user_leave":
                        controller.onUserLeave(message);
                        break;
                    case "srv_user_modes":
                        // User mode changes are not handled.
                        break;
                    // Any JSON error is swallowed, so a malformed event leaves serverMuted and the
                    // audio state unchanged.
                    case "srv_media_mute":
                        try {
                            String mutedNick = message.getData().optString("c", "");
                            // The event applies only when "c" matches the username and "n" matches
                            // the own nick, both ignoring case. A missing or empty field
                            // drops it.
                            if (!mutedNick.isEmpty()
                                    && controller.username != null
                                    && mutedNick.equalsIgnoreCase(controller.username)) {
                                String nick = message.getData().optString("n", "");
                                if (!nick.isEmpty()
                                        && nick.equalsIgnoreCase(
                                                controller.getOwnNick())) {
                                    // A missing com reads as false. Example: with serverMuted
                                    // false and com false nothing changes; with serverMuted true
                                    // and com false the flag clears, unmuteAudio runs and
                                    // setMicMuted(false, true) follows.
                                    boolean mute =
                                            message.getData().optBoolean("com", false);
                                    // A mute always applies. An unmute applies only while
                                    // serverMuted is set, and the flag is updated before the
                                    // audio and mic calls so it mirrors the last applied state.
                                    if (controller.serverMuted || mute) {
                                        controller.serverMuted = mute;
                                        if (mute) {
                                            controller.muteAudio();
                                        } else {
                                            controller.unmuteAudio();
                                        }
                                        controller.setMicMuted(mute, true);
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        break;
                    // Rebuilds the controller's media user list from a full server snapshot, then
                    // adjusts gains, resends subscriptions and, when states disagree, posts a UI
                    // task.
                    case "srv_mediastate": {
                        // These locals alias the controller's own collections, so the clears and
                        // adds below change controller state directly.
                        Set set = controller.seenIds;
                        List list = controller.mediaUsers;
                        Map<Long, MetricSample> map = controller.attenuations;
                        try {
                            // Both are emptied before parsing, so an exception partway through
                            // leaves them holding only the entries merged before it.
                            list.clear();
                            set.clear();
                            boolean hasList = message.getData().has("list");
                            SettingsStore settings = controller.settings;
                            // An explicit null list skips parsing; a missing list fails below.
                            boolean skipList = false;
                            if (hasList) {
                                Object obj = message.getData().get("list");
                                // JSONObject.NULL prints as null, so a JSON null value skips
                                // parsing, as does the literal string null in any letter case.
                                skipList = obj == null
                                        || obj.toString().equalsIgnoreCase("null");
                            }
                            if (!skipList) {
                                // getJSONArray throws when list is absent or not an array; the
                                // catch then skips everything after it, including
                                // resendAllSubscriptions.
                                JSONArray jSONArray = message.getData().getJSONArray("list");
                                // Fetched once so every entry compares against the same own nick.
                                String userName = controller.getOwnNick();
                                for (int i = 0; i < jSONArray.length(); i++) {
                                    JSONObject jSONObject = jSONArray.getJSONObject(i);
                                    // n, mi, mc and mv are required and throw when missing,
                                    // aborting the remaining entries; fn, mcf and scr default to
                                    // empty, 0 and false.
                                    String string = jSONObject.getString("n");
                                    String optString = jSONObject.optString("fn", "");
                                    long j2 = jSONObject.getLong("mi");
                                    int i2 = jSONObject.getInt("mc");
                                    int i3 = jSONObject.optInt("mcf", 0);
                                    boolean optBoolean = jSONObject.optBoolean("scr", false);
                                    // Any nonzero mv marks the contact as default; this is applied
                                    // only when a new Contact is created.
                                    boolean z2 = jSONObject.getInt("mv") != 0;
                                    // A display name that only repeats the nick is blanked.
                                    // Example: n alice with fn Alice yields an empty displayName.
                                    if (optString.equalsIgnoreCase(string)) {
                                        optString = "";
                                    }
                                    // Seen ids and the zero gain for the own user's
                                    // stream are recorded only while ready. Entries are merged
                                    // into the list either way.
                                    if (controller.ready) {
                                        set.add(j2);
                                        if (string.equalsIgnoreCase(userName)) {
                                            controller.setAttenuation(0, j2);
                                        }
                                    }
                                    // Gain entries are keyed by the mi id and created only once,
                                    // so an id already present keeps its gain across snapshots;
                                    // new ones start with count defaultOutGain, value 1.0 and
                                    // timestamp set to the id.
                                    if (!map.containsKey(j2)) {
                                        MetricSample metricSample = new MetricSample();
                                        metricSample.timestamp = j2;
                                        metricSample.count = settings.defaultOutGain;
                                        metricSample.value = 1.0d;
                                        map.put(j2, metricSample);
                                    }
                                    // Case-insensitive linear search by nick. The list was cleared
                                    // above, so a match can only come from an earlier entry in
                                    // this same snapshot with the same nick.
                                    Contact existing = null;
                                    Iterator it = list.iterator();
                                    while (it.hasNext()) {
                                        Contact contact = (Contact) it.next();
                                        if (contact.id.equalsIgnoreCase(string)) {
                                            existing = contact;
                                            break;
                                        }
                                    }
                                    if (existing != null) {
                                        // Entries with mc 8, mcf 0 and scr false become selected,
                                        // with createdAt set to mi, only while createdAt is still
                                        // unset; all others are marked new with updatedAt set to
                                        // mi. Example: two entries for one nick, both with mc 8,
                                        // mcf 0 and a positive mi, select the contact on the first
                                        // and mark it new on the second.
                                        if (i2 == 8
                                                && i3 == 0
                                                && existing.createdAt <= 0L
                                                && !optBoolean) {
                                            existing.isSelected = true;
                                            existing.createdAt = j2;
                                        } else {
                                            existing.isNew = true;
                                            existing.updatedAt = j2;
                                        }
                                        // The latest fn wins for a repeated nick, while isDefault
                                        // keeps the value from the entry that created the contact.
                                        existing.displayName = optString;
                                        if (map.containsKey(string)) {
                                            int i4 = map.get(string).count;
                                            map.get(string).timestamp = j2;
                                        }
                                    } else {
                                        // The same selected-or-new rule as above applies, here to
                                        // a freshly constructed contact.
                                        Contact contact3 = new Contact(string);
                                        contact3.isDefault = z2;
                                        contact3.displayName = optString;
                                        if (i2 == 8
                                                && i3 == 0
                                                && contact3.createdAt <= 0L
                                                && !optBoolean) {
                                            contact3.isSelected = true;
                                            contact3.createdAt = j2;
                                        } else {
                                            contact3.isNew = true;
                                            contact3.updatedAt = j2;
                                        }
                                        if (map.containsKey(string)) {
                                            int i5 = map.get(string).count;
                                            map.get(string).timestamp = j2;
                                        }
                                        // New contacts are appended in snapshot order.
                                        list.add(contact3);
                                    }
                                }
                            }
                            // The controller's channel list copy is appended after the media users
                            // only while ready, so the size check below counts those entries too.
                            if (controller.ready) {
                                list.addAll(controller.channelListCopy);
                            }
                            // For a default active channel whose id ends in -b, the gain at its
                            // createdAt becomes 10 when the list holds more than one entry,
                            // otherwise defaultOutGain. Example: a list of size 2 gives
                            // setAttenuation(10, createdAt); size 1 gives
                            // setAttenuation(defaultOutGain, createdAt).
                            Contact findActiveChannel = controller.findActiveChannel();
                            if (findActiveChannel != null && findActiveChannel.isDefault) {
                                String str2 = findActiveChannel.id;
                                if (str2 != null && str2.endsWith("-b")) {
                                    if (list.size() > 1) {
                                        controller.setAttenuation(
                                                10, findActiveChannel.createdAt);
                                    } else {
                                        controller.setAttenuation(
                                                settings.defaultOutGain,
                                                findActiveChannel.createdAt);
                                    }
                                }
                            }
                            // Runs only after the list is rebuilt and only when no exception
                            // occurred above.
                            controller.resendAllSubscriptions();
                            // Posts a TaskRunner with code 15 to the main looper when the busy
                            // state disagrees with audio mode code 2, or the transmit state
                            // disagrees with audioFlag. Example: busy with audioModeCode 1 posts
                            // it; busy with audioModeCode 2 and matching transmit state does not.
                            if (!(controller.isBusy() == (controller.audioConfig.audioModeCode == 2))
                                    || !(controller.isTransmitting() == controller.audioFlag)) {
                                new Handler(controller.application.getMainLooper())
                                        .post(new TaskRunner(controller, 15));
                            }
                        } catch (Exception e3) {
                            // Failures are only printed; run still returns normally.
                            e3.printStackTrace();
                        }
                        break;
                    }
                    case "srv_user_join":
                        controller.onUserJoin(message);
                        break;
                    case "srv_ftp_session_stop":
                        controller.onFtpSessionStop(message);
                        break;
                    case "srv_channel_list":
                        controller.onChannelList(message);
                        break;
                    case "srv_user_signedin":
                        Objects.toString(message.getData());
                        break;
                    case "srv_kicked":
                        controller.onKicked(message);
                        break;
                    case "srv_status":
                        controller.onStatus(message);
                        break;
                    case "srv_ftp_session_start":
                        controller.onFtpSessionStart(message);
                        break;
                    case "srv_notify_online_users":
                        controller.onNotifyOnlineUsers(message);
                        break;
                    case "srv_ch_ban_list":
                        controller.onChannelBanList(message);
                        break;
                    case "srv_ch_chat_mute_list":
                        controller.onChatMuteList(message);
                        break;
                    case "srv_userlist":
                        controller.onUserList(message);
                        break;
                    case "srv_channel_modes":
                        controller.onChannelModes(message);
                        break;
                    case "srv_channel_topic":
                        controller.onChannelTopic(message);
                        break;
                    case "srv_channel_xmode":
                        ChatController.onChannelXmode(controller, message);
                        break;
                    case "srv_mediaidrx":
                        controller.onMediaIdRx(message);
                        break;
                    // A present c must name the current username, ignoring case, or the event is
                    // dropped; without c it applies regardless of channel. Events without com, or
                    // carrying ssv, change nothing.
                    case "srv_ch_chat_mute_set":
                        try {
                            if (message.getData().has("c")) {
                                String channel = message.getData().getString("c");
                                if (channel == null) {
                                    break;
                                }
                                if (controller.username == null
                                        || !channel.equalsIgnoreCase(controller.username)) {
                                    break;
                                }
                            }
                            if (message.getData().has("com")) {
                                boolean muted = message.getData().getBoolean("com");
                                if (message.getData().has("ssv")) {
                                    break;
                                }
                                // Holds the listeners list's monitor while iterating, so code
                                // synchronizing on the same list cannot change it mid-loop.
                                synchronized (controller.listeners) {
                                    List listeners = controller.listeners;
                                    if (listeners != null && !listeners.isEmpty()) {
                                        for (ClientListener listener :
                                                (List<ClientListener>) controller.listeners) {
                                            if (listener != null) {
                                                // Every non-null listener is cast to
                                                // CallbackDispatcher; only kind 0, whose target is a
                                                // HostActivity, reacts, by passing the mute flag to
                                                // its chat panel as a ChatFragment2.
                                                CallbackDispatcher dispatcher =
                                                        (CallbackDispatcher) listener;
                                                switch (dispatcher.kind) {
                                                    case 0:
                                                        ChatPanel chatPanel =
                                                                ((HostActivity) dispatcher.target)
                                                                        .chatPanel;
                                                        if (chatPanel != null) {
                                                            ((ChatFragment2) chatPanel)
                                                                    .setChatMuted(muted);
                                                        }
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (Exception ignored) {
                        }
                        break;
                    // Builds a ChatMessage from a chat event and hands it to the controller; me
                    // and so are required, and an empty me drops the event.
                    case "srv_privmsg":
                        try {
                            String text = message.getData().getString("me");
                            if (text != null && text.length() > 0) {
                                String sender = message.getData().getString("so");
                                int mode = RemoteMessageParams.ChatMsgMode.CHAT_MSG_MODE_PRIVMSG
                                        .ordinal();
                                // m overrides the default privmsg mode; only the notice mode
                                // changes the message, by setting isNotice.
                                if (message.getData().has("m")) {
                                    mode = message.getData().getInt("m");
                                }
                                long userFlags;
                                // u is read as an int and widened to long; absent flags count as
                                // 0.
                                if (message.getData().has("u")) {
                                    userFlags = message.getData().getInt("u");
                                } else {
                                    userFlags = 0L;
                                }
                                char first = text.charAt(0);
                                ChatMessage chatMessage = new ChatMessage();
                                chatMessage.source = 3;
                                chatMessage.text = text;
                                // Lowercasing gives the database lookups below one key per sender
                                // regardless of letter case.
                                chatMessage.sender = sender.toLowerCase();
                                chatMessage.userFlags = userFlags;
                                if (mode == RemoteMessageParams.ChatMsgMode.CHAT_MSG_MODE_NOTICE
                                        .ordinal()) {
                                    chatMessage.isNotice = true;
                                }
                                // Bit 0x2000000 of the user flags is mirrored into the database.
                                boolean flagged = (0x2000000L & userFlags) != 0L;
                                // The database is written only when its stored value differs.
                                // Example: u 0x2000001 sets flagged; if isBotUser returns false
                                // for the sender, setBot(sender, true) runs.
                                if (flagged
                                        != ChatDatabase.instance.isBotUser(chatMessage.sender)) {
                                    ChatDatabase.instance.setBot(
                                            chatMessage.sender, flagged);
                                }
                                chatMessage.flaggedUser = flagged;
                                chatMessage.userMode = UserMode.isOperatorMode(userFlags);
                                // A first character equal to CTCP_MARKER makes a CTCP notification
                                // without reading cm; otherwise cm is required, and cm 1 marks a
                                // channel message tied to the current username, dropped when there
                                // is none.
                                if (first != SettingsStore.CTCP_MARKER) {
                                    boolean isChannelMessage =
                                            1 == message.getData().getInt("cm");
                                    if (isChannelMessage && controller.username == null) {
                                        break;
                                    }
                                    chatMessage.type = NotificationType.NOTIFICATION_CHAT;
                                    chatMessage.channel =
                                            isChannelMessage ? controller.username : null;
                                } else {
                                    chatMessage.type = NotificationType.NOTIFICATION_CTCP;
                                }
                                controller.onChatMessage(chatMessage);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        break;
                }
                return;
            }
            // Type 3 completes a channel-list request: target is a ResponseCallback whose owner is
            // the ChatController and whose context is the request, and payload is the server's
            // JSON response.
            case 3: {
                ResponseCallback responseCallback = (ResponseCallback) this.target;
                ChannelListManager listManager =
                        ((ChatController) responseCallback.owner).channelListManager;
                ChannelListRequest request = (ChannelListRequest) responseCallback.context;
                // The response is passed on as its JSON text.
                String key = ((JSONObject) this.payload).toString();
                long j = request.requestId;
                // The request id is removed from the manager's lock before handleResponse runs, so
                // it is already gone when the handler is called.
                listManager.lock.remove(j);
                request.owner.handleResponse(request, key);
                return;
            }
            default: {
                // The command name selects a HeartEventHandler method; commands not listed are
                // ignored.
                RemoteMessage message = (RemoteMessage) this.payload;
                HeartEventHandler session;
                switch (message.getCmd()) {
                    case "srv_enter_channel":
                        ((HeartEventHandler) this.target).handleChannelInfo(message);
                        break;
                    case "srv_user_signedin":
                        session = (HeartEventHandler) this.target;
                        try {
                            Objects.toString(message.getData());
                            // Only srv is kept, as irmServer; optString yields an empty string
                            // when it is missing.
                            session.irmServer = message.getData().optString("srv");
                            message.getData().optString("com2");
                            message.getData().optString("com3");
                            message.getData().optString("ut");
                        } catch (Exception ignored) {
                        }
                        break;
                    case "srv_kicked":
                        ((HeartEventHandler) this.target).handleLeave(message);
                        break;
                    case "srv_status": {
                        session = (HeartEventHandler) this.target;
                        String value;
                        String detail;
                        try {
                            // co defaults to -1 and com and com2 to empty strings.
                            int code = message.getData().optInt("co", -1);
                            value = message.getData().optString("com", "");
                            detail = message.getData().optString("com2", "");
                            StatusCode status = null;
                            // Linear lookup by numeric code; the first constant with a matching
                            // code wins, and an unknown code ends handling.
                            for (StatusCode candidate : StatusCode.values()) {
                                if (code == candidate.code) {
                                    status = candidate;
                                    break;
                                }
                            }
                            if (status == null) {
                                break;
                            }
                            // Only the status constant at ordinal 6 is passed on.
                            if (status.ordinal() != 6) {
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                        try {
                            // com must hold an integer. Example: com 3 with com2 x calls
                            // handleUserStatus(3, x); an empty or non-numeric com throws
                            // NumberFormatException, which is swallowed.
                            session.handleUserStatus(Integer.parseInt(value), detail);
                        } catch (Exception ignored) {
                        }
                        break;
                    }
                    case "srv_ch_chat_mute_list":
                        ((HeartEventHandler) this.target).handleChatMuteList(message);
                        break;
                    case "srv_channel_modes":
                        ((HeartEventHandler) this.target).handleChannelModes(message);
                        break;
                    // This command only triggers onReady; its data is not read.
                    case "srv_channel_xmode":
                        ((HeartEventHandler) this.target).onReady();
                        break;
                    case "srv_ch_chat_mute_set":
                        ((HeartEventHandler) this.target).handleChatMuteSet(message);
                        break;
                    case "srv_privmsg":
                        ((HeartEventHandler) this.target).handleChatMessage(message);
                        break;
                    default:
                        break;
                }
                return;
            }
        }
    }

    /**
     * With at least one listener, only the first receives openPrivateMessage; with none, the nick
     * is saved under open_privmsg. If the first listener slot is null, nothing is delivered or
     * saved.
     */
    private void dispatchOpenPrivmsg() {
        // The count check and the delivery or save happen under one lock, so a listener registered
        // concurrently cannot slip between them.
        synchronized (((ResponseHandler) this.target).client.listeners) {
            if (((ResponseHandler) this.target).client.listeners.size() > 0) {
                ClientListener listener =
                        (ClientListener) ((ResponseHandler) this.target)
                                .client.listeners.get(0);
                if (listener != null) {
                    listener.openPrivateMessage((String) payload);
                }
            } else {
                // Mode 0 opens the preferences file privately; apply writes asynchronously, so the
                // value is visible in memory at once but may reach disk later.
                SharedPreferences.Editor edit =
                        ((ResponseHandler) this.target).client.application.getSharedPreferences(
                                                                     "MyIPTVPrefsFile", 0)
                                .edit();
                edit.putString("open_privmsg", (String) payload);
                edit.apply();
            }
        }
    }

    /**
     * Kind 14 private message activities stop loading and, for a group whose target chat is set
     * and not hidden, reset status; kind 21 conversation lists post a refresh; other kinds are
     * ignored.
     */
    private void refreshActivities() {
        // Iterates under the listeners list's monitor, like the chat mute handler above.
        synchronized (((ChatController) ((ResponseCallback) this.target).owner).listeners) {
            for (ClientListener listener :
                    (List<ClientListener>)
                            ((ChatController) ((ResponseCallback) this.target).owner).listeners) {
                if (listener != null) {
                    CallbackDispatcher dispatcher = (CallbackDispatcher) listener;
                    switch (dispatcher.kind) {
                        case 14:
                            MyPrivateMessageActivity activity =
                                    (MyPrivateMessageActivity) dispatcher.target;
                            activity.chatFragment.setLoading(false);
                            if (activity.isGroup) {
                                Chat chat = activity.targetGroup;
                                if (chat != null && !chat.hidden) {
                                    activity.resetStatus();
                                }
                            }
                            break;
                        case 21:
                            ((ConversationListFragment2) dispatcher.target).postRefresh();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }
}
