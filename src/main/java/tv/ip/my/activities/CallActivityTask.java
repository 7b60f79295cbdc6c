/*
 * Runs a CallActivity action for a CallbackDispatcher whose target must be a CallActivity: mode 0
 * releases the player and exits, and any other mode schedules a UI refresh.
 */
package tv.ip.my.activities;

public final class CallActivityTask implements Runnable {

    public final int mode;

    public final CallbackDispatcher owner;

    public CallActivityTask(CallbackDispatcher owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                CallActivity.releasePlayerAndExit((CallActivity) owner.target);
                break;
            }
            default: {
                CallActivity.scheduleUiRefresh((CallActivity) owner.target);
                break;
            }
        }
    }
}
