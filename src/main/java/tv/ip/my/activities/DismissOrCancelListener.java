/*
 * Closes the clicked dialog: mode 0 dismisses it, and any other mode cancels it, which on Android
 * also runs the dialog's cancel listener.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;

public final class DismissOrCancelListener implements DialogInterface.OnClickListener {

    public final int mode;

    public DismissOrCancelListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0: {
                dialog.dismiss();
                break;
            }
            default: {
                dialog.cancel();
                break;
            }
        }
    }
}
