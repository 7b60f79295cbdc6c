/*
 * Drives one call's setup on top of HeartEventHandler through an integer stage, moved by placeCall
 * and by engine events. A call placed while the engine connects waits in pending and is placed
 * once the engine reports it started. A failed start or a timeout places the pending call again,
 * or else the current one. lastKey and retryMode remember a channel join, so a join asked for
 * before the engine started is replayed on start.
 */
package tv.ip.my.controller;

import android.content.Context;

import tv.ip.my.model.CallParams;
import tv.ip.myheart.RemoteMessage;

/**
 * Handles call-state orchestration and retries for {@link HeartEventHandler}.
 */
public final class CallStateController extends HeartEventHandler {

    /**
     * Setup stage: 1 after reset, 2 while a call is being placed, 3 while the engine connects, 4
     * once it has started, and 5 after a redirect or during a retry.
     */
    public int state;

    /**
     * 1 after leaveChannel, 2 once a join was passed to the engine, and 3 once channel info names
     * lastKey. Only 1 lets onMyHeartEngineStarted replay the join.
     */
    public int retryMode;

    /** Channel the user last asked to join. */
    public String lastKey;
    /** Call currently driving the engine. */
    public CallParams current;
    /** Call queued while the engine is connecting. */
    public CallParams pending;

    public CallStateController(Context context, EngineListener uiCallbacks) {
        super(context, uiCallbacks);
    }

    /**
     * Clears the base state, then returns to stage 1 and forgets lastKey; connecting and started
     * events that arrive in stage 1 are ignored.
     */
    @Override public final void reset() {
        super.reset();
        state    = 1;
        lastKey = "";
    }

    /**
     * Stage 5 is set before the base class handles the redirect.
     */
    @Override public final void redirect(int port, String host) {
        state = 5;
        super.redirect(port, host);
    }

    // -----------------------------------------------------------------
    // Lifecycle hooks
    // -----------------------------------------------------------------

    @Override public final void onReady()          {}
    @Override public final void handleChatMuteList(RemoteMessage msg) {}
    /**
     * Reads the channel name from data key "c". An empty name changes nothing, and a name equal to
     * lastKey, ignoring case, sets retryMode 3.
     */
    @Override public final void handleChannelInfo(RemoteMessage msg) {
        String nick = msg.getData().optString("c", "");
        if (nick.isEmpty()) return;
        if (nick.equalsIgnoreCase(lastKey)) retryMode = 3;
    }
    @Override public final void handleChannelModes(RemoteMessage msg) {}
    @Override public final void handleChatMuteSet(RemoteMessage msg)  {}
    @Override public final void handleLeave(RemoteMessage msg)    {}
    @Override public final void handleChatMessage(RemoteMessage msg) {}

    @Override public final void joinChannel(String nick) {
        joinChannelWithKey(nick, "");
    }

    /**
     * lastKey is stored even when the join is skipped, so a join requested before stage 4 can be
     * replayed by onMyHeartEngineStarted.
     */
    @Override public final void joinChannelWithKey(String nick, String token) {
        lastKey = nick;
        if (!androidx.compose.ui.node.IntEnum.same(state, 4)) return;

        // current must be set here, since its call type is read.
        int callType = current.callType;
        // The channel suffix gives the call type the join needs: -l, -m or -n need 2, -g needs 3,
        // and anything else needs 1. For "room-g" the expected type is 3, so the join goes through
        // only when the current call has type 3.
        int expected = 2;
        if (nick.endsWith("-l") || nick.endsWith("-m") || nick.endsWith("-n")) {
            expected = 2;
        } else if (nick.endsWith("-g")) {
            expected = 3;
        } else {
            expected = 1;
        }

        // On a match, retryMode becomes 2 and the base class joins. On a mismatch nothing is
        // joined and retryMode keeps its value.
        if (androidx.compose.ui.node.IntEnum.same(expected, callType)) {
            retryMode = 2;
            super.joinChannelWithKey(nick, token);
        } else {
            int currentType = current.callType;
        }
    }

    /**
     * Clearing lastKey before the base leave keeps onMyHeartEngineStarted from rejoining the
     * channel.
     */
    @Override public final void leaveChannel() {
        lastKey   = "";
        retryMode = 1;
        super.leaveChannel();
    }

    /**
     * In stage 3 the call is only queued in pending, replacing any call queued earlier. Stage 2
     * means an earlier start is still under way, so reset() clears it first. Otherwise pending is
     * dropped, stage 2 begins and the engine starts with this call's parameters and session id.
     */
    public final void placeCall(int callType, String key, int port, String server, String apiKey,
                                String pwd, String channel, boolean encrypted, boolean recording) {
        if (androidx.compose.ui.node.IntEnum.same(state, 3)) {
            pending = new CallParams(callType, key, port, server, apiKey, pwd, channel,
                                     encrypted, recording);
            return;
        }
        if (androidx.compose.ui.node.IntEnum.same(state, 2)) reset();
        pending = null;
        state   = 2;

        current = new CallParams(callType, key, port, server, apiKey, pwd, channel,
                                 encrypted, recording);
        String sessionId = current.getSessionId();
        channelName = "";
        String serverUrl = ChatController.instance.settings.getServerUrl();
        engine.start(key, port, server, server, apiKey, pwd, channel,
                     SettingsStore.DEFAULT_ALT_PORT_MODE, SettingsStore.DEFAULT_RETRY_COUNT,
                     4, true, true, serverUrl, encrypted, recording, sessionId);
    }

    /**
     * A null call does nothing.
     */
    public final void placeCallFor(CallParams call) {
        if (call == null) return;
        placeCall(call.callType, call.key, call.port, call.server, call.apiKey, call.password,
                  call.channel, call.encrypted, call.recording);
    }

    /** Places the pending call, or else the current one, after a failed start. */
    public final void retryPendingCall() {
        com.google.gson.stream.IntEnumHelpers.callStateName(state);
        // Retries only when the ordinal of state is 1 or 2. Stage 5 is set before placeCallFor, so
        // placeCall neither queues the call nor resets.
        int stage = androidx.compose.ui.node.IntEnum.ordinal(state);
        switch (stage) {
            case 1:
            case 2:
                state = 5;
                CallParams call = pending != null ? pending : current;
                placeCallFor(call);
                break;
        }
    }

    // -----------------------------------------------------------------
    // Engine events
    // -----------------------------------------------------------------
    @Override public final void onMyHeartEngineConnecting() {
        // Ignored in stage 1, so a late event after reset cannot move the stage. Otherwise stage 3
        // begins, and during it placeCall only queues calls.
        if (androidx.compose.ui.node.IntEnum.same(state, 1)) return;
        state = 3;
        super.onMyHeartEngineConnecting();
    }

    /**
     * The base class is told of the failure first, then the retry runs; onMyHeartEngineTimeout
     * follows the same order.
     */
    @Override public final void onMyHeartEngineStartFail(int reason) {
        super.onMyHeartEngineStartFail(reason);
        retryPendingCall();
    }

    /**
     * Ignored in stage 1. A call queued while connecting is placed at once, which starts the
     * engine again for it. A non-empty session id that differs from the current call's, ignoring
     * case, is dropped without telling the base class.
     */
    @Override public final void onMyHeartEngineStarted(String sessionId) {
        if (androidx.compose.ui.node.IntEnum.same(state, 1)) return;

        state = 4;
        if (pending != null) { placeCallFor(pending); return; }
        if (!sessionId.isEmpty() && !sessionId.equalsIgnoreCase(current.getSessionId())) {
            current.getSessionId();
            return;
        }

        super.onMyHeartEngineStarted(sessionId);
        // Replays a join asked for before the start: lastKey is set and retryMode is still 1.
        if (!lastKey.isEmpty() && androidx.compose.ui.node.IntEnum.same(retryMode, 1)) joinChannel(lastKey);
    }

    @Override public final void onMyHeartEngineTimeout() {
        super.onMyHeartEngineTimeout();
        retryPendingCall();
    }

}
