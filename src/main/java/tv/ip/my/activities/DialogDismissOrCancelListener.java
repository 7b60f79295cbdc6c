/*
 * Closes the dialog when clicked. Modes 0, 2 and 3 dismiss it. Every other mode, including 1 and
 * 4, cancels it, and on Android cancel also runs the dialog's cancel listener.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;

public final class DialogDismissOrCancelListener implements DialogInterface.OnClickListener {

    public final int mode;

    public DialogDismissOrCancelListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.mode) {
            case 0:
                dialog.dismiss();
                break;
            case 2:
                dialog.dismiss();
                break;
            case 3:
                dialog.dismiss();
                break;
            case 4:
                dialog.cancel();
                break;
            default:
                dialog.cancel();
                break;
        }
    }
}
