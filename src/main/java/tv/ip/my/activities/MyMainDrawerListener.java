package tv.ip.my.activities;

import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * Drawer listener of the main screen: opening the profile drawer closes the soft keyboard of the
 * search field.
 */
public final class MyMainDrawerListener extends DrawerLayout.SimpleDrawerListener {
    public final MyMainActivity activity;

    public MyMainDrawerListener(MyMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onDrawerOpened(View drawerView) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(MyMainActivity.INPUT_METHOD_SERVICE);
        if (imm != null && activity.searchInput != null) {
            imm.hideSoftInputFromWindow(activity.searchInput.getWindowToken(), 0);
        }
    }
}
