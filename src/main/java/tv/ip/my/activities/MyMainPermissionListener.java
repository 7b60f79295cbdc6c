/*
 * Handles a granted permission on the main screen; denials are ignored and action 0 does nothing.
 * For other actions, the next step depends on whether startup has finished and whether the session
 * is a guest session.
 */
package tv.ip.my.activities;

import android.content.Intent;

import java.util.ArrayList;

import tv.ip.box.R;
import tv.ip.permission.PermissionListener;

public final class MyMainPermissionListener implements PermissionListener {
    public final MyMainActivity activity;
    public final int action;

    public MyMainPermissionListener(MyMainActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onPermissionDenied(ArrayList list) {
    }

    @Override
    public final void onPermissionGranted() {
        switch (this.action) {
            case 0:
                return;
            default:
                MyMainActivity myMainActivity = this.activity;
                if (myMainActivity.startupDone) {
                    // A guest session closes the current dialog and asks the user to register
                    // instead of opening the group profile.
                    if (myMainActivity.controller.isGuestSession()) {
                        myMainActivity.dismissDialog();
                        myMainActivity.controller.showRegisterDialog(myMainActivity, myMainActivity.getString(R.string.need_register_account_dialog_title));
                        return;
                    }
                    myMainActivity.startActivity(new Intent(myMainActivity, MyGroupProfileActivity.class));
                    return;
                }
                // Before startup completes, the grant leads to user selection with the flag false,
                // where MyMainPermissionCallback passes true.
                MyMainActivity.startUserSelection(myMainActivity, false);
                return;
        }
    }
}
