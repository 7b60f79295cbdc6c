/*
 * Cancels the report activity's current dialog, reached through the holder's target, and both
 * actionId branches do the same thing. The cast requires the holder's target to be a
 * ReportActivity.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;

public final class ReportDialogCancelListener implements DialogInterface.OnClickListener {
    public final int actionId;
    public final androidx.appcompat.app.ButtonClickListener dialogHolder;

    public ReportDialogCancelListener(androidx.appcompat.app.ButtonClickListener dialogHolder, int actionId) {
        this.actionId = actionId;
        this.dialogHolder = dialogHolder;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (actionId) {
            case 0:
                ((ReportActivity) this.dialogHolder.target).currentDialog.cancel();
                return;
            default:
                ((ReportActivity) this.dialogHolder.target).currentDialog.cancel();
                return;
        }
    }
}
