/*
 * Receives engine, cloud-stream and analytics callbacks and turns them into work on its
 * ChatController: state updates, reconnects, analytics sessions and fan-out to the controller's
 * listener list. Each fan-out holds the lock of owner.listeners while it iterates, which keeps it
 * apart from other code that locks the same list. Listeners wrapped in CallbackDispatcher are told
 * apart by kind: 0 a HostActivity, 2 a CallActivity, 3 a chat-room screen, 11 the main activity.
 * Remote messages, audio-state and ack updates are posted to the main looper rather than handled
 * on the calling thread.
 */
package tv.ip.my.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import tv.ip.analytics.AnalyticsInterface;
import tv.ip.box.R;
import tv.ip.irm.filetransfer.SessionData;
import tv.ip.my.activities.HostActivity;
import tv.ip.my.activities.CallActivity;
import tv.ip.my.chat.fragments.ChannelListFragment;
import tv.ip.my.activities.CallbackDispatcher;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.cloudStream.Callback;
import tv.ip.my.util.AnalyticsTracker;
import tv.ip.my.util.ChatMessage;
import tv.ip.my.util.StatusInfo;
import tv.ip.myheart.MediaBucket;
import tv.ip.myheart.RemoteMessage;
import tv.ip.myheart.VideoBucket;

// Forwards engine and analytics callbacks to the ChatController and its listeners.
public final class EngineEventRelay implements Callback, EngineListener, AnalyticsInterface {

    /**
     * Controller whose state and listeners each callback here reads or changes.
     */
    public final ChatController owner;
    public EngineEventRelay(ChatController owner) { this.owner = owner; }

    @Override
    public final void onRemoteMessage(RemoteMessage message) {
        ChatController self = owner;

        // These calls only evaluate. The try absorbs the NullPointerException that a null message
        // raises, so the null check below can still return quietly.
        try {
            message.getCmd();
            Objects.toString(message.getData());
        } catch (Exception ignored) {}

        if (message == null || message.getCmd() == null) return;

        // Hand the message off to the main looper.
        Handler postToMain = new Handler(self.application.getMainLooper());
        // RemoteMessageTask kind 2 handles the message on the main thread; a new Handler is made
        // for each message.
        postToMain.post(new RemoteMessageTask(self, 2, message));
    }

    /**
     * A failed start and onEngineTimeout both reconnect through ChatController.reconnect.
     */
    @Override
    public final void onEngineStartFail() { ChatController.reconnect(owner); }

    @Override
    public final void onVideoBucket(VideoBucket bucket) {
        ChatController self = owner;
        // Only while the controller is ready: a media id found in both seenIds and pendingIds is
        // removed through removeEntry, and each bucket's id gets a last-seen time.
        if (self.ready) {
            if (self.seenIds.contains(bucket.getMediaId()) &&
                self.pendingIds.contains(bucket.getMediaId())) {
                self.removeEntry(bucket.getMediaId());
            }
            self.videoLastSeen.put(bucket.getMediaId(), System.currentTimeMillis());
        }

        // The try wraps the whole loop, so an exception from one listener ends delivery of this
        // bucket to the listeners after it.
        try {
            synchronized (self.listeners) {
                if (self.listeners != null && !self.listeners.isEmpty()) {
                    Iterator<ClientListener> iter = self.listeners.iterator();
                    while (iter.hasNext()) {
                        ClientListener l = iter.next();
                        if (l != null) l.onVideoBucketSelected(bucket);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public final void onAuthenticating() {
        ChatController self = owner;
        synchronized (self.listeners) {
            if (!self.listeners.isEmpty()) {
                Iterator<ClientListener> iter = self.listeners.iterator();
                while (iter.hasNext()) {
                    ClientListener l = iter.next();
                    if (l == null) continue;
                    // Each non-null listener must be a CallbackDispatcher, since the cast is
                    // unchecked and nothing here catches a ClassCastException.
                    CallbackDispatcher dispatcher = (CallbackDispatcher) l;
                    // The kind fixes the target's type: 0 is a HostActivity and 2 is a
                    // CallActivity. Other kinds are ignored.
                    switch (dispatcher.kind) {
                        case 0: {
                            HostActivity video = (HostActivity) dispatcher.target;
                            video.progressView.setVisibility(View.VISIBLE);
                            video.statusText.setText(R.string.authenticating);
                            break;
                        }
                        case 2: {
                            CallActivity call = (CallActivity) dispatcher.target;
                            // A call screen that is finishing keeps its status text.
                            if (call.isFinishingCall()) break;
                            call.statusText.setText(R.string.authenticating);
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * Only main activity listeners (kind 11) refresh. onError does the same.
     */
    @Override
    public final void onSuccess(Object ignored) {
        ChatController self = owner;
        synchronized (self.listeners) {
            if (!self.listeners.isEmpty()) {
                Iterator<ClientListener> iter = self.listeners.iterator();
                while (iter.hasNext()) {
                    ClientListener l = iter.next();
                    if (l == null) continue;
                    CallbackDispatcher dispatcher = (CallbackDispatcher) l;
                    switch (dispatcher.kind) {
                        case 11: {
                            ChannelListFragment updater = (ChannelListFragment) ((MyMainActivity) dispatcher.target).channelFragment;
                            if (updater != null) updater.onChannelListChanged();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override public final boolean canUpdateFactsDuration() {
        ChatController self = owner;
        // Returns false only when the meeting is not ready; every other path returns true.
        if (!self.isMeetingReady()) return false;
        if (self.callInProgress && !self.forceServerUpdate) {
            int port = SettingsStore.DEFAULT_SERVER_PORT;
        }
        return true;
    }

    @Override
    public final void onEngineStarted() {
        // Call duration in getUptime units: with callStartTime 1000 and uptime 4000, listeners get
        // 3000 through onTimestampUpdated.
        long now = owner.getUptime();
        long duration = now - owner.callStartTime;

        ChatController.loadPrivateMessages(owner);
        owner.addImUsers();

        String modePrefix = owner.appearOnline ? "-" : "+";
        owner.setUserMode(modePrefix + "I");

        // History and muted nicks are cleared before the optional rejoin of lastChannel.
        owner.callHistory.clear();
        owner.mutedNicks.clear();
        if (owner.settings.shouldRejoinChannel()) {
            owner.openChannel("", owner.lastChannel);
        }

        synchronized (owner.listeners) {
            List<ClientListener> list = owner.listeners;
            if (list != null && !list.isEmpty()) {
                Iterator<ClientListener> iter = owner.listeners.iterator();
                while (iter.hasNext()) {
                    ClientListener l = iter.next();
                    if (l != null) l.onTimestampUpdated(duration);
                }
            }
        }

        // The previous analytics session ends before a new one starts. Each step has its own try,
        // so a failure in one does not skip the other.
        try {
            AnalyticsTracker tracker = owner.getAnalytics();
            tracker.endSession();
        } catch (Exception ex) { ex.printStackTrace(); }

        try {
            AnalyticsTracker tracker = owner.getAnalytics();
            Context context = owner.application;
            // 1: lookup failed, 2: wifi or ethernet, 3: other network, 4: offline
            int connectionKind = 1;
            try {
                NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                // A connected Wi-Fi or Ethernet network gives 2, a connected network of any other
                // type gives 3, and no connected network gives 4. An exception in the lookup
                // leaves 1.
                if (info != null && info.isConnected()) {
                    boolean wifi = info.getType() == ConnectivityManager.TYPE_WIFI;
                    boolean ethernet = info.getType() == ConnectivityManager.TYPE_ETHERNET;
                    connectionKind = (wifi || ethernet) ? 2 : 3;
                } else {
                    connectionKind = 4;
                }
            } catch (Exception ignored) {}
            tracker.startSession(com.google.gson.stream.IntEnumHelpers.connectionKindName(connectionKind));
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    @Override public final void onProgress(long sequence, long sourceId) {}

    @Override
    public final void onMediaBucket(MediaBucket bucket) {
        ChatController self = owner;

        try {
            synchronized (self.listeners) {
                if (self.listeners != null && !self.listeners.isEmpty()) {
                    Iterator<ClientListener> iter = self.listeners.iterator();
                    while (iter.hasNext()) {
                        ClientListener l = iter.next();
                        if (l == null) continue;
                        CallbackDispatcher dispatcher = (CallbackDispatcher) l;
                        switch (dispatcher.kind) {
                            // Only a video screen with a reception session takes packets. They are
                            // saved when no session data is set or its media id equals the
                            // bucket's, and the bucket is freed right after saving.
                            case 0: {
                                FileTransferHandler transfer =
                                    ((HostActivity) dispatcher.target).fileTransferHandler;
                                if (transfer != null && transfer.receptionSession != null) {
                                    SessionData s = transfer.sessionData;
                                    if (s == null || s.mediaId == bucket.getMediaId()) {
                                        transfer.receptionSession
                                            .saveExternalPackets(bucket.getBuffer(), bucket.getSize());
                                        bucket.free();
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                }
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    @Override
    public final void onEngineConnecting() {
        ChatController self = owner;
        synchronized (self.listeners) {
            if (!self.listeners.isEmpty()) {
                Iterator<ClientListener> iter = self.listeners.iterator();
                while (iter.hasNext()) {
                    ClientListener l = iter.next();
                    // The engine's connecting event reaches listeners as onConnected.
                    if (l != null) l.onConnected();
                }
            }
        }
    }

    /**
     * The engine's API key is the auth token stored in settings.
     */
    @Override public final String getApiKey() { return owner.settings.authToken; }
    @Override public final int    getBuildVersionCode() { return 877; }
    @Override public final String getBuildVersionName() { return "0.19.120"; }
    /**
     * The user id reported is the controller's own nick.
     */
    @Override public final String getUserId()           { return owner.getOwnNick(); }

    @Override public final void onEngineIdle() {}
    @Override public final void onChannelLeave() {}

    /**
     * True while the controller has an activity attached.
     */
    @Override public final boolean isAppOpened()            { return owner.activity != null; }
    @Override public final boolean isAudioInitialized()     { return owner.isAudioInitialized(); }
    @Override public final int     onAudioSessionFinish() { return owner.stopAudioRoute(); }
    @Override public final int     onAudioSessionInit()   { return ChatController.startAudio(owner); }
    @Override public final void    onMessagesDeleted(ArrayList params) {}

    @Override public final void onTxProfileChanged() { owner.refreshActivities(); }

    @Override public final void onMuteChanged(boolean muted) {}

    @Override
    public final void onClosedCaption(long id, String text, String language, long timestamp) {
        ChatController self = owner;
        try {
            synchronized (self.listeners) {
                if (self.listeners != null && !self.listeners.isEmpty()) {
                    Iterator<ClientListener> iter = self.listeners.iterator();
                    while (iter.hasNext()) {
                        ClientListener l = iter.next();
                        if (l != null) l.onClosedCaption(id, text, language, timestamp);
                    }
                }
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    @Override
    public final void onError(com.google.firebase.crashlytics.internal.metadata.RequestError unused) {
        ChatController self = owner;
        synchronized (self.listeners) {
            if (!self.listeners.isEmpty()) {
                Iterator<ClientListener> iter = self.listeners.iterator();
                while (iter.hasNext()) {
                    ClientListener l = iter.next();
                    if (l == null) continue;
                    CallbackDispatcher dispatcher = (CallbackDispatcher) l;
                    switch (dispatcher.kind) {
                        case 11: {
                            ChannelListFragment updater = (ChannelListFragment) ((MyMainActivity) dispatcher.target).channelFragment;
                            if (updater != null) updater.onChannelListChanged();
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public final void onChannelModes(HashMap map) {
        // Each value must be a StatusInfo. The assignment stores the param, or null when the mode
        // was removed, in streamInfo.url and passes the same value to the player.
        for (Object o : map.values()) {
            StatusInfo info = (StatusInfo) o;
            info.toString();
            // the channel's shared YouTube playlist ("C" mode) goes to the player; removing it clears it
            if (info.mode == tv.ip.my.util.ChannelMode.COMMERCE) owner.ytPlayer.setUrl(owner.streamInfo.url = info.added ? info.param : null, false);
        }
    }

    @Override public final void onChatMessage(ChatMessage msg) {
        String body = Objects.toString(msg.body, null);
        // a chat message of the engine is mirrored to a paired web chat
        owner.webChat.onIncomingMessage(msg);
        // a private chat message goes on to the hub's listeners (an open private chat)
        if (msg.channel == null && msg.notificationType == tv.ip.my.util.NotificationType.NOTIFICATION_CHAT) owner.onChatMessage(msg);
        // QUIZ and POLL commands of the channel chat go on to the video screen (kind 0), and the
        // message to its chat (and to a chat-room screen's, kind 3)
        synchronized (owner.listeners) {
            for (ClientListener l : owner.listeners) {
                // instanceof is false for null, so null entries are skipped. A video screen gets
                // the text as a possible command before it gets the message itself.
                if (l instanceof CallbackDispatcher && ((CallbackDispatcher) l).kind == 0) {
                    ((HostActivity) ((CallbackDispatcher) l).target).onChannelCommand(msg.text);
                    ((HostActivity) ((CallbackDispatcher) l).target).onChatMessage(msg);
                }
                if (l instanceof CallbackDispatcher && ((CallbackDispatcher) l).kind == 3) ((tv.ip.my.activities.ChatRoomActivity) ((CallbackDispatcher) l).target).onChatMessage(msg);
            }
        }
    }

    @Override
    public final void onAudioStateChanged(boolean enabled) {
        ChatController self = owner;
        // audioBusy is cleared on each state report.
        self.audioBusy = false;

        // With input type 2, the Java input audio of usingJavaInputAudio, the flag is read from
        // isTransmitting() instead of the engine's value, so TaskRunner 22 is posted only if that
        // value changes between the calls. For other types it is posted when the engine's value
        // differs from the transmitting state.
        boolean flag = (self.settings.audioInputType == 2)
            ? self.isTransmitting() : enabled;
        self.audioFlag = flag;
        self.isTransmitting();

        if (self.isTransmitting() != flag) {
            Handler h = new Handler(self.application.getMainLooper());
            h.post(new TaskRunner(self, 22));
        }
    }

    @Override public final void onEngineTimeout() { ChatController.reconnect(owner); }

    @Override public final void onChatMuteList() {}

    @Override public final boolean usingJavaInputAudio() {
        return owner.settings.audioInputType == 2;
    }

    @Override
    public final void onAudioFrame(int sample, long streamId) {
        ChatController self = owner;
        // Any exception drops this frame without a trace.
        try {
            synchronized (self.audioLevels) {
                // A stream id of -1 stands for the own user's channel.
                if (streamId == -1L) streamId = self.findChannel(self.getOwnNick()).createdAt;
                // A stream seen for the first time gets a counter holding audioLevelSamples samples. The
                // callback task is removed before it is posted, so one copy stays queued.
                if (self.audioLevels.indexOfKey(streamId) < 0) {
                    // The sample buffer is sized from audioLevelSamples when the stream is first
                    // seen; counters that already exist keep their size.
                    AverageCounter counter = new AverageCounter();
                    counter.streamId = streamId;
                    counter.count     = self.audioLevelSamples;
                    counter.samples   = new int[self.audioLevelSamples];
                    counter.writeIndex = 0;
                    self.audioLevels.put(streamId, counter);
                    self.audioLevelHandler.removeCallbacks(self.audioLevelTask);
                    self.audioLevelHandler.post(self.audioLevelTask);
                }
                AverageCounter counter = self.audioLevels.get(streamId, null);
                if (counter != null) {
                    Long ts = counter.streamId;
                    // The gain is the stream's entry in attenuations when there is one, else
                    // settings.defaultOutGain: sample 100 with gain 2 stores 200. The (int) cast
                    // drops any fraction.
                    Map<Long, MetricSample> table = self.attenuations;
                    int scaled = (int) (sample * (table.containsKey(ts)
                        ? table.get(Long.valueOf(ts.longValue())).value
                        : self.settings.defaultOutGain));
                    // writeIndex wraps to 0 at count, keeping the last count
                    // samples. With count 4, writes go to slots 0, 1, 2, 3, then 0 again.
                    counter.samples[counter.writeIndex++] = scaled;
                    if (counter.writeIndex >= counter.count) counter.writeIndex = 0;
                    // lastTime records when this stream last produced a frame.
                    counter.lastTime = System.currentTimeMillis();
                }
            }
        } catch (Exception ignored) {}
    }

    /** An ack changed the stored status of own messages: the screens showing them refresh. */
    @Override public final void onMessagesAcked() { owner.mainHandler.post(new TaskRunner(owner, 7)); }
    @Override public final void onTimeUpdate(long sequence, long sourceId) {}

    @Override
    public final void onRedirect(int id, String channel) {
        // An empty channel means no redirect. Otherwise the controller changes server, with false
        // as the third argument.
        if (channel.isEmpty()) return;
        owner.changeServer(id, channel, false);
    }

    @Override public final void onChannelInfo() {}

    /** A message that expired unanswered is reported failed to every listener. */
    @Override
    public final void onMessageStatus(long sequence, long sourceId) {
        ChatController self = owner;
        synchronized (self.listeners) {
            for (ClientListener l : self.listeners) {
                if (l != null) l.onMessageFailed(sequence, sourceId);
            }
        }
    }
}
