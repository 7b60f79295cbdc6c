/*
 * Shared base for login and account screens. onCreate marks the screen as not needing a login
 * before the base setup runs, builds a RealmApiClient from the ChatController settings, then calls
 * the subclass's initViews and initListeners in that order. Requests pair startRequest, which
 * shows the progress dialog, with cancelRequest, which removes it; the RequestCallback results
 * then turn ApiException codes into alert messages through showAlert. The activity holds at most
 * one progress controller and one alert at a time.
 */
package tv.ip.my.util;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;

import tv.ip.box.R;
import tv.ip.my.activities.BaseActivity;
import tv.ip.my.activities.DialogClickListener4;
import tv.ip.my.cloudStream.RealmApiClient;
import tv.ip.my.controller.ApiException;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ConnectionProgress;
import tv.ip.my.controller.SettingsStore;

public abstract class BaseAuthActivity extends BaseActivity implements RequestCallback {

    public final int mode = 1;
    /**
     * Built in onCreate before initViews runs, so subclasses can use it from that point on; the
     * activity is passed as both context and callback.
     */
    public RealmApiClient cloudStream;

    public abstract void initViews();
    public abstract void initListeners();

    /**
     * Always clears the reference, but only asks the progress dialog to close while the activity
     * is still alive.
     */
    public final void cancelRequest() {
        if (dialogController != null){
            if (!isActivityGone() && dialogController != null) dialogController.cancelProgress();
            dialogController = null;
        }
    }

    /**
     * Any alert already open is dismissed first, so a new message replaces it rather than stacking
     * on top.
     */
    public final void showAlert(final String title, final String message) {
        if (isActivityGone()) return;

        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // A null or empty title leaves the dialog with no title bar, which is why callers pass "".
        if (title != null && !title.isEmpty()) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setNegativeButton("OK", new DialogClickListener4(19, this));
        // Checked again because the activity may have gone away while the builder was being set
        // up.
        if (!isActivityGone()) currentDialog = builder.show();
    }

    /**
     * Maps 401 and 403 to their own messages, 0 to the connection error, and any other code to the
     * generic failure. A null error shows nothing, and this method does not close the progress
     * dialog.
     */
    public final void showLoginError(ApiException error) {
        if (error == null) {
            return;
        }
        try {
            if (error.code == 401) {
                showAlert("",getResources().getString(R.string.login_http_error_401));
            } else if (error.code == 403) {
                showAlert("",getResources().getString(R.string.login_http_error_403));
            } else if (error.code == 0) {
                showAlert("",getResources().getString(R.string.dialog_login_failed_connection_error));
            } else {
                showAlert("",getResources().getString(R.string.dialog_login_failed));
            }
        } catch (Exception e) {
            showAlert("", getResources().getString(R.string.dialog_login_failed));
        }
    }
    public final void startRequest(DialogType connecting){

        // Closes any earlier progress dialog first, so only one controller is ever live.
        cancelRequest();
        dialogController = ConnectionProgress.create(this, this, connecting, 60000);
        ConnectionProgress.showProgress(dialogController, this);
    }

    @Override
    public void onLoginResult(String account, String email, String phone, ChatMessage response, ApiException error) {}
    @Override
    public void onRegisterResult(String account, String email, String phone, ChatMessage response, ApiException error) {}
    @Override
    public void onNetworkError(ApiException error) {}

    /**
     * Closes the progress dialog first. A null error and code 404 show the same message, 0 means a
     * connection error, and every other code gets the server error text.
     */
    @Override
    public void onRecoverPasswordFailed(ChatMessage response, ApiException error) {
        cancelRequest();
        if (error == null) {
            showAlert("",getResources().getString(R.string.recover_password_msg));
        }
        else {
            try {
                if (error.code == 404) {
                    showAlert("", getResources().getString(R.string.recover_password_msg));
                } else if (error.code == 0) {
                    showAlert("", getResources().getString(R.string.recover_password_connection_error_msg));
                } else {
                    showAlert("", getResources().getString(R.string.recover_password_500_msg));
                }
            } catch (Exception e) {
                showAlert("", getResources().getString(R.string.recover_password_500_msg));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the value is already in place when the base class's
        // onCreate runs.
        this.requiresLogin = false;
        super.onCreate(savedInstanceState);

        // Settings come from the ChatController singleton, which must exist before this screen is
        // created.
        SettingsStore settings = ChatController.instance.settings;
        cloudStream = new RealmApiClient(this, this, settings.appName, settings.deviceTag, settings.apiBaseUrl);

        initViews();
        initListeners();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are consumed here without calling super.
    }
}
