/*
 * Shows the invite and call list in a swipe-to-refresh ListView backed by ChatListAdapter. On
 * creation it moves every invite row with status 1 to status 2 in the local database. Each resume
 * starts a refresh: the spinner is turned on, then a ChatListRefresher in mode 1 is posted 200 ms
 * later. If ChatController holds a pendingCall, a one-time ended dialog is shown and the call is
 * cleared. A long press on a row offers delete for that entry and delete-all.
 */
package tv.ip.my.chat.fragments;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.ip.box.R;
import tv.ip.my.activities.DialogClickListener;
import tv.ip.my.activities.PermissionActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.CallRequest;
import tv.ip.permission.Permission;
import tv.ip.permission.PermissionListener;

public class ConversationListFragment extends Fragment {

    public int page = 1;
    public ChatListAdapter adapter;
    public static final int TYPE_ALL = 0;
    public List items;
    public ArrayList conversations;
    public String currentQuery;
    public SwipeRefreshLayout swipeRefresh;
    public AlertDialog progressDialog;
    public final Handler handler = new Handler(Looper.myLooper());
    public final ChatListRefresher refreshTask = new ChatListRefresher(this, 0);
    public final PermissionRefreshListener refreshListener = new PermissionRefreshListener(this);
    public final com.google.firebase.crashlytics.internal.common.j contextMenuCallback = new com.google.firebase.crashlytics.internal.common.j(26, this);

    /**
     * Builds a Permission request whose denied, rationale, close and settings texts come from
     * resources and that uses PermissionActivity. check() then reports the outcome to the given
     * listener.
     */
    public static void checkPermissions(ConversationListFragment fragment, PermissionListener listener, String[] permissionList) {
        new Permission(fragment.getContext()).setPermissionListener(listener).setPermissions(permissionList).setGotoSettingButton(true).setDeniedMessage(fragment.getResources().getString(R.string.permission_denied)).setRationaleConfirmText(fragment.getResources().getString(R.string.permission_confirm_button_text)).setDeniedCloseButtonText(fragment.getResources().getString(R.string.permission_close_button_text)).setSettingMsgButton(fragment.getResources().getString(R.string.permission_setting_button_text)).setActivityClass(PermissionActivity.class).check();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Invites with status 1 are moved to status 2
        SQLiteOpenHelper database = ChatDatabase.instance;
        // Locks the shared helper instance, so other code that synchronizes on it cannot
        // interleave with this update.
        synchronized (database) {
            SQLiteDatabase writableDatabase = database.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("status", Integer.valueOf(2));
            // Locale.ENGLISH keeps the where argument as the ASCII digit "1" whatever the device
            // locale.
            writableDatabase.update("my_invite", values, "status=?",
                    new String[]{String.format(Locale.ENGLISH, "%d", Integer.valueOf(1))});
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_conversation_list, container, false);
        ListView listView = view.findViewById(R.id.list_view);
        listView.setOnCreateContextMenuListener(this);
        swipeRefresh = view.findViewById(R.id.swipeContainer);

        swipeRefresh.setOnRefreshListener(new PermissionRefreshListener(this));

        swipeRefresh.setColorSchemeResources(R.color.accentColor);
        // Both lists are recreated with each new view, so a recreated view starts empty until a
        // refresh fills it.
        items = new ArrayList();
        conversations = new ArrayList();
        adapter = new ChatListAdapter(this, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new androidx.appcompat.widget.ListItemClickListener(11, this));
        return view;
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs on every resume, including the first time the fragment is shown.
        startRefreshing();
        CallRequest pendingCall = ChatController.instance.pendingCall;
        if (pendingCall != null) {
            String callEndedTitle = getString(R.string.call_ended);
            String callEndedBody = getString(R.string.call_ended_msg);

            // audioMode 1 switches to the transmission-ended texts. That dialog offers only Close.
            // Other modes add a Yes button that passes the call to DialogClickListener mode 4.
            if (pendingCall.audioMode == 1) {
                callEndedTitle = getString(R.string.trasmission_ended);
                callEndedBody = getString(R.string.trasmission_ended_msg);
            }

            // Dismisses any dialog still showing, so progressDialog only ever refers to the newest
            // one.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            progressDialog = (pendingCall.audioMode == 1 ? new AlertDialog.Builder(getActivity()).setTitle(callEndedTitle).setMessage(callEndedBody).setNegativeButton(R.string.close, new DismissClickListener(1)) : new AlertDialog.Builder(getActivity()).setTitle(callEndedTitle).setMessage(callEndedBody).setPositiveButton(R.string.yes, new DialogClickListener(this, 4, pendingCall)).setNegativeButton(R.string.close, new DismissClickListener(0))).show();
            // Cleared after the dialog is shown, so each pending call produces the dialog only
            // once.
            ChatController.instance.pendingCall = null;
        }
    }

    public final void startRefreshing() {
        // Any exception is only printed, for example a NullPointerException when this is called
        // before onCreateView has set swipeRefresh.
        try {
            swipeRefresh.setRefreshing(true);
            // A fresh Handler on the current thread's looper runs the refresh 200 ms after the
            // spinner is turned on.
            new Handler(Looper.myLooper()).postDelayed(new ChatListRefresher(this, 1), 200L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        final int id = v.getId();
        // Only the list view gets a menu. The pressed row's item is cast to CallRequest, so
        // adapter items must be of that type.
        if (id == R.id.list_view) {
            final ListView listView = (ListView) v;
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            CallRequest model = (CallRequest) listView.getItemAtPosition(info.position);
            // Delete acts on the pressed model alone, while delete-all receives only the fragment.
            menu.add(R.string.delete).setOnMenuItemClickListener(new androidx.appcompat.view.menu.DeleteInviteMenuListener(this, 1, model));
            menu.add(R.string.delete_all).setOnMenuItemClickListener(new ClearInviteMenuListener(this));
        }
    }
}
