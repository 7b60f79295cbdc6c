/*
 * Updates the MatchesActivity UI as a Runnable, with actionId choosing one of three screens. Value
 * 0 fills the match view with the current user's info, two counters and an avatar. Value 1 shows a
 * non-cancelable dialog from fragment_poll_empty_matches. Any other value shows a non-cancelable
 * dialog with the current match's avatar, nick and extraKey. Each branch only reads activity
 * fields, so they must be set before this runs.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import tv.ip.box.R;
import tv.ip.my.util.AppImageView;

public final class MatchUiRunnable implements Runnable {
    public final int actionId;
    public final MatchesActivity activity;

    public MatchUiRunnable(MatchesActivity activity, int case_number) {
        this.actionId = case_number;
        this.activity = activity;
    }

    @Override
    public final void run() {
        MatchesActivity activity = this.activity;
        switch (actionId) {
            case 0:
                activity.loaderView.setVisibility(View.GONE);
                activity.matchView.setVisibility(View.VISIBLE);
                activity.userInfoText.setText(activity.currentMatchInfo);
                // currentIndex is zero-based, so one is added: index 0 of 5 shows "1/5".
                // Locale.ENGLISH keeps ASCII digits on every device locale.
                activity.matchCountText.setText(String.format(Locale.ENGLISH, "%d/%d", (activity.currentIndex + 1), activity.placeholderCountA));
                activity.matchNumText.setText(String.format(
                        Locale.ENGLISH,
                        "%d/%d",
                        activity.candidateLabels.size(),
                        activity.placeholderCountB
                ));
                // Once the label count reaches placeholderCountB (for example 3 of 3), the match
                // button is hidden and a disabled copy is shown in its place.
                if (activity.candidateLabels.size() >= activity.placeholderCountB) {
                    activity.matchButton.setEnabled(false);
                    activity.matchButton.setVisibility(View.GONE);
                    activity.matchDisabledButton.setEnabled(false);
                    activity.matchDisabledButton.setVisibility(View.VISIBLE);
                }
                activity.imageView.setImageURI(Uri.parse(activity.controller.settings.getAvatarUrl(activity.currentMatchKey)));
                break;
            case 1:
                // Nothing is shown on a finishing activity, and the loader is left as it was.
                if (!activity.isFinishing()) {
                    activity.loaderView.setVisibility(View.GONE);
                    AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.DialogTransparent);
                    LayoutInflater li = activity.getLayoutInflater();
                    View view = li.inflate(R.layout.fragment_poll_empty_matches, null);
                    View close = (Button) view.findViewById(R.id.btn_close);
                    b.setView(view);
                    // A non-cancelable dialog ignores back presses and outside taps, so its close
                    // button is the only way out.
                    b.setCancelable(false);
                    // If show throws, the exception is swallowed and the close listener is never
                    // attached.
                    try {
                        b.show();
                        close.setOnClickListener(new androidx.appcompat.app.ButtonClickListener(7, this));
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                break;
            default:
                if (!activity.isFinishing()) {
                    activity.loaderView.setVisibility(View.GONE);
                    AlertDialog.Builder b = new AlertDialog.Builder(activity, R.style.DialogTransparent);
                    LayoutInflater li = activity.getLayoutInflater();
                    View view = li.inflate(R.layout.fragment_poll_added_matches, null);
                    View close = (Button) view.findViewById(R.id.btn_close);
                    AppImageView avatar = view.findViewById(R.id.avatar);
                    TextView name = view.findViewById(R.id.name);
                    TextView nick = view.findViewById(R.id.nick);
                    // This branch uses getUserAvatarUrl, while case 0 uses getAvatarUrl for the
                    // same key.
                    avatar.setImageURI(Uri.parse(activity.controller.settings.getUserAvatarUrl(activity.currentMatchKey)));
                    nick.setText(activity.currentMatchKey);
                    name.setText(activity.extraKey);
                    b.setView(view);
                    b.setCancelable(false);
                    try {
                        final AlertDialog dialog = b.show();
                        // The dialog returned by show goes to the listener with code 8, whereas
                        // case 1 passes only code 7 and this runnable.
                        close.setOnClickListener(new androidx.appcompat.widget.ValueClickListener(this, 8, dialog));
                        return;
                    } catch (Exception ignored) {
                        return;
                    }
                }
                break;
        }
    }
}
