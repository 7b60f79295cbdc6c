/*
 * Shows a list of users picked by the EXTRA_TYPE extra, either to browse it or to return one or
 * several picks to the caller. onCreate reads the extras, builds the views and calls loadUsers.
 * loadUsers rebuilds userItems and adapterItems from ChatDatabase or the controller's contacts,
 * sorts them, marks preselected rows and reapplies the search filter. loadVisibleItems then
 * fetches details for the adapter positions between visibleStart and visibleEnd. refreshRunnable
 * is a one-second timer on the handler that scheduleRefresh restarts. Picks are returned by
 * finishWithUser for a single user or by finishWithSelection for multiple choice.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ClientListener;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.chat.fragments.ProfileFragment;
import tv.ip.my.model.Chat;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.Contact;
import tv.ip.my.model.User;

public class MyUserListActivity extends BaseActivity {
    public static final int DEFAULT_TYPE = 0;

    /**
     * -1 means no EXTRA_TYPE was given; onCreate finishes the activity for any negative value.
     */
    public int listType = -1;
    public boolean chooseAction;
    public boolean multipleChoice;
    public boolean allowEmptySelection;
    public int selectionLimit = 0;
    /**
     * onCreate replaces both lists with the USERLIST and USER_TO_REMOVE_LIST extras, and
     * Bundle.getStringArrayList returns null when an extra is absent, so code that reads them
     * checks for null.
     */
    public ArrayList<String> selectedUserIds = new ArrayList<>();
    public ArrayList<String> excludedUserIds = new ArrayList<>();

    /**
     * Inclusive range of adapter positions that loadVisibleItems walks; while visibleEnd is 0 or
     * less, loadUsers picks a default end.
     */
    public int visibleStart = 0;
    public int visibleEnd = 0;

    public String limitReachedMessage = "";
    /**
     * userItems is the full sorted list; adapterItems backs the adapter and receives userItems'
     * entries at the end of loadUsers.
     */
    public ArrayList<User> userItems;
    public ArrayList<User> adapterItems;
    public ListView listView;
    public MyListAdapter adapter;
    public ViewAnimator viewAnimator;
    public EditText searchInput;
    public String searchText;
    public int loadOffset = 0;
    public SwipeRefreshLayout swipeRefresh;

    public boolean pendingRefresh = false;

    /**
     * Bound to the looper of the thread that creates the activity, so refreshRunnable runs on that
     * thread.
     */
    public final Handler handler = new Handler(Looper.myLooper());
    public final UserListRefresher refreshRunnable = new UserListRefresher(this, 1);

    @Override
    public final ClientListener createControllerListener() {
        return new CallbackDispatcher(this, this, 17);
    }

    @Override
    public final void onRefresh() {
        // Swipe refreshes on type 0 lists and multiple-choice lists are ignored; every other type
        // reloads the whole list.
        if (listType == 0 || multipleChoice) {
            return;
        }
        loadUsers();
    }

    /**
     * A null user cancels; otherwise the nick, display name and the customName flag (sent as
     * IS_GROUP) go back with RESULT_OK.
     */
    public static void finishWithUser(MyUserListActivity activity, User u) {
        Intent intent = new Intent();
        if (u != null) {
            intent.putExtra("nick", u.nick);
            intent.putExtra("name", u.getDisplayName());
            intent.putExtra("IS_GROUP", u.customName);
            activity.setResult(RESULT_OK, intent);
        } else {
            activity.setResult(RESULT_CANCELED);
        }
        activity.finish();
    }

    /**
     * The muted flag serves as the selection mark that loadUsers sets. Groups are expanded into
     * their members, so a nick can repeat: picking alice and then a group of bob and alice gives
     * ["alice","bob","alice"].
     */
    public static void finishWithSelection(MyUserListActivity activity) {
        JSONArray usersArray = new JSONArray();
        for (User u : activity.userItems) {
            if (!u.muted) continue;
            if (u.customName) {
                // a selected group contributes all of its members
                List<User> us = ChatDatabase.instance.getGroupUsers(u.nick);
                for (User uu : us) {
                    usersArray.put(uu.nick);
                }
            } else {
                usersArray.put(u.nick);
            }
        }
        // Without allowEmptySelection an empty pick shows a dialog and keeps the screen open. With
        // it, RESULT_OK is returned with no "users" extra, so callers must handle that extra being
        // absent.
        if (!activity.allowEmptySelection && usersArray.length() == 0) {
            try {
                activity.currentDialog = new AlertDialog.Builder(activity).setMessage(R.string.missing_selection_dialog_message).setPositiveButton(R.string.close, new tv.ip.my.chat.fragments.DismissClickListener(1)).create();
                // The dialog is shown only while the activity is alive, and a RuntimeException
                // from building or showing it is only logged.
                if (!activity.isActivityGone()) {
                    activity.currentDialog.show();
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            return;
        }
        Intent resultIntent = new Intent();
        if (usersArray.length() > 0) {
            resultIntent.putExtra("users", usersArray.toString());
        }
        activity.setResult(RESULT_OK, resultIntent);
        activity.finish();
    }

    /**
     * The profile is added over R.id.root and pushed on the back stack, so onBackPressed pops it
     * before closing the activity; the keyboard is hidden so it does not cover the profile.
     */
    public final void showProfile(String userId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment profileFragment = ProfileFragment.newInstance(userId, false);
        ft.add(R.id.root, profileFragment, null);
        ft.addToBackStack("profile_fragment");
        ft.commit();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(), 0);
    }

    public final void loadUsers() {
        // Each call replaces both lists and the adapter, which drops the old adapter's filter; the
        // filter is applied again at the end.
        adapterItems = new ArrayList<>();
        userItems = new ArrayList<>();
        adapter = new MyListAdapter(this, this, adapterItems);
        listView.setAdapter(adapter);

        // Filled only for type 5; its entries get rank 2, which makes loadVisibleItems skip them.
        ArrayList<User> recentConversations = new ArrayList<>();
        switch (listType) {
            // followers
            case 0: {
                userItems.addAll(ChatDatabase.instance.getFollowers());
                break;
            }
            // following
            case 1: {
                userItems.addAll(ChatDatabase.instance.getFollowing());
                break;
            }
            case 2: {
                userItems.addAll(ChatDatabase.instance.getBlockedUsers());
                break;
            }
            case 4: {
                userItems.addAll(ChatDatabase.instance.getMutualUsers());
                break;
            }
            case 5: {
                // Conversations with a locked group are left out, and a failure on one entry is
                // logged and skips only that entry.
                ArrayList<tv.ip.my.model.ConversationEntry> cs = ChatDatabase.instance.getConversations();
                for (tv.ip.my.model.ConversationEntry cm : cs) {
                    try {
                        if (cm.customName) {
                            Chat cc = ChatDatabase.instance.getGroupById(cm.targetId);
                            if (cc != null && cc.locked) {
                                continue;
                            }
                        }
                        User u = new User();
                        u.nick = cm.targetId;
                        u.name = cm.getDisplayName();
                        u.lastUpdate = cm.lastUpdate;
                        u.customName = cm.customName;
                        u.rank = 2;
                        recentConversations.add(u);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            }
            case 6: {
                // Iterates over a copy of controller.mediaUsers. excludedUserIds can be null
                // when the extra was absent.
                ArrayList<Contact> channelList = new ArrayList<>(controller.mediaUsers);
                for (Contact c: channelList) {
                    if (excludedUserIds != null && excludedUserIds.contains(c.id)) {
                        continue;
                    }
                    userItems.add(new User(c));
                }
                break;
            }
        }

        // Rank 1 marks users whose details loadVisibleItems may fetch; this is set before
        // recentConversations are merged, so those keep rank 2.
        for (User u : userItems) {
            u.rank = 1;
        }
        // An empty or null display name falls back to the nick, so every row has a name.
        for (User u : userItems) {
            if (u.getDisplayName() == null || u.getDisplayName().isEmpty()) {
                u.name = u.nick;
            }
        }

        // The sort runs before conversations are prepended, so for type 5 the recent conversations
        // stay in database order at the top.
        Collections.sort(this.userItems, new androidx.constraintlayout.solver.ListComparator(5, this));

        for (User u : userItems) {
            // Only multiple-choice mode overwrites muted: a nick found in selectedUserIds marks
            // that row as selected.
            if (multipleChoice && selectedUserIds != null) {
                u.muted = selectedUserIds.contains(u.nick);
            }
        }

        // The first entry of each section is flagged hidden before the merge; with 2 conversations
        // and 3 users, positions 0 and 2 end up flagged.
        if (listType == 5) {
            if (userItems.size() > 0) {
                userItems.get(0).hidden = true;
            }
            if (recentConversations.size() > 0) {
                recentConversations.get(0).hidden = true;
            }
            userItems.addAll(0, recentConversations);
        }
        adapterItems.addAll(userItems);
        loadOffset = 0;
        swipeRefresh.postInvalidate();
        swipeRefresh.setRefreshing(false);

        scheduleRefresh();

        // A positive visibleEnd, such as one left by scrolling, is kept. Otherwise 5 items give
        // visibleEnd 4 and 30 items give 12, so positions 0 to 12 are walked. An empty list gives
        // -1, and loadVisibleItems then does nothing.
        if (visibleEnd <= 0) {
            if (adapter.getCount() <= 12) {
                visibleEnd = adapter.getCount() - 1;
            } else {
                visibleEnd = 12;
            }
        }
        loadVisibleItems();

        pendingRefresh = false;
        // searchInput is still null on the first load from onCreate, because it is assigned
        // afterwards, so the filter applies only on later reloads.
        if (searchInput != null) {
            adapter.getFilter().filter(searchInput.getText());
            searchText = searchInput.getText().toString();
        }

    }

    /**
     * Rows that are null or not rank 1 are skipped. A row whose needsRefresh is true requests its
     * details through ResultCallback; any other row restarts the refresh timer.
     */
    public final void loadVisibleItems() {
        for (int i = visibleStart; i <= visibleEnd; ++i) {
            User u = (User) adapter.getItem(i);
            if (u == null || u.rank != 1) {
                continue;
            }
            if (u.needsRefresh()) {
                ChatController.instance.dataStore.loadUserDetails(u.nick, new ResultCallback(this, 1, u));
            } else {
                scheduleRefresh();
            }
        }
    }

    /**
     * Removing before posting collapses repeated calls: ten calls within a second still give one
     * run, one second after the last call.
     */
    public final void scheduleRefresh() {
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 1000);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String titleText = getString(R.string.users);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Every extra is read only when the intent carries extras; otherwise the field
            // defaults stay.
            listType = extras.getInt("EXTRA_TYPE", -1);
            chooseAction = extras.getBoolean("ACTION_CHOSE", false);
            multipleChoice = extras.getBoolean("ACTION_CHOSE_MULTIPLE", false);
            allowEmptySelection = extras.getBoolean("ACTION_CHOSE_MULTIPLE_ALLOW_EMPTY", false);
            selectionLimit = extras.getInt("ACTION_CHOSE_MULTIPLE_LIMIT", 0);
            limitReachedMessage = extras.getString("ACTION_CHOSE_MULTIPLE_LIMIT_REACHED_MESSAGE", "");
            selectedUserIds = extras.getStringArrayList("USERLIST");
            excludedUserIds = extras.getStringArrayList("USER_TO_REMOVE_LIST");
            String customTitle = extras.getString("EXTRA_TITLE", null);
            // A custom EXTRA_TITLE wins. Without one, types without a case, such as 6, keep the
            // generic users title.
            if (customTitle == null) {
                switch (listType) {
                    case 0: {
                        titleText = getString(R.string.followers);
                        break;
                    }
                    case 1: {
                        titleText = getString(R.string.following);
                        break;
                    }
                    case 2: {
                        titleText = getString(R.string.blocked);
                        break;
                    }
                    case 4: {
                        titleText = getString(R.string.friends);
                        break;
                    }
                    case 5: {
                        titleText = getString(R.string.forward_to);
                        break;
                    }
                }
            } else {
                titleText = customTitle;
            }
        }
        // Only a negative type finishes here, because the switch can only clear the flag.
        boolean invalidListType = listType < 0;
        // list types 0, 1, 2, 4 and 5 are lists of this screen
        switch (listType) {
            case 0:
            case 1:
            case 2:
            case 4:
            case 5: {
                invalidListType = false;
                break;
            }
        }
        if (invalidListType) {
            finish();
            return;
        }


        // The content view must be set before populateViews looks up its views.
        setContentView(R.layout.activity_user_list);

        populateViews(titleText, multipleChoice);
        loadUsers();

        // The search listener is attached after the first load, so typing can only filter an
        // adapter that already exists.
        searchInput = findViewById(R.id.search_input);
        searchInput.addTextChangedListener(new androidx.appcompat.widget.InputTextWatcher(9, this));
    }

    void populateViews(String titleText, boolean multipleChoice) {
        ((TextView) findViewById(R.id.txt_title)).setText(titleText);

        swipeRefresh = findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(new com.google.firebase.messaging.AppCallback(16, this));
        swipeRefresh.setColorSchemeResources(R.color.accentColor);
        // Pull-to-refresh is off here, so onRefresh runs only if something else triggers it.
        swipeRefresh.setEnabled(false);
        listView = findViewById(R.id.listView);
        listView.setOnItemClickListener(new androidx.appcompat.widget.ListItemClickListener(7, this));
        listView.setOnScrollListener(new androidx.appcompat.widget.ListScrollListener(2, this));

        viewAnimator = findViewById(R.id.view_animator);
        ImageButton backButton = findViewById(R.id.btn_back);
        ImageButton clearSearch = findViewById(R.id.btn_clear_search);
        ImageButton closeSearch = findViewById(R.id.btn_close_search);
        ImageButton openSearch = findViewById(R.id.btn_open_search);
        ImageButton okButton = findViewById(R.id.btn_ok);
        ImageButton okButton2 = findViewById(R.id.btn_ok2);
        FrameLayout searchViewParent = findViewById(R.id.search_view_parent);
        // In multiple-choice mode both OK buttons are shown and the search field is moved 56 dp
        // from the right edge; at density 2.0 that is a margin of 112 px.
        if (multipleChoice) {
            okButton.setVisibility(View.VISIBLE);
            okButton2.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchViewParent.getLayoutParams();
            params.rightMargin = (int)(56 * getResources().getDisplayMetrics().density);
            searchViewParent.setLayoutParams(params);
        }
        // The number passed to each MyUserListClickListener selects which action it runs.
        okButton.setOnClickListener(new MyUserListClickListener(this, 0));
        okButton2.setOnClickListener(new MyUserListClickListener(this, 1));
        openSearch.setOnClickListener(new MyUserListClickListener(this, 2));
        closeSearch.setOnClickListener(new MyUserListClickListener(this, 3));
        clearSearch.setOnClickListener(new MyUserListClickListener(this, 4));
        backButton.setOnClickListener(new MyUserListClickListener(this, 5));
    }

    @Override
    public void onResume() {
        super.onResume();
        // A controller that has a username but is not initialized closes this screen on resume.
        if (controller.username != null && !controller.initialized)
            finish();
    }

    @Override
    public void onBackPressed() {
        // An open profile fragment is popped first; the activity finishes only when the back stack
        // is empty.
        if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
            this.getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
