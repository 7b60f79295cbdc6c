/*
 * Shows a private chat with a single user or a group on top of BaseChatFragment, and adds paging,
 * day headers, typing and recording signals, and bot input prompts. The newInstance factories put
 * the target and options into arguments, and onCreate reads them back. onCreateView installs the
 * adapter and scroll listener, loads the first page from MyDatabaseHelper, and may send an initial
 * message at once. loadMessages inserts each page at the front of convList and recomputes day
 * headers, and the scroll listener calls it again when the top row is reached. Incoming bot
 * prompts of choice type replace the input area with a child ChatInputChoiceFragment, while
 * prompts of text type reopen the text box.
 */
package tv.ip.my.fragments;

import tv.ip.my.model.ChatViewHolder;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tv.ip.my.R;
import tv.ip.my.controller.AppController;
import tv.ip.my.database.MyDatabaseHelper;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.MyUser;
import tv.ip.my.util.NotificationParams;

public class PrivateMessageFragment extends BaseChatFragment {

    private final static String TAG = "PrivateMessageFrag";

    /**
     * Runs the stopTyping timer. needSendStartTyping allows only one TYPING START per burst of key
     * presses until stopTyping re-arms it.
     */
    private Handler timerHandler = new Handler();
    private boolean needSendStartTyping = true;

    /**
     * Polls the online state of the target while the fragment is resumed. It is started in
     * onResume and removed in onPause.
     */
    private Handler refreshHandler;
    private Runnable refreshRunnable;

    /**
     * Serves as the page size for each further page, and as the threshold for deciding that the
     * first page was the whole history.
     */
    private final static int CHAT_MESSAGE_LIMIT = 50;

    /**
     * Holds the window for the next non-reload fetch. The first limit may exceed the page size
     * (see onCreateView), and the offset counts the rows already fetched.
     */
    private int lastChatDBLimit = 0;
    private int lastChatDBOffset = 0;

    /**
     * Once set, this stops paging, but reload calls still refetch.
     */
    private boolean allMessagesLoaded = false;
    private boolean isTyping = false;

    /**
     * Stores the last scroll state reported by the list so onScroll can skip paging and header
     * work while idle.
     */
    private int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;

    /**
     * Refreshed from the database. When true, typing and recording signals are suppressed and
     * incoming messages may open input controls.
     */
    private boolean isBot = false;

    /**
     * All four factories store the target under "nick". The others add "is_group",
     * "initial_message" or "initial_send_message"; onCreate reads absent keys as false or null.
     */
    public static PrivateMessageFragment newInstance(String target) {
        PrivateMessageFragment fragment = new PrivateMessageFragment();
        Bundle args = new Bundle();
        args.putString("nick", target);
        fragment.setArguments(args);
        return fragment;
    }

    public static PrivateMessageFragment newInstance(String target, boolean isGroup) {
        PrivateMessageFragment fragment = new PrivateMessageFragment();
        Bundle args = new Bundle();
        args.putString("nick", target);
        args.putBoolean("is_group", isGroup);
        fragment.setArguments(args);
        return fragment;
    }

    public static PrivateMessageFragment newInstance(String target, boolean isGroup, String initialMsg) {
        PrivateMessageFragment fragment = new PrivateMessageFragment();
        Bundle args = new Bundle();
        args.putString("nick", target);
        args.putBoolean("is_group", isGroup);
        args.putString("initial_message", initialMsg);
        fragment.setArguments(args);
        return fragment;
    }

    public static PrivateMessageFragment newInstance(String target, String initialSendMessage) {
        PrivateMessageFragment fragment = new PrivateMessageFragment();
        Bundle args = new Bundle();
        args.putString("nick", target);
        args.putString("initial_send_message", initialSendMessage);
        fragment.setArguments(args);
        return fragment;
    }

    public PrivateMessageFragment() {
        super();
    }

    private static PrivateMessageFragment instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null target finishes the host activity. A missing is_group flag means a one-to-one
        // chat.
        target = getArguments().getString("nick", null);
        isGroup = getArguments().getBoolean("is_group", false);
        initialMessage = getArguments().getString("initial_message", null);
        initialSendMessage = getArguments().getString("initial_send_message", null);
        isChannel = false;

        if (target == null) {
            getActivity().finish();
        }

        if (!isGroup) {
            mAppController.addImUser(target);
        }

        // Colors are assigned up front to each group member not already in colorName, so every
        // member keeps the same name color for the whole chat.
        if (isGroup) {
            List<MyUser> mems = MyDatabaseHelper.getInstance().getAllGroupUsers(target);
            for (MyUser user : mems) {
                if (!colorName.containsKey(user.getNick())) {
                    colorName.put(user.getNick(), getNextColor());
                }
            }
        }

        refreshHandler = new Handler();

        // Each run checks the target's online state, removes any queued copy of itself, and
        // re-posts every 5 s only while the target is still an IRM user. This keeps at most one
        // poll pending.
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                mAppController.checkOnlineUser(target);
                refreshHandler.removeCallbacks(this);
                if (MyDatabaseHelper.getInstance().isIrmUser(target)) {
                    refreshHandler.postDelayed(this, 5000);
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        adp = new ChatAdapter();
        listView.setAdapter(adp);

        long todayTs = AppController.getStartTimeOfDay(AppController.getInstance().getCurrentTimeMillis());
        long yesterdayTs = todayTs - TimeUnit.DAYS.toMillis(1);

        // Drives three things while scrolling: the scroll-to-bottom button, loading older pages,
        // and the floating date header.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                mScrollState = scrollState;
            }

            @Override
            public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The button shows only when the list overflows and more than three rows lie below
                // the last visible one. For example, with total 20, first 10 and visible 5, 15 <
                // 17 so it shows; with first 13, 18 is not < 17 so it hides.
                if (totalItemCount > visibleItemCount && (visibleItemCount + firstVisibleItem < totalItemCount - 3)) {
                    btnScrollToBottom.show(true);
                } else {
                    btnScrollToBottom.hide(true);
                }

                // outside TV mode, nothing more to do while the list is idle
                if (mScrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !mAppController.getAppSettings().isTv()) {
                    return;
                }
                // Fetches an older page only when row 0 is visible and its top is exactly at the
                // list top. scrollUp=true keeps the previously first row in place.
                if (firstVisibleItem == 0) {
                    View v = listView.getChildAt(0);
                    int top = (v == null) ? 0 : v.getTop();
                    if (top == 0 && totalItemCount != 0){
                        loadMessages(true, false);
                    }
                }

                // adjust header date when scrolling
                if (convList.size() > firstVisibleItem) topDateHeader.setText(convList.get(firstVisibleItem).getHeaderText());

                if (convList.size() > firstVisibleItem + 1) {

                    // When the next row starts a new day, the floating header is hidden unless the
                    // bottom of the first row is more than 20 dp below the list top. The pixel
                    // value is divided by density to get dp.
                    if (convList.get(firstVisibleItem + 1).hasHeader()) {

                        topDateHeader.setVisibility(View.GONE);
                        View v = listView.getChildAt(0);

                        float scale = getResources().getDisplayMetrics().density;
                        int loc = (int) ((v.getTop() + v.getHeight())/scale);

                        if (loc>20) {
                            topDateHeader.setVisibility(View.VISIBLE);
                        }
                    }
                    else {
                        topDateHeader.setVisibility(View.VISIBLE);
                    }
                }
                // adjust header date end
            }
        });

        // The proposal attachment button appears only during a transmission on the user's own
        // marketplace channel, and it takes the place of the close button.
        if(mAppController.getCurrentState() == AppController.AppState.TRANSMISSION
                && mAppController.isMyMarketPlaceChannel(mAppController.getChannel())) {
            btnAttachProposal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (chatEnabled)
                        openMarketplaceView();
                    attachmentsView.setVisibility(View.GONE);
                }
            });
            btnAttachClose.setVisibility(View.GONE);
            btnAttachProposal.setVisibility(View.VISIBLE);
            labelBtnAttachProposal.setVisibility(View.VISIBLE);
        }

        // The first page covers at least every unread message. With 80 unread it fetches 80 rows;
        // with 10 unread it fetches 50.
        lastChatDBLimit = Math.max(MyDatabaseHelper.getInstance().getUnreadMessagesCountFromTarget(target), CHAT_MESSAGE_LIMIT);
        lastChatDBOffset = 0;

        // Clearing convList stops a recreated view from showing rows twice.
        convList.clear();

        Log.d("CHATLOG", "PrivateMessageFragonCreateView");

        // atualizando o tipo de usuario
        isBot = MyDatabaseHelper.getInstance().isBot(target);
        // Bot chats start with the text box hidden. showInputControls reopens it when the bot asks
        // for text.
        if (isBot) {
            hideChat(true);
        }

        loadMessages(false, false);

        if (initialMessage != null){
            txtMessage.setText(initialMessage);
        }

        // A bot chat opened without an explicit message sends "/start" automatically.
        if (isBot && initialSendMessage == null) {
            initialSendMessage = "/start";
        }

        if (initialSendMessage != null){
            // If the bot still has a pending input prompt, the user chooses. Continue keeps the
            // prompt. Restart deletes pending inputs, reloads, closes the input area, and then
            // sends the initial message.
            if (MyDatabaseHelper.getInstance().hasInputMessagePending(target)) {
                mAlertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.bot_continue_conversation_dialog_title)
                        .setMessage(R.string.bot_continue_conversation_dialog_text)
                        .setPositiveButton(R.string.continue_str, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton(R.string.restart, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                MyDatabaseHelper.getInstance().clearInputMessages(target);
                                loadMessages(false, true);
                                onCloseInputView();
                                txtMessage.setText(initialSendMessage);
                                sendMessage();
                                dialog.dismiss();
                            }
                        }).show();
            }
            else{
                txtMessage.setText(initialSendMessage);
                sendMessage();
            }
        }

        return view;
    }

    @Override
    protected void startTyping() {
        if(isGroup || isBot) return;
        Log.d("TYPINGLOG", "startTyping: needSendStartTyping: " + needSendStartTyping);
        timerHandler.removeCallbacks(stopTyping);
        timerHandler.postDelayed(stopTyping, 3000);

        isTyping = true;

        if (needSendStartTyping) {
            final String message = String.format("%s START", "TYPING");
            mAppController.sendCTCPMessage(message, target, false);
            needSendStartTyping = false;
        }
    }

    /**
     * Sends TYPING STOP and re-arms needSendStartTyping so the next key press sends START again.
     */
    private Runnable stopTyping = new Runnable() {
        public void run() {
            if(isGroup || isBot) return;
            Log.d("TYPINGLOG", "stopTyping run");
            final String message = String.format("%s STOP", "TYPING");
            mAppController.sendCTCPMessage(message, target, false);
            needSendStartTyping = true;
            isTyping = false;
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        // Polling starts 250 ms after resume, and only for one-to-one chats with an IRM user.
        if (!isGroup && MyDatabaseHelper.getInstance().isIrmUser(target)) {
            refreshHandler.postDelayed(refreshRunnable, 250);
        }

        mAppController.sendPendingReadMessageAck(target);

        // Attachments are turned off when the app is set for satellite networks and turned on
        // otherwise.
        if(mAppController.getAppSettings().optimizedForSatelliteNetwork()){
            enableAttachments(false);
        } else{
            enableAttachments(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshHandler.removeCallbacks(refreshRunnable);
    }

    /**
     * Scans convList in order and returns the first row with a matching seq, or null if none
     * matches.
     */
    private ChatMessage findMessageBySeq(long seq) {
        for(ChatMessage cm : convList) {
            if(cm.getSeq()==seq) return cm;
        }
        return null;
    }

    @Override
    public void setMessage(NotificationParams params) {
        // A notification whose seq is already listed is ignored, so a repeated delivery adds no
        // row.
        if(findMessageBySeq(params.getSeq())!=null) return; // Message already exists
        setMessage(new ChatMessage(params));

        // atualizando o tipo de usuario
        isBot = MyDatabaseHelper.getInstance().isBot(target);
    }

    @Override
    public void setMessage(ChatMessage msg) {
        // A read ack is sent only while the fragment is resumed.
        if(isResumed()) mAppController.sendReadMessageAck(msg);

        super.setMessage(msg);

        if(isBot) {
            showInputControls(msg);
        }

        // Live messages get a header day from their own timestamp but the header text TODAY.
        // loadMessages stops its header loop at rows whose tsHeader is already set.
        msg.setTsHeader(AppController.getStartTimeOfDay(msg.getTimestampWithOffset()));
        msg.setHeaderText(getString(R.string.today).toUpperCase());
    }

    @Override
    protected void sendMessage(){
        // While the bot waits for a text answer, the trimmed text (ignored if empty) answers the
        // latest pending text prompt. It uses optionalText3 as context, deletes the prompt row,
        // reloads, and hides the text box again.
        if (MyDatabaseHelper.getInstance().hasInputMessagePending(target, NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_INPUT_TEXT.ordinal())){

            String msg = txtMessage.getText().toString().trim();

            if (msg.length() == 0) {
                return;
            }

            ChatMessage cm = MyDatabaseHelper.getInstance().getLastPendingInputMessage(target, NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_INPUT_TEXT.ordinal());
            if (cm == null){
                return;
            }

            sendInputText(msg, cm.getOptionalText3());
            txtMessage.setText(null);

            MyDatabaseHelper.getInstance().removePrivateMessage(cm.getSeq());
            loadMessages(false, true);

            hideChat(true);
        }
        else{
            super.sendMessage();
        }

        // After any send in a one-to-one chat, the pending stop timer is replaced by an immediate
        // STOP, so the peer's typing indicator ends right away.
        if (!isGroup){
            timerHandler.removeCallbacks(stopTyping);
            timerHandler.post(stopTyping);
        }
        scrollListViewToBottom();
    }

    @Override
    protected void loadMessages(boolean scrollUp, boolean reload) {
        if (allMessagesLoaded && !reload){
            return;
        }

        int limit = lastChatDBLimit;
        int offset = lastChatDBOffset;
        if (reload){
            // A reload fetches at least as many rows as are now shown. With 120 shown it fetches
            // 120; with 30 shown it fetches 50.
            limit = Math.max(convList.size(), CHAT_MESSAGE_LIMIT);
            convList.clear();
            offset = 0;
        }
        List<ChatMessage> l = MyDatabaseHelper.getInstance().getAllPrivateMessagesWith(target, limit, offset);

        // The end is reached when a fetch returns nothing, or when the very first fetch returns
        // fewer rows than a full page.
        if (l.size() == 0){
            allMessagesLoaded = true;
        }

        if (convList.isEmpty() && l.size() < CHAT_MESSAGE_LIMIT){
            allMessagesLoaded = true;
        }

        // After the first page the limit drops back to 50. For example, a first fetch of 80 rows
        // sets the offset to 80, and the next fetch asks for 50 rows at offset 80.
        if (!reload){
            lastChatDBOffset += l.size();
            lastChatDBLimit = CHAT_MESSAGE_LIMIT;
        }

        // The old first row loses its forced header because new rows go above it. The loop below
        // decides it again.
        if (convList.size() > 0){
            convList.get(0).setHasHeader(false);
        }

        convList.addAll(0,l);

        if (convList.size() > 0) {
            long todayTs = AppController.getStartTimeOfDay(AppController.getInstance().getCurrentTimeMillis());
            long yesterdayTs = todayTs - TimeUnit.DAYS.toMillis(1);

            // Row 0 always has a header. The loop fills in day and text only for rows without a
            // tsHeader. At the first row that already has one, it sets that row's header from the
            // change of day against the row before it, then stops.
            convList.get(0).setHasHeader(true);
            for (int i = 0; i < convList.size(); i++) {

                ChatMessage cm = convList.get(i);

                if (cm.getTsHeader() != 0)  {
                    if (i > 0) cm.setHasHeader(cm.getTsHeader() != convList.get(i - 1).getTsHeader());
                    break;
                }

                long ts = AppController.getStartTimeOfDay(cm.getTimestampWithOffset());

                cm.setTsHeader(ts);
                // Header text is TODAY, YESTERDAY, or a short date in the default locale, and the
                // flag hasTodayHeader records that a today header exists.
                if (ts==todayTs){
                    cm.setHeaderText(getString(R.string.today).toUpperCase());
                    hasTodayHeader = true;
                } else if (ts==yesterdayTs){
                    cm.setHeaderText(getString(R.string.yesterday).toUpperCase());
                }
                else{
                    DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());
                    cm.setHeaderText(dateFormat.format(ts));
                }

                // A row shows a header only when its day differs from the previous row's day.
                if (i > 0 && cm.getTsHeader() == convList.get(i - 1).getTsHeader()){
                    cm.setHasHeader(false);
                }
                else{
                    cm.setHasHeader(true);
                }
            }

        }

        adp.notifyDataSetChanged();

        if(scrollUp) {
            // Index l.size() is where the row that used to be first now sits. For example, after
            // 50 rows are added it is at 50.
            final int pos = l.size();
            listView.setSelection(pos);
            new Handler().postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    // Keep the previously first row in view
                    listView.setSelection(pos);
                }
            });
        }
        // This is a one-shot request. It is cleared after a single jump to the first unread
        // message.
        if(scrollToLastReadMessage) {
            scrollListViewToFirstUnreadMessage();
            scrollToLastReadMessage = false;
        }

        // After any load in a bot chat, the latest pending input prompt is shown again.
        if (isBot && convList.size() > 0 && MyDatabaseHelper.getInstance().hasInputMessagePending(target)){
            ChatMessage cm = MyDatabaseHelper.getInstance().getLastPendingInputMessage(target);
            showInputControls(cm);
        }


    }

    /**
     * Only IRM users and locked groups follow the flag. For other targets chatEnabled is forced on
     * and the views are left as they are. The null checks cover calls made before the views exist.
     */
    public void setEnableChat(boolean b) {
        chatEnabled = b;
        if(MyDatabaseHelper.getInstance().isIrmUser(target) || MyDatabaseHelper.getInstance().isLockedGroup(target)){
            if(txtMessage!=null) {
                txtMessage.setEnabled(chatEnabled);
                txtMessage.setClickable(chatEnabled);
            }
            if(btnSend!=null) {
                btnSend.setEnabled(chatEnabled);
                btnSend.setClickable(chatEnabled);
            }
        } else{
            /*No irm contact, enable chat*/
            chatEnabled = true;
        }
    }

    /**
     * Hiding also closes the keyboard. chatEnabled is always the inverse of the argument, and
     * exceptions are only logged.
     */
    public void hideChat(boolean b) {
        try {
            chatEnabled = !b;
            if (!b) {
                chatView.setVisibility(View.VISIBLE);
            } else {
                chatView.setVisibility(View.GONE);
                closeKeyboard();
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Only the user's own messages change. With inclusive set, every own message with seq up to
     * the given one gets the status; otherwise only the first exact match does. Rows needing
     * upload also reload their media fields from the database.
     */
    public void updateStatus(Long seq, int status, boolean inclusive) {
        for(ChatMessage c : convList) {
            if(!c.isMyMessage()) continue;
            if(inclusive) {
                if(c.getSeq()<=seq) {
                    c.setStatus(status);
                    if(c.isUploadRequired()) {
                        ChatMessage temp = MyDatabaseHelper.getInstance().getMessage(c.getSeq());
                        c.setMediaUri(temp.getMediaUri());
                        c.setFileId(temp.getFileId(), false);
                        c.setMediaOnlineUrl(temp.getMediaOnlineUrl());
                        c.setMediaThumbUri(temp.getMediaThumbUri());
                    }
                }
            } else {
                if(c.getSeq()==seq) {
                    c.setStatus(status);
                    if(c.isUploadRequired()) {
                        ChatMessage temp = MyDatabaseHelper.getInstance().getMessage(c.getSeq());
                        c.setMediaUri(temp.getMediaUri());
                        c.setFileId(temp.getFileId(), false);
                        c.setMediaOnlineUrl(temp.getMediaOnlineUrl());
                        c.setMediaThumbUri(temp.getMediaThumbUri());
                    }
                    break;
                }
            }
        }

        adp.notifyDataSetChanged();
    }

    public void onAudioDownloadCompleted(ChatMessage cm){
        Log.d("CHATLOG", "onAudioDownloadCompleted");
        loadMessages(false, true);
    }

    /**
     * Starts at the last row and scans backwards, overwriting pos at each received message that is
     * not read. It ends on the earliest such row, or the last row if none is unread. It is posted
     * so it runs after the list handles pending work.
     */
    private void scrollListViewToFirstUnreadMessage() {
        listView.post(new Runnable() {
            @Override
            public void run() {
                int pos = adp.getCount() - 1;

                for(int i = convList.size()-1; i >= 0; --i) {
                    if (convList.get(i).getDirection() != NotificationParams.NotificationDirection.NOTIFICATION_DIRECTION_SENT.ordinal()
                            && convList.get(i).getStatus() != NotificationParams.NotificationStatus.NOTIFICATION_STATUS_READ.ordinal()) {
                        pos = i;
                    }
                }

                listView.setSelection(pos);
            }
        });
    }

    /**
     * The base class starts recording first. RECORDING START is then sent only in one-to-one chats
     * with non-bots.
     */
    @Override
    protected void startRecord(){
        super.startRecord();
        if(isGroup || isBot) return;
        final String message = String.format("%s START", "RECORDING");
        mAppController.sendCTCPMessage(message, target, false);
    }

    /**
     * Mirrors startRecord by sending RECORDING STOP after the base class stops.
     */
    @Override
    synchronized protected  void stopRecord() {
        super.stopRecord();
        if(isGroup || isBot) return;
        final String message = String.format("%s STOP", "RECORDING");
        mAppController.sendCTCPMessage(message, target, false);
    }

    public boolean isTyping() {
        return isTyping;
    }

    public boolean isRecording() {
        return isRecording;
    }

    /**
     * Sets the input area to the given height and hides the text box. The list's parent gets a
     * bottom margin of the same height so rows stay above the area, and layout exceptions are only
     * logged.
     */
    public void onMeasureInputView(int height){
        ViewGroup.LayoutParams layoutParams = inputChoseView.getLayoutParams();
        layoutParams.height = height;
        inputChoseView.setLayoutParams(layoutParams);
        hideChat(true);

        try{
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, height);
            ViewGroup parent = (ViewGroup)listView.getParent();
            parent.setLayoutParams(params);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The prompt row is deleted, and the reply is sent as an outgoing message from the local nick
     * with status SENDING. The list is then reloaded and the input area closed.
     */
    public void onInputChoice(long seq, ChatMessage msg) {

        MyDatabaseHelper.getInstance().removePrivateMessage(seq);

        msg.setSender(mAppController.getNick());
        msg.setDirection(NotificationParams.NotificationDirection.NOTIFICATION_DIRECTION_SENT.ordinal());
        msg.setStatus(NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SENDING.ordinal());

        // Send msg
        mAppController.sendChatMessage(msg);

        loadMessages(false, true);
        // close layout
        onCloseInputView();
    }

    /**
     * Removes the child input fragment if there is one, resets the area through
     * onMeasureInputView, and hides it.
     */
    public void onCloseInputView(){
        if(inputChoiceFragment!=null) getChildFragmentManager().beginTransaction().remove(inputChoiceFragment).commit();
        inputChoiceFragment = null;
        onMeasureInputView(ViewGroup.LayoutParams.MATCH_PARENT);
        inputChoseView.setVisibility(View.GONE);
    }

    private Fragment inputChoiceFragment = null;

    /**
     * Acts only on incoming prompts. A choice prompt closes the keyboard, hides attachments, and
     * loads a ChatInputChoiceFragment with seq, target and any of body, options and context. A
     * text prompt shows the text box without attachments and opens the keyboard.
     */
    private void showInputControls(ChatMessage cm){
        if(!cm.isMyMessage() && cm.getType() == NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_INPUT_CHOICE.ordinal()) {
            closeKeyboard();
            attachmentsView.setVisibility(View.GONE);
            inputChoseView.setVisibility(View.VISIBLE);
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            inputChoiceFragment = new ChatInputChoiceFragment();
            Bundle args = new Bundle();
            args.putLong("seq", cm.getSeq());
            args.putString("target", target);
            if (cm.getOptionalText1() != null) {
                args.putString("body", cm.getOptionalText1());
            }
            if (cm.getOptionalText2() != null) {
                args.putString("options", cm.getOptionalText2());
            }
            if (cm.getOptionalText3() != null) args.putString("context", cm.getOptionalText3());
            inputChoiceFragment.setArguments(args);
            try {
                ft.replace(R.id.input_chose_view, inputChoiceFragment);
                ft.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!cm.isMyMessage() && cm.getType() == NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_INPUT_TEXT.ordinal()){
            hideChat(false);
            enableAttachments(false);
            openKeyboard();
        }
    }


    /**
     * Adjusts the rows built by the base adapter. Offline, control and game rows come back
     * unchanged. Other rows are glued to the previous one when there is no header and the same
     * sender (ignoring case) follows a non-control, non-game row.
     */
    private class ChatAdapter extends BaseChatAdapter {
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int rowType = getItemViewType(position);
            final ChatMessage c = getItem(position);
            View view = super.getView(position, convertView, parent);
            ChatViewHolder holder = (ChatViewHolder)view.getTag();

            if(c.getType() == ChatMessage.TYPE_OFFLINE_MSG || c.getType() == NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_MESSAGE_CONTROL.ordinal() || c.getType() == NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_MESSAGE_GAME.ordinal()) {
                return view;
            }

            // glue: same sender as the previous row; hideName: glued plain text row
            boolean glue = false;
            boolean hideName = false;

            if (!c.hasHeader() && getCount() > 1 && position > 0) {
                ChatMessage prev = getItem(position - 1);
                if(prev.getType() != NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_MESSAGE_CONTROL.ordinal() && prev.getType() != NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_MESSAGE_GAME.ordinal() && c.getSender().equalsIgnoreCase(prev.getSender())) {
                    glue = true;
                    hideName = c.getType() == NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_NONE.ordinal();
                }
            }

            // Sender names appear only for incoming rows in groups. They are hidden for glued
            // plain-text rows, show the stored alias or the raw nick, open the profile on click,
            // and get a color on first sight.
            if (!c.isMyMessage() && holder.txtName != null) {
                if(isGroup) {
                    if (hideName) holder.txtName.setVisibility(View.GONE);
                    else {
                        String userAlias = MyDatabaseHelper.getInstance().getUserName(c.getSender());
                        holder.txtName.setVisibility(View.VISIBLE);
                        holder.txtName.setText(userAlias != null ? userAlias : c.getSender());
                        holder.txtName.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showProfile(c.getSender());
                            }
                        });
                    }
                    if (colorName.containsKey(c.getSender())) {
                        holder.txtName.setTextColor(colorName.get(c.getSender()));
                    }
                    else {
                        colorName.put(c.getSender(), getNextColor());
                        holder.txtName.setTextColor(colorName.get(c.getSender()));
                    }
                } else {
                    holder.txtName.setVisibility(View.GONE);
                }
            }

            // Glued rows get no top gap, and other rows get 4 dp of top padding (8 px at density
            // 2). The balloon is told its glue state to match.
            if (holder.rootView != null) {
                if(glue)
                    holder.rootView.setPadding(0,0,0,0);
                else{
                    float scale = getResources().getDisplayMetrics().density;
                    int padding = (int)(scale * 4.0f);
                    holder.rootView.setPadding(0,padding,0,0);
                }
            }
            if (holder.chatBalloon != null) holder.chatBalloon.setIsGlue(glue);

            return view;
        }
    }
}
