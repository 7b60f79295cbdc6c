/*
 * Dismiss listener for the missing-audio dialogs. Kind 0 holds an AudioCheckTask and reaches its
 * controller; any other kind holds the controller itself. Either way, the player callbacks refresh
 * the UI.
 */
package tv.ip.my.util;

import android.content.DialogInterface;

public final class DialogDismissHandler implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public DialogDismissHandler(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.content.DialogInterface.OnDismissListener
    public final void onDismiss(DialogInterface dialog) {
        switch (kind) {
            case 0:
                ((AudioCheckTask) this.target).controller.callbacks.updateUi();
                return;
            default:
                AudioPlayerController audioPlayerController = (AudioPlayerController) this.target;
                audioPlayerController.callbacks.updateUi();
                return;
        }
    }
}
