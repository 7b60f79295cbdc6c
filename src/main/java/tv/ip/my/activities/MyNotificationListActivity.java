/*
 * Hosts a ConversationListFragment as the notifications screen and lets the menu pick which
 * category it shows. When the screen opens, every invite still at status 1 is moved to status 2.
 * Each resume closes the screen if a user is logged in but notifications are not allowed. Back
 * presses pop the fragment back stack before finishing.
 */
package tv.ip.my.activities;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import tv.ip.box.R;
import tv.ip.my.controller.MainController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.chat.fragments.ConversationListFragment;
import java.util.Locale;

public class MyNotificationListActivity extends BaseActivity {
    /**
     * Added in onCreate; the filter menu items change its page and refresh it.
     */
    public ConversationListFragment conversationFragment;
    /**
     * Stays hidden until a filter is chosen; then it shows with filterText set to the chosen
     * item's title.
     */
    public View filterBox;
    public TextView filterText;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_notification_list);
        Toolbar toolbar = (Toolbar)this.findViewById(R.id.app_bar);
        if (toolbar != null) {
            toolbar.setTitle(R.string.notifications);
            toolbar.setNavigationIcon(R.drawable.ic_arrow_back_main_24dp);
            this.setSupportActionBar(toolbar);
            // Taps on the navigation icon go to ButtonClickListener with code 10 and this
            // activity.
            toolbar.setNavigationOnClickListener(new androidx.appcompat.app.ButtonClickListener(10, this));
        }

        this.conversationFragment = new ConversationListFragment();
        FragmentManager fm = this.getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.chat_fragment, this.conversationFragment, null);
        ft.commit();
        this.filterBox = this.findViewById(R.id.filter_box);
        this.filterText = (TextView)this.findViewById(R.id.txt_filter);
        // Mark pending invites as seen
        ChatDatabase db = ChatDatabase.instance;
        // The update holds the ChatDatabase instance's lock, so it cannot interleave with other
        // code that locks the same object.
        synchronized(db) {
            SQLiteDatabase database = db.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("status", 2);
            // Locale.ENGLISH keeps the "1" argument in ASCII digits whatever the device locale, so
            // the status match is the same everywhere.
            database.update("my_invite", values, "status=?", new String[]{String.format(Locale.ENGLISH, "%d", 1)});
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_notification, menu);
        MenuItem filter = menu.findItem(R.id.menu_filter);
        // The filter entry starts hidden, but the filter items are still handled in
        // onOptionsItemSelected.
        filter.setVisible(false);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // All, call, live and friend set pages 1 to 4. Each one refreshes the fragment and shows
        // the filter label, then still falls through to super. Any other item goes straight to
        // super, and if the fragment is null nothing changes.
        int id = item.getItemId();
        ConversationListFragment conversationFragment = this.conversationFragment;
        if (conversationFragment != null) {
            if (id != R.id.menu_filter_all) {
                if (id != R.id.menu_filter_call) {
                    if (id != R.id.menu_filter_live) {
                        if (id != R.id.menu_filter_friend) {
                            return super.onOptionsItemSelected(item);
                        }

                        conversationFragment.page = 4;
                    } else {
                        conversationFragment.page = 3;
                    }
                } else {
                    conversationFragment.page = 2;
                }
            } else {
                conversationFragment.page = 1;
            }

            conversationFragment.startRefreshing();
            this.filterText.setText(item.getTitle());
            this.filterBox.setVisibility(View.VISIBLE);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        MainController mainController = (MainController) this.controller;
        // A user with no username set is never sent away here.
        if (mainController.username != null && !mainController.notificationsAllowed) {
            this.finish();
        }
    }

    @Override
    public final void onBackPressed() {
        // Fragments pushed onto the back stack are popped one per press; the screen finishes only
        // once the stack is empty.
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            this.getSupportFragmentManager().popBackStack();
        } else {
            this.finish();
        }

    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
