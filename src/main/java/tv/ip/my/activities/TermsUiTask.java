/*
 * Runs a UI step for the MyAcceptTerms held as a ResponseHandler's target, and does nothing once
 * that activity is finishing. Kind 0 only dismisses the current dialog. Other kinds dismiss it and
 * then show an alert with a fixed Portuguese title and message, whose Ok button is handled by
 * DialogClickListener4 kind 2.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;

public final class TermsUiTask implements Runnable {
    public final int kind;
    public final ResponseHandler target;

    public TermsUiTask(ResponseHandler responseHandler, int i) {
        this.kind = i;
        this.target = responseHandler;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        ResponseHandler responseHandler = this.target;
        switch (kind) {
            case 0:
                MyAcceptTerms myAcceptTerms = (MyAcceptTerms) responseHandler.target;
                // No dialog work is done on an activity that is already finishing.
                if (!myAcceptTerms.isFinishing()) {
                    ((MyAcceptTerms) responseHandler.target).dismissDialog();
                    return;
                }
                break;
            default:
                MyAcceptTerms acceptTerms = (MyAcceptTerms) responseHandler.target;
                // The old dialog is dismissed before the alert is created, so only one dialog is
                // tracked at a time.
                if (!acceptTerms.isFinishing()) {
                    MyAcceptTerms activity = (MyAcceptTerms) responseHandler.target;
                    activity.dismissDialog();
                    // The alert is kept in currentDialog so AcceptTermsDialogListener can
                    // cancel it later.
                    activity.currentDialog = new AlertDialog.Builder(activity).setTitle("Sem conexão").setMessage("Verifique sua conexão com a internet e tente novamente.").setPositiveButton("Ok", new DialogClickListener4(2, this)).show();
                    return;
                }
                break;
        }
    }
}
