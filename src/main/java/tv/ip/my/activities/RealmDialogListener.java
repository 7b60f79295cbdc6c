/*
 * Handles the buttons of BoxMultiRealmRegistrationActivity's dialogs. Value 0 cancels the current
 * dialog and finishes the activity with result code 999. Value 1 starts a DIALOG_TYPE_MAS_REQUEST
 * request and logs the device in with the controller's username and session key. Any other value
 * only cancels currentDialog.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;
import android.content.Intent;

import tv.ip.my.controller.NotificationClient;
import tv.ip.my.util.DialogType;

public final class RealmDialogListener implements DialogInterface.OnClickListener {
    public final int actionId;
    public final BoxMultiRealmRegistrationActivity activity;

    public RealmDialogListener(BoxMultiRealmRegistrationActivity activity, int i) {
        this.actionId = i;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (actionId) {
            case 0:
                // Cases 0 and default cancel activity.currentDialog rather than the dialog passed
                // in, so that field must hold the clicked dialog.
                this.activity.currentDialog.cancel();
                BoxMultiRealmRegistrationActivity boxMultiRealmRegistrationActivity = this.activity;
                // The caller's onActivityResult receives code 999 with an empty Intent.
                boxMultiRealmRegistrationActivity.setResult(999, new Intent());
                boxMultiRealmRegistrationActivity.finish();
                return;
            case 1:
                dialog.cancel();
                this.activity.startRequest(DialogType.DIALOG_TYPE_MAS_REQUEST);
                // getTarget must return a NotificationClient, otherwise the cast throws
                // ClassCastException.
                NotificationClient client = (NotificationClient) this.activity.cloudStream.getTarget();
                String loggedUsername = this.activity.controller.getUsername();
                String sessionKey = this.activity.controller.getSessionKey();
                client.loginDevice(loggedUsername, sessionKey);
                return;
            default:
                this.activity.currentDialog.cancel();
                return;
        }
    }
}
