/*
 * Drives the search bar of the country picker by action: 0 opens the search panel with the
 * keyboard, 1 closes it and hides the keyboard, 2 empties the query, and any other value finishes
 * the picker with no country chosen.
 */
package tv.ip.my.activities;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class MyCountryListClickListener implements View.OnClickListener {
    public final MyCountryListActivity activity;
    public final int action;

    public MyCountryListClickListener(MyCountryListActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                MyCountryListActivity myCountryListActivity = this.activity;
                myCountryListActivity.viewAnimator.setDisplayedChild(1);
                myCountryListActivity.searchInput.requestFocus();
                ((InputMethodManager) myCountryListActivity.getSystemService("input_method")).showSoftInput(myCountryListActivity.searchInput, InputMethodManager.SHOW_IMPLICIT);
                break;
            case 1:
                MyCountryListActivity myCountryListActivity2 = this.activity;
                myCountryListActivity2.viewAnimator.setDisplayedChild(0);
                ((InputMethodManager) myCountryListActivity2.getSystemService("input_method")).hideSoftInputFromWindow(myCountryListActivity2.searchInput.getWindowToken(), 0);
                break;
            case 2:
                this.activity.searchInput.setText("");
                break;
            default:
                MyCountryListActivity myCountryListActivity3 = this.activity;
                int i = MyCountryListActivity.defaultValue;
                // Passing null to finishWithCountry is how the picker reports that no country was
                // selected.
                myCountryListActivity3.finishWithCountry(null);
                break;
        }
    }
}
