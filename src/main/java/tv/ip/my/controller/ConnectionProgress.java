/*
 * Bridges chat engine events to a chat screen and also wraps a timed progress dialog, with the
 * same untyped fields reused differently in each role. As a listener, target holds the
 * ChatFragment2, pendingRunnable the HeartEventHandler engine, progressDialog the room's
 * TopicRecord, title the room name, state a Context and activeCount the number of uploads in
 * progress. As a dialog wrapper built by create, state holds the DialogType, title and target hold
 * the dialog text, activeCount the timeout in milliseconds and manager the StateCallback. Control
 * flows from onEngineStarted (join the room) to onChannelInfo (clear, optionally claim operator
 * mode, load history) and then to sendMessage and the ack callbacks. showProgress always calls
 * cancelProgress first, so a new dialog never stacks on a previous one from the same instance.
 */
package tv.ip.my.controller;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

import tv.ip.box.R;
import tv.ip.my.chat.fragments.ActionRunnable;
import tv.ip.my.chat.fragments.ChatFragment2;
import tv.ip.my.model.ChatState;
import tv.ip.my.model.ChatListener;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.room.TopicRecord;
import tv.ip.my.util.ChannelMode;
import tv.ip.my.util.DialogType;
import tv.ip.my.util.StateCallback;
import tv.ip.myheart.ChatMsgMode;
import tv.ip.myheart.MediaBucket;
import tv.ip.myheart.RemoteMessage;
import tv.ip.myheart.VideoBucket;

public final class ConnectionProgress implements EngineListener {
    // Fields are shared between the progress-dialog use and the chat-listener use of this class.
    public Object progressDialog;
    public Object handler;
    public Object pendingRunnable;
    public Object state;
    public String title;
    public Object target;
    public int activeCount;
    public Object manager;

    /**
     * Stores the message text in target and the countdown, a delay in milliseconds, in
     * activeCount; showProgress later reads both.
     */
    public ConnectionProgress(StateCallback callback, DialogType dialogType, String title, String message, int countdown) {
        this.state = dialogType;
        this.title = title;
        this.target = message;
        this.activeCount = countdown;
        this.manager = callback;
    }

    /**
     * Used for the listener role: the callbacks cast pendingRunnable and progressDialog without
     * null checks, so the caller must set those fields before engine events arrive.
     */
    public ConnectionProgress() {
    }

    @Override
    public final void onChannelModes(HashMap map) {
        ChatListener callback = (ChatListener) target;
        // Typing is turned back on here after onEngineConnecting turned it off.
        if (callback != null) {
            ((ChatFragment2) callback).setInputEnabled(true);
        }
        // For a pending session the view expands only when the own nick is in the session's tags
        // or ids; a session that is not pending always expands.
        ChatState session = ((HeartEventHandler) pendingRunnable).session;
        if (session.pending) {
            if (session.tags.contains(ChatController.instance.getNick())
                    || ((HeartEventHandler) pendingRunnable).session.ids.contains(ChatController.instance.getNick())) {
                ChatListener listener = (ChatListener) target;
                if (listener != null) {
                    listener.setExpanded(true);
                }
            } else {
                ChatListener listener = (ChatListener) target;
                if (listener != null) {
                    listener.setExpanded(false);
                }
            }
        } else {
            if (!session.dirty) {
                int port = SettingsStore.DEFAULT_SERVER_PORT;
            }
            ChatListener listener = (ChatListener) target;
            if (listener != null) {
                listener.setExpanded(true);
            }
        }
        // Searching turns off only for a closed session in a room that is not the default one;
        // every other combination turns it on.
        if (((HeartEventHandler) pendingRunnable).session.closed && !((TopicRecord) progressDialog).isDefault) {
            ChatListener listener = (ChatListener) target;
            if (listener != null) {
                listener.setSearching(false);
            }
        } else {
            ChatListener listener = (ChatListener) target;
            if (listener != null) {
                listener.setSearching(true);
            }
        }
    }

    @Override
    public final void onChatMessage(final tv.ip.my.util.ChatMessage event) {
        final ChatListener callback = (ChatListener) target;
        if (callback != null) {
            ((ChatFragment2) callback).onMessageReceived(event);
        }
    }

    @Override
    public final void onEngineConnecting() {
        // Input stays disabled until onChannelModes re-enables it.
        ChatListener callback = (ChatListener) target;
        if (callback != null) {
            ((ChatFragment2) callback).setInputEnabled(false);
        }
    }

    @Override
    public final void onAudioStateChanged(boolean flag) {
    }

    /**
     * onProgress marks the message with this sequence and sourceId as failed; onTimeUpdate with
     * the same pair confirms it in the fragment.
     */
    @Override
    public final void onProgress(final long sequence, final long sourceId) {
        ChatListener callback = (ChatListener) target;
        if (callback != null) {
            ((ChatFragment2) callback).markMessageFailed(sequence, sourceId);
        }
    }

    @Override
    public final void onTimeUpdate(final long sequence, final long sourceId) {
        ChatListener callback = (ChatListener) target;
        if (callback != null) {
            ((ChatFragment2) callback).confirmMessage(sequence, sourceId);
        }
    }

    @Override
    public final void onChannelLeave() {
        // Leaving the channel, an engine timeout and a failed engine start all end the screen the
        // same way, through onDismiss.
        final ChatListener callback = (ChatListener) target;
        if (callback != null) {
            callback.onDismiss();
        }
    }

    @Override
    public final void onMessagesDeleted(final ArrayList list) {
        final ChatListener callback = (ChatListener) target;
        if (callback != null) {
            ((ChatFragment2) callback).removeMessages(list);
        }
    }

    @Override
    public final void onEngineTimeout() {
        final ChatListener callback = (ChatListener) target;
        if (callback != null) {
            callback.onDismiss();
        }
    }

    @Override
    public final void onMuteChanged(final boolean mutedOnConnect) {
        final ChatListener callback = (ChatListener) target;
        if (callback != null) {
            ((ChatFragment2) callback).setMuted(mutedOnConnect);
        }
    }

    /**
     * The audio hooks in this listener return false or 0 or do nothing, so it reports no audio
     * support to the engine.
     */
    @Override
    public final boolean isAudioInitialized() {
        return false;
    }

    @Override
    public final boolean usingJavaInputAudio() {
        return false;
    }

    @Override
    public final void onAudioFrame(final int sample, final long streamId) {
    }

    @Override
    public final int onAudioSessionInit() {
        return 0;
    }

    @Override
    public final void onChatMuteList() {
    }

    @Override
    public final int onAudioSessionFinish() {
        return 0;
    }

    @Override
    public final void onMessagesAcked() {
    }

    @Override
    public final void onClosedCaption(final long id, final String text, final String language, final long timestamp) {
    }

    @Override
    public final void onEngineStartFail() {
        final ChatListener callback = (ChatListener) target;
        if (callback != null) {
            callback.onDismiss();
        }
    }

    @Override
    public final void onEngineIdle() {
    }

    /**
     * Joins the room whose name is held in title once the engine is up.
     */
    @Override
    public final void onEngineStarted() {
        ((HeartEventHandler) pendingRunnable).joinChannel(title);
    }

    @Override
    public final void onAuthenticating() {
    }

    @Override
    public final void onRedirect(final int port, final String host) {
    }

    @Override
    public final void onVideoBucket(final VideoBucket videoBucket) {
    }

    @Override
    public final void onMediaBucket(final MediaBucket mediaBucket) {
    }

    @Override
    public final void onTxProfileChanged() {
    }

    @Override
    public final void onRemoteMessage(RemoteMessage remoteMessage) {
    }

    public final void onChannelUpdated(ChatMessage message) {
        if (progressDialog != null) {
            ((TopicRecord) progressDialog).getDisplayName();
            // Refreshes only for messages addressed to this room, compared without case, so a
            // target of "lobby" matches a display name "Lobby".
            if (message != null && message.target != null
                    && ((TopicRecord) progressDialog).getDisplayName().equalsIgnoreCase(message.target)) {
                ChatListener callback = (ChatListener) target;
                if (callback != null) {
                    ((ChatFragment2) callback).scheduleRefresh();
                }
            }
        }
    }

    public final void onMessageMarked(ChatMessage message) {
        if (progressDialog != null) {
            ((TopicRecord) progressDialog).getDisplayName();
            if (message != null && message.target != null
                    && ((TopicRecord) progressDialog).getDisplayName().equalsIgnoreCase(message.target)) {
                // The sync and download flags are changed on the message object itself before the
                // refresh is scheduled.
                message.pendingSync = true;
                message.mediaDownloaded = false;
                ChatListener callback = (ChatListener) target;
                if (callback != null) {
                    ((ChatFragment2) callback).scheduleRefresh();
                }
            }
        }
    }

    @Override
    public final void onChannelInfo() {
        // The list is cleared first so the history loaded below does not mix with stale messages.
        final ChatListener callback = (ChatListener) target;
        if (callback != null) {
            ((ChatFragment2) callback).clearMessages();
        }
        // In the default room the client asks the server to give its own nick channel operator
        // mode.
        if (((TopicRecord) progressDialog).isDefault) {
            HeartEventHandler engine = (HeartEventHandler) pendingRunnable;
            String room = title;
            String mode = ChannelMode.getPlusSymbol(ChannelMode.CHANOP);
            String nick = ChatController.instance.getNick();
            engine.client.getComunicator().requestSetChannelMode(room, mode, nick);
        }
        requestHistory(0L);
    }

    /**
     * Requests the message history of the current room from the server.
     */
    public final void requestHistory(final long offset) {
        // For title "lobby" and offset 0 this builds "/room/lobby/message?limit=50&offset=0";
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        final int limit = 50;
        final String url = String.format(Locale.ENGLISH, "/%s/%s/message?limit=%d&offset=%d", "room", title, limit, offset);

        ChatController.instance.dataStore.getChannelMessages(url, new ChatMessageListener(this, offset));
    }

    public final void sendMessage(ChatMessage message, boolean isReUpload) {
        ChatMessage chatMessage = message;
        // A null message or null text is dropped with no feedback to the caller.
        if ((chatMessage == null || chatMessage.text == null)) {
            return;
        }

        // Check if message has attachment that needs to be uploaded
        if (message.isAttachmentReady() && !isReUpload && message.fileId == null) {
            // Acquire wake lock to keep CPU running during upload
            if (this.activeCount <= 0) {
                // state must be a Context here; a partial wake lock is taken only when no other
                // upload is running, kept in manager, and times out by itself after 600000 ms (10
                // minutes) if it is never released.
                PowerManager pm = (PowerManager) ((Context) this.state).getSystemService(Context.POWER_SERVICE);
                if (pm != null) {
                    PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ConnectionProgress.class.getName());
                    this.manager = wakeLock;
                    wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
                }
            }

            // Upload the attachment first
            HttpTransferCallback uploadCallback = new HttpTransferCallback(this, 3, message);

            // Increment counter to track this upload
            this.activeCount += 1;

            // Upload the file
            File chatFile = new File(message.mediaUri);

            // The upload path returns without sending any text; nothing below runs for a message
            // whose attachment is still being uploaded.
            ChatController.instance.dataStore.uploadFile(
                chatFile,
                message.optionalText5,
                message.mediaDuration,
                message.mediaRecorded,
                message.hasExplicitTarget,
                false,
                uploadCallback,
                null
            );
            return;
        }

        // No attachment or already has fileId, send message immediately
        try {
            int port = SettingsStore.DEFAULT_SERVER_PORT;
            String msgToSend = chatMessage.getText();

            // Silently drops messages with no target or empty text.
            if (chatMessage.target == null || chatMessage.target.isEmpty() || (msgToSend == null || msgToSend.isEmpty())) {
                return;
            }

            // "\r\n" is replaced first so a Windows line break becomes one space; "a\r\nb" gives
            // "a b", not "a  b".
            msgToSend = msgToSend.replace("\r\n", " ").replace("\n", " ").replace("\r", " ");

            // Only messages with an explicit target equal to this room's title, ignoring case, get
            // past this point; all others return unsent.
            if (chatMessage.hasExplicitTarget) {
                if (this.title == null || !(chatMessage.target.equalsIgnoreCase(this.title))) {
                    return;
                }
            } else {
                return;
            }

            // Prepare suffix: include attachment notation only if ready, otherwise add nothing
            String suffix = "";
            if (chatMessage.isAttachmentReady()) {
                suffix = " " + chatMessage.mediaThumbUri;
            }

            // With target "lobby", sourceId 7 and text "hi" this gives "SENDMSG #lobby 7 :hi";
            // with a ready attachment whose thumb URI is "t.jpg" it gives "SENDMSG #lobby 7 t.jpg
            // :hi".
            String msg = String.format(Locale.ENGLISH, "%s #%s %d%s :%s", "SENDMSG", chatMessage.target, chatMessage.sourceId, suffix, msgToSend);
            String s = ChatController.instance.settings.roomNick;
            ((HeartEventHandler) pendingRunnable).sendPrivateMessage(msg, s, ChatMsgMode.CHAT_MSG_MODE_PRIVMSG);

            // Mark message as failed until it is confirmed
            if (this.target != null) {
                ((ChatFragment2) this.target).markMessageFailed(chatMessage.sequence, chatMessage.sourceId);
            }

            // Queue the message unless it is already pending, then restart the retry timer
            HeartEventHandler engine = ((HeartEventHandler) this.pendingRunnable);
            // Duplicates are detected by sequence; a message already queued returns here, before
            // the retry timer is touched, so resending it does not push the retry back.
            List<ChatMessage> pending = engine.pendingMessages;
            for (ChatMessage queued : pending) {
                if (queued.sequence == chatMessage.sequence) {
                    return;
                }
            }
            pending.add(chatMessage);

            Handler handler = engine.handler;
            Runnable runnable = engine.retryTask;
            // Removing before posting keeps one pending retry task, which fires 5000 ms after the
            // most recent queued send.
            handler.removeCallbacks(runnable);
            handler.postDelayed(runnable, 5000L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ordinal 0 and any ordinal above 8 return null; showProgress accepts null and does nothing.
     */
    public static ConnectionProgress create(Context context, StateCallback callback, final DialogType type, final int countdown) {
        switch (type.ordinal()) {
            case 1:
                return new ConnectionProgress(callback, type, context.getString(R.string.connecting), context.getString(R.string.please_wait), countdown);
            case 2:
                return new ConnectionProgress(callback, type, context.getString(R.string.authenticating), context.getString(R.string.please_wait), countdown);
            case 3:
                return new ConnectionProgress(callback, type, "Recebendo lista de canais", context.getString(R.string.please_wait), countdown);
            case 4:
                return new ConnectionProgress(callback, type, "Entrando no canal", context.getString(R.string.please_wait), countdown);
            case 5:
                return new ConnectionProgress(callback, type, context.getString(R.string.waiting_for_server_response), context.getString(R.string.please_wait), countdown);
            case 6:
                return new ConnectionProgress(callback, type, "Verificando registro", context.getString(R.string.please_wait), countdown);
            case 7:
                return new ConnectionProgress(callback, type, "Finalizando registro", context.getString(R.string.please_wait), countdown);
            case 8:
                return new ConnectionProgress(callback, type, context.getString(R.string.processing_video), context.getString(R.string.please_wait), countdown);
            default:
                return null;
        }
    }

    /**
     * If an earlier step throws, the exception is logged and the StateCallback is not told that
     * the request ended.
     */
    public final void cancelProgress() {
        try {
            if (handler != null && pendingRunnable != null) {
                ((Handler) handler).removeCallbacks((Runnable) pendingRunnable);
                handler = null;
                pendingRunnable = null;
            }
            if (progressDialog != null) {
                ((ProgressDialog) progressDialog).dismiss();
                progressDialog = null;
            }
            StateCallback callback = (StateCallback) manager;
            if (callback != null) {
                // The callback hears false on every call, including the one showProgress makes
                // before showing a new dialog.
                callback.onRequestStateChanged(this, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showProgress(ConnectionProgress progress, Context context) {
        if (progress == null) {
            return;
        }
        progress.cancelProgress();
        try {
            // Runs on the caller's Looper, so it must be called on a thread that has one; a
            // failure is caught and logged.
            Dialog dialog = new ProgressDialog(context);
            progress.progressDialog = dialog;
            dialog.setTitle(progress.title);
            ((ProgressDialog) progress.progressDialog).setMessage(((String) progress.target));
            ((ProgressDialog) progress.progressDialog).setCancelable(false);
            ((ProgressDialog) progress.progressDialog).show();
            // A countdown of zero or less means no timeout; 30000 posts the ActionRunnable with
            // code 20 after 30 seconds.
            if (progress.activeCount > 0) {
                Handler handler = new Handler(Looper.myLooper());
                progress.handler = handler;
                ActionRunnable timeout = new ActionRunnable(20, progress);
                progress.pendingRunnable = timeout;
                handler.postDelayed(timeout, progress.activeCount);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** A message that expired unanswered is shown as failed. */
    @Override
    public final void onMessageStatus(long sequence, long sourceId) {
        if (this.target != null) {
            ((ChatFragment2) this.target).markMessageFailed(sequence, sourceId);
        }
    }
}
