/*
 * Reacts to a permission request from the main screen by action. A grant with action 0 starts user
 * selection with the flag true, and a denial with action 0 is ignored.
 */
package tv.ip.my.activities;

import java.util.ArrayList;

import tv.ip.permission.PermissionListener;

public final class MyMainPermissionCallback implements PermissionListener {
    public final int action;
    public final MyMainActivity activity;

    public MyMainPermissionCallback(MyMainActivity activity, int i) {
        this.action = i;
        this.activity = activity;
    }

    @Override
    public final void onPermissionDenied(ArrayList list) {
        switch (this.action) {
            case 0:
                return;
            default:
                // Other actions only dereference the activity's controller, in both callbacks, and
                // take no further step.
                this.activity.controller.getClass();
                return;
        }
    }

    @Override
    public final void onPermissionGranted() {
        int i = this.action;
        MyMainActivity myMainActivity = this.activity;
        switch (i) {
            case 0:
                MyMainActivity.startUserSelection(myMainActivity, true);
                return;
            default:
                myMainActivity.controller.getClass();
                return;
        }
    }
}
