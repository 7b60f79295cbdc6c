/*
 * Marks a profile's user as blocked when a block-confirmation dialog button is pressed, or only
 * dismisses the dialog. The selector passed at construction picks the branch. The blocking branch
 * updates the owner ProfileFragment's label and button, the remote data store and the local
 * database, then dismisses.
 */
package tv.ip.my.chat.fragments;

import android.content.DialogInterface;

import androidx.core.content.ContextCompat;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;

public final class BlockConfirmClickListener implements DialogInterface.OnClickListener {
    /**
     * Selects the branch in onClick: 0 only dismisses; any other value performs the block.
     */
    public final int which;
    public final ActionClickListener holder;

    public BlockConfirmClickListener(ActionClickListener holder, int which) {
        this.which = which;
        this.holder = holder;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (which) {
            case 0:
                dialogInterface.dismiss();
                return;
            default:
                holder.owner.blockLabel.setText(R.string.blocked);
                ProfileFragment owner = holder.owner;
                // The button is tinted and disabled so the same user cannot be blocked twice from
                // this screen.
                owner.blockButton.setColorFilter(ContextCompat.getColor(owner.getActivity(), R.color.accentColor));
                owner.blockButton.setEnabled(false);
                ChatController.instance.dataStore.setUserBlocked(owner.nick, true, owner.callback);
                // The local database gets the blocked flag and the display name from the owner
                // fragment, in addition to the data store call above.
                ChatDatabase.instance.setBlocked(owner.nick, true);
                ChatDatabase.instance.setUserName(owner.nick, owner.displayName);
                dialogInterface.dismiss();
                return;
        }
    }
}
