/*
 * Runs one step of MyProfileActivity's input checks, chosen by step. Steps 0 and 1 send the
 * nickname input or the invitation code input to the data store's verifyInput, each with a
 * ResponseHandler that carries this runnable and its own code, 9 or 10.
 */
package tv.ip.my.activities;

import tv.ip.box.R;

public final class InvitationCodeRunnable implements Runnable {
    public final int step;
    public final MyProfileActivity activity;

    public InvitationCodeRunnable(MyProfileActivity activity, int step) {
        this.step = step;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MyProfileActivity activity = this.activity;
        switch (step) {
            case 0:
                activity.controller.dataStore.verifyInput(activity.nickInput.getText().toString(), new ResponseHandler(9, this));
                return;
            case 1:
                activity.controller.dataStore.verifyInput(activity.invitationCodeInput.getText().toString(), new ResponseHandler(10, this));
                return;
            default:
                // Any other step clears the invitation code field and shows the code-not-found
                // alert; any exception from this is caught and the run just ends.
                try {
                    activity.invitationCodeInput.setText("");
                    activity.showAlert(activity.getString(R.string.invitation_code_not_exist_title), activity.getString(R.string.invitation_code_not_exist_message));
                    return;
                } catch (Exception unused) {
                    return;
                }
        }
    }
}
