/*
 * Runs on the UI thread for RegistrationCallback mode 0, reaching the activity through the
 * callback's owner. Both modes cancel the pending request; mode 0, the success case, then
 * continues past authentication.
 */
package tv.ip.my.activities;

public final class RegistrationUiTask implements Runnable {

    public final int mode;

    public final RegistrationCallback owner;

    public RegistrationUiTask(RegistrationCallback owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                owner.owner.cancelRequest();
                owner.owner.continueAfterAuth();
                break;
            }
            default: {
                owner.owner.cancelRequest();
                break;
            }
        }
    }
}
