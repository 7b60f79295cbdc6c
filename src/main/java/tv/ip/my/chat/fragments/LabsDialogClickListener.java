/*
 * Button listener for a dialog raised from ChatSettingsClickListener. Action 0 dismisses the
 * dialog, and any other value opens LabsActivity through the owner's fragment.
 */
package tv.ip.my.chat.fragments;

import android.content.DialogInterface;
import android.content.Intent;

import tv.ip.my.activities.LabsActivity;

public final class LabsDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final ChatSettingsClickListener owner;

    public LabsDialogClickListener(ChatSettingsClickListener chatSettingsClickListener, int action) {
        this.action = action;
        this.owner = chatSettingsClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Every value other than 0 takes the default branch, so the field works as a two-way
        // switch.
        switch (this.action) {
            case 0:
                dialogInterface.dismiss();
                return;
            default:
                ChatSettingsClickListener chatSettingsClickListener = this.owner;
                Intent intent = new Intent(chatSettingsClickListener.fragment.getContext(), LabsActivity.class);
                // If starting the activity throws, the exception is swallowed and the tap has no
                // visible effect.
                try {
                    chatSettingsClickListener.fragment.startActivity(intent);
                    break;
                } catch (Exception ignored) {
                    break;
                }
        }
    }
}
