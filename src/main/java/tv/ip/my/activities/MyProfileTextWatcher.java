/*
 * Checks profile fields as they are typed and delays the checks until typing pauses: action 0
 * watches the nickname and any other action watches the invitation code. Each keystroke cancels
 * the pending check task and, when the text is long enough, posts it again one second later. The
 * progress and error views are switched to match. After each change the form scrolls so the edited
 * field stays in view.
 */
package tv.ip.my.activities;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import tv.ip.box.R;

public final class MyProfileTextWatcher implements TextWatcher {
    public final MyProfileActivity activity;
    public final int action;
    public final float scale;

    public MyProfileTextWatcher(MyProfileActivity activity, float scale, int action) {
        this.action = action;
        this.activity = activity;
        this.scale = scale;
    }

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        switch (this.action) {
            case 0:
                // A nickname needs at least 5 characters before a check is scheduled. 1 to 4
                // characters show the too-short error, and an empty field only clears the error.
                if (charSequence.length() >= 5) {
                    this.activity.nickErrorText.setVisibility(View.GONE);
                    this.activity.nickProgress.setVisibility(View.VISIBLE);
                    Handler handler = this.activity.mainHandler;
                    // Removing before posting keeps at most one check pending: typing "abcde" then
                    // "abcdef" within a second runs a single check, one second after the last key.
                    handler.removeCallbacks(this.activity.nickCheckTask);
                    handler.postDelayed(this.activity.nickCheckTask, 1000L);
                    this.activity.nickErrorText.setVisibility(View.GONE);
                } else {
                    if (charSequence.length() == 0) {
                        this.activity.mainHandler.removeCallbacks(this.activity.nickCheckTask);
                        this.activity.nickErrorText.setVisibility(View.GONE);
                    } else {
                        this.activity.mainHandler.removeCallbacks(this.activity.nickCheckTask);
                        MyProfileActivity myProfileActivity = this.activity;
                        MyProfileActivity.showError(myProfileActivity, R.color.nick_hint_error, R.string.nick_hint_too_short);
                    }
                    // Progress is hidden on both short branches because no check is pending there.
                    this.activity.nickProgress.setVisibility(View.GONE);
                }
                try {
                    MyProfileActivity myProfileActivity2 = this.activity;
                    float f = this.scale;
                    // The scroll target is the nickname field's bottom minus the scroll view's
                    // height plus 48 times scale; exceptions are ignored.
                    myProfileActivity2.scrollView.scrollTo(0, (myProfileActivity2.nickInput.getBottom() - myProfileActivity2.scrollView.getHeight()) + ((int) (48.0f * f)));
                    return;
                } catch (Exception unused) {
                    return;
                }
            default:
                // Any non-empty invitation code is checked. Clearing the field cancels the pending
                // check and hides both the error and the progress views.
                if (charSequence.length() >= 1) {
                    this.activity.inviteErrorText.setVisibility(View.GONE);
                    this.activity.inviteProgress.setVisibility(View.VISIBLE);
                    Handler handler2 = this.activity.uiHandler;
                    handler2.removeCallbacks(this.activity.inviteCheckTask);
                    handler2.postDelayed(this.activity.inviteCheckTask, 1000L);
                    this.activity.inviteErrorText.setVisibility(View.GONE);
                } else {
                    this.activity.uiHandler.removeCallbacks(this.activity.inviteCheckTask);
                    this.activity.inviteErrorText.setVisibility(View.GONE);
                    this.activity.inviteProgress.setVisibility(View.GONE);
                }
                try {
                    MyProfileActivity myProfileActivity3 = this.activity;
                    float f2 = this.scale;
                    myProfileActivity3.scrollView.scrollTo(0, (myProfileActivity3.invitationCodeView.getBottom() - myProfileActivity3.scrollView.getHeight()) + ((int) (48.0f * f2)));
                    return;
                } catch (Exception unused2) {
                    return;
                }
        }
    }
}
