/*
 * Cancels the report activity's current dialog and then finishes the activity, the same for every
 * actionId. The activity is reached through three nested targets: the holder's target is a
 * ResponseHandler, whose target is a ButtonClickListener, whose target is the ReportActivity, and
 * any other type along that chain throws ClassCastException.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;

public final class ReportDialogListener implements DialogInterface.OnClickListener {
    public final int actionId;
    public final androidx.core.provider.ResultRunnable dialogHolder;

    public ReportDialogListener(androidx.core.provider.ResultRunnable providerHolder, int i) {
        this.actionId = i;
        this.dialogHolder = providerHolder;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (actionId) {
            // The dialog is cancelled before finish so the activity does not end with it still
            // showing.
            case 0:
                ((ReportActivity) ((androidx.appcompat.app.ButtonClickListener) ((ResponseHandler) this.dialogHolder.target).target).target).currentDialog.cancel();
                ((ReportActivity) ((androidx.appcompat.app.ButtonClickListener) ((ResponseHandler) this.dialogHolder.target).target).target).finish();
                return;
            default:
                ((ReportActivity) ((androidx.appcompat.app.ButtonClickListener) ((ResponseHandler) this.dialogHolder.target).target).target).currentDialog.cancel();
                ((ReportActivity) ((androidx.appcompat.app.ButtonClickListener) ((ResponseHandler) this.dialogHolder.target).target).target).finish();
                return;
        }
    }
}
