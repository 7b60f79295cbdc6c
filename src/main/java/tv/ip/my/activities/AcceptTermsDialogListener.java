/*
 * Handles a button of a dialog shown by MyAcceptTerms, with the action chosen by the kind given at
 * construction.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;
import android.content.Intent;

public final class AcceptTermsDialogListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final MyAcceptTerms activity;

    public AcceptTermsDialogListener(MyAcceptTerms myAcceptTerms, int kind) {
        this.kind = kind;
        this.activity = myAcceptTerms;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int kind = this.kind;
        MyAcceptTerms myAcceptTerms = this.activity;
        // Kind 0 cancels currentDialog, sets result code 999 with an empty Intent and finishes the
        // activity, so the launching screen receives that code. Every other kind only cancels the
        // dialog and leaves the activity open.
        switch (kind) {
            case 0:
                myAcceptTerms.currentDialog.cancel();
                myAcceptTerms.setResult(999, new Intent());
                myAcceptTerms.finish();
                return;
            default:
                myAcceptTerms.currentDialog.cancel();
                return;
        }
    }
}
