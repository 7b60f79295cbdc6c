package tv.ip.my.fragments;

import tv.ip.my.util.NotificationType;
import static tv.ip.my.util.NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_AUDIO;
import static tv.ip.my.util.NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_CONTACT;
import static tv.ip.my.util.NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_FILE;
import static tv.ip.my.util.NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_IMAGE;
import static tv.ip.my.util.NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_INPUT_CHOICE;
import static tv.ip.my.util.NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_INPUT_TEXT;
import static tv.ip.my.util.NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_LOCATION;
import static tv.ip.my.util.NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_MESSAGE_CONTROL;
import static tv.ip.my.util.NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_PROPOSAL;
import static tv.ip.my.util.NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_VIDEO;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.R;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.activities.MyPrivateMessageActivity;
import tv.ip.my.controller.AppController;
import tv.ip.my.controller.AppControllerEvents;
import tv.ip.my.controller.ResponseError;
import tv.ip.my.controller.ResponseListener;
import tv.ip.my.database.MyDatabaseHelper;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.Conversation;
import tv.ip.my.model.Conversation.ConversationType;
import tv.ip.my.model.Group;
import tv.ip.my.model.MyUser;
import tv.ip.my.model.chatAttachments.AudioChatAttachment;
import tv.ip.my.model.chatAttachments.ContactChatAttachment;
import tv.ip.my.model.chatAttachments.DocumentChatAttachment;
import tv.ip.my.model.chatAttachments.ImageChatAttachment;
import tv.ip.my.model.chatAttachments.InputChoiceAttachment;
import tv.ip.my.model.chatAttachments.LocationChatAttachment;
import tv.ip.my.model.chatAttachments.ProposalChatAttachment;
import tv.ip.my.model.chatAttachments.VideoChatAttachment;
import tv.ip.my.util.ChatUtils;
import tv.ip.my.util.NotificationParams;

public class ConversationListFragment
        extends MyBaseFragment
        implements MyMainActivity.MainFragmentsInterface {

    private List<Conversation> conversationList;
    private ListView listView;
    private List<Conversation> completeConversationList;
    private ConversationListAdapter adp;
    private SwipeRefreshLayout swipeContainer;
    private int mIsScrollingState;
    private int mLastFirstVisibleItem;
    private boolean mIsScrollingUp;
    private String lastFilter;
    private static final String TAG = "ConversationListFrag";
    protected AlertDialog mAlertDialog;

    /**
     * Caches the row's child views in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    private static class Holder {
        TextView name;
        TextView lastMessage;
        TextView time;
        SimpleDraweeView avatar;
        View iconBadge;
        TextView txtBadge;
        ImageView iconMuted;
        ImageView imgFailed;
        ImageView imgSending;
        ImageView imgSrvReceived;
        ImageView imgCliReceived;
        ImageView imgRead;
        ImageView imgOnlineBadge;
        ViewGroup header;
        ViewGroup headerMargin;
        TextView headerTitle;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if (AppController.DEBUG) Log.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (AppController.DEBUG) Log.d(TAG, "onCreateView");

        View rootView = inflater.inflate(R.layout.fragment_conversation_list,
                container, false);

        listView = rootView.findViewById(R.id.list_view);
        registerForContextMenu(listView);
        swipeContainer = rootView.findViewById(R.id.swipeContainer);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the local list and asks for pending service messages and
                // groups. The refreshing spinner is stopped by the delayed reload.
                loadConversationList();
                mAppController.loadServicesPendingMessages(false);

                mAppController.loadGroupsFromServices();

                try {
                    // The badge refresh runs only when the host's class is exactly MyMainActivity.
                    // A subclass does not match the canonical-name check.
                    if (getActivity() != null && getActivity().getClass().getCanonicalName().equalsIgnoreCase(MyMainActivity.class.getCanonicalName())) {
                        ((MyMainActivity)getActivity()).setupConversationBadge();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        swipeContainer.setColorSchemeResources(R.color.accentColor);

        conversationList = new ArrayList<>();
        completeConversationList = new ArrayList<>();
        adp = new ConversationListAdapter();
        listView.setAdapter(adp);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // The position indexes conversationList as it is shown, filtered or not. A
                // suggested user opens a new private chat with that nick.
                Conversation c = conversationList.get(pos);

                Intent intent = new Intent(getContext(), MyPrivateMessageActivity.class);
                intent.putExtra("EXTRA_TARGET_USER", c.getTargetUser());
                intent.putExtra("EXTRA_IS_GROUP", c.isGroup());
                startActivity(intent);

            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                mIsScrollingState = scrollState;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount)
            {
                // Compares with the previous first visible row. When the value is unchanged, the
                // last direction is kept.
                if (firstVisibleItem > mLastFirstVisibleItem)
                {
                    mIsScrollingUp = false;
                }
                else if (firstVisibleItem < mLastFirstVisibleItem)
                {
                    mIsScrollingUp = true;
                }

                mLastFirstVisibleItem = firstVisibleItem;
            }
        });

        loadConversationList();
        mAppController.loadGroupsFromServices();

        return rootView;
    }

    @Override
    public void onResume() {
        if (AppController.DEBUG) Log.d(TAG, "onResume");
        super.onResume();

        loadConversationList();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that is not a MyMainActivity only logs the cast failure, and the fragment stays
        // attached.
        try {
            ((MyMainActivity)context).onConversationFragmentAttach(this);
        } catch (ClassCastException e) {
            e.printStackTrace();
        }
    }

    private void loadConversationList() {
        if (AppController.DEBUG) Log.d(TAG, "loadConversationList");

        try {

            // The reload runs 50 ms later on the calling thread's looper, not right away. Reloads
            // asked for within that window each still run, one after another.
            new Handler().postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    try {
                        // The visible list is replaced, not changed in place, and
                        // completeConversationList is refilled from it. The filter always reads
                        // completeConversationList, so it must be refilled on every reload.
                        conversationList = MyDatabaseHelper.getInstance().getAllConversations();
                        completeConversationList.clear();
                        completeConversationList.addAll(conversationList);

                        adp.notifyDataSetChanged();
                        swipeContainer.setRefreshing(false);

                        // A reload brings back the full unfiltered list. While a search is active
                        // the filter is applied again, so the user keeps seeing only the matches.
                        if (lastFilter != null && !lastFilter.isEmpty()) {
                            setFilter(lastFilter);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, 50);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_conversation_list_fragment, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The search bar is not opened here. A local broadcast asks whoever owns it to show it.
        if (id == R.id.menu_search) {
            // Show search bar
            Intent intent = new Intent("SEARCH_BAR_ACTIONS");
            intent.putExtra("EXTRA_ACTION", 1);
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        if (v.getId()==R.id.list_view) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
            ListView lv = (ListView) v;
            final Conversation conversation = (Conversation) lv.getItemAtPosition(info.position);

            // One-to-one chats and locked groups offer "Excluir", which deletes. Unlocked groups
            // offer "Limpar", which clears, plus a leave option. A broadcast gets delete wording
            // instead of leave.
            String action = "Excluir";
            if (conversation.isGroup()) {
                action = "Limpar";

                if (!MyDatabaseHelper.getInstance().isLockedGroup(conversation.getTargetUser())) {
                    String title = "Sair do grupo";
                    String msg = "Deseja realmente sair do grupo selecionado?";
                    if (conversation.isBroadcast()) {
                        title = "Excluir comunicado";
                        msg = "Deseja realmente excluir o comunicado selecionado?";
                    }

                    final String finalTitle = title;
                    final String finalMsg = msg;
                    menu.add(title).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            mAlertDialog = new AlertDialog.Builder(getActivity())
                                    .setTitle(finalTitle)
                                    .setMessage(finalMsg)
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Group group = MyDatabaseHelper.getInstance().getGroup(conversation.getTargetUser());
                                            if (group != null) {
                                                leaveGroup(group);
                                            }

                                            dialog.dismiss();

                                            loadConversationList();
                                        }
                                    })
                                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .show();

                            // Returning false lets the menu's normal item handling continue.
                            return false;
                        }
                    });
                }
            }

            try {
                // If getGroup returns null, the resulting exception is swallowed and the action
                // stays as set above.
                if (conversation.isGroup() && (MyDatabaseHelper.getInstance().getGroup(conversation.getTargetUser()).isLocked())) {
                    action = "Excluir";
                }
            } catch (Exception e) {}

            final String finalAction = action;
            menu.add(action+" conversa").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    mAlertDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(finalAction+" Conversa")
                            .setMessage("Deseja realmente "+finalAction.toLowerCase()+" a conversa selecionada?")
                            .setPositiveButton("Sim, "+finalAction.toLowerCase()+"!", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Local messages, the group record, the chatting flag and the
                                    // IM user are cleared first. Then the server copies are
                                    // deleted, and the list is reloaded.
                                    ChatUtils.safeDeleteAllMessagesWith(getActivity(), conversation.getTargetUser());
                                    if (conversation.isGroup()) {
                                        MyDatabaseHelper.getInstance().removeGroup(conversation.getTargetUser());
                                    }
                                    MyDatabaseHelper.getInstance().setChatting(conversation.getTargetUser(), false);
                                    mAppController.delImUser(conversation.getTargetUser());

                                    if (conversation.isGroup()) {
                                        mAppController.getMyServicesController().deleteGroupMessages(conversation.getTargetUser(), null);
                                    } else {
                                        mAppController.getMyServicesController().deleteMessages(conversation.getTargetUser(), null);
                                    }

                                    mAppController.loadGroupsFromServices();
                                    loadConversationList();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .show();

                    return false;
                }
            });
        }
    }

    public void setFilter(CharSequence filter) {
        // A null filter is stored as "". An empty filter turns pull-to-refresh back on and reloads
        // the full list. A non-empty one turns it off while the adapter filters.
        this.lastFilter = (filter == null) ? "" : filter.toString();

        if ((filter == null) || (filter.length() <= 0)) {
            swipeContainer.setEnabled(true);
            loadConversationList();
        } else {
            swipeContainer.setEnabled(false);

            if (adp != null) {
                adp.getFilter().filter(filter);
            }
        }
    }

    @Override
    public void scrollTop() {
        if (!conversationList.isEmpty()) {
            if (listView != null) {
                listView.setSelection(0);
            }
        }
    }

    @Override
    public void applyFilter(CharSequence filter, boolean forced) {
        setFilter(filter);
    }

    /**
     * Empties only the visible list. completeConversationList is kept so the next filter or reload
     * can rebuild the rows.
     */
    @Override
    public void clearSearch() {
        lastFilter = "";
        conversationList.clear();
        adp.notifyDataSetChanged();
    }

    @Override
    public void searchBarOpened() {
        // The list stays empty from the moment search opens until a filter is typed.
        conversationList.clear();
        adp.notifyDataSetChanged();
    }

    @Override
    public void searchBarClosed() {
        // Closing search applies the empty filter, which reloads the full list.
        applyFilter("", false);
    }

    @Override
    public void updateConversationStatus(NotificationParams notificationParams) {
    }

    @Override
    public void applyRefreshing(boolean refreshing, boolean refreshMenu) {
    }

    @Override
    public void onChannelListLoaded(boolean error) {
    }

    @Override
    public void refreshView() {
        if (AppController.DEBUG) Log.d(TAG, "refreshView");

        notifyAdapterDataSetChanged();
    }

    @Override
    public void updateConversation(NotificationParams notificationParams) {
        if (AppController.DEBUG) Log.d(TAG, "updateConversation");

        loadConversationList();
    }

    @Override
    public void updateFriends(NotificationParams notificationParams) {
    }

    @Override
    public void updateConversationStatus(long p_lMessageSeq, int status, boolean force) {
        if (AppController.DEBUG) Log.d(TAG, "updateConversationStatus 2");

        // Only the first conversation with this message sequence is updated. The redraw goes
        // through the debounced refresh.
        for (Conversation c : conversationList) {
            if (c.getMessageSeq() == p_lMessageSeq) {
                c.setStatus(status);
                break;
            }
        }

        notifyAdapterDataSetChanged();
    }

    /**
     * The adapter always reads the conversationList field. Both the reload and the filter swap
     * that field for a new list, so they must run on the UI thread.
     */
    private class ConversationListAdapter extends BaseAdapter implements Filterable {
        @Override
        public int getCount() {
            if (conversationList != null) {
                return conversationList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Conversation getItem(int position) {
            return conversationList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions and change whenever the list is filtered or reloaded.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            Conversation conversation = getItem(position);

            View rowView;

            if (convertView == null) {
                rowView = getActivity().getLayoutInflater().inflate(R.layout.conversation_list_row, null);

                holder = new Holder();
                holder.name = rowView.findViewById(R.id.listText);
                holder.lastMessage = rowView.findViewById(R.id.listSubText);
                holder.time = rowView.findViewById(R.id.txt_time);
                holder.avatar = rowView.findViewById(R.id.listIcon);
                holder.iconBadge = rowView.findViewById(R.id.icon_badge);
                holder.txtBadge = rowView.findViewById(R.id.txt_badge);
                holder.iconMuted = rowView.findViewById(R.id.icon_muted);
                holder.imgFailed = rowView.findViewById(R.id.icon_status_error);
                holder.imgSending = rowView.findViewById(R.id.icon_status_sending);
                holder.imgSrvReceived = rowView.findViewById(R.id.icon_status_srv_rcv);
                holder.imgCliReceived = rowView.findViewById(R.id.icon_status_cli_rcv);
                holder.imgRead = rowView.findViewById(R.id.icon_status_read);
                holder.imgOnlineBadge = rowView.findViewById(R.id.img_online_badge);

                holder.header = rowView.findViewById(R.id.header);
                holder.headerMargin = rowView.findViewById(R.id.margin);
                holder.headerTitle = rowView.findViewById(R.id.title);

                rowView.setTag(holder);
            } else {
                rowView = convertView;
                holder = (Holder) convertView.getTag();
            }

            if ((lastFilter != null) && (!lastFilter.isEmpty())) {
                holder.name.setText(ChatUtils.applyHighlight(conversation.getName(), lastFilter, AppController.getColor(getActivity(), R.color.accentColor)));
            } else {
                holder.name.setText(conversation.getName());
            }
            holder.lastMessage.setVisibility(View.VISIBLE);

            SpannableString spannableString;
            // Attachment messages show a localized label instead of their text. Choice and text
            // inputs share one label. Any other type shows the raw last message, and null becomes
            // "".
            if (conversation.getType()== NOTIFICATION_MEDIA_TYPE_IMAGE.ordinal()) {
                spannableString = ImageChatAttachment.getLocalizedNameSpan(getContext());
            } else if (conversation.getType()== NOTIFICATION_MEDIA_TYPE_AUDIO.ordinal()) {
                spannableString = AudioChatAttachment.getLocalizedNameSpan(getContext());
            } else if (conversation.getType()== NOTIFICATION_MEDIA_TYPE_VIDEO.ordinal()) {
                spannableString = VideoChatAttachment.getLocalizedNameSpan(getContext());
            } else if (conversation.getType()== NOTIFICATION_MEDIA_TYPE_LOCATION.ordinal()) {
                spannableString = LocationChatAttachment.getLocalizedNameSpan(getContext());
            } else if (conversation.getType()== NOTIFICATION_MEDIA_TYPE_FILE.ordinal()) {
                spannableString = DocumentChatAttachment.getLocalizedNameSpan(getContext());
            } else if (conversation.getType()== NOTIFICATION_MEDIA_TYPE_CONTACT.ordinal()) {
                spannableString = ContactChatAttachment.getLocalizedNameSpan(getContext());
            } else if (conversation.getType()== NOTIFICATION_MEDIA_TYPE_PROPOSAL.ordinal()) {
                spannableString = ProposalChatAttachment.getLocalizedNameSpan(getContext());
            } else if ((conversation.getType()== NOTIFICATION_MEDIA_TYPE_INPUT_CHOICE.ordinal())
                    || (conversation.getType()== NOTIFICATION_MEDIA_TYPE_INPUT_TEXT.ordinal())) {
                spannableString = InputChoiceAttachment.getLocalizedNameSpan(getContext());
            } else {
                spannableString = SpannableString.valueOf(conversation.getLastMessage()!=null?conversation.getLastMessage():"");
            }

            // The sender's nick is put in front only for group messages from others that are not
            // control messages.
            if (!conversation.isGroup() || conversation.isMyMessage() || (conversation.getType() == NOTIFICATION_MEDIA_TYPE_MESSAGE_CONTROL.ordinal())) {
                // Suggestion rows get a plain string so the search highlight can be applied. Other
                // rows keep the attachment label's spans.
                if (conversation.getConversationType() == ConversationType.USER) {
                    if ((lastFilter != null) && (!lastFilter.isEmpty())) {
                        holder.lastMessage.setText(ChatUtils.applyHighlight(spannableString.toString(), lastFilter, AppController.getColor(getActivity(), R.color.accentColor)));
                    } else {
                        holder.lastMessage.setText(spannableString.toString());
                    }
                } else {
                    holder.lastMessage.setText(spannableString);
                }
            } else {
                holder.lastMessage.setText(TextUtils.concat(conversation.getNick()+": ", spannableString));
            }

            // Reset for the same recycling reason. Only online one-to-one targets turn it back on.
            holder.imgOnlineBadge.setVisibility(View.GONE);

            boolean isTyping = false;
            boolean isRecording = false;
            boolean isUserAction = false;

            // In one-to-one chats, typing and recording replace the preview text. In groups, a
            // control message as the last entry sets isUserAction, and that hides the delivery
            // icons below.
            if (!conversation.isGroup()) {
                isTyping = mAppController.isTypingUser(conversation.getTargetUser());
                isRecording = mAppController.isRecordingUser(conversation.getTargetUser());
                boolean isOnline = mAppController.isUserOnline(conversation.getTargetUser());

                if (isTyping) {
                    holder.lastMessage.setText(getString(R.string.typing));
                } else if (isRecording) {
                    holder.lastMessage.setText(getString(R.string.recording));
                }

                if (isOnline) {
                    holder.imgOnlineBadge.setVisibility(View.VISIBLE);
                }
            } else {
                isUserAction = conversation.getType() == NOTIFICATION_MEDIA_TYPE_MESSAGE_CONTROL.ordinal();
            }

            long startTimeToday = AppController.getStartTimeOfDay(AppController.getInstance().getCurrentTimeMillis());

            holder.time.setVisibility(View.VISIBLE);
            // Messages from before the start of today show a short date. Today's messages show a
            // clock time.
            if (conversation.getTimestampWithOffset() < startTimeToday) {

                DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
                String date = df.format(conversation.getTimestampWithOffset());
                holder.time.setText(date);
            } else {
                String dateFormat = "hh:mm a";
                // When the device uses 24-hour time, the pattern is "kk:mm" on API 17 and older
                // and "HH:mm" on newer ones. Otherwise it is a 12-hour clock with AM/PM.
                if (android.text.format.DateFormat.is24HourFormat(getContext())) {
                    if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        dateFormat = "kk:mm";
                    } else {
                        dateFormat = "HH:mm";
                    }
                }

                holder.time.setText(android.text.format.DateFormat.format(dateFormat, conversation.getTimestampWithOffset()));
            }

            // Rows are recycled, so every status icon is hidden first and then only the right one
            // is shown. Otherwise a reused row would keep icons from an earlier conversation.
            holder.iconBadge.setVisibility(View.GONE);
            holder.iconMuted.setVisibility(View.GONE);
            holder.imgFailed.setVisibility(View.GONE);
            holder.imgSending.setVisibility(View.GONE);
            holder.imgSrvReceived.setVisibility(View.GONE);
            holder.imgCliReceived.setVisibility(View.GONE);
            holder.imgRead.setVisibility(View.GONE);

            if (conversation.isMyMessage() && !isTyping && !isRecording && !isUserAction) {
                // The send error is tested first, so it wins over the range check below. Any
                // status whose ordinal is at or below SENDING shows the sending icon. Statuses
                // matching none of these show no icon.
                if (conversation.getStatus() == NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SNDERROR.ordinal()){
                    holder.imgFailed.setVisibility(View.VISIBLE);
                } else if (conversation.getStatus() <= NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SENDING.ordinal()){
                    holder.imgSending.setVisibility(View.VISIBLE);
                } else if (conversation.getStatus() == NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SRVRCV.ordinal()){
                    holder.imgSrvReceived.setVisibility(View.VISIBLE);
                } else if (conversation.getStatus() == NotificationParams.NotificationStatus.NOTIFICATION_STATUS_CLIRCV.ordinal()){
                    holder.imgCliReceived.setVisibility(View.VISIBLE);
                } else if (conversation.getStatus() == NotificationParams.NotificationStatus.NOTIFICATION_STATUS_READ.ordinal()){
                    holder.imgRead.setVisibility(View.VISIBLE);
                }

            }

            // A negative count means the unread total is not known yet. It is read from the
            // database once and stored on the conversation, so later redraws skip the query.
            int badgeCount = conversation.getUnreadMessagesCount();
            if (badgeCount < 0) {
                badgeCount = MyDatabaseHelper.getInstance().getUnreadMessagesCountFromTarget(conversation.getTargetUser());
                conversation.setUnreadMessagesCount(badgeCount);
            }

            // The badge shows at most 99. A count of 250 is shown as "99". Locale.ENGLISH keeps
            // the digits ASCII.
            if (badgeCount > 99) {
                badgeCount = 99;
            }
            holder.txtBadge.setText(String.format(Locale.ENGLISH, "%d", badgeCount));
            // Control-message rows show the badge only when it is above zero. Other rows show it
            // and rely on the zero check below to hide it.
            if (conversation.getType() == NOTIFICATION_MEDIA_TYPE_MESSAGE_CONTROL.ordinal()) {
                if (badgeCount > 0) {
                    holder.iconBadge.setVisibility(View.VISIBLE);
                }
            } else {
                holder.iconBadge.setVisibility(View.VISIBLE);
            }

            if (badgeCount == 0) {
                holder.iconBadge.setVisibility(View.GONE);
            }

            // Suggested users have no time or badge. Conversations with no last message also hide
            // the preview line.
            if (conversation.getConversationType() == ConversationType.USER) {
                holder.iconBadge.setVisibility(View.GONE);
                holder.time.setVisibility(View.GONE);
            } else if ((conversation.getLastMessage() == null) || (conversation.getLastMessage().isEmpty())) {
                holder.iconBadge.setVisibility(View.GONE);
                holder.time.setVisibility(View.GONE);
                holder.lastMessage.setVisibility(View.GONE);
            }

            if (conversation.isGroup()) {
                GenericDraweeHierarchy hierarchy = holder.avatar.getHierarchy();

                if (conversation.isBroadcast()) {
                    holder.avatar.setImageURI(Uri.parse(String.format("res:///%d", R.drawable.ic_broadcast_message)));
                } else {
                    hierarchy.setPlaceholderImage(ResourcesCompat.getDrawable(getResources(),
                            R.drawable.ic_avatar_group_56dp, null));

                    holder.avatar.setImageURI(Uri.parse(AppController.getInstance().getAppSettings().getGroupAvatarThumbUri(conversation.getTargetUser())));
                }
                if (conversation.isMuted()) {
                    holder.iconMuted.setVisibility(View.VISIBLE);
                }
            } else {
                holder.avatar.getHierarchy().setPlaceholderImage(ResourcesCompat.getDrawable(getResources(),
                        R.drawable.ic_avatar_person_list_56dp, null));
                holder.avatar.setImageURI(Uri.parse(AppController.getInstance().getAppSettings().getUserAvatarThumbUri(conversation.getTargetUser())));
            }

            // Section headers: "Conversas" above the first conversation and "Pessoas" above the
            // first suggested user. The top margin is dropped only for the very first row.
            if (conversation.hasHeader()) {
                String title = "Conversas";
                if (conversation.getConversationType() == ConversationType.USER) {
                    title = "Pessoas";
                }

                if (position == 0) {
                    holder.headerMargin.setVisibility(View.GONE);
                } else {
                    holder.headerMargin.setVisibility(View.VISIBLE);
                }

                holder.headerTitle.setText(title);
                holder.header.setVisibility(View.VISIBLE);
                // A clickable header takes its own taps, so touching it does not open the
                // conversation below it.
                holder.header.setClickable(true);
            } else {
                holder.header.setVisibility(View.GONE);
            }

            return rowView;
        }

        @Override
        public Filter getFilter() {
                return myFilter;
        }

        // Define a new Filter object.
        Filter myFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filteredResults = new FilterResults();
                List<Conversation> filterConversationList = new ArrayList<>();

                // Runs on the Filter's worker thread. Matching ignores case. Groups match only by
                // name; one-to-one chats match by target user or by name.
                if ((constraint != null) && (completeConversationList != null)) {
                    int resultSize = completeConversationList.size();
                    for (int i = 0; i < resultSize; i++) {
                        Conversation c = completeConversationList.get(i);

                        boolean foundByNick = (c.getTargetUser() != null) && (c.getTargetUser()).toLowerCase().contains(constraint.toString().toLowerCase());
                        boolean foundByName = ((c.getName() != null) && (c.getName()).toLowerCase().contains(constraint.toString().toLowerCase()));
                        if ((!c.isGroup() && foundByNick) || foundByName) {
                            filterConversationList.add(c);
                        }
                    }

                    filteredResults.values = filterConversationList;
                    filteredResults.count = filterConversationList.size();
                } else {
                    // A null constraint returns the complete list unfiltered.
                    filteredResults.values = completeConversationList;
                    filteredResults.count = completeConversationList.size();
                }

                return filteredResults;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Perform UI updates using the results.
                conversationList = (ArrayList<Conversation>) results.values; // Assign the data to the List

                if (conversationList.size() > 0) {
                    // Marks the first matching conversation as the start of the "Conversas"
                    // section. The flag is set on the shared Conversation object.
                    conversationList.get(0).setHasHeader(true);
                }

                // Any non-null constraint qualifies, the empty one included. For those, followed
                // users who have no chat yet are appended after the conversations.
                if ((constraint != null) && (constraint.length() >= 0)) {
                    List<MyUser> newFriends = new ArrayList<>();
                    newFriends.addAll(MyDatabaseHelper.getInstance().getAllFollowingUsersWithoutChatting(constraint.toString().toLowerCase()));

                    List<Conversation> newConversations = new ArrayList<>();

                    for (MyUser newUser : newFriends) {

                        try {
                            Conversation conversation = new Conversation();
                            conversation.setTargetUser(newUser.getNick());
                            // A user with no name is listed under the nick. Otherwise the nick
                            // goes in lastMessage, which the row shows as its subtitle.
                            if ((newUser.getName() == null) || (newUser.getName().isEmpty())) {
                                conversation.setName(newUser.getNick());
                            } else {
                                conversation.setName(newUser.getName());
                                conversation.setLastMessage(newUser.getNick());
                            }
                            // The USER type marks these rows as suggestions. In getView that hides
                            // their time and badge and gives them the "Pessoas" header.
                            conversation.setConversationType(ConversationType.USER);
                            conversation.setTimestamp(newUser.getTimestamp());
                            conversation.setGroup(false);
                            newConversations.add(conversation);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (newConversations.size() > 0) {
                        newConversations.get(0).setHasHeader(true);
                        conversationList.addAll(newConversations);
                    }
                }

                // results.count counts only the conversation matches from performFiltering. The
                // followed users added above are not part of it, so the adapter is invalidated
                // whenever no conversation matched.
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
    };

    Handler adapterDataSetChangedHandler = new Handler();
    /**
     * Runs on the looper of the thread that built the fragment. It refreshes the rows and then the
     * host's conversation badge, so both change together.
     */
    Runnable adapterDataSetChangedRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (AppController.DEBUG) Log.d(TAG, "adapterDataSetChangedRunnable run");

            if (adp != null) {
                adp.notifyDataSetChanged();
            }

            try {
                if ((getActivity() != null) && (getActivity().getClass().getCanonicalName().equalsIgnoreCase(MyMainActivity.class.getCanonicalName()))) {
                    ((MyMainActivity) getActivity()).setupConversationBadge();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    private void notifyAdapterDataSetChanged() {
        if (AppController.DEBUG) Log.d(TAG, "notifyAdapterDataSetChanged");

        // Each call cancels the pending refresh and schedules a new one 1000 ms out, so a burst
        // collapses into one refresh. Calls at 0, 400 and 900 ms give a single run at about 1900
        // ms.
        adapterDataSetChangedHandler.removeCallbacks(adapterDataSetChangedRunnable);
        adapterDataSetChangedHandler.postDelayed(adapterDataSetChangedRunnable, 1000);
    }

    private void leaveGroup(final Group group) {
        ResponseListener listener = new ResponseListener() {
            @Override
            public void onSuccess(Object response, NotificationType type) throws JSONException {
                if (AppController.DEBUG) Log.d(TAG, "updateGroup: onSuccess: " + response.toString());

                if (type == NotificationType.NOTIFICATION_CHANGE_GROUP_MEMBER_PROPERTY) {
                    removeMember(group.getId(), mAppController.getNick(), true);
                } else if (type == NotificationType.NOTIFICATION_REMOVE_GROUP) {
                    mAppController.loadGroupInfo(group.getId());

                    String text = String.format(Locale.getDefault(), "%s %s %s",
                            getString(R.string.you), getString(R.string.removed), getString(R.string.the_group));

                    ChatMessage message = new ChatMessage.Builder()
                            .setMessage(text)
                            .setType(NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_MESSAGE_CONTROL.ordinal())
                            .setGroupMessage(true)
                            .setTargetUser(group.getId())
                            .setSender(mAppController.getNick())
                            .setTimestamp(AppController.getInstance().getCurrentTimeMillis())
                            .build();

                    message.assignSequence();

                    mAppController.notifyOnNotificationListeners(message.toNotificationParams());
                    mAppController.loadGroupInfo(group.getId(), message.toNotificationParams());


                }
            }

            @Override
            public void onError(ResponseError error, Object response, NotificationType type) {
                if (response != null) {
                    try {
                        // The error body is read as a JSON array of objects with "field" and
                        // "cause". Only "not found" on "id" is acted on: the group is marked
                        // locked locally.
                        JSONArray jsonArray = new JSONArray((String)response);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject json = jsonArray.getJSONObject(i);

                            if (json.has("field") && json.has("cause")) {
                                if (json.getString("cause").equals("not found") && json.getString("field").equals("id")) {
                                    MyDatabaseHelper.getInstance().setGroupLocked(group.getId(), true);
                                    try {
                                        // The list and adapter are touched on the UI thread, so
                                        // the reload is posted there from this callback.
                                        getActivity().runOnUiThread(new Runnable()
                                        {
                                            @Override
                                            public void run()
                                            {
                                                loadConversationList();
                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        List<MyUser> users = MyDatabaseHelper.getInstance().getAllGroupUsers(group.getId());
        // An owner who leaves a group that still has other members first passes ownership on.
        // Their own removal happens in onSuccess, once the
        // NOTIFICATION_CHANGE_GROUP_MEMBER_PROPERTY reply arrives.
        if (group.isOwner() && (users.size() > 1)) {
            // Hand ownership to the first member that is not the current user
            int i = 0;
            // Takes the first member whose nick is not the current user's, compared ignoring case.
            // The size check above means there are at least two entries.
            String recipient = users.get(i).getNick();
            while (recipient.equalsIgnoreCase(mAppController.getNick())) {
                i++;
                recipient = users.get(i).getNick();
            }

            mAppController.getMyServicesController().changeGroupMemberPropperty(group.getId(), recipient, true, true, listener);
        } else if (group.isOwner() && (users.size() <= 1)) {
            mAppController.getMyServicesController().removeGroup(group.getId(), listener);
        } else {
            removeMember(group.getId(), mAppController.getNick(), true);
        }
    }

    private void removeMember(final String groupId, String recipient, boolean finalROleChange) {
        ResponseListener listener = new ResponseListener() {
            // After a successful leave, a local control message saying "you left the group" is
            // saved and listeners are notified. On error only the group info is refreshed.
            @Override
            public void onSuccess(Object response, NotificationType type) throws JSONException {
                if (AppController.DEBUG) Log.d(TAG, "updateGroup: onSuccess: " + response.toString());

                mAppController.loadGroupInfo(groupId);

                String text = String.format(Locale.getDefault(), "%s %s %s",
                        getString(R.string.you), getString(R.string.leave), getString(R.string.of_group));

                ChatMessage message = new ChatMessage.Builder()
                        .setMessage(text)
                        .setType(NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_MESSAGE_CONTROL.ordinal())
                        .setGroupMessage(true)
                        .setTargetUser(groupId)
                        .setSender(mAppController.getNick())
                        .setTimestamp(AppController.getInstance().getCurrentTimeMillis())
                        .build();

                message.assignSequence();

                mAppController.notifyOnNotificationListeners(message.toNotificationParams());
            }

            @Override
            public void onError(ResponseError error, Object response, NotificationType type) {
                mAppController.loadGroupInfo(groupId);
            }
        };

        mAppController.getMyServicesController().removeGroupMember(groupId, recipient, listener);
    }

    @Override
    public void onSelected() {

    }

    @Override
    protected AppControllerEvents createAppEventsHandler() {
        // Every group and service event goes through the debounced refresh rather than a full
        // reload.
        return new AppControllerEvents()
        {
            @Override
            public void onGroupInfo(Group group) {
                refreshView();
            }

            @Override
            public void onGroupListUpdated()
            {
                refreshView();
            }

            @Override
            public void onServiceMessagesLoaded() {
                refreshView();
            }

            @Override
            public void onGroupLocked(String groupId) {
                refreshView();
            }
        };
    }

    @Override
    public void closeCategoryFilter() {}

}
