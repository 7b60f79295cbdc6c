/*
 * Runs one chat screen on top of ChatFragment3, for a direct chat or a group. onCreate reads the
 * chat id and flags from the arguments, so it must run before onCreateView, which loads the first
 * page of history and may prefill or auto-send a message. onSelectionChanged pages older rows from
 * ChatDatabase into the front of the shared messages list and gives each day a header. Direct
 * chats that are not bots send RECORDING and TYPING notices through ChatController. For bots,
 * outgoing rows with media type 10 or 11 open a choice panel or a typed-answer panel, and
 * sendTextMessage answers the newest pending type 11 prompt.
 */
package tv.ip.my.chat.fragments;

import android.app.AlertDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.User;

public class ChatFragment extends ChatFragment3 {

    /**
     * Set while a choice panel is attached by handleMessageKind; closeReplyPanel removes it and
     * sets it back to null.
     */
    public ChoiceFragment choiceFragment;
    /**
     * Bound to the looper of the thread that builds the fragment; it runs typingTask 3000 ms after
     * recording stops, or at once after a send.
     */
    public final Handler handler = new Handler(Looper.myLooper());
    /**
     * Every post of this task is preceded by removeCallbacks, so at most one run is pending.
     */
    public final TypingIndicatorRunnable typingTask = new TypingIndicatorRunnable(this, 1);
    public boolean typingStopped;
    /**
     * The TYPING START notice in onRecordingStopped is sent only while this is false, and it is
     * set true right after sending.
     */
    public boolean typingSent;
    public boolean typingPaused;
    public boolean typingDisabled;
    /**
     * Created in onCreate, so onResume and onPause depend on onCreate having run.
     */
    public Handler typingHandler;
    /**
     * Posted 250 ms after onResume for direct chats where isIrmUser holds; onPause removes it.
     */
    public TypingIndicatorRunnable pollTask;
    /**
     * The first load uses max(pending count, 50), so 73 pending gives 73 and 10 pending gives 50;
     * every later page is 50.
     */
    public int pageSize;
    /**
     * The number of history rows loaded so far by non-reset pages, used as the offset of the next
     * page.
     */
    public int pageOffset;
    /**
     * Once true, further non-reset page loads return at once; a reset load still runs.
     */
    public boolean reachedEnd;
    public int counter;
    /**
     * Read from the database when the view is built and again after each incoming message event.
     */
    public boolean isBot;

    public ChatFragment() {
        super();
        choiceFragment = null;
        typingStopped = true;
        // Starts false so the first typing notice after opening the screen is sent.
        typingSent = false;
        pageSize = 0;
        pageOffset = 0;
        reachedEnd = false;
        counter = 0;
        isBot = false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments Bundle, because getArguments() is
        // dereferenced directly.
        chatId = getArguments().getString("nick", null);
        isGroup = getArguments().getBoolean("is_group", false);
        initialMessage = getArguments().getString("initial_message", null);
        initialSendMessage = getArguments().getString("initial_send_message", null);
        isPrivate = false;

        if (chatId == null) {
            getActivity().finish();
        }

        // Only direct chats are registered with addImUser.
        if (!isGroup)
            chatController.addImUser(chatId);

        // Each group member gets a color from nextColor unless colorMap already holds that nick,
        // so existing colors stay.
        if (isGroup) {
            List<User> groupUsers = ChatDatabase.instance.getGroupUsers(chatId);
            for (User user : groupUsers) {
                if (!colorMap.containsKey(user.nick))
                    colorMap.put(user.nick, nextColor());
            }
        }

        typingHandler = new Handler(Looper.myLooper());
        pollTask = new TypingIndicatorRunnable(this, 0);
    }

    /**
     * With b false in voice mode, the camera, record and attach buttons are shown, and pendingFile
     * and recordLocked are cleared; any other combination shows only the send button and closes
     * the attachments panel.
     */
    @Override
    public final void setSendEnabled(boolean b) {
        if (!b && inVoiceMode) {
            takePhotoButton.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
            attachFileButton.setVisibility(View.VISIBLE);
            cancelButton.setVisibility(View.GONE);
            pendingFile = null;
            recordLocked = false;
        } else {
            takePhotoButton.setVisibility(View.GONE);
            attachFileButton.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            hideAttachmentsPanel();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parse = super.onCreateView(inflater, container, savedInstanceState);
        chatAdapter = new ChatMessageAdapter(this);
        chatListView.setAdapter(chatAdapter);

        final long startOfDay = ChatController.startOfDay(ChatController.instance.getCurrentTime());
        final long yesterday = TimeUnit.DAYS.toMillis(1L);

        chatListView.setOnScrollListener(new androidx.appcompat.widget.ListScrollListener(8, this));

        ChatController controller = chatController;
        // The proposal button is shown only when callState is 5 and the non-empty username is in
        // messageQueue; the close button is then hidden.
        if (controller.callState == 5) {
            final String user = controller.username;
            final ArrayList sessions = controller.messageQueue;
            if (!sessions.isEmpty() && user != null && !user.isEmpty() && sessions.contains(user)) {
                attachProposalButton.setOnClickListener(new androidx.appcompat.app.ButtonClickListener(20, this));
                attachCloseButton.setVisibility(View.GONE);
                attachProposalButton.setVisibility(View.VISIBLE);
                attachProposalLabel.setVisibility(View.VISIBLE);
            }
        }

        // messages is cleared before onSelectionChanged(false, false) runs, so the first page
        // fills an empty list and can set reachedEnd when it has fewer than 50 rows.
        pageSize = Math.max(ChatDatabase.instance.countPendingMessages(chatId), 50);
        pageOffset = 0;
        messages.clear();
        isBot = ChatDatabase.instance.isBotUser(chatId);
        // The send panel stays hidden for bots until a media type 11 prompt opens it.
        if (isBot) {
            setSendPanelHidden(true);
        }
        onSelectionChanged(false, false);

        // With hideInitial set, neither the prefilled text nor the auto-sent message is used.
        if (chatController.settings.hideInitial) {
            initialMessage = null;
        } else {
            if (initialMessage != null) {
                messageEditText.setText(initialMessage);
            }
            // A bot chat with no explicit message to send starts with "/start".
            if (isBot && initialSendMessage == null) {
                initialSendMessage = "/start";
            }
            if (initialSendMessage != null) {
                // If the chat already has a media message, a dialog asks whether to continue or
                // restart; otherwise the text is placed in the edit field, because sendTextMessage
                // reads what it sends from there.
                if (ChatDatabase.instance.hasMediaMessage(chatId)) {
                    errorDialog = new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.bot_continue_conversation_dialog_title)
                            .setMessage(R.string.bot_continue_conversation_dialog_text)
                            .setPositiveButton(R.string.continue_str, new DeleteMessagesDialogListener(this, 1))
                            .setNegativeButton(R.string.restart, new DeleteMessagesDialogListener(this, 0))
                            .show();
                } else {
                    messageEditText.setText(initialSendMessage);
                    sendTextMessage();
                }
            }
        }
        return parse;
    }

    @Override
    public final void startVoiceRecording() {
        super.startVoiceRecording();

        // Recording notices go only to direct chats that are not bots; the body is "RECORDING
        // START".
        if (!isGroup && !isBot) {
            String body = String.format("%s START", "RECORDING");
            chatController.sendNotice(body, chatId, false);
        }
    }

    /**
     * Restarts the 3000 ms timer for typingTask and sends TYPING START only if it was not already
     * sent; groups and bots get nothing.
     */
    @Override
    public final void onRecordingStopped() {
        if (!isGroup && !isBot) {
            handler.removeCallbacks(typingTask);
            handler.postDelayed(typingTask, 3000L);
            typingStopped = false;

            if (!typingSent) {
                String body = String.format("%s START", "TYPING");
                chatController.sendNotice(body, chatId, false);
                typingSent = true;
            }
        }
    }

    /**
     * Ends the recording in the superclass, then sends RECORDING STOP under the same direct,
     * non-bot rule as startVoiceRecording.
     */
    @Override
    public final synchronized void stopVoiceRecording() {
        super.stopVoiceRecording();

        if (!isGroup && !isBot) {
            String body = String.format("%s STOP", "RECORDING");
            chatController.sendNotice(body, chatId, false);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Removes the poll posted by onResume, so nothing runs while the screen is away.
        typingHandler.removeCallbacks(pollTask);
    }

    /**
     * sendAllowed follows the panel: hidden means sending is blocked and the keyboard is
     * dismissed. Any exception from the view calls is printed and dropped, by which point
     * sendAllowed has already changed.
     */
    public final void setSendPanelHidden(boolean hidden) {
        try {
            sendAllowed = !hidden;
            if (!hidden) {
                sendMessagePanel.setVisibility(View.VISIBLE);
            } else {
                sendMessagePanel.setVisibility(View.GONE);
                hideKeyboard();
            }
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (!isGroup && ChatDatabase.instance.isIrmUser(chatId)) {
            typingHandler.postDelayed(pollTask, 250L);
        }
        chatController.loadPendingMessages(chatId);

        // The options menu is shown only when the settings do not report an open chat.
        setHasOptionsMenu(!chatController.settings.isOpenChat());
    }

    /**
     * Removes the choice fragment if one is attached, then passes -1 to setReplyPanelHeight, which
     * as a height equals MATCH_PARENT and as a bottom margin is -1 pixel.
     */
    public final void closeReplyPanel() {
        if (choiceFragment != null) {
            FragmentManager childFm = getChildFragmentManager();
            FragmentTransaction ft = childFm.beginTransaction();
            ft.remove(choiceFragment);
            ft.commit();
        }

        choiceFragment = null;
        setReplyPanelHeight(-1);
        inputChoseView.setVisibility(View.GONE);
    }

    /**
     * Sets the height of the reply panel, always hides the send panel, and gives the chat list's
     * parent a bottom margin equal to height so the list sits above the panel. The parent's layout
     * params are replaced by new LinearLayout params, so any others it had are lost.
     */
    public final void setReplyPanelHeight(int height) {
        ViewGroup.LayoutParams chatParams = inputChoseView.getLayoutParams();
        chatParams.height = height;
        inputChoseView.setLayoutParams(chatParams);

        setSendPanelHidden(true);

        try {
            ViewGroup parent = (ViewGroup) chatListView.getParent();
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 0, height);
            parent.setLayoutParams(params);
        } catch (Exception error) {
            error.printStackTrace();
        }
    }

    /**
     * Only IRM users and locked groups apply the flag to the edit field and send button. Any other
     * chat forces sendAllowed back to true, so passing false for a plain chat still leaves sending
     * on.
     */
    public final void updateSendAllowed(boolean allowed) {
        sendAllowed = allowed;
        if (ChatDatabase.instance.isIrmUser(chatId) || ChatDatabase.instance.isGroupLocked(chatId)) {
            if (messageEditText != null) {
                messageEditText.setEnabled(sendAllowed);
                messageEditText.setClickable(sendAllowed);
            }

            if (sendButton != null) {
                sendButton.setEnabled(sendAllowed);
                sendButton.setClickable(sendAllowed);
            }
        } else {
            sendAllowed = true;
        }
    }

    /**
     * Drops the event if a listed message already has its sequence, found by a linear scan;
     * otherwise wraps the event in a ChatMessage, appends it and refreshes isBot.
     */
    public final void onMessageEvent(tv.ip.my.util.ChatMessage event) {
        long sequence = event.sequence;

        ChatMessage existingMessage = null;
        for (ChatMessage found : (List<ChatMessage>) messages) {
            if (found.sequence != sequence) {
                continue;
            }

            existingMessage = found;
            break;
        }

        if (existingMessage != null) {
            return;
        }

        ChatMessage newMessage = new ChatMessage(event);
        addMessageToList(newMessage);
        isBot = ChatDatabase.instance.isBotUser(chatId);
    }

    /**
     * Acts only on messages whose isIncoming() is false. Type 10 replaces the reply container with
     * a new ChoiceFragment, passing seq and target plus body, options and context when they are
     * set. Type 11 opens the send panel, hides the menu and shows the keyboard.
     */
    public final void handleMessageKind(ChatMessage message) {
        // Media type 10 opens the choice panel, 11 asks for a typed answer
        if (!message.isIncoming() && message.mediaType == 10) {
            hideKeyboard();
            attachmentsPanel.setVisibility(View.GONE);
            inputChoseView.setVisibility(View.VISIBLE);

            FragmentManager childFm = getChildFragmentManager();
            FragmentTransaction ft = childFm.beginTransaction();
            choiceFragment = new ChoiceFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("seq", message.sequence);
            bundle.putString("target", chatId);
            if (message.optionalText1 != null) {
                bundle.putString("body", message.optionalText1);
            }
            if (message.optionalText2 != null) {
                bundle.putString("options", message.optionalText2);
            }
            if (message.optionalText3 != null) {
                bundle.putString("context", message.optionalText3);
            }
            choiceFragment.setArguments(bundle);
            // commit throws IllegalStateException once the host state is saved, so failures are
            // printed rather than passed on.
            try {
                ft.replace(R.id.input_chose_view, choiceFragment);
                ft.commit();
            } catch (Exception error) {
                error.printStackTrace();
            }
        } else if (!message.isIncoming() && message.mediaType == 11) {
            setSendPanelHidden(false);
            setHasOptionsMenu(false);
            showKeyboard();
        }
    }

    /**
     * seq is unboxed, so it must not be null. Only messages whose isIncoming() is true are
     * touched. With isRead, each one at or below seq takes the status: seq 40 updates 38 and 40
     * but not 41. Otherwise only the exact match is updated and the scan stops there.
     */
    public final void updateMessageStatus(Long seq, int status, boolean isRead) {
        for (ChatMessage message : (List<ChatMessage>) messages) {
            if (!message.isIncoming()) {
                continue;
            }

            if (isRead) {
                if (message.sequence <= seq) {
                    message.status = status;

                    // Once the attachment is ready, the in-memory copy takes its media URI, file
                    // id, online URL and thumbnail from the stored row.
                    if (message.isAttachmentReady()) {
                        ChatMessage attachment = ChatDatabase.instance.getMessageBySeq(message.sequence);
                        message.setMediaUri(attachment.mediaUri, false);
                        message.setFileId(attachment.fileId, false);
                        message.setMediaOnlineUrl(attachment.mediaOnlineUrl, false);
                        message.setMediaThumbUri(attachment.mediaThumbUri, false);
                    }
                }
            } else if (message.sequence == seq) {
                message.status = status;

                if (message.isAttachmentReady()) {
                    ChatMessage attachment = ChatDatabase.instance.getMessageBySeq(message.sequence);
                    message.setMediaUri(attachment.mediaUri, false);
                    message.setFileId(attachment.fileId, false);
                    message.setMediaOnlineUrl(attachment.mediaOnlineUrl, false);
                    message.setMediaThumbUri(attachment.mediaThumbUri, false);
                }

                break;
            }
        }

        chatAdapter.notifyDataSetChanged();
    }

    /**
     * A reset reloads max(current size, 50) rows from offset 0 and leaves pageOffset and pageSize
     * alone. A normal call loads pageSize rows at pageOffset, then advances pageOffset by the rows
     * returned. An empty page, or a first page under 50 rows (30 rows into an empty list, say),
     * sets reachedEnd.
     */
    @Override
    public final void onSelectionChanged(boolean selectNew, boolean reset) {
        if (reachedEnd && !reset) {
            return;
        }

        int sizeToUse = pageSize;
        int offsetToUse = pageOffset;

        if (reset) {
            sizeToUse = Math.max(messages.size(), 50);
            messages.clear();
            offsetToUse = 0;
        }
        List<ChatMessage> messagesList = ChatDatabase.instance.getMessagePage(chatId, sizeToUse, offsetToUse);

        if (messagesList.size() == 0) {
            reachedEnd = true;
        }
        if (messages.isEmpty() && messagesList.size() < 50) {
            reachedEnd = true;
        }
        if (!reset) {
            pageOffset = pageOffset + messagesList.size();
            pageSize = 50;
        }

        // The old head may no longer start a day once older rows go in front of it, so its flag is
        // cleared first.
        if (messages.size() > 0) {
            ((ChatMessage) messages.get(0)).isCompleted = false;
        }

        messages.addAll(0, messagesList);

        // Rows are walked from the front; each row with lastUpdated 0 gets a day start from
        // timestamp plus serverTsDiff, a Today, Yesterday or short-date label, and isCompleted
        // when its day differs from the previous row. At the first row that already has a day,
        // only isCompleted is recomputed and the walk stops: after 50 prepended rows, row 50
        // starts a new header only if its day differs from row 49.
        if (messages.size() > 0) {
            final long startOfDay = ChatController.startOfDay(ChatController.instance.getCurrentTime());
            final long yesterday = startOfDay - TimeUnit.DAYS.toMillis(1L);
            ((ChatMessage) messages.get(0)).isCompleted = true;
            for (int i = 0; i < messages.size(); ++i) {
                ChatMessage message = (ChatMessage) messages.get(i);

                // Older messages already have their day header
                if (message.lastUpdated != 0) {
                    message.isCompleted = i == 0 || message.lastUpdated != ((ChatMessage) messages.get(i - 1)).lastUpdated;
                    break;
                }

                message.lastUpdated = ChatController.startOfDay(message.timestamp + ChatController.instance.settings.serverTsDiff);

                if (message.lastUpdated == startOfDay) {
                    message.attachmentPreview = this.getString(R.string.today).toUpperCase();
                    todayHeaderShown = true;
                } else if (message.lastUpdated == yesterday) {
                    message.attachmentPreview = this.getString(R.string.yesterday).toUpperCase();
                } else {
                    message.attachmentPreview = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())
                            .format(message.lastUpdated);
                }

                if (i > 0 && message.lastUpdated == ((ChatMessage) messages.get(i - 1)).lastUpdated) {
                    message.isCompleted = false;
                } else {
                    message.isCompleted = true;
                }
            }
        }

        chatAdapter.notifyDataSetChanged();

        // Selecting the index equal to the number of prepended rows keeps the previous top row in
        // view.
        if (selectNew) {
            final int selection = messagesList.size();
            chatListView.setSelection(selection);
            new Handler(Looper.myLooper()).postAtFrontOfQueue(new androidx.viewpager2.widget.IntValueRunnable(selection, 5, this));
        }

        // pendingScroll is one-shot: it is cleared after the post.
        if (pendingScroll) {
            chatListView.post(new TypingIndicatorRunnable(this, 2));
            pendingScroll = false;
        }

        // For a bot chat with media, the newest row with media type 10 to 11 and direction 2 is
        // read under the database lock, and its panel is reopened through handleMessageKind.
        if (isBot && messages.size() > 0) {
            if (ChatDatabase.instance.hasMediaMessage(chatId)) {
                ChatDatabase database = ChatDatabase.instance;
                ChatMessage mediaMessage = null;
                synchronized (database) {
                    String q = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s = ? AND %s >= %d AND %s <= %d AND " +
                                    "%s = %d ORDER BY %s DESC",
                            "my_private_message",
                            "target_user",
                            "media_type", 10,
                            "media_type", 11,
                            "direction", 2,
                            "seq");
                    SQLiteDatabase db = database.getReadableDatabase();
                    Cursor cursor = null;
                    try {
                        cursor = db.rawQuery(q, new String[]{chatId});

                        if (null != cursor)
                            cursor.moveToFirst();
                        if (null != cursor && cursor.getCount() > 0) {
                            mediaMessage = ChatMessage.fromCursor(cursor);
                        }
                    } catch (Exception err) {
                        err.printStackTrace();
                    } finally {
                        if (null != cursor)
                            cursor.close();
                    }
                }

                handleMessageKind(mediaMessage);
            }
        }
    }

    /**
     * If the attachments panel is open it is closed; otherwise the picker opens only while
     * sendAllowed is true.
     */
    @Override
    public final void onDataReady() {
        if (attachmentsPanel.getVisibility() == View.VISIBLE) {
            hideAttachmentsPanel();
        } else {
            if (!sendAllowed)
                return;

            openPicker();
        }
    }

    /**
     * Counts rows with media type 11 and direction 2 for this chat. If any exist, the typed text
     * answers the newest one; otherwise the superclass sends normally. The empty-text and
     * missing-prompt returns skip the typing task and list post at the end.
     */
    @Override
    public final boolean sendTextMessage() {
        boolean sent = false;
        ChatDatabase database = ChatDatabase.instance;
        String countQuery = String.format(Locale.ENGLISH,
                "SELECT COUNT(%s) AS total FROM %s WHERE %s = ? AND %s=%d AND %s=%d",
                "seq", "my_private_message", "target_user", "media_type", 11, "direction", 2);
        SQLiteDatabase readableDatabase = database.getReadableDatabase();
        int pendingPrompts = 0;
        Cursor countCursor = null;
        try {
            countCursor = readableDatabase.rawQuery(countQuery, new String[]{chatId});
            if (countCursor != null) {
                countCursor.moveToFirst();
            }
            int columnIndex;
            if (countCursor != null && countCursor.getCount() > 0
                    && (columnIndex = countCursor.getColumnIndex("total")) >= 0) {
                pendingPrompts = countCursor.getInt(columnIndex);
            }
        } catch (Exception err) {
            err.printStackTrace();
        } finally {
            if (countCursor != null) {
                countCursor.close();
            }
        }

        // A pending bot prompt takes the typed text as its answer
        if (pendingPrompts > 0) {
            String body = com.google.gson.stream.IntEnumHelpers.trimmedText(messageEditText);

            if (body.length() == 0) {
                return false;
            }

            ChatMessage originalMessage = null;
            synchronized (database) {
                String query = String.format(Locale.ENGLISH, "SELECT * FROM %s WHERE %s = ? AND %s = %d AND %s = %d ORDER BY %s DESC",
                        "my_private_message", "target_user", "media_type", 11, "direction", 2, "seq");
                SQLiteDatabase db = database.getReadableDatabase();
                Cursor cursor = null;
                try {
                    cursor = db.rawQuery(query, new String[]{chatId});
                    if (cursor != null) {
                        cursor.moveToFirst();
                    }
                    if (cursor != null && cursor.getCount() > 0) {
                        originalMessage = ChatMessage.fromCursor(cursor);
                    }
                } catch (Exception err) {
                    err.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            if (null == originalMessage) {
                return false;
            }

            String context = originalMessage.optionalText3;
            // builder.b is the message being built; its text fields are set directly so the answer
            // carries the prompt's context from optionalText3.
            com.google.firebase.messaging.AppCallback builder = new com.google.firebase.messaging.AppCallback(26);
            builder.setText(body);
            ChatMessage chatMessage = (ChatMessage) builder.b;
            chatMessage.optionalText1 = body;
            chatMessage.optionalText3 = context;
            builder.setTarget(chatId);
            builder.setGroup(isGroup);
            builder.setExplicitTarget(isPrivate);
            builder.setMediaType(11);

            sendMessage((ChatMessage) builder.b);
            sent = true;
            messageEditText.setText(null);
            // The answered prompt row is deleted, then a reset reload rebuilds the list so the
            // prompt no longer shows.
            ChatDatabase.instance.deleteMessage(originalMessage.sequence);
            onSelectionChanged(false, true);
            setSendPanelHidden(true);
        } else {
            sent = super.sendTextMessage();
        }

        // For direct chats typingTask runs at once after any send, dropping the pending delayed
        // run.
        if (!isGroup) {
            handler.removeCallbacks(typingTask);
            handler.post(typingTask);
        }
        chatListView.post(new ChatUpdateRunnable(this, 1));
        return sent;
    }

    /**
     * Read marking runs only while the fragment is visible. After the superclass adds the message,
     * bots check its kind for a prompt panel.
     */
    @Override
    public final void addMessageToList(ChatMessage message) {
        if (isVisible()) {
            ChatController controller = chatController;
            // Messages whose isIncoming() is false and whose status is below 5 are marked read
            // while isVisible() holds; direct chats with special users also get a receipt with status 6.
            if (!message.isIncoming() && message.status < 5) {
                if (!message.isGroup && controller.isSpecialUser(message.target)) {
                    controller.sendReadReceipt(message.target, message.sourceId, 6, false);
                }

                ArrayList<ChatMessage> pending = new ArrayList<>();
                pending.add(message);
                controller.markMessagesRead(pending);
            }
        }

        super.addMessageToList(message);
        if (isBot) {
            handleMessageKind(message);
        }

        // Setting lastUpdated makes onSelectionChanged's header walk stop at this row instead of
        // recomputing it, and the label is always set to the Today text.
        message.lastUpdated = ChatController.startOfDay(message.timestamp + ChatController.instance.settings.serverTsDiff);
        message.attachmentPreview = this.getString(R.string.today).toUpperCase();
    }
}
