/*
 * Handles a dialog button for a hosting fragment: actionId 0 only dismisses the dialog, and any
 * other value dismisses it and then turns auto-download off for the controller's current channel
 * prefix.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;

import tv.ip.my.controller.ChatController;

public final class FragmentDismissListener implements DialogInterface.OnClickListener {
    public final int actionId;
    public final HostButtonClickListener fragment;

    public FragmentDismissListener(HostButtonClickListener instance, int actionId) {
        this.actionId = actionId;
        this.fragment = instance;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialogInterface, int i) {
        switch (actionId) {
            case 0:
                dialogInterface.dismiss();
                return;
            default:
                dialogInterface.dismiss();
                ChatController instance = this.fragment.host.controller;
                // Both boolean flags are passed as false, and the host's requestCallback receives
                // the outcome of the store call.
                instance.dataStore.setAutoDownload(instance.getChannelPrefix(), false, false, this.fragment.host.requestCallback);
                return;
        }
    }
}
