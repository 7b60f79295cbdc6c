package tv.ip.my.activities;

import android.content.DialogInterface;
import android.content.Intent;

public final class ProfileDialogClickListener implements DialogInterface.OnClickListener {
    public final ProfileActivity activity;
    public final int mode;

    public ProfileDialogClickListener(ProfileActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            // Location is turned off. The switch is then set off to match the location flag that
            // was just cleared.
            case 0: // turn off and refresh the switch state
                this.activity.controller.settings.userInfo.setSharingLocation(false, true);
                this.activity.locationSwitch.setChecked(false);
                break;

            // Any non-zero mode opens the system location settings screen.
            default: // LOCATION_SETTINGS
                this.activity.startActivity(new Intent("android.settings.LOCATION_SOURCE_SETTINGS"));
                break;
        }
    }
}
