/*
 * Closes a dialog when one of its buttons is pressed, choosing dismiss or cancel from the mode
 * given at construction.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;



/**
 * Dialog button listener that closes the dialog; mode 11 cancels it instead.
 */
public final class DismissClickListener2 implements DialogInterface.OnClickListener {
    public final int mode;

    public DismissClickListener2(final int mode) {
        this.mode = mode;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        // The which argument is ignored, so positive, negative and neutral buttons behave the same
        // for a given mode.
        switch (this.mode) {
            case 0: case 4: case 5: case 7: case 9: dialog.dismiss(); return;
            case 2: {
                dialog.dismiss(); return;
            }
            case 3: {
                dialog.dismiss(); return;
            }
            case 6: {
                dialog.dismiss(); return;
            }
            case 8: {
                dialog.dismiss(); return;
            }
            case 10: {
                dialog.dismiss(); return;
            }
            case 11: {
                // Unlike dismiss, cancel also fires the dialog's OnCancelListener if one is
                // registered, so only this mode reaches that listener.
                dialog.cancel(); return;
            }
            case 12: {
                dialog.dismiss(); return;
            }
            case 13: {
                dialog.dismiss(); return;
            }
            // Unlisted modes, such as 1 or any value above 13, also dismiss.
            default: {
                dialog.dismiss();
            }
        }
    }
}
