/*
 * Timer task that, when fired, sets its owner controller's callInProgress flag and then calls
 * onInitialized.
 */
package tv.ip.my.controller;

import java.util.TimerTask;

public final class RefreshTask extends TimerTask {
    public final ChatController owner;

    public RefreshTask(ChatController owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.callInProgress = true;
        owner.onInitialized();
    }
}
