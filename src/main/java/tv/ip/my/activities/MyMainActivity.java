/*
 * Runs the main screen of the chat and streaming client: a tab bar whose five fragments share one
 * container, a toolbar with a search bar, a navigation drawer, a floating action menu and an
 * options menu. onCreate checks the platform, streaming and session state, and may start a fresh
 * main activity and finish. Otherwise it wires the views, restores the last tab, cleans the
 * message table, starts background work, schedules a credentials alarm, and registers a download
 * receiver and two result launchers. selectTab is the single path for switching tabs; calls made
 * while the activity is not resumed wait in pendingTab until onResume replays them. The activity
 * reaches the fragments through the MyActivityListener fields, which stay null until filled and
 * are checked at each use, and onDestroy undoes the alarm, observer and receiver set up in
 * onCreate.
 */
package tv.ip.my.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ClientListener;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.controller.TaskRunnable;
import tv.ip.my.controller.TaskRunner;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.chat.fragments.ActionListener;
import tv.ip.my.chat.fragments.ChannelListFragment;
import tv.ip.my.chat.fragments.ConversationListFragment2;
import tv.ip.my.chat.fragments.FriendsListFragment;
import tv.ip.my.chat.fragments.PhonePermissionFragment;
import tv.ip.my.chat.fragments.ProfileFragment;
import tv.ip.my.chat.fragments.RoomListFragment;
import tv.ip.my.chat.fragments.WebViewFragment;
import tv.ip.my.livedata.EventBus;
import tv.ip.my.services.CredentialsUpdateService;
import tv.ip.my.util.AppImageView;
import tv.ip.my.util.Edge;
import tv.ip.my.util.FileUtils;
import tv.ip.my.util.NavigationTabBar;
import tv.ip.myheart.MyHeartJni;

/**
 * Holds the tab, search and back-press state shared by the methods below. It also acts as the
 * ActionListener whose onAction, onRefresh and onEventReceived are called from outside this class.
 */
public class MyMainActivity extends BaseActivity
        implements ActionListener {
    public static final int DEFAULT_STATE = 0;
    /**
     * A pendingTab of NO_TAB means there is no deferred tab switch for onResume to apply.
     */
    static final int NO_TAB = 0;
    /**
     * Tab numbers start at 1. selectTab passes tab - 1 to the tab bar and stores tab - 1 in the
     * database, which matches the ordinals of TabIndex. For example, TAB_CONVERSATION (3) is
     * stored as 2, the ordinal of CHAT.
     */
    private static final int TAB_CHANNELS = 1;
    private static final int TAB_CLASSES = 2;
    private static final int TAB_CONVERSATION = 3;
    private static final int TAB_FRIENDS = 4;
    private static final int TAB_WEBVIEW = 5;

    /**
     * The view fields are looked up in onCreate after setContentView, so they are null before
     * onCreate and on each of its early-return paths.
     */
    public ViewGroup searchBar;
    public EditText searchInput;
    public Toolbar toolbar;
    public DrawerLayout drawerLayout;
    public ProfileNavigationMenu profileMenu;
    public AppImageView avatar;

    public Menu menu;
    /**
     * floatingMenu is the expanded action menu, and openFloatingMenuButton is the button that
     * opens it. updateFloatingButtons first hides all nine buttons and then shows only the ones
     * the given tab uses.
     */
    public View floatingMenu;
    public View openFloatingMenuButton;
    public View meetingButton;
    public View audioConferenceButton;
    public View videoConferenceButton;
    public View searchPeopleButton;
    public View inviteButton;
    public View newChatButton;
    public View newBroadcastButton;
    public View newGroupButton;

    /**
     * Both launchers are registered in onCreate, because result launchers must be registered
     * before the activity is started. launchUserPicker chooses one of them by its action argument.
     */
    public ActivityResultLauncher<Intent> singleChoiceLauncher;
    public ActivityResultLauncher<Intent> multiChoiceLauncher;

    public NavigationTabBar tabBar;
    /**
     * Each field is null until the matching fragment registers. onEventReceived fills
     * channelFragment, and every caller checks for null before forwarding onRefresh, onComplete,
     * onPrevious or onNext.
     */
    public MyActivityListener channelFragment;
    public MyActivityListener conversationFragment;
    public MyActivityListener classesFragment;
    public MyActivityListener friendsFragment;
    public MyActivityListener webViewFragment;

    public boolean startupDone = false;
    /**
     * The tab that is shown now. selectTab updates it only after the transaction is committed, so
     * during selectTab it still names the tab being left.
     */
    public int currentTab = TAB_CHANNELS;
    /**
     * Set by selectTab while the activity is not resumed. onResume selects this tab and then
     * resets the field to NO_TAB.
     */
    public int pendingTab = NO_TAB;
    /**
     * Bound to the looper of the thread that builds the activity, so refreshTask always runs on
     * that thread.
     */
    public final Handler uiHandler = new Handler(Looper.myLooper());
    /**
     * A single shared instance. scheduleRefresh relies on this, because removeCallbacks only
     * removes posts of this same object.
     */
    public final UnreadCountRunnable refreshTask = new UnreadCountRunnable(this);

    /**
     * These two fields implement the "back again to close" rule on the web view tab.
     * backPressCount is set to 0 when a press should warn and to 1 after the warning toast has
     * been shown.
     */
    public long lastBackPressTime = 0;
    public long backPressCount = 1;

    public final MyMainPermissionCallback connectionListener =
            new MyMainPermissionCallback(this, 0);

    public final MyMainPermissionListener notificationPermissionCallback =
            new MyMainPermissionListener(this, 1);
    /**
     * Passed to requestPermissionsDefault by onAction for READ_PHONE_STATE.
     */
    public final MyMainPermissionCallback phonePermissionCallback =
            new MyMainPermissionCallback(this, 1);

    /**
     * Observed on EventBus.bus in onCreate with this activity as lifecycle owner, and removed
     * again in onDestroy.
     */
    public final MainActivityCallback sessionObserver = new MainActivityCallback(this, 0);

    /**
     * A guest session gets a register dialog instead of a picker. For anyone else, the
     * multi-choice user list is launched and the audio-or-video choice is stored on the
     * controller.
     */
    public static void startUserSelection(final MyMainActivity activity, final boolean audioCall) {
        if (activity.controller.isGuestSession()) {
            activity.dismissDialog();
            activity.controller.showRegisterDialog(activity, activity.getString(R.string.need_register_account_dialog_title));
        } else {
            activity.launchUserPicker(2);
            activity.controller.audioCall = audioCall;
        }
    }

    /**
     * Compares against the field currentTab. Inside selectTab this is the old tab, because the
     * field is updated only at the end of that method.
     */
    private boolean isTabSelected(final int tab) {
        return currentTab == tab;
    }

    @Override
    public final ClientListener createControllerListener() {
        // The dispatcher receives this activity twice, once for each of its constructor's first
        // two arguments.
        return new CallbackDispatcher(this, this, 11);
    }

    @Override
    public final void onEventReceived(MyActivityListener event) {
        // The only place in this class where channelFragment is assigned.
        channelFragment = event;
    }

    @Override
    public final void onRefresh() {
        // Forwards the refresh request as onCancel to the friends fragment, if one has registered.
        if (friendsFragment != null) {
            friendsFragment.onCancel();
        }
    }

    /**
     * Stacks a profile over the whole screen and hides the keyboard that the search field may have
     * opened.
     */
    public final void showProfileFragment(final String user_id) {
        // The profile is shown only while this activity is not finishing.
        if (isFinishing()) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        // The fragment is added to R.id.root, the drawer layout, rather than to the tab container,
        // so it covers the tabs. The back-stack entry makes the back key remove it.
        tx.add(R.id.root, ProfileFragment.newInstance(user_id, false), null);
        tx.addToBackStack("profile_fragment");
        // commitAllowingStateLoss does not throw when the call comes after the state has been
        // saved, which a plain commit would do.
        tx.commitAllowingStateLoss();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    @Override
    public final void setFullscreen(boolean fullscreen) {
        // The base class handles the window. Here only the tab bar and toolbar are hidden or
        // shown. A hidden toolbar also makes selectTab call resetSearchBar.
        super.setFullscreen(fullscreen);
        if (fullscreen) {
            tabBar.setVisibility(View.GONE);
            toolbar.setVisibility(View.GONE);
        } else {
            toolbar.setVisibility(View.VISIBLE);
            tabBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false only when the current tab's listener field is still null. A currentTab outside
     * 1 to 5 matches no check and gives true.
     */
    public final boolean hasCurrentFragment() {
        if (isTabSelected(TAB_CHANNELS) && !(channelFragment != null)) return false;
        if (isTabSelected(TAB_CONVERSATION) && !(conversationFragment != null)) return false;
        if (isTabSelected(TAB_CLASSES) && !(classesFragment != null)) return false;
        if (isTabSelected(TAB_FRIENDS) && !(friendsFragment != null)) return false;
        //noinspection RedundantIfStatement
        if (isTabSelected(TAB_WEBVIEW) && !(webViewFragment != null)) return false;
        return true;
    }

    /**
     * Returns true only when Play services report SUCCESS. onCreate posts its delayed runnable
     * only after a true result.
     */
    public final boolean checkPlayServices() {
        // When satSupported is set, no availability check or dialog happens, and the result is
        // false.
        if (controller.settings.satSupported) return false;
        final com.google.android.gms.common.GoogleApiAvailability availability = com.google.android.gms.common.GoogleApiAvailability.getInstance();
        final int resultCode = availability.isGooglePlayServicesAvailable(this, com.google.android.gms.common.GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE);
        if (resultCode != ConnectionResult.SUCCESS) {
            // These are the user-recoverable results
            if (resultCode == ConnectionResult.SERVICE_MISSING || resultCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED || resultCode == ConnectionResult.SERVICE_DISABLED || resultCode == ConnectionResult.SERVICE_INVALID) {
                // Request code 9000 is passed with no cancel listener. Results outside the four
                // listed codes close the activity instead, and both branches return false.
                availability.getErrorDialog(this, resultCode, 9000, null).show();
            } else {
                finish();
            }
            return false;
        }
        return true;
    }

    public final void clearSearchAndRefresh() {
        // The text is reset only when non-empty, so an already empty field does not fire the text
        // watcher again.
        if (searchInput.getText().length() > 0) {
            searchInput.setText("");
        }
        // Only the fragment of the current tab is refreshed. The web view tab has no branch here.
        if (isTabSelected(TAB_CHANNELS)) {
            if (channelFragment != null) channelFragment.onRefresh();
        } else if (isTabSelected(TAB_CONVERSATION)) {
            if (conversationFragment != null) conversationFragment.onRefresh();
        } else if (isTabSelected(TAB_FRIENDS)) {
            if (friendsFragment != null) friendsFragment.onRefresh();
        } else if (isTabSelected(TAB_CLASSES)) {
            if (classesFragment != null) classesFragment.onRefresh();
        }
    }

    /**
     * Switches the visible tab in one fragment transaction. The old tab's fragment is hidden, and
     * the new one is shown if it was already added, or created and added under its tag. The method
     * then updates the floating buttons and saves the tab in settings and the database.
     */
    public final void selectTab(int tab) {
        // Before the activity is resumed, no transaction is built. The request waits in
        // pendingTab, and onResume replays it.
        if (isResumed == false) {
            pendingTab = tab;
            return;
        }

        final int skipped = tab;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        // The tab bar counts from 0, so tab 1 selects bar index 0.
        tabBar.setSelectedTab(tab - 1);

        // hide the fragment of the tab being left
        switch (androidx.compose.ui.node.IntEnum.ordinal(currentTab)) {
            // The case numbers follow the TabIndex ordinals: 0 channels, 1 classes, 2
            // conversations, 3 friends, 4 web view. Each case hides the fragment under that tab's
            // tag.
            case 0: {
                Fragment f = getSupportFragmentManager().findFragmentByTag("CHANNEL_LIST_TAG");
                if (f != null && f.isAdded()) {
                    tx.hide(f);
                }
                break;
            }
            case 1: {
                Fragment f = getSupportFragmentManager().findFragmentByTag("CLASSES_LIST_TAG");
                if (f != null && f.isAdded()) {
                    tx.hide(f);
                }
                break;
            }
            case 2: {
                Fragment f = getSupportFragmentManager().findFragmentByTag("CONVERSATION_LIST_TAG");
                if (f != null && f.isAdded()) {
                    tx.hide(f);
                }
                break;
            }
            case 3: {
                Fragment f = getSupportFragmentManager().findFragmentByTag("FRIEND_LIST_TAG");
                if (f != null && f.isAdded()) {
                    tx.hide(f);
                }
                break;
            }
            case 4: {
                Fragment f = getSupportFragmentManager().findFragmentByTag("WEBVIEW_TAG");
                if (f != null && f.isAdded()) {
                    tx.hide(f);
                }
                break;
            }
        }
        // Reselecting the current tab hides and then shows the same fragment in the same
        // transaction, so it stays visible.
        Fragment f = null;
        switch (skipped) {
            case TAB_CHANNELS: {
                f = getSupportFragmentManager().findFragmentByTag("CHANNEL_LIST_TAG");
                if (f != null && f.isAdded()) {
                    tx.show(f);
                } else {
                    tx.add(R.id.fragment_container, new ChannelListFragment(), "CHANNEL_LIST_TAG");
                }
                // onPrevious is always called on a registered listener, and onNext only when the
                // tab is reselected. Example: from channels (1), selecting 3 gives
                // conversationFragment.onPrevious only, while selecting 1 again gives
                // channelFragment.onPrevious then onNext.
                if (channelFragment != null) {
                    channelFragment.onPrevious();
                    if (isTabSelected(skipped)) channelFragment.onNext();
                }
                break;
            }
            case TAB_CONVERSATION: {
                f = getSupportFragmentManager().findFragmentByTag("CONVERSATION_LIST_TAG");
                if (f != null && f.isAdded()) {
                    tx.show(f);
                } else {
                    tx.add(R.id.fragment_container, new ConversationListFragment2(), "CONVERSATION_LIST_TAG");
                }
                if (conversationFragment != null) {
                    conversationFragment.onPrevious();
                    if (isTabSelected(skipped)) conversationFragment.onNext();
                }
                break;
            }
            case TAB_CLASSES: {
                f = getSupportFragmentManager().findFragmentByTag("CLASSES_LIST_TAG");
                if (f != null && f.isAdded()) {
                    tx.show(f);
                } else {
                    tx.add(R.id.fragment_container, RoomListFragment.newInstance(1), "CLASSES_LIST_TAG");
                }
                if (classesFragment != null) {
                    classesFragment.onPrevious();
                    if (isTabSelected(skipped)) classesFragment.onNext();
                }
                break;
            }
            case TAB_FRIENDS: {
                f = getSupportFragmentManager().findFragmentByTag("FRIEND_LIST_TAG");
                if (f != null && f.isAdded()) {
                    tx.show(f);
                } else {
                    tx.add(R.id.fragment_container, new FriendsListFragment(), "FRIEND_LIST_TAG");
                }
                if (friendsFragment != null) {
                    friendsFragment.onPrevious();
                    if (isTabSelected(skipped)) friendsFragment.onNext();
                }
                break;
            }
            case TAB_WEBVIEW: {
                f = getSupportFragmentManager().findFragmentByTag("WEBVIEW_TAG");
                if (f != null && f.isAdded()) {
                    tx.show(f);
                } else {
                    // A null webViewUrl becomes an empty string. The URL is read only when the
                    // fragment is first created, so a later change does not reach an existing
                    // fragment.
                    final String url = controller.settings.webViewUrl;
                    tx.add(R.id.fragment_container, WebViewFragment.newInstance(url != null ? url : "", true, true, true, true, true, null, 0, false, false, false, false, false), "WEBVIEW_TAG");
                }
                if (webViewFragment != null) {
                    webViewFragment.onPrevious();
                    if (isTabSelected(skipped)) webViewFragment.onNext();
                }
                break;
            }
        }

        // Allows the commit after state saving, so a tab switch replayed from onResume or called
        // late does not throw.
        tx.commitAllowingStateLoss();

        // A hidden toolbar (search or fullscreen mode) is restored through resetSearchBar, which
        // also clears the search and refreshes the new tab.
        if (toolbar.getVisibility() == View.GONE) {
            resetSearchBar();
        }
        // The tab number is passed explicitly, because the currentTab field still holds the old
        // tab at this point.
        updateFloatingButtons(skipped);
        // The tab is recorded three ways: in the field, in the settings object that onCreate
        // reads, and as tab - 1 under "last_tab_v2_key".
        currentTab = tab;
        controller.settings.lastTab = tab;
        ChatDatabase.instance.setIntegerSetting("last_tab_v2_key", tab - 1);
    }

    /**
     * Shows the phone-state permission screen over the whole layout. onResume calls this when
     * isPhoneStatePermitted returns true.
     */
    public final void showPhoneStateFragment() {
        if (isActivityGone()) return;
        // popBackStack removes the top entry, such as an open profile, before the permission
        // fragment is stacked. The pop is queued rather than run at once.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction tx = fm.beginTransaction();
        tx.add(R.id.root, new PhonePermissionFragment(), null);
        tx.addToBackStack("phone_state_fragment");
        tx.commitAllowingStateLoss();
    }

    /**
     * On the channels, conversation and classes tabs the opener is always hidden. On the friends
     * and web view tabs the given visibility is applied.
     */
    public final void updateFloatingMenuButton(final int visibility) {
        if (currentTab == TAB_CHANNELS) {
            openFloatingMenuButton.setVisibility(View.GONE);
            return;
        } else if (currentTab == TAB_CONVERSATION) {
            openFloatingMenuButton.setVisibility(View.GONE);
            return;
        } else if (currentTab == TAB_CLASSES) {
            openFloatingMenuButton.setVisibility(View.GONE);
            return;
        }
        openFloatingMenuButton.setVisibility(visibility);
    }

    /**
     * The parameter, not the field, decides which buttons appear. Every button is hidden first,
     * and only the friends tab turns the invite button and the menu opener back on, so every other
     * tab leaves all nine hidden.
     */
    public final void updateFloatingButtons(final int currentTab) {
        meetingButton.setVisibility(View.GONE);
        audioConferenceButton.setVisibility(View.GONE);
        videoConferenceButton.setVisibility(View.GONE);
        searchPeopleButton.setVisibility(View.GONE);
        inviteButton.setVisibility(View.GONE);
        newChatButton.setVisibility(View.GONE);
        newGroupButton.setVisibility(View.GONE);
        newBroadcastButton.setVisibility(View.GONE);
        openFloatingMenuButton.setVisibility(View.GONE);
        if (currentTab == TAB_CHANNELS) {
            controller.settings.getUserRoleInfoOrDefault();
        } else
        if (currentTab == TAB_FRIENDS) {
            inviteButton.setVisibility(View.VISIBLE);
            openFloatingMenuButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hooks of the legacy list fragments (tv.ip.my.fragments). The current ones register in
     * conversationFragment and friendsFragment themselves; like onChannelFragmentAttach, the
     * attach hooks keep nothing.
     */
    public void onConversationFragmentAttach(MainFragmentsInterface fragment) {
    }

    public void onFriendsFragmentAttach(MainFragmentsInterface fragment) {
    }

    /** The conversations tab reloads its list and unread counts, as scheduleRefresh does. */
    public final void setupConversationBadge() {
        scheduleRefresh(false);
    }

    /**
     * Any earlier post of refreshTask is cancelled first, so calls in quick succession collapse
     * into one run. Example: three calls with false within one second give a single run one second
     * after the last call.
     */
    public final void scheduleRefresh(final boolean immediate) {
        uiHandler.removeCallbacks(refreshTask);
        if (immediate) {
            uiHandler.post(refreshTask);
        } else {
            uiHandler.postDelayed(refreshTask, 1000);
        }
    }

    @Override
    public final void onBackPressed() {
        // Back first closes, in order, the floating menu, the search bar and the drawer, one per
        // press. Only when none of them is open does it reach the web view check and the exit
        // path.
        if (floatingMenu.getVisibility() == View.VISIBLE) {
            floatingMenu.setVisibility(View.GONE);
            return;
        }
        if (searchBar.getVisibility() == View.VISIBLE) {
            resetSearchBar();
            return;
        }
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawers();
            return;
        }
        // This rule applies only on the web view tab with a URL configured. An active web view
        // fragment consumes the press and arms the warning for a later press.
        if (controller.settings.hasWebViewUrl() && currentTab == TAB_WEBVIEW) {
            if (webViewFragment == null || !webViewFragment.isActive()) {
                long time = System.currentTimeMillis();
                // A gap of more than 2000 ms since the last warning re-arms it. Example: warned at
                // 10000, a press at 11500 exits, while a press at 13000 warns again.
                if (lastBackPressTime != 0 && time > lastBackPressTime + 2000) {
                    backPressCount = 0;
                }
                if (backPressCount == 0) {
                    Toast.makeText(this, R.string.back_again_to_close_app, Toast.LENGTH_SHORT).show();
                    ++backPressCount;
                    lastBackPressTime = time;
                    return;
                }
            } else {
                backPressCount = 0;
                return;
            }
        }

        int defaultPort = SettingsStore.DEFAULT_SERVER_PORT;
        // Leaving clears both push tokens, shuts the controller down and drops image caches. It
        // also rewrites the stored server settings from the chat server's default host and the app
        // name before the main activity is started again.
        controller.settings.setPushToken("");
        controller.settings.setSnsPushToken("");
        controller.shutdown(false);
        ChatController.clearImageCaches();
        controller.settings.userInfo.setActive(false, true);
        ChatDatabase.instance.setStringSetting("sip_server", controller.settings.serverHostDefault);
        String defaultServerAddress = String.format("https://%s-api.streaming.example", controller.settings.appName);
        ChatDatabase.instance.setStringSetting("mas_server", defaultServerAddress);

        controller.startMainActivity(this, null);
        // If finish throws, the default back handling runs instead, and the controller gets a
        // second shutdown with true.
        try {
            this.finish();
        } catch (Exception e) {
            super.onBackPressed();
            controller.shutdown(true);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        System.currentTimeMillis();
        int defaultPort = SettingsStore.DEFAULT_SERVER_PORT;
        isPersistent = true;
        // Passing null means the base class restores no saved fragments. selectTab therefore finds
        // no tagged fragment and adds fresh ones, even after recreation.
        super.onCreate(null);
        if (Boolean.TRUE.equals(Boolean.FALSE)) {
            showMissingPlatform(true);
            return;
        }
        // A native-layer failure flag of 1 shows the missing-platform screen instead of the main
        // UI.
        if (MyHeartJni.global_failure == 1) {
            showMissingPlatform(false);
            return;
        }
        // When streaming cannot start, or after refreshing credentials the session is a guest, a
        // new main activity is started and this one finishes.
        if (!controller.canStartStreaming()) {
            controller.startMainActivity(this, null);
            finish();
            return;
        }
        controller.updateStoredCredentials();
        if (controller.isGuestSession()) {
            controller.startMainActivity(this, null);
            finish();
            return;
        }

        // callState is set to 4 only on a fresh start. onResume sets it to 4 again on every
        // resume.
        if (savedInstanceState == null) {
            controller.callState = 4;
        }
        setContentView(R.layout.activity_my_main);
        // Observation is tied to this activity's lifecycle. onDestroy also removes the observer
        // explicitly.
        EventBus.bus.observe(this, sessionObserver);
        if (this.checkPlayServices()) {
            new Handler(Looper.getMainLooper()).postDelayed(new androidx.activity.PostedRunnable(18, this), 1000);
        }
        searchBar = (ViewGroup) findViewById(R.id.search_bar);
        View connectionInfo = findViewById(R.id.connecting_info);
        TextView connectionInfoText = (TextView) findViewById(R.id.connecting_info_txt);
        searchInput = (EditText) findViewById(R.id.search_input);
        // The key listener, editor-action listener and text watcher each receive this activity to
        // drive search on the current tab.
        searchInput.setOnKeyListener(new SearchKeyListener(this));
        searchInput.setOnEditorActionListener(new androidx.appcompat.widget.EditorActionListener(this, 3));
        searchInput.addTextChangedListener(new androidx.appcompat.widget.InputTextWatcher(7, this));
        toolbar = findViewById(R.id.app_bar);
        if (toolbar != null) {
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
        }
        ImageButton closeSearchButton = findViewById(R.id.btn_close_search);
        if (closeSearchButton != null) {
            closeSearchButton.setOnClickListener(new MainMenuClickListener(this, 7));
        }
        ImageButton clearButton = findViewById(R.id.btn_clear_search);
        if (clearButton != null) {
            clearButton.setOnClickListener(new MainMenuClickListener(this, 8));
        }
        drawerLayout = (DrawerLayout) findViewById(R.id.root);
        profileMenu = (ProfileNavigationMenu) findViewById(R.id.profile_navigation_menu);
        avatar = findViewById(R.id.avatar);
        avatar.setOnClickListener(new MainMenuClickListener(this, 9));
        floatingMenu = findViewById(R.id.btn_floating_action_menu);
        openFloatingMenuButton = findViewById(R.id.btn_open_floating_action_menu);
        meetingButton = findViewById(R.id.btn_meeting);
        videoConferenceButton = findViewById(R.id.btn_video_conference);
        audioConferenceButton = findViewById(R.id.btn_audio_conference);
        searchPeopleButton = findViewById(R.id.btn_search_people);
        inviteButton = findViewById(R.id.btn_invite_people);
        newChatButton = findViewById(R.id.btn_new_chat);
        newBroadcastButton = findViewById(R.id.btn_new_broadcast);
        newGroupButton = findViewById(R.id.btn_new_group);
        floatingMenu.setOnClickListener(new MainMenuClickListener(this, 10));
        openFloatingMenuButton.setOnClickListener(new MainMenuClickListener(this, 11));
        audioConferenceButton.setOnClickListener(new MainMenuClickListener(this, 12));
        meetingButton.setOnClickListener(new MainMenuClickListener(this, 0));
        videoConferenceButton.setOnClickListener(new MainMenuClickListener(this, 1));
        newChatButton.setOnClickListener(new MainMenuClickListener(this, 2));
        newBroadcastButton.setOnClickListener(new MainMenuClickListener(this, 3));
        newGroupButton.setOnClickListener(new MainMenuClickListener(this, 4));
        searchPeopleButton.setOnClickListener(new MainMenuClickListener(this, 5));
        inviteButton.setOnClickListener(new MainMenuClickListener(this, 6));

        tabBar = (NavigationTabBar) findViewById(R.id.tabs);
        tabBar.setTabLinePosition(Edge.TOP);
        // tab bar view ids: 0 channels, 2 conversations, 3 people, 4 others
        final int channelsIcon = SettingsStore.getDrawableId(R.drawable.ic_list_24dp, this, "");
        tabBar.addTab(0, -1, channelsIcon, SettingsStore.getStringByName(this, getString(R.string.nav_channels_label), ""), new MainActivityCallback(this, 1));
        tabBar.addTab(2, -1, R.drawable.ic_chat_white_24dp, getString(R.string.nav_conversation_label), new MainActivityCallback(this, 3));
        tabBar.addTab(3, -1, R.drawable.ic_people_black_24dp, getString(R.string.nav_people_label), new MainActivityCallback(this, 4));
        final int drawableInt = SettingsStore.getDrawableId(R.drawable.ic_outros_off, this, "ic_outros_off");
        final String text = SettingsStore.getStringByName(this, getString(R.string.others), "others");
        tabBar.addTab(4, -1, drawableInt, text, new MainActivityCallback(this, 5));
        // switch on the ordinal of the last selected tab
        switch (androidx.compose.ui.node.IntEnum.ordinal(controller.settings.lastTab)) {
            // Conversations are restored only when the settings are not restricted, and the web
            // view only when a URL is configured. Any other stored value opens channels.
            case 2:
                if (!controller.settings.isRestricted()) {
                    selectTab(TAB_CONVERSATION);
                } else {
                    selectTab(TAB_CHANNELS);
                }
                break;
            case 4:
                if (controller.settings.hasWebViewUrl()) {
                    selectTab(TAB_WEBVIEW);
                } else {
                    selectTab(TAB_CHANNELS);
                }
                break;
            default:
                selectTab(TAB_CHANNELS);
                break;
        }
        // The buttons are set for channels here, whatever tab was chosen above, because that tab
        // may still be waiting in pendingTab.
        updateFloatingButtons(TAB_CHANNELS);
        controller.sendPresence();
        SQLiteOpenHelper database = ChatDatabase.instance;
        // Locked on the shared database helper instance. The delete removes the private messages
        // whose notice column is 1 and whose status column is 5. An SQLite error is reported
        // rather than allowed to stop startup.
        synchronized (database) {
            SQLiteDatabase writableDatabase = database.getWritableDatabase();
            String whereClause = String.format("%s=? AND %s=?", "notice", "status");
            String[] whereArgs = {String.valueOf(1), String.valueOf(5)};
            try {
                writableDatabase.delete("my_private_message", whereClause, whereArgs);
            } catch (SQLiteException e) {
                kotlinx.coroutines.AppHelpers.reportException(e);
            }
        }
        // Each executor runs one task on its own thread. shutdown lets that task finish and then
        // lets the thread end, because no further tasks are accepted.
        ExecutorService taskExecutor = Executors.newSingleThreadExecutor();
        taskExecutor.execute(new TaskRunner(controller, 26));
        taskExecutor.shutdown();
        ExecutorService runnableExecutor = Executors.newSingleThreadExecutor();
        runnableExecutor.execute(new TaskRunnable(11, this));
        runnableExecutor.shutdown();
        resetSearchBar();
        DrawerLayout drawer = drawerLayout;
        MyMainDrawerListener drawerListener = new MyMainDrawerListener(MyMainActivity.this);
        drawer.addDrawerListener(drawerListener);
        // A JSON error while loading cached conferences is ignored, and startup continues.
        try {
            controller.conferenceManager.loadFromCache(false);
        } catch (JSONException ignored) {
        }
        Handler handler = new Handler(Looper.getMainLooper());
        // The custom logo replaces the default image only when the stored encoding decodes to a
        // bitmap.
        if (controller.settings.customEncodedLogo != null) {
            final AppCompatImageView imgViewLogo = (AppCompatImageView) findViewById(R.id.img_main_logo);
            final Bitmap image = controller.settings.getCustomLogoBitmap();
            if (image != null) {
                imgViewLogo.setImageBitmap(image);
            }
        }
        int serviceId = CredentialsUpdateService.NO_FLAGS;
        final AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        final Intent credentialsUpdateServiceIntent = new Intent(this, CredentialsUpdateService.class);
        PendingIntent pending1 = null;
        // From Android 12 on, a PendingIntent must state its mutability, so FLAG_MUTABLE is added
        // there.
        final int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE
                : PendingIntent.FLAG_UPDATE_CURRENT;
        // onDestroy rebuilds the same intent and request code with FLAG_NO_CREATE, so it finds
        // this PendingIntent and can cancel its alarm.
        pending1 = PendingIntent.getService(this, 185027632, credentialsUpdateServiceIntent, flags);

        if (pending1 != null && alarm != null) {
            long currentTime = SystemClock.elapsedRealtime();
            long interval = CredentialsUpdateService.REFRESH_INTERVAL_MS;
            // The first run is one interval from now, and runs then repeat inexactly at that
            // interval, waking the device on elapsed real time.
            alarm.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, currentTime + interval, interval, pending1);
        }
        controller.analytics.reload(false);
        IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receiver is registered with an explicit export flag. The receiver
            // stays registered until onDestroy.
            registerReceiver(pendingTask, filter, android.content.Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(pendingTask, filter);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The notification permission is requested at runtime only from API 33, the first
            // level where it exists.
            requestPermissions(new MyMainPermissionListener(this, 0), null, false, Manifest.permission.POST_NOTIFICATIONS);
        }
        singleChoiceLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new MainActivityCallback(this, 0)
        );

        multiChoiceLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new MainActivityCallback(this, 1)
        );
        System.currentTimeMillis();
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu xmenu) {
        getMenuInflater().inflate(R.menu.menu_main, xmenu);
        menu = xmenu;
        final MenuItem item = menu.findItem(R.id.menu_notifications);
        item.setIcon(menu != null && ChatDatabase.instance.hasPendingInvites()
                ? R.drawable.ic_notifications_active_white_24px
                : R.drawable.ic_notifications_white_24px);
        item.setVisible(false);
        if (controller.settings.getUserRoleInfoOrDefault().hasRealmEditRights()) {
            menu.findItem(R.id.menu_options).setVisible(true);
        } else {
            menu.findItem(R.id.menu_options).setVisible(false);
        }

        if (getString(R.string.faq_url).isEmpty()) {
            menu.findItem(R.id.menu_help).setVisible(false);
        }

        menu.findItem(R.id.menu_clear_chat_flag).setVisible(false);
        return true;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        EventBus.bus.removeObserver(sessionObserver);
        int serviceId = CredentialsUpdateService.NO_FLAGS;
        final AlarmManager alarm = (AlarmManager) getSystemService(ALARM_SERVICE);
        final Intent credentialsUpdateServiceIntent;
        credentialsUpdateServiceIntent = new Intent(this, CredentialsUpdateService.class);
        PendingIntent pending1 = null;
        // With FLAG_NO_CREATE, getService returns null when no matching PendingIntent exists, and
        // then there is nothing to cancel.
        int flags = PendingIntent.FLAG_NO_CREATE;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        pending1 = PendingIntent.getService(this, 185027632, credentialsUpdateServiceIntent, flags);
        if (pending1 != null && alarm != null) {
            alarm.cancel(pending1);
        }
        try {
            // unregisterReceiver throws when the receiver was never registered, as on onCreate's
            // early-return paths, so the exception is only printed.
            unregisterReceiver(pendingTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_change_environment) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MyMainActivity.this);
            builder.setTitle(getString(R.string.change_environment));

            ScrollView scrool = new ScrollView(MyMainActivity.this);
            LinearLayout layout = new LinearLayout(MyMainActivity.this);
            layout.setOrientation(LinearLayout.VERTICAL);
            final EditText input0 = new EditText(this);
            final EditText input1 = new EditText(this);
            final EditText input2 = new EditText(this);
            final EditText input3 = new EditText(this);
            final EditText input5 = new EditText(this);
            final EditText input6 = new EditText(this);
            final EditText input7 = new EditText(this);
            Spinner spinner = new Spinner(this, Spinner.MODE_DROPDOWN);
            ArrayList<String> items = controller.settings.roleNames;

            ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, items);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // The spinner lists controller.settings.roleNames. A stored server type of 2
            // preselects the last entry, and null, 0 or any other value preselects the first.
            // Example: three entries and type 2 give index 2.
            Long defaultSipServer = ChatDatabase.instance.getLongSetting("server_type_key");
            int sipServerIndex = 0;
            if (defaultSipServer != null && defaultSipServer.intValue() != 0) {
                sipServerIndex = (defaultSipServer.intValue() == 2) ? items.size() - 1 : 0;
            }
            spinner.setSelection(sipServerIndex);

            // The selection listener gets all seven fields and the item list so that it can fill
            // the fields for the chosen entry.
            spinner.setOnItemSelectedListener(new ServerSelectedListener(this, input0, input1, input2, input3, input5, input6, input7, items));

            input0.setInputType(InputType.TYPE_CLASS_TEXT);
            input1.setInputType(InputType.TYPE_CLASS_TEXT);
            input2.setInputType(InputType.TYPE_CLASS_TEXT);
            input3.setInputType(InputType.TYPE_CLASS_TEXT);
            input5.setInputType(InputType.TYPE_CLASS_TEXT);
            input6.setInputType(InputType.TYPE_CLASS_TEXT);
            input7.setInputType(InputType.TYPE_CLASS_TEXT);

            // Margins are given in dp and converted to pixels. Example: at density 2.0, 3 dp
            // becomes 6 px and 24 dp becomes 48 px.
            float pixelScale = getResources().getDisplayMetrics().density;
            int px1 = (int) (3 * pixelScale);
            int px2 = (int) (24 * pixelScale);

            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(px2, px1, px2, px1);
            spinner.setLayoutParams(lp);
            input0.setLayoutParams(lp);
            input1.setLayoutParams(lp);
            input2.setLayoutParams(lp);
            input3.setLayoutParams(lp);
            input5.setLayoutParams(lp);
            input6.setLayoutParams(lp);
            input7.setLayoutParams(lp);

            LinearLayout.LayoutParams inputLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            px1 = (int) (6 * pixelScale);
            // The -10 dp bottom margin on labels pulls each following input field up against its
            // label.
            inputLp.setMargins(px2, px1, px2, (int) (pixelScale * -10));
            TextView tv1 = new TextView(this);
            tv1.setText(String.format("%s :", getString(R.string.select_environment)));
            layout.addView(tv1, lp);
            layout.addView(spinner, lp);

            TextView tv2 = new TextView(this);
            tv2.setText(String.format("%s :", getString(R.string.sip_server)));
            layout.addView(tv2, inputLp);
            layout.addView(input0, lp);
            input0.setEnabled(true);

            TextView tv22 = new TextView(this);
            tv22.setText(String.format("%s :", getString(R.string.sip_server_port)));
            layout.addView(tv22, inputLp);
            layout.addView(input1, lp);
            input1.setEnabled(true);

            TextView tv3 = new TextView(this);
            tv3.setText(String.format("%s :", getString(R.string.mas_server)));
            layout.addView(tv3, inputLp);
            layout.addView(input2, lp);

            TextView tv5 = new TextView(this);
            tv5.setText(String.format("%s :", getString(R.string.quiz_server)));
            layout.addView(tv5, inputLp);
            layout.addView(input3, lp);

            TextView tv6 = new TextView(this);
            tv6.setText(String.format("%s :", getString(R.string.content_server)));
            layout.addView(tv6, inputLp);
            layout.addView(input5, lp);

            TextView tv7 = new TextView(this);
            tv7.setText("CSS nick");
            layout.addView(tv7, inputLp);
            layout.addView(input6, lp);

            TextView tv8 = new TextView(this);
            tv8.setText("PPCS nick");
            layout.addView(tv8, inputLp);
            layout.addView(input7, lp);

            scrool.addView(layout);
            builder.setView(scrool);
            // Apply passes the seven fields in on-screen order: SIP server, SIP port, MAS server,
            // quiz server, content server, CSS nick and PPCS nick.
            builder.setPositiveButton(getString(R.string.apply), new ServerSettingsClickListener(this, input0, input1, input2, input3, input5, input6, input7));
            builder.setNegativeButton(getString(R.string.cancel), new DialogButtonListener(this, 0));

            builder.show();
        } else if (id == R.id.menu_notifications) {
            startActivity(new Intent(this, MyNotificationListActivity.class));
        } else if (id == R.id.menu_about) {
            long versionCode = FileUtils.getVersionCode(this);
            String versionStr = getResources().getString(R.string.version);
            final String deviceTag = controller.settings.deviceTag;
            final String build = MyHeartJni.platform;
            // Builds the text "<version label>: <device tag> revision: <version code>
            // [<platform>]" and keeps the dialog in currentDialog.
            String about = String.format("%s: %s revision: %d", versionStr, deviceTag, Long.valueOf(versionCode))
                    .concat(" [").concat(build).concat("]");
            currentDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.about)
                    .setMessage(about)
                    .setPositiveButton(android.R.string.ok, new AlertButtonListener(4, this))
                    .show();
        } else if (id == R.id.menu_clear_chat_flag) {
            // Deleting this setting clears the flag it stored. The menu item is hidden in
            // onCreateOptionsMenu.
            ChatDatabase.instance.deleteSetting("GLOBAL_DB_CLEAR_FORBIDDEN_MESSAGES_KEY");
        } else if (id == R.id.menu_help) {
            final String target = getString(R.string.faq_url);
            if (!target.isEmpty()) {
                // The FAQ page opens in the in-app web view, with the app's common domains added
                // to its whitelist.
                final Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("HREF", target);
                intent.putExtra("FORCE_OPEN_IN_WEBVIEW_IF_WHITELISTED", true);
                intent.putStringArrayListExtra("ADDITIONAL_WHITE_LIST_DOMAINS", controller.settings.getAppCommonDomains());
                startActivity(intent);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The menu is null until onCreateOptionsMenu has run, so the first resume skips this
        // block.
        if (menu != null) {
            if (controller.settings.getUserRoleInfoOrDefault().hasRealmEditRights()) {
                menu.findItem(R.id.menu_options).setVisible(true);
            } else {
                menu.findItem(R.id.menu_options).setVisible(false);
            }
            MenuItem item = menu.findItem(R.id.menu_notifications);
            item.setIcon(ChatDatabase.instance.hasPendingInvites()
                    ? R.drawable.ic_notifications_active_white_24px
                    : R.drawable.ic_notifications_white_24px);
            item.setVisible(false);
        }
        controller.getCurrentLicensing();
        controller.callState = 4;
        scheduleRefresh(true);
        // Replays a tab switch that selectTab deferred while the activity was not resumed,
        // including the one from onCreate if it was deferred.
        if (pendingTab != NO_TAB) {
            selectTab(pendingTab);
            pendingTab = NO_TAB;
        }
        // Restricted settings get no message polling and no conversations tab.
        if (!controller.settings.isRestricted()) {
            controller.startMessagePolling(false);
        }
        // The people tab is always hidden. Bar ids 1 and 2 are hidden or shown by the restriction
        // rule below.
        tabBar.hideTab(3);
        if (controller.settings.isRestricted()) {
            tabBar.hideTab(2);
        } else {
            View conversationTab = tabBar.tabsContainer.findViewById(2);
            if (conversationTab != null) {
                conversationTab.setVisibility(View.VISIBLE);
            }
        }
        tabBar.hideTab(1);
        // Without a web view URL, the others tab is hidden, and if it was the current tab the view
        // moves to channels.
        if (!controller.settings.hasWebViewUrl()) {
            tabBar.hideTab(4);
            if (androidx.compose.ui.node.IntEnum.same(currentTab, TAB_WEBVIEW)) {
                selectTab(TAB_CHANNELS);
            }
        } else {
            View othersTab = tabBar.tabsContainer.findViewById(4);
            if (othersTab != null) {
                othersTab.setVisibility(View.VISIBLE);
            }
        }
        if (controller.isPhoneStatePermitted()) {
            showPhoneStateFragment();
        }
        avatar.setImageStringUri(controller.settings.getUserThumbUrl(controller.getOwnNick()));
        ProfileNavigationMenu navigationMenu = profileMenu;
        // The drawer avatar is reloaded only when the settings are not read-only. The nickname and
        // name are refreshed in every case.
        if (!navigationMenu.appController.settings.isReadOnly()) {
            ChatController menuController = navigationMenu.appController;
            navigationMenu.avatarView.setImageURI(Uri.parse(menuController.settings.getUserThumbUrl(menuController.getOwnNick())));
        }
        navigationMenu.nicknameText.setText(navigationMenu.appController.getOwnNick());
        navigationMenu.nameText.setText(navigationMenu.appController.settings.userInfo.userName);
        System.currentTimeMillis();
        // The field is passed, so the buttons match the tab actually shown after any pending
        // switch above.
        updateFloatingButtons(currentTab);
    }

    /**
     * Leaves search mode. It restores the toolbar and the floating opener, empties the query
     * (which refreshes the current tab), hides the keyboard and then tells the current tab's
     * fragment via onComplete.
     */
    public final void resetSearchBar() {
        // The opener becomes visible only on the friends and web view tabs. On the other tabs
        // updateFloatingMenuButton keeps it hidden.
        updateFloatingMenuButton(View.VISIBLE);
        searchBar.setVisibility(View.GONE);
        toolbar.setVisibility(View.VISIBLE);
        clearSearchAndRefresh();
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
        if (isTabSelected(TAB_CHANNELS)) {
            if (channelFragment != null) channelFragment.onComplete();
        } else if (isTabSelected(TAB_CONVERSATION)) {
            if (conversationFragment != null) conversationFragment.onComplete();
        } else if (isTabSelected(TAB_FRIENDS)) {
            if (friendsFragment != null) friendsFragment.onComplete();
        } else if (isTabSelected(TAB_CLASSES)) {
            if (classesFragment != null) classesFragment.onComplete();
        }
    }

    /**
     * Opens the user list for a choice. An action of 2 asks for multiple users through
     * multiChoiceLauncher, and any other value asks for one user through singleChoiceLauncher.
     * Either launcher is null if onCreate returned early.
     */
    public final void launchUserPicker(final int action) {
        Intent intent = new Intent(this, MyUserListActivity.class);

        intent.putExtra("EXTRA_TYPE", 1);

        ActivityResultLauncher<Intent> launcher;
        if (action == 2) {
            intent.putExtra("ACTION_CHOSE_MULTIPLE", true);
            launcher = multiChoiceLauncher;
        } else {
            intent.putExtra("ACTION_CHOSE", true);
            launcher = singleChoiceLauncher;
        }
        launcher.launch(intent);
    }

    @Override
    public final void onAction() {
        // The result goes to phonePermissionCallback, which was built with this activity.
        requestPermissionsDefault(phonePermissionCallback, Manifest.permission.READ_PHONE_STATE);
    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int orientation = newConfig.orientation;
    }

    /**
     * The main tabs in tab-bar order; the ordinal is the value passed as EXTRA_TAB (tab - 1).
     */
    public enum TabIndex {
        CHANNELS, CLASSES, CHAT, FRIENDS, WEBVIEW
    }

    /**
     * Implemented by the legacy list fragments (channels, conversations, friends) that attach to
     * the main screen.
     */
    public interface MainFragmentsInterface {
        void applyFilter(CharSequence text, boolean showLoadingMessage);

        void applyRefreshing(boolean refreshing, boolean channelList);

        void clearSearch();

        void closeCategoryFilter();

        void onChannelListLoaded(boolean loaded);

        void onSelected();

        void refreshView();

        void scrollTop();

        void searchBarClosed();

        void searchBarOpened();

        void updateConversation(tv.ip.my.util.NotificationParams notificationParams);

        void updateConversationStatus(tv.ip.my.util.NotificationParams notificationParams);

        void updateConversationStatus(long userId, int tag, boolean isGroup);

        void updateFriends(tv.ip.my.util.NotificationParams notificationParams);
    }
}
