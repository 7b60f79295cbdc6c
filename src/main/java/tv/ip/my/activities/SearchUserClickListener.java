/*
 * Handles the two buttons of the user search screen. Mode 0 closes the screen, and any other mode
 * resets the search.
 */
package tv.ip.my.activities;

import android.view.View;

public final class SearchUserClickListener implements View.OnClickListener {
    public final int mode;
    public final MySearchUserList activity;

    public SearchUserClickListener(MySearchUserList activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        MySearchUserList activity = this.activity;
        switch (mode) {
            case 0:
                activity.finish();
                return;
            default:
                activity.resetSearch();
                return;
        }
    }
}
