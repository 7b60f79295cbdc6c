/*
 * Serves a web chat client that drives the phone's chat through pushes. handleCommand parses each
 * push, stores the session keys, drops repeats and dispatches on the action, and replies go back
 * through send as JSON posts to the web server the client named. The session is the websocket key,
 * the code and the web server URL, held in fields and mirrored in three database settings;
 * restoreSession reloads them, send does nothing without them, and reset clears both copies.
 * Message IDs sent to the client are local sequences plus the chat ID offset and are mapped back
 * by subtracting it. Outgoing media messages that still wait on a file are held in pendingIds
 * until onMediaDownloaded sends them, and init must run before any other method because it creates
 * the connection and the handler.
 */
package tv.ip.my.webchat;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.collection.ArraySet;


import com.google.firebase.messaging.AppCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import kotlinx.coroutines.channels.CommonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.activities.ResultCallback;
import tv.ip.my.cloudStream.RealmApiClient;
import tv.ip.my.controller.BaseApiClient;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.chat.fragments.ActionRunnable;
import tv.ip.my.chat.fragments.JsonResponseHandler;
import tv.ip.my.livedata.EventBus;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.util.NotificationType;

public final class WebChatManager {
    /**
     * Created by init; its baseUrl is the session's web server, null when there is no session.
     */
    public WebChatConnection connection;
    public Handler handler;
    public ActionRunnable callback;
    /**
     * Sequences of outgoing messages that wait on media; the add, check and remove paths
     * synchronize on the set itself.
     */
    public final ArraySet pendingIds = new ArraySet(0);
    public final ArraySet sentIds = new ArraySet(0);
    /**
     * Push sequences handled since the last clear; handleCommand empties it once five minutes pass
     * without a new push.
     */
    public final HashSet seenPushSeqs = new HashSet();
    /**
     * Time of the last new push in milliseconds; 0 until the first one.
     */
    public long lastPushTime = 0L;
    public String websocketKey = "";
    public String lastCode = "";

    /**
     * Uploads the file at the message's media path through the shared data store, passing a
     * RealmApiClient built from this manager, the message and the command as the upload callback.
     */
    public static void uploadMedia(WebChatManager webChatManager, ChatMessage chatMessage, WebChatCommand webChatCommand) {
        RealmApiClient cloudCallback = new RealmApiClient(7, webChatManager, chatMessage, webChatCommand);
        File file = new File(chatMessage.mediaUri);
        ChatController.instance.dataStore.uploadFile(file, chatMessage.optionalText5, chatMessage.mediaDuration, chatMessage.mediaRecorded, false, false, cloudCallback, null);
    }

    /**
     * Returns true at once when all three session values are in memory. Otherwise it loads the
     * three saved settings and accepts them only if every one is present, so a partial save counts
     * as no session; send calls this first, so no reply goes out without a session.
     */
    public final boolean restoreSession() {
        if (!this.websocketKey.isEmpty() && !this.lastCode.isEmpty() && this.connection.baseUrl != null) {
            return true;
        }
        String websocket = ChatDatabase.instance.getStringSetting("webchat_saved_websocket_key");
        String code = ChatDatabase.instance.getStringSetting("webchat_saved_lastcode_key");
        String webserver = ChatDatabase.instance.getStringSetting("webchat_saved_webserver_key");
        if (websocket != null && code != null && webserver != null) {
            this.websocketKey = websocket;
            this.lastCode = code;
            this.connection.baseUrl = webserver;
            return true;
        }
        return false;
    }

    /**
     * Starts with no web server and empty sets, so nothing is sent until a push or the saved
     * settings supply a session. The handler binds to the calling thread's Looper, so that thread
     * must have one.
     */
    public final void init(Application application) {
        this.connection = new WebChatConnection(application);
        this.connection.baseUrl = null;
        this.pendingIds.clear();
        this.sentIds.clear();
        this.seenPushSeqs.clear();
        this.lastPushTime = 0L;
        this.handler = new Handler(Looper.myLooper());
        this.callback = new ActionRunnable(22, this);
    }

    /**
     * With notify, action 11 goes out first, while the session keys are still set, because send
     * needs them. Memory and the saved settings are then cleared, so restoreSession fails until a
     * new push arrives; seenPushSeqs and lastPushTime are left as they are.
     */
    public final void reset(boolean notify) {
        if (notify) {
            send(new WebChatCommand(11, this.websocketKey, this.lastCode, 0L, ""));
        }
        this.websocketKey = "";
        this.lastCode = "";
        this.connection.baseUrl = null;
        this.pendingIds.clear();
        this.sentIds.clear();
        ChatDatabase.instance.deleteSetting("webchat_saved_websocket_key");
        ChatDatabase.instance.deleteSetting("webchat_saved_lastcode_key");
        ChatDatabase.instance.deleteSetting("webchat_saved_webserver_key");
    }

    /**
     * Asks the web client to remove one target's messages, either all of them or the given ones by
     * web ID. Example: with offset 1000, sequence 5 is sent as 1005. messages must hold
     * ChatMessage objects and is ignored when all is true; nothing is sent without a session.
     */
    public final void deleteMessages(String target, ArrayList messages, boolean all) {
        if (restoreSession()) {
            WebChatCommand webChatCommand = new WebChatCommand(7, this.websocketKey, this.lastCode, 0L, target);
            if (all) {
                webChatCommand.all = true;
            } else {
                ArrayList ids = new ArrayList();
                for (ChatMessage chatMessage : (ArrayList<ChatMessage>) messages) {
                    long sequence = chatMessage.sequence;
                    ids.add(Long.valueOf(ChatController.instance.getChatIdOffset() + sequence));
                }
                webChatCommand.ids = ids;
            }
            send(webChatCommand);
        }
    }

    /**
     * Sends and announces a message only if it was held in pendingIds, then removes it, so a
     * second call for the same message does nothing. The lock keeps the check and the removal
     * together against the adds in handleCommand and sendMessage.
     */
    public final void onMediaDownloaded(ChatMessage chatMessage) {
        synchronized (this.pendingIds) {
            if (this.pendingIds.contains(chatMessage.sequence)) {
                ChatController.instance.sendMessage(chatMessage, false);
                ChatController.instance.dispatchEvent(chatMessage.toMessageData());
                this.pendingIds.remove(chatMessage.sequence);
            }
        }
    }

    /** A failed download leaves the message pending, as in WebChatController. */
    public final void onMediaDownloadFailed(ChatMessage chatMessage) {
    }

    /**
     * Mirrors a new chat notification to the web client as action 4, with the message as its one
     * item. Errors, silent notifications and history replays are skipped, and so is everything
     * while there is no session.
     */
    public final void onIncomingMessage(tv.ip.my.util.ChatMessage notification) {
        notification.type.toString();
        if (restoreSession() && notification.type == NotificationType.NOTIFICATION_CHAT && notification.error == null && !notification.silent && !notification.fromHistory) {
            ChatMessage chatMessage = new ChatMessage(notification);
            String target = notification.target;
            // The notification's own target, when set, wins over the one the message was built
            // with.
            if (target != null) {
                chatMessage.target = target;
            }
            WebChatCommand webChatCommand = new WebChatCommand(4, this.websocketKey, this.lastCode, 0L, chatMessage.target);
            webChatCommand.addItem(chatMessage);
            send(webChatCommand);
        }
    }

    /**
     * Handles one push; a push without a "data" object is ignored. The command is filled field by
     * field much like WebChatCommand(JSONObject), except that group is also true when the target
     * is a known group and the type is matched against the known type values. After the session
     * keys are stored and repeats are dropped, the action's ordinal picks the work; ordinals not
     * handled below, and a command with no known action, are only acknowledged.
     */
    public final void handleCommand(JSONObject object) {
        JSONObject data = object.optJSONObject("data");
        if (data == null) {
            return;
        }
        // Every field is set by hand before use because the no-argument constructor leaves the
        // lists null.
        WebChatCommand webChatCommand = new WebChatCommand();
        webChatCommand.target = "";
        webChatCommand.text = "";
        webChatCommand.limit = 0;
        webChatCommand.lastId = 0L;
        webChatCommand.sequence = 0L;
        webChatCommand.ids = new ArrayList();
        webChatCommand.targets = new ArrayList();
        webChatCommand.duration = 0;
        webChatCommand.fileUrl = "";
        webChatCommand.fileId = "";
        webChatCommand.group = false;
        webChatCommand.all = false;
        webChatCommand.type = 1;
        webChatCommand.items = new ArrayList();

        // match the action name against the known actions, 0 if none fits
        String actionName = data.optString("action");
        int action = 0;
        if (actionName != null) {
            for (int value : androidx.compose.ui.node.IntEnum.values(16)) {
                if (com.google.gson.stream.IntEnumHelpers.webChatActionName(value).equalsIgnoreCase(actionName)) {
                    action = value;
                    break;
                }
            }
        }
        webChatCommand.action = action;
        webChatCommand.webserver = data.optString("webserver");
        webChatCommand.code = data.optString("code");
        webChatCommand.webSocket = data.optString("webSocket");
        webChatCommand.pushSeq = data.optLong("pushSeq");
        String target = webChatCommand.target = data.optString("target", "");
        webChatCommand.limit = data.optInt("limit", 0);
        webChatCommand.duration = data.optInt("duration", 0);
        webChatCommand.fileUrl = data.optString("file_url", "");
        webChatCommand.fileId = data.optString("file_id", "");
        data.optInt("status", 0);
        webChatCommand.group = data.optBoolean("group", false);
        // A target found as a group counts as a group even when the push does not say so.
        if (!webChatCommand.group) {
            webChatCommand.group = ChatDatabase.instance.getGroupById(target) != null;
        }
        webChatCommand.all = data.optBoolean("all", false);
        // An empty or non-numeric last_id or sequence leaves 0.
        String lastId = data.optString("last_id", "");
        if (!lastId.isEmpty()) {
            try {
                webChatCommand.lastId = Long.parseLong(lastId);
            } catch (Exception e) {
            }
        }
        String sequence = data.optString("sequence", "");
        if (!sequence.isEmpty()) {
            try {
                webChatCommand.sequence = Long.parseLong(sequence);
            } catch (Exception e) {
            }
        }
        // getJSONArray and getLong throw on a wrong shape, and the IDs read before the failing
        // entry stay: [1005, "x", 1007] keeps only 1005.
        if (data.has("ids")) {
            try {
                JSONArray jsonArray = data.getJSONArray("ids");
                for (int index = 0; index < jsonArray.length(); index++) {
                    long id = jsonArray.getLong(index);
                    webChatCommand.ids.add(Long.valueOf(id));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (data.has("targets")) {
            try {
                JSONArray jsonArray = data.getJSONArray("targets");
                for (int index = 0; index < jsonArray.length(); index++) {
                    String string = jsonArray.getString(index);
                    webChatCommand.targets.add(string);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        webChatCommand.text = data.optString("text", "");

        // match the type ordinal against the known types, 1 if none fits
        int typeOrdinal = data.optInt("type", 0);
        int type = 1;
        for (int value : androidx.compose.ui.node.IntEnum.values(16)) {
            if (typeOrdinal == androidx.compose.ui.node.IntEnum.ordinal(value)) {
                type = value;
                break;
            }
        }
        webChatCommand.type = type;
        // Type value 12 carries its content in "data", which is kept in text behind a "link="
        // prefix.
        if (type == 12) {
            webChatCommand.text = "link=".concat(data.optString("data", ""));
        }

        // Session values are taken from every push, even a repeat, since this runs before the
        // repeat check; each is written to the settings only when it changes (case-insensitively),
        // so restoreSession can rebuild it later.
        if (!this.lastCode.equalsIgnoreCase(webChatCommand.code)) {
            String code = this.lastCode = webChatCommand.code;
            ChatDatabase.instance.setStringSetting("webchat_saved_lastcode_key", code);
        }
        if (!this.websocketKey.equalsIgnoreCase(webChatCommand.webSocket)) {
            String webSocket = this.websocketKey = webChatCommand.webSocket;
            ChatDatabase.instance.setStringSetting("webchat_saved_websocket_key", webSocket);
        }
        String webserver = this.connection.baseUrl;
        // A null web server always counts as a change.
        if (webserver == null || !webserver.equalsIgnoreCase(webChatCommand.webserver)) {
            String newWebserver = this.connection.baseUrl = webChatCommand.webserver;
            ChatDatabase.instance.setStringSetting("webchat_saved_webserver_key", newWebserver);
        }

        // drop pushes already handled within the last five minutes
        long pushSeq = webChatCommand.pushSeq;
        // Example: a push at minute 0 records its pushSeq; the same pushSeq at minute 3 is
        // dropped, but at minute 6 the set has been cleared and it is handled again. Each new push
        // moves the window forward, and pushSeq 0 is never checked.
        if (pushSeq != 0L) {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis > TimeUnit.MINUTES.toMillis(5L) + this.lastPushTime) {
                this.seenPushSeqs.clear();
            }
            if (!this.seenPushSeqs.isEmpty() && this.seenPushSeqs.contains(pushSeq)) {
                return;
            }
            this.seenPushSeqs.add(pushSeq);
            this.lastPushTime = System.currentTimeMillis();
        }

        int commandAction = webChatCommand.action;
        if (commandAction != 0) {
            com.google.gson.stream.IntEnumHelpers.webChatActionName(commandAction);
            // Dispatch uses the ordinal IntEnum gives for the action, not the stored number
            // itself.
            int ordinal = androidx.compose.ui.node.IntEnum.ordinal(commandAction);
            if (ordinal == 0) {
                // Replies with the same command, its items replaced by the stored conversations.
                ArrayList conversations = ChatDatabase.instance.getConversations();
                ArrayList copy = new ArrayList();
                copy.addAll(conversations);
                ArrayList items = webChatCommand.items;
                items.clear();
                items.addAll(copy);
                send(webChatCommand);
                return;
            }
            if (ordinal == 1) {
                sendHistory(webChatCommand);
                return;
            }
            if (ordinal == 2) {
                // Acknowledged first, so the push is confirmed even if the lookup below fails.
                sendAck(webChatCommand);
                long commandSequence = webChatCommand.sequence;
                if (commandSequence > 0L) {
                    try {
                        // The pushed sequence is a web ID; subtracting the offset gives the local
                        // sequence. The file's metadata is then requested, with the message and
                        // the command handed to JsonResponseHandler.
                        long seq = commandSequence - ChatController.instance.getChatIdOffset();
                        ChatMessage chatMessage = ChatDatabase.instance.getMessageBySeq(seq);
                        JsonResponseHandler jsonResponseHandler = new JsonResponseHandler(1, this, chatMessage, webChatCommand);
                        NotificationClient dataStore = ChatController.instance.dataStore;
                        String fileId = chatMessage.fileId;
                        String deviceId = dataStore.deviceId;
                        // Without a device ID and a secret no request is made, and only the data
                        // store listener's onComplete runs.
                        if (deviceId != null && dataStore.secret != null) {
                            dataStore.sendAuthorized(String.format("/device/%s/file/%s/meta", deviceId, fileId), NotificationType.NOTIFICATION_GET_FILE_META, jsonResponseHandler);
                            return;
                        }
                        dataStore.listener.onComplete();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            }
            if (ordinal == 3) {
                sendMessage(webChatCommand);
                return;
            }
            if (ordinal == 6) {
                sendAck(webChatCommand);
                // With all set, only CommonUtils.deleteMediaWith runs for the target, and the
                // per-message loop is skipped.
                if (webChatCommand.all) {
                    CommonUtils.deleteMediaWith(ChatController.instance.context, webChatCommand.target);
                    return;
                }
                ArrayList messages = new ArrayList();
                for (Long id : (List<Long>) webChatCommand.ids) {
                    // IDs that map to no stored message are skipped.
                    ChatMessage chatMessage = ChatDatabase.instance.getMessageBySeq(id - ChatController.instance.getChatIdOffset());
                    if (chatMessage == null) {
                        continue;
                    }
                    messages.add(chatMessage);
                }
                for (ChatMessage chatMessage : (ArrayList<ChatMessage>) messages) {
                    // Media files are removed only for incoming messages or those whose media was
                    // downloaded, and only for the listed media ordinals; the database row is
                    // deleted in every case.
                    if (chatMessage.isIncoming() || chatMessage.mediaDownloaded) {
                        int mediaOrdinal = androidx.compose.ui.node.IntEnum.ordinal(com.google.gson.stream.IntEnumHelpers.mediaTypeValue(chatMessage.mediaType));
                        // remove the local copy of media messages
                        if (mediaOrdinal == 1 || mediaOrdinal == 2 || mediaOrdinal == 3 || mediaOrdinal == 5 || mediaOrdinal == 13) {
                            CommonUtils.deleteMediaFile(ChatController.instance.context, chatMessage.mediaUri);
                        }
                    }
                    ChatDatabase.instance.deleteMessage(chatMessage.sequence);
                }
                return;
            }
            if (ordinal == 7) {
                // Forwarding copies every found message to every target, and each copy goes back
                // to the client in its own action-4 command. Example: 2 messages to 3 targets make
                // 6 copies and 6 sends. No acknowledgement follows.
                ArrayList messages = new ArrayList();
                for (Long id : (List<Long>) webChatCommand.ids) {
                    ChatMessage chatMessage = ChatDatabase.instance.getMessageBySeq(id - ChatController.instance.getChatIdOffset());
                    if (chatMessage == null) {
                        continue;
                    }
                    messages.add(chatMessage);
                }
                for (String forwardTarget : (ArrayList<String>) webChatCommand.targets) {
                    // Group status is looked up once per target and applied to all of that
                    // target's copies.
                    boolean isGroup = ChatDatabase.instance.getGroupById(forwardTarget) != null;
                    for (ChatMessage chatMessage : (ArrayList<ChatMessage>) messages) {
                        WebChatCommand forwardCommand = new WebChatCommand(4, webChatCommand.webSocket, webChatCommand.code, webChatCommand.pushSeq, forwardTarget);
                        forwardCommand.group = isGroup;
                        ChatMessage copy = ChatMessage.copy(chatMessage);
                        copy.isGroup = isGroup;
                        copy.target = forwardTarget;
                        copy.direction = 2;
                        copy.sender = ChatController.instance.getUserId();
                        copy.status = 1;
                        copy.fromWebChat = true;
                        copy.webPushSeq = webChatCommand.pushSeq;
                        copy.webCode = webChatCommand.code;
                        copy.mediaDownloaded = chatMessage.mediaDownloaded;
                        // The copy gets its own sequence, which is also reported to the client as
                        // its sourceId.
                        copy.assignSequence();
                        // Media not yet on the device is queued for upload and held in pendingIds
                        // for onMediaDownloaded to send later; anything else is sent and announced
                        // at once.
                        if (copy.isMultimedia() && !copy.mediaDownloaded) {
                            try {
                                copy.setText(copy.getText(), true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            synchronized (this.pendingIds) {
                                this.pendingIds.add(copy.sequence);
                            }
                            ChatController.instance.queueUpload(copy);
                        } else {
                            ChatController.instance.sendMessage(copy, false);
                            ChatController.instance.dispatchEvent(copy.toMessageData());
                        }
                        copy.sourceId = copy.sequence;
                        forwardCommand.addItem(copy);
                        send(forwardCommand);
                    }
                }
                return;
            }
            if (ordinal == 10) {
                // Ends the session without telling the client, since notify is false.
                reset(false);
                return;
            }
            if (ordinal == 11) {
                String chatTarget = webChatCommand.target;
                if (chatTarget != null) {
                    ChatController.instance.openChat(chatTarget);
                }
                return;
            }
            // The two call-ending ordinals differ in the EXTRA_CANCEL flag, in the arguments to
            // endCall and in whether the event is posted before or after endCall.
            if (ordinal == 13) {
                ChatController chatController = ChatController.instance;
                Bundle bundle = new Bundle();
                bundle.putBoolean("EXTRA_CANCEL", false);
                EventBus.post("CALL_CANCEL", bundle);
                chatController.endCall(false, true);
                return;
            }
            if (ordinal == 14) {
                ChatController chatController = ChatController.instance;
                Bundle bundle = new Bundle();
                bundle.putBoolean("EXTRA_CANCEL", true);
                chatController.endCall(true, true);
                EventBus.post("CALL_CANCEL", bundle);
                return;
            }
        }
        // Reached for a command with no known action and for every ordinal not handled above.
        sendAck(webChatCommand);
    }

    /**
     * Does nothing without a session. Builds the body as WebChatCommand.getBody does, except that
     * an item whose toJson throws is left out instead of ending the build, and posts it with a
     * ResultCallback for this command.
     */
    public final void send(WebChatCommand webChatCommand) {
        if (restoreSession()) {
            WebChatConnection webChatConnection = this.connection;
            int action = webChatCommand.action;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("action", com.google.gson.stream.IntEnumHelpers.webChatActionName(action));
                jsonObject.put("webserver", webChatCommand.webserver);
                jsonObject.put("code", webChatCommand.code);
                jsonObject.put("webSocket", webChatCommand.webSocket);
                long pushSeq = webChatCommand.pushSeq;
                if (pushSeq > 0L) {
                    jsonObject.put("pushSeq", pushSeq);
                }
                JSONArray data = null;
                // Action 7 carries the target with all or ids in one object; other actions carry
                // their items, and action 2 an empty array when it has none.
                if (action != 7) {
                    ArrayList items = webChatCommand.items;
                    if (items.isEmpty()) {
                        if (2 == action) {
                            data = new JSONArray();
                        }
                    } else {
                        data = new JSONArray();
                        Iterator iterator = items.iterator();
                        while (iterator.hasNext()) {
                            JsonItem jsonItem = (JsonItem) iterator.next();
                            try {
                                data.put(jsonItem.toJson());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    String target = webChatCommand.target;
                    if (target != null && !target.isEmpty()) {
                        JSONObject jsonObject2 = new JSONObject();
                        jsonObject2.put("target", target);
                        boolean all = webChatCommand.all;
                        if (all) {
                            jsonObject2.put("all", all);
                        } else {
                            jsonObject2.put("ids", new JSONArray(webChatCommand.ids));
                        }
                        data = new JSONArray();
                        data.put(jsonObject2);
                    }
                }
                if (data != null) {
                    jsonObject.put("data", data);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ResultCallback resultCallback = new ResultCallback(this, 10, webChatCommand);
            if (webChatConnection.baseUrl != null) {
                // An empty path is passed; the base comes from WebChatConnection.baseUrlFor, which
                // returns baseUrl for any type.
                webChatConnection.sendRequest(null, "", okhttp3.RequestBody.create(jsonObject.toString(), BaseApiClient.jsonMediaType()), NotificationType.NOTIFICATION_WEBCHAT_COMMAND, resultCallback);
            }
        }
    }

    /**
     * Replies with a page of one target's messages as the command's items. With lastId above 0 it
     * returns up to limit messages older than that web ID, oldest first: lastId 1050, offset 1000
     * and limit 20 give the 20 newest rows with seq below 50, in ascending order. Without a
     * lastId, getMessagePage supplies the page.
     */
    public final void sendHistory(WebChatCommand webChatCommand) {
        long lastId = webChatCommand.lastId;
        ArrayList messagePage;
        if (lastId > 0L) {
            long seq = lastId - ChatController.instance.getChatIdOffset();
            ChatDatabase chatDatabase = ChatDatabase.instance;
            String target = webChatCommand.target;
            int limit = webChatCommand.limit;
            // The raw query runs under the database object's lock.
            synchronized (chatDatabase) {
                if (target != null && !target.isEmpty()) {
                    // The inner query takes the newest rows below the cursor and the outer one
                    // returns them in ascending order; a limit of 0 yields no rows, since SQLite's
                    // LIMIT 0 returns none.
                    String query = String.format(Locale.ENGLISH, "SELECT R1.* FROM(SELECT * FROM %s WHERE %s = ? AND %s < %d ORDER BY %s DESC LIMIT %d ) AS R1 ORDER BY %s ASC",
                            "my_private_message", "target_user", "seq", Long.valueOf(seq), "seq",
                            Integer.valueOf(limit), "seq");
                    SQLiteDatabase readableDatabase = chatDatabase.getReadableDatabase();
                    messagePage = new ArrayList();
                    Cursor cursor = null;
                    try {
                        // The target is bound as an argument; seq and limit are numbers formatted
                        // into the text.
                        cursor = readableDatabase.rawQuery(query, new String[]{target});
                        if (cursor.moveToFirst()) {
                            do {
                                messagePage.add(ChatMessage.fromCursor(cursor));
                            } while (cursor.moveToNext());
                        }
                    } catch (Exception e) {
                        // A failing query is printed, and the page keeps whatever rows were read
                        // before the failure.
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                } else {
                    // With a lastId but no target the page is empty.
                    messagePage = new ArrayList();
                }
            }
        } else {
            messagePage = ChatDatabase.instance.getMessagePage(webChatCommand.target, webChatCommand.limit, 0);
        }
        ArrayList arrayList = new ArrayList();
        arrayList.addAll(messagePage);
        ArrayList items = webChatCommand.items;
        // Existing items are replaced, not added to.
        items.clear();
        items.addAll(arrayList);
        send(webChatCommand);
    }

    /**
     * Turns the client's send request into an outgoing message from this user, sends or queues it,
     * and reports it back to the client in the same command with the message added to its items.
     */
    public final void sendMessage(WebChatCommand webChatCommand) {
        AppCallback builder = new AppCallback(26);
        builder.setText(webChatCommand.text);
        builder.setTarget(webChatCommand.target);
        builder.setExplicitTarget(false);
        builder.setGroup(webChatCommand.group);
        int messageType;
        // Maps the web type's ordinal to a local message type value; ordinals with no case, 0 and
        // 6 among them, fall back to 1.
        switch (androidx.compose.ui.node.IntEnum.ordinal(webChatCommand.type)) {
            case 1:
                messageType = 3;
                break;
            case 2:
                messageType = 7;
                break;
            case 3:
                messageType = 2;
                break;
            case 4:
                messageType = 5;
                break;
            case 5:
                messageType = 6;
                break;
            case 7:
                messageType = 4;
                break;
            case 8:
                messageType = 10;
                break;
            case 9:
                messageType = 8;
                break;
            case 11:
                messageType = 9;
                break;
            case 13:
                messageType = 11;
                break;
            default:
                messageType = 1;
                break;
        }
        builder.setMediaType(androidx.compose.ui.node.IntEnum.ordinal(messageType));
        ChatMessage chatMessage = (ChatMessage) builder.b;
        chatMessage.direction = 2;
        // A file URL sets both the thumbnail and the online URL.
        if (!webChatCommand.fileUrl.isEmpty()) {
            chatMessage.setMediaThumbUri(webChatCommand.fileUrl, false);
            chatMessage.setMediaOnlineUrl(webChatCommand.fileUrl, false);
        }
        chatMessage.sender = ChatController.instance.getUserId();
        chatMessage.status = 1;
        chatMessage.fromWebChat = true;
        chatMessage.webPushSeq = webChatCommand.pushSeq;
        chatMessage.webCode = webChatCommand.code;
        chatMessage.setFileId(webChatCommand.fileId, false);
        int contentType = chatMessage.mediaType;
        // Content type 6 takes a key from the text after its first eight characters, lowercased
        // and trimmed; the online URL is the value getUserName returns for that key, or the key
        // itself when that is null.
        if (contentType == 6) {
            String fileName = chatMessage.text.substring(8);
            if (!fileName.isEmpty()) {
                String key = fileName.toLowerCase().trim();
                String mediaUrl = ChatDatabase.instance.getUserName(key);
                chatMessage.setMediaUri(key, false);
                chatMessage.setMediaOnlineUrl(mediaUrl != null ? mediaUrl : key, false);
            }
        } else if (contentType == 8) {
            try {
                // Content type 8 reads a JSON object from the text after its first five
                // characters; text falls back to href, and title and name fall back to href's
                // host. A malformed object is printed and keeps any fields set before the error.
                JSONObject link = new JSONObject(chatMessage.text.substring(5));
                if (link.has("image")) {
                    chatMessage.setMediaUri(link.getString("image"), false);
                }
                if (link.has("description")) {
                    chatMessage.optionalText2 = link.getString("description");
                }
                chatMessage.setText(link.has("text") ? link.getString("text") : link.getString("href"), false);
                chatMessage.optionalText1 = link.has("title") ? link.getString("title") : Uri.parse(link.getString("href")).getHost();
                chatMessage.optionalText3 = link.has("name") ? link.getString("name") : Uri.parse(link.getString("href")).getHost();
                chatMessage.optionalText4 = link.getString("href");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (contentType == 3) {
            // Content type 3 takes its duration from the push.
            chatMessage.mediaDuration = webChatCommand.duration;
        }
        // The sequence must exist before the pendingIds add and the sends below.
        chatMessage.assignSequence();
        // Multimedia is always queued for upload; when a file ID is already known it is also sent
        // at once with true as the second argument.
        if (chatMessage.isMultimedia()) {
            try {
                chatMessage.setText(chatMessage.getText(), true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ChatController.instance.queueUpload(chatMessage);
            String fileId = chatMessage.fileId;
            if (fileId == null || fileId.isEmpty()) {
                // finished later by onMediaDownloaded once the upload is done
                synchronized (this.pendingIds) {
                    this.pendingIds.add(chatMessage.sequence);
                }
            } else {
                ChatController.instance.sendMessage(chatMessage, true);
                ChatController.instance.dispatchEvent(chatMessage.toMessageData());
            }
        } else {
            ChatController.instance.sendMessage(chatMessage, false);
            ChatController.instance.dispatchEvent(chatMessage.toMessageData());
        }
        // sourceId carries the client's sequence, unlike forwarded copies, whose sourceId is their
        // own sequence.
        chatMessage.sourceId = webChatCommand.sequence;
        // The reply reuses the incoming command, so it goes out with the same action, pushSeq and
        // session keys.
        webChatCommand.addItem(chatMessage);
        send(webChatCommand);
    }

    /**
     * Acknowledges a push with an action-9 command that carries only the code, web server,
     * websocket and pushSeq; it has no items, so its body has no data key.
     */
    public final void sendAck(WebChatCommand webChatCommand) {
        WebChatCommand ack = new WebChatCommand();
        ack.target = "";
        ack.text = "";
        ack.limit = 0;
        ack.lastId = 0L;
        ack.sequence = 0L;
        ack.ids = new ArrayList();
        ack.targets = new ArrayList();
        ack.duration = 0;
        ack.fileUrl = "";
        ack.fileId = "";
        ack.group = false;
        ack.all = false;
        ack.type = 1;
        ack.items = new ArrayList();
        ack.action = 9;
        ack.code = webChatCommand.code;
        ack.webserver = webChatCommand.webserver;
        ack.webSocket = webChatCommand.webSocket;
        ack.pushSeq = webChatCommand.pushSeq;
        send(ack);
    }
}
