/*
 * Maps the keyboard's Send action in each registration field to that field's submit step, with
 * mode choosing which field. Every mode returns true only for IME_ACTION_SEND, which consumes the
 * action. For any other action it returns false, so the default editor handling still runs.
 */
package tv.ip.my.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public final class RegistrationEditorActionListener implements TextView.OnEditorActionListener {
    public final MyRegistrationActivity activity;
    public final int mode;

    public RegistrationEditorActionListener(MyRegistrationActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
        switch (mode) {
            case 0: // submitPhoneRegistration, or change view state once the code was sent
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    // Once a code has been sent, Send in the phone field moves the screen to view
                    // state 2 instead of submitting the phone number again.
                    if (this.activity.codeSent) {
                        this.activity.setViewState(2);
                    } else {
                        this.activity.submitPhoneRegistration(false);
                    }
                    return true;
                }
                return false;

            case 1: // submitSmsCode
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    this.activity.submitSmsCode();
                    return true;
                }
                return false;

            case 2: // submitThirdPartLogin
                if (actionId == EditorInfo.IME_ACTION_SEND){
                    this.activity.submitThirdPartLogin();
                    return true;
                }
                return false;

            case 3: // submitLogin
                if (actionId == EditorInfo.IME_ACTION_SEND){
                    this.activity.submitLogin();
                    return true;
                }
                return false;

            default: // submitProjectLogin
                // Any mode above 3 falls through to project login.
                if (actionId != EditorInfo.IME_ACTION_SEND) {
                    return false;
                }
                this.activity.submitProjectLogin();
                return true;
        }
    }
}
