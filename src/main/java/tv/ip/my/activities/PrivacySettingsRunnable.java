/*
 * Runs on the UI thread after a privacy settings save. Type 0, posted on success, refetches the
 * settings. Any other type, posted on error, also refetches and then shows an error dialog, kept
 * in the activity's currentDialog, unless the activity is finishing.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;

public final class PrivacySettingsRunnable implements Runnable {
    public final int type;
    public final PrivacySettingsCallback callback;

    public PrivacySettingsRunnable(PrivacySettingsCallback callback, int type) {
        this.type = type;
        this.callback = callback;
    }

    @Override
    public final void run() {
        int type = this.type;
        PrivacySettingsCallback callback = this.callback;
        switch (type) {
            case 0:
                {
                    MyPrivacySettingsActivity activity = callback.activity;
                    int flag = MyPrivacySettingsActivity.DEFAULT_VALUE;
                    activity.fetchPrivacySettings();
                    return;
                }
            default:
                {
                    MyPrivacySettingsActivity activity = callback.activity;
                    int flag = MyPrivacySettingsActivity.DEFAULT_VALUE;
                    activity.fetchPrivacySettings();
                    MyPrivacySettingsActivity current = callback.activity;
                    // The dialog is not shown once the activity is finishing.
                    if (!current.isFinishing()) {
                        // The single Ok button is handled by DialogClickListener4 with type 7.
                        current.currentDialog = new AlertDialog.Builder(current)
                                .setMessage("N\u00e3o foi poss\u00edvel aplicar as altera\u00e7\u00f5es. Tente novamente mais tarde.")
                                .setNegativeButton("Ok", new DialogClickListener4(7, this)).show();
                    }
                    return;
                }
        }
    }
}
