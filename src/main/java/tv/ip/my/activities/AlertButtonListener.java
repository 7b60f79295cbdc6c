package tv.ip.my.activities;

import android.content.DialogInterface;

/**
 * Button of a main-screen alert (kind 4: the about box's OK): closes the alert and drops the
 * screen's reference to it.
 */
public final class AlertButtonListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final BaseActivity activity;

    public AlertButtonListener(int kind, BaseActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (activity.currentDialog == dialog) {
            activity.currentDialog = null;
        }
    }
}
