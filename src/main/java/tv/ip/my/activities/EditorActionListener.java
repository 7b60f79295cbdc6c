/*
 * Routes the keyboard send action of a field on the multi-realm registration screen to one submit
 * method of that activity, picked by the mode given at construction. Any other action id is left
 * to the default handling.
 */
package tv.ip.my.activities;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * Submits the form for this mode when the editor action is IME_ACTION_SEND, and returns true to consume it.
 * Other ids return false, so default handling continues.
 */
public final class EditorActionListener
        implements TextView.OnEditorActionListener {
    /**
     * Selects the action: 0 submits the login form, 1 the TV login, 2 requests the realm config,
     * and any other value submits the third-party login.
     */
    public final int mode;
    public final BoxMultiRealmRegistrationActivity activity;

    public EditorActionListener(BoxMultiRealmRegistrationActivity boxMultiRealmRegistrationActivity, int mode) {
        this.mode = mode;
        this.activity = boxMultiRealmRegistrationActivity;
    }

    @Override
    public final boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        switch (this.mode) {
            // Reached for every mode other than 0, 1 and 2, for example 3.
            default: {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    this.activity.submitThirdPartLogin();
                    return true;
                }
                return false;
            }
            case 2: {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    this.activity.requestRealmConfig();
                    return true;
                }
                return false;
            }
            case 1: {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    this.activity.submitTvLogin();
                    return true;
                }
                return false;
            }
            // Mode 0 has no body and falls out of the switch to the login-form submission below.
            case 0: 
        }
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            this.activity.submitLoginForm();
            return true;
        }
        return false;
    }
}
