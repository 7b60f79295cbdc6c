/*
 * Screen for finding users by name: typed queries drive paged server searches whose results fill a
 * list, and picking a result opens a profile on top. searchUsers reads the shared page counter to
 * build the offset, sends the request through the controller's data store and leaves the reply to
 * a response handler. resetSearch returns the screen to its empty state with page back at zero.
 * The adapter and the activity share one userList, so clearing that list and notifying the adapter
 * is how results disappear. Profiles are stacked as back-stack fragments, which onBackPressed
 * unwinds before closing the activity.
 */
package tv.ip.my.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import tv.ip.box.R;
import tv.ip.my.controller.ClientListener;
import tv.ip.my.controller.NotificationClient;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.chat.fragments.ProfileFragment;
import tv.ip.my.util.NotificationType;

public class MySearchUserList extends BaseActivity {
    /**
     * Bound to the looper of the thread that builds the activity, so work posted here runs where
     * views can be touched.
     */
    public final Handler handler = new Handler(Looper.myLooper());
    public EditText searchInput;
    public ListView listView;
    public ProgressBar progress;
    public ProgressBar progressBottom;
    public UserSearchAdapter adapter;
    public View searchBg;
    public TextView searchBgText;
    public ImageView searchBgImage;
    /**
     * Count of 30-user pages already requested for the current query; searchUsers turns it into
     * the skip offset and resetSearch sets it back to 0.
     */
    public int page = 0;
    public int pageCount = 0;
    public boolean pendingReset = false;
    /**
     * Backing list handed to the adapter in onCreate; it is changed in place and followed by
     * notifyDataSetChanged so the ListView stays in step.
     */
    public ArrayList userList;
    public final UiTaskRunnable searchCallback = new UiTaskRunnable(14, this);

    @Override
    public final ClientListener createControllerListener() {
        return new CallbackDispatcher(this, this, 16);
    }

    @Override
    public final void onRefresh() {
    }

    // Requests one page of 30 users matching the query, skipping the pages already loaded.
    public static void searchUsers(MySearchUserList MySearchUserList, String query) {
        // Results arrive asynchronously through this handler; this method only sends the request.
        ResponseHandler searchResultHandler = new ResponseHandler(15, MySearchUserList);
        // The empty-state background is hidden as soon as a search starts, even if no request ends
        // up being sent.
        MySearchUserList.searchBg.setVisibility(View.GONE);
        NotificationClient dataStore = MySearchUserList.controller.dataStore;
        // Offset in users, e.g. page 2 gives skip 60, so the request asks for users 61 to 90.
        int skip = MySearchUserList.page * 30;
        // Both credentials are required; without either one no request is made and the listener is
        // told credentials are missing.
        if (dataStore.deviceId != null && dataStore.sessionToken != null) {
            // A null query sends nothing and reports nothing.
            if (query != null) {
                try {
                    // Encoded so spaces and symbols survive in the query string, e.g. "ana maria"
                    // becomes "ana+maria".
                    query = URLEncoder.encode(query, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                // Locale.ENGLISH keeps the %d numbers in ASCII digits whatever the device locale
                // is.
                dataStore.get(String.format(Locale.ENGLISH, "/device/%s/user?q=%s&limit=%d&skip=%d", dataStore.deviceId, query, Integer.valueOf(30),
                        Integer.valueOf(skip)), NotificationType.NOTIFICATION_QUERY_USER, searchResultHandler);
            }
        } else {
            dataStore.listener.onMissingCredentials();
        }
    }

    public final void openProfile(String jid) {
        // No transaction is started once the activity is finishing.
        if (!isFinishing()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // The profile is added over the content of R.id.root rather than replacing it, so the
            // search list stays underneath.
            ft.add(R.id.root, ProfileFragment.newInstance(jid, false), null);
            // This back-stack entry is what lets onBackPressed pop the profile instead of closing
            // the screen.
            ft.addToBackStack("profile_fragment");
            // Allowing state loss keeps the commit from throwing if the activity state was already
            // saved.
            ft.commitAllowingStateLoss();
            ((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        }
    }

    public final void resetSearch() {
        // setText is skipped when the field is already empty, so the text watcher is not fired for
        // no change.
        if (searchInput.getText().length() > 0) {
            searchInput.setText("");
        }
        page = 0;
        pendingReset = true;
        userList.clear();
        adapter.notifyDataSetChanged();
        searchBg.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        progressBottom.setVisibility(View.GONE);
        searchBgText.setText(getResources().getString(R.string.search_view_bg));
        searchBgImage.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_search_80dp));
        ((InputMethodManager) getSystemService("input_method")).showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user_list);
        listView = findViewById(R.id.listView);
        progress = findViewById(R.id.progress);
        progressBottom = findViewById(R.id.progress_bottom);
        searchBg = findViewById(R.id.search_bg);
        searchBgText = findViewById(R.id.txt_search_bg);
        searchBgImage = findViewById(R.id.img_search_bg);
        View btnSearch = findViewById(R.id.btn_clear_search);
        View btnClose = findViewById(R.id.btn_close_search);
        if (btnClose != null) {
            btnClose.setOnClickListener(new SearchUserClickListener(this, 0));
        }
        if (btnSearch != null) {
            btnSearch.setOnClickListener(new SearchUserClickListener(this, 1));
        }
        // The list must exist before the adapter is built, since the adapter receives this same
        // instance.
        userList = new ArrayList();
        adapter = new UserSearchAdapter(this, this, userList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new androidx.appcompat.widget.ListItemClickListener(6, this));
        listView.setOnScrollListener(new androidx.appcompat.widget.ListScrollListener(1, this));
        searchInput = findViewById(R.id.search_input);
        if (searchInput != null) {
            searchInput.setHint(R.string.find_people);
            // KEYCODE_SEARCH is passed as the IME action id that goes with the custom label.
            searchInput.setImeActionLabel("Buscar", KeyEvent.KEYCODE_SEARCH);
        }
        searchInput.setOnEditorActionListener(new androidx.appcompat.widget.EditorActionListener(this, 4));
        searchInput.addTextChangedListener(new androidx.appcompat.widget.InputTextWatcher(8, this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // A known username with a controller that is not initialized closes this screen on every
        // resume.
        if (controller.username != null && !controller.initialized) {
            finish();
        }
    }

    @Override
    public final void onBackPressed() {
        // Open profile fragments are popped one per press before the activity itself finishes.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
