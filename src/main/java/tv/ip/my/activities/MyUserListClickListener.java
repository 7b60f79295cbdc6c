package tv.ip.my.activities;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Buttons of the user list screen: 0 and 1 are the two OK buttons of multiple-choice mode, 2 opens
 * the search bar, 3 closes it, 4 clears the query and 5 is the back button.
 */
public final class MyUserListClickListener implements View.OnClickListener {
    public final MyUserListActivity activity;
    public final int mode;

    public MyUserListClickListener(MyUserListActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void onClick(View view) {
        final MyUserListActivity activity = this.activity;
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (mode) {
            case 0:
            case 1:
                MyUserListActivity.finishWithSelection(activity);
                return;
            case 2:
                // the view animator's second child is the search bar
                activity.viewAnimator.setDisplayedChild(1);
                activity.searchInput.requestFocus();
                imm.showSoftInput(activity.searchInput, InputMethodManager.SHOW_IMPLICIT);
                return;
            case 3:
                activity.searchInput.setText("");
                activity.viewAnimator.setDisplayedChild(0);
                imm.hideSoftInputFromWindow(activity.searchInput.getWindowToken(), 0);
                return;
            case 4:
                activity.searchInput.setText("");
                return;
            default:
                activity.onBackPressed();
        }
    }
}
