/*
 * Shows the stored invites as a list that can be filtered and refreshed, and acts on them. Tapping
 * a row marks it read, cancels its system notification, and then either opens a profile or
 * broadcasts a request to enter the invite's channel. loadInviteList fills the list through
 * getInviteList, which reads MyDatabaseHelper by the current FilterType, sorts newest first and
 * fills in display names and avatars through updateUserInfo. inviteList is what InviteListAdapter
 * draws, and completeInviteList keeps the unfiltered copy that the text filter searches. On
 * resume, the invite last clicked, held in AppController, produces a dialog that can start a call
 * after a runtime permission check.
 */
package tv.ip.my.fragments;

import tv.ip.my.util.NotificationType;
import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.R;
import tv.ip.my.activities.MyNotificationListActivity;
import tv.ip.my.activities.PermissionActivity;
import tv.ip.my.controller.AppController;
import tv.ip.my.controller.ResponseError;
import tv.ip.my.controller.ResponseListener;
import tv.ip.my.database.MyDatabaseHelper;
import tv.ip.my.model.Group;
import tv.ip.my.model.Invite;
import tv.ip.my.model.MyUser;
import tv.ip.my.util.NotificationParams;
import tv.ip.permission.Permission;
import tv.ip.permission.PermissionListener;

public class NotificationListFragment extends Fragment {

    private static final String TAG = "NotificationListFrag";

    /**
     * Selects which invite types getInviteList loads. ALL loads every invite, FRIEND loads type 4,
     * CALL merges types 2 and 3, and LIVE loads type 1.
     */
    public enum FilterType {
        ALL,CALL,LIVE,FRIEND
    }

    // adapter
    private List<Invite> inviteList;
    /**
     * Unfiltered snapshot taken after every reload. performFiltering searches this copy, so typing
     * a new query never narrows a list that is already filtered.
     */
    private List<Invite> completeInviteList;
    private InviteListAdapter adapter;

    // Filter
    private FilterType currentFilter = FilterType.ALL;

    /**
     * Its spinner is switched on at the start of loadInviteList and off when the delayed reload
     * finishes.
     */
    private SwipeRefreshLayout swipeContainer;

    // Handling
    Handler adapterDataSetChangedHandler = new Handler();

    /**
     * Posted only through notifyAdapterDataSetChanged. adapter is assigned in onCreateView, so the
     * null check skips the redraw if that has not happened yet.
     */
    Runnable adapterDataSetChangedRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "adapterDataSetChangedRunnable run");
            if(adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The single dialog showInviteDialog keeps, so a new dialog can dismiss the previous one
     * first.
     */
    private AlertDialog mAlertDialog;
    /**
     * Set by the dialog's positive button before permissions are requested. startCall reads it
     * later from the permission callback, so it must be assigned first.
     */
    private String mTargetUser;
    /**
     * On grant this starts an audio-only call. A denial is ignored here.
     */
    private PermissionListener mAudioPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            startCall(true);
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    };

    /**
     * Used when both RECORD_AUDIO and CAMERA are requested. On grant it starts a call with audio
     * and camera enabled.
     */
    private PermissionListener mAudioAndVideoPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            startCall(false);
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Runs once per fragment creation, before the first load, so the rows shown later carry
        // status 2 instead of 1. Both statuses still show the badge in getView; any other status,
        // such as 3 set on click, hides it.
        MyDatabaseHelper.getInstance().setAllInviteStatusFromTo(1,2); // Mudar status de Invite Novos para Visualizado
    }

    /**
     * Builds the list, wires swipe-to-refresh to loadInviteList and starts with empty lists. The
     * first real load happens in onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView");
        // Inflate the layout for this fragment
        View v=  inflater.inflate(R.layout.fragment_conversation_list, container, false);
        ListView lv = (ListView)v.findViewById(R.id.list_view);
        // Long-pressing a row then reaches onCreateContextMenu, which only acts when the view id
        // is list_view.
        registerForContextMenu(lv);

        swipeContainer = (SwipeRefreshLayout) v.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {loadInviteList();}});
        swipeContainer.setColorSchemeResources(R.color.accentColor);

        // Empty lists keep getCount and the filter working before the first delayed load
        // completes.
        inviteList = new ArrayList<>();
        completeInviteList = new ArrayList<>();

        adapter = new InviteListAdapter();

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // position indexes inviteList, the possibly filtered list the adapter draws, so it
                // matches the tapped row.
                final Invite invite = inviteList.get(position);
                MyDatabaseHelper.getInstance().setInviteStatus(invite.getId(),3); //Marca Convite como Lido
                NotificationManager nm = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                // The notification id is the hashCode of the invite id, the same id the
                // context-menu delete cancels. Cancelling only works if the notification was
                // posted with that same id.
                nm.cancel(invite.getId().hashCode());
                // Type 4 rows open the source's profile instead of entering a channel. The cast
                // requires the host activity to be MyNotificationListActivity.
                if(invite.getType() == 4){
                    ((MyNotificationListActivity)getActivity()).showProfile(invite.getSource());
                }
                else {
                    // The invite's password is written under "last_password" in "MyIPTVPrefsFile"
                    // before the channel request is broadcast, so it is in place when that request
                    // goes out.
                    if(invite.getPassword() != null){
                        SharedPreferences sharedPref = getActivity().getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putString("last_password", invite.getPassword());
                        editor.apply();
                    }
                    // Type 2 joins audio only with the camera off. Types 1 and 3 join with audio
                    // and camera enabled.
                    if(invite.getType() == 2){
                        AppController.getInstance().setAudioOnly(true);
                        AppController.getInstance().setCameraEnabled(false);
                    } else {
                        AppController.getInstance().setAudioOnly(false);
                        AppController.getInstance().setCameraEnabled(true);
                    }
                    // Remembered so that onResume can show the follow-up dialog for this invite
                    // when the fragment returns.
                    AppController.getInstance().setLastInviteClicked(invite);
                    // A local broadcast that this fragment sends but does not receive itself.
                    Intent intent = new Intent("REQUEST_ENTER_CHANNEL");
                    intent.putExtra("EXTRA_CHANNEL", invite.getChannel());
                    LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                }
            }
        });

        return v;
    }

    /**
     * Reloads on every resume. A remembered invite produces its dialog once and is then cleared,
     * so later resumes do not repeat it.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");

        loadInviteList();
        if (AppController.getInstance().getLastInviteClicked() != null) {
            showInviteDialog(AppController.getInstance().getLastInviteClicked());
            AppController.getInstance().setLastInviteClicked(null);
        }
    }

    /**
     * Runs on the main thread inside loadInviteList's delayed Runnable. It reads the database,
     * sorts the result and fills in user info before returning.
     */
    private List<Invite> getInviteList(){
        Log.d(TAG, "getInviteList");
        List<Invite> list;
        if(currentFilter == FilterType.ALL)
            list = MyDatabaseHelper.getInstance().getAllInvites();
        else if(currentFilter == FilterType.FRIEND)
            list = MyDatabaseHelper.getInstance().getAllInvitesFromType(4);
        else if(currentFilter == FilterType.CALL) {
            // For CALL, type 3 invites are appended to the type 2 list. The sort below then
            // interleaves the two types by time.
            list = MyDatabaseHelper.getInstance().getAllInvitesFromType(2);
            list.addAll(MyDatabaseHelper.getInstance().getAllInvitesFromType(3));
        }else if(currentFilter == FilterType.LIVE)
            list = MyDatabaseHelper.getInstance().getAllInvitesFromType(1);
        else
            list = MyDatabaseHelper.getInstance().getAllInvites();

        // Sorts by timestamp, newest first: timestamps 500 and 300 put 500 first. On a tie,
        // sources are compared in lowercase ascending order, so "bob" precedes "Carol".
        Collections.sort(list, new Comparator<Invite>() {
            public int compare(Invite v1, Invite v2) {
                if (v1.getTimestamp() < v2.getTimestamp()) {
                    return 1;
                } else if (v1.getTimestamp() > v2.getTimestamp()) {
                    return -1;
                } else {
                    // Same timestamp, then order by source alphabet ordering
                    String source1 = v1.getSource().toLowerCase();
                    String source2 = v2.getSource().toLowerCase();
                    return source1.compareTo(source2);
                }
            }
        });

        // updateUserInfo can start network profile fetches. These finish later and only schedule a
        // debounced redraw, so a row can show the raw source until the response arrives.
        for(Invite invite : list) {
            updateUserInfo(invite);
        }

        return list;
    }

    /**
     * Shows the spinner, then after 200 ms replaces both lists and redraws. Because both lists are
     * replaced, any active text filter is dropped by each reload.
     */
    private void loadInviteList() {
        Log.d(TAG, "loadInviteList");
        try{
            swipeContainer.setRefreshing(true);
            // new Handler() binds to the calling thread's looper. Every caller here runs on the
            // main thread, so the Runnable runs there too and may touch views.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    inviteList = getInviteList();
                    // A separate copy, so filter results later assigned to inviteList never alias
                    // the master list.
                    completeInviteList = new ArrayList<>(inviteList);
                    adapter.notifyDataSetChanged();
                    swipeContainer.setRefreshing(false);
                }}, 200);
        } catch (Exception e)  {
            e.printStackTrace();
        }
    }

    /**
     * Caches a row's views in the row's tag, so recycled rows skip the findViewById lookups.
     */
    private static class Holder {
        SimpleDraweeView avatar;
        TextView name;
        TextView lastMessage;
        TextView time;
        ImageButton btnConfirm;
        ImageButton btnDelete;
        View btnContainer;
        ImageView iconBadge;
        ProgressBar progress;
        View lastMessageParent;
        ImageView iconAudio;
        ImageView iconVideo;
    }

    /**
     * Reads the fragment's inviteList field directly. Data changes by reassigning that field and
     * then calling a notify method.
     */
    private class InviteListAdapter extends BaseAdapter implements Filterable {
        @Override public int getCount()  { return inviteList.size(); }
        @Override public Invite getItem(int i) { return inviteList.get(i); }
        /**
         * Ids are positions, not invite ids, so they shift after any reload or filter.
         */
        @Override public long getItemId(int i) { return i; }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Invite invite = getItem(position);
            Holder holder;
            if (convertView == null) {
                convertView = getActivity().getLayoutInflater().inflate(R.layout.conversation_list_row, null);
                holder = new Holder();
                holder.name = (TextView) convertView.findViewById(R.id.listText);
                holder.lastMessage = (TextView) convertView.findViewById(R.id.listSubText);
                holder.time = (TextView) convertView.findViewById(R.id.txt_time);
                holder.avatar = (SimpleDraweeView)convertView.findViewById(R.id.listIcon);
                holder.iconBadge = (ImageView)convertView.findViewById(R.id.icon_badge_image);
                holder.btnContainer = convertView.findViewById(R.id.btn_container);
                holder.btnConfirm = (ImageButton) convertView.findViewById(R.id.btn_confirm);
                holder.btnDelete = (ImageButton) convertView.findViewById(R.id.btn_delete);
                holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
                holder.lastMessageParent = convertView.findViewById(R.id.listSubTextHolder);
                holder.iconAudio = (ImageView)  convertView.findViewById(R.id.img_audio);
                holder.iconVideo = (ImageView)  convertView.findViewById(R.id.img_video);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.time.setVisibility(View.GONE);
            holder.iconBadge.setVisibility(View.GONE);
            holder.btnContainer.setVisibility(View.GONE);
            holder.btnConfirm.setVisibility(View.VISIBLE);
            holder.btnDelete.setVisibility(View.VISIBLE);
            holder.progress.setVisibility(View.GONE);
            holder.lastMessageParent.setVisibility(View.VISIBLE);
            holder.iconVideo.setVisibility(View.GONE);
            holder.iconAudio.setVisibility(View.GONE);

            // Friend request: a fixed title, and a subtitle of "of" followed by the source name,
            // or the raw source when the name is null or empty.
            if(invite.getType() == 4) {
                holder.btnContainer.setVisibility(View.VISIBLE);
                holder.name.setText(R.string.friend_request);
                holder.lastMessage.setText(String.format("%s %s",
                        getString(R.string.of),
                        (invite.getSourceName() != null && !invite.getSourceName().isEmpty())?
                                invite.getSourceName() : invite.getSource()));
                // Unfocusable buttons let taps on the rest of the row still reach the list's item
                // click listener.
                holder.btnConfirm.setFocusable(false);
                holder.btnDelete.setFocusable(false);

                // Final copy of the holder so the callbacks below can toggle its buttons and
                // progress bar.
                final Holder finalHolder = holder;
                holder.btnConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Only a NOTIFICATION_SET_FOLLOW success deletes the invite and reloads;
                        // success of any other type does nothing.
                        ResponseListener finalListener = new ResponseListener() {

                            @Override
                            public void onSuccess(Object response, NotificationType type) throws JSONException {
                                Log.d(TAG, "ResponseListener: onSuccess");
                                if (type == NotificationType.NOTIFICATION_SET_FOLLOW) {
                                    try {
                                        // Callbacks may arrive off the main thread, so view work
                                        // is posted with runOnUiThread. The catch absorbs the
                                        // failure when getActivity returns null after the fragment
                                        // has detached.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                finalHolder.progress.setVisibility(View.GONE);
                                                MyDatabaseHelper.getInstance().removeInvite(invite.getId());
                                                loadInviteList();
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            /** Called when there is any error in the http connection. */
                            @Override
                            public void onError(ResponseError error, Object response, NotificationType type) {
                                Log.d(TAG, "ResponseListener: onHttpError");
                                try {
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Restoring both buttons lets the user retry after a
                                            // failed request.
                                            finalHolder.btnConfirm.setVisibility(View.VISIBLE);
                                            finalHolder.btnDelete.setVisibility(View.VISIBLE);
                                            finalHolder.progress.setVisibility(View.GONE);
                                        }});
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Error messages are handled by AppController; no source is passed
                                // here, unlike in updateUserInfo.
                                AppController.getInstance().parseServicesErrorMessages(error, type, (String) null);
                            }
                        };

                        // Hiding both buttons while the request runs prevents a second tap from
                        // sending a duplicate follow request.
                        finalHolder.btnConfirm.setVisibility(View.GONE);
                        finalHolder.btnDelete.setVisibility(View.GONE);
                        finalHolder.progress.setVisibility(View.VISIBLE);

                        AppController.getInstance().getMyServicesController()
                                .setUserFollow(invite.getSource(), true, false, finalListener);
                    }
                });

                holder.btnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining only deletes the local record and reloads. No server call is
                        // made, and the system notification is not cancelled here.
                        MyDatabaseHelper.getInstance().removeInvite(invite.getId());
                        loadInviteList();
                    }
                });
            }
            else if(invite.getType() == 1) {
                // Live invite: the title is "Invite of" plus the name or source. The subtitle is
                // the topic, or the channel with every "-p" removed when the topic is empty, e.g.
                // "news-p" becomes "news".
                holder.time.setVisibility(View.VISIBLE);
                holder.iconBadge.setVisibility(View.VISIBLE);
                holder.name.setText(String.format("%s %s %s",
                        getString(R.string.Invite),
                        getString(R.string.of),
                        (invite.getSourceName() != null && !invite.getSourceName().isEmpty()) ?
                        invite.getSourceName() : invite.getSource()));
                holder.lastMessage.setText(String.format("%s", invite.getTopic().isEmpty() ? invite.getChannel().replace("-p","") : invite.getTopic()));
            }
            else if(invite.getType() == 2 || invite.getType() == 3) {
                holder.time.setVisibility(View.VISIBLE);
                holder.iconBadge.setVisibility(View.VISIBLE);
                // The icon shows the call kind: audio for type 2, video for type 3.
                if(invite.getType() == 2){
                    holder.iconAudio.setVisibility(View.VISIBLE);
                }  else if(invite.getType() == 3){
                    holder.iconVideo.setVisibility(View.VISIBLE);
                }
                // For a group call the title is the group name and the subtitle the caller. The
                // title is left empty if the group is not found.
                if(invite.isGroup()){
                    // A group lookup that returns null leaves the title blank.
                    Group group = MyDatabaseHelper.getInstance().getGroup(invite.getGroupId());
                    if(group != null) {
                        holder.name.setText(String.format("%s", group.getName()));
                    } else {
                        holder.name.setText("");
                    }
                    holder.lastMessage.setText(String.format("%s",
                            (invite.getSourceName() != null && !invite.getSourceName().isEmpty()) ?
                            invite.getSourceName() : invite.getSource()));
                } else {
                    holder.name.setText(String.format("%s",
                            (invite.getSourceName() != null && !invite.getSourceName().isEmpty()) ?
                            invite.getSourceName() : invite.getSource()));
                    // One-to-one calls need only the title, so the subtitle row is hidden.
                    holder.lastMessageParent.setVisibility(View.GONE);
                }
            }

            // Timestamps before the start of today show a short locale date. Later timestamps show
            // a clock time, e.g. "09:05 PM" with "hh:mm a", or a 24-hour pattern when the device
            // uses 24-hour time.
            long firstMomentOfDay = AppController.getStartTimeOfDay(System.currentTimeMillis());
            // Display uses getTimestampWithOffset, while the sort in getInviteList uses
            // getTimestamp.
            if(invite.getTimestampWithOffset() < firstMomentOfDay){
                DateFormat format = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
                holder.time.setText(format.format(invite.getTimestampWithOffset()));
            } else {
                String pattern = "hh:mm a";
                boolean is24h = android.text.format.DateFormat.is24HourFormat(getContext());
                if(is24h){
                    // The 24-hour pattern is kk:mm up to API level 17 and HH:mm on later releases.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        pattern = "kk:mm";
                    }
                    else {
                        pattern = "HH:mm";
                    }
                }

                CharSequence dateWithFormat = android.text.format.DateFormat.format(pattern, invite.getTimestampWithOffset());
                holder.time.setText(dateWithFormat);
            }

            // This check runs after the per-type branch and overrides it. Status 1 or 2 shows the
            // badge on any row type; every other status hides it.
            if(invite.getStatus() == 1 || invite.getStatus() == 2){
                holder.iconBadge.setVisibility(View.VISIBLE);
            }
            else{
                holder.iconBadge.setVisibility(View.GONE);
            }

            // Group invites load the group's avatar thumbnail; all other invites load the source
            // user's thumbnail.
            if(invite.isGroup()){
                holder.avatar.setImageURI(Uri.parse(AppController.getInstance().getAppSettings().getGroupAvatarThumbUri(invite.getGroupId())));
            } else {
                holder.avatar.setImageURI(Uri.parse(AppController.getInstance().getAppSettings().getUserAvatarThumbUri(invite.getSource())));
            }

            return convertView;
        }

        /**
         * Keeps invites whose source contains the query, ignoring case, searched in
         * completeInviteList. For example, "an" matches "Ana" and "brian". A null query returns
         * the whole list.
         */
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<Invite> tempList = new ArrayList<>();
                //constraint is the result from text you want to filter against.
                final List<Invite> baseList = completeInviteList;

                if(constraint != null && baseList != null) {
                    int length = baseList.size();
                    for (int i = 0 ; i < length ; i++) {
                        Invite invite = baseList.get(i);
                        if(invite.getSource().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                invite.getSource().toLowerCase().contains(constraint.toString().toLowerCase())){
                            tempList.add(invite);
                        }
                    }
                    //following two lines is very important
                    //as publish result can only take FilterResults objects
                    filterResults.values = tempList;
                    filterResults.count = tempList.size();
                }
                else
                {
                    // The snapshot itself is returned, not a copy, so inviteList then points at
                    // completeInviteList until the next reload.
                    filterResults.values = baseList;
                    filterResults.count = baseList.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence contraint, FilterResults results) {
                // Filter delivers this on the main thread. A non-empty result redraws the list; an
                // empty one invalidates it.
                inviteList = (ArrayList<Invite>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };

        @Override
        public Filter getFilter() {
            return myFilter;
        }

    }

    /**
     * The long-pressed item comes from the adapter's current list. Delete removes one invite and
     * cancels its notification. Delete all clears every stored invite and cancels all of the app's
     * notifications. Both reload afterwards.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        int id = v.getId();
        if(id == R.id.list_view){

            ListView lv = (ListView) v;
            AdapterView.AdapterContextMenuInfo acmi = (AdapterView.AdapterContextMenuInfo) menuInfo;
            final Invite invite = (Invite) lv.getItemAtPosition(acmi.position);

            MenuItem myMenuItem = menu.add(R.string.delete);
            myMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    MyDatabaseHelper.getInstance().removeInvite(invite.getId());
                    NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(invite.getId().hashCode());
                    loadInviteList();

                    // Returning false leaves the click unconsumed, so it can still go on to the
                    // normal context-item handling.
                    return false;
                }
            });


            MenuItem myMenuItem1 = menu.add(R.string.delete_all);
            myMenuItem1.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {

                    MyDatabaseHelper.getInstance().clearAllInvites();
                    NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancelAll();
                    loadInviteList();

                    return false;
                }
            });
        }
    }



    /**
     * Public entry point for text search; it does nothing before onCreateView. Filtering runs
     * asynchronously, and its result lasts until the next reload.
     */
    public void setFilter(CharSequence constraint){
        Log.d(TAG, "setFilter");
        if (adapter != null) {
            adapter.getFilter().filter(constraint);
        }
    }

    /**
     * Type 1 invites get a transmission-ended dialog with only a close button. Every other type
     * gets a call-ended dialog whose yes button records the target and requests permissions. Type
     * 2 asks for audio only; other types ask for audio and camera.
     */
    private void showInviteDialog(final Invite currentInvite) {
        Log.d(TAG, "showInviteDialog");
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        String title = getString(R.string.call_ended);
        String message = getString(R.string.call_ended_msg);

        if (currentInvite.getType() == 1) {
            title = getString(R.string.trasmission_ended);
            message = getString(R.string.trasmission_ended_msg);
        }

        if (currentInvite.getType() != 1) {
            mAlertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mTargetUser = currentInvite.getSource();
                            if (currentInvite.getType() == 2) {
                                requestPermission(mAudioPermissionListener, Manifest.permission.RECORD_AUDIO);
                            } else {
                                requestPermission(mAudioAndVideoPermissionListener, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
                            }
                        }
                    })
                    .setNegativeButton(R.string.close ,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }else {
            mAlertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setNegativeButton(R.string.close ,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Chooses one of three paths. isIrmUser users take their nick. Users that needUpdateProfile
     * get a network fetch plus any partial stored data. All others take their stored name and
     * avatar.
     */
    private void updateUserInfo(final Invite invite) {
        Log.d(TAG, "updateUserInfo");

        MyUser myUser = MyDatabaseHelper.getInstance().getUser(invite.getSource());
        // An unknown source gets a new MyUser, so the checks below still run for it.
        if(myUser == null)
            myUser = new MyUser(invite.getSource());

        if(myUser.isIrmUser()) {
            Log.d(TAG, "updateUserInfo isIrmUser");
            invite.setSourceName(myUser.getNick());
            notifyAdapterDataSetChanged();
        } else {
            Log.d(TAG, "updateUserInfo NOT isIrmUser");
            if (myUser.needUpdateProfile()) {
                Log.d(TAG, "updateUserInfo NOT hasName or NOT has avatar");
                final MyUser finalMyUser = myUser;
                ResponseListener responseListener = new ResponseListener() {
                    @Override
                    public void onSuccess(Object response, NotificationType type) throws JSONException {
                        Log.d(TAG, "updateUserInfo NOT hasName or NOT has avatar response onSuccess");
                        JSONObject jsonResponse = (JSONObject) response;
                        // The response body is used only when it is a JSON object. Any other body
                        // leaves the invite unchanged.
                        if (jsonResponse.get("body").getClass() == JSONObject.class) {
                            MyUser responseUser = MyUser.saveBasicProfile(jsonResponse.getJSONObject("body"));
                            finalMyUser.setName(responseUser.getName());
                            finalMyUser.setAvatarId(responseUser.getAvatarId());
                            invite.setExtra(responseUser.getAvatarId());
                            invite.setSourceName(responseUser.getName());
                            try {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        notifyAdapterDataSetChanged();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(ResponseError error, Object response, NotificationType type) {
                        Log.d(TAG, "updateUserInfo NOT hasName or NOT has avatar response onHttpError");
                        AppController.getInstance().parseServicesErrorMessages(error, type, invite.getSource());
                    }
                };

                // The request is asynchronous. The lines below copy any stored name or avatar at
                // once, so the row has something to show before the response arrives.
                AppController.getInstance().getMyServicesController().getUserBasicProfile(invite.getSource(), responseListener);

                if(myUser.getName() != null && !myUser.getName().isEmpty()) {
                    invite.setSourceName(myUser.getName());
                }

                if(myUser.getAvatarId() != null && !myUser.getAvatarId().isEmpty()){
                    invite.setExtra(myUser.getAvatarId());
                }
            }
            else {
                Log.d(TAG, "updateUserInfo hasName and has avatar");
                invite.setExtra(myUser.getAvatarId());
                invite.setSourceName(myUser.getName());
                notifyAdapterDataSetChanged();
            }
        }
    }

    /**
     * Changing the type reloads from the database, which also drops any text filter.
     */
    public void applyFilter(FilterType filterType) {
        Log.d(TAG, "applyFilter");
        currentFilter = filterType;
        loadInviteList();
    }

    /**
     * Debounces redraws. Each call cancels the pending Runnable and reposts it 1000 ms ahead, so a
     * burst, such as twenty invites updated within a few milliseconds, produces one
     * notifyDataSetChanged one second after the last call.
     */
    private void notifyAdapterDataSetChanged() {
        Log.d(TAG, "notifyAdapterDataSetChanged");
        adapterDataSetChangedHandler.removeCallbacks(adapterDataSetChangedRunnable);
        adapterDataSetChangedHandler.postDelayed(adapterDataSetChangedRunnable, 1000);
    }

    /**
     * Builds a Permission request with resource strings for the denied, rationale, close and
     * settings texts. check() starts the flow, and the result arrives through the given listener.
     */
    private void requestPermission(PermissionListener listener, String... permissions) {

        new Permission(getContext())
                .setPermissionListener(listener)
                .setPermissions(permissions)
                .setGotoSettingButton(true)
                .setDeniedMessage(getResources().getString(R.string.permission_denied))
                .setRationaleConfirmText(getResources().getString(R.string.permission_confirm_button_text))
                .setDeniedCloseButtonText(getResources().getString(R.string.permission_close_button_text))
                .setSettingMsgButton(getResources().getString(R.string.permission_setting_button_text))
                .setActivityClass(PermissionActivity.class)
                .check();
    }

    /**
     * Sets the audio-only and camera flags as opposites, then starts the call to mTargetUser. The
     * dialog must have set mTargetUser beforehand.
     */
    private void startCall(boolean isAudioOnly) {
        AppController.getInstance().setAudioOnly(isAudioOnly);
        AppController.getInstance().setCameraEnabled(!isAudioOnly);
        AppController.getInstance().createAndStartCall(getActivity(), mTargetUser);
    }

}
