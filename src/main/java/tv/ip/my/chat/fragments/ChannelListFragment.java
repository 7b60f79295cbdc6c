/*
 * Shows a grid of channel cards taken from the channel list manager's default state, with a
 * horizontal category strip and a header for a single opened category. onCreate restores the
 * category and builds the handlers. onCreateView wires the views and sizes the tiles. onResume
 * reattaches scrolling, reloads and sorts the channels, fills the strip and opens the last
 * channel. onPause stores the first fully visible position for setVisibilityState to scroll back
 * to. Search mode runs from onDismiss, which snapshots the list into savedChannels, to onComplete,
 * which restores it; adapter refreshes go through postAdapterUpdate.
 */
package tv.ip.my.chat.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import tv.ip.box.R;
import tv.ip.my.activities.BaseActivity;
import tv.ip.my.activities.CardAdapter;
import tv.ip.my.activities.ListUpdateRunnable;
import tv.ip.my.activities.MyActivityListener;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.channelLists.ChannelBackupLoader;
import tv.ip.my.channelLists.ChannelListManager;
import tv.ip.my.channelLists.ChannelListState;
import tv.ip.my.fragments.channelFragment.CategoryAdapter;
import tv.ip.my.livedata.EventBus;
import tv.ip.my.model.ChannelCard;
import tv.ip.my.model.chatAttachments.AttachmentCategory;

public class ChannelListFragment extends CallFragment  implements MyActivityListener {

    public static final int INITIAL_INDEX = 0;

    /**
     * Created in onCreateView and null before it. loadChannels and setVisibilityState replace it
     * with a new sorted list, while the search callbacks clear and refill it in place.
     */
    public ArrayList channels;
    public final ArrayList categories = new ArrayList();
    /**
     * Holds the list shown before search began. onDismiss fills it and onComplete moves it back
     * into channels, then empties it.
     */
    public final ArrayList savedChannels = new ArrayList();
    public CardAdapter channelAdapter;
    public CategoryAdapter categoryAdapter;
    public ProgressBar progressBar;
    public RecyclerView channelRecycler, categoryRecycler;
    public View categoryHeader;
    public View categorySelector;
    public ImageButton categoryCloseButton;
    public TextView categoryNameView;
    /**
     * Read from the IS_FAVORITE argument; when true, the refresh spinner is started as soon as the
     * view is built.
     */
    public boolean isFavorite = false;
    /**
     * True after a single category is picked through the activity result. While set, loadChannels
     * and onComplete show the header and hide the strip.
     */
    public boolean categoryActive = false;
    public SwipeRefreshLayout swipeRefresh;
    public GridLayoutManager gridLayoutManager;
    public androidx.recyclerview.widget.RecyclerScrollListener scrollListener;
    /**
     * loadHandler and searchHandler use the looper of the thread that creates them; mainHandler,
     * adapterHandler and emptyHandler always use the main looper.
     */
    public Handler loadHandler, mainHandler, adapterHandler, emptyHandler;
    public MessageLoadRunnable loadTask, emptyTask;
    public LinearLayoutManager categoryLayoutManager;
    public String pendingQuery = "";
    /**
     * loadChannels shows the empty view only while this is below 6.
     */
    public int emptyRetryCount = 0;
    /**
     * Pixel height and width of one card tile. The height is the width divided by 3.2143; see
     * onCreateView for numbers.
     */
    public int rowHeightPx;
    public int columnWidthPx;
    public View emptyListView;
    public int scrollOffset = 0;
    /**
     * Set when the local category list has three or fewer entries; showCategorySelector refuses to
     * show the strip while it is set.
     */
    public boolean fewCategories = false;
    /**
     * Span count of the channel grid. It starts at 1 and is changed only by updateColumnCount.
     */
    public int columnCount = 1;
    /**
     * Null until onCreateOptionsMenu runs, which is why onShow and onResume wrap every menu access
     * in a try block.
     */
    public Menu menu = null;
    /**
     * Cleared when onChannelListChanged reloads on the main thread.
     */
    public boolean refreshPending = false;
    public ChannelListManager channelListStore;





    @Override
    public final void onCancel() {
        scrollOffset = 0;
    }

    @Override
    public final void onRetry() {

    }

    @Override
    public final void onReset() {

    }




    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a BaseActivity; any other context only prints the cast failure, and the
        // fragment is then never registered for events.
        try {
            ((BaseActivity) context).onEventReceived(this);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
        // A missing argument bundle or key falls back to a non-favorite list.
        if (getArguments() != null && getArguments().containsKey("IS_FAVORITE")) {
            isFavorite = getArguments().getBoolean("IS_FAVORITE");
        }
        else {
            isFavorite = false;
        }

        channelListStore = controller.channelListManager;



        // Bound to the looper of the thread running onCreate; the task with code 0 is posted from
        // onResume when the controller has two or fewer categories.
        loadHandler = new Handler(Looper.myLooper());
        loadTask = new MessageLoadRunnable(this, 0);


        mainHandler = new Handler(Looper.getMainLooper());
        adapterHandler = new Handler(Looper.getMainLooper());
        searchQuery = "";



        controller.channelName = "";
        // The saved category is kept only if the controller finds an attachment for it and that
        // attachment is selected. If the lookup fails, the attachment is unselected, or nothing
        // was saved, the controller's lastCategory is used instead.
        String currentCategory = controller.settings.lastCategory;
        if (currentCategory != null) {
            AttachmentCategory category = controller.findAttachment(currentCategory);
            currentCategory = (category != null) && category.selected ? currentCategory : controller.lastCategory;
        }
        else {
            currentCategory = controller.lastCategory;
        }
        controller.setCategory(currentCategory);

        // The task with code 1 is the delayed follow-up that loadChannels schedules ten seconds
        // after finding an empty list.
        emptyHandler = new Handler(controller.application.getMainLooper());
        emptyTask = new MessageLoadRunnable(this, 1);


    }



    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_channel_list_fragment, menu);
        // The refresh item is only switched on here; onResume later sets it to match the current
        // setting.
        if (controller.settings.isManualRefresh())  {
            menu.findItem(R.id.menu_refresh).setVisible(true);
        }

        if (controller.settings.isSpecialUser) {
            menu.findItem(R.id.menu_search).setVisible(false);
        }

        controller.settings.getUserRoleInfoOrDefault().getClass();
        // The meeting item is hidden on every menu build, because the flag is a constant false.
        boolean isBookingVisible = false;
        menu.findItem(R.id.menu_meet).setVisible(isBookingVisible);


        // Kept so that onShow and onResume can change item visibility after the menu exists.
        this.menu = menu;
    }



    @Override
    public final void onShow() {

        // Any failure is swallowed, including the null menu before onCreateOptionsMenu, so calling
        // this early does nothing.
        try {
            controller.settings.getUserRoleInfoOrDefault().getClass();

            boolean isBookingVisible = false;

            menu.findItem(R.id.menu_meet).setVisible(isBookingVisible);
        }
        catch (Exception ignored) {}

    }






    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_channel_list, container, false);

        channelRecycler = view.findViewById(R.id.channel_list_view);
        progressBar     = view.findViewById(R.id.progress_bottom);
        swipeRefresh    = view.findViewById(R.id.swipeContainer);

        swipeRefresh.setOnRefreshListener(new com.google.firebase.crashlytics.internal.common.j(24, this));
        Context context = getContext();

        // A horizontal, non-reversed layout for the category strip.
        categoryLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);


        categoryRecycler = view.findViewById(R.id.category_recycler);

        Context context1 = getContext();



        // The adapter receives the fragment's own final categories list, not a copy, so onResume's
        // addAll into categories is what the strip shows after the posted refresh.
        categoryAdapter = new CategoryAdapter();
        categoryAdapter.context = context1;
        categoryAdapter.categories = this.categories;
        categoryRecycler.setAdapter(categoryAdapter);
        categoryRecycler.setLayoutManager(categoryLayoutManager);


        categoryHeader = view.findViewById(R.id.category_header);
        categorySelector = view.findViewById(R.id.category_selector);
        categoryCloseButton = view.findViewById(R.id.btn_category_close);
        categoryNameView = view.findViewById(R.id.txt_category_name);

        categoryCloseButton.setOnClickListener(new androidx.appcompat.app.ButtonClickListener(17, this));

        swipeRefresh.setColorSchemeResources(R.color.accentColor);

        channels = new ArrayList();

        // The grid starts with columnCount spans (1 on first creation) and a span lookup built on
        // this fragment.
        gridLayoutManager = new GridLayoutManager(getContext(), columnCount);
        gridLayoutManager.setSpanSizeLookup(new MessageSpanLookup(this));
        channelRecycler.setLayoutManager(gridLayoutManager);

        channelAdapter = new CardAdapter(1, this);

        channelRecycler.setAdapter(channelAdapter);

        // Disable NestedScrolling for the RecyclerView
        channelRecycler.setNestedScrollingEnabled(false);


        // Created here but attached only in onResume, which removes it first so it is never added
        // twice.
        scrollListener = new androidx.recyclerview.widget.RecyclerScrollListener(1, this);



        if (isFavorite) {
            swipeRefresh.setRefreshing(true);
        }


        // Example: a 1080 px wide screen, a 16 px margin and one column give 1080 - 32 = 1048 px
        // of tile width, and 1048 / 3.2143 rounds to 326 px of height. With two columns the
        // numbers are 1016 / 2 = 508 px wide and 158 px high.
        float cardMarginPx       = getResources().getDimension(R.dimen.card_margin);
        float screenWidthPx = getResources().getDisplayMetrics().widthPixels;
        float availableWidthPx = screenWidthPx - 2f * cardMarginPx * columnCount;
        float tileWidthPx     = availableWidthPx / columnCount;
        // Tile height follows the fixed width-to-height ratio
        int tileHeightPx = Math.round(tileWidthPx / 3.2143F);

        rowHeightPx = tileHeightPx;
        columnWidthPx = Math.round(tileWidthPx);

        emptyListView = view.findViewById(R.id.empty_channel_list);


        return view;
    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The observer was attached to the view lifecycle in onStart and is removed here by hand
        // as well.
        EventBus.bus.removeObserver(channelObserver);
    }


    @Override
    public final void onStart() {
        super.onStart();
        // Observation is bound to the view lifecycle owner, so this must run after onCreateView
        // has produced a view.
        observeChannels();

    }

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reruns the whole resume sequence, including super.onResume, so the listener, list, strip
        // and menu are rebuilt for the new configuration.
        onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Removes every scroll listener, not only scrollListener; onResume adds scrollListener
        // back.
        channelRecycler.clearOnScrollListeners();
        ChannelListState defaultState = channelListStore.getDefaultState();
        View topLeftChild = getTopLeftChild(gridLayoutManager);
        // Saves the adapter position of the first completely visible card, or -1 when no card is
        // fully shown; setVisibilityState scrolls to this value when asked.
        defaultState.count = topLeftChild == null ? -1 : gridLayoutManager.getPosition(topLeftChild);
    }



    private View getTopLeftChild(GridLayoutManager layoutManager) {
        // Returns null when no item is completely visible, such as on an empty or not yet laid out
        // list.
        int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
        return firstVisible == RecyclerView.NO_POSITION ? null : layoutManager.findViewByPosition(firstVisible);
    }





    /**
     * Registered in onStart and removed in onDestroyView.
     */
    public final androidx.core.app.EventObserver channelObserver = new androidx.core.app.EventObserver(23, this);

    protected void observeChannels() {
        EventBus.bus.observe(getViewLifecycleOwner(), channelObserver);
    }


    @Override
    public final void onNext() {
        // Scrolls to the top only when there is at least one channel and the recycler exists.
        if (channels != null && !channels.isEmpty()) {
            if (channelRecycler != null) {
                channelRecycler.scrollToPosition(0);
            }
        }
    }


    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_search) {
            Bundle bundle = new Bundle();
            // Asks the search bar to act by posting action code 1 on the SEARCH_BAR_ACTIONS event.
            bundle.putInt("EXTRA_ACTION", 1);
            EventBus.post("SEARCH_BAR_ACTIONS", bundle);
        } else if (itemId == R.id.menu_refresh) {
            // Resets the stored state for the last channel before reopening it. A false result
            // from openChannel stops the spinner, matching onResume, which starts it only on a
            // true result.
            controller.channelListManager.resetState(controller.lastChannel);
            if (!controller.openChannel(searchQuery, controller.lastChannel)) {
                swipeRefresh.setRefreshing(false);
            }
        } else if (itemId == R.id.menu_meet && getActivity() instanceof MyMainActivity) {
            ((MyMainActivity) getActivity()).meetingButton.setVisibility(View.VISIBLE);
        }
        // Returns false for every item, so Android continues its normal menu handling after these
        // actions.
        return false;
    }


    @Override
    public final void onResume() {
        super.onResume();
        // Removing before adding keeps the listener attached once, even when
        // onConfigurationChanged calls this a second time.
        channelRecycler.removeOnScrollListener(scrollListener);
        channelRecycler.addOnScrollListener(scrollListener);

        scrollOffset = 0;


        loadChannels();



        // Example: with five controller categories and an empty local list, all five are copied
        // and the strip scrolls to the selected one. With two or fewer categories, any queued load
        // task is cancelled and reposted 300 ms later instead.
        if (new ArrayList(controller.categories).size() > 2) {

            if (categories.isEmpty()) {
                categories.addAll(new ArrayList(controller.categories));
                postAdapterUpdate(mainHandler, categoryRecycler, categoryAdapter);
            }
            scrollCategoryTo(controller.findSelectedCategoryIndex());
        } else {
            loadHandler.removeCallbacks(loadTask);
            loadHandler.postDelayed(loadTask, 300);
        }

        // The limits differ. With exactly three controller categories the strip is filled above
        // but still hidden here, because 3 is not above 3.
        if (categories.size() <= 3) {

            fewCategories = true;
            hideCategorySelector();
        } else if (fewCategories) {
            fewCategories = false;
            showCategorySelector();
        }

        // The last channel is opened unless it is "search" (in any case) with an empty query; the
        // spinner starts only when openChannel returns true.
        if (!controller.lastChannel.equalsIgnoreCase("search") || !searchQuery.isEmpty()) {
            boolean isLoading = controller.openChannel(searchQuery, controller.lastChannel);
            if (isLoading) {
                swipeRefresh.setRefreshing(true);
            }
        }


        // Manual refresh disables and hides the strip and shows the refresh item in its place.
        if (controller.settings.isManualRefresh()) {
            categorySelector.setEnabled(false);
            hideCategorySelector();
            try {
                menu.findItem(R.id.menu_refresh).setVisible(true);
            } catch (Exception ignored) {
            }

        } else {
            // Without manual refresh, the strip stays hidden during search or while a category
            // header is shown.
            if (searchActive || categoryHeader.getVisibility() == View.VISIBLE) {
                hideCategorySelector();
            } else {
                showCategorySelector();
            }
            categorySelector.setEnabled(true);
            try {
                menu.findItem(R.id.menu_refresh).setVisible(false);
            } catch (Exception ignored) {
            }
        }
        onShow();
    }

    @Override
    public final void onClose() {

    }

    public boolean searchActive = false;
    @Override
    public final boolean isActive() {
        return false;
    }

    @Override
    public final void onPrevious() {
        // Scrolls the strip back to the category the controller reports as selected.
        scrollCategoryTo(controller.findSelectedCategoryIndex());
    }

    public final Handler searchHandler = new Handler(Looper.myLooper());
    public final MessageLoadRunnable searchTask = new MessageLoadRunnable(this, 3);
    public String  searchQuery = "";
    @Override
    public final void showText(CharSequence cs, boolean instantly) {
        // The query is stored on every call and any queued search is cancelled. The search runs
        // again only when instantly is true, so a non-instant call just updates the query.
        searchQuery = cs.toString();
        searchHandler.removeCallbacks(searchTask);
        if (instantly) {
            searchHandler.post(searchTask);
        }
    }

    @Override
    public final void onRefresh() {
        // Clears the query and the list, refreshes the adapter, then drops any queued search so an
        // old query cannot refill the list.
        searchQuery = "";
        channels.clear();
        postAdapterUpdate(adapterHandler, channelRecycler, channelAdapter);
        searchHandler.removeCallbacks(searchTask);

    }




    @Override
    public final void onComplete() {
        // Leaves search mode, and lastChannel goes back to the controller's current category.
        searchActive = false;
        searchQuery = "";
        controller.channelName = "";
        controller.lastChannel = controller.currentCategory;


        // An opened category gets its header; otherwise the strip is shown if enabled and scrolled
        // to the selection.
        if (categoryActive) {
            hideCategorySelector();
            categoryHeader.setVisibility(View.VISIBLE);
        }
        else {
            if (categorySelector.isEnabled()) {
                showCategorySelector();
            }
            categoryHeader.setVisibility(View.GONE);
            scrollCategoryTo(controller.findSelectedCategoryIndex());
        }


        // The snapshot must be copied back before savedChannels is cleared below, or the restored
        // list would be lost.
        channels.clear();
        channels.addAll(savedChannels);
        for (ChannelCard channel : (ArrayList<ChannelCard>) channels) {
            String description = channel.description;
            if (description == null || description.isEmpty()) {
                break;
            }
        }

        updateColumnCount();

        savedChannels.clear();
        postAdapterUpdate(adapterHandler, channelRecycler, channelAdapter);


        // The recycler is hidden here; the task with code 2 is posted 50 ms later on a new handler
        // for the current thread's looper.
        channelRecycler.setVisibility(View.GONE);

        Handler mHandler = new Handler(Looper.myLooper());
        Runnable scrollTask = new MessageLoadRunnable(this, 2);
        mHandler.postDelayed(scrollTask, 50);


    }


    /**
     * Returns the view to the uncategorized state: empty list, no header, and the strip shown only
     * if it is enabled.
     */
    public final void clearChannelList() {

        channels.clear();

        progressBar.setVisibility(View.GONE);

        categoryHeader.setVisibility(View.GONE);

        if (categorySelector.isEnabled()) {
            showCategorySelector();
        }

        categoryActive = false;
        postAdapterUpdate(adapterHandler, channelRecycler, channelAdapter);
    }

    @Override
    public final void onDismiss() {
        // Snapshots the visible channels before clearing them, so onComplete can restore them,
        // then switches the controller to the "search" category.
        searchActive = true;
        savedChannels.clear();
        savedChannels.addAll(channels);

        channels.clear();
        postAdapterUpdate(adapterHandler, channelRecycler, channelAdapter);


        hideCategorySelector();
        categoryHeader.setVisibility(View.GONE);
        controller.setCategory("search");

    }


    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 100 with RESULT_OK. A non-empty lastChannel means a category
        // was opened, and its display name goes into the header.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {

            clearChannelList();

            if (!controller.lastChannel.isEmpty()) {
                categoryHeader.setVisibility(View.VISIBLE);

                hideCategorySelector();
                categoryActive = true;
                categoryNameView.setText(controller.getCurrentCategory().getDisplayName(getContext()));
            } else {
                categoryHeader.setVisibility(View.GONE);
                if (categorySelector.isEnabled()) {
                    showCategorySelector();
                }
                categoryActive = false;

            }



        }

    }

    @Override
    public final void onProgress(int percent, long durationMs) {

    }

    public final void onChannelListChanged() {
        // Ignored once the fragment has no activity.
        if (getActivity() == null) {
            return;
        }

        // On the main thread the list reloads at once; from any other thread the work is handed to
        // the UI thread through runOnUiThread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            refreshPending = false;
            loadChannels();
        } else {
            // Force to run on the main thread
            getActivity().runOnUiThread(new ListUpdateRunnable(1, this, false));
        }
    }







    public final void showCategorySelector() {
        // Callers may call this freely; it refuses while categories are few or manual refresh is
        // on.
        if (!fewCategories && !controller.settings.isManualRefresh()) {
            categorySelector.setVisibility(View.VISIBLE);
        }
    }

    public final void hideCategorySelector() {
        categorySelector.setVisibility(View.GONE);
    }

    @Override
    public final void setVisibilityState(boolean swipeRefreshVisibility, boolean scrollToSaved) {

        // The spinner is set first, even when the list is not rebuilt under manual refresh.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(swipeRefreshVisibility);
        }

        if (!controller.settings.isManualRefresh()) {
            // Read before the rebuild; its count, saved in onPause, is the position restored when
            // scrollToSaved is true.
            ChannelListState defaultState = channelListStore.getDefaultState();
            try {
                ChannelListState defaultState2 = channelListStore.getDefaultState();


                // Sorts a copy using the cards' natural ordering, so the state's own list keeps
                // its order.
                ArrayList sorted = new ArrayList(defaultState2.channels);

                Collections.sort(sorted);
                channels = new ArrayList(sorted);
                for (ChannelCard channel : (ArrayList<ChannelCard>) channels) {
                    String description = channel.description;
                    if (description == null || description.isEmpty()) {
                        break;
                    }
                }

                // Columns are set before first-in-category marks, and both before the adapter is
                // notified.
                updateColumnCount();
                markFirstInCategory();

                postAdapterUpdate(adapterHandler, channelRecycler, channelAdapter);
                if (scrollToSaved) {

                    channelRecycler.scrollToPosition(defaultState.count);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public final void scrollCategoryTo(int index) {
        if (categoryLayoutManager == null) return;

        // First and last completely visible positions, -1 when none
        int firstViewPos = categoryLayoutManager.findFirstCompletelyVisibleItemPosition();
        int lastViewPos = categoryLayoutManager.findLastCompletelyVisibleItemPosition();

        // Not laid out yet: try again shortly
        if (mainHandler != null && (firstViewPos == -1 || lastViewPos == -1)) {
            // The same index is retried after 100 ms until the strip has completely visible items.
            mainHandler.postDelayed(new DelayedCallRunnable(this, index, 0), 100);
            return;
        }

        int visibleCount = (lastViewPos - firstViewPos);
        int totalItems = categoryLayoutManager.getItemCount();

        // Early exit if already visible
        if (index > firstViewPos && index < lastViewPos) return;

        int target = 0;
        if (index >= visibleCount) {
            int offset = visibleCount / 2;
            if (index > totalItems - offset) target = totalItems;
            else if (index <= firstViewPos) target = index - offset;
            else target = index + offset;
        }

        if (categoryRecycler != null) {
            // Retry later while the list is busy
            if (categoryRecycler.isComputingLayout()) {
                // Scrolling while RecyclerView is computing a layout is not allowed, so the same
                // index is retried after 100 ms.
                mainHandler.postDelayed(new DelayedCallRunnable(this, index, 1), 100);
                return;
            }

            try {
                // Any scrolling failure is swallowed.
                categoryRecycler.smoothScrollToPosition(target);
            } catch (Exception e) {
            }
        }
    }


    public final void loadChannels()  {
        // During search with an empty query nothing reloads, so the cleared search list stays
        // empty.
        if (searchActive && searchQuery.isEmpty()) {
            return;
        }

        try {
            ChannelListState defaultState = channelListStore.getDefaultState();
            defaultState.getClass();

            // Copies and sorts the default state's channels by natural ordering before they
            // replace channels.
            ArrayList arrayList = new ArrayList(defaultState.channels);


            Collections.sort(arrayList);
            channels = new ArrayList(arrayList);


            for (Object object : channels) {
                String description = ((ChannelCard) object).description;
                if (description == null || description.isEmpty()) {
                    break;
                }
            }

            updateColumnCount();
            markFirstInCategory();
            postAdapterUpdate(adapterHandler, channelRecycler, channelAdapter);
            swipeRefresh.setRefreshing(false);





            // A pending empty-list retry is cancelled on every load, so at most one is queued.
            emptyHandler.removeCallbacks(emptyTask);
            channels.size();
            channelListStore.backupLoader.getClass();
            Map backups = ChannelBackupLoader.backups;
            backups.isEmpty();



            // Example: no channels, emptyRetryCount 2 and no backups hide the list, show the empty
            // view and schedule the retry in 10 s. If backups exist, or the count has reached 6,
            // the list is shown even though it is empty.
            if (channels.size() == 0 && emptyRetryCount < 6) {
                channelListStore.backupLoader.getClass();
                if (backups.isEmpty()) {
                    swipeRefresh.setVisibility(View.GONE);
                    emptyListView.setVisibility(View.VISIBLE);
                    emptyHandler.postDelayed(emptyTask, 10000);
                }
                else {
                    swipeRefresh.setVisibility(View.VISIBLE);
                    emptyListView.setVisibility(View.GONE);
                }
            }
            else {
                swipeRefresh.setVisibility(View.VISIBLE);
                emptyListView.setVisibility(View.GONE);
            }

            // Header and strip are left alone during search, so onDismiss's hidden state holds.
            if (!searchActive) {
                if (categoryActive) {
                    categoryHeader.setVisibility(View.VISIBLE);
                    hideCategorySelector();
                    categoryNameView.setText(controller.getCurrentCategory().getDisplayName(getContext()));
                }
                else {
                    categoryHeader.setVisibility(View.GONE);
                    if (categorySelector.isEnabled()) {
                        showCategorySelector();
                    }
                }
            }


            progressBar.setVisibility(View.GONE);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    public final void updateColumnCount() {
        int columns = getResources().getInteger(R.integer.channel_column_length);
        try {
            // Returns one column when the last channel matches the current topic or "all_cats",
            // ignoring case. Otherwise it uses the resource value, raised to at least 1.
            if (controller.lastChannel.equalsIgnoreCase(controller.currentTopic) ||
                    controller.lastChannel.equalsIgnoreCase("all_cats")) {
                columnCount = 1;
            } else {
                columnCount = columns;
                columnCount = Math.max(columnCount, 1);
            }
            // The tile size is recomputed with the same formula as onCreateView. A failure, such
            // as a null lastChannel, skips the span and size update and keeps the previous values.
            gridLayoutManager.setSpanCount(columnCount);

            float cardMarginPx = getResources().getDimension(R.dimen.card_margin);
            float screenWidthPx = getResources().getDisplayMetrics().widthPixels;
            float availableWidthPx = screenWidthPx - 2f * cardMarginPx * columnCount;
            float columnWidth = availableWidthPx / columnCount;

            columnWidthPx = Math.round(columnWidth);
            rowHeightPx = Math.round(columnWidth / 3.2143F);
        } catch (Exception ignored) {
        }
    }

    public final void postAdapterUpdate(Handler h, RecyclerView rv, RecyclerView.Adapter adapter) {
        // A null handler drops the update; otherwise the refresh is always posted, never run
        // inline.
        if (h == null)
            return;
        h.post(new androidx.appcompat.view.menu.NotifyChangedRunnable(this, rv, adapter, h, 2));
    }

    public final void markFirstInCategory() {
        // Flags the first card of each run of equal kind. Example: kinds 1, 1, 2, 2, 1 become
        // true, false, true, false, true. Because the marker starts at -1, the first card is
        // flagged unless its kind is -1.
        if (channels.size() > 0) {
            int currentCategoryKind = -1;
            for (int i = 0; i < channels.size(); i++) {
                ChannelCard channel2 = (ChannelCard) channels.get(i);
                int kind = channel2.kind;
                if (kind != currentCategoryKind) {
                    channel2.stale = true;
                    currentCategoryKind = kind;
                }
                else {
                    channel2.stale = false;
                }
            }
        }
    }


}
