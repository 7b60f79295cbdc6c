/*
 * Handles a dialog button click, with the behavior fixed by the action code given at construction.
 * Action 0 cancels the dialog, actions 1, 2 and 4 dismiss it, and action 3 and any unlisted value
 * try to open the store listing for this app's own package.
 */
package tv.ip.my.activities;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;

import tv.ip.my.util.SysInfo;

public final class DialogClickListener3 implements DialogInterface.OnClickListener {
    public final int action;
    public final BaseActivity activity;

    public DialogClickListener3(BaseActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        BaseActivity activity;

        switch (action) {
            case 0: {
                // cancel() differs from dismiss() in that the dialog's cancel listener, if one is
                // set, also runs before the dialog closes.
                dialogInterface.cancel();
                return;
            }

            case 1: {
                dialogInterface.dismiss();
                return;
            }

            case 2: {
                dialogInterface.dismiss();
                return;
            }

            // Actions 3 and default open the app's store page (SysInfo.launchStore). With no
            // handler, 3 leaves the dialog open, while the default branch dismisses it.
            case 3: {
                activity = this.activity;

                try {
                    // The exception is swallowed, so the click returns normally whether or not a
                    // store activity was found.
                    SysInfo.launchStore(activity, activity.getPackageName());
                }
                catch (ActivityNotFoundException ignored) {}

                return;
            }

            case 4: {
                dialogInterface.dismiss();
                return;
            }

            default: {
                activity = this.activity;

                try {
                    SysInfo.launchStore(activity, activity.getPackageName());
                }
                catch (ActivityNotFoundException ignored) {
                    dialogInterface.dismiss();
                }
            }
        }
    }
}
