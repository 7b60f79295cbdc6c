/*
 * Backs three different list screens with one adapter: the constructor used fixes `mode` and the
 * concrete `host` fragment, and every adapter method switches on `mode` and casts `host` to read
 * that fragment's list. Mode 0 binds `ConversationEntry` rows with preview text, time, delivery
 * status and unread badge. Mode 1 binds `User` rows with optional phone numbers and invite
 * listeners. Mode 2 binds `CallRequest` rows whose layout depends on `audioMode`. Rows are
 * recycled, so each bind first resets the visibility of every optional view and then turns on only
 * what the current item needs.
 */
package tv.ip.my.chat.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.text.DateFormat;
import java.util.Locale;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.CallRequest;
import tv.ip.my.model.Chat;
import tv.ip.my.model.ConversationEntry;
import tv.ip.my.model.User;
import tv.ip.my.util.AppImageView;

/**
 * `mode` and `host` must always agree, because every switch below casts `host` to the type
 * matching `mode`. Assigning `mode` to another value later would throw `ClassCastException` on the
 * next call.
 */
public final class ChatListAdapter extends BaseAdapter implements Filterable {
    /**
     * The list data lives in this fragment, not in the adapter, so `getCount` and `getItem` read
     * the fragment's current list on every call.
     */
    public final androidx.fragment.app.Fragment host;
    /**
     * One `SearchFilter` is built per adapter; the constructor picks its integer argument, 3, 4 or
     * 5, by mode.
     */
    public final androidx.cursoradapter.widget.SearchFilter filter;
    // 0: ConversationListFragment2, 1: FriendsListFragment, 2: ConversationListFragment
    public int mode;
    
    /**
     * Mode 0 reads `ConversationListFragment2.conversations`, mode 1 reads
     * `FriendsListFragment.friends`, and mode 2 reads `ConversationListFragment.items`.
     */
    public ChatListAdapter(ConversationListFragment2 fragment) {
        mode = 0;
        host = fragment;
        filter = new androidx.cursoradapter.widget.SearchFilter(this, 3);
    }

    /**
     * The extra int is ignored; this only delegates to the single-argument constructor. The same
     * holds for the other two int overloads.
     */
    public ChatListAdapter(ConversationListFragment2 fragment, int i) {
        this(fragment);
    }

    public ChatListAdapter(FriendsListFragment fragment) {
        mode = 1;
        host = fragment;
        filter = new androidx.cursoradapter.widget.SearchFilter(this, 4);
    }

    public ChatListAdapter(FriendsListFragment fragment, int i) {
        this(fragment);
    }

    public ChatListAdapter(ConversationListFragment fragment) {
        mode = 2;
        host = fragment;
        filter = new androidx.cursoradapter.widget.SearchFilter(this, 5);
    }

    public ChatListAdapter(ConversationListFragment fragment, int i) {
        this(fragment);
    }
        
    @Override
    public int getCount() {
    	// A null list in modes 0 and 1 counts as empty, so the list view shows no rows rather than
    	// failing.
    	switch(mode){
            case 0:
                return ((ConversationListFragment2) host).conversations != null ? ((ConversationListFragment2) host).conversations.size() : 0;
            case 1:
                return ((FriendsListFragment) host).friends != null ? ((FriendsListFragment) host).friends.size() : 0;
            default:
                // Mode 2 has no null check, so `items` must be non-null before the list asks for
                // its count.
                return ((ConversationListFragment) host).items.size();
        }
    }

    @Override
    public Filter getFilter() {
    	// Every mode returns the same filter instance created in the constructor.
    	switch(mode){
            case 0:
                return filter;
            case 1:
                return filter;
            default:
                return filter;
        }
    }

    @Override
    public Object getItem(int position) {
    	switch(mode){
            case 0:
                // No bounds check here; the position must be below `getCount` for the current
                // list.
                return ((ConversationListFragment2) host).conversations.get(position);
            case 1:
                return ((FriendsListFragment) host).friends.get(position);
            default:
                return ((ConversationListFragment) host).items.get(position);
        }
    }

    @Override
    public long getItemId(int position) {
    	// Ids are just positions in every mode, so they change whenever items are inserted or
    	// removed above a row.
    	switch(mode){
            case 0:
                return position;
            case 1:
                return position;
            default:
                return position;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each case inflates or recycles its own row type, binds one item and returns the view.
        // Case 0 and the default case both inflate `conversation_list_row` but keep different
        // holder classes in the tag.
        switch(mode) {

            case 0: {
                final ConversationEntry message;
                // The cast assumes that every element of `conversations` is a `ConversationEntry`.
                message = (ConversationEntry) ((ConversationListFragment2) host).conversations.get(position);
                ViewHolder holder = null;
                View vi = convertView;
                // A fresh view gets its child lookups cached in a holder stored as the tag. A
                // recycled `convertView` reuses that holder, so it must have been created by this
                // same case.
                if (convertView == null) {
                    vi = ((ConversationListFragment2) host).getActivity().getLayoutInflater().inflate(R.layout.conversation_list_row, null);
                    holder = new ViewHolder();
                    holder.titleView = (TextView) vi.findViewById(R.id.listText);
                    holder.subtitleView = (TextView) vi.findViewById(R.id.listSubText);
                    holder.timeView = (TextView) vi.findViewById(R.id.txt_time);
                    holder.avatarView = (AppImageView) vi.findViewById(R.id.listIcon);
                    holder.badgeView = vi.findViewById(R.id.icon_badge);
                    holder.badgeCountView = (TextView) vi.findViewById(R.id.txt_badge);
                    holder.mutedIcon = (ImageView) vi.findViewById(R.id.icon_muted);
                    holder.statusErrorIcon = (ImageView) vi.findViewById(R.id.icon_status_error);
                    holder.statusSendingIcon = (ImageView) vi.findViewById(R.id.icon_status_sending);
                    holder.statusServerReceivedIcon = (ImageView) vi.findViewById(R.id.icon_status_srv_rcv);
                    holder.statusClientReceivedIcon = (ImageView) vi.findViewById(R.id.icon_status_cli_rcv);
                    holder.statusReadIcon = (ImageView) vi.findViewById(R.id.icon_status_read);
                    holder.onlineBadge = (ImageView) vi.findViewById(R.id.img_online_badge);
                    holder.headerView = (ViewGroup) vi.findViewById(R.id.header);
                    holder.marginView = (ViewGroup) vi.findViewById(R.id.margin);
                    holder.headerTitleView = (TextView) vi.findViewById(R.id.title);
                    vi.setTag(holder);
                } else {
                    holder = (ViewHolder)vi.getTag();
                }
                
                // With a non-empty search text, the display name is passed through `highlight`
                // with the accent color. Otherwise it is shown plain.
                String query = ((ConversationListFragment2) host).searchText;
                if (query != null && !query.isEmpty()) {
                    holder.titleView.setText(kotlinx.coroutines.channels.CommonUtils.highlight(message.getDisplayName(), ContextCompat.getColor(((ConversationListFragment2) host).getActivity(), R.color.accentColor), query));
                } else {
                    holder.titleView.setText(message.getDisplayName());
                }
                

                //show subtitle
                holder.subtitleView.setVisibility(View.VISIBLE);
                // This stays empty when the rank is not a media type and `message.text` is null.
                SpannableString textString = SpannableString.valueOf("");
                
                // Ranks 1 to 7, 10/11 and 13 replace the message text with an icon plus a
                // localized label. Any other rank shows the raw text.
                if (message.rank == 1) {
                    Context context = ((ConversationListFragment2) host).getContext();
                    // Two leading spaces: the `ImageSpan` covers index 0 to 1 and draws the icon
                    // in place of the first space, and the second space stays as a gap before the
                    // label.
                    textString = new SpannableString("  " + context.getString(R.string.notification_image));
                    Drawable d_image = ContextCompat.getDrawable(context, R.drawable.ic_notification_image_16dp);
                    // Bounds are set to the drawable's intrinsic size because `ImageSpan` draws
                    // within the drawable's bounds; without this the icon would have no size.
                    d_image.setBounds(0, 0, d_image.getIntrinsicWidth(), d_image.getIntrinsicHeight());
                    textString.setSpan(new ImageSpan(d_image, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                else if (message.rank == 2) {
                    Context context = ((ConversationListFragment2) host).getContext();
                    textString = new SpannableString("  " + context.getString(R.string.notification_audio));
                    Drawable d_audio = ContextCompat.getDrawable(context, R.drawable.ic_notification_audio_16dp);
                    d_audio.setBounds(0, 0, d_audio.getIntrinsicWidth(), d_audio.getIntrinsicHeight());
                    textString.setSpan(new ImageSpan(d_audio, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                else if (message.rank == 3) {
                    Context context = ((ConversationListFragment2) host).getContext();
                    textString = new SpannableString("  " + context.getString(R.string.notification_video));
                    Drawable d_video = ContextCompat.getDrawable(context, R.drawable.ic_notification_video_16dp);
                    d_video.setBounds(0, 0, d_video.getIntrinsicWidth(), d_video.getIntrinsicHeight());
                    textString.setSpan(new ImageSpan(d_video, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                else if (message.rank == 4) {
                    Context context = ((ConversationListFragment2) host).getContext();
                    textString = new SpannableString("  " + context.getString(R.string.notification_location));
                    Drawable d_location = ContextCompat.getDrawable(context, R.drawable.ic_notification_location_16dp);
                    d_location.setBounds(0, 0, d_location.getIntrinsicWidth(), d_location.getIntrinsicHeight());
                    textString.setSpan(new ImageSpan(d_location, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                else if (message.rank == 5) {
                    Context context = ((ConversationListFragment2) host).getContext();
                    textString = new SpannableString("  " + context.getString(R.string.notification_document));
                    Drawable d_document = ContextCompat.getDrawable(context, R.drawable.ic_notification_document_16dp);
                    d_document.setBounds(0, 0, d_document.getIntrinsicWidth(), d_document.getIntrinsicHeight());
                    textString.setSpan(new ImageSpan(d_document, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                else if (message.rank == 6) {
                    Context context = ((ConversationListFragment2) host).getContext();                    
                    textString = new SpannableString("  " + context.getString(R.string.notification_contact));
                    Drawable d_contact = ContextCompat.getDrawable(context, R.drawable.ic_notification_contact_16dp);
                    d_contact.setBounds(0, 0, d_contact.getIntrinsicWidth(), d_contact.getIntrinsicHeight());
                    textString.setSpan(new ImageSpan(d_contact, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                else if (message.rank == 7) {
                    Context context = ((ConversationListFragment2) host).getContext();                    
                    textString = new SpannableString("  " + context.getString(R.string.notification_proposal));
                    Drawable d_proposal = ContextCompat.getDrawable(context, R.drawable.ic_notification_proposal_16dp);
                    d_proposal.setBounds(0, 0, d_proposal.getIntrinsicWidth(), d_proposal.getIntrinsicHeight());
                    textString.setSpan(new ImageSpan(d_proposal, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                else if (message.rank == 10 || message.rank == 11) {
                    Context context = ((ConversationListFragment2) host).getContext();                    
                    textString = new SpannableString("  " + context.getString(R.string.notification_input_choice));
                    Drawable d_proposal = ContextCompat.getDrawable(context, R.drawable.ic_question_answer_16dp);
                    d_proposal.setBounds(0, 0, d_proposal.getIntrinsicWidth(), d_proposal.getIntrinsicHeight());
                    textString.setSpan(new ImageSpan(d_proposal, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                else if (message.rank == 13) {
                    Context context = ((ConversationListFragment2) host).getContext();
                    textString = new SpannableString("  " + context.getString(R.string.notification_sticker));
                    Drawable d_image = ContextCompat.getDrawable(context, R.drawable.ic_notification_image_16dp);
                    d_image.setBounds(0, 0, d_image.getIntrinsicWidth(), d_image.getIntrinsicHeight());
                    textString.setSpan(new ImageSpan(d_image, ImageSpan.ALIGN_BOTTOM), 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
                else {
                    // The default rank shows the stored text, and a null text leaves the subtitle
                    // empty.
                    if (message.text != null)
                        textString = SpannableString.valueOf(message.text);
                }

                // Incoming messages in a `customName` conversation, except rank 9, get the sender
                // prefix. For example, nick "ann" with text "hi" shows "ann: hi". Otherwise,
                // priority other than 3 shows the spanned text as is.
                if (message.customName && !message.outgoing && message.rank != 9) {
                    holder.subtitleView.setText(TextUtils.concat(message.nick + ": ", textString));
                } else if (message.priority != 3){
                    holder.subtitleView.setText(textString);
                } else {
                    // Priority 3 rows can highlight the search text in the subtitle. `toString()`
                    // drops any icon span, so only the plain label or text remains.
                    query = ((ConversationListFragment2) host).searchText;
                    if (query != null && !query.isEmpty()) {
                        holder.subtitleView.setText(kotlinx.coroutines.channels.CommonUtils.highlight(textString.toString(), ContextCompat.getColor(((ConversationListFragment2) host).getActivity(), R.color.accentColor), ((ConversationListFragment2) host).searchText));
                    } else {
                        holder.subtitleView.setText(textString.toString());
                    }
                }

                // The badge is hidden first so a recycled row never keeps a previous item's badge.
                holder.onlineBadge.setVisibility(View.GONE);
                boolean isTyping = false;
                boolean isRecording = false;
                boolean isPublicChannelSubscriptionMessage = false;
                // Typing, recording and the online badge only apply to conversations without
                // `customName`. For these, the typing or recording text replaces the subtitle set
                // above.
                if (!message.customName) {
                    // Both lookups lowercase `targetId`, so the `callHistory` and `mutedNicks`
                    // collections are expected to hold lowercase ids.
                    isTyping = ((ConversationListFragment2) host).controller.callHistory.contains(message.targetId.toLowerCase());
                    isRecording = ((ConversationListFragment2) host).controller.mutedNicks.contains(message.targetId.toLowerCase());
                    boolean isSpecial = ((ConversationListFragment2) host).controller.isSpecialUser(message.targetId);
                    if (isTyping) {
                        holder.subtitleView.setText(((ConversationListFragment2) host).getString(R.string.typing));
                    }
                    else if (isRecording) {
                        holder.subtitleView.setText(((ConversationListFragment2) host).getString(R.string.recording));
                    }
                    if (isSpecial) {
                        holder.onlineBadge.setVisibility(View.VISIBLE);
                    }
                } else {
                    // For `customName` conversations, rank 9 only serves to suppress the status
                    // icons below.
                    isPublicChannelSubscriptionMessage = message.rank == 9;
                }

                // Midnight of the current day is derived from `getUptime()`. The item time is
                // shifted by `serverTsDiff` before every comparison and format, so both sides are
                // on the same clock.
                long today = ChatController.startOfDay(ChatController.instance.getUptime());
                holder.timeView.setVisibility(View.VISIBLE);
                // Items from before today show a short locale date. Today's items show the time of
                // day.
                if (message.lastUpdate + ChatController.instance.settings.serverTsDiff < today) {
                    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
                    holder.timeView.setText(dateFormat.format(message.lastUpdate + ChatController.instance.settings.serverTsDiff));
                } else {
                    // The pattern follows the device's 12/24-hour setting. For example, 14:05
                    // shows as "14:05" or "02:05 PM".
                    String formatString = android.text.format.DateFormat.is24HourFormat(((ConversationListFragment2) host).getContext()) ? "HH:mm" : "hh:mm a";
                    holder.timeView.setText(android.text.format.DateFormat.format(formatString, message.lastUpdate + ChatController.instance.settings.serverTsDiff));
                }

                // Every status and badge view is reset, because the branches below only ever make
                // views visible.
                holder.badgeView.setVisibility(View.GONE);
                holder.mutedIcon.setVisibility(View.GONE);
                holder.statusErrorIcon.setVisibility(View.GONE);
                holder.statusSendingIcon.setVisibility(View.GONE);
                holder.statusServerReceivedIcon.setVisibility(View.GONE);
                holder.statusClientReceivedIcon.setVisibility(View.GONE);
                holder.statusReadIcon.setVisibility(View.GONE);
                // Status icons appear only on outgoing messages that are not overridden by typing
                // or recording text and are not rank-9 `customName` rows.
                if (message.outgoing && !isTyping && !isRecording && !isPublicChannelSubscriptionMessage) {
                    // The order matters: 1 is checked before `<= 2`, so 0, 2 and negative values
                    // show the sending icon. Values above 5 show no status icon.
                    if (message.status == 1)
                        holder.statusErrorIcon.setVisibility(View.VISIBLE);
                    else if (message.status <= 2)
                        holder.statusSendingIcon.setVisibility(View.VISIBLE);
                    else if (message.status == 3)
                        holder.statusServerReceivedIcon.setVisibility(View.VISIBLE);
                    else if (message.status == 4)
                        holder.statusClientReceivedIcon.setVisibility(View.VISIBLE);
                    else if (message.status == 5)
                        holder.statusReadIcon.setVisibility(View.VISIBLE);
                }

                // a negative cached count means it has not been loaded from the database yet
                int unreadCount = message.serverId >= 0 ? message.serverId : ChatDatabase.instance.countPendingMessages(message.targetId);
                // The computed count is written back into `serverId`, so later rebinds of this
                // entry skip the database query.
                message.serverId = unreadCount;
                // The clamp happens after caching, so 150 pending messages are stored as 150 and
                // shown as "99".
                if (unreadCount > 99) unreadCount = 99;
                holder.badgeCountView.setText(String.format(Locale.ENGLISH, "%d", unreadCount));
                // For a non-negative count, these two checks together leave the badge visible
                // exactly when the count is above zero.
                if (message.rank != 9 || unreadCount > 0)
                    holder.badgeView.setVisibility(View.VISIBLE);
                if (unreadCount == 0) {
                    holder.badgeView.setVisibility(View.GONE);
                }

                // Priority 3 rows never show the badge or time. Rows with empty text also hide the
                // subtitle, even if typing or recording text was set above.
                if (message.priority == 3) {
                    holder.badgeView.setVisibility(View.GONE);
                    holder.timeView.setVisibility(View.GONE);
                } else if (message.text == null || message.text.isEmpty()) {
                    holder.badgeView.setVisibility(View.GONE);
                    holder.timeView.setVisibility(View.GONE);
                    holder.subtitleView.setVisibility(View.GONE);
                } 
                
                // `customName` conversations use the broadcast icon when `edited` is set,
                // otherwise the group thumbnail with a group placeholder. The muted icon is shown
                // only in this branch.
                if (message.customName) {
                    if (message.edited) {
                        holder.avatarView.setImageId(R.drawable.ic_broadcast_message);
                    }
                    else {
                        holder.avatarView.setPlaceholderId(R.drawable.ic_avatar_group_56dp);
                        holder.avatarView.setImageURI(Uri.parse(ChatController.instance.settings.getGroupThumbUrl(message.targetId)));
                    }
                    if (message.muted) {
                        holder.mutedIcon.setVisibility(View.VISIBLE);
                    }
                } else {
                    // In read-only settings, no thumbnail URL is loaded; the avatar is drawn from
                    // initials of the id and display name.
                    if (ChatController.instance.settings.isReadOnly()) {
                        holder.avatarView.setInitialsImage(message.targetId, message.getDisplayName());
                    } else {
                        holder.avatarView.setPlaceholderId(R.drawable.ic_avatar_person_list_56dp);
                        holder.avatarView.setImageURI(Uri.parse(ChatController.instance.settings.getUserThumbUrl(message.targetId)));
                    }
                }
                
                // A `hidden` entry also carries a section header above its row, titled "people"
                // for priority 3 and "conversations" otherwise.
                if (message.hidden) {
                    String title = ((ConversationListFragment2) host).getString(R.string.conversations);
                    if (message.priority == 3)
                        title = ((ConversationListFragment2) host).getString(R.string.people);
                    
                    // The first row hides the margin so the top header sits flush with the list
                    // top.
                    if (position == 0) {
                        holder.marginView.setVisibility(View.GONE);
                    } else {
                        holder.marginView.setVisibility(View.VISIBLE);
                    }
                    holder.headerTitleView.setText(title);
                    holder.headerView.setVisibility(View.VISIBLE);
                    // Being clickable, the header consumes its own taps, so they do not reach the
                    // list's item click for this row.
                    holder.headerView.setClickable(true);
                } else {
                    holder.headerView.setVisibility(View.GONE);
                }
                
                return vi;
            }
                
            case 1: {
                // The cast assumes every element of `friends` is a `User`.
                final User user = (User) ((FriendsListFragment) host).friends.get(position);

                ProfileViewHolder holder2 = null;
                View vi2 = convertView;
                // This is the same holder pattern as case 0, but for `person_list_row` with a
                // `ProfileViewHolder` tag.
                if (convertView == null) {
                    vi2 = ((FriendsListFragment) host).getActivity().getLayoutInflater().inflate(R.layout.person_list_row, null);
                    holder2 = new ProfileViewHolder();
                    holder2.titleText = (TextView) vi2.findViewById(R.id.listText);
                    holder2.subtitleText = (TextView) vi2.findViewById(R.id.listSubText);
                    holder2.avatarImage = (AppImageView) vi2.findViewById(R.id.listIcon);
                    holder2.iconImage = (ImageView) vi2.findViewById(R.id.img_online_badge);
                    holder2.leftContainer = (ViewGroup) vi2.findViewById(R.id.header);
                    holder2.rightContainer = (ViewGroup) vi2.findViewById(R.id.margin);
                    holder2.countText = (TextView) vi2.findViewById(R.id.title);
                    holder2.actionButton = (Button) vi2.findViewById(R.id.btn_invite);
                    holder2.badgeImage = (ImageView) vi2.findViewById(R.id.icon_my_contact);
                    ViewGroup parentView = (ViewGroup) vi2.findViewById(R.id.parent_view);
                    vi2.setTag(holder2);
                } else {
                    holder2 = (ProfileViewHolder)vi2.getTag();
                }
                
                // When a filter is active, the matched text is highlighted in both the display
                // name and the nick.
                String filterText = ((FriendsListFragment) host).filterText;
                if (filterText != null && !filterText.isEmpty()) {
                    holder2.titleText.setText(kotlinx.coroutines.channels.CommonUtils.highlight(user.getDisplayName(), ContextCompat.getColor(((FriendsListFragment) host).getActivity(), R.color.accentColor), ((FriendsListFragment) host).filterText));
                    holder2.subtitleText.setText(kotlinx.coroutines.channels.CommonUtils.highlight(user.nick, ContextCompat.getColor(((FriendsListFragment) host).getActivity(), R.color.accentColor),  ((FriendsListFragment) host).filterText));
                } else {
                    holder2.titleText.setText(user.getDisplayName());
                    holder2.subtitleText.setText(user.nick);
                }
                
                // The subtitle is reset to one visible line, because guest contacts below switch
                // it to two and the view may be recycled.
                holder2.subtitleText.setVisibility(View.VISIBLE);
                holder2.subtitleText.setLines(1);

                // The online badge is hidden first and shown only when `isSpecialUser` accepts the
                // nick.
                holder2.iconImage.setVisibility(View.GONE);
                if (ChatController.instance.isSpecialUser(user.nick)) {
                    holder2.iconImage.setVisibility(View.VISIBLE);
                }
                
                // The header title is chosen from rank and guest: rank 3 guest gives the contacts
                // app name, rank 3 gives "other contacts", rank 4 gives "other users", and
                // anything else gives "friends".
                if (user.hidden) {
                    String title = ((FriendsListFragment) host).getString(R.string.friends);
                    if (user.rank == 3 && user.guest)
                        title = ((FriendsListFragment) host).getString(R.string.contacts_app_name);
                    else if (user.rank == 3)
                        title = ((FriendsListFragment) host).getString(R.string.other_contacts);
                    else if (user.rank == 4)
                        title = ((FriendsListFragment) host).getString(R.string.other_users);
                    
                    if (position == 0) {
                        holder2.rightContainer.setVisibility(View.GONE);
                    } else {
                        holder2.rightContainer.setVisibility(View.VISIBLE);
                    }
                    holder2.countText.setText(title);
                    holder2.leftContainer.setVisibility(View.VISIBLE);
                    holder2.leftContainer.setClickable(true);
                } else {
                    holder2.leftContainer.setVisibility(View.GONE);
                }
                
                // Rank 3 rows are phone contacts; every other rank is treated as a plain user with
                // a thumbnail URL.
                if (user.rank == 3) {
                    if (user.guest) {
                        holder2.subtitleText.setLines(2);
                        // A guest keeps the nick set above and adds the phone number as a second
                        // line, matching `setLines(2)`.
                        holder2.subtitleText.append("\n" + user.phoneNumber);
                    } else {
                        // A non-guest contact shows only the phone number, highlighted when a
                        // filter is active.
                        holder2.subtitleText.setText(user.phoneNumber);
                        if (filterText != null && !filterText.isEmpty()) {
                            holder2.subtitleText.setText(kotlinx.coroutines.channels.CommonUtils.highlight(user.phoneNumber, ContextCompat.getColor(((FriendsListFragment) host).getActivity(), R.color.accentColor), ((FriendsListFragment) host).filterText));
                        } else {
                            holder2.subtitleText.setText(user.phoneNumber);
                        }
                    }
                    
                    // A null `avatarId` sets `Uri.EMPTY`, so a recycled row does not keep the
                    // previous image.
                    if (user.avatarId != null) {
                        holder2.avatarImage.setImageURI(Uri.parse(user.avatarId));
                    } else {
                        holder2.avatarImage.setImageURI(Uri.EMPTY);
                    }
                    
                    // The previous click listener is cleared first, because only the guest branch
                    // sets a new one.
                    holder2.avatarImage.setOnClickListener(null);
                    holder2.avatarImage.setFocusable(false);
                    
                    // A guest's avatar is replaced by the user thumbnail and gets an
                    // `InviteClickListener` with code 0. A non-guest gets the visible invite
                    // button with code 1 instead.
                    if (user.guest) {
                        holder2.avatarImage.setImageURI(Uri.parse(ChatController.instance.settings.getUserThumbUrl(user.nick)));
                        holder2.actionButton.setVisibility(View.GONE);
                        holder2.avatarImage.setOnClickListener(new InviteClickListener(this, user, 0));
                    } else {
                        holder2.badgeImage.setVisibility(View.GONE);
                        holder2.actionButton.setVisibility(View.VISIBLE);
                        holder2.actionButton.setOnClickListener(new InviteClickListener(this, user, 1));
                    }
                } else {
                    // Plain users get an avatar listener with code 2. The invite button is hidden
                    // and its listener is cleared, so a recycled contact row cannot trigger it.
                    holder2.avatarImage.setImageURI(Uri.parse(ChatController.instance.settings.getUserThumbUrl(user.nick)));
                    holder2.avatarImage.setOnClickListener(new InviteClickListener(this, user, 2));
                    holder2.badgeImage.setVisibility(View.GONE);
                    holder2.actionButton.setVisibility(View.GONE);
                    holder2.actionButton.setOnClickListener(null);
                    holder2.actionButton.setFocusable(false);
                }
                
                return vi2;
            }
                
            default: {
               // The cast assumes every element of `items` is a `CallRequest`.
               final CallRequest item = (CallRequest) ((ConversationListFragment) host).items.get(position);

                ItemViewHolder2 holder3 = null;
                View vi3 = convertView;
                if (convertView == null) {
                    vi3 = ((ConversationListFragment) host).getActivity().getLayoutInflater().inflate(R.layout.conversation_list_row, null);
                    holder3 = new ItemViewHolder2();
                    holder3.titleView = (TextView) vi3.findViewById(R.id.listText);
                    holder3.subtitleView = (TextView) vi3.findViewById(R.id.listSubText);
                    holder3.timeView = (TextView) vi3.findViewById(R.id.txt_time);
                    holder3.avatarView = (AppImageView) vi3.findViewById(R.id.listIcon);
                    holder3.statusIcon = (ImageView) vi3.findViewById(R.id.icon_badge_image);
                    holder3.contentView = vi3.findViewById(R.id.btn_container);
                    holder3.playButton = (ImageButton) vi3.findViewById(R.id.btn_confirm);
                    holder3.menuButton = (ImageButton) vi3.findViewById(R.id.btn_delete);
                    holder3.progressBar = (ProgressBar) vi3.findViewById(R.id.progress);
                    holder3.overlayView = vi3.findViewById(R.id.listSubTextHolder);
                    holder3.badgeView = (ImageView) vi3.findViewById(R.id.img_audio);
                    holder3.thumbnailView = (ImageView) vi3.findViewById(R.id.img_video);
                    vi3.setTag(holder3);
                } else {
                    holder3 = (ItemViewHolder2)vi3.getTag();
                }

                // The defaults are reset on every bind, and each `audioMode` branch then reveals
                // only its own views.
                holder3.timeView.setVisibility(View.GONE);
                holder3.statusIcon.setVisibility(View.GONE);
                holder3.contentView.setVisibility(View.GONE);
                holder3.playButton.setVisibility(View.VISIBLE);
                holder3.menuButton.setVisibility(View.VISIBLE);
                holder3.progressBar.setVisibility(View.GONE);
                holder3.overlayView.setVisibility(View.VISIBLE);
                holder3.thumbnailView.setVisibility(View.GONE);
                holder3.badgeView.setVisibility(View.GONE);
                // `audioMode` 4 shows the button container with a confirm button bound to an
                // `ItemClickListener` with code 2, and a delete button bound to a
                // `ValueClickListener` with code 12.
                if (item.audioMode == 4) {
                    holder3.contentView.setVisibility(View.VISIBLE);
                    holder3.titleView.setText(R.string.friend_request);
                    // `sessionKey` is shown when it is non-null and non-empty; otherwise `source`
                    // is shown. The same rule is used in every branch below.
                    holder3.subtitleView.setText(String.format("%s %s", ((ConversationListFragment) host).getString( R.string.of ), item.sessionKey != null && !item.sessionKey.isEmpty() ? item.sessionKey : item.source));
                    // Non-focusable buttons inside a list row let the row itself still receive
                    // list item clicks.
                    holder3.playButton.setFocusable(false);
                    holder3.menuButton.setFocusable(false);
                    holder3.playButton.setOnClickListener(new ItemClickListener(this, holder3, item, 2));
                    holder3.menuButton.setOnClickListener(new androidx.appcompat.widget.ValueClickListener(this, 12, item));
                }
                else if (item.audioMode == 1) {
                    holder3.timeView.setVisibility(View.VISIBLE);
                    holder3.statusIcon.setVisibility(View.VISIBLE);
                    holder3.titleView.setText(String.format("%s %s %s", ((ConversationListFragment) host).getString( R.string.Invite ), ((ConversationListFragment) host).getString( R.string.of ), item.sessionKey != null && !item.sessionKey.isEmpty() ? item.sessionKey : item.source));
                    // With an empty `server`, the channel is shown with every "-p" removed, so
                    // "room-p" shows as "room".
                    holder3.subtitleView.setText(String.format("%s", item.server.isEmpty() ? item.channel.replace("-p", "") : item.server));
                }
                else if (item.audioMode == 2
                        || item.audioMode == 3) {
                    holder3.timeView.setVisibility(View.VISIBLE);
                    holder3.statusIcon.setVisibility(View.VISIBLE);
                    // Mode 2 shows the `img_audio` view and mode 3 shows the `img_video` view.
                    // Both also reveal the time.
                    if (item.audioMode == 2) {
                        holder3.badgeView.setVisibility(View.VISIBLE);
                    }
                    else if (item.audioMode == 3) {
                        holder3.thumbnailView.setVisibility(View.VISIBLE);

                    }
                    // A one-to-one request shows the sender as the title and hides the subtitle
                    // holder.
                    if (!item.isGroup) {
                        holder3.titleView.setText(String.format("%s", item.sessionKey != null && !item.sessionKey.isEmpty() ? item.sessionKey : item.source));
                        holder3.overlayView.setVisibility(View.GONE);
                    }
                    else {
                        // The group name comes from the database. If no group is found, the raw
                        // `groupId` is shown, and the sender moves to the subtitle.
                        Chat chat = ChatDatabase.instance.getGroupById(item.groupId);
                        if (chat != null) {
                            holder3.titleView.setText(String.format("%s", chat.chatName));
                        } else {
                            holder3.titleView.setText(String.format("%s", item.groupId));
                        }
                        holder3.subtitleView.setText(String.format("%s", item.sessionKey != null && !item.sessionKey.isEmpty() ? item.sessionKey : item.source));
                    }
                }
                else if (item.audioMode == 6
                        || item.audioMode == 5) {
                    // `audioMode` 5 and 6 show `server` as the title and `remoteId` as the
                    // subtitle.
                    holder3.timeView.setVisibility(View.VISIBLE);
                    holder3.statusIcon.setVisibility(View.VISIBLE);
                    holder3.titleView.setText(item.server);
                    holder3.subtitleView.setText(item.remoteId);
                }

                // This case takes midnight from `System.currentTimeMillis()`, while case 0 uses
                // `getUptime()`. The date-or-time rule is the same.
                long today = ChatController.startOfDay(System.currentTimeMillis());
                if (item.timestamp + ChatController.instance.settings.serverTsDiff < today) {
                    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
                    holder3.timeView.setText(dateFormat.format(item.timestamp + ChatController.instance.settings.serverTsDiff));
                } else {
                    String formatString = android.text.format.DateFormat.is24HourFormat(((ConversationListFragment) host).getContext()) ? "HH:mm" : "hh:mm a";
                    holder3.timeView.setText(android.text.format.DateFormat.format(formatString, item.timestamp + ChatController.instance.settings.serverTsDiff));
                }

                // This overrides the visibility set in the branches above, so the final state of
                // `statusIcon` depends only on `quality` being 1 or 2.
                if (item.quality == 1 || item.quality == 2)
                    holder3.statusIcon.setVisibility(View.VISIBLE);
                else
                    holder3.statusIcon.setVisibility(View.GONE);

                // Group requests load the group thumbnail by `groupId`; others load the user
                // thumbnail of `source`.
                if (item.isGroup) {
                    holder3.avatarView.setImageURI(Uri.parse(ChatController.instance.settings.getGroupThumbUrl(item.groupId)));
                } else {
                    holder3.avatarView.setImageURI(Uri.parse(ChatController.instance.settings.getUserThumbUrl(item.source)));
                }

                return vi3;
            }
        }
    }

}
