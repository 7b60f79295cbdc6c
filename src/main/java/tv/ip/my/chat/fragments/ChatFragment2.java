/*
 * Runs a chat screen. Incoming messages go through onMessageReceived into addMessageToList:
 * history messages (marked) are binary-inserted by sequence, and live ones are appended, while
 * messageIds, sender colors and day headers are kept in step. Outgoing text gets local checks in
 * sendTextMessage (rate, length, blocked words, repeats, links when closed) unless the chat or own
 * nick is exempt, and rejected text is only added locally with failed status. Sent messages are
 * re-keyed from source id to server sequence by confirmMessage or markMessageFailed.
 * Control-sender messages are parked in pendingReplies under the highest known sequence, and
 * onMessagesLoaded splices them back in after a reload started by clearMessages.
 */
package tv.ip.my.chat.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import tv.ip.box.R;
import tv.ip.my.activities.MyActivityController;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.HeartEventHandler;
import tv.ip.my.model.ChatListener;
import tv.ip.my.model.ChatState;
import tv.ip.my.util.BlockedWords;
import tv.ip.my.util.ChatMessage;
import tv.ip.myheart.ChatMsgMode;

public class ChatFragment2 extends BaseChatFragment implements ChatListener, tv.ip.my.model.ChatPanel {
    /**
     * Counts marked messages whose sequence was already in the list during the current load;
     * onMessagesLoaded subtracts it from rows for the scroll position and then resets it to 0.
     */
    public int unreadCount =0;
    /**
     * Number of marked messages inserted so far in the current load; each insert scrolls to this
     * index, and onMessagesLoaded resets it.
     */
    public int insertedCount =0;
    /**
     * Set when a load returns fewer than 50 rows or none; cleared when onMessagesLoaded trims
     * older entries away.
     */
    public boolean topReached=false;
    /**
     * TimestampedText entries for accepted texts of 10 or more chars, cut back to the newest three
     * after each add, used to reject repeats within repeatWindowMillis.
     */
    public final ArrayList recentMessages = new ArrayList();
    /**
     * Sequences currently in the list: used to drop duplicate live messages, to find the highest
     * sequence for parking control messages, and re-keyed on confirm or failure.
     */
    public final HashSet messageIds = new HashSet();
    /**
     * Time of the last accepted send; sendTextMessage rejects another send until minDelay has
     * passed.
     */
    public long lastSendTime=0;
    /**
     * Time of the last accepted text of 10+ chars; once more than repeatWindowMillis has passed,
     * the repeat scan is skipped entirely.
     */
    public long lastTextTime=0;
    /**
     * Floor for the per-chat send delay: 1000 ms, even when counter / maxWidth rounds down to 0.
     */
    public final long minDelayMillis = TimeUnit.SECONDS.toMillis(1);

    /**
     * 60000 ms window in which an identical text (ignoring case) is rejected.
     */
    public final long repeatWindowMillis = TimeUnit.SECONDS.toMillis(60);
    public MyActivityController chatActivity;
    /**
     * Last message passed to addMessageToList, set before the target check; sendCurrentMessage
     * hands it to the controller.
     */
    public tv.ip.my.model.ChatMessage currentMessage;

    public int pendingCounter = 0;
    /**
     * True initially and after clearMessages for matching chats; while true, onMessagesLoaded
     * repairs today's header and restores parked replies, then clears it so this happens once per
     * reload.
     */
    public boolean needsRefresh = true;
    /**
     * Set by clearMessages and cleared by onMessagesLoaded; while set, control-sender messages are
     * dropped entirely in addMessageToList.
     */
    public boolean ignoreUpdates = false;

    public static final int ZERO_VALUE = 0;


    /**
     * Passed to loadMessages; replaced in onCreate by the host activity's nickname.
     */
    public String channelPath = "ppcs/channel";

    /**
     * Null until onCreateView finds it; setExpanded and setMuted do nothing to the views while it
     * is null.
     */
    public View sendMessagePanel2;
    /**
     * Expanded shows the send panel and hides the note; collapsed does the reverse with the locked
     * text. While muted this returns at once and the expanded flag is not updated, so the muted
     * text stays. The flag is stored only after the views change, so an exception leaves it as it
     * was.
     */
    @Override
    public void setExpanded(boolean expanded) {
        if (muted) return;
        if (sendMessagePanel2==null) return;
        try {
            if (expanded) {
                sendMessagePanel2.setVisibility(View.VISIBLE);
                showModerated(false);
            } else {
                sendMessagePanel2.setVisibility(View.GONE);
                showModerated(true);
                moderatedText.setText(getString(R.string.chat_locked_by_admin));
            }
            this.expanded = expanded;
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * The closed or muted note; its visibility also decides in setInputEnabled whether the text
     * field is enabled.
     */
    public View moderatedView;
    public TextView moderatedText;

    /** Shows or hides the note that the chat is closed. While it shows, the text field takes no text and sends nothing. */
    public final void showModerated(boolean shown) {
        moderatedView.setVisibility(shown ? View.VISIBLE : View.GONE);
        // Input stays off if inputEnabled is false, whichever way the note is toggled.
        messageEditText.setEnabled(inputEnabled && !shown);
    }

    // the send button of a chat with a daily message limit, in its own panel
    public View limitedMessagesView;
    public TextView limitedMessagesButton;
    /**
     * While true, setExpanded is a no-op; setMuted(false) reapplies the stored expanded state.
     */
    public boolean muted = false;

    /**
     * onCreate calls showItem on the activity only while this is false.
     */
    public boolean registered=false;

    /** The room's chat mute, as the host activity passes it on. */
    @Override
    public final void setChatMuted(boolean muted) {
        setMuted(muted);
    }

    /**
     * Stores the flag first so the setExpanded call below sees it. Muting hides the panel and
     * shows the muted text, and setExpanded then returns at once. Unmuting lets
     * setExpanded(expanded) reapply the panel or locked text from the last expanded state.
     */
    public final void setMuted(boolean muted) {
        this.muted = muted;

        // Before the view exists, only the flag is kept.
        if (sendMessagePanel2 == null) return;

        try {
            if (muted) {
                sendMessagePanel2.setVisibility(View.GONE);
                showModerated(true);
                moderatedText.setText(getString(R.string.chat_muted_by_admin));
            }
            setExpanded(expanded);
        } catch (Exception ex){
            ex.printStackTrace();
        }

    }


    public ChatFragment2() {
        super();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.chatActivity = (MyActivityController) getActivity();
        this.chatId = getChannelName();
        isGroup = false;
        isPrivate = true;
        this.channelPath = chatActivity.getNickname();
        // Registration failures are reported rather than thrown, so creation continues.
        if (!registered) {
            try {
                ((MyActivityController) getActivity()).showItem(this);
            } catch (Exception ex) {
                kotlinx.coroutines.AppHelpers.reportException(ex);
            }
        }

    }

    /**
     * uniqueKeys of messages already received since the last clearMessages; onMessageReceived
     * locks it so the check and the add happen as one step.
     */
    public final Set sentIds = Collections.synchronizedSet(new HashSet());



    /**
     * Passes the raw command string to the controller's banUser.
     */
    public void sendCommand(String command) {
        chatController.banUser(command);
    }

    /**
     * Asks the controller for messages at the given timestamp for this chatId and channelPath.
     */
    public void requestMessages(long timeStamp) {

        chatController.loadMessages(timeStamp, chatId, channelPath);
    }

    /**
     * An empty user name sends nothing; otherwise the user, text and a true flag go to the
     * communicator's mute request.
     */
    public void muteUser(String user, String text) {
        HeartEventHandler chatEventHandler = chatController.chatEventHandler;
        if (!user.isEmpty()) {
            chatEventHandler.service.getComunicator().requestChannelSetChatMuteUsers(user, text, true);
        }
    }

    /**
     * Builds "DELMESSAGES #<username> ids…" from the non-negative ids, e.g. [5, -1, 12] gives
     * "DELMESSAGES #name 5 12"; if none remain, nothing is sent. It goes as PRIVMSG to roomNick
     * when the username passes isSuffixLmn, otherwise to ppcsNick.
     */
    public void deleteMessages(ArrayList messages){
        String msg="";
        for (Long m: (ArrayList<Long>) messages) {
            long s = m;
            if (s>=0){
                msg += String.valueOf(s) + " ";
            }
        }
        if (msg.isEmpty()) return;
        String command = String.format("%s #%s %s", "DELMESSAGES", chatController.username, msg.trim());
        String channelTarget = chatController.settings.ppcsNick;
        String target = ChatController.isSuffixLmn(chatController.username) ? chatController.settings.roomNick : channelTarget;
        chatController.chatEventHandler.sendPrivateMessage(command, target, ChatMsgMode.CHAT_MSG_MODE_PRIVMSG);
    }

    /**
     * Used as chatId in onCreate and onStop.
     */
    public String getChannelName() {
        return chatController.username;
    }

    public ChatState getChatSettings() {
        return chatController.channelModes;
    }
    public void showDialog(String str) {
        this.chatActivity.showToast(str);
    }

    /**
     * Scans from the newest entry backwards and matches the argument against sourceId, not
     * sequence; returns null when nothing matches.
     */
    public final tv.ip.my.model.ChatMessage findMessage(long sequence) {
        for (int i=messageList.size()-1;i>=0;i--) {
            tv.ip.my.model.ChatMessage m = (tv.ip.my.model.ChatMessage) messageList.get(i);
            if (m.sourceId != sequence) continue;
            return m;
        }
        return null;
    }


    /**
     * Moves parked replies from key id to key sequence, appending them after any already there;
     * no-op when id has no entry. Example: {7:[a], 9:[b]} with moveReplies(7, 9) gives {9:[b, a]}.
     */
    public final void moveReplies(long id, long sequence) {
        Long key = id;
        if (!pendingReplies.containsKey(key)) return;
        List list = (List) pendingReplies.get(sequence);
        if (list==null) list = new ArrayList();
        List temp = (List) pendingReplies.get(id);
        if (temp!=null)
            list.addAll(temp);
        pendingReplies.put(sequence, list);
        pendingReplies.remove(id);
    }

    /**
     * The local message found by its sourceId takes the server sequence and status 1, and a
     * refresh is queued. messageIds and parked replies switch keys even when the message is no
     * longer in the list.
     */
    public final void confirmMessage(long sequence, long sourceId) {
        tv.ip.my.model.ChatMessage msg = findMessage(sourceId);
        if (msg !=null){
            msg.sequence = sequence;
            msg.status = 1;
            scheduleRefresh();
        }
        messageIds.remove(sourceId);
        messageIds.add(sequence);
        moveReplies(sourceId, sequence);
    }


    /**
     * Same as confirmMessage but with status 3; the id swap and reply move happen only when the
     * two ids differ.
     */
    public final void markMessageFailed(long sequence, long sourceId) {
        tv.ip.my.model.ChatMessage msg = findMessage(sourceId);
        if (msg !=null){
            msg.sequence = sequence;
            msg.status = 3;
            scheduleRefresh();
        }
        if (sequence!=sourceId) {
            messageIds.remove(sourceId);
            messageIds.add(sequence);
            moveReplies(sourceId, sequence);
        }
    }


    @Override
    public void setSearching(boolean isSearching) {
        super.setSearching(isSearching);

    }


    /**
     * Finishes a load of rows messages: it trims or clears the list when sequence is 0, repairs
     * today's header, splices parked replies back, scrolls past the new rows and resets
     * unreadCount, insertedCount and the refresh spinner.
     */
    public final void onMessagesLoaded(int rows, long sequence) {

        ignoreUpdates =false;
        // Fewer than 50 rows means nothing older is left, so the first entry is flagged to show
        // its date header.
        if (rows< 50) {
            topReached = true;
            if (messageList.size()>0){
                ((tv.ip.my.model.ChatMessage) messageList.get(0)).isCompleted = true;
            }
        }
        if (sequence==0){
            // Every returned row was already present, e.g. rows 20 and unreadCount 20: counters
            // are reset and the header and reply steps below are skipped.
            if (rows>0 && rows == unreadCount){
                unreadCount =0;
                insertedCount =0;
                swipeRefresh.setRefreshing(false);
                return;
            }
            // With no duplicates, the entries before the last rows ones are removed, e.g. 80
            // entries and rows 50 drops the first 30; older history is gone, so topReached is
            // cleared.
            if (unreadCount ==0 && messageList.size()>rows){
                try {
                    messageList.removeAll(messageList.subList(0, messageList.size()-rows));
                    topReached = false;

                } catch(Exception ex){
                    ex.printStackTrace();
                }
            }
            // An empty result empties the list and marks the top as reached.
            if (rows==0){
                try {
                    messageList.clear();
                    topReached = true;
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            }

        }

        // only the first of today's messages keeps the date header
        if (needsRefresh && messageList.size()>0){
            // Walks back from the newest entry only while it is dated today. The first of those
            // still flagged, whose predecessor is also today, loses its flag; at most one flag is
            // cleared.
            long today = ChatController.startOfDay(chatController.getUptime());
            for (int i=messageList.size()-1;i>=0;i--){
                tv.ip.my.model.ChatMessage m = (tv.ip.my.model.ChatMessage)messageList.get(i);
                long ts = ChatController.startOfDay(m.timestamp);
                if (ts !=today) break;
                if (m.isCompleted && i>0 && ChatController.startOfDay(((tv.ip.my.model.ChatMessage) messageList.get(i-1)).timestamp) == today) {
                    m.isCompleted = false;
                    break;
                }

            }
        }
        //restore pending replies
        if (needsRefresh && !pendingReplies.isEmpty()) {
            // Keys sorted ascending; key 0 holds replies parked when no sequence was known and is
            // handled after the loop.
            TreeSet ids = new TreeSet(pendingReplies.keySet());
            ids.remove(0L);
            int rc= messageList.size();
            if (rc>0){
                // At the first entry whose sequence is at least the smallest remaining key, that
                // key's replies go right after it, and i and rc move past them. Example: key 10
                // and sequences 5, 12: the replies land after 12.
                for (int i=0;i<rc && !ids.isEmpty() && i<messageList.size();i++){
                    try {
                        long mid =  ((tv.ip.my.model.ChatMessage) messageList.get(i)).sequence;
                        long min = (Long)Collections.min(ids);
                        if (mid<min) continue;
                        ids.remove(min);
                        List temp = (List) pendingReplies.get(min);
                        // A missing or empty reply list stops the whole restore loop, not just
                        // this key.
                        if (temp == null || temp.isEmpty()) break;
                        for (tv.ip.my.model.ChatMessage t: (List<tv.ip.my.model.ChatMessage>) temp) {
                            rc+=1;
                            i+=1;
                            messageList.add(i, t);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            // Replies parked under 0 go to the top in arrival order, and the former first entry
            // loses its header flag.
            List temp = (List) pendingReplies.get(0L);
            if (temp!=null) {
                try {
                    if (!messageList.isEmpty()) ((tv.ip.my.model.ChatMessage) messageList.get(0)).isCompleted = false;
                    int index = 0;
                    for (tv.ip.my.model.ChatMessage m : (List<tv.ip.my.model.ChatMessage>) temp) {
                        messageList.add(index, m);
                        index++;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        needsRefresh = false;

        chatAdapter.notifyDataSetChanged();
        // Position is rows minus duplicates, e.g. 50 rows with 5 already present gives 45; the
        // same value is posted at the front of the looper queue below.
        chatListView.setSelection(rows - unreadCount);

        new Handler(Looper.myLooper()).postAtFrontOfQueue(new androidx.viewpager2.widget.IntValueRunnable(rows - unreadCount, 4, this));

        unreadCount =0;
        insertedCount =0;
        swipeRefresh.setRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        swipeRefresh.setEnabled(true);
        swipeRefresh.setOnRefreshListener(new com.google.firebase.messaging.AppCallback(21, this));
        swipeRefresh.setColorSchemeResources(R.color.accentColor);

        MessageAdapter adapter = new MessageAdapter(this);
        chatAdapter = adapter;
        chatListView.setAdapter(adapter);

        chatListView.setOnScrollListener(new androidx.appcompat.widget.ListScrollListener(4, this));

        sendMessagePanel2= v.findViewById(R.id.send_message_panel);
        moderatedView = v.findViewById(R.id.chat_moderated);
        moderatedText = (TextView) v.findViewById(R.id.chat_moderated_txt);
        limitedMessagesView = v.findViewById(R.id.limited_messages_panel);
        limitedMessagesButton = (TextView) v.findViewById(R.id.limited_messages_button);

        this.deleteButton.setOnClickListener(new MessageActionClickListener(this, 0));

        this.admFunctionsButton.setOnClickListener(new MessageActionClickListener(this, 1));

        // The proposal button appears only when callState is 5 and the controller's messageQueue
        // contains this chat's name.
        if (chatController.callState==5) {
            String channelId = getChannelName();
            if (!chatController.messageQueue.isEmpty() && channelId != null && !channelId.isEmpty() && chatController.messageQueue.contains(channelId)) {
                attachProposalButton.setOnClickListener(new MessageActionClickListener(this, 2));
                attachCloseButton.setVisibility(View.GONE);
                attachProposalButton.setVisibility(View.VISIBLE);
                attachProposalLabel.setVisibility(View.VISIBLE);
            }
        }
        if (messageEditText!=null) {
            // Typing is capped at 2000 chars; sendTextMessage separately rejects more than 400 in
            // chats that are not private.
            messageEditText.setFilters(new InputFilter[]{
                    new InputFilter.LengthFilter(2000)
            });
        }

        // Must come after moderatedView is found, since setInputEnabled reads its visibility.
        setInputEnabled(false);
        setExpanded(false);
        return v;
    }

    @Override
    public void onRecordingStopped() {

    }

    /**
     * For each sequence, takes the newest entry carrying it. Parked replies move to the nearest
     * earlier entry with a positive sequence, and the date header passes to the next entry if that
     * one lacks it. Removing the last entry that carried a header clears todayHeaderShown. The
     * adapter is notified once at the end.
     */
    public final void removeMessages(ArrayList msgs) {
        Objects.toString(msgs);
        for (Long m: (ArrayList<Long>) msgs){
            long seq = m;
            tv.ip.my.model.ChatMessage curr = null;
            int idx = messageList.size()-1;
            while (true){
                if (idx<0) break;
                curr = (tv.ip.my.model.ChatMessage) messageList.get(idx);
                if (curr.sequence==seq) break;
                idx-=1;
                curr = null;
            }
            if (curr==null) continue;
            if (!messageList.contains(curr)) continue;
            try {
                if (pendingReplies.containsKey(seq)) {
                    int i = messageList.indexOf(curr);
                    while (i > 0) {
                        tv.ip.my.model.ChatMessage prev = (tv.ip.my.model.ChatMessage) messageList.get(i - 1);
                        if (prev != null && prev.sequence>0) {
                            moveReplies(seq, prev.sequence);
                            break;
                        }
                        i -= 1;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (curr.isCompleted) {
                    int index = messageList.indexOf(curr);
                    int i = index + 1;
                    if (messageList.size() > i) {
                        tv.ip.my.model.ChatMessage next = (tv.ip.my.model.ChatMessage) messageList.get(i);
                        if (!next.isCompleted) {
                            next.isCompleted = true;
                            next.attachmentPreview = curr.attachmentPreview;
                        }
                    } else {
                        todayHeaderShown = false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            messageList.remove(curr);
            messageIds.remove(seq);
        }
        chatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStart() {
        super.onStart();
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onStop() {
        this.chatId = getChannelName();
        super.onStop();
    }

    @Override
    public void onDismiss() {
    }

    @Override
    public boolean sendTextMessage() {
        if (!inputEnabled || !expanded) {
            messageEditText.setText(null);
            openGraphPanel.setVisibility(View.GONE);
            linkPreviewShown=false;
            linkPreviewUrl=null;
            linkPreviewTitle=null;
            linkPreviewImage=null;
            linkPreviewDescription=null;
            replyPanel.setVisibility(View.GONE);
            mentionActive = false;
            mentionText = "";
            mentionNick = "";
            hideKeyboard();
            return false;
        }
        String msg = com.google.gson.stream.IntEnumHelpers.trimmedText(messageEditText);
        if (msg.length()==0) {
            return false;
        }
        msg = BaseChatFragment.normalizeText(msg);
        // This local isPrivate comes from chatId's suffix and shadows the field set in onCreate.
        boolean isPrivate = ChatController.isSuffixLmn(chatId);
        boolean isPrivateApproved = false;
        // Such chats are exempt when their settings are ready, and others when isInBlockList
        // returns true; hasEntry for the own nick exempts any chat.
        if (isPrivate){
            isPrivateApproved = getChatSettings().ready;
        } else {
            isPrivateApproved = chatController.isInBlockList();
        }
        long now = System.currentTimeMillis();
        if (!(isPrivateApproved || chatController.hasEntry(chatController.getOwnNick(), false))) {
            // For checked senders only, the mention quote is prepended between two characters of
            // code 2.
            if (mentionActive) {
                msg = String.format("%c[@%s: %s]%c \n\n%s", 2, mentionNick, mentionText, 2, msg);
            }
            // minDelay is counter / maxWidth seconds in integer division, raised to at least 1 s:
            // counter 10 and maxWidth 3 gives 3 s; counter 2 and maxWidth 5 gives 0, then 1 s. If
            // either is zero or less, there is no delay.
            int interval = getChatSettings().counter;
            int maxWidth = chatController.settings.maxWidth;
            Long minDelay = 0L;
            if (interval>0 && maxWidth>0) {
                minDelay = TimeUnit.SECONDS.toMillis(interval / maxWidth);
                if (minDelay<minDelayMillis) minDelay = minDelayMillis;
            }

            // rate limit, length, blocked words and repeated text
            boolean retval = false;
            // Private chats skip the rate limit and the 400-char cap; sending within minDelay
            // rejects outright.
            if (isPrivate || now>(lastSendTime + minDelay)){
                if (!isPrivate && msg.length()>400){
                    retval = true;
                } else {
                    // Each space-separated word is lowercased and matched whole against
                    // BlockedWords.blockedWords.
                    String[] words = msg.split(" ");
                    for (String word : words) {
                        if (word.isEmpty()) continue;
                        String curword = word.toLowerCase();
                        if (BlockedWords.blockedWords.contains(curword)) {
                            retval = true;
                            break;
                        }
                    }
                    // Only texts of 10+ chars in chats that are not private, and only while the
                    // last remembered text is inside the window: stale entries are pruned during
                    // the scan, and a match ignoring case rejects.
                    if (!retval && !isPrivate && msg.length()>=10){
                        if (now<=(this.lastTextTime + this.repeatWindowMillis)){
                            ArrayList removed = new ArrayList();
                            for (TimestampedText t : (ArrayList<TimestampedText>) recentMessages) {
                                if (now > (t.timestamp + repeatWindowMillis)) {
                                    removed.add(t);
                                    continue;
                                }
                                if (msg.equalsIgnoreCase(t.text)) {
                                    retval = true;
                                }
                            }
                            if (!removed.isEmpty()) recentMessages.removeAll(removed);
                        }
                    }

                }
            } else {
                retval = true;
            }
            boolean linkFound = false;
            // In a closed chat, a link found by WEB_URL or by the fallback pattern (flag 2 is
            // CASE_INSENSITIVE) rejects the text; a pattern error counts as no link.
            if (!retval && getChatSettings().closed) {
                openGraphPanel.setVisibility(View.GONE);
                linkPreviewShown=false;
                linkPreviewUrl=null;
                linkPreviewTitle=null;
                linkPreviewImage=null;
                linkPreviewDescription=null;
                try {
                    linkFound = Patterns.WEB_URL.matcher(msg).find() || Pattern.compile("(?:https?:\\/\\/|www\\.)[^\\/$.?#\\r\\n\\s][^\\r\\n\\s]*[.][^\\r\\n\\s]+", 2).matcher(msg).find();
                } catch (Exception ex) {
                }
            }
            // Accepted: records the send time, and texts of 10+ chars join recentMessages; since
            // one entry is added per call, trimming one keeps at most three.
            if (!retval && !linkFound) {
                    this.lastSendTime = now;
                    if (msg.length()>=10) {
                        TimestampedText tp = new TimestampedText();
                        tp.timestamp = now;
                        tp.text = msg;
                        recentMessages.add(tp);
                        lastTextTime = now;
                    }
                    if (recentMessages.size()>3){
                        recentMessages.remove(0);
                    }
            } else {
                    // rejected text is only shown locally as a failed message
                    com.google.firebase.messaging.AppCallback builder = new com.google.firebase.messaging.AppCallback(26);
                    builder.setText(msg);
                    builder.setTarget(this.chatId);
                    builder.setExplicitTarget(true);
                    builder.setSender(chatController.getOwnNick());
                    // Status 3 is the value markMessageFailed also sets; the message stays local
                    // and the field is cleared.
                    tv.ip.my.model.ChatMessage t = (tv.ip.my.model.ChatMessage) builder.b;
                    t.status = 3;

                    messageEditText.setText(null);
                    openGraphPanel.setVisibility(View.GONE);
                    linkPreviewShown=false;
                    linkPreviewUrl=null;
                    linkPreviewTitle=null;
                    linkPreviewImage=null;
                    linkPreviewDescription=null;
                    replyPanel.setVisibility(View.GONE);
                    mentionActive = false;
                    mentionText = "";
                    mentionNick = "";
                    addMessageToList(t);
                    return false;
            }
        }

        // Exempt senders and texts that passed every check reach the base send, followed by a
        // posted list update.
        boolean rc = super.sendTextMessage();
        chatListView.post(new ChatUpdateRunnable(this, 1));
        return rc;

    }

    /**
     * The text field is enabled only when input is on and the note is hidden, but clickable
     * whenever input is on. Once messageEditText exists, moderatedView must exist too.
     */
    public final void setInputEnabled(boolean flag){
        inputEnabled = flag;
        if (messageEditText!=null) {
            messageEditText.setEnabled(inputEnabled && moderatedView.getVisibility() != View.VISIBLE);
            messageEditText.setClickable(inputEnabled);
        }

        if (sendButton!=null) {
            sendButton.setEnabled(inputEnabled);
            sendButton.setClickable(inputEnabled);
        }

    }

    @Override
    public final void setSendEnabled(boolean textEmpty) {
        if (textEmpty || !attachmentsAllowed) {
            takePhotoButton.setVisibility(View.GONE);
            attachFileButton.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            hideAttachmentsPanel();
        } else {
            ChatController.isSuffixLmn(chatId);
            takePhotoButton.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            attachFileButton.setVisibility(View.VISIBLE);
            openGraphPanel.setVisibility(View.GONE);
            linkPreviewUrl=null;
            linkPreviewShown=false;
        }
        if (!textEmpty) {
            ChatController.isSuffixLmn(chatId);
        }
    }

    /**
     * Sorted map from a sequence (0 when none was known) to control messages that arrived after
     * it; re-keyed by moveReplies and spliced back by onMessagesLoaded.
     */
    public final Map pendingReplies = Collections.synchronizedMap(new TreeMap());

    /**
     * Unique messages are dropped when their key was seen since the last clearMessages; all others
     * always pass and are wrapped as model messages.
     */
    public final void onMessageReceived(ChatMessage msg) {
        if (msg.unique){
            synchronized (sentIds) {
                if (sentIds.contains(msg.uniqueKey)) return;
                sentIds.add(msg.uniqueKey);
            }
        }
        addMessageToList(new tv.ip.my.model.ChatMessage(msg));
    }

    public void sendCurrentMessage(){
        chatController.handleIncomingItem(currentMessage);
    }

    @Override
    public final void addMessageToList(tv.ip.my.model.ChatMessage msg) {

        long sequence = msg.sequence;

        // Nothing is added once the host activity is gone, finishing or destroyed.
        if (getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed()) return;
        // Control-sender messages are parked under the highest sequence in messageIds (0 if
        // empty), then continue through the normal handling below.
        if (msg.sender.equalsIgnoreCase("NOTIFICATION_MEDIA_TYPE_CHANNEL_CONTROL")) {
            long java_sequence;
            if (ignoreUpdates) return;
            if (this.messageIds.size() > 0) {
                java_sequence = (Long) Collections.max(this.messageIds);
            } else {
                java_sequence = 0;
            }
            if (pendingReplies.containsKey(java_sequence)) {
                try {
                    ((List) pendingReplies.get(java_sequence)).add(msg);
                } catch (Exception ex){
                    ex.printStackTrace();
                }
            } else {
                ArrayList lst = new ArrayList();
                lst.add(msg);
                pendingReplies.put(java_sequence, lst);
            }
        }
        this.currentMessage = msg;
        // Only messages with an explicit target or notices go further.
        if (!msg.hasExplicitTarget && !msg.notice)  return;
            if (msg.marked) {
                // binary search for the insert position by sequence
                List messages = messageList;
                // Entries with sequence 0 sort as Long.MAX_VALUE, so unconfirmed ones stay last.
                // Inserting 5 into [3, 8, 0]: mid 1 holds 8, so high becomes 0; mid 0 holds 3, so
                // low becomes 1; it is inserted at 1. An equal sequence counts as a duplicate.
                int low = 0;
                int high = messages.size() - 1;
                while (low <= high) {
                    int mid = (low + high) / 2;
                    long other = ((tv.ip.my.model.ChatMessage) messages.get(mid)).sequence;
                    if (other == 0) other = Long.MAX_VALUE;
                    int id = Long.valueOf(other).compareTo(msg.sequence);
                    if (id < 0) {
                            low = mid + 1;
                    } else if (id > 0) {
                        high = mid - 1;
                    } else {
                        low = -1;
                        break;
                    }
                }
                if (low==-1){
                    this.unreadCount++;
                    return;
                }
                if (!colorMap.containsKey(msg.sender)) {
                    colorMap.put(msg.sender, nextColor());
                }
                insertedCount++;
                messageList.add(low, msg);
                messageIds.add(msg.sequence);
                chatAdapter.notifyDataSetChanged();

                int selection = insertedCount;
                chatListView.setSelection(selection);

                // Auto-download only when not yet downloaded, the attachment is ready, settings
                // allow it and blockedChannelIds has at most 25 entries.
                if (!msg.mediaDownloaded && msg.isAttachmentReady() && chatController.settings.shouldAutoDownload(getContext(), msg) && chatController.blockedChannelIds.size()<=25){
                    sendCurrentMessage();
                }

                // A day change from the previous entry gives this message a header: TODAY,
                // YESTERDAY, or a SHORT-style date (style 3) in the default locale. At index 0 the
                // label is set but the flag cleared; onMessagesLoaded flags it when the top is
                // reached.
                long messageStart = ChatController.startOfDay(msg.timestamp);
                long todayStart = ChatController.startOfDay(chatController.getUptime());
                long yesterdayStart = todayStart - TimeUnit.DAYS.toMillis(1);
                if (low> 0){
                    long prevStart = ChatController.startOfDay(((tv.ip.my.model.ChatMessage) messages.get(low-1)).timestamp);
                    if (messageStart!=prevStart){
                        msg.isCompleted = true;
                        if (messageStart!=todayStart){
                            msg.attachmentPreview = messageStart==yesterdayStart ? getActivity().getResources().getString(R.string.yesterday).toUpperCase() : DateFormat.getDateInstance(3, Locale.getDefault()).format(Long.valueOf(messageStart));
                        } else {
                            msg.attachmentPreview = getActivity().getResources().getString(R.string.today).toUpperCase();
                            todayHeaderShown = true;
                        }
                    }
                } else {
                    msg.isCompleted = false;
                    if (messageStart!=todayStart){
                        msg.attachmentPreview = messageStart==yesterdayStart ? getActivity().getResources().getString(R.string.yesterday).toUpperCase() : DateFormat.getDateInstance(3, Locale.getDefault()).format(Long.valueOf(messageStart));
                    } else {
                        msg.attachmentPreview = getActivity().getResources().getString(R.string.today).toUpperCase();
                        todayHeaderShown = true;
                    }
                }
                // The following entry gets its header flag if its day differs; its label is not
                // recomputed here.
                if (messages.size() > low+1){
                    tv.ip.my.model.ChatMessage next = (tv.ip.my.model.ChatMessage) messages.get(low+1);
                    long nextStart = ChatController.startOfDay(next.timestamp);
                    if (messageStart!=nextStart){
                        next.isCompleted = true;
                    }
                }

                return;
            }
        // Live path: the first message appended while no header is shown gets TODAY, whatever its
        // timestamp.
        if (!todayHeaderShown) {
            msg.isCompleted = true;
            msg.attachmentPreview = getActivity().getResources().getString(R.string.today).toUpperCase();
            todayHeaderShown = true;
        }
        // Live messages use sourceId as sequence; positive ids already known are dropped, while 0
        // or negative ids are never deduplicated.
        msg.sequence = msg.sourceId;
        if (msg.sequence > 0L) {
            if (this.messageIds.contains(msg.sequence)) return;
            messageIds.add(msg.sequence);
        }
        if (!colorMap.containsKey(msg.sender)) {
            colorMap.put(msg.sender, nextColor());
        }
        messageList.size();

        messageList.add(msg);
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Coalesces calls: after the first, the rest are ignored until refreshScheduled is cleared
     * again, and refreshTask runs once 1 s later.
     */
    public final void scheduleRefresh(){
        if (refreshScheduled) return;
        refreshScheduled = true;
        handler.removeCallbacks(refreshTask);
        handler.postDelayed(refreshTask, 1000);

    }

    public boolean refreshScheduled = false;
    /**
     * Bound to the looper of the thread that creates the fragment.
     */
    public final Handler handler = new Handler(Looper.myLooper());

    public final tv.ip.my.activities.UiTaskRunnable refreshTask = new tv.ip.my.activities.UiTaskRunnable(26, this);

    /**
     * Starts a reload by setting ignoreUpdates. For usernames passing isSuffixLmn, it also empties
     * the list and sets needsRefresh so the next load restores parked replies. sentIds is always
     * cleared, so unique messages can arrive again; pendingReplies and messageIds are kept.
     * Exceptions are swallowed.
     */
    public final void clearMessages() {

        ignoreUpdates = true;
        try {
            if (ChatController.isSuffixLmn(chatController.username)) {
                needsRefresh = true;
                messageList.clear();
                if (chatAdapter!=null) chatAdapter.notifyDataSetChanged();
            }
        } catch (Exception ex){
        }
        try {
            synchronized (sentIds) {
                sentIds.clear();
            }
        } catch (Exception ex){
        }
    }


    @Override
    public final void onDataReady() {
        if (attachmentsPanel.getVisibility() == View.VISIBLE) {
            hideAttachmentsPanel();
        } else if (inputEnabled) {
            ChatController.isSuffixLmn(chatId);
            showAttachmentsPanel();
        }
    }

}
