/*
 * Shows a list of users in a ListView with pull-to-refresh, a bottom progress bar and a text
 * filter, and registers itself on the hosting main activity. Callbacks from the activity listener
 * interface drive it: showText and onComplete go to applyFilter, which either filters the adapter
 * or clears the search state and schedules a reload 250 ms later. Reloads run as
 * ChannelListRefreshRunnable instances posted on handlers; onCancel debounces reloadRunnable to
 * one pending post. The friends list and the isSearching flag are shared across these paths, and
 * isSearching stops onRetry from reloading during a search. markSectionHeaders marks the first
 * user of each rank group.
 */
package tv.ip.my.chat.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.ListItemClickListener;
import androidx.appcompat.widget.ListScrollListener;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.crashlytics.internal.common.j;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.ip.box.R;
import tv.ip.my.activities.MyActivityListener;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.activities.ResponseHandler;
import tv.ip.my.livedata.EventBus;
import tv.ip.my.model.User;

public class FriendsListFragment extends androidx.fragment.app.Fragment implements MyActivityListener {

    public static final int INITIAL_PAGE = 0;
    public ProgressBar progressBar;
    public ChatListAdapter adapter;
    /**
     * Users currently in the list; onDismiss and onRefresh clear it and notify the adapter.
     */
    public List friends;
    public ArrayList filteredFriends;
    public ArrayList searchResults;
    public ArrayList pendingFriends;
    public ArrayList pendingSearchResults;
    /**
     * Last text passed to applyFilter; onRefresh sets it back to empty.
     */
    public String filterText;
    public ListView listView;
    public SwipeRefreshLayout swipeRefresh;
    public ResponseHandler dataLoader;
    /**
     * True while the filter text is non-empty; onRetry checks it to skip reloads.
     */
    public boolean isSearching = false;
    public int pageCount = 0;
    public int pageOffset = 0;
    /**
     * Both handlers are bound to the looper of the thread that creates the fragment; this one is
     * used only to cancel filterRunnable.
     */
    public final Handler handler = new Handler(Looper.myLooper());
    public int retryCount = 0;
    public boolean autoLoadEnabled = true;
    public final Handler delayHandler = new Handler(Looper.myLooper());
    /**
     * Kept as single instances so removeCallbacks can find and cancel the exact runnable that was
     * posted.
     */
    public final ChannelListRefreshRunnable reloadRunnable = new ChannelListRefreshRunnable(this, 1);
    public final ChannelListRefreshRunnable filterRunnable = new ChannelListRefreshRunnable(this, 2);

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        try {
            ((MyMainActivity) context).friendsFragment = this;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);
        friends = new ArrayList();
        filteredFriends = new ArrayList();
        searchResults = new ArrayList();
        pendingFriends = new ArrayList();
        pendingSearchResults = new ArrayList();
        // Created in onCreate so the adapter exists before onCreateView binds it to the list.
        adapter = new ChatListAdapter(this, 0);
        dataLoader = new ResponseHandler(25, this);
    }
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_friends_list, container, false);
        progressBar = view.findViewById(R.id.progress_bottom);
        listView = view.findViewById(R.id.list_view);
        // Registers the fragment as the context-menu listener for long presses on list rows.
        listView.setOnCreateContextMenuListener(this);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new ListScrollListener(7, this));
        swipeRefresh = view.findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(new j(25, this));
        swipeRefresh.setColorSchemeResources(R.color.accentColor);
        listView.setOnItemClickListener(new ListItemClickListener(10, this));
        return view;
    }
    @Override
    public final void onResume() {
        super.onResume();
        // Every resume schedules a reload after a 250 ms delay.
        scheduleFilterRetry();
    }
    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_search) {
            Bundle extras = new Bundle();
            extras.putInt("EXTRA_ACTION", 1);
            // Opens the search bar by posting action 1 on the SEARCH_BAR_ACTIONS channel;
            // returning false leaves the item unconsumed.
            EventBus.post("SEARCH_BAR_ACTIONS", extras);
        }
        return false;
    }
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_friends_list_fragment, menu);
    }
    @Override
    public final void onNext() {
        // Jumps to the top only when there are search results.
        if (!searchResults.isEmpty()) {
            ListView list = this.listView;
            if (list != null) {
                list.setSelection(0);
            }
        }

    }
    @Override
    public final void onPrevious() {
    }
    @Override
    public final void onStart() {
        super.onStart();
    }
    @Override
    public final void onStop() {
        super.onStop();
    }
    @Override
    public final boolean isActive() {
        return false;
    }
    @Override
    public final void onComplete() {
        // Finishing a search clears the filter and, through applyFilter, schedules a reload.
        applyFilter("");
    }
    @Override
    public final void onCancel() {
        // Removing before posting debounces: several onCancel calls within 1 s lead to a single
        // run, one second after the last call.
        delayHandler.removeCallbacks(reloadRunnable);
        delayHandler.postDelayed(reloadRunnable, 1000L);
    }
    @Override
    public final void showText(CharSequence text, boolean exactMatch) {
        // The exactMatch flag is ignored; the text alone drives filtering.
        applyFilter(text);
    }
    @Override
    public final void onProgress(int total, long totalBytes) {
    }
    @Override
    public final void onRetry() {
        if (this.isSearching) {
            return;
        }
        scheduleFilterRetry();
    }
    @Override
    public final void setVisibilityState(boolean visible, boolean animate) {
    }
    @Override
    public final void onReset() {
    }
    @Override
    public final void onDismiss() {
        friends.clear();
        adapter.notifyDataSetChanged();
    }
    @Override
    public final void onShow() {
    }
    @Override
    public final void onClose() {
    }
    @Override
    public final void onRefresh() {
        // Clears the filter text and the shown users only; this method does not start a reload
        // itself.
        filterText = "";
        friends.clear();
        adapter.notifyDataSetChanged();
    }
    
    public final void scheduleFilterRetry() {
        try {
            // Each call posts a new runnable on a new handler, so repeated calls are not merged
            // and each one runs. Failures, such as a thread without a looper, are only printed.
            new Handler(Looper.myLooper()).postDelayed(new ChannelListRefreshRunnable(this, 0), 250L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public final void applyFilter(CharSequence text) {
        filterText = text.toString();
        // Empty text leaves search mode: it turns swipe refresh back on, hides the progress bar,
        // schedules a reload and drops both pending lists.
        if (text.length() <= 0) {
            swipeRefresh.setEnabled(true);
            isSearching = false;
            progressBar.setVisibility(View.GONE);
            scheduleFilterRetry();
            pendingFriends.clear();
            pendingSearchResults.clear();
        } else {
            // During a search, pull-to-refresh is turned off and auto-loading stops so a reload
            // cannot replace the filtered rows.
            swipeRefresh.setEnabled(false);
            isSearching = true;
            autoLoadEnabled = false;
            ChatListAdapter listAdapter = adapter;
            if (listAdapter != null) {
                listAdapter.getFilter().filter(text);
            }
            // Cancels any queued filterRunnable so it cannot run on top of the new filter.
            handler.removeCallbacks(filterRunnable);
        }
    }
    
    // Flags the first user of each rank group; all other users are cleared.
    public final void markSectionHeaders() {
        Iterator it = friends.iterator();
        boolean foundAdmin = false;
        boolean foundGuest = false;
        boolean foundUser = false;
        boolean foundBot = false;
        // Example with ranks in list order 1, 1, 3 guest, 3, 3, 4, 4: hidden becomes true, false,
        // true, true, false, true, false, so the flag marks the first user that is not rank 3 or
        // 4, the first rank-3 guest, the first rank-3 non-guest and the first rank 4. The result
        // depends on list order.
        while (it.hasNext()) {
            User user = (User) it.next();
            if (foundAdmin || user.rank == 3 || user.rank == 4) {
                if (foundGuest || user.rank != 3 || !user.guest) {
                    if (foundUser || user.rank != 3 || user.guest) {
                        if (foundBot || user.rank != 4) {
                            user.hidden = false;
                        } else {
                            user.hidden = true;
                            foundBot = true;
                        }
                    } else {
                        user.hidden = true;
                        foundUser = true;
                    }
                } else {
                    user.hidden = true;
                    foundGuest = true;
                }
            } else {
                user.hidden = true;
                foundAdmin = true;
            }
        }
    }
}
