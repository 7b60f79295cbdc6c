/*
 * Shows a list of channels from the app controller's channel list model, with a horizontal
 * category bar above it, a category header when a category filter is active, and search support.
 * Loads are started on the controller with loadChannelListHome or loadChannelListNextPage. The
 * host then calls onChannelListLoaded, which copies the model list into channelList, counts the
 * leading featured entries to pick a TV column count, marks section headers, and posts
 * notifyDataSetChanged to the main looper. The adapter renders each item as a card row or a simple
 * row, and binding the last item asks for the next page through onBottom. While the search bar is
 * open, the previous list is parked in tempList and restored when it closes. Category picking goes
 * through a local broadcast, a filter activity started with request code 100, and
 * onActivityResult.
 */
package tv.ip.my.fragments;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import tv.ip.my.R;
import tv.ip.my.activities.MyBaseActivity;
import tv.ip.my.activities.MyChannelCategoryFilterActivity;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.channelLists.ChannelListController;
import tv.ip.my.channelLists.ChannelListModel;
import tv.ip.my.controller.AppController;
import tv.ip.my.controller.AppSettings;
import tv.ip.my.database.MyDatabaseHelper;
import tv.ip.my.fragments.channelFragment.ChannelCategoryAdapter;
import tv.ip.my.model.ChannelDescription;
import tv.ip.my.model.Invite;
import tv.ip.my.model.chatAttachments.ChannelCategory;
import tv.ip.my.util.ChatUtils;
import tv.ip.my.util.Logger;
import tv.ip.my.util.NotificationParams;

/**
 * Implements the host's main-fragment callbacks, so load notifications, search bar events and
 * filter text arrive from the activity rather than being pulled. The adapter is an inner class and
 * reads channelList, COLUMNS_COUNT and the featured image size directly from this fragment.
 */
public class ChannelListFragment extends MyBaseFragment implements MyMainActivity.MainFragmentsInterface {
    private static final String TAG = "ChannelListFragment";
    private ChannelListController channelListController;
    /**
     * Taken from the IS_FAVORITE argument; when true, onCreateView starts the swipe spinner before
     * any data arrives.
     */
    private boolean isFavorite = false;
    private RecyclerView listView;
    /**
     * Backing list of the adapter. It is replaced by a fresh copy of the model list on each load,
     * so later changes in the model appear only after the next copy.
     */
    private List<ChannelDescription> channelList;
    private RecyclerView.Adapter adp;
    private RecyclerView.OnScrollListener onScrollListener;
    /**
     * True after the filter activity returns a non-empty category. While true, the named category
     * header is shown instead of the horizontal selector.
     */
    private boolean showCategoryFilter = false;
    private boolean isSearchBarOpened = false;
    private SwipeRefreshLayout swipeContainer;
    private GridLayoutManager mLayoutManager;
    private LinearLayoutManager categoryLayoutManager;
    private List<ChannelCategory> categoryList = new ArrayList<>();
    private RecyclerView.Adapter categoryAdapter;
    private ProgressBar mProgressBottom;

    private View categoryHeader;
    private View categorySelector;
    private ImageButton btnCloseCategory;
    private TextView txtCategoryName;
    private RecyclerView categoryRecyclerView;

    /**
     * Category id saved when the filter activity is opened; closeCategoryFilter selects it again.
     */
    private String lastCategory = "";
    /**
     * Index of the last item for which onBottom already ran. It is reset to 0 by refresh and
     * search so that the same bottom position can request a page again.
     */
    private int preLast = 0;
    /**
     * Grid span count. It starts at 1 and only setColumnSize changes it, which it does only on TV.
     */
    private int COLUMNS_COUNT = 1;
    /**
     * Pixel size of card row featured images, recomputed whenever the column count is set.
     */
    private int featuredImageHeight;
    private int featuredImageWidth;
    Menu mMenu = null;

    //search
    List<ChannelDescription> tempList = new ArrayList<>();
    /**
     * Set when a search request starts and cleared when a load arrives; while set, onBottom does
     * not ask for more pages.
     */
    private boolean loadingChannels = false;
    private String searchFilter = "";
    /**
     * Bound to the looper of the thread that creates the fragment; it carries the search request
     * so a new keystroke can cancel a pending one.
     */
    private Handler searchHandler = new Handler();
    /**
     * Runs one search. It resets paging, asks the controller for the "search" list, and only if
     * the request was accepted shows the spinner and repaints from the current model through
     * applyRefreshing(true, true).
     */
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            preLast = 0;
            if(mAppController.loadChannelListHome(searchFilter, "search")) {
                applyRefreshing(true, true);
                loadingChannels = true;
            }
        }
    };
    /**
     * Polls until the controller has categories; see the runnable built in onCreate.
     */
    private Handler loadCategoryHandler;
    private Runnable loadCategoryRunnable;
    /**
     * Main-looper handler used for adapter notifications and category bar scroll retries. It stays
     * null if no activity exists in onCreate, and then postAndNotifyAdapter does nothing.
     */
    private Handler notifyAdapterHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to be called, which installs the search and refresh
        // actions.
        setHasOptionsMenu(true);
        if (AppController.DEBUG)
            Log.d(TAG, "onCreate");

        if(getArguments() != null && getArguments().containsKey("IS_FAVORITE")){
            isFavorite = getArguments().getBoolean("IS_FAVORITE");
        } else {
            isFavorite = false;
        }
        channelListController = mAppController.getChannelListController();
        // Registered here and unregistered in onDestroy. A broadcast on this action opens the
        // category filter activity.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(openChannelCategoryFilterActivity,
                new IntentFilter("OPEN_CHANNEL_CATEGORY_FILTER_ACTIVITY"));
        loadCategoryHandler = new Handler();
        // Checks every 300 ms until the controller holds more than two categories, then copies
        // them into the bar, redraws it and requests the home list. The removeCallbacks at its
        // start drops any other queued copy, so at most one poll is pending.
        loadCategoryRunnable = new Runnable() {
            @Override
            public void run() {
                loadCategoryHandler.removeCallbacks(loadCategoryRunnable);
                if (mAppController.getChannelCategories().size() > 2) {
                    categoryList.clear();
                    categoryList.addAll(mAppController.getChannelCategories());
                    postAndNotifyAdapter(notifyAdapterHandler, categoryRecyclerView, categoryAdapter);
                    mAppController.loadChannelListHome();
                } else
                    loadCategoryHandler.postDelayed(loadCategoryRunnable, 300);
            }
        };
        // Uses the activity's main looper, so notifications posted from background callbacks still
        // run on the UI thread.
        if(getActivity() != null)
            notifyAdapterHandler = new Handler(getActivity().getMainLooper());

        // clear filter
        searchFilter = "";
        // Clears any filter left from earlier, so the first load is unfiltered.
        mAppController.setChannelFilter(searchFilter);

        // A local variable that hides the field of the same name; the field is left unchanged. A
        // saved category is kept only if it still exists and is primary. Otherwise the featured
        // category is used, for example when the saved id now maps to a non-primary category.
        String lastCategory = mAppController.getAppSettings().getLastChannelCategory();
        if(lastCategory == null)
            lastCategory = mAppController.getFeaturedChannelCategoryId();
        else {
            ChannelCategory category = mAppController.getChannelCategory(lastCategory);
            if(category == null || !category.isPrimary())
                lastCategory = mAppController.getFeaturedChannelCategoryId();
        }
        mAppController.setSelectedChannelCategoryId(lastCategory);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (AppController.DEBUG)
            Log.d(TAG, "onCreateView");
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_channel_list, container, false);

        listView = (RecyclerView) rootView.findViewById(R.id.list_view);
        mProgressBottom = (ProgressBar) rootView.findViewById(R.id.progress_bottom);

        swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                preLast = 0;
                mAppController.getChannelListController().clearChannelList(mAppController.getSelectedChannelCategoryId());
                if(!mAppController.loadChannelListHome(searchFilter)) {
                    swipeContainer.setRefreshing(false);
                }
            }
        });

        // The category bar scrolls horizontally and shares categoryList with its adapter, so
        // filling that list and notifying is enough to update it.
        categoryLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        categoryRecyclerView = (RecyclerView) rootView.findViewById(R.id.category_recycler);
        categoryAdapter = new ChannelCategoryAdapter(getContext(), categoryList);
        categoryRecyclerView.setAdapter(categoryAdapter);
        categoryRecyclerView.setLayoutManager(categoryLayoutManager);

        categoryHeader = rootView.findViewById(R.id.category_header);
        categorySelector = rootView.findViewById(R.id.category_selector);
        btnCloseCategory = (ImageButton) rootView.findViewById(R.id.btn_category_close);
        txtCategoryName = (TextView) rootView.findViewById(R.id.txt_category_name);
        btnCloseCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCategoryFilter();
            }
        });
        // Configure the refreshing colors
        swipeContainer.setColorSchemeResources(R.color.accentColor);

        channelList = new ArrayList<ChannelDescription>();

        mLayoutManager = new GridLayoutManager(getContext(), COLUMNS_COUNT);
        // Card rows (type 1) take one span, and simple rows (type 0) take the full row. With 2
        // columns, two cards sit side by side while section rows still stretch across.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adp.getItemViewType(position);
                switch (viewType) {
                    case 1:
                        return 1;
                    case 0:
                        return COLUMNS_COUNT;
                }
                return -1;
            }
        });
        listView.setLayoutManager(mLayoutManager);
        // The adapter reads channelList from the fragment on every call, so replacing the list and
        // posting a notify is how the grid is updated.
        adp = new ChannelListAdapter();
        listView.setAdapter(adp);
        // On TV, the list does not take part in nested scrolling with its parent.
        if(AppSettings.IsTv())
            listView.setNestedScrollingEnabled(false);

        // When scrolling stops, the first fully visible position is stored in the model;
        // applyRefreshing scrolls back to it after a repaint.
        onScrollListener = new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final RecyclerView view, final int scrollState) {
                super.onScrollStateChanged(view, scrollState);
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    channelListController.getChannelListModel().setLastPosition(mLayoutManager.findFirstCompletelyVisibleItemPosition());
                }
            }
        };

        if(isFavorite)
            swipeContainer.setRefreshing(true);
        // Column width is the screen width minus two card margins, divided by the columns, and the
        // image height is that width divided by 3.2143. For a 1080 px screen, a 16 px margin and
        // one column: (1080 - 32) / 1 = 1048, and 1048 / 3.2143 rounds to 326.
        float cardMargin = getResources().getDimension(R.dimen.card_margin);
        float colWidth = (getResources().getDisplayMetrics().widthPixels - (cardMargin*2))/(float)COLUMNS_COUNT;
        featuredImageHeight = Math.round(colWidth / 3.2143f);
        featuredImageWidth = Math.round(colWidth);
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(AppController.DEBUG)
            Log.d(TAG, "onAttach");
        // Registers this fragment with a MyBaseActivity host. Any other host only prints the cast
        // failure, and the fragment still attaches.
        try {
            MyBaseActivity mainActivity = (MyBaseActivity) context;
            mainActivity.onChannelFragmentAttach(this);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(AppController.DEBUG)
            Log.d(TAG, "onResume");
        // Added here and removed in onPause, so position tracking runs only while the fragment is
        // visible.
        listView.addOnScrollListener(onScrollListener);
        refreshView();

        // Paints whatever the model already holds before any new request is made, so the list is
        // not blank while loading.
        loadChannelList();

        // If categories are ready, the bar is filled once and scrolled to the selected category;
        // otherwise the 300 ms poll is restarted.
        if (mAppController.getChannelCategories().size() > 2) {
            if (categoryList.isEmpty()) {
                categoryList.addAll(mAppController.getChannelCategories());
                postAndNotifyAdapter(notifyAdapterHandler, categoryRecyclerView, categoryAdapter);
            }
            scrollCategoryRecyclerViewToPosition(mAppController.getSelectedChannelCategoryIndex());
        } else {
            loadCategoryHandler.removeCallbacks(loadCategoryRunnable);
            loadCategoryHandler.postDelayed(loadCategoryRunnable, 300);
        }
        // In search mode with an empty filter there is nothing to search, so no request is made.
        // Otherwise the home list is requested, and the spinner shows only if the request was
        // accepted.
        if (!(mAppController.getSelectedChannelCategoryId().equalsIgnoreCase("search")
                && searchFilter.isEmpty())) {
            if (mAppController.loadChannelListHome(searchFilter))
                swipeContainer.setRefreshing(true);
        }
        // apply setting for slow vs fast connection
        if (mAppController.getAppSettings().optimizedForSatelliteNetwork()) {
            categorySelector.setEnabled(false);
            hideCategorySelector();
            try {
                mMenu.findItem(R.id.menu_refresh).setVisible(true);
            } catch (Exception ignore) {
            }
        } else {
            // show category filter if not opened
            if (isSearchBarOpened)
                hideCategorySelector();
            else if (categoryHeader.getVisibility() == View.VISIBLE)
                hideCategorySelector();
            else
                showCategorySelector();
            // The enabled state of the selector is what the other methods check to tell whether
            // satellite mode is off.
            categorySelector.setEnabled(true);

            try {
                mMenu.findItem(R.id.menu_refresh).setVisible(false);
            } catch (Exception ignore) {
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the scroll listener added in onResume and saves the current position in case the
        // view is torn down before the list goes idle.
        listView.clearOnScrollListeners();
        channelListController.getChannelListModel().setLastPosition(mLayoutManager.findFirstCompletelyVisibleItemPosition());
    }

    private void showCategorySelector() {
        categorySelector.setVisibility(View.VISIBLE);
    }

    private void hideCategorySelector() {
        categorySelector.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(openChannelCategoryFilterActivity);
    }

    /**
     * Returns a copy, so clearing the fragment's list in search or clearSearch leaves the model's
     * data in place.
     */
    private List<ChannelDescription> getChannelList(){
        return new ArrayList<ChannelDescription>(channelListController.getChannelListModel().getChannelList());
    }

    /**
     * Resets the view to an unfiltered empty state. The selector comes back only when satellite
     * mode has not disabled it.
     */
    public void clearChannelList(){
        channelList.clear();
        mProgressBottom.setVisibility(View.GONE);
        categoryHeader.setVisibility(View.GONE);
        // show category selector if not disabled
        if (categorySelector.isEnabled())
            showCategorySelector();
        showCategoryFilter = false;
        postAndNotifyAdapter(notifyAdapterHandler, listView, adp);
    }

    /**
     * With the search bar open and no text, the list stays empty rather than showing the model's
     * list. The loop counts featured items only up to the first one without an image. For images
     * on items 1, 2 and 4 but not 3, the count is 2, which allows two columns on TV. Any exception
     * is printed, and the UI is left as it was.
     */
    private void loadChannelList() {
        if(isSearchBarOpened && searchFilter.isEmpty())
            return;

        try {
            channelList = getChannelList();
            int number = 0;
            for (ChannelDescription channelDescription : channelList) {
                if (channelDescription.getFeaturedImageUrl() != null && !channelDescription.getFeaturedImageUrl().isEmpty())
                    number++;
                else
                    break;
            }
            setColumnSize(number);
            updateHeaders();
            postAndNotifyAdapter(notifyAdapterHandler, listView, adp);
            swipeContainer.setRefreshing(false);

            // Show category name if is on category search and doesn't have search filter
            if (!isSearchBarOpened) {
                // After a category chosen in the filter activity, its localized name replaces the
                // horizontal selector.
                if (showCategoryFilter) {
                    categoryHeader.setVisibility(View.VISIBLE);
                    hideCategorySelector();
                    txtCategoryName.setText(mAppController.getSelectedChannelCategory().getLocalizedName(getContext()));
                } else {
                    categoryHeader.setVisibility(View.GONE);
                    // show category selector if not disabled
                    if (categorySelector.isEnabled())
                        showCategorySelector();
                }
            }
            // A finished load hides the paging spinner that onBottom may have shown.
            mProgressBottom.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Can be called by the host before onCreateView has created the swipe layout.
     */
    public void setRefreshing(boolean refreshing){
        if(swipeContainer != null)
            swipeContainer.setRefreshing(refreshing);
    }

    /**
     * The menu is kept in mMenu so onResume can toggle the refresh action when the network setting
     * changes.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_channel_list_fragment, menu);
        // apply show/hide refresh menu action
        if (mAppController.getAppSettings().optimizedForSatelliteNetwork())
            menu.findItem(R.id.menu_refresh).setVisible(true);
        mMenu = menu;
    }

    /**
     * Search is handed to the host through the SEARCH_BAR_ACTIONS broadcast with action 1. Refresh
     * works like pull to refresh but does not reset preLast.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_search) {
            Intent i = new Intent("SEARCH_BAR_ACTIONS");
            i.putExtra("EXTRA_ACTION", 1);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
        } else if (id == R.id.menu_refresh) {
            mAppController.getChannelListController().clearChannelList(mAppController.getSelectedChannelCategoryId());
            if(!mAppController.loadChannelListHome(searchFilter))
                swipeContainer.setRefreshing(false);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the category filter activity started with request code 100; -1 is
     * Activity.RESULT_OK. The view is cleared and the header updated here, but no load is
     * requested.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Check which request we're responding to
        if (requestCode == 100) {
            // Make sure the request was successful
            if (resultCode == -1) {
                clearChannelList();
                if(!mAppController.getSelectedChannelCategoryId().isEmpty()){
                    categoryHeader.setVisibility(View.VISIBLE);
                    hideCategorySelector();
                    showCategoryFilter = true;
                    txtCategoryName.setText(mAppController.getSelectedChannelCategory().getLocalizedName(getContext()));
                } else {
                    categoryHeader.setVisibility(View.GONE);
                    // show category selector if not disabled
                    if (categorySelector.isEnabled())
                        showCategorySelector();
                    showCategoryFilter = false;
                }
            }
        }
    }

    /**
     * Saves the current category before the filter activity opens, so closing the filter can
     * return to it.
     */
    private BroadcastReceiver openChannelCategoryFilterActivity = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            lastCategory = mAppController.getSelectedChannelCategoryId();
            Intent i = new Intent(getContext(), MyChannelCategoryFilterActivity.class);
            startActivityForResult(i, 100);
        }
    };

    /**
     * May be called from any thread and is marshalled to the UI thread. It is ignored while the
     * fragment has no activity.
     */
    @Override
    public void onChannelListLoaded(final boolean selected) {
        if(getActivity() == null)
            return;
        if (Looper.myLooper() == Looper.getMainLooper())
            channelListLoaded(selected);
        else {
            getActivity().runOnUiThread(
                    new Runnable() {
                        @Override
                        public void run() {
                            channelListLoaded(selected);
                        }
                    }
            );
        }
    }

    /**
     * Clearing loadingChannels first allows paging again. The selected flag scrolls a non-empty
     * list back to the top.
     */
    private void channelListLoaded(boolean selected) {
        loadingChannels = false;
        loadChannelList();
        if(selected && !channelList.isEmpty() && listView != null)
            listView.scrollToPosition(0);
    }

    /**
     * Does nothing when the list is empty or the view does not exist yet.
     */
    @Override
    public void scrollTop() {
        if(channelList != null && !channelList.isEmpty() && listView != null)
            listView.scrollToPosition(0);
    }

    @Override
    public void applyFilter(CharSequence text, boolean showLoadingMessage) {
        setFilter(text, showLoadingMessage);
    }

    /**
     * The parameter named channelList hides the field, so the field is reached through
     * ChannelListFragment.this. Besides repainting from the model copy, it scrolls back to the
     * position saved when scrolling last went idle.
     */
    @Override
    public void applyRefreshing(boolean refreshing, boolean channelList) {
        setRefreshing(refreshing);
        if(channelList) {
            ChannelListModel model = channelListController.getChannelListModel();
            try {
                ChannelListFragment.this.channelList = getChannelList();
                int number = 0;
                for (ChannelDescription channelDescription : ChannelListFragment.this.channelList) {
                    if (channelDescription.getFeaturedImageUrl() != null && !channelDescription.getFeaturedImageUrl().isEmpty())
                        number++;
                    else
                        break;
                }
                setColumnSize(number);
                updateHeaders();
                postAndNotifyAdapter(notifyAdapterHandler, listView, adp);
                listView.scrollToPosition(model.getLastPosition());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only resets the paging guard, so switching tabs triggers no reload.
     */
    @Override
    public void refreshView() {
        //don't reload on change tabs
        preLast=0;
    }

    /**
     * Parks the current list in tempList and shows an empty list. Selecting the "search" category
     * id makes onResume skip reloading until text is entered.
     */
    @Override
    public void searchBarOpened() {
        isSearchBarOpened = true;
        tempList.clear();
        tempList.addAll(channelList);
        channelList.clear();
        postAndNotifyAdapter(notifyAdapterHandler, listView, adp);
        hideCategorySelector();
        categoryHeader.setVisibility(View.GONE);
        mAppController.setSelectedChannelCategoryId("search");
    }

    /**
     * Clears the filter on the controller, then restores either the category header or the
     * selector, depending on whether a category filter was active before searching.
     */
    @Override
    public void searchBarClosed() {
        isSearchBarOpened = false;
        searchFilter = "";
        mAppController.clearChannelFilter();
        // Show category name if closing the search after a category search
        if (showCategoryFilter) {
            hideCategorySelector();
            categoryHeader.setVisibility(View.VISIBLE);
        } else {
            // show category selector if not disabled
            if (categorySelector.isEnabled())
                showCategorySelector();
            categoryHeader.setVisibility(View.GONE);
            scrollCategoryRecyclerViewToPosition(mAppController.getSelectedChannelCategoryIndex());
        }

        // replace channel list (workaround)
        channelList.clear();
        // Restores the list parked by searchBarOpened and recounts the leading featured items so
        // the column count matches that list again.
        channelList.addAll(tempList);
        int number = 0;
        for (ChannelDescription channelDescription : channelList) {
            if (channelDescription.getFeaturedImageUrl() != null && !channelDescription.getFeaturedImageUrl().isEmpty())
                number++;
            else
                break;
        }
        setColumnSize(number);
        tempList.clear();
        postAndNotifyAdapter(notifyAdapterHandler, listView, adp);
        // The list is hidden for 50 ms and then shown again, so the restored data becomes visible
        // only after that delay.
        listView.setVisibility(View.GONE);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                listView.setVisibility(View.VISIBLE);
            }
        }, 50);
    }

    /**
     * Brings the selected category into view in the bar when this tab is selected.
     */
    @Override
    public void onSelected() {
        scrollCategoryRecyclerViewToPosition(mAppController.getSelectedChannelCategoryIndex());
    }

    /**
     * Empties the visible list and cancels any pending search. The model's list is left in place.
     */
    @Override
    public void clearSearch() {
        searchFilter = "";
        channelList.clear();
        postAndNotifyAdapter(notifyAdapterHandler, listView, adp);
        searchHandler.removeCallbacks(searchRunnable);
    }

    /**
     * Any pending search is cancelled first. A new one is posted immediately only when
     * showLoadingMessage is true; otherwise the text is just stored for later loads and paging.
     */
    private void setFilter(CharSequence text, boolean showLoadingMessage){
        searchFilter = text.toString();
        searchHandler.removeCallbacks(searchRunnable);
        if(showLoadingMessage)
            searchHandler.post(searchRunnable);
    }

    /**
     * Marks the first item of each run of equal section values. For sections 1,1,0,0,2, headers go
     * on items 0, 2 and 4. A section that appears again later after another one gets a second
     * header.
     */
    private void updateHeaders(){
        if(channelList.size() > 0){
            int lastSection = -1;
            for(int i=0; i<channelList.size(); ++i){
                ChannelDescription description = channelList.get(i);
                if(description.getSection() != lastSection){
                    lastSection = description.getSection();
                    description.setHasHeader(true);
                } else {
                    description.setHasHeader(false);
                }
            }
        }
    }

    /**
     * Goes back to the category saved when the filter activity opened, clears the view and
     * reloads. The category adapter is notified so the restored selection is redrawn.
     */
    @Override
    public void closeCategoryFilter(){
        mAppController.setSelectedChannelCategoryId(lastCategory);
        scrollCategoryRecyclerViewToPosition(mAppController.getSelectedChannelCategoryIndex());
        clearChannelList();
        if(mAppController.loadChannelListHome(searchFilter))
            swipeContainer.setRefreshing(true);
        postAndNotifyAdapter(notifyAdapterHandler, categoryRecyclerView, categoryAdapter);
    }

    /**
     * A value of -1 from either lookup means no item is fully laid out yet, so the call retries
     * every 100 ms; with no handler it goes on anyway.
     */
    private void scrollCategoryRecyclerViewToPosition(final int position) {
        if (categoryLayoutManager == null)
            return;
        int firstVisible = categoryLayoutManager.findFirstCompletelyVisibleItemPosition();
        int lastVisible = categoryLayoutManager.findLastCompletelyVisibleItemPosition();
        if (notifyAdapterHandler != null && (firstVisible == -1 || lastVisible == -1)) {
            notifyAdapterHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollCategoryRecyclerViewToPosition(position);
                }
            }, 100);
            return;
        }
        // The target places the wanted position near the middle of the bar. With first 2, last 6
        // (span 4) and 20 items: position 4 is already visible, so nothing happens; position 1 is
        // below the span, so it goes to 0; position 10 goes to 12; position 19 is past 20 - 2, so
        // the item count is kept.
        int visibleItems = lastVisible - firstVisible;
        int lastPosition = categoryLayoutManager.getItemCount();
        if (position > firstVisible && position < lastVisible)
            return;
        else if (position < visibleItems)
            lastPosition = 0;
        else if (position > lastPosition - (visibleItems / 2))
            lastPosition = lastPosition;
        else if (position > firstVisible)
            lastPosition = position + (visibleItems / 2);
        else
            lastPosition = position - (visibleItems / 2);
        // The scroll is deferred while the RecyclerView is in a layout pass and retried 100 ms
        // later.
        if (categoryRecyclerView != null && categoryRecyclerView.isComputingLayout()) {
            notifyAdapterHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollCategoryRecyclerViewToPosition(position);
                }
            }, 100);
            return;
        }
        try {
            if (categoryRecyclerView != null)
                categoryRecyclerView.smoothScrollToPosition(lastPosition);
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs once per last-item index and not while a search load is pending. Bottom padding first
     * becomes 16 dp, and in satellite mode it stays at that. Otherwise the next page is requested
     * and padding grows to 120 dp on TV or 60 dp elsewhere, for example 240 px or 120 px at
     * density 2.0.
     */
    public void onBottom(int lastItem) {
        if (this.preLast != lastItem) {
            if (!loadingChannels) {
                this.preLast = lastItem;
                // add padding
                listView.setPadding(0, 0, 0, (int) (16 * getResources().getDisplayMetrics().density));

                if (mAppController.getAppSettings().optimizedForSatelliteNetwork())
                    return;
                if (mAppController.loadChannelListNextPage(searchFilter))
                    mProgressBottom.setVisibility(View.VISIBLE);
                listView.setPadding(0, 0, 0, (int) ((AppSettings.IsTv() ? 120 : 60) * getResources().getDisplayMetrics().density));
            }
        }
    }

    /**
     * Only TV changes the column count. The activity category and all_cats always use one column,
     * matching the rule in getItemViewType that keeps them free of card rows.
     */
    private void setColumnSize(int cols){
        if(!AppSettings.IsTv())
            return;

        // now select to show one or two columns
        try {
            if (mAppController.getSelectedChannelCategoryId().equalsIgnoreCase(mAppController.getActivityChannelCategoryId())
                    || mAppController.getSelectedChannelCategoryId().equalsIgnoreCase("all_cats"))
                COLUMNS_COUNT = 1;
            else {
                // Two columns at most and one at least. A count of 0 featured items gives 1, and a
                // count of 5 gives 2. The image size below is then recomputed with the same
                // formula used in onCreateView.
                COLUMNS_COUNT = AppSettings.IsTv() ? Math.min(cols, 2) : 1;
                COLUMNS_COUNT = Math.max(COLUMNS_COUNT, 1);
            }
            mLayoutManager.setSpanCount(COLUMNS_COUNT);

            float cardMargin = getResources().getDimension(R.dimen.card_margin);
            float colWidth = (getResources().getDisplayMetrics().widthPixels - (cardMargin * 2)) / (float) COLUMNS_COUNT;
            featuredImageHeight = Math.round(colWidth / 3.2143f);
            featuredImageWidth = Math.round(colWidth);
        } catch (Exception e){}

    }

    /**
     * Posts the notify and posts again while the RecyclerView is still computing its layout, so
     * the notification waits until the layout pass has ended.
     */
    protected void postAndNotifyAdapter(final Handler handler, final RecyclerView recyclerView, final RecyclerView.Adapter adapter) {
        if (handler == null)
            return;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // wait until the recycler view has finished its layout pass before notifying
                if (!recyclerView.isComputingLayout())
                    adapter.notifyDataSetChanged();
                else
                    postAndNotifyAdapter(handler, recyclerView, adapter);
            }
        });
    }

    /**
     * The host's conversation and friends updates do not concern the channel list, so these
     * callbacks do nothing here.
     */
    @Override
    public void updateConversation(NotificationParams params) {
    }

    @Override
    public void updateConversationStatus(long id, int status, boolean updated) {
    }

    @Override
    public void updateConversationStatus(NotificationParams params) {
    }

    @Override
    public void updateFriends(NotificationParams params) {
    }

    /**
     * One holder type serves both row layouts. findViewById returns null for any id that a layout
     * does not contain.
     */
    private static class Holder extends RecyclerView.ViewHolder{
        final View clickView;
        final TextView topic, channel;
        final TextView count;
        final SimpleDraweeView avatar;
        final SimpleDraweeView featuredImage;
        final ViewGroup header;
        final ViewGroup footer;
        final Button btnAllFavorites;
        final ViewGroup headerMargin;
        final TextView headerTitle;
        final View featTopSeparator;
        final ImageView newsCircle;
        final TextView category;
        final ViewGroup categoryRow;
        final ImageView countIcon;
        final ImageView followersIcon;

        public Holder(View itemView) {
            super(itemView);
            clickView = itemView.findViewById(R.id.click_view);
            topic = (TextView) itemView.findViewById(R.id.listText);
            channel = (TextView) itemView.findViewById(R.id.listSubText);
            count = (TextView) itemView.findViewById(R.id.listCount);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.listIcon);
            featuredImage = (SimpleDraweeView) itemView.findViewById(R.id.featured_image);
            header = (ViewGroup) itemView.findViewById(R.id.header);
            footer = (ViewGroup) itemView.findViewById(R.id.footer);
            btnAllFavorites = (Button) itemView.findViewById(R.id.btn_all_favorites);
            headerMargin = (ViewGroup) itemView.findViewById(R.id.margin);
            headerTitle = (TextView) itemView.findViewById(R.id.title);
            newsCircle = (ImageView) itemView.findViewById(R.id.news_circle);
            category = (TextView) itemView.findViewById(R.id.listCat);
            categoryRow = (ViewGroup) itemView.findViewById(R.id.category_row);
            countIcon = (ImageView) itemView.findViewById(R.id.count_icon);
            followersIcon = (ImageView) itemView.findViewById(R.id.count_followers);
            featTopSeparator = itemView.findViewById(R.id.list_featured_top_separator);
        }
    }

    public class ChannelListAdapter extends RecyclerView.Adapter {
        @Override
        public int getItemCount() {
            // Counts zero before onCreateView has created the list.
            return channelList != null ? channelList.size() : 0;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            // Type 1 uses the card layout, and every other type uses the simple layout.
            if (viewType != 1) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.channel_list_simple_row, parent, false);
            } else {
                view = LayoutInflater.from(getContext()).inflate(R.layout.channel_list_card_row, parent, false);
            }
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            if(holder.getItemViewType() != 1) {
                getSimpleRow((Holder) holder, position);
            } else {
                getCardRow((Holder) holder, position);
            }

            ((Holder) holder).clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        ChannelDescription descr = channelList.get(position);

                        if(descr.getSection() == 4) { // others tab
                            // update status on database and dismiss notification
                            List<Invite> invites = MyDatabaseHelper.getInstance().getInvitesToChannel(descr.getName());
                            for (Invite invite : invites) {
                                MyDatabaseHelper.getInstance().setInviteStatus(invite.getId(), 3);
                                NotificationManager mNotificationManager =
                                        (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                                // The notification id is the hash code of the invite id.
                                mNotificationManager.cancel(invite.getId().hashCode());
                            }
                        }

                        Intent intent = new Intent("REQUEST_ENTER_CHANNEL");
                        intent.putExtra("EXTRA_CHANNEL", descr.getName());
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    } catch(Exception e) {
                        Logger.logException(e);
                    }
                }
            });

            // Binding the last row is the only paging trigger; onBottom decides whether a page is
            // actually requested.
            if (position == channelList.size() - 1)
                onBottom(position);
        }

        /**
         * The id is the item position.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A row is a card only if it is in section 1, satellite mode is off, it has a featured
         * image, and the selected category is neither the activity category nor all_cats. All
         * other rows, including out-of-range positions, are simple rows.
         */
        @Override
        public int getItemViewType(int position) {
            if(position >= 0 && position < channelList.size()) {
                ChannelDescription descr = channelList.get(position);
                if (descr.getSection() == 1
                        && !mAppController.getAppSettings().optimizedForSatelliteNetwork()
                        && descr.getFeaturedImageUrl() != null
                        && !descr.getFeaturedImageUrl().isEmpty()
                        && !mAppController.getSelectedChannelCategoryId().equalsIgnoreCase(mAppController.getActivityChannelCategoryId())
                        && !mAppController.getSelectedChannelCategoryId().equalsIgnoreCase("all_cats")) {
                    return 1;
                }
            }
            return 0;
        }

        /**
         * Fills a card row. It matches the simple row, plus the featured image sized for the
         * current column count and a top separator on the first grid row.
         */
        private void getCardRow(final Holder holder, final int position) {
            if(position >= 0 && position < channelList.size()) {
                ChannelDescription descr = channelList.get(position);

                String name = mAppController.getChannelWithoutSuffix(descr.getName());
                //title
                if (mAppController.getChannelFilter() == null || mAppController.getChannelFilter().isEmpty()) {
                    holder.channel.setText(mAppController.getChannelFormatted(name));
                    if (!descr.getTopic().isEmpty())
                        holder.topic.setText(descr.getTopic());
                    else
                        holder.topic.setText(name);
                } else {
                    holder.channel.setText(ChatUtils.applyHighlight(mAppController.getChannelFormatted(name), mAppController.getChannelFilter(), AppController.getColor(getActivity(), R.color.accentColor)));
                    if (!descr.getTopic().isEmpty())
                        holder.topic.setText(ChatUtils.applyHighlight(descr.getTopic(), mAppController.getChannelFilter(), AppController.getColor(getActivity(), R.color.accentColor)));
                    else
                        holder.topic.setText(ChatUtils.applyHighlight(name, mAppController.getChannelFilter(), AppController.getColor(getActivity(), R.color.accentColor)));
                }
                // count (total users on low bandwidth version, followers otherwise)
                if (mAppController.getAppSettings().optimizedForSatelliteNetwork()) {
                    holder.countIcon.setVisibility(View.VISIBLE);
                    holder.followersIcon.setVisibility(View.GONE);
                    holder.count.setText(String.valueOf(descr.getTotalUsers()));
                } else {
                    holder.countIcon.setVisibility(View.GONE);
                    // Followers are shown only from 10 up, so 9 hides both the count and its icon,
                    // while 10 shows the formatted count.
                    if (descr.getFollowers() >= 10) {
                        holder.count.setText(AppController.formatNumber(descr.getFollowers(), true));
                        holder.count.setVisibility(View.VISIBLE);
                        holder.followersIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.count.setVisibility(View.GONE);
                        holder.followersIcon.setVisibility(View.GONE);
                    }
                }

                //footer
                holder.footer.setVisibility(View.GONE);

                //header
                if ((mAppController.getSelectedChannelCategoryId().equalsIgnoreCase(mAppController.getActivityChannelCategoryId()) || mAppController.getSelectedChannelCategoryId().equalsIgnoreCase("all_cats")) && descr.hasHeader() && COLUMNS_COUNT == 1) {
                    String title = "";
                    if (descr.getSection() == 1)
                        title = getString(R.string.recommended);
                    else if (descr.getSection() == 0)
                        title = getString(R.string.recent);
                    else if (descr.getSection() == 2)
                        title = getString(R.string.favorites);
                    else if (descr.getSection() == 3)
                        title = getString(R.string.my_channel);
                    else if (descr.getSection() == 4)
                        title = getString(R.string.others);


                    // There is no top margin for the first row or after a section 1 row.
                    if (position == 0 || channelList.get(position - 1).getSection() == 1)
                        holder.headerMargin.setVisibility(View.GONE);
                    else
                        holder.headerMargin.setVisibility(View.VISIBLE);

                    holder.headerTitle.setText(title);
                    holder.header.setVisibility(View.VISIBLE);
                    holder.header.setClickable(true);
                } else
                    holder.header.setVisibility(View.GONE);

                // Satellite mode always uses the channel thumbnail. Otherwise the avatar URL is
                // used, then the user's thumbnail, then the channel thumbnail; names are
                // lowercased before the lookup.
                String imagePath;
                if (mAppController.getAppSettings().optimizedForSatelliteNetwork())
                    imagePath = AppController.getInstance().getAppSettings().getChannelAvatarThumbUri(descr.getName().toLowerCase());
                else {
                    if (!descr.getAvatarUrl().isEmpty())
                        imagePath = descr.getAvatarUrl();
                    else if(descr.getUser() != null)
                        imagePath = AppController.getInstance().getAppSettings().getUserAvatarThumbUri(descr.getUser().toLowerCase());
                    else
                        imagePath = AppController.getInstance().getAppSettings().getChannelAvatarThumbUri(descr.getName().toLowerCase());
                }
                holder.avatar.setImageURI(Uri.parse(imagePath));

                // has unread news
                if (descr.hasNews())
                    holder.newsCircle.setVisibility(View.VISIBLE);
                else
                    holder.newsCircle.setVisibility(View.INVISIBLE);

                // has category text (not on low bandwidth version)
                if (mAppController.getAppSettings().optimizedForSatelliteNetwork())
                    holder.categoryRow.setVisibility(View.GONE);
                else {
                    // Starts with the generic category text and replaces it with the localized
                    // name when the channel's category is known to the controller.
                    holder.categoryRow.setVisibility(View.VISIBLE);
                    holder.category.setText(getString(R.string.other_category));
                    if (descr.getCategory() != null) {
                        ChannelCategory category = mAppController.getChannelCategory(descr.getCategory());
                        if (category != null)
                            holder.category.setText(category.getLocalizedName(getContext()));
                    }
                }

                // featured image
                holder.featuredImage.setVisibility(View.VISIBLE);
                holder.featuredImage.setImageURI(Uri.parse(descr.getFeaturedImageUrl()));

                // set image size
                ViewGroup.LayoutParams imgLayout = holder.featuredImage.getLayoutParams();
                // Uses the size computed for the current column count. The separator below is
                // shown only on rows whose position is below COLUMNS_COUNT, that is, the first
                // grid row.
                imgLayout.height = featuredImageHeight;
                imgLayout.width = featuredImageWidth;
                holder.featuredImage.setLayoutParams(imgLayout);

                //top separator
                if (position < COLUMNS_COUNT)
                    holder.featTopSeparator.setVisibility(View.VISIBLE);
                else
                    holder.featTopSeparator.setVisibility(View.GONE);
            }
        }

        /**
         * Fills a full-width row with the same title, count, header, avatar, news and category
         * rules as getCardRow, but without the featured image.
         */
        private void getSimpleRow(final Holder holder, final int position) {
            if(position >= 0 && position < channelList.size()) {
                ChannelDescription descr = channelList.get(position);
                String name = mAppController.getChannelWithoutSuffix(descr.getName());
                //title
                if (mAppController.getChannelFilter() == null || mAppController.getChannelFilter().isEmpty()) {
                    holder.channel.setText(mAppController.getChannelFormatted(name));
                    if (!descr.getTopic().isEmpty())
                        holder.topic.setText(descr.getTopic());
                    else
                        holder.topic.setText(name);
                } else {
                    holder.channel.setText(ChatUtils.applyHighlight(mAppController.getChannelFormatted(name), mAppController.getChannelFilter(), AppController.getColor(getActivity(), R.color.accentColor)));
                    if (!descr.getTopic().isEmpty())
                        holder.topic.setText(ChatUtils.applyHighlight(descr.getTopic(), mAppController.getChannelFilter(), AppController.getColor(getActivity(), R.color.accentColor)));
                    else
                        holder.topic.setText(ChatUtils.applyHighlight(name, mAppController.getChannelFilter(), AppController.getColor(getActivity(), R.color.accentColor)));
                }
                // count (total users on low bandwidth version, followers otherwise)
                if (mAppController.getAppSettings().optimizedForSatelliteNetwork()) {
                    holder.countIcon.setVisibility(View.VISIBLE);
                    holder.followersIcon.setVisibility(View.GONE);
                    holder.count.setText(String.valueOf(descr.getTotalUsers()));
                } else {
                    holder.countIcon.setVisibility(View.GONE);
                    if (descr.getFollowers() >= 10) {
                        holder.count.setText(AppController.formatNumber(descr.getFollowers(), true));
                        holder.count.setVisibility(View.VISIBLE);
                        holder.followersIcon.setVisibility(View.VISIBLE);
                    } else {
                        holder.count.setVisibility(View.GONE);
                        holder.followersIcon.setVisibility(View.GONE);
                    }
                }
                //footer
                holder.footer.setVisibility(View.GONE);

                //header
                if ((mAppController.getSelectedChannelCategoryId().equalsIgnoreCase(mAppController.getActivityChannelCategoryId()) || mAppController.getSelectedChannelCategoryId().equalsIgnoreCase("all_cats")) && descr.hasHeader() && COLUMNS_COUNT == 1) {
                    String title = "";
                    if (descr.getSection() == 1)
                        title = getString(R.string.recommended);
                    else if (descr.getSection() == 0)
                        title = getString(R.string.recent);
                    else if (descr.getSection() == 2)
                        title = getString(R.string.favorites);
                    else if (descr.getSection() == 3)
                        title = getString(R.string.my_channel);
                    else if (descr.getSection() == 4)
                        title = getString(R.string.others);


                    if (position == 0 || channelList.get(position - 1).getSection() == 1)
                        holder.headerMargin.setVisibility(View.GONE);
                    else
                        holder.headerMargin.setVisibility(View.VISIBLE);

                    holder.headerTitle.setText(title);
                    holder.header.setVisibility(View.VISIBLE);
                    holder.header.setClickable(true);
                } else
                    holder.header.setVisibility(View.GONE);

                String imagePath;
                if (mAppController.getAppSettings().optimizedForSatelliteNetwork())
                    imagePath = AppController.getInstance().getAppSettings().getChannelAvatarThumbUri(descr.getName().toLowerCase());
                else {
                    if (!descr.getAvatarUrl().isEmpty())
                        imagePath = descr.getAvatarUrl();
                    else if(descr.getUser() != null)
                        imagePath = AppController.getInstance().getAppSettings().getUserAvatarThumbUri(descr.getUser().toLowerCase());
                    else
                        imagePath = AppController.getInstance().getAppSettings().getChannelAvatarThumbUri(descr.getName().toLowerCase());
                }
                holder.avatar.setImageURI(Uri.parse(imagePath));

                // has unread news
                if (descr.hasNews())
                    holder.newsCircle.setVisibility(View.VISIBLE);
                else
                    holder.newsCircle.setVisibility(View.INVISIBLE);

                // has category text (not on low bandwidth version)
                if (mAppController.getAppSettings().optimizedForSatelliteNetwork())
                    holder.categoryRow.setVisibility(View.GONE);
                else {
                    holder.categoryRow.setVisibility(View.VISIBLE);
                    holder.category.setText(getString(R.string.other_category));
                    if (descr.getCategory() != null) {
                        ChannelCategory category = mAppController.getChannelCategory(descr.getCategory());
                        if (category != null)
                            holder.category.setText(category.getLocalizedName(getContext()));
                    }
                }
                // The header background is set to white on every simple row bind.
                holder.header.setBackgroundColor(AppController.getColor(getContext(), R.color.white));

            }
        }
    }
}
