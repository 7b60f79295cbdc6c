package tv.ip.my.controller;

import tv.ip.my.util.ChatMessage;

public final class CallbackRunnable implements Runnable {
    public final HeartEventHandler owner;
    public final ChatMessage payload;
    public final int kind;

    public CallbackRunnable(HeartEventHandler owner, ChatMessage payload, int kind) {
        this.kind = kind; this.owner = owner; this.payload = payload;
    }

    /**
     * Kind 0 forwards the payload to onChatMessage. Other kinds read payload.nick, so the payload
     * must not be null, then call onEngineIdle.
     */
    @Override public final void run() {
        switch (kind) {
            case 0:
                owner.uiCallbacks.onChatMessage(payload);
                break;
            default:
                EngineListener callback = owner.uiCallbacks;
                String nick = payload.nick;
                callback.onEngineIdle();
        }
    }
}
