/*
 * Handles dialog buttons on the registration screen, keyed by actionId: 0 closes the dialog and
 * finishes with result code 999, 1 cancels the dialog, 2 starts a device login request, 3
 * dismisses, 4 turns off location sharing and its switch, and any other value opens the system
 * location settings.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;
import android.content.Intent;

import tv.ip.my.cloudStream.RealmApiClient;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.util.DialogType;

public final class RegistrationDialogListener implements DialogInterface.OnClickListener {
    public final int actionId;
    public final MyRegistrationActivity activity;

    public RegistrationDialogListener(MyRegistrationActivity activity, int i) {
        this.actionId = i;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (actionId) {
            case 0:
                this.activity.dialog.cancel();
                // The calling activity receives result code 999 with an empty intent.
                this.activity.setResult(999, new Intent());
                this.activity.finish();
                return;
            case 1:
                this.activity.dialog.cancel();
                return;
            case 2:
                dialogInterface.cancel();
                DialogType dialogType = DialogType.DIALOG_TYPE_MAS_REQUEST;
                int i2 = MyRegistrationActivity.DEFAULT_FLAG;
                // The request state starts before the login call, with the request dialog type.
                this.activity.startRequest(dialogType);
                RealmApiClient cloudStream = this.activity.cloudStream;
                String username = this.activity.controller.getUsername();
                String sessionKey = this.activity.controller.getSessionKey();
                ((NotificationClient) cloudStream.getTarget()).loginDevice(username, sessionKey);
                return;
            case 3:
                dialogInterface.dismiss();
                return;
            case 4:
                // Turns location sharing off, then sets the switch off to match.
                this.activity.controller.settings.userInfo.setSharingLocation(false, true);
                this.activity.locationSwitch.setChecked(false);
                return;
            default:
                // This action string is the one behind Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                // the system screen for location sources.
                this.activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                return;
        }
    }
}
