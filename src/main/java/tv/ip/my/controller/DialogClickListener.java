/*
 * Handles a dialog button press by kind: kind 0 makes the data store of the ChatController held in
 * target retry, kinds 1 to 3 cancel the dialog and any other kind dismisses it.
 */
package tv.ip.my.controller;

import android.content.DialogInterface;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object target;

    public DialogClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0:
                ((ChatController) target).dataStore.retry();
                return;
            case 1:
                // cancel, unlike dismiss, also fires the dialog's OnCancelListener before it
                // closes.
                dialog.cancel();
                return;
            case 2:
                dialog.cancel();
                return;
            case 3:
                dialog.cancel();
                return;
            default:
                dialog.dismiss();
                return;
        }
    }
}
