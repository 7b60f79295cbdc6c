/*
 * Dismisses the dialog on any button press and, when built with finishActivity true, also finishes
 * the activity hosting the given web view fragment.
 */
package tv.ip.my.chat.fragments;

import android.content.DialogInterface;

public final class DialogFinishListener implements DialogInterface.OnClickListener {
    public final WebViewFragment fragment;
    public final boolean finishActivity;

    public DialogFinishListener(WebViewFragment webViewFragment, boolean finishActivity) {
        this.fragment = webViewFragment;
        this.finishActivity = finishActivity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        WebViewFragment webViewFragment = this.fragment;
        boolean finishActivity = this.finishActivity;
        dialogInterface.dismiss();
        // The dialog is already dismissed here, so a failure such as a detached fragment with no
        // activity only logs a stack trace.
        try {
            if (finishActivity) {
                webViewFragment.getActivity().finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
