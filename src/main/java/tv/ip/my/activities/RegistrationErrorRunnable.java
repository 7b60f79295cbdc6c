/*
 * Runnable for MyRegistrationActivity whose mode picks either an alert or an input validation.
 * Modes 4 to 7 and any unlisted value show an alert from string resources. Modes 0, 1 and 3 send
 * the nick, the invitation code or the third-party nick plus its suffix to the controller's data
 * store for validation, with a ResponseHandler receiving the reply. Mode 2 updates the scroll hint
 * of the third-party form.
 */
package tv.ip.my.activities;

import tv.ip.box.R;

public final class RegistrationErrorRunnable
        implements Runnable {
    public final int mode;
    public final MyRegistrationActivity activity;

    public RegistrationErrorRunnable(MyRegistrationActivity myRegistrationActivity, int mode) {
        this.mode = mode;
        this.activity = myRegistrationActivity;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            // Any unlisted mode shows the generic unknown-error message with an empty title.
            default: {
                String string = this.activity.getString(R.string.unknow_error_102);
                int flag = MyRegistrationActivity.DEFAULT_FLAG;
                this.activity.showAlert("", string);
                return;
            }
            case 7: {
                // Only this alert is guarded: an exception while loading the strings or showing
                // the alert is dropped.
                try {
                    String title = this.activity.getString(R.string.invitation_code_not_exist_title);
                    String message = this.activity.getString(R.string.invitation_code_not_exist_message);
                    int flag = MyRegistrationActivity.DEFAULT_FLAG;
                    this.activity.showAlert(title, message);
                    return;
                }
                catch (Exception exception) {
                    return;
                }
            }
            case 6: {
                String title = this.activity.getString(R.string.invalid_nick);
                String message = this.activity.getString(R.string.invalid_nick_message);
                int flag = MyRegistrationActivity.DEFAULT_FLAG;
                this.activity.showAlert(title, message);
                return;
            }
            case 5: {
                String title = this.activity.getString(R.string.nick_duplicate);
                String message = this.activity.getString(R.string.nick_duplicate_message);
                int flag = MyRegistrationActivity.DEFAULT_FLAG;
                this.activity.showAlert(title, message);
                return;
            }
            case 4: {
                // getResources().getString returns the same string as getString on the activity;
                // the alert again has an empty title.
                String string = this.activity.getResources().getString(R.string.negative_birth_date_message);
                int flag = MyRegistrationActivity.DEFAULT_FLAG;
                this.activity.showAlert("", string);
                return;
            }
            case 3: {
                MyRegistrationActivity myRegistrationActivity = this.activity;
                // The third-party nick is validated with nickSuffix appended; for example, input
                // abc with suffix _x is sent as abc_x, and ResponseHandler mode 14 gets the reply.
                myRegistrationActivity.controller.dataStore.validate(myRegistrationActivity.thirdPartNickInput.getText().toString().concat(this.activity.nickSuffix), new ResponseHandler(14, this));
                return;
            }
            case 2: {
                MyRegistrationActivity.updateScrollHint(this.activity, this.activity.thirdPartScrollView, this.activity.thirdPartSwitchText);
                return;
            }
            case 1: {
                // The invitation code is sent as typed; ResponseHandler mode 13 gets the reply.
                this.activity.controller.dataStore.validate(this.activity.invitationInput.getText().toString(), new ResponseHandler(13, this));
                return;
            }
            case 0: 
        }
        // Mode 0 validates the plain nick, without a suffix, and ResponseHandler mode 12 gets the
        // reply.
        this.activity.controller.dataStore.validate(this.activity.nickInput.getText().toString(), new ResponseHandler(12, this));
    }
}
