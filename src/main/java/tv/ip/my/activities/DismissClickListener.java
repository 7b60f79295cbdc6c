/*
 * Closes the activity's progress dialog on click, then runs a MetaverseStateTask on the UI thread
 * with false and the flag given at construction.
 */
package tv.ip.my.activities;

import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
    public final boolean flag;
    public final BaseVideoActivity activity;

    public DismissClickListener(BaseVideoActivity activity, boolean callFlag) {
        this.activity = activity;
        this.flag = callFlag;
    }

    @Override
    public final void onClick(View v) {
        BaseVideoActivity activity = this.activity;
        // The dialog is dismissed before the task is queued, so it is already closing when the
        // task starts.
        activity.progressDialog.dismiss();
        activity.runOnUiThread(new MetaverseStateTask(activity, false, flag));
    }
}
