/*
 * Click handler for an account dialog button. Mode 0 only lets the dialog close, and any other
 * mode unregisters through the data store reached from the owner's activity controller.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    public final AccountOptionsClickListener owner;
    public final int mode;

    public DialogActionListener(AccountOptionsClickListener owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (mode) {
            case 0: // nothing to do
                break;
            default: // unregister
                this.owner.activity.controller.dataStore.unregister();
                break;
        }
    }
}
