/*
 * Shows the open-matches poll dialog on a video activity, replacing any earlier one. When there
 * are matches, the message carries the formatted match time; otherwise it shows an empty-matches
 * text and hides the open button. The dialog is not cancelable, so it is closed through its
 * buttons. Afterwards the screen may be locked to portrait, and the keyboards of both chat
 * fragments are hidden.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Locale;

import tv.ip.box.R;
import tv.ip.my.chat.fragments.ChatFragment3;
import tv.ip.my.model.ChatListener;

public final class PollOpenMatchesRunnable implements Runnable {
    public final BaseVideoActivity activity;
    public final String text;
    public final long matchTime;
    public final boolean hasMatches;

    public PollOpenMatchesRunnable(BaseVideoActivity baseVideoActivity, boolean z, long j, String str) {
        this.activity = baseVideoActivity;
        this.hasMatches = z;
        this.matchTime = j;
        this.text = str;
    }

    @Override
    public final void run() {
        BaseVideoActivity baseVideoActivity = this.activity;
        // A finishing activity should not host a new dialog, so the runnable stops before touching
        // any view.
        if (baseVideoActivity.isFinishing()) {
            return;
        }
        Dialog dialog = baseVideoActivity.pollDialog;
        if (dialog != null) {
            // Failures while dismissing are ignored so the new dialog is still built.
            try {
                dialog.dismiss();
            } catch (Exception unused) {
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(baseVideoActivity, R.style.DialogTransparent);
        View dialogView = baseVideoActivity.getLayoutInflater().inflate(R.layout.fragment_poll_open_matches, null);
        Button closeButton = (Button) dialogView.findViewById(R.id.btn_close);
        Button openMatchesButton = (Button) dialogView.findViewById(R.id.btn_open_matches);
        TextView textView = (TextView) dialogView.findViewById(R.id.message);
        if (this.hasMatches) {
            long j = this.matchTime;
            // A match time of 0 leaves the layout's own message text, while the open button stays
            // visible.
            if (j != 0) {
                String date = DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.getDefault()).format(Long.valueOf(j));
                // The time follows the device setting, 24-hour "HH:mm" or 12-hour "hh:mm a", and
                // is joined to the medium-style date with a space.
                String time = android.text.format.DateFormat.format(android.text.format.DateFormat.is24HourFormat(baseVideoActivity) ? "HH:mm" : "hh:mm a", j).toString();
                String dateTime = date.concat(" ").concat(time);
                textView.setText(String.format(baseVideoActivity.getString(R.string.poll_open_matches_dialog_message_with_date), dateTime));
            }
        } else {
            textView.setText(baseVideoActivity.getString(R.string.poll_open_empty_matches_dialog_message));
            openMatchesButton.setVisibility(View.GONE);
        }
        builder.setView(dialogView);
        builder.setCancelable(false);
        try {
            // Listeners are attached only after show succeeds; if show throws, pollDialog and
            // pollDialogShown keep their previous values.
            baseVideoActivity.pollDialog = builder.show();
            baseVideoActivity.pollDialogShown = true;
            closeButton.setOnClickListener(new QuizDialogClickListener(this, 0));
            openMatchesButton.setOnClickListener(new QuizDialogClickListener(this, 1));
        } catch (Exception unused2) {
        }
        // Portrait is forced unless the can_show_quiz_landscape resource allows landscape.
        if (!baseVideoActivity.getResources().getBoolean(R.bool.can_show_quiz_landscape)) {
            baseVideoActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        ChatListener chatListener = baseVideoActivity.chatFragment;
        // chatFragment is typed as ChatListener but is cast to ChatFragment3 to reach
        // hideKeyboard.
        if (chatListener != null) {
            ((ChatFragment3) chatListener).hideKeyboard();
        }
        ChatFragment3 chatFragment3 = baseVideoActivity.privateMessageFragment;
        if (chatFragment3 != null) {
            chatFragment3.hideKeyboard();
        }
    }
}
