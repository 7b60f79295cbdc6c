/*
 * Bridges the phone's chat engine and a web chat session that is driven by push messages.
 * onReceivePush turns each push into a WebChatCommand, records the session triple (web socket,
 * code, server) in memory and in MyDatabaseHelper config, and dispatches on the action to reply
 * with conversations, message pages, sent messages, forwards, deletions or local call broadcasts.
 * Local events such as new chat notifications, status changes, deletions and calls travel the
 * other way through the same sendCommand, which drops anything unless hasValidSession finds a
 * session in memory or in stored config. init must run before anything else, because it creates
 * the web service and the handler that batches status updates, and finish tears both down. Media
 * messages can be held in pendingMessages until onMediaDownloadCompleted sends them.
 */
package tv.ip.my.webchat;

import tv.ip.my.util.NotificationType;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import androidx.collection.ArraySet;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.controller.AppController;
import tv.ip.my.controller.ResponseError;
import tv.ip.my.controller.ResponseListener;
import tv.ip.my.database.MyDatabaseHelper;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.Conversation;
import tv.ip.my.model.Invite;
import tv.ip.my.util.ChatUtils;
import tv.ip.my.util.FileUtils;
import tv.ip.my.util.NotificationParams;

public class WebChatController {

    /**
     * Created in init and set to null in finish. Its server value also acts as the third session
     * field, where null means no server is known.
     */
    private WebServiceController webService;
    /**
     * Seqs of web-originated messages whose media is still being fetched by downloadMedia.
     * onMediaDownloadCompleted sends them and removes them. Every access is synchronized on the
     * set itself.
     */
    private final Set<Long> pendingMessages = new ArraySet<>();
    /**
     * Local seqs whose status changed and has not yet been reported. sendPendingStatusNotify
     * drains them all into one NOTIFY_MSG_STATUS command.
     */
    private final Set<Long> pendingStatusNotify = new ArraySet<>();

    /**
     * An empty string means unset. Any empty value makes hasValidSession fall back to the stored
     * config.
     */
    private String currentWebSocket = "";
    private String lastCode = "";

    /**
     * new Handler() with no looper binds to the thread that calls init, so that thread needs a
     * Looper, and the batched flush later runs on it.
     */
    private Handler pendingStatusNotifyHandler;
    private Runnable pendingStatusNotifyRunnable;

    public WebChatController() {
        Log.d("WEBCHATLOG", "WebChatController -> constructor");
    }

    /**
     * Must precede every other call, because webService and pendingStatusNotifyHandler are used
     * elsewhere without null checks. The server starts as null, so the first push or the stored
     * config has to supply it.
     */
    public void init(Context context) {
        Log.d("WEBCHATLOG", "WebChatController -> init");
        webService = new WebServiceController(context);
        webService.setServer(null);
        pendingMessages.clear();
        pendingStatusNotify.clear();
        pendingStatusNotifyHandler = new Handler();
        pendingStatusNotifyRunnable = new Runnable() {
            @Override
            public void run() {
                // Each status change posts this runnable again. Removing the queued copies makes a
                // burst end in one flush. For example, changes at 0 s, 1 s and 2 s fire once at 5
                // s and send all three seqs; the copies due at 6 s and 7 s are dropped.
                pendingStatusNotifyHandler.removeCallbacks(pendingStatusNotifyRunnable);
                sendPendingStatusNotify();
            }
        };
    }

    public void finish() {
        Log.d("WEBCHATLOG", "WebChatController -> finish");
        // Runs before webService is nulled, because logout sends through it and calls setServer on
        // it. After finish, init must run again before this object is reused.
        logout(true);
        webService = null;
        pendingMessages.clear();
        pendingStatusNotify.clear();
        pendingStatusNotifyHandler.removeCallbacks(pendingStatusNotifyRunnable);
        pendingStatusNotifyRunnable = null;
        pendingStatusNotifyHandler = null;
        currentWebSocket = "";
        lastCode = "";

    }

    /**
     * A push without a "data" object is ignored. Each session field that differs from memory is
     * also written to config, so hasValidSession can restore it later on an instance whose fields
     * are empty.
     */
    public void onReceivePush(JSONObject pushObject) {
        JSONObject pushData = pushObject.optJSONObject("data");

        if (pushData != null) {
            WebChatCommand command = new WebChatCommand(pushData);
            if (!lastCode.equalsIgnoreCase(command.getCode())) {
                lastCode = command.getCode();
                MyDatabaseHelper.getInstance().setConfigValue("webchat_saved_lastcode_key", lastCode);
            }

            if (!currentWebSocket.equalsIgnoreCase(command.getWebSocket())) {
                currentWebSocket = command.getWebSocket();
                MyDatabaseHelper.getInstance().setConfigValue("webchat_saved_websocket_key", currentWebSocket);
            }

            // The null check comes first because equalsIgnoreCase is called on the stored server
            // value.
            if ((webService.getServer() == null) || !webService.getServer().equalsIgnoreCase(command.getWebServer())) {
                webService.setServer(command.getWebServer());
                MyDatabaseHelper.getInstance().setConfigValue("webchat_saved_webserver_key", command.getWebServer());
            }

            // Most actions reply by sending the received command back with content added.
            // RENEW_MEDIA is acked first, because its reply waits on a metadata lookup. Unknown
            // actions and pushes with no action get only an ack.
            if (command.getAction() != null) {
                Log.d("WEBCHATLOG", "onReceivePush: " + command.getAction().toString());
                switch (command.getAction()) {
                    case HELLO:
                        sendHelloResponse(command);
                        break;
                    case LOAD_MSGS:
                        sendLoadMsgsResponse(command);
                        break;
                    case RENEW_MEDIA:
                        sendPushAck(command);
                        sendRenewMediaResponse(command);
                        break;
                    case SEND_MSG:
                        sendMsgResponse(command);
                        break;
                    case FORWARD:
                        forwardMessages(command);
                        break;
                    case DELETE:
                        deleteMessages(command);
                        break;
                    case SEND_MSG_STATUS:
                        sendMsgStatusResponse(command);
                        break;
                    case LOGOUT:
                        // Passes false because the web side started this logout, so no LOGOUT is
                        // sent back.
                        logout(false);
                        break;
                    case CALL_ANSWER:
                        callAnsweredOnWeb();
                    break;
                    case CALL_CANCEL:
                        callCanceledOnWeb();
                        break;
                    default:
                        sendPushAck(command);
                        break;
                }
            } else {
                sendPushAck(command);
            }
        }
    }

    /**
     * If any of the three in-memory values is missing, all three are read from config and
     * overwrite memory, even values that were already set. It succeeds only when all three stored
     * values are non-null; it does not check whether they are empty.
     */
    public boolean hasValidSession() {
        if (currentWebSocket.isEmpty() || lastCode.isEmpty() || webService.getServer() == null) {
            String webSocket = MyDatabaseHelper.getInstance().getConfigStringValue("webchat_saved_websocket_key");
            String code = MyDatabaseHelper.getInstance().getConfigStringValue("webchat_saved_lastcode_key");
            String server = MyDatabaseHelper.getInstance().getConfigStringValue("webchat_saved_webserver_key");

            if ((webSocket != null) && (code != null) && (server != null)) {
                currentWebSocket = webSocket;
                lastCode = code;
                webService.setServer(server);
            } else {
                return false;
            }
        }

        return true;
    }

    /**
     * With send true, the LOGOUT command goes out before the state is cleared, because sendCommand
     * needs a valid session. Clearing memory and removing the config keys makes hasValidSession
     * return false until the next push.
     */
    public void logout(boolean send) {
        Log.d("WEBCHATLOG", "LOGOUT");
        if (send) {
            sendCommand(new WebChatCommand(WebChatAction.LOGOUT, currentWebSocket, lastCode, 0, ""));
        }
        currentWebSocket = "";
        lastCode = "";
        webService.setServer(null);
        pendingMessages.clear();
        pendingStatusNotify.clear();
        MyDatabaseHelper.getInstance().removeConfigValue("webchat_saved_websocket_key");
        MyDatabaseHelper.getInstance().removeConfigValue("webchat_saved_lastcode_key");
        MyDatabaseHelper.getInstance().removeConfigValue("webchat_saved_webserver_key");
    }

    /**
     * HELLO is answered with every stored conversation, attached to the incoming command itself,
     * so its socket and code go back unchanged.
     */
    private void sendHelloResponse(WebChatCommand command) {
        List<Conversation> conversations = MyDatabaseHelper.getInstance().getAllConversations();
        List<JsonItem> iWebChatMessages = new ArrayList<>();
        iWebChatMessages.addAll(conversations);
        command.setMessages(iWebChatMessages);
        sendCommand(command);
    }

    /**
     * The web numbers messages as local seq plus getChatIdOffset. For example, with offset 1000
     * and lastSeq 1250, a page of up to limit messages is read relative to local seq 250. A
     * lastSeq of 0 or less loads from the start with offset 0. After the reply, pending read acks
     * for the target are flushed.
     */
    private void sendLoadMsgsResponse(WebChatCommand command) {
        List<ChatMessage> messages;
        if (command.getLastSeq() > 0) {
            long seq = command.getLastSeq() - AppController.getInstance().getChatIdOffset();
            messages = MyDatabaseHelper.getInstance().getAllPrivateMessagesWithOffsetBySeq(command.getTarget(), command.getLimit(), seq);
        } else {
            messages = MyDatabaseHelper.getInstance().getAllPrivateMessagesWith(command.getTarget(), command.getLimit(), 0);
        }

        List<JsonItem> iWebChatMessages = new ArrayList<>();
        iWebChatMessages.addAll(messages);
        command.setMessages(iWebChatMessages);
        sendCommand(command);
        AppController.getInstance().sendPendingReadMessageAck(command.getTarget());
    }

    /**
     * The outgoing message is built from the web fields and marked fromWebChat, with the push seq
     * and code. That marking is what makes sendMessage and onNotification skip echoing it back to
     * the web.
     */
    private void sendMsgResponse(WebChatCommand command) {
        ChatMessage message = new ChatMessage.Builder()
                .setMessage(command.getText())
                .setTargetUser(command.getTarget())
                .setChannelMessage(false)
                .setGroupMessage(command.isGroup())
                .setType(NotificationParams.convertWebChatTypeToMediaType(command.getWebType()).ordinal())
                .setStatus(NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SENDING.ordinal())
                .build();

        // When a file URL is present, both the online URL and the local media URI point to it
        // until a download replaces the local copy.
        if (!command.getFileUrl().isEmpty()) {
            message.setMediaOnlineUrl(command.getFileUrl());
            message.setMediaUri(command.getFileUrl());
        }

        message.setSender(AppController.getInstance().getNick());
        message.setDirection(NotificationParams.NotificationDirection.NOTIFICATION_DIRECTION_SENT.ordinal());

        message.setFromWebChat(true);
        message.setWebPushSeq(command.getPushSeq());
        message.setWebCode(command.getCode());
        message.setFileId(command.getFileId());

        // For contacts, the first 8 characters of the text are skipped and the rest is lowercased
        // and trimmed as the number. The thumb keeps the number, and the media URI gets the user
        // name looked up for it, or the number when none is found.
        if (message.getType() == NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_CONTACT.ordinal()) {
            String number = message.getMessage().substring(8);
            if (!number.isEmpty()) {
                number = number.toLowerCase().trim();
                String myUri = MyDatabaseHelper.getInstance().getUserName(number);
                message.setMediaThumbUri(number);
                message.setMediaUri((myUri != null) ? myUri : number);
            }
        } else if (message.getType() == NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_LINK.ordinal()) {
            try {
                JSONObject linkData = new JSONObject(message.getMessage().substring(5));

                if (linkData.has("image")) {
                    message.setMediaThumbUri(linkData.getString("image"));
                }
                if (linkData.has("description")) {
                    message.setOptionalText2(linkData.getString("description"));
                }
                if (linkData.has("text")) {
                    message.setMessage(linkData.getString("text"));
                } else {
                    message.setMessage(linkData.getString("href"));
                }
                if (linkData.has("title")) {
                    message.setOptionalText1(linkData.getString("title"));
                } else {
                    message.setOptionalText1(Uri.parse(linkData.getString("href")).getHost());
                }
                if (linkData.has("name")) {
                    message.setOptionalText3(linkData.getString("name"));
                } else {
                    message.setOptionalText3(Uri.parse(linkData.getString("href")).getHost());
                }
                message.setOptionalText4(linkData.getString("href"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The sequence must exist before getSeq is used for pendingMessages or as a key by the
        // send calls.
        message.assignSequence();

        // When media is required, the text becomes the serialized IRM form and downloadMedia
        // fetches the file. Without a file id, the send waits in pendingMessages. With one, the
        // message is sent at once, passing true as the extra argument.
        if (message.isUploadRequired()) {
            try {
                message.setMessage(message.toIrmMessage(), true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AppController.getInstance().downloadMedia(message);


            if ((message.getFileId() == null) || message.getFileId().isEmpty()) {
                synchronized (pendingMessages) {
                    pendingMessages.add(message.getSeq());
                }
            } else {
                AppController.getInstance().sendChatMessage(message, true);
                AppController.getInstance().notifyOnNotificationListeners(message.toNotificationParams());
            }
        } else {
            AppController.getInstance().sendChatMessage(message);
            AppController.getInstance().notifyOnNotificationListeners(message.toNotificationParams());
        }

        // The reply carries the command's own seq as the source id and is sent whether or not the
        // local send is still waiting on media.
        message.setSourceId(command.getSeq());
        command.addMessage(message);
        sendCommand(command);
    }

    /**
     * Each web seq is shifted back by the offset and resolved, and unknown seqs are skipped. Then
     * every target receives every resolved message as its own SEND_MSG command; for example, 2
     * messages and 3 targets produce 6 commands. A target counts as a group only when getGroup
     * finds it.
     */
    private void forwardMessages(WebChatCommand command) {
        ChatMessage message;
        List<ChatMessage> messages = new ArrayList<>();
        for (long seq : command.getSeqList()) {
            message = MyDatabaseHelper.getInstance().getMessage(seq - AppController.getInstance().getChatIdOffset());
            if (message == null)
                continue;

            messages.add(message);
        }

        for (String target : command.getTargetList()) {
            boolean isGroup = MyDatabaseHelper.getInstance().getGroup(target) != null;
            for (ChatMessage m : messages) {
                Log.d("WEBCHATLOG", "FORWARD: " + m.getSeq() + " - " + target);
                WebChatCommand fCommand = new WebChatCommand(WebChatAction.SEND_MSG, command.getWebSocket(), command.getCode(),
                        command.getPushSeq(), target);
                fCommand.setGroup(isGroup);
                ChatMessage fMessage = ChatMessage.copy(m);
                fMessage.setGroupMessage(isGroup);

                fMessage.setTargetUser(target);
                fMessage.setStatus(NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SENDING.ordinal());
                fMessage.setSender(AppController.getInstance().getNick());
                fMessage.setDirection(NotificationParams.NotificationDirection.NOTIFICATION_DIRECTION_SENT.ordinal());
                fMessage.setFromWebChat(true);
                fMessage.setWebPushSeq(command.getPushSeq());
                fMessage.setWebCode(command.getCode());

                // Each copy gets a fresh sequence, so the pending tracking and the source id refer
                // to the copy and not the original.
                fMessage.assignSequence();

                // Unlike sendMsgResponse, a forwarded copy that needs media always waits for its
                // download, whatever its file id.
                if (fMessage.isUploadRequired()) {
                    try {
                        fMessage.setMessage(fMessage.toIrmMessage(), true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    synchronized (pendingMessages) {
                        pendingMessages.add(fMessage.getSeq());
                    }
                    AppController.getInstance().downloadMedia(fMessage);
                } else {
                    AppController.getInstance().sendChatMessage(fMessage);
                    AppController.getInstance().notifyOnNotificationListeners(fMessage.toNotificationParams());
                }

                // The source id is the copy's own seq, because a forward has no per-copy request
                // seq from the web.
                fMessage.setSourceId(fMessage.getSeq());
                fCommand.addMessage(fMessage);
                sendCommand(fCommand);
            }
        }
    }

    /**
     * The database row is removed for every resolved message. Local files are deleted only for
     * messages this device sent or downloaded, and only for image, audio, video and file types. No
     * confirmation is sent back to the web.
     */
    private void deleteMessages(WebChatCommand command) {
        ChatMessage message;
        List<ChatMessage> messages = new ArrayList<>();
        for (long seq : command.getSeqList()) {
            message = MyDatabaseHelper.getInstance().getMessage(seq - AppController.getInstance().getChatIdOffset());
            if (message == null)
                continue;

            messages.add(message);
        }

        for (ChatMessage m : messages) {
            Log.d("WEBCHATLOG", "DELETE: " + m.getSeq());

            if (m.isMyMessage() || m.wasDownloaded()) {
                final NotificationParams.NotificationMediaType mediaType = NotificationParams.NotificationMediaType.fromInt(m.getType());
                switch (mediaType) {
                    case NOTIFICATION_MEDIA_TYPE_IMAGE:
                    case NOTIFICATION_MEDIA_TYPE_AUDIO:
                    case NOTIFICATION_MEDIA_TYPE_VIDEO:
                    case NOTIFICATION_MEDIA_TYPE_FILE:
                        Log.d("WEBCHATLOG", "DELETE: " + m.getSeq() + " safeDeleteMediaFile: " + m.getMediaUri());
                        ChatUtils.safeDeleteMediaFile(AppController.getInstance().getAppCtx(), m.getMediaUri());
                        break;
                }
            }

            Log.d("WEBCHATLOG", "DELETE: removePrivateMessage" + m.getSeq());
            MyDatabaseHelper.getInstance().removePrivateMessage(m.getSeq());
        }
    }

    /**
     * This action sends no reply; it only flushes pending read acks for the given target.
     */
    private void sendMsgStatusResponse(WebChatCommand command) {
        if (command.getTarget() != null) {
            AppController.getInstance().sendPendingReadMessageAck(command.getTarget());
        }
    }

    /**
     * Seqs of 0 or less are ignored after the ack. Otherwise the stored file's metadata is
     * checked: a file that has not expired gets its URL and id updated and is returned, while an
     * expired file, or a failed lookup, is uploaded again. Exceptions while setting this up are
     * logged, leaving the web with only the ack.
     */
    private void sendRenewMediaResponse(final WebChatCommand cmd) {
        if (cmd.getSeq() > 0) {
            try {
                long seq = cmd.getSeq() - AppController.getInstance().getChatIdOffset();
                final ChatMessage message = MyDatabaseHelper.getInstance().getMessage(seq);

                ResponseListener metadataListener = new ResponseListener() {
                    @Override
                    public void onSuccess(Object response, NotificationType type) throws JSONException {
                        Log.d("WEBCHATLOG", "onSuccess: sendRenewMediaResponse");
                        final JSONObject jObject = (JSONObject) response;

                        // Only a GET_FILE_META response whose body is a JSON object produces a
                        // reply. Any other shape is dropped without an answer.
                        if (type == NotificationType.NOTIFICATION_GET_FILE_META
                                && jObject.get("body").getClass() == JSONObject.class) {
                            JSONObject jBody = jObject.getJSONObject("body");
                            String fileId = jBody.optString("id", "");
                            String fileUrl = jBody.optString("file_full_url", "");
                            boolean expired = jBody.optBoolean("expired", false);

                            // Expired media has to be uploaded again before it can be renewed
                            if (!expired) {
                                message.setMediaOnlineUrl(fileUrl, true);
                                message.setFileId(fileId, true);
                                cmd.addMessage(message);
                                sendCommand(cmd);
                            } else {
                                uploadFile(message, cmd);
                            }
                        }
                    }

                    @Override
                    public void onError(ResponseError responseError, Object result, NotificationType type) {
                        Log.d("WEBCHATLOG", "onError: sendRenewMediaResponse");
                        uploadFile(message, cmd);
                    }
                };

                AppController.getInstance().getMyServicesController().getMediaMetadata(message.getFileId(), metadataListener);
            } catch (Exception e) {
                Log.e("WEBCHATLOG", "sendRenewMediaResponse: ", e);
                e.printStackTrace();
            }
        }
    }

    private void getPendingMessages() {
        AppController.getInstance().loadServicesPendingMessages(false);
    }

    private void sendPushAck(WebChatCommand command) {
        sendCommand(command.createAckCommand());
    }

    /**
     * With no valid session, the command is dropped without notice. The validity check can also
     * restore the session from config as a side effect. The listener only logs; nothing is
     * retried.
     */
    private void sendCommand(final WebChatCommand cmd) {
        if (hasValidSession()) {
            ResponseListener responseListener = new ResponseListener() {
                @Override
                public void onSuccess(Object response, NotificationType type) throws JSONException {
                    Log.d("WEBCHATLOG", "onSuccess: sendCommand: " + cmd.getAction().toString());
                }

                @Override
                public void onError(ResponseError responseError, Object result, NotificationType type) {
                    Log.e("WEBCHATLOG", "onError: sendCommand: " + cmd.getAction().toString());
                }
            };
            webService.sendCommand(cmd.getBody(), responseListener);
        }
    }

    /**
     * Uploads the local file and replies to the web only after a successful upload tagged
     * NOTIFICATION_UPLOAD_FILE. A transport failure is only logged, so the web gets no reply.
     */
    private void uploadFile(final ChatMessage message, final WebChatCommand cmd) {
        final Callback fileCallback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (AppController.DEBUG) {
                    Log.d("WEBCHATLOG", "onFailure: " + e.getMessage());
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String strRsp;
                try {
                    // If reading the body fails, "{}" is used instead. getString("id") then
                    // throws, the catch below handles it, and no reply is sent.
                    strRsp = response.body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                    strRsp = "{}";
                }
                final String finalStrResponse = strRsp;

                if (call.request().tag() == NotificationType.NOTIFICATION_UPLOAD_FILE) {
                    // The message and database updates and the reply run on the main looper, not
                    // on the callback's thread.
                    Handler mainHandler = new Handler(AppController.getInstance().getContext().getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (response.isSuccessful()) {
                                try {
                                    JSONObject jObject = new JSONObject(finalStrResponse);
                                    String fileId = jObject.getString("id");
                                    String fileUrl = jObject.getString("file_full_url");

                                    message.setMediaOnlineUrl(fileUrl, true);
                                    message.setFileId(fileId, true);

                                    // The file is moved into the download path only when at most
                                    // one message references its path, so a shared file stays
                                    // where it is. If the rename fails, the old URI is kept.
                                    if (MyDatabaseHelper.getInstance().getMessageFileCount(message.getMediaUri()) <= 1) {
                                        String mime = FileUtils.getMimeType(AppController.getInstance().getContext(), Uri.parse("file://" + message.getMediaUri()));
                                        File oldFile = new File(message.getMediaUri());
                                        File newFile = new File(AppController.getInstance().getDownloadMediaPath(message, mime));

                                        if (oldFile.renameTo(newFile)) {
                                            message.setMediaUri(newFile.getPath(), true);
                                        }
                                    }
                                    // The thumb URI is set to the new file id before the message
                                    // is attached to the reply.
                                    message.setMediaThumbUri(fileId, true);
                                    cmd.addMessage(message);
                                    sendCommand(cmd);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }
            }
        };
        final File file = new File(message.getMediaUri());
        AppController.getInstance().getMyServicesController().uploadFile(file, message.getMimeType(), message.getMediaDuration(), message.isRecorded(), false, false, fileCallback, null);
    }






    /**
     * Mirrors locally sent messages to the web with push seq 0. Messages that came from the web
     * are skipped so they are not echoed back.
     */
    public void sendMessage(ChatMessage message) {
        if (!message.isFromWebChat()) {
            if (AppController.DEBUG) {
                Log.d("WEBCHATLOG", "sendMessage: " + message.getSeq());
            }
            if (hasValidSession()) {
                WebChatCommand command = new WebChatCommand(WebChatAction.SEND_MSG, currentWebSocket, lastCode, 0, message.getTargetUser());
                command.addMessage(message);
                sendCommand(command);
            }
        }
    }

    public void onNotification(NotificationParams np) {
        if (AppController.DEBUG) {
            Log.d("WEBCHATLOG", "onNotification: seq: " + np.getSeq() + " - type: " + np.getType().toString());
        }
        // Only plain chat notifications are forwarded: no conference id, not from the web, and not
        // a notice. A non-null notification target overrides the message's target user.
        if (hasValidSession() && (np.getType() == NotificationType.NOTIFICATION_CHAT) && (np.getConferenceId() == null) && !np.isFromWebChat() && !np.isNotice()) {

            ChatMessage message = new ChatMessage(np);
            if (np.getTarget() != null) {
                message.setTargetUser(np.getTarget());
            }

            WebChatCommand command = new WebChatCommand(WebChatAction.SEND_MSG, currentWebSocket, lastCode, 0, message.getTargetUser());
            command.addMessage(message);
            sendCommand(command);
        }
    }

    /**
     * status and forward are only logged; only the seq is queued. Every call posts the flush 5000
     * ms later, and the runnable collapses the duplicates.
     */
    public void onPrivateMessageStatusChange(long seq, NotificationParams.NotificationStatus status, boolean forward) {
        if (AppController.DEBUG) {
            Log.d("WEBCHATLOG", "onPrivateMessageStatusChange: seq: " + seq + " - status: " + status + " - range: "+ forward);
        }
        synchronized (pendingStatusNotify) {
            pendingStatusNotify.add(seq);
        }
        pendingStatusNotifyHandler.postDelayed(pendingStatusNotifyRunnable, 5000);
    }

    public void onDeletePrivateMessages(String target, List<ChatMessage> messages, boolean all) {
        if (AppController.DEBUG) {
            Log.d("WEBCHATLOG", "onDeletePrivateMessages");
        }
        if (hasValidSession()) {
            WebChatCommand command = new WebChatCommand(WebChatAction.DELETE, currentWebSocket, lastCode, 0, target);

            // all sends a flag instead of a list. Otherwise each local seq is shifted into web
            // numbering, the inverse of the subtraction used on incoming seqs. For example, with
            // offset 1000, local 250 becomes 1250.
            if (all) {
                command.setAll(true);
            } else {
                List<Long> seqs = new ArrayList<>();
                for (ChatMessage m : messages) {
                    seqs.add(m.getSeq() + AppController.getInstance().getChatIdOffset());
                }
                command.setSeqList(seqs);
            }
            sendCommand(command);
        }
    }

    /**
     * Only seqs registered in pendingMessages are sent here. A download finishing for any other
     * message does nothing.
     */
    public void onMediaDownloadCompleted(ChatMessage message) {
        synchronized (pendingMessages) {
            if (pendingMessages.contains(message.getSeq())) {
                AppController.getInstance().sendChatMessage(message);
                AppController.getInstance().notifyOnNotificationListeners(message.toNotificationParams());
                pendingMessages.remove(message.getSeq());
            }
        }
    }

    public void onMediaDownloadFailed(ChatMessage message) {
    }

    /**
     * Messages are reloaded from the database so their current status is sent, and seqs whose
     * message no longer exists are skipped. Without a valid session the set is kept for a later
     * flush. With one, it is cleared even though sendCommand may still drop the command.
     */
    private void sendPendingStatusNotify() {
        synchronized (pendingStatusNotify) {
            if (AppController.DEBUG) {
                Log.d("WEBCHATLOG", "sendPendingStatusNotify");
            }
            if (hasValidSession() && (pendingStatusNotify.size() > 0)) {
                WebChatCommand command = new WebChatCommand(WebChatAction.NOTIFY_MSG_STATUS, currentWebSocket, lastCode, 0, "");
                ChatMessage message;
                for (long seq : pendingStatusNotify) {
                    message = MyDatabaseHelper.getInstance().getMessage(seq);
                    if (message != null)
                        command.addMessage(message);
                }
                pendingStatusNotify.clear();
                sendCommand(command);
            }
        }
    }

    /**
     * Incoming, answered and rejected calls all use the NOTIFICATION action. Only the web type set
     * on the invite tells them apart: "call", "call-answer" or "cancel".
     */
    public void onReceiveCall(Invite invite) {
        if (AppController.DEBUG) {
            Log.d("WEBCHATLOG", "onReceiveCall");
        }
        if (hasValidSession()) {
            WebChatCommand command = new WebChatCommand(WebChatAction.NOTIFICATION, currentWebSocket, lastCode, 0, "");
            invite.setWebType("call");
            command.addMessage(invite);
            sendCommand(command);
        }
    }

    public void onAnswerCall(Invite invite) {
        if (AppController.DEBUG) {
            Log.d("WEBCHATLOG", "onAnswerCall");
        }
        if (hasValidSession()) {
            WebChatCommand command = new WebChatCommand(WebChatAction.NOTIFICATION, currentWebSocket, lastCode, 0, "");
            invite.setWebType("call-answer");
            command.addMessage(invite);
            sendCommand(command);
        }
    }

    public void onRejectedCall(Invite invite) {
        if (AppController.DEBUG) {
            Log.d("WEBCHATLOG", "onAnswerCall");
        }
        if (hasValidSession()) {
            WebChatCommand command = new WebChatCommand(WebChatAction.NOTIFICATION, currentWebSocket, lastCode, 0, "");
            invite.setWebType("cancel");
            command.addMessage(invite);
            sendCommand(command);
        }
    }

    /**
     * Both web call outcomes broadcast the same local CALL_CANCEL action. EXTRA_CANCEL false means
     * the call was answered on the web, and true means it was canceled there.
     */
    private void callAnsweredOnWeb() {
        Intent i = new Intent("CALL_CANCEL");
        i.putExtra("EXTRA_CANCEL", false);
        LocalBroadcastManager.getInstance(AppController.getInstance().getContext()).sendBroadcast(i);
    }

    private void callCanceledOnWeb() {
        Intent i = new Intent("CALL_CANCEL");
        i.putExtra("EXTRA_CANCEL", true);
        LocalBroadcastManager.getInstance(AppController.getInstance().getContext()).sendBroadcast(i);
    }

}
