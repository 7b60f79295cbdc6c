/*
 * Shows conversations in a ListView with pull-to-refresh, a text filter and a context menu for
 * each row, and answers the host's MyActivityListener callbacks, several of which do nothing.
 * Reloads take two paths: scheduleRefresh posts a new RefreshTask with code 0 after 50 ms, while
 * postRefresh posts one shared RefreshTask with code 1 that runs 1 s after the last of a burst of
 * calls. The conversations and items lists are created in onCreateView, so callbacks that touch
 * them need the view to exist first. onAttach registers this fragment on MyMainActivity as its
 * conversation fragment.
 */
package tv.ip.my.chat.fragments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import tv.ip.box.R;
import tv.ip.my.activities.CallbackDispatcher;
import tv.ip.my.activities.MyActivityListener;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.controller.ClientListener;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.livedata.EventBus;
import tv.ip.my.model.ConversationEntry;

public class ConversationListFragment2 extends CallFragment implements MyActivityListener {
    /**
     * Also used as the list position in onNext, where it selects the first row.
     */
    public static final int groupRequestCode = 0;
    public SwipeRefreshLayout swipeRefresh;
    public String searchText;
    public ListView listView;
    public View emptyView;
    public List conversations;
    public ChatListAdapter adapter;
    /**
     * One shared instance, so postRefresh can cancel a pending run with removeCallbacks before
     * posting it again.
     */
    public final RefreshTask refreshTask = new RefreshTask(this, 1);
    public ArrayList items;
    /**
     * Bound to the looper of the thread that constructs the fragment; postRefresh posts and
     * cancels through it.
     */
    public final Handler handler = new Handler(Looper.myLooper());
    public int scrollPosition;

    public ConversationListFragment2() {
    }

    @Override
    public final void onCancel() {
        // Cancelling leads to a debounced reload instead of an immediate one.
        postRefresh();
    }

    @Override
    public final void onDismiss() {
        // Empties the list and redraws at once; no reload is scheduled here.
        conversations.clear();
        adapter.notifyDataSetChanged();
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
    public final void onClose() {
    }

    @Override
    public final void onShow() {
    }

    @Override
    public final void onComplete() {
        // Completion clears the filter; through applyFilter this turns pull-to-refresh back on and
        // schedules a reload of the full list.
        applyFilter("");
    }

    @Override
    public final void showText(CharSequence charSequence, boolean commit) {
        applyFilter(charSequence);
    }

    @Override
    public final void onPrevious() {
    }

    @Override
    public final void onNext() {
        // Jumps to the first row only when there is at least one conversation and the list view
        // exists.
        if (!conversations.isEmpty()) {
            if (listView != null) {
                listView.setSelection(groupRequestCode);
            }
        }
    }

    @Override
    public final void onRetry() {
    }

    @Override
    public final void onReset() {
        scheduleRefresh();
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not MyMainActivity fails the cast silently and keeps no reference to this
        // fragment.
        try {
            ((MyMainActivity) context).conversationFragment = this;
        } catch (ClassCastException ignore) {
            // ignore
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_conversation_list, container, false);
        listView = rootView.findViewById(R.id.list_view);
        listView.setOnCreateContextMenuListener(this);

        swipeRefresh = rootView.findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(new com.google.firebase.messaging.AppCallback(22, this));
        swipeRefresh.setColorSchemeResources(R.color.accentColor);
        emptyView = rootView.findViewById(R.id.empty_list_view);
        emptyView.setVisibility(View.VISIBLE);

        // Fresh lists on each view creation, so earlier contents are dropped when the view is
        // rebuilt.
        conversations = new ArrayList();
        items = new ArrayList();
        adapter = new ChatListAdapter(this, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new androidx.appcompat.widget.ListItemClickListener(9, this));
        listView.setOnScrollListener(new androidx.appcompat.widget.ListScrollListener(6, this));

        // Loads the list 50 ms after the view is built, and asks the controller for groups as
        // well.
        scheduleRefresh();

        controller.requestGroups();

        return rootView;
    }

    @Override
    public final void onRefresh() {
        // Resets the search text and empties the list; the adapter is redrawn empty until
        // something reloads it.
        searchText = "";
        conversations.clear();
        adapter.notifyDataSetChanged();
    }

    @Override
    public final boolean isActive() {
        // Always reports this fragment as inactive to the host.
        return false;
    }

    @Override
    public final void setVisibilityState(boolean isVisible, boolean inSearchMode) {
    }

    @Override
    public final void onProgress(int progress, long sequence) {
        // Sets the status of the first conversation whose sequence matches. If none matches,
        // nothing changes, but the debounced refresh below still runs.
        for (Object object : conversations) {
            ConversationEntry conversation = (ConversationEntry) object;

            if (conversation.sequence == sequence) {
                conversation.status = progress;
                break;
            }
        }

        postRefresh();
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // Only rows of the conversation list get a menu.
        if (view.getId() == R.id.list_view) {
            ListView listView = (ListView) view;
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            ConversationEntry chatMessage = (ConversationEntry) listView.getItemAtPosition(info.position);
            String action = getString(R.string.delete);
            // Entries with customName are looked up as groups: the main action becomes "clean".
            // When settings are not read-only and the group is not locked, an extra item offers to
            // leave the group, or to delete the broadcast when the entry is marked edited.
            if (chatMessage.customName) {
                action = getString(R.string.clean);
                if (!controller.settings.isReadOnly() && !ChatDatabase.instance.isGroupLocked(chatMessage.targetId)) {
                    String title;
                    int messageId;
                    if (chatMessage.edited) {
                        title = getString(R.string.delete_broadcast);
                        messageId = R.string.delete_broadcast_dialog_text;
                    } else {
                        title = getString(R.string.leave_group);
                        messageId = R.string.leave_group_dialog_text;
                    }
                    String message = getString(messageId);
                    menu.add(title).setOnMenuItemClickListener(new ConfirmMenuItemListener(this, title, message, chatMessage));
                }
            }

            // A pinned group switches the label back to delete; if the group lookup throws, the
            // label stays "clean".
            if (chatMessage.customName) {
                try {
                    if (ChatDatabase.instance.getGroupById(chatMessage.targetId).pinned) {
                        action = getString(R.string.delete);
                    }
                } catch (Exception ignore) {
                    // ignore
                }
            }
            // The label joins the action string and the conversation string with a space; its
            // listener gets both the action and the entry.
            menu.add(action + " " + getString(R.string.conversation))
                    .setOnMenuItemClickListener(new ConversationActionListener(this, action, chatMessage));
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // The search item posts action 1 on the SEARCH_BAR_ACTIONS bus. The method returns false
        // for every item, so the selection is not marked as consumed.
        if (item.getItemId() == R.id.menu_search) {
            Bundle event = new Bundle();
            event.putInt("EXTRA_ACTION", 1);
            EventBus.post("SEARCH_BAR_ACTIONS", event);
        }

        return false;
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_conversation_list_fragment, menu);
        // The search item is inflated but always hidden here; search is opened via the
        // SEARCH_BAR_ACTIONS event in onOptionsItemSelected.
        menu.findItem(R.id.menu_search).setVisible(false);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each resume reloads the list after 50 ms.
        scheduleRefresh();
    }

    @Override
    public final ClientListener createListener() {
        return new CallbackDispatcher(21, this);
    }

    /**
     * Each call makes a new handler and posts a new task that nothing cancels, so repeated calls
     * each cause a reload. Any exception while posting is printed, not thrown.
     */
    public final void scheduleRefresh() {
        try {
            Handler handler = new Handler(Looper.myLooper());
            handler.postDelayed(new RefreshTask(this, 0), 50L);
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    // Debounces list refreshes so bursts of updates trigger a single reload.
    public final void postRefresh() {
        // For example, three calls 200 ms apart run the task only once, 1000 ms after the third
        // call.
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1000L);
    }

    public final void applyFilter(CharSequence text) {
        // Non-empty text turns off pull-to-refresh and filters the adapter; empty text turns it
        // back on and reloads the full list instead of filtering.
        searchText = text.toString();
        if (text.length() > 0) {
            swipeRefresh.setEnabled(false);
            if (adapter != null) {
                adapter.getFilter().filter(text);
            }
        } else {
            swipeRefresh.setEnabled(true);
            scheduleRefresh();
        }

    }
}
