/*
 * Acts on confirm keys in the main activity's search field. With text present, the query is passed
 * with true to showText on the fragment for the current tab, then the soft keyboard is hidden;
 * with an empty field the activity clears the search and refreshes instead.
 */
package tv.ip.my.activities;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class SearchKeyListener implements View.OnKeyListener {
    public final MyMainActivity activity;

    public SearchKeyListener(MyMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
        // Runs only on key release, so presses are ignored. Only DPAD_CENTER, ENTER and
        // NUMPAD_ENTER count.
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN || !(keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER)) {
            return false;
        }
        MyMainActivity myMainActivity = activity;
        if (myMainActivity.searchInput.length() > 0) {
            // Pass the query to the list of the current tab
            MyActivityListener channelFragment = myMainActivity.channelFragment;
            // Tabs map as 1 channels, 3 conversations, 4 friends and 2 classes; if the current
            // tab's fragment is null or the tab is another number, no fragment gets the query, but
            // the keyboard is still hidden.
            if (channelFragment != null && myMainActivity.currentTab == 1) {
                channelFragment.showText(myMainActivity.searchInput.getText().toString(), true);
            } else {
                MyActivityListener conversationFragment = myMainActivity.conversationFragment;
                if (conversationFragment != null && myMainActivity.currentTab == 3) {
                    conversationFragment.showText(myMainActivity.searchInput.getText().toString(), true);
                } else {
                    MyActivityListener friendsFragment = myMainActivity.friendsFragment;
                    if (friendsFragment == null || myMainActivity.currentTab != 4) {
                        MyActivityListener classesFragment = myMainActivity.classesFragment;
                        if (classesFragment != null && myMainActivity.currentTab == 2) {
                            classesFragment.showText(myMainActivity.searchInput.getText().toString(), true);
                        }
                    } else {
                        friendsFragment.showText(myMainActivity.searchInput.getText().toString(), true);
                    }
                }
            }
            ((InputMethodManager) myMainActivity.getSystemService("input_method")).hideSoftInputFromWindow(myMainActivity.searchInput.getWindowToken(), 0);
        } else {
            myMainActivity.clearSearchAndRefresh();
        }
        // Returns false in every case, so the key event is never consumed and the view's default
        // key handling still runs.
        return false;
    }
}
