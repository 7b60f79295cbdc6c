package tv.ip.my.activities;

import android.content.DialogInterface;

/**
 * Cancel button of a main-screen dialog (kind 0: the server settings): closes the dialog and
 * keeps the current settings.
 */
public final class DialogButtonListener implements DialogInterface.OnClickListener {
    public final BaseActivity activity;
    public final int kind;

    public DialogButtonListener(BaseActivity activity, int kind) {
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
