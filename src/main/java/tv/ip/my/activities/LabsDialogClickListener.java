/*
 * Answers the buttons of the labs confirmation dialog opened from the profile menu. Mode 0
 * dismisses the dialog, and any other mode closes the drawer and starts LabsActivity from the
 * menu's context.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;
import android.content.Intent;

public final class LabsDialogClickListener
        implements DialogInterface.OnClickListener {
    public final int mode;
    public final ProfileMenuClickListener parent;

    public LabsDialogClickListener(ProfileMenuClickListener profileMenuClickListener, int mode) {
        this.mode = mode;
        this.parent = profileMenuClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.mode) {
            default: {
                ProfileNavigationMenu.closeDrawer(this.parent.menu);
                ProfileNavigationMenu menu = this.parent.menu;
                Intent intent = new Intent(menu.context, LabsActivity.class);
                // If the activity cannot be started the exception is swallowed, so the click has
                // no visible effect beyond the closed drawer.
                try {
                    menu.context.startActivity(intent);
                    return;
                }
                catch (Exception exception) {
                    return;
                }
            }
            // Mode 0 is the cancel button of the dialog built in ProfileMenuClickListener mode 5.
            case 0: 
        }
        dialogInterface.dismiss();
    }
}
