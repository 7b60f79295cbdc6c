package tv.ip.my.activities;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.controller.UserConfig;
import tv.ip.my.util.DialogType;

/**
 * One listener class serves the clickable views of the multi-realm registration screen. The action
 * code given at construction picks the branch, so the codes here must match the ones used in
 * BoxMultiRealmRegistrationActivity.initViews. Views: 1 realm select, 3 third-party nick form,
 * 4 login form, 5 TV login, 6 stored logins, 7 password recovery.
 */
public final class RegistrationClickListener implements View.OnClickListener {
    public final BoxMultiRealmRegistrationActivity activity;
    public final int action;

    public RegistrationClickListener(BoxMultiRealmRegistrationActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void onClick(View view) {
        switch (action) {
            // "Forgot my password" links open the recovery view.
            case 0:
            case 2:
                activity.showView(7);
                break;
            case 1: {
                // The nick is registered with the realm suffix, the same form the nick check uses.
                String newNick = com.google.gson.stream.IntEnumHelpers.trimmedText(activity.txtNickThirdPart);
                String newName = com.google.gson.stream.IntEnumHelpers.trimmedText(activity.txtNameThirdPart);
                if (!ChatController.isValidUsername(newNick)) {
                    activity.showAlert(activity.getResources().getString(R.string.invalid_nick),
                            activity.getResources().getString(R.string.invalid_nick_message));
                } else if (!ChatController.isValidLength(newName)) {
                    activity.showAlert(activity.getResources().getString(R.string.invalid_name),
                            activity.getResources().getString(R.string.invalid_name_message));
                } else {
                    activity.startRequest(DialogType.DIALOG_TYPE_MAS_REQUEST);
                    UserConfig userConfig = activity.controller.settings.userInfo;
                    ((NotificationClient) activity.cloudStream.getTarget()).sendRegistrationConfirmation(0L, newNick.concat(activity.nickSuffix), newName,
                            null, userConfig.devicePassword, "", userConfig.deviceId, userConfig.devicePassword);
                    InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(activity.txtNameThirdPart.getWindowToken(), 0);
                }
                break;
            }
            // "Back" returns to the view that was left, or to realm selection when there is none.
            case 3:
            case 5:
                activity.showView(activity.lastView != 0 ? activity.lastView : 1);
                break;
            case 4:
                activity.submitLoginForm();
                break;
            case 6: {
                String nick = com.google.gson.stream.IntEnumHelpers.trimmedText(activity.txtLoginRecoverPwdNick);
                if (nick.length() < 3) {
                    activity.showAlert("", activity.getResources().getString(R.string.dialog_nick_short));
                } else {
                    activity.startRequest(DialogType.DIALOG_TYPE_MAS_REQUEST);
                    ((NotificationClient) activity.cloudStream.getTarget()).recoverPassword(nick);
                    InputMethodManager mgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.hideSoftInputFromWindow(activity.txtLoginRecoverPwdNick.getWindowToken(), 0);
                }
                break;
            }
            case 7:
                activity.submitTvLogin();
                break;
            // Adding a stored login opens the TV login form; back from there returns to the list.
            case 8:
                activity.showView(5);
                break;
            case 9:
                activity.requestRealmConfig();
                break;
            case 10:
            case 11:
                activity.showView(4);
                break;
            default:
                activity.submitThirdPartLogin();
        }
    }
}
