/*
 * Watches three registration fields, with actionId choosing the field: nickname for 0, invitation
 * code for 1, third-party nickname for other values. Only onTextChanged does anything. Long-enough
 * text shows a progress view and reschedules the field's check task on its handler for one second
 * later, so the check waits for a pause in typing. Shorter text cancels any pending check and then
 * shows or clears an error. Every path ends by hiding whichever of the error and progress views it
 * did not just show.
 */
package tv.ip.my.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import tv.ip.box.R;

public final class NicknameWatcher implements TextWatcher {
    public final int actionId;
    public final MyRegistrationActivity activity;

    public NicknameWatcher(MyRegistrationActivity activity, int i) {
        this.actionId = i;
        this.activity = activity;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        View progress;
        switch (actionId) {
            case 0:
                MyRegistrationActivity myRegistrationActivity = this.activity;
                // Five characters is the minimum. Four characters shows the too-short error; zero
                // cancels the check and clears the error without a message.
                if (s.length() >= 5) {
                    myRegistrationActivity.nicknameError.setVisibility(View.GONE);
                    myRegistrationActivity.nicknameProgress2.setVisibility(View.VISIBLE);
                    myRegistrationActivity.nicknameHandler.removeCallbacks(myRegistrationActivity.nicknameErrorTask);
                    // Removing before posting keeps at most one pending check. Typing "abcde" and
                    // then "f" within a second cancels the first post and runs a single check one
                    // second after "f".
                    myRegistrationActivity.nicknameHandler.postDelayed(myRegistrationActivity.nicknameErrorTask, 1000L);
                    // progress holds the view to hide at the end: the error in this branch, the
                    // spinner in the short branch.
                    progress = myRegistrationActivity.nicknameError;
                } else {
                    if (s.length() == 0) {
                        myRegistrationActivity.nicknameHandler.removeCallbacks(myRegistrationActivity.nicknameErrorTask);
                        myRegistrationActivity.nicknameError.setVisibility(View.GONE);
                    } else {
                        myRegistrationActivity.nicknameHandler.removeCallbacks(myRegistrationActivity.nicknameErrorTask);
                        MyRegistrationActivity.showNicknameError(myRegistrationActivity, R.color.nick_hint_error, R.string.nick_hint_too_short);
                    }
                    progress = myRegistrationActivity.nicknameProgress2;
                }
                progress.setVisibility(View.GONE);
                return;
            case 1:
                MyRegistrationActivity myRegistrationActivity2 = this.activity;
                // Invitation codes need only one character and have no too-short message. An empty
                // field cancels the check and clears the error.
                if (s.length() >= 1) {
                    myRegistrationActivity2.invitationError.setVisibility(View.GONE);
                    myRegistrationActivity2.invitationProgress.setVisibility(View.VISIBLE);
                    myRegistrationActivity2.invitationHandler.removeCallbacks(myRegistrationActivity2.invitationTask);
                    myRegistrationActivity2.invitationHandler.postDelayed(myRegistrationActivity2.invitationTask, 1000L);
                    progress = myRegistrationActivity2.invitationError;
                } else {
                    myRegistrationActivity2.invitationHandler.removeCallbacks(myRegistrationActivity2.invitationTask);
                    myRegistrationActivity2.invitationError.setVisibility(View.GONE);
                    progress = myRegistrationActivity2.invitationProgress;
                }
                progress.setVisibility(View.GONE);
                return;
            default:
                MyRegistrationActivity myRegistrationActivity3 = this.activity;
                // Same five-character rule as the nickname field, using the third-party views,
                // handler and task.
                if (s.length() >= 5) {
                    myRegistrationActivity3.thirdPartNicknameError.setVisibility(View.GONE);
                    myRegistrationActivity3.thirdPartNicknameProgress.setVisibility(View.VISIBLE);
                    myRegistrationActivity3.thirdPartNicknameHandler.removeCallbacks(myRegistrationActivity3.thirdPartNicknameTask);
                    myRegistrationActivity3.thirdPartNicknameHandler.postDelayed(myRegistrationActivity3.thirdPartNicknameTask, 1000L);
                    progress = myRegistrationActivity3.thirdPartNicknameError;
                } else {
                    if (s.length() == 0) {
                        myRegistrationActivity3.thirdPartNicknameHandler.removeCallbacks(myRegistrationActivity3.thirdPartNicknameTask);
                        myRegistrationActivity3.thirdPartNicknameError.setVisibility(View.GONE);
                    } else {
                        myRegistrationActivity3.thirdPartNicknameHandler.removeCallbacks(myRegistrationActivity3.thirdPartNicknameTask);
                        MyRegistrationActivity.showThirdPartNicknameError(myRegistrationActivity3, R.color.nick_hint_error, R.string.nick_hint_too_short);
                    }
                    progress = myRegistrationActivity3.thirdPartNicknameProgress;
                }
                progress.setVisibility(View.GONE);
                return;
        }
    }
}
