/*
 * Shows the rooms of roomType in a list, with text search, a filter panel and an embedded
 * ChatRoomFragment pane. onResume re-posts the list refresh to the main thread and asks the room
 * cache to fetch when the stored load timestamp is stale. showText and onComplete rebuild rooms
 * from filterRooms using the search text and filter options, then update the menu items. The
 * searching flag is set by onDismiss, which empties the list and disables swipe, and cleared by
 * onComplete, which re-enables them. rooms, filters, the adapters and all views are created in
 * onCreateView, so menu, search and refresh callbacks rely on it having run.
 */
package tv.ip.my.chat.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import tv.ip.box.R;
import tv.ip.my.activities.MyActivityListener;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.activities.MyActivityController;
import tv.ip.my.activities.WebViewActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.GroupListener;
import tv.ip.my.controller.ServerRoomCache;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.livedata.EventBus;
import tv.ip.my.model.ChatItem;
import tv.ip.my.model.FilterOption;
import tv.ip.my.room.TopicRecord;
import tv.ip.my.util.AppImageView;

/**
 * Lists the rooms of roomType from ChatController.instance.conferenceManager. Supports text search, filters and an
 * embedded chat room pane.
 */
public final class RoomListFragment
   extends CallFragment
   implements MyActivityListener, ChatItem, FriendsListContract, GroupListener {

   public static final int DEFAULT_TYPE = 0;
   /**
    * The current query, passed to filterRooms. onDismiss resets it to empty.
    */
   public String searchText = "";
   public ArrayList filters;
   /**
    * True from onDismiss until onComplete. While true, onResume skips reloading and the search
    * menu item is not updated.
    */
   public boolean searching = false;
   /**
    * Read from saved state or arguments in onCreate. The value 1 becomes filterRooms' boolean
    * flag, and 3 allows auto-opening a single room.
    */
   public int roomType;
   public MenuItem searchMenuItem;
   public View chatRootView;
   public ChatRoomFragment roomChatFragment;
   public View chatToolbar;
   public TextView chatToolbarLabel;
   public ImageButton closeChatButton;
   public ListView roomListView;
   public ItemAdapter2 roomAdapter;
   public SwipeRefreshLayout swipeRefresh;
   public View emptyListView;
   public View emptySearchView;
   /**
    * Reassigned to a new list by showText and onComplete, but cleared in place by onDismiss.
    */
   public List rooms;
   public ListView filterListView;
   public ItemAdapter2 filterAdapter;
   public View filterView;
   public MenuItem filterMenuItem;
   public Button closeFilterButton;
   public Button applyFilterButton;
   public FilterOption filterOptions = null;
   public View filteringLabelView;
   public TextView filteringLabelText;
   public ImageButton closeFilteringLabelButton;
   /**
    * When true, updateMenuVisibility opens the chat pane by itself if a type-3 list holds exactly
    * one room.
    */
   public boolean autoOpenPending = false;

   /**
    * Opens the page in WebViewActivity with a collapsed toolbar and a custom title. The fragment
    * must be attached, since getContext and startActivity are used.
    */
   public static void openWebView(RoomListFragment fragment, String href, String title) {
      Intent webViewIntent = new Intent(fragment.getContext(), WebViewActivity.class);
      webViewIntent.putExtra("HREF", href);
      webViewIntent.putExtra("SHOW_TOOLBAR", true);
      webViewIntent.putExtra("TOOLBAR_EXPANDED", false);
      webViewIntent.putExtra("FORCE_OPEN_IN_WEBVIEW_IF_WHITELISTED", true);
      webViewIntent.putExtra("CUSTOM_TITLE", title);
      fragment.startActivity(webViewIntent);
   }

   public static RoomListFragment newInstance(int type) {
      RoomListFragment fragment = new RoomListFragment();
      Bundle bundle = new Bundle();
      // The type is stored under "type" in the arguments bundle and read back in onCreate.
      bundle.putInt("type", type);
      fragment.setArguments(bundle);
      return fragment;
   }

   @Override
   public final void onDismiss() {
      // Search mode starts with an empty list, and pull-to-refresh stays off until onComplete.
      this.searching = true;
      this.searchText = "";
      this.rooms.clear();
      this.roomAdapter.notifyDataSetChanged();
      this.emptySearchView.setVisibility(View.GONE);
      this.swipeRefresh.setEnabled(false);
   }

   @Override
   public final void onCancel() {
   }

   @Override
   public final void onAttach(Context context) {
      super.onAttach(context);

      // Registers on the main activity only when the context is a MyMainActivity; other contexts
      // fail the cast, which is ignored.
      try {
         ((MyMainActivity) context).classesFragment = this;
      } catch (ClassCastException e) {
      }

      // Any failure of showDetails, including a context that is not a MyActivityController, is
      // swallowed.
      try {
         ((MyActivityController) context).showDetails(this);
      } catch (Exception e) {
      }
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setHasOptionsMenu(true);
      // Saved state takes precedence over arguments, and type 2 applies when neither holds the
      // key.
      this.roomType = 2;
      if (savedInstanceState != null && savedInstanceState.containsKey("type")) {
         this.roomType = savedInstanceState.getInt("type", 2);
      } else if (getArguments() != null) {
         this.roomType = getArguments().getInt("type", 2);
      }
   }

   @Override
   public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
      inflater.inflate(R.menu.menu_room_list_fragment, menu);
      this.searchMenuItem = menu.findItem(R.id.menu_search);

      // The search item shows only outside search mode with at least one room. rooms must already
      // exist from onCreateView.
      if (!this.searching && this.rooms.size() > 0) {
         this.searchMenuItem.setVisible(true);
      } else {
         this.searchMenuItem.setVisible(false);
      }

      this.filterMenuItem = menu.findItem(R.id.menu_filter);

      if (this.filters.size() > 0) {
         this.filterMenuItem.setVisible(true);
      } else {
         this.filterMenuItem.setVisible(false);
      }
   }

   @Override
   public void onShow() {
   }

   @Override
   public void onClose() {
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View listView = inflater.inflate(R.layout.fragment_room_list, container, false);
      roomListView = (ListView) listView.findViewById(R.id.list_view);
      filterListView = (ListView) listView.findViewById(R.id.filter_list_view);
      filterView = listView.findViewById(R.id.filter_view);
      applyFilterButton = (Button) listView.findViewById(R.id.btn_apply_filter);
      closeFilterButton = (Button) listView.findViewById(R.id.btn_close_filter);

      filteringLabelView = listView.findViewById(R.id.filtering_label_view);
      filteringLabelText = (TextView) listView.findViewById(R.id.filtering_label_text);
      closeFilteringLabelButton = (ImageButton) listView.findViewById(R.id.btn_close_filtering_label_view);

      emptyListView = listView.findViewById(R.id.empty_list_view);
      emptyListView.setVisibility(View.VISIBLE);
      emptySearchView = listView.findViewById(R.id.empty_search_list_view);
      emptySearchView.setVisibility(View.GONE);

      chatRootView = listView.findViewById(R.id.fragment_chat_room_root);
      chatToolbar = listView.findViewById(R.id.fragment_chat_room_toolbar);
      chatToolbarLabel = (TextView) listView.findViewById(R.id.fragment_chat_room_toolbar_label);
      AppImageView chatToolbarIcon = (AppImageView) listView.findViewById(R.id.fragment_chat_room_toolbar_icon);
      closeChatButton = (ImageButton) listView.findViewById(R.id.btn_close_chat_room_fragment);
      ProgressBar progressBottom = (ProgressBar) listView.findViewById(R.id.progress_bottom);

      chatRootView.setVisibility(View.GONE);
      closeChatButton.setOnClickListener(new ActionClickListener2(this, 0));
      closeFilterButton.setOnClickListener(new ActionClickListener2(this, 1));
      closeFilteringLabelButton.setOnClickListener(new androidx.appcompat.app.ButtonClickListener(22, this));
      applyFilterButton.setOnClickListener(new ActionClickListener2(this, 2));

      rooms = new ArrayList();
      filters = new ArrayList();
      roomAdapter = new ItemAdapter2(this, null);
      roomListView.setAdapter(roomAdapter);
      roomListView.setOnItemClickListener(new RoomItemClickListener(this));
      filterAdapter = new ItemAdapter2(this);
      filterListView.setAdapter(filterAdapter);

      swipeRefresh = (SwipeRefreshLayout) listView.findViewById(R.id.swipeContainer);
      swipeRefresh.setOnRefreshListener(new com.google.firebase.crashlytics.internal.common.j(27, this));
      swipeRefresh.setColorSchemeResources(R.color.accentColor);

      return listView;
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
   }

   @Override
   public final void onDetach() {
      super.onDetach();
   }

   @Override
   public void onNext() {
   }

   @Override
   public final boolean onOptionsItemSelected(MenuItem item) {
      int id = item.getItemId();

      // Search posts a SEARCH_BAR_ACTIONS event with EXTRA_ACTION 1, and filter shows the filter
      // panel. Returning false leaves the item open to normal processing elsewhere.
      if (id == R.id.menu_search) {
         Bundle bundle = new Bundle();
         bundle.putInt("EXTRA_ACTION", 1);
         EventBus.post("SEARCH_BAR_ACTIONS", bundle);
      }

      if (id == R.id.menu_filter) {
         filterView.setVisibility(View.VISIBLE);
      }

      return false;
   }

   @Override
   public void onPrevious() {
   }

   @Override
   public final void onResume() {
      super.onResume();

      // In search mode the list is left alone so a reload does not replace results.
      if (!this.searching) {
         this.refreshRooms();
         this.loadRoomsIfStale();
      }

   }

   @Override
   public void showText(CharSequence text, boolean force) {
      Objects.toString(text);

      // Nothing happens unless force is true. An empty query clears the list through onDismiss,
      // while any other text filters the rooms.
      if (!force) {
         return;
      }

      if (text.length() == 0) {
         this.onDismiss();
      } else {
         this.searchText = text.toString();
         this.rooms = ChatController.instance.conferenceManager.filterRooms(1 == this.roomType, filterOptions, this.searchText);
         this.roomAdapter.notifyDataSetChanged();

         if (this.rooms.isEmpty()) {
            this.emptySearchView.setVisibility(View.VISIBLE);
         } else {
            this.emptySearchView.setVisibility(View.GONE);
         }

         this.updateMenuVisibility();
      }

   }

   @Override
   public void onRefresh() {
      this.onDismiss();
   }

   @Override
   public boolean isActive() {
      return false;
   }

   @Override
   public void onStart() {
      super.onStart();
   }

   @Override
   public void onGroupsChanged(ArrayList groups) {
      this.refreshRooms();
   }

   @Override
   public void onStop() {
      super.onStop();
   }

   @Override
   public void onGroupsRefreshed() {
      this.refreshRooms();
   }

   @Override
   public void onProgress(int progress, long totalExpected) {
   }

   @Override
   public void onComplete() {
      // Leaves search mode and rebuilds rooms from the current searchText, which may be empty, and
      // filterOptions.
      this.searching = false;
      this.rooms = ChatController.instance.conferenceManager.filterRooms(1 == this.roomType, filterOptions, this.searchText);
      this.roomAdapter.notifyDataSetChanged();
      this.emptySearchView.setVisibility(View.GONE);
      this.swipeRefresh.setEnabled(true);
      this.updateMenuVisibility();
   }

   /**
    * Removes the embedded chat fragment only when the activity is alive and a chat fragment
    * exists. commitAllowingStateLoss lets this run after state is saved. Clearing roomChatFragment
    * lets updateMenuVisibility auto-open again, and any exception is swallowed.
    */
   public final void hideChatRoom() {
      try {
         if (this.getActivity() != null && !this.getActivity().isFinishing() && this.roomChatFragment != null) {
            FragmentManager fm = this.getActivity().getSupportFragmentManager();
            androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
            ft.remove(this.roomChatFragment);
            ft.commitAllowingStateLoss();
            this.chatRootView.setVisibility(View.GONE);
            this.roomChatFragment = null;
         }
      } catch (Exception e) {
      }
   }

   /**
    * With no stored timestamp, rooms are always fetched. Otherwise the age limit is
    * mFifteenMinutesMs when serverUrls is empty; else mOneHourMs when roomsByTopic is empty; else
    * mMaxCacheAgeMs. For example, a load at ts 1000 checked at 5000 gives elapsed 4000, which
    * fetches only if 4000 exceeds that limit.
    */
   public final void loadRoomsIfStale() {
      ServerRoomCache roomCache = ChatController.instance.conferenceManager;
      Long ts = ChatDatabase.instance.getLongSetting("ROOM_DATA_LAST_LOAD_TS_V2_KEY");
      boolean shouldFetch = true;
      // reload only when the last load is older than the allowed cache age
      if (ts != null) {
         long elapsed = System.currentTimeMillis() - ts;
         long maxAge;
         if (roomCache.roomsByTopic.isEmpty()) {
            maxAge = roomCache.mOneHourMs;
         } else {
            maxAge = roomCache.mMaxCacheAgeMs;
         }
         long threshold;
         if (roomCache.serverUrls.isEmpty()) {
            threshold = roomCache.mFifteenMinutesMs;
         } else {
            threshold = maxAge;
         }
         shouldFetch = elapsed > threshold;
      }
      if (shouldFetch) {
         // This fragment is handed to fetchRooms as its listener. When no fetch happens, the swipe
         // spinner is stopped here instead.
         ChatController.instance.conferenceManager.fetchRooms(this);
      } else {
         this.swipeRefresh.setRefreshing(false);
      }
   }

   public final void refreshRooms() {
      // Posting to the main looper lets group callbacks that run on other threads trigger the
      // refresh.
      new Handler(Looper.getMainLooper())
         .post(new androidx.activity.PostedRunnable(23, this));
   }

   public final void updateMenuVisibility() {
      // Auto-opens the only room when the flag is set, roomType is 3 and no chat pane is showing.
      if (this.autoOpenPending && 3 == this.roomType && this.roomChatFragment == null && this.rooms.size() == 1) {
         this.showChatRoom((TopicRecord) this.rooms.get(0));
      }

      // Menu items stay null until onCreateOptionsMenu has run, so each is updated only when
      // present.
      if (!this.searching && this.searchMenuItem != null) {
         if (this.rooms.size() > 0) {
            this.searchMenuItem.setVisible(true);
         } else {
            this.searchMenuItem.setVisible(false);
         }
      }

      if (this.filterMenuItem != null) {
         if (this.filters.size() > 0) {
            this.filterMenuItem.setVisible(true);
         } else {
            this.filterMenuItem.setVisible(false);
         }
      }

   }

   /**
    * Does nothing if the activity is gone or finishing. Otherwise it replaces the container's
    * content with a new ChatRoomFragment that calls back into this fragment, and shows the toolbar
    * with the room's topic.
    */
   public final void showChatRoom(TopicRecord topic) {
      if (this.getActivity() != null && !this.getActivity().isFinishing()) {
         this.chatRootView.setVisibility(View.VISIBLE);
         this.roomChatFragment = ChatRoomFragment.newInstance(2, topic.getDisplayName());
         this.roomChatFragment.callback = this;
         FragmentManager fm = this.getActivity().getSupportFragmentManager();
         androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
         ft.replace(R.id.fragment_chat_room_container, this.roomChatFragment);
         ft.commitAllowingStateLoss();
         this.chatToolbar.setVisibility(View.VISIBLE);
         this.chatToolbarLabel.setText(topic.topic);
         // The close button is shown only when more than one room is listed; with one room it
         // stays hidden.
         if (this.rooms.size() > 1) {
            this.closeChatButton.setVisibility(View.VISIBLE);
         } else {
            this.closeChatButton.setVisibility(View.GONE);
         }
      }

   }

   @Override
   public void onReset() {
   }

   @Override
   public void setVisibilityState(boolean visible, boolean animate) {
   }

   @Override
   public void onRetry() {
   }
}
