/*
 * Handles a button click on the poll dialog held by the host's activity, choosing its behavior by
 * the action code given at construction. The host supplies both that activity and the text passed
 * on.
 */
package tv.ip.my.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;

import tv.ip.box.R;

public final class QuizDialogClickListener implements View.OnClickListener {
    public final int action;
    public final PollOpenMatchesRunnable host;

    public QuizDialogClickListener(PollOpenMatchesRunnable host, int action) {
        this.action = action;
        this.host = host;
    }

    @Override
    public final void onClick(View v) {
        // Both actions clear pollDialogShown, set SCREEN_ORIENTATION_USER when the
        // quiz may not show in landscape, and dismiss the dialog. The default action then opens
        // MatchesActivity.
        switch (action) {
            case 0:
                host.activity.pollDialogShown = false;
                if (!host.activity.getResources().getBoolean(R.bool.can_show_quiz_landscape)) {
                    host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
                host.activity.pollDialog.dismiss();
                break;
            default:
                host.activity.pollDialogShown = false;
                if (!host.activity.getResources().getBoolean(R.bool.can_show_quiz_landscape)) {
                    host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                }
                host.activity.pollDialog.dismiss();

                // MatchesActivity receives the host's text under the EXTRA_SKEY extra; the dialog
                // is already dismissed before the new screen starts.
                Intent intent = new Intent(host.activity, MatchesActivity.class);
                intent.putExtra("EXTRA_SKEY", host.text);

                host.activity.startActivity(intent);
                break;
        }
    }
}
