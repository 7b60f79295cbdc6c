/*
 * Runs one of many deferred jobs for another object, picking the job by kind and casting target to
 * the type that job needs, so each caller must pair a kind with the matching target. Callbacks and
 * controllers post these to a Handler to notify listeners of changes, restart the login or the UI
 * after an account or database switch, reapply the audio route after focus returns, and store or
 * clean up transferred files. The last job times out pending messages and re-posts itself every
 * five seconds while any remain.
 */
package tv.ip.my.controller;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tv.ip.my.activities.AccountReconnectCallback;
import tv.ip.my.activities.BaseActivity;
import tv.ip.my.activities.CallbackDispatcher;
import tv.ip.my.activities.CloseActivity;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.chat.fragments.VideoChannelFragment;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.util.AnalyticsTracker;
import tv.ip.my.ytPlayer.PlaybackManager;
import tv.ip.my.ytPlayer.PlayerHost;
import tv.ip.my.ytPlayer.PlaylistQueue;

public final class TaskRunnable implements Runnable {

    /**
     * target's type follows kind: kind 1 needs a MessagesCallback, kind 5 an
     * AccountUpdateRunnable, kind 9 an AudioFocusListener, kind 11 a Context and kind 12 a
     * SessionInfo; a mismatch throws ClassCastException.
     */
    public final int kind;
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // Any kind not listed, including negative values, runs heartTick.
        switch (kind) {
            case 0:
                handleInvalidGroupInvite();
                break;
            case 1:
                dispatchActivityEvents();
                break;
            case 2:
                notifyRefresh();
                break;
            case 3:
                playlistUpdated();
                break;
            case 4:
                reloginAfterReconnect();
                break;
            case 5:
                restartAfterDbSwitch();
                break;
            case 6:
                // Kind 6 first marks the transfer's message with status 1 in the database, then
                // notifies the owner with status 2 for the same sequence.
                tv.ip.my.database.ChatDatabase.instance.updateMessageStatus(
                        1, ((tv.ip.my.controller.TransferCallback) target).transfer.sequence);
                ((tv.ip.my.controller.TransferCallback) target).owner.notifyDelivered(
                        ((tv.ip.my.controller.TransferCallback) target).transfer.sequence, 2);
                break;
            case 7:
                ((ResponseHandler) target).client.loadChannelCategories();
                break;
            case 8:
                ((ChatController) ((HttpTransferCallback) target).target).dispatchEvent(
                        (tv.ip.my.util.ChatMessage) ((HttpTransferCallback) target).payload);
                break;
            case 9:
                // Re-applies the selected audio route after focus was regained.
                AudioRouteController owner = ((AudioFocusListener) target).owner;
                // A route state whose ordinal is outside 0 to 2 leaves the route unchanged.
                switch (androidx.compose.ui.node.IntEnum.ordinal(owner.routeState)) {
                    case 1:
                        owner.routeToEarpiece();
                        break;
                    case 2:
                        if (owner.audioManager.isBluetoothA2dpOn()) {
                            owner.requestBluetoothSco();
                            break;
                        }
                        // fall through — BT went away, use the default route
                        owner.routeToSpeaker();
                        break;
                    case 0:
                        owner.routeToSpeaker();
                        break;
                }
                break;
            case 10:
                storeReceivedFile();
                break;
            case 11:
                // Expired transfers are deleted first, then every stored transfer gets an expiry
                // scheduled; each pass is wrapped on its own, so a failure ends only that pass.
                try {
                    java.util.ArrayList<tv.ip.my.model.SessionInfo> openItems = tv.ip.my.database.ChatDatabase.instance.getExpiredFileTransfers(System.currentTimeMillis());
                    for (tv.ip.my.model.SessionInfo stagingItem : openItems) {
                        tv.ip.my.controller.FileTransferHandler.deleteStoredFile(stagingItem);
                    }
                } catch (Exception ignored) {
                }
                try {
                    java.util.ArrayList<tv.ip.my.model.SessionInfo> backlogItems = tv.ip.my.database.ChatDatabase.instance.getAllFileTransfers();
                    for (tv.ip.my.model.SessionInfo idleItem : backlogItems) {
                        tv.ip.my.controller.FileTransferHandler.scheduleExpiry((android.content.Context) target, idleItem);
                    }
                } catch (Exception ignored2) {
                }
                break;
            case 12:
                tv.ip.my.controller.FileTransferHandler.deleteStoredFile((tv.ip.my.model.SessionInfo) target);
                break;
            default:
                heartTick();
                break;
        }
    }

    private void handleInvalidGroupInvite() {
        // Holding the listeners lock keeps the size check and get(0) consistent with other code
        // that synchronizes on the same list.
        synchronized (((ResponseHandler) target).client.listeners) {
            // Only the first listener is asked to open a private message; with no listener, the
            // invalid_group_invite flag is stored in shared preferences instead.
            if (((ResponseHandler) target).client.listeners.size() > 0) {
                ClientListener listener =
                        (ClientListener) ((ResponseHandler) target).client.listeners.get(0);
                if (listener != null) {
                    listener.openPrivateMessage(null);
                }
            } else {
                SharedPreferences prefs = ((ResponseHandler) target).client.application
                        .getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putBoolean("invalid_group_invite", true);
                editor.apply();
            }
        }
    }

    private void dispatchActivityEvents() {
        synchronized (((MessagesCallback) target).controller.listeners) {
            for (ClientListener listener : (List<ClientListener>) ((MessagesCallback) target).controller.listeners) {
                if (listener != null) {
                    CallbackDispatcher dispatcher = (CallbackDispatcher) listener;
                    // Each non-null listener must be a CallbackDispatcher or the cast throws; only
                    // kinds 14 and 21 act, and every other dispatcher is skipped.
                    switch (dispatcher.kind) {
                        case 14:
                            ((tv.ip.my.activities.MyPrivateMessageActivity)
                                    dispatcher.target).chatFragment.onSelectionChanged(false, true);
                            break;
                        case 21:
                            ((tv.ip.my.chat.fragments.ConversationListFragment2)
                                    dispatcher.target).postRefresh();
                            break;
                    }
                }
            }
        }
    }

    private void notifyRefresh() {
        synchronized (((ResponseHandler) target).client.listeners) {
            for (ClientListener listener : (List<ClientListener>) ((ResponseHandler) target).client.listeners) {
                if (listener != null) {
                    // Each non-null listener gets onDisconnected while the list lock is held.
                    listener.onDisconnected();
                }
            }
        }
    }

    private void playlistUpdated() {
        PlaybackManager controller =
                ((TaskRunner) target).controller.ytPlayer;
        // The emptiness check works on a copy so it does not depend on later changes to
        // mediaUsers.
        java.util.ArrayList playlistSnapshot =
                new java.util.ArrayList<>(
                        ((TaskRunner) target).controller.mediaUsers);
        // Stop playback once the list has become empty.
        if (playlistSnapshot.size() <= 0 && controller.hasPlayableItem()) {
            PlaylistQueue queue = controller.queue;
            if (queue != null) {
                // loading is set whenever a queue exists; the player is reset only when shuffle or
                // repeat-all is on, there is a current item and a host view is attached.
                controller.loading = true;
                if ((queue.shuffle || queue.repeatAll) && queue.currentItem() != null) {
                    PlayerHost host = controller.hostView;
                    if (host != null) {
                        ((VideoChannelFragment) host).resetYoutubePlayer();
                    }
                }
            }
        }
        synchronized (((TaskRunner) target).controller.listeners) {
            if (!((TaskRunner) target).controller.listeners.isEmpty()) {
                for (ClientListener listener : (List<ClientListener>) ((TaskRunner) target).controller.listeners) {
                    if (listener != null) {
                        listener.onPlaylistChanged(
                                new java.util.ArrayList<>(
                                        ((TaskRunner) target).controller.mediaUsers));
                    }
                }
            }
        }
        ((TaskRunner) target).controller.workerHandler.removeCallbacks(
                ((TaskRunner) target).controller.heartbeatTask);
        // The heartbeat is cancelled first and re-posted for 30 seconds only during a call with no
        // media users, so at most one copy is pending on this handler.
        if (((TaskRunner) target).controller.callInProgress && ((TaskRunner) target).controller.mediaUsers.size() == 0) {
            ((TaskRunner) target).controller.workerHandler.postDelayed(
                    ((TaskRunner) target).controller.heartbeatTask, 30000L);
        }
        try {
            // Media receive time builds up over intervals: with mediaRxStart at 10000 and now at
            // 25000, 15000 ms are added and the start is cleared, and a later non-empty list opens
            // a new interval only when none is open.
            if (((TaskRunner) target).controller.mediaUsers.size() == 0) {
                AnalyticsTracker analytics =
                        ((TaskRunner) target).controller.getAnalytics();
                long elapsed = analytics.mediaRxStart > 0L
                        ? System.currentTimeMillis() - analytics.mediaRxStart
                        : 0;
                analytics.mediaRxTime += elapsed;
                analytics.mediaRxStart = 0L;
            } else {
                AnalyticsTracker analytics =
                        ((TaskRunner) target).controller.getAnalytics();
                if (analytics.mediaRxStart == 0L) {
                    analytics.mediaRxStart = System.currentTimeMillis();
                }
            }
        } catch (Exception e) {
            // analytics errors are ignored
        }
    }

    /**
     * Local data is cleared and the user info reset before the main activity is started with the
     * nick, password and realm taken from the callback's text, value and key.
     */
    private void reloginAfterReconnect() {
        ((ChatController) ((AccountReconnectCallback) target).owner).refreshOnMainThread();
        ((ChatController) ((AccountReconnectCallback) target).owner).releaseResources();
        ((ChatController) ((AccountReconnectCallback) target).owner).clearLocalData(true);
        ((ChatController) ((AccountReconnectCallback) target).owner)
                .settings.userInfo.reset();
        Bundle args = new Bundle();
        args.putString("login_type", "iptv");
        args.putString("nick", ((AccountReconnectCallback) target).text);
        args.putString("password", ((AccountReconnectCallback) target).value);
        args.putString("realm", ((AccountReconnectCallback) target).key);
        ((ChatController) ((AccountReconnectCallback) target).owner).startMainActivity(
                ((ChatController) ((AccountReconnectCallback) target).owner).application,
                args);
        try {
            if (((ChatController) ((AccountReconnectCallback) target).owner).activity != null) {
                ((ChatController) ((AccountReconnectCallback) target).owner).activity.finish();
            }
        } catch (Exception e) {
            // activity may already be gone
        }
    }

    private void restartAfterDbSwitch() {
        // The last room load time is deleted from the database opened by the account switch,
        // before the UI refresh runs.
        ChatDatabase.instance.deleteSetting("ROOM_DATA_LAST_LOAD_TS_V2_KEY");
        ((AccountUpdateRunnable) target).controller.refreshOnUiThread();
        Intent closeActivity = new Intent(
                ((AccountUpdateRunnable) target).controller.application,
                CloseActivity.class);
        closeActivity.setFlags(
                268435456);
        try {
            // CloseActivity is started only when the current activity is a BaseActivity marked
            // resumed; otherwise only the refresh above takes effect.
            if (((AccountUpdateRunnable) target).controller.activity instanceof BaseActivity
                    && ((BaseActivity) ((AccountUpdateRunnable) target).controller.activity)
                    .isResumed) {
                ((AccountUpdateRunnable) target).controller.application
                        .startActivity(closeActivity);
            }
        } catch (Exception e) {
            // activity state may have changed
        }
    }

    private void storeReceivedFile() {
        try {
            // Files named tx- followed by digits, such as tx-42, are moved into a new tx-42-f
            // directory, unpacked and imported, and the archive and directory are deleted only
            // when both steps succeed.
            if (((FileTransferHandler) target).sessionData.file.getName()
                    .matches("tx-[0-9]+")) {
                File txDir = new File(
                        ((FileTransferHandler) target).sessionData.file.getAbsolutePath() + "-f");
                // If the directory already exists, mkdirs returns false and the file is left where
                // it is.
                if (txDir.mkdirs()) {
                    txDir.getAbsolutePath();
                    txDir.getAbsolutePath();
                    if (((FileTransferHandler) target).sessionData.file.renameTo(
                            new File(txDir, ((FileTransferHandler) target).sessionData.file.getName()))) {
                        ((FileTransferHandler) target).sessionData.file.getName();
                        if (FileTransferHandler.unzipArchive(
                                ((FileTransferHandler) target),
                                txDir.getAbsolutePath() + File.separator,
                                ((FileTransferHandler) target).sessionData.file.getName())
                                && FileTransferHandler.importScriptFile(
                                        ((FileTransferHandler) target),
                                        txDir.getAbsolutePath() + File.separator)) {
                            new File(txDir.getAbsolutePath(),
                                    ((FileTransferHandler) target).sessionData.file.getName()).delete();
                            txDir.delete();
                        }
                    }
                }
            } else {
                // Other files are moved into the public Downloads directory under the same name,
                // and the delete runs only after the move succeeded.
                if (((FileTransferHandler) target).sessionData.file.renameTo(
                        new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath(),
                                ((FileTransferHandler) target).sessionData.file.getName()))) {
                    ((FileTransferHandler) target).sessionData.file.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports expired pending messages and re-posts itself while any remain.
     */
    private void heartTick() {
        HeartEventHandler owner = ((HeartEventHandler) target);
        // The loop walks a copy of pendingMessages, so removals made through removePending do not
        // disturb it.
        ArrayList<ChatMessage> expiredSnapshot = new ArrayList<>(owner.pendingMessages);
        for (ChatMessage message : expiredSnapshot) {
            // Expiry is judged against the controller's uptime; each expired message has its
            // status reported to uiCallbacks and is then removed from the pending set.
            if (message.isExpired(ChatController.instance.getUptime())) {
                owner.uiCallbacks.onMessageStatus(message.sequence, message.sourceId);
                owner.removePending(message.sequence);
            }
        }
        // While messages remain, retryTask is removed and this task is re-posted after 5 seconds;
        // once the list is empty, no further tick is scheduled.
        if (!owner.pendingMessages.isEmpty()) {
            owner.handler.removeCallbacks(owner.retryTask);
            owner.handler.postDelayed(this, 5000L);
        }
    }
}
