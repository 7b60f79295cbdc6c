/*
 * Runs one of two steps on the auth activity held by a RegistrationCallback, chosen by the int
 * action. Both cancel the activity's pending request. Action 0 then calls continueAfterAuth on the
 * same activity, while any other action stops there.
 */
package tv.ip.my.activities;

import tv.ip.my.util.BaseAuthActivity;

public final class RegistrationRunnable implements Runnable {
    public final RegistrationCallback owner;
    public final int action;

    public RegistrationRunnable(RegistrationCallback registrationCallback, int action) {
        this.action = action;
        this.owner = registrationCallback;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int action = this.action;
        RegistrationCallback registrationCallback = this.owner;
        switch (action) {
            case 0:
                BaseAuthActivity baseAuthActivity = registrationCallback.owner;
                int defaultFlag = MyRegistrationActivity.DEFAULT_FLAG;
                // The request is cancelled before continuing, so continueAfterAuth runs with no
                // request still pending.
                baseAuthActivity.cancelRequest();
                registrationCallback.owner.continueAfterAuth();
                return;
            default:
                BaseAuthActivity authActivity = registrationCallback.owner;
                int flag = MyRegistrationActivity.DEFAULT_FLAG;
                authActivity.cancelRequest();
                return;
        }
    }
}
