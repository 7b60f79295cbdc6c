package tv.ip.my.activities;

import android.content.DialogInterface;
import android.content.Intent;

/**
 * Buttons of the "location disabled" dialog of the profile screen (MyProfileActivity): mode 0
 * turns location sharing off and resets the switch, any other mode opens the system location
 * settings.
 */
public final class ProfileDialogListener implements DialogInterface.OnClickListener {
    public final MyProfileActivity activity;
    public final int mode;

    public ProfileDialogListener(MyProfileActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0:
                this.activity.controller.settings.userInfo.setSharingLocation(false, true);
                this.activity.locationSwitch.setChecked(false);
                break;
            default:
                this.activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                break;
        }
    }
}
