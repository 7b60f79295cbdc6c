/*
 * Dismiss listener for a room fragment's dialogs. Action 0 cancels the owner's countdown timer
 * when one exists, and any other action calls the owner's onDismissed.
 */
package tv.ip.my.metaverse;

import android.content.DialogInterface;
import android.os.CountDownTimer;

public final class MetaverseDismissListener implements DialogInterface.OnDismissListener {

    public final int action;
    public final MetaverseRoomFragment owner;

    public MetaverseDismissListener(MetaverseRoomFragment owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        switch (action) {
            case 0: {
                // timer is read once into a local, so the null check and the cancel use the same
                // reference.
                CountDownTimer timer = owner.timer;
                if (timer != null) {
                    timer.cancel();
                }
            }
            break;
            default: {
                owner.onDismissed();
            }
            break;
        }
    }

}
