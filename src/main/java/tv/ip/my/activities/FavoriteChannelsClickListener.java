/*
 * Handles clicks on the favorite channels screen's search bar, choosing what to do from the action
 * fixed at construction. Action 0 opens the search panel, 1 closes it, 2 clears the query or
 * closes the panel when the query is already empty, and any other value finishes the activity. It
 * works only through the activity's viewAnimator, searchInput, listener and hideKeyboard, so these
 * must be set up before a click arrives.
 */
package tv.ip.my.activities;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class FavoriteChannelsClickListener implements View.OnClickListener {
    public final FavoriteChannelsActivity activity;
    public final int action;

    public FavoriteChannelsClickListener(FavoriteChannelsActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                FavoriteChannelsActivity favoriteChannelsActivity = this.activity;
                // Switching to child 1 reveals the search field before focus and the keyboard are
                // requested; the other branches switch back to child 0.
                favoriteChannelsActivity.viewAnimator.setDisplayedChild(1);
                favoriteChannelsActivity.searchInput.requestFocus();
                InputMethodManager inputMethodManager = (InputMethodManager) favoriteChannelsActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                // getSystemService can return null, so the keyboard is shown only when the service
                // exists.
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(favoriteChannelsActivity.searchInput, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            case 1:
                FavoriteChannelsActivity favoriteChannelsActivity2 = this.activity;
                favoriteChannelsActivity2.viewAnimator.setDisplayedChild(0);
                favoriteChannelsActivity2.hideKeyboard(favoriteChannelsActivity2);
                break;
            case 2:
                FavoriteChannelsActivity favoriteChannelsActivity3 = this.activity;
                // A non-empty query is cleared and the listener is told to show an empty string.
                // An empty query closes the panel as action 1 does, so a second tap on clear
                // leaves search.
                if (favoriteChannelsActivity3.searchInput.getText().length() > 0) {
                    favoriteChannelsActivity3.searchInput.setText("");
                    MyActivityListener listener = favoriteChannelsActivity3.listener;
                    if (listener != null) {
                        listener.showText("", true);
                        break;
                    }
                } else {
                    favoriteChannelsActivity3.viewAnimator.setDisplayedChild(0);
                    favoriteChannelsActivity3.hideKeyboard(favoriteChannelsActivity3);
                    break;
                }
                break;
            default:
                this.activity.finish();
                break;
        }
    }
}
