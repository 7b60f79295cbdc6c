package tv.ip.my.chat.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ChatViewHolder;
import tv.ip.my.model.chatAttachments.ChatItem;
import tv.ip.my.util.AudioPlayerController;
import tv.ip.my.util.PlayerControls;

/**
 * Base of the chat screens of tv.ip.my.chat.fragments (ChatFragment3 and its ChatFragment,
 * ChatFragment2 with ChatFragment4 and ChatRoomFragment): the message list, the input panel with
 * its attachment, reply, link preview and recording views, the selection toolbar, and the sends of
 * text and media through the ChatController. Subclasses hook in through the overridable methods.
 */
public abstract class BaseChatFragment extends Fragment implements tv.ip.my.model.ChatView, tv.ip.my.util.PlayerControls {

    public static int unusedFlag = 0;

    public ChatController chatController;
    public String chatId;
    public boolean isGroup = false;
    public boolean isPrivate = false;

    /** The messages on screen, oldest first. */
    public final ArrayList messageList = new ArrayList();
    /** The same list, under the name that the ChatFragment3 side reads. */
    public final ArrayList messages = messageList;
    public final ArrayList selectedMessages = new ArrayList();
    public boolean selectionActive = false;
    public final Map colorMap = new ConcurrentHashMap();
    public int nextColorIndex = 0;
    public TypedArray colorList;
    public boolean todayHeaderShown = false;

    public BaseAdapter chatAdapter;
    public ListView chatListView;
    public SwipeRefreshLayout swipeRefresh;
    public EditText messageEditText;
    public ImageButton sendButton;
    public ImageButton takePhotoButton;
    public ImageButton attachFileButton;
    public ImageButton recordButton;
    public ImageButton attachCloseButton;
    public ImageButton attachProposalButton;
    public TextView attachProposalLabel;
    public View attachmentsPanel;
    public View sendMessagePanel;
    public View inputChoseView;
    public View topDateHeader;
    public View recordView;
    public TextView recordTimeText;
    public View chatToolbar;
    public ImageButton deleteButton;
    public ImageButton shareButton;
    public ImageButton copyButton;
    public ImageButton forwardButton;
    public ImageButton infoButton;
    public ImageButton admFunctionsButton;
    public ImageButton replyButton;

    public View openGraphPanel;
    public SimpleDraweeView openGraphImage;
    public TextView openGraphTitle;
    public TextView openGraphLink;
    public boolean linkPreviewShown = false;
    public String linkPreviewUrl;
    public String linkPreviewTitle;
    public String linkPreviewImage;
    public String linkPreviewDescription;

    public View replyPanel;
    public TextView replyNick;
    public TextView replyMessage;
    public boolean mentionActive = false;
    public String mentionText = "";
    public String mentionNick = "";
    /** The reply that the message action "reply" (MessageActionListener 14) sets up: the quoted nick and text. */
    public boolean isReplying = false;
    public String replyMessageText = "";
    public String replyNickText = "";
    public String replyTarget;
    public String defaultReplyTarget;

    public boolean inputEnabled = true;
    public boolean expanded = true;
    public boolean attachmentsAllowed = true;
    public boolean searching = true;

    public AlertDialog dialog;
    public AlertDialog errorDialog;

    public int maxImageSize = 1280;
    public String cameraPhotoPath;
    public String lastFileName;

    public MediaRecorder recorder;
    public String recordFilePath;
    public long startUptime;
    public final Handler timerHandler = new Handler(Looper.getMainLooper());
    public final ChatUpdateRunnable timerRunnable = new ChatUpdateRunnable(this, 2);

    // The result of each launcher is handled by FileChooserResultCallback with the same kind.
    public ActivityResultLauncher attachmentLauncher;
    public ActivityResultLauncher cameraLauncher;
    public ActivityResultLauncher audioPickerLauncher;
    public ActivityResultLauncher galleryLauncher;
    public ActivityResultLauncher videoCaptureLauncher;
    public ActivityResultLauncher documentLauncher;
    public ActivityResultLauncher pickUserLauncher;
    public ActivityResultLauncher forwardUserLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        chatController = ChatController.instance;
        colorList = getResources().obtainTypedArray(R.array.chat_name_colors);
        attachmentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FileChooserResultCallback(this, 0));
        cameraLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FileChooserResultCallback(this, 1));
        audioPickerLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FileChooserResultCallback(this, 2));
        galleryLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FileChooserResultCallback(this, 3));
        videoCaptureLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FileChooserResultCallback(this, 4));
        documentLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FileChooserResultCallback(this, 5));
        pickUserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FileChooserResultCallback(this, 6));
        forwardUserLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new FileChooserResultCallback(this, 7));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_chat, container, false);
        chatListView = v.findViewById(R.id.chat_list_view);
        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        chatListView.setStackFromBottom(true);
        swipeRefresh = v.findViewById(R.id.swipeContainer);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setEnabled(false);

        messageEditText = v.findViewById(R.id.chat_edit_text_message);
        messageEditText.setOnKeyListener(new android.view.View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, android.view.KeyEvent event) {
                if (event.getAction() == android.view.KeyEvent.ACTION_DOWN && (keyCode == android.view.KeyEvent.KEYCODE_ENTER || keyCode == android.view.KeyEvent.KEYCODE_NUMPAD_ENTER)) {
                    if (event.isShiftPressed()) {
                        messageEditText.getText().append("\n");
                    } else {
                        sendTextMessage();
                    }
                    return true;
                }
                return false;
            }
        });
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit is a typing notice for the subclasses, and switches between the send
                // button and the capture buttons.
                if (s.length() > 0) onRecordingStopped();
                setSendEnabled(s.toString().trim().length() > 0);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        sendButton = v.findViewById(R.id.chat_btn_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendTextMessage();
            }
        });
        takePhotoButton = v.findViewById(R.id.chat_btn_take_photo);
        attachFileButton = v.findViewById(R.id.chat_btn_attach_file);
        attachFileButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDataReady();
            }
        });
        recordButton = v.findViewById(R.id.chat_btn_record);
        // Held down, the button records a voice message, which is sent when it is let go.
        recordButton.setOnTouchListener(new View.OnTouchListener() {
            final ChatUpdateRunnable startRecording = new ChatUpdateRunnable(BaseChatFragment.this, 0);

            @Override
            public boolean onTouch(View view, android.view.MotionEvent event) {
                switch (event.getActionMasked()) {
                    case android.view.MotionEvent.ACTION_DOWN:
                        timerHandler.postDelayed(startRecording, 300L);
                        return true;
                    case android.view.MotionEvent.ACTION_UP:
                    case android.view.MotionEvent.ACTION_CANCEL:
                        timerHandler.removeCallbacks(startRecording);
                        stopVoiceRecording();
                        return true;
                    default:
                        return false;
                }
            }
        });
        attachCloseButton = v.findViewById(R.id.btn_attach_close);
        attachProposalButton = v.findViewById(R.id.btn_attach_proposal);
        attachProposalLabel = v.findViewById(R.id.label_btn_attach_proposal);
        attachmentsPanel = v.findViewById(R.id.attachments_panel);
        if (attachCloseButton != null) {
            attachCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideAttachmentsPanel();
                }
            });
        }
        sendMessagePanel = v.findViewById(R.id.send_message_panel);
        inputChoseView = v.findViewById(R.id.input_chose_view);
        topDateHeader = v.findViewById(R.id.top_date_header);
        recordView = v.findViewById(R.id.chat_btn_record_view);
        recordTimeText = v.findViewById(R.id.txt_record_time);

        chatToolbar = v.findViewById(R.id.chat_toolbar);
        deleteButton = v.findViewById(R.id.btn_tool_delete);
        shareButton = v.findViewById(R.id.btn_tool_share);
        copyButton = v.findViewById(R.id.btn_tool_copy);
        forwardButton = v.findViewById(R.id.btn_tool_forward);
        infoButton = v.findViewById(R.id.btn_tool_info);
        admFunctionsButton = v.findViewById(R.id.btn_tool_adm_functions);
        replyButton = v.findViewById(R.id.btn_tool_reply);

        openGraphPanel = v.findViewById(R.id.open_graph_panel);
        openGraphTitle = v.findViewById(R.id.og_title);
        openGraphLink = v.findViewById(R.id.og_link);
        openGraphImage = v.findViewById(R.id.og_image);

        replyPanel = v.findViewById(R.id.reply_message_panel);
        replyNick = v.findViewById(R.id.reply_nick);
        replyMessage = v.findViewById(R.id.reply_message);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timerHandler.removeCallbacks(timerRunnable);
        if (recorder != null) {
            try {
                recorder.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            recorder = null;
        }
        if (colorList != null) colorList.recycle();
    }

    // ---------------------------------------------------------------- hooks of the subclasses

    /** Called on each edit of the input; ChatFragment sends its typing notice from here. */
    public void onRecordingStopped() {
    }

    /** The host dismissed the screen. */
    public void onDismiss() {
    }

    /** The attach button: toggles the attachments panel. */
    public void onDataReady() {
        if (attachmentsPanel.getVisibility() == View.VISIBLE) {
            hideAttachmentsPanel();
        } else if (inputEnabled) {
            showAttachmentsPanel();
        }
    }

    /** Shows the send button while there is text, and the capture buttons otherwise. */
    public void setSendEnabled(boolean hasText) {
        if (hasText || !attachmentsAllowed) {
            takePhotoButton.setVisibility(View.GONE);
            attachFileButton.setVisibility(View.GONE);
            recordButton.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
        } else {
            takePhotoButton.setVisibility(View.VISIBLE);
            attachFileButton.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.VISIBLE);
            sendButton.setVisibility(View.GONE);
        }
    }

    /** Whether attachments may be sent here; the send and capture buttons follow. */
    public void setSearching(boolean allowed) {
        searching = allowed;
        attachmentsAllowed = allowed;
        if (messageEditText != null && sendButton != null) {
            setSendEnabled(messageEditText.getText().toString().trim().length() > 0);
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        if (sendMessagePanel != null) {
            sendMessagePanel.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Loads the messages of chatId from the database. reset empties the list first; scroll keeps
     * the list at its first row.
     */
    public void onSelectionChanged(boolean scroll, boolean reset) {
        if (chatId == null) return;
        if (reset) messageList.clear();
        ArrayList<ChatMessage> page = tv.ip.my.database.ChatDatabase.instance.getMessagePage(chatId, Math.max(messageList.size(), 50), 0);
        messageList.clear();
        messageList.addAll(page);
        for (ChatMessage message : page) {
            if (message.sender != null && !colorMap.containsKey(message.sender)) {
                colorMap.put(message.sender, nextColor());
            }
        }
        if (chatAdapter != null) chatAdapter.notifyDataSetChanged();
        if (scroll && chatListView != null) chatListView.setSelection(0);
    }

    public void updateToolbarButtons() {
        int count = selectedMessages.size();
        if (chatToolbar != null) chatToolbar.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        if (count == 0) return;
        deleteButton.setVisibility(View.VISIBLE);
        copyButton.setVisibility(View.VISIBLE);
        forwardButton.setVisibility(View.VISIBLE);
        boolean single = count == 1;
        replyButton.setVisibility(single ? View.VISIBLE : View.GONE);
        shareButton.setVisibility(single && ((ChatMessage) selectedMessages.get(0)).mediaType != 0 ? View.VISIBLE : View.GONE);
        infoButton.setVisibility(single && isGroup && !((ChatMessage) selectedMessages.get(0)).isIncoming() ? View.VISIBLE : View.GONE);
        // the moderation popup of one message: the channel chat's (ChatFragment2 sets its listener)
        admFunctionsButton.setVisibility(single && this instanceof ChatFragment2 ? View.VISIBLE : View.GONE);
    }

    public void clearSelection() {
        selectedMessages.clear();
        selectionActive = false;
        updateToolbarButtons();
        if (chatAdapter != null) chatAdapter.notifyDataSetChanged();
    }

    // ---------------------------------------------------------------- list

    public void addMessageToList(ChatMessage message) {
        if (message.sender != null && !colorMap.containsKey(message.sender)) {
            colorMap.put(message.sender, nextColor());
        }
        messageList.add(message);
        if (chatAdapter != null) {
            chatAdapter.notifyDataSetChanged();
        }
    }

    public void resetMessages() {
        messageList.clear();
        selectedMessages.clear();
        todayHeaderShown = false;
        if (chatAdapter != null) chatAdapter.notifyDataSetChanged();
    }

    public void setLoading(boolean loading) {
        if (swipeRefresh != null) swipeRefresh.setRefreshing(loading);
    }

    /** The next colour of the chat_name_colors list, in turn, for a new sender. */
    public final int nextColor() {
        int count = colorList != null ? colorList.length() : 0;
        if (count == 0) return 0;
        int color = colorList.getColor(nextColorIndex % count, 0);
        nextColorIndex = (nextColorIndex + 1) % count;
        return color;
    }

    public static String normalizeText(String text) {
        return text.replace("\r\n", "\n").trim();
    }

    // ---------------------------------------------------------------- input

    public void hideKeyboard() {
        Context context = getContext();
        View view = messageEditText != null ? messageEditText : getView();
        if (context == null || view == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public final void hideKeyboardSafe(boolean clearFocus) {
        try {
            if (clearFocus && messageEditText != null) messageEditText.clearFocus();
            hideKeyboard();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showKeyboard() {
        Context context = getContext();
        if (context == null || messageEditText == null) return;
        messageEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) imm.showSoftInput(messageEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void showAttachmentsPanel() {
        if (attachmentsPanel != null) attachmentsPanel.setVisibility(View.VISIBLE);
        hideKeyboard();
    }

    public void hideAttachmentsPanel() {
        if (attachmentsPanel != null) attachmentsPanel.setVisibility(View.GONE);
    }

    public final void clearInput() {
        if (messageEditText != null) messageEditText.setText(null);
    }

    /** Puts "@nick " into the input at the cursor. */
    public final void insertNick(String nick) {
        if (messageEditText == null) return;
        String mention = "@" + nick + " ";
        int start = Math.max(messageEditText.getSelectionStart(), 0);
        messageEditText.getText().insert(start, mention);
        showKeyboard();
    }

    // ---------------------------------------------------------------- sending

    /** Sends the text of the input; false when there was nothing to send. */
    public boolean sendTextMessage() {
        if (messageEditText == null) return false;
        String text = normalizeText(messageEditText.getText().toString());
        if (text.isEmpty()) return false;
        if (isReplying) {
            // the quoted header of a reply, in the form the reply action strips from a message it quotes
            text = String.format("%c[@%s: %s]%c \n\n%s", 2, replyNickText, replyMessageText, 2, text);
            isReplying = false;
        }
        // not through sendMessage(String, boolean), which a subclass may count as a send of its own (ChatFragment4)
        sendMessage(textMessage(text, isGroup));
        messageEditText.setText(null);
        if (replyPanel != null) replyPanel.setVisibility(View.GONE);
        if (openGraphPanel != null) openGraphPanel.setVisibility(View.GONE);
        linkPreviewShown = false;
        linkPreviewUrl = null;
        mentionActive = false;
        return true;
    }

    public void sendMessage(String text, boolean group) {
        sendMessage(textMessage(text, group));
    }

    private ChatMessage textMessage(String text, boolean group) {
        ChatMessage message = new ChatMessage.Builder().setText(text).setGroupMessage(group).setType(0).build();
        // a channel's chat (isPrivate) names the channel as the message's explicit target, as ChatFragment's answers do
        message.hasExplicitTarget = isPrivate;
        return message;
    }

    /** Fills in the sender, target and ids of an outgoing message, shows it and sends it. */
    public void sendMessage(ChatMessage message) {
        if (message.target == null) message.target = chatId;
        message.sender = chatController.getOwnNick();
        message.direction = 1;
        message.timestamp = chatController.getCurrentTime();
        message.sequence = message.sourceId = chatController.getUptime();
        message.status = 2;
        addMessageToList(message);
        chatController.sendMessage(message, true);
        if (chatListView != null) chatListView.post(new ChatUpdateRunnable(this, 1));
    }

    public final void sendMedia(int mediaType, String path, String mime, boolean recorded) {
        if (path == null) return;
        lastFileName = new File(path).getName();
        ChatMessage message = new ChatMessage.Builder().setType(mediaType).setGroupMessage(isGroup).setMediaUri(path)
                .setMimeType(mime).setRecorded(recorded).setWasDownloaded(true).setMediaSize((int) new File(path).length()).build();
        sendMessage(message);
    }

    public void sendImage(String path, String mime) {
        sendMedia(1, path, mime, false);
    }

    public void sendImage(String path) {
        sendImage(path, "image/jpeg");
    }

    public void sendImageFile(String path, boolean deleteSource) {
        sendImage(path, "image/jpeg");
    }

    /** A video chosen or recorded: its path from the data of the result, its type from "mime". */
    public void sendVideo(Intent data) {
        Uri uri = data.getData();
        if (uri == null) return;
        String path = "file".equals(uri.getScheme()) || uri.getScheme() == null ? uri.getPath() : tv.ip.my.util.FileUtils.getFilePathFromUri(getContext(), uri);
        String mime = data.getStringExtra("mime");
        sendVideo(path, mime != null ? mime : "video/mp4");
    }

    public void sendVideo(String path, String mime) {
        sendMedia(3, path, mime, false);
    }

    public void sendVideoFile(String path, String mime) {
        sendVideo(path, mime);
    }

    public void sendAudio(String path, boolean recorded) {
        sendMedia(2, path, typeOf(path, "audio/mpeg"), recorded);
    }

    public void sendAudio(String path) {
        sendAudio(path, false);
    }

    public void sendFile(String path, String mime) {
        sendMedia(5, path, mime, false);
    }

    public void sendDocument(String path) {
        sendFile(path, typeOf(path, "application/pdf"));
    }

    public void sendFileFromPath(String path) {
        sendFile(path, typeOf(path, "application/octet-stream"));
    }

    public void sendFileWithType(String path, String mime) {
        sendFile(path, mime);
    }

    public void sendContact(String nick) {
        ChatMessage message = new ChatMessage.Builder().setType(6).setGroupMessage(isGroup).setText(nick).setOptionalText1(nick).build();
        sendMessage(message);
    }

    public static String typeOf(String path, String fallback) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(path);
        String type = extension != null ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension.toLowerCase()) : null;
        return type != null ? type : fallback;
    }

    // ---------------------------------------------------------------- voice messages

    /** Records a voice message into the cache folder; the clock runs until stopVoiceRecording. */
    public void startVoiceRecording() {
        Context context = getContext();
        if (context == null || recorder != null) return;
        try {
            File file = File.createTempFile("voice_", ".m4a", context.getCacheDir());
            recordFilePath = file.getAbsolutePath();
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(recordFilePath);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            if (recorder != null) recorder.release();
            recorder = null;
            return;
        }
        startUptime = chatController.getUptime();
        if (recordView != null) recordView.setVisibility(View.VISIBLE);
        timerHandler.post(timerRunnable);
    }

    /** Stops the recording and sends it as a recorded audio message. */
    public synchronized void stopVoiceRecording() {
        timerHandler.removeCallbacks(timerRunnable);
        if (recordView != null) recordView.setVisibility(View.GONE);
        if (recorder == null) return;
        boolean recorded = true;
        try {
            recorder.stop();
        } catch (Exception e) {
            // a recording stopped right after its start holds no data
            recorded = false;
        }
        recorder.release();
        recorder = null;
        if (recorded) sendAudio(recordFilePath, true);
    }

    // ---------------------------------------------------------------- ChatView: the message rows

    /** A long press on row position selects or unselects its message. */
    @Override
    public void setItemState(int position, boolean selected) {
        if (position < 0 || position >= messageList.size()) return;
        Object message = messageList.get(position);
        if (selectedMessages.contains(message)) {
            selectedMessages.remove(message);
        } else {
            selectedMessages.add(message);
        }
        selectionActive = !selectedMessages.isEmpty();
        updateToolbarButtons();
        if (chatAdapter != null) chatAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean handleEvent(ChatMessage message) {
        return selectedMessages.contains(message);
    }

    /** While messages are selected, a tap on a row selects it instead of opening it. */
    @Override
    public boolean isActive() {
        return selectionActive;
    }

    /** A received attachment is downloaded; a local one opens in the app that views its type. */
    @Override
    public void onAttachmentClick(ChatItem item) {
        ChatMessage message = item.message;
        if (message.mediaUri == null || (message.isIncoming() && !message.mediaDownloaded)) {
            chatController.handleIncomingItem(message);
            return;
        }
        Context context = getContext();
        if (context == null) return;
        try {
            Uri uri = androidx.core.content.FileProvider.getUriForFile(context, "tv.ip.box.fileprovider", new File(message.mediaUri));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, message.mimeType != null ? message.mimeType : typeOf(message.mediaUri, "*/*"));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Opens the profile of a nick. */
    @Override
    public void openProfile(String nick) {
        if (getActivity() == null) return;
        getActivity().getSupportFragmentManager().beginTransaction()
                .add(R.id.root, ProfileFragment.newInstance(nick, true), null)
                .addToBackStack(null).commitAllowingStateLoss();
    }

    /** Opens a link of a message. */
    @Override
    public void openLink(String href) {
        if (getActivity() == null) return;
        Intent intent = new Intent(getActivity(), tv.ip.my.activities.WebViewActivity.class);
        intent.putExtra("HREF", href);
        intent.putExtra("FORCE_OPEN_IN_WEBVIEW_IF_WHITELISTED", true);
        intent.putExtra("SHOW_TOOLBAR", true);
        startActivity(intent);
    }

    @Override
    public void openHashtag(String url) {
        openLink(url);
    }

    @Override
    public void refresh() {
        if (chatAdapter != null) chatAdapter.notifyDataSetChanged();
    }

    @Override
    public PlayerControls getSettings() {
        return this;
    }

    // ---------------------------------------------------------------- PlayerControls: voice messages

    public AudioPlayerController voicePlayer;

    @Override
    public AudioPlayerController getController() {
        return voicePlayer;
    }

    /** Only one voice message plays at a time: a new track stops the one before. */
    @Override
    public void onTrackChanged(ChatMessage message, ChatViewHolder item) {
        if (voicePlayer != null) {
            voicePlayer.stopPlayback();
        }
        voicePlayer = new AudioPlayerController(getContext(), this,
                chatController.useVoiceCallStream() ? android.media.AudioManager.STREAM_VOICE_CALL : android.media.AudioManager.STREAM_MUSIC,
                message, item.progressBar, item.menuButton, item.durationText);
    }

    @Override
    public void onPlaybackEnded() {
        if (voicePlayer != null) voicePlayer.pausePlayback();
    }

    @Override
    public void stop() {
        voicePlayer = null;
    }

    @Override
    public void release() {
        if (voicePlayer != null) voicePlayer.resumePlayback();
    }

    @Override
    public void updateUi() {
        if (voicePlayer != null) voicePlayer.stopPlayback();
    }
}
