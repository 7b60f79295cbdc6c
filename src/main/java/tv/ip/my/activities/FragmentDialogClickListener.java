/*
 * Handles a dialog button for a hosting fragment: actionId 0 and 2 cancel the dialog, while 1 and
 * any other value toggle the host's streaming state.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;

public final class FragmentDialogClickListener implements DialogInterface.OnClickListener {
    public final int actionId;
    public final HostButtonClickListener fragment;

    public FragmentDialogClickListener(HostButtonClickListener instance, int actionId) {
        this.actionId = actionId;
        this.fragment = instance;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (actionId) {
            case 0:
                dialogInterface.cancel();
                return;
            case 1:
                // The toggling branches leave the dialog alone; only cases 0 and 2 act on the
                // dialog interface.
                this.fragment.host.toggleStreaming();
                return;
            case 2:
                dialogInterface.cancel();
                return;
            default:
                this.fragment.host.toggleStreaming();
                return;
        }
    }
}
