/*
 * Runs one controller job chosen by mode, so this single Runnable class serves many posted tasks.
 * Most jobs walk controller.listeners under that list's lock, read each entry as a
 * CallbackDispatcher and act on the screen type given by its kind. Some jobs schedule follow-up
 * work: the resend check reposts itself every 5 s, the speaking-level check posts audioLevelTask
 * every 250 ms while counters remain, and the stale-video sweep posts staleVideoTask every second.
 * Other jobs restart audio, open the close screen, refresh SNS topics or clear chat media folders,
 * all through state held on the controller.
 */
package tv.ip.my.controller;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import tv.ip.box.R;
import tv.ip.my.activities.BaseActivity;
import tv.ip.my.activities.HostActivity;
import tv.ip.my.activities.CallbackDispatcher;
import tv.ip.my.activities.CloseActivity;
import tv.ip.my.activities.LoadingActivity;
import tv.ip.my.activities.MyGroupMessageStatusActivity;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.activities.MyPrivateMessageActivity;
import tv.ip.my.activities.NotifyListenersRunnable;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.chat.fragments.ConversationListFragment2;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.util.FileUtils;
import tv.ip.my.util.NotificationType;
import tv.ip.myheart.MyHeartEngine;

public final class TaskRunner implements Runnable
{
    /**
     * Selects the job in run; values with no case of their own, such as 3, fall to default and
     * delete the chat media folders.
     */
    public final int mode;
    /**
     * Holds all shared state and the handlers that follow-up posts go to.
     */
    public final ChatController controller;

    public TaskRunner(ChatController controller, int mode)
    {
        this.mode = mode;
        this.controller = controller;
    }

    /**
     * Calls onUpdated on each non-null listener while holding the list's lock.
     */
    private void notifyStart() {
        List<ClientListener> listeners = controller.listeners;
        synchronized (listeners) {
            if (!controller.listeners.isEmpty()) {
                for (ClientListener dispatcher : controller.listeners) {
                    if (dispatcher != null) {
                        dispatcher.onUpdated();
                    }
                }
            }
        }
    }

    /**
     * Only kind 0 receivers, the host screens, get refreshPreview(0L); other kinds are passed
     * over.
     */
    private void refreshStatus() {
        List<ClientListener> listeners = controller.listeners;
        synchronized (listeners) {
            if (controller.listeners != null && !controller.listeners.isEmpty()) {
                for (ClientListener dispatcher : controller.listeners) {
                    if (dispatcher != null) {
                        boolean flag = controller.settings.hideCameraPreview;
                        CallbackDispatcher receiver = (CallbackDispatcher)dispatcher;
                        switch (receiver.kind) {
                        case 0:
                            ((HostActivity)receiver.target).refreshPreview(0L);
                            break;
                        default:
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Finishes the loading screen (kind 5). For the main screen (kind 11), it posts a follow-up on
     * the main looper one second later, but only when checkPlayServices returns true.
     */
    private void handleScreens() {
        List<ClientListener> listeners = controller.listeners;
        synchronized (listeners) {
            for (ClientListener dispatcher : controller.listeners) {
                if (dispatcher != null) {
                    CallbackDispatcher receiver = (CallbackDispatcher)dispatcher;
                    switch(receiver.kind) {
                        case 5:
                            ((LoadingActivity)receiver.target).finish();
                            break;
                        case 11:
                            MyMainActivity activity = (MyMainActivity)receiver.target;
                            if (activity.checkPlayServices()) {
                                new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.PostedRunnable(18, activity), 1000L);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    private void retryPending() {
        // Iterates over a copy, so outgoingMessages can change through the calls inside the loop
        // without a ConcurrentModificationException.
        for(ChatMessage message : new ArrayList<>(this.controller.outgoingMessages)) {
            // Expiry is judged against the controller's uptime, not wall-clock time.
            if (message.isExpired(this.controller.getUptime())) {
                // Expired messages are resent up to five times before being reported as failed
                if (message.hasExplicitTarget || message.extraType >= 5) {
                    // Because of the ||, a message with hasExplicitTarget fails on its first
                    // expiry and is never resent; its failure goes to listeners instead of the
                    // database.
                    if (message.hasExplicitTarget) {
                        List<ClientListener> listeners = this.controller.listeners;
                        synchronized (listeners) {
                            if (!this.controller.listeners.isEmpty()) {
                                for (ClientListener dispatcher : this.controller.listeners) {
                                    if (dispatcher != null) {
                                        dispatcher.onMessageFailed(message.sequence, message.sourceId);
                                    }
                                }
                            }
                        }
                    } else {
                        // Without an explicit target, the failure is stored as status 1 and
                        // reported as delivery code 2.
                        ChatDatabase.instance.updateMessageStatus(1, message.sequence);
                        this.controller.notifyDelivered(message.sequence, 2);
                    }

                    // Both failure branches drop the message, so later passes no longer see it.
                    this.controller.removeItemsById(message.sequence);
                } else {
                    // Example: extraType 4 on expiry leads to the message being hidden, raised to
                    // 5 and sent again; at the next expiry 5 >= 5 sends it to the failure branch.
                    message.isHidden = true;
                    ++message.extraType;
                    this.controller.sendMessage(message, false);
                }
            }
        }

        // While messages remain, any queued resendTask is removed and this check runs again
        // after 5 s. An empty list ends the loop.
        if (!this.controller.outgoingMessages.isEmpty()) {
            this.controller.resendHandler.removeCallbacks(this.controller.resendTask);
            this.controller.resendHandler.postDelayed(this, 5000L);
        }
    }

    /**
     * Kind 14 private-chat screens get onSelectionChanged(false, true) and kind 21 conversation
     * lists are refreshed; other kinds are skipped.
     */
    private void updateChatViews() {
        List<ClientListener> listeners = controller.listeners;
        synchronized (listeners) {
            for (ClientListener dispatcher : controller.listeners) {
                if (dispatcher != null) {
                    CallbackDispatcher receiver = (CallbackDispatcher)dispatcher;
                    switch(receiver.kind) {
                        case 14:
                            ((MyPrivateMessageActivity)receiver.target).chatFragment.onSelectionChanged(false, true);
                            break;
                        case 21:
                            ((ConversationListFragment2)receiver.target).postRefresh();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Kind 9 group status screens reload their statuses, and kind 14 private-chat screens get the
     * same selection call as in updateChatViews.
     */
    private void refreshMessageStatus() {
        List<ClientListener> listeners = controller.listeners;
        synchronized (listeners) {
            for (ClientListener dispatcher : controller.listeners) {
                if (dispatcher != null) {
                    CallbackDispatcher receiver = (CallbackDispatcher)dispatcher;
                    switch(receiver.kind) {
                        case 9:
                            ((MyGroupMessageStatusActivity)receiver.target).refreshStatuses();
                            break;
                        case 14:
                            ((tv.ip.my.activities.MyPrivateMessageActivity)receiver.target).chatFragment.onSelectionChanged(false, true);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Runs under the audioLevels lock. Counters with no update for over 1 s are removed, and the
     * highest remaining average drives the echo-fix mute.
     */
    private void updateActivityLevel() {
        synchronized (controller.audioLevels) {
            if (controller.audioLevels.isEmpty()) {
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            // Stale ids are gathered first and removed after the loop, since removing while
            // indexing with keyAt(i) would shift later entries and skip some.
            ArrayList<Long> keysToRemove = new ArrayList<>();
            int loudest = 0;
            for (int i = 0; i < controller.audioLevels.size(); ++i) {
                long id = controller.audioLevels.keyAt(i);
                AverageCounter counter = controller.audioLevels.get(id, null);
                if (counter != null) {
                    // Example: lastTime 10 000 and now 11 001 exceeds the 1 s window, so the id is
                    // stale; at exactly 11 000 it survives.
                    if (currentTimeMillis > counter.lastTime + 1000L) {
                        keysToRemove.add(id);
                    } else {
                        // loudest counts only live counters; when none are live it stays 0.
                        loudest = Math.max(loudest, counter.average());
                    }
                }
            }
            for (long id : keysToRemove) {
                controller.audioLevels.remove(id);
                // A stream removed while marked speaking is set to FALSE, and host screens are
                // told on their UI thread that it went silent.
                if (Boolean.TRUE.equals(controller.speakingStreams.get(id))) {
                    controller.speakingStreams.put(id, Boolean.FALSE);
                    List<ClientListener> listeners = controller.listeners;
                    synchronized (listeners) {
                        for (ClientListener dispatcher : controller.listeners) {
                            // Here the kind is checked before the cast, so only host screens
                            // receive the runnable.
                            if (dispatcher != null && ((CallbackDispatcher) dispatcher).kind == 0) {
                                CallbackDispatcher receiver = (CallbackDispatcher) dispatcher;
                                ((HostActivity) receiver.target).runOnUiThread(new NotifyListenersRunnable(receiver, id, false));
                            }
                        }
                    }
                }
            }
            // With boxEchoFix on, the mic is muted while any live average exceeds speakingLevel.
            // Example: averages 120 and 300 with speakingLevel 200 give 300, so the mic is muted.
            if (controller.settings.boxEchoFix) {
                if (loudest > controller.speakingLevel) {
                    controller.setMicMuted(true, false);
                } else {
                    controller.setMicMuted(false, false);
                }
            }
            // This second pass sees only counters that survived, since stale ids were removed
            // above.
            for (int i = 0; i < controller.audioLevels.size(); ++i) {
                long id = controller.audioLevels.keyAt(i);
                AverageCounter counter = controller.audioLevels.get(id, null);
                if (counter == null) continue;

                // speakingStreams holds the state last reported per id, and a missing entry counts
                // as FALSE. Listeners hear only of changes: TRUE above speakingLevel, FALSE below it.
                Boolean active = controller.speakingStreams.get(id);
                if (active == null) {
                    active = Boolean.FALSE;
                }
                // An average exactly equal to speakingLevel changes nothing. The local active stays
                // true here, so the block below cannot flip it back in the same pass.
                if (active && counter.average() < controller.speakingLevel) {
                    controller.speakingStreams.put(id, Boolean.FALSE);
                    List<ClientListener> listeners = controller.listeners;
                    synchronized (listeners) {
                        if (!controller.listeners.isEmpty()) {
                            for (ClientListener dispatcher : controller.listeners) {
                                if (dispatcher != null) {
                                    CallbackDispatcher receiver = (CallbackDispatcher) dispatcher;
                                    switch(receiver.kind) {
                                        case 0:
                                            ((HostActivity) receiver.target).runOnUiThread(new NotifyListenersRunnable(receiver, id, false));
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }

                }

                if (!active) {
                    // Example: with speakingLevel 200, stored FALSE and average 250, TRUE is
                    // stored and host screens get a true notice; a later average of 150 takes the
                    // branch above instead.
                    if (counter.average() > controller.speakingLevel) {
                        controller.speakingStreams.put(id, Boolean.TRUE);
                        List<ClientListener> listeners = controller.listeners;
                        synchronized (listeners) {
                            if (!controller.listeners.isEmpty()) {
                                for (ClientListener dispatcher : controller.listeners) {
                                    if (dispatcher != null) {
                                        CallbackDispatcher receiver = (CallbackDispatcher) dispatcher;
                                        switch(receiver.kind) {
                                            case 0:
                                                ((HostActivity) receiver.target).runOnUiThread(new NotifyListenersRunnable(receiver, id, true));
                                                break;
                                            default:
                                                break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // audioLevelTask reposts every 250 ms until audioLevels is empty.
            if (!controller.audioLevels.isEmpty()) {
                controller.audioLevelHandler.postDelayed(controller.audioLevelTask, 250L);
            }
        }
    }

    /**
     * Every case ends in break, so each call runs exactly one job.
     */
    @Override
    public void run() {
        switch (mode) {
            case 0: {
                notifyStart();
                break;
            }
            case 1: {
                // Closes every listening screen, then schedules the controller's dieRunnable after
                // 100 ms.
                List<ClientListener> listeners = controller.listeners;
                if (listeners != null && !listeners.isEmpty()) {
                    List<ClientListener> snapshot;
                    // The list is copied under the lock and the screens are finished outside it,
                    // so finish callbacks run without the lock held.
                    synchronized (listeners) {
                        snapshot = new ArrayList<>(listeners);
                    }
                    for (ClientListener dispatcher : snapshot) {
                        if (dispatcher != null && dispatcher.context != null) {
                            try {
                                ((BaseActivity) dispatcher.context).finish();
                            } catch (Exception exception) {
                                // A failure is reported, and the loop goes on to the next screen.
                                kotlinx.coroutines.AppHelpers.reportException(exception);
                            }
                        }
                    }
                    // Posted only when at least one listener was registered; with an empty list
                    // dieRunnable is not scheduled here.
                    controller.timeoutHandler.postDelayed(controller.dieRunnable, 100L);
                }
                break;
            }
            case 2:
                refreshStatus();
                break;
            case 4:
                handleScreens();
                break;
            case 5:
                retryPending();
                break;
            case 6:
                updateChatViews();
                break;
            case 7:
                refreshMessageStatus();
                break;
            case 8:
                updateActivityLevel();
                break;
            case 9: {
                // Special users start the SendQueue for the controller's username. Other users ask
                // the engine's communicator for media state when both exist, and cancel pending
                // periodicTask posts.
                if (controller.settings.isSpecialUser) {
                    com.google.firebase.crashlytics.internal.persistence.SendQueue.getInstance().start(controller.username);
                } else {
                    MyHeartEngine engine = controller.serviceHub.engine;
                    if (engine != null && engine.getComunicator() != null) {
                        controller.serviceHub.engine.getComunicator().requestMediaState();
                    }
                    controller.mainHandler.removeCallbacks(controller.periodicTask);
                }
                break;
            }
            case 10:
                controller.startCall();
                break;
            case 11: {
                Intent intent = new Intent(controller.application, CloseActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context rather than from an Activity; a failed start is ignored.
                // Cases 13 and 16 do the same.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    controller.application.startActivity(intent);
                } catch (Exception ignored) {
                }
                break;
            }
            case 12: {
                List<ClientListener> listeners = controller.listeners;
                synchronized (listeners) {
                    // refreshOnMainThread runs only when no listener is registered, and it is
                    // called while the lock is held.
                    if (controller.listeners.isEmpty()) {
                        controller.refreshOnMainThread();
                    }
                }
                break;
            }
            case 13: {
                Intent intent = new Intent(controller.application, CloseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    controller.application.startActivity(intent);
                } catch (Exception ignored) {
                }
                break;
            }
            case 14: {
                Set<Long> keySet = controller.videoLastSeen.keySet();
                long currentTimeMillis = System.currentTimeMillis();
                // 0 means none found, so an entry keyed 0 or below is never removed here.
                long staleId = 0L;
                Iterator<Long> iterator = keySet.iterator();
                // Drop the first entry older than five seconds
                while (iterator.hasNext()) {
                    Long key = iterator.next();
                    // Example: lastSeen 1 000 and now 6 001 passes the 5 s limit. Only one id goes
                    // per run, so three stale entries take three runs a second apart.
                    long lastSeen = controller.videoLastSeen.get(key);
                    if (currentTimeMillis > lastSeen + 5000L) {
                        staleId = key;
                        break;
                    }
                }
                if (staleId > 0L) {
                    controller.removeEntry(staleId);
                }
                // Any pending post of staleVideoTask is replaced, so only one is queued, one
                // second ahead.
                controller.retryHandler.removeCallbacks(controller.staleVideoTask);
                controller.retryHandler.postDelayed(controller.staleVideoTask, 1000L);
                break;
            }
            // Restarts audio: the current route is stopped before startAudio is called. Cases 22
            // and 23 do the same.
            case 15: {
                controller.stopAudioRoute();
                ChatController.startAudio(controller);
                break;
            }
            case 16: {
                Intent intent = new Intent(controller.application, CloseActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    controller.application.startActivity(intent);
                } catch (Exception ignored) {
                }
                break;
            }
            case 17: {
                controller.shutdown(false);
                break;
            }
            case 18: {
                // The pending-sync flag is cleared first, and polling restarts only when the
                // controller is suspended.
                controller.hasPendingSync = false;
                if (controller.isSuspended) {
                    controller.startMessagePolling(true);
                }
                break;
            }
            case 19: {
                controller.sendPresence();
                break;
            }
            case 20: {
                // Cancels any queued playlistTask, then posts a TaskRunnable holding this runner
                // to the main looper.
                controller.playlistHandler.removeCallbacks(controller.playlistTask);
                Looper mainLooper = controller.application.getMainLooper();
                new Handler(mainLooper).post(new TaskRunnable(3, this));
                break;
            }
            case 21: {
                controller.workerHandler.removeCallbacks(controller.heartbeatTask);
                // onInitialized runs only once mediaUsers is empty.
                if (controller.mediaUsers.size() == 0) {
                    controller.onInitialized();
                }
                break;
            }
            case 22: {
                controller.stopAudioRoute();
                ChatController.startAudio(controller);
                break;
            }
            case 23: {
                controller.stopAudioRoute();
                ChatController.startAudio(controller);
                break;
            }
            case 24: {
                // contentStore posts are removed from uiHandler even without an engine; the
                // network-change notice and updateIrmConnection(false) run only when an engine
                // exists.
                controller.uiHandler.removeCallbacks(controller.contentStore);
                if (controller.serviceHub.engine != null) {
                    controller.serviceHub.engine.notifyNetworkChanged();
                    controller.updateIrmConnection(false);
                }
                break;
            }
            case 25: {
                TopicsResponseHandler responseHandler = new TopicsResponseHandler(0, this);
                NotificationClient dataStore = controller.dataStore;
                // Without a device id or secret, the listener hears onNotRegistered and nothing is
                // sent. Otherwise the topics request carries deviceToken in its query, and the
                // reply goes to a TopicsResponseHandler whose owner is this runner.
                if (dataStore.deviceId == null || dataStore.secret == null) {
                    dataStore.listener.onNotRegistered();
                } else {
                    dataStore.sendAuthorized("/sns/topic?mas_token=" + dataStore.deviceToken, NotificationType.NOTIFICATION_REQUEST_SNS, responseHandler);
                }
                break;
            }
            default: {
                // Clears the media folders of all chat channels
                try {
                    Context context = controller.application;
                    String chatRootFolder = String.format("%s/%s",
                            FileUtils.getRootFolder(context),
                            context.getString(R.string.chat_channel_media_folder_name));
                    File file = new File(chatRootFolder);
                    // The root folder is created if missing, so on a first run it exists but is
                    // empty and the loop has nothing to delete.
                    if (!file.exists()) {
                        file.mkdir();
                    }
                    file.getAbsolutePath();
                    File rootPath = new File(chatRootFolder);
                    if (rootPath.isDirectory()) {
                        // Each entry name is mapped to its channel media folder through FileUtils
                        // rather than used as a path directly.
                        for (String name : rootPath.list()) {
                            // Errors are swallowed per channel, so one bad folder does not stop
                            // the rest.
                            try {
                                String channelDirPath = FileUtils.getChannelMediaFolder(controller.application, name);
                                File channelDir = new File(channelDirPath);
                                if (channelDir.isDirectory()) {
                                    String[] filesToCheck = channelDir.list();
                                    // Files go before the folder, since File.delete removes only
                                    // empty directories.
                                    for (String filename : filesToCheck) {
                                        try {
                                            new File(channelDir, filename).delete();
                                        } catch (Exception ignored) {
                                        }
                                    }
                                    channelDir.delete();
                                }
                            } catch (Exception ignored) {
                            }
                        }
                    }
                } catch (Exception ignored) {
                }
            }
            break;
        }
    }
}
