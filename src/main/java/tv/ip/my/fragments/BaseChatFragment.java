/*
 * Runs a chat screen: it fills a list of ChatMessage rows and lets the user type, attach media,
 * record voice notes, share a location and act on selected messages. Every outgoing message is
 * built by a helper, then passed to sendMessage(ChatMessage), which stamps the sender, status and
 * sequence, appends it to convList through setMessage and hands it to AppController. Pickers, the
 * camera and the chooser screens return through onActivityResult, which dispatches on the REQUEST_
 * codes to those helpers. Reply, link-preview, recording, selection and audio-playback state live
 * in fields that the listeners and lifecycle methods share. Fragment order matters: onCreate sets
 * up the controller, audio and colour fields that onCreateView and the listeners rely on, and an
 * enableAttachments call made before the view exists is stored and applied at the end of
 * onCreateView.
 */
package tv.ip.my.fragments;

import tv.ip.my.model.ChatViewHolder;
import static android.app.Activity.RESULT_OK;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Patterns;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.clans.fab.FloatingActionButton;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.R;
import tv.ip.my.activities.WebViewActivity;
import tv.ip.my.activities.MyBaseActivity;
import tv.ip.my.activities.MyGroupMessageStatusActivity;
import tv.ip.my.activities.MyImageViewActivity;
import tv.ip.my.activities.MyPrivateMessageActivity;
import tv.ip.my.activities.MyUserListActivity;
import tv.ip.my.activities.MyVideoActivity;
import tv.ip.my.activities.PermissionActivity;
import tv.ip.my.activities.VideoActivityInterface;
import tv.ip.my.controller.AppController;
import tv.ip.my.controller.AppControllerEvents;
import tv.ip.my.database.MyDatabaseHelper;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.IChatFragment;
import tv.ip.my.util.AudioPlayer;
import tv.ip.my.util.ChatUtils;
import tv.ip.my.util.DialogInfo;
import tv.ip.my.util.FileUtils;
import tv.ip.my.util.NotificationParams;
import tv.ip.my.util.VideoCompressor;
import tv.ip.myheart.videocompressor.MediaController;
import tv.ip.permission.Permission;
import tv.ip.permission.PermissionListener;

/**
 * Abstract base for chat screens. Subclasses must implement startTyping and usually override
 * loadMessages, which is empty here. The interfaces let this class take location fixes,
 * video-compression callbacks and audio-player callbacks, and serve the IChatFragment calls that
 * each ChatMessage row makes to open links, play audio or select itself.
 */
public abstract class BaseChatFragment extends Fragment implements
        LocationListener, DialogInfo.DialogInfoListener, IChatFragment, AudioPlayer.AudioPlayerInterface, VideoCompressor.VideoCompressorCallback {

    private static final String TAG = "BaseChatFrag";

    /**
     * Request codes given to startActivityForResult and switched on in onActivityResult. Each
     * value must stay distinct, or one result would be routed to another handler.
     */
    protected static final int REQUEST_PICK_IMAGE = 1;
    protected static final int REQUEST_TAKE_PHOTO = 2;
    protected static final int REQUEST_PICK_AUDIO = 3;
    protected static final int REQUEST_TAKE_VIDEO = 4;
    protected static final int REQUEST_PICK_FILE = 5;
    protected static final int REQUEST_PICK_CONTACT = 6;
    protected static final int REQUEST_FORWARD_USER = 7;
    protected static final int REQUEST_MARKET_PLACE_ATTACH = 8;

    /**
     * True while the reply panel is showing. sendMessage then adds the quoted header, and
     * enableAttachments ignores every call until the reply is sent or closed.
     */
    protected boolean isReply = false;

    /**
     * Conversation id. Each builder here sets it as the target user, and it is also the key for
     * the group-name and IRM-user lookups in MyDatabaseHelper.
     */
    protected String target;
    /**
     * Backing list for BaseChatAdapter. onCreateView creates it, and setMessage appends to it. The
     * glass item-click handler indexes it by list position, so rows and entries must stay one to
     * one.
     */
    protected List<ChatMessage> convList;
    protected BaseChatAdapter adp;
    protected String nickName;
    protected EditText txtMessage;
    protected TextView txtReplyMessage, txtReplyNick;
    protected ImageButton btnSend, btnTakePhoto, btnAttachFile;
    protected FloatingActionButton btnScrollToBottom;

    protected ImageButton btnToolDelete, btnToolShare, btnToolCopy,
            btnToolInfo, btnToolReply, btnCloseOpenGraphView, btnCloseReplyView, btnToolForward, btnToolAdmFunctions;

    protected View attachmentsView, inputChoseView;
    protected ImageButton btnAttachClose, btnAttachProposal, btnRecord;
    protected TextView labelBtnAttachProposal;
    protected View chatView;
    protected View chatToolbarView, replyView;
    protected View recordView;
    protected View slideRecordView;
    protected TextView recordCancelMessage;
    protected TextView txtToolTitle, txtRecordTime;
    protected SwipeRefreshLayout swipeContainer;
    protected ListView listView;
    /**
     * Holds the attachment state from the moment a reply starts, so that sending or closing the
     * reply can put it back.
     */
    protected boolean attachmentsEnabledBeforeReply = false;

    protected String mName;
    protected AlertDialog mAlertDialog;
    /**
     * Set by the reply tool. replyText holds at most the first 50 characters of the quoted
     * message, plus an ellipsis when it was cut.
     */
    protected String replyUser = "";
    protected String replyText = "";
    protected boolean isGroup = false;
    protected boolean isChannel = false;
    /**
     * Raw screen X of the finger at ACTION_DOWN on the record button, reset to 0 on release or
     * cancel. Slide-to-cancel distance is measured from it.
     */
    protected float startX = 0;
    /**
     * selectionMode and selectedMessages drive the contextual toolbar. selectMessage keeps the
     * list sorted by timestamp, so index 0 is the oldest selected message.
     */
    protected boolean selectionMode = false;
    protected List<ChatMessage> selectedMessages;
    protected boolean scrollToLastReadMessage = true;

    /**
     * setMessage puts a "today" header on the first message it appends while this flag is false,
     * then sets the flag so later messages get no header.
     */
    protected boolean hasTodayHeader = false;
    protected TextView topDateHeader;

    /**
     * Gates the send button, the camera, the attachment buttons and recording. txtMessage and
     * btnSend are enabled from it once, in onCreateView.
     */
    protected boolean chatEnabled = true;

    /**
     * Debounce for link detection. Each text change removes and reposts stopTypingRunnable 1000 ms
     * later, so getTypingUrl runs once typing pauses for a second.
     */
    private Handler typingTimerHandler = new Handler();
    private Runnable stopTypingRunnable;
    /**
     * Lets onResume skip the reload on the first resume, right after the view is built.
     */
    protected boolean firstResume = true;

    /**
     * Opens the camera once its permissions are granted. A denial does nothing, and the user has
     * to tap again.
     */
    private PermissionListener mCameraPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            openCamera();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    };

    private PermissionListener mVideoPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            openVideoCamera();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    };

    /**
     * Reads mMediatype, which the gallery or document button sets before it asks for permission,
     * to choose between the media viewer and the PDF picker.
     */
    private PermissionListener mReadFilePermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            switch (mMediatype) {
                case MEDIA:
                    accessMedia();
                    break;
                case FILE:
                    accessFile();
                    break;
            }
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    };

    /**
     * Opens the system audio picker after read permission is granted. The result comes back as
     * REQUEST_PICK_AUDIO.
     */
    private PermissionListener mAttachAudioPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
            try {
                startActivityForResult(intent, REQUEST_PICK_AUDIO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    };

    /**
     * Tells mReadFilePermissionListener which picker to open once storage permission is granted.
     */
    private enum TYPE {
        FILE,
        MEDIA
    }

    /**
     * Written by enableAttachments while viewCreated is still false, and applied once at the end
     * of onCreateView. null means no call is waiting.
     */
    private boolean viewCreated = false;
    private Boolean pendingAttachmentsEnabled = null;
    /**
     * Current attachment state. When true, an empty composer shows the camera, attach and record
     * buttons. When false, only the send button shows.
     */
    private boolean attachmentsEnabled = true;
    /**
     * Normalised channel name last passed to requestChannelInfo. onChannelInfo ignores answers for
     * any other channel.
     */
    private String mLastOpenChannel = "";
    private AppControllerEvents mAppEvents;

    protected AppController mAppController;

    /**
     * Registers the events delegate that onDestroy removes. It also sets the audio, colour and
     * animation fields, which later callbacks use without null checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppController = AppController.getInstance();
        mAppEvents = createAppEventsHandler();
        mAppController.addDelegate(mAppEvents);
        setNickName(mAppController.getNick());
        selectedMessages = new ArrayList<>();
        // Runs getTypingUrl on the main thread once the typing debounce in the text watcher
        // expires.
        stopTypingRunnable = new Runnable() {
            @Override
            public void run() {
                getTypingUrl();
            }
        };
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The focus listener does nothing. The same instance is passed to every requestAudioFocus
        // and abandonAudioFocus call here, and the framework matches a release to its request by
        // this listener.
        audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };
        // Colours handed out per sender by getNextColor. colorName remembers each sender's colour,
        // so a sender keeps one colour for the life of the fragment.
        colorList = getResources().obtainTypedArray(R.array.chat_name_colors);
        colorName = new ConcurrentHashMap<>();
        animMoveUp = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_down);
        animMoveDown = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_down);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates the chat layout, binds every view field and wires all the listeners.
        // viewCreated is set only at the end, so a deferred enableAttachments runs once every
        // button exists.
        View v = inflater.inflate(R.layout.fragment_chat, container, false);
        convList = new ArrayList<>();

        listView = v.findViewById(R.id.chat_list_view);
        swipeContainer = v.findViewById(R.id.swipeContainer);
        // Pull-to-refresh is switched off here: no spinner, no gesture and no listener.
        swipeContainer.setRefreshing(false);
        swipeContainer.setEnabled(false);
        swipeContainer.setOnRefreshListener(null);

        // Transcript mode with stack-from-bottom keeps the newest rows in view as setMessage
        // appends, as long as the user is near the end.
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
        listView.setStackFromBottom(true);
        // On glass devices a row tap goes to the message's own onClick, through the private
        // onClick helper.
        if (mAppController.getAppSettings().isGlass()) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    onClick(convList.get(position), view);
                }
            });
        }

        txtMessage = v.findViewById(R.id.chat_edit_text_message);
        // Single-line class with the multi-line flag, so the soft keyboard offers text with
        // capitals, correction and completion, and the key listener below can decide what Enter
        // does.
        txtMessage.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
                | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT | InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        txtMessage.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The key is handled on press and consumed. Shift+Enter adds a newline, and a
                // plain Enter sends.
                if ((event.getAction() == KeyEvent.ACTION_DOWN)) {
                    if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER) {
                        if (event.isShiftPressed()) {
                            txtMessage.getText().append("\n");
                        } else {
                            sendMessage();
                        }
                        return true;
                    }
                }
                return false;
            }
        });

        btnSend = v.findViewById(R.id.chat_btn_send);
        // Sends only while chatEnabled. sendMessage itself ignores a blank composer.
        btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (chatEnabled) {
                    sendMessage();
                }
            }
        });

        btnTakePhoto = v.findViewById(R.id.chat_btn_take_photo);
        btnTakePhoto.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (chatEnabled) {
                    requestCameraPermissions();
                }
            }
        });

        btnAttachFile = v.findViewById(R.id.chat_btn_attach_file);
        btnAttachFile.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Toggles the attachment panel. It opens only while chatEnabled, but always
                // closes.
                if (attachmentsView.getVisibility() == View.VISIBLE) {
                    hideAttachmentsView();
                } else {
                    if (chatEnabled) {
                        showAttachmentsView();
                    }
                }
            }
        });

        ImageButton btnAttachCamera = v.findViewById(R.id.btn_attach_camera);
        ImageButton btnAttachVideo = v.findViewById(R.id.btn_attach_video_camera);
        ImageButton btnAttachGallery = v.findViewById(R.id.btn_attach_gallery);
        ImageButton btnAttachLocation = v.findViewById(R.id.btn_attach_location);
        ImageButton btnAttachAudio = v.findViewById(R.id.btn_attach_audio);
        ImageButton btnAttachDocument = v.findViewById(R.id.btn_attach_file);
        ImageButton btnAttachContact = v.findViewById(R.id.btn_attach_contact);
        btnRecord = v.findViewById(R.id.chat_btn_record);
        btnAttachClose = v.findViewById(R.id.btn_attach_close);
        btnAttachProposal = v.findViewById(R.id.btn_attach_proposal);
        labelBtnAttachProposal = v.findViewById(R.id.label_btn_attach_proposal);

        recordView = v.findViewById(R.id.chat_btn_record_view);
        slideRecordView = v.findViewById(R.id.chat_btn_record_slide_view);
        recordCancelMessage = v.findViewById(R.id.chat_btn_record_cancel_info);
        txtRecordTime = v.findViewById(R.id.txt_record_time);

        btnScrollToBottom = v.findViewById(R.id.btn_scroll_bottom);
        // The scroll-to-bottom button starts hidden, with no animation.
        btnScrollToBottom.hide(false);
        btnScrollToBottom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is posted so it runs after layout. smoothScrollBy(0, 0) stops any
                // fling still running, which would otherwise carry the list away from the bottom.
                scrollListViewToBottom();
                listView.smoothScrollBy(0, 0);
            }
        });

        btnToolDelete = v.findViewById(R.id.btn_tool_delete);
        btnToolShare = v.findViewById(R.id.btn_tool_share);
        btnToolCopy = v.findViewById(R.id.btn_tool_copy);
        btnToolForward = v.findViewById(R.id.btn_tool_forward);
        btnToolInfo = v.findViewById(R.id.btn_tool_info);
        btnToolAdmFunctions = v.findViewById(R.id.btn_tool_adm_functions);
        btnToolReply = v.findViewById(R.id.btn_tool_reply);
        topDateHeader = v.findViewById(R.id.top_date_header);

        btnToolDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                String title;
                String msg;
                // Title and text change with the count. For example, 3 selected messages give the
                // plural text with 3 filled into %d.
                if (selectedMessages.size() > 1) {
                    msg = String.format("Deseja realmente excluir as %d mensagens selecionadas?",
                            selectedMessages.size());
                    title = "Excluir mensagens";
                } else {
                    msg = "Deseja realmente excluir a mensagem selecionada?";
                    title = "Excluir mensagem";
                }
                mAlertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(title)
                        .setMessage(msg)
                        .setPositiveButton("Excluir", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // A media file on disk is deleted only when it is the user's own
                                // or was downloaded, since only then is there a local copy. The
                                // database row is removed for every selected message, whatever its
                                // type.
                                for (ChatMessage message : selectedMessages) {
                                    if (message.isMyMessage() || message.wasDownloaded()) {
                                        switch (NotificationParams.NotificationMediaType.fromInt(message.getType())) {
                                            case NOTIFICATION_MEDIA_TYPE_IMAGE:
                                            case NOTIFICATION_MEDIA_TYPE_AUDIO:
                                            case NOTIFICATION_MEDIA_TYPE_VIDEO:
                                            case NOTIFICATION_MEDIA_TYPE_FILE:
                                                ChatUtils.safeDeleteMediaFile(getActivity(), message.getMediaUri());
                                                break;
                                        }
                                    }
                                    MyDatabaseHelper.getInstance().removePrivateMessage(message.getSeq());
                                }
                                // The controller is told after every row is removed, and the list
                                // is then reloaded from the database. clearSelection empties
                                // selectedMessages, so it runs only after the loop and the
                                // controller call have read it.
                                mAppController.onDeletePrivateMessages(target, selectedMessages, false);
                                loadMessages(false, true);
                                Log.d("CHATLOG", "btnToolDelete.setOnClickListener");

                                clearSelection();
                                dialog.dismiss();
                            }
                        }).setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
            }
        });

        btnToolShare.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // On JELLY_BEAN and later without read permission, this tap only asks for the
                // permission. Both callbacks are empty, so nothing is shared and the selection
                // stays until the user taps Share again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                        && !Permission.hasPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    requestPermission(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {

                        }

                        @Override
                        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                        }
                    }, Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    // Only a single selected message can be shared. With more than one, the
                    // selection is just cleared.
                    if (selectedMessages.size() == 1) {
                        final ChatMessage message = selectedMessages.get(0);
                        if (message.isMyMessage() || message.wasDownloaded()) {

                            if (getContext() != null) {
                                // Wraps the local media path in a content URI from the app's
                                // FileProvider. The read grant on the intent lets the chosen app
                                // open it.
                                Uri uri = FileProvider.getUriForFile(getContext(), "tv.ip.box.fileprovider", new File(message.getMediaUri()));

                                Intent intent = new Intent(Intent.ACTION_SEND);
                                intent.setType(FileUtils.getMimeType(getContext(), Uri.parse("file://" + message.getMediaUri())));
                                intent.putExtra(Intent.EXTRA_STREAM, uri);

                                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                startActivity(Intent.createChooser(intent, "Compartilhar"));
                            }

                        } else {
                            // Media received but not yet downloaded has no local file to share, so
                            // a dialog asks the user to download it first.
                            mAlertDialog = new AlertDialog.Builder(getActivity())
                                    .setTitle("Download necessário")
                                    .setMessage("É necessário efetuar o download deste item antes de compartilhar.")
                                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    }
                    clearSelection();
                }
            }
        });

        btnToolReply.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedMessages.size() == 1) {

                    String s = selectedMessages.get(0).getMessage();
                    // Drop the quoted header of a message that is itself a reply
                    if (s.startsWith(String.valueOf((char) 2))) {
                        // Drops a quoted header. For example, STX "[@x: hi]" STX " \n\nok" is cut
                        // just after the "]" and keeps STX " \n\nok". trim() below then removes
                        // the STX and the whitespace, since both are at or below a space, and
                        // leaves "ok".
                        s = s.substring(s.indexOf("]" + (char) 2) + 1);
                    }

                    // Example: a 60-character message keeps its first 50 characters, trimmed, plus
                    // "…". The length check uses s before trimming, so a 52-character message with
                    // trailing spaces still gets the ellipsis.
                    String preview = s.substring(0, Math.min(s.length(), 50)).trim();
                    replyText = preview.concat((s.length() > 50) ? "…" : "");
                    replyUser = selectedMessages.get(0).getSender();

                    txtReplyMessage.setText(replyText);
                    txtReplyNick.setText(replyUser);
                    replyView.setVisibility(View.VISIBLE);

                    // The attachment state is stored before it is switched off, and isReply is set
                    // only after enableAttachments(false). enableAttachments returns early while
                    // isReply is true, so the reverse order would leave the attachment buttons
                    // showing.
                    attachmentsEnabledBeforeReply = attachmentsEnabled;
                    enableAttachments(false);
                    openKeyboard();
                    isReply = true;
                }

                clearSelection();
            }
        });

        btnToolCopy.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                ClipboardManager clipboard = (ClipboardManager) getActivity()
                        .getSystemService(Context.CLIPBOARD_SERVICE);

                // One message copies its raw text. Several are joined as "sender: text" lines
                // ended by "\n\r", in timestamp order because selectMessage sorts the list.
                if (selectedMessages.size() == 1) {
                    ChatMessage message = selectedMessages.get(0);
                    clipboard.setPrimaryClip(ClipData.newPlainText(getActivity()
                                    .getString(R.string.app_name),
                            message.getMessage()));
                } else {
                    String text = "";
                    for (ChatMessage message : selectedMessages) {
                        text = text.concat(message.getSender())
                                .concat(": ")
                                .concat(message.getMessage())
                                .concat("\n\r");
                    }
                    clipboard.setPrimaryClip(ClipData.newPlainText(getActivity()
                                    .getString(R.string.app_name),
                            text));
                }

                clearSelection();
            }
        });

        btnToolInfo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only a single message opens the status screen. Its target user is passed as the
                // group id, together with its sequence number.
                if (selectedMessages.size() == 1) {
                    ChatMessage message = selectedMessages.get(0);
                    Intent intent = new Intent(getContext(), MyGroupMessageStatusActivity.class);
                    intent.putExtra("groupid", message.getTargetUser());
                    intent.putExtra("seq", message.getSeq());
                    startActivity(intent);
                }

                clearSelection();
            }
        });

        btnToolForward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Forwarding is refused if any selected media message is someone else's and not
                // downloaded, since no local file exists to send on. Text, link, location and
                // contact messages always pass.
                if (selectedMessages.size() > 0) {
                    boolean allCanBeForwarded = true;
                    for (ChatMessage message : selectedMessages) {
                        if (message.getType() == NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_IMAGE.ordinal() ||
                                message.getType() == NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_AUDIO.ordinal() ||
                                message.getType() == NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_VIDEO.ordinal() ||
                                message.getType() == NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_FILE.ordinal()) {
                            if (!message.isMyMessage() && !message.wasDownloaded()) {
                                allCanBeForwarded = false;
                                break;
                            }
                        }

                    }
                    if (allCanBeForwarded) {
                        // Opens the user list as a chooser (EXTRA_TYPE 5). The selection is not
                        // cleared here, because the REQUEST_FORWARD_USER result copies
                        // selectedMessages and clears it afterwards.
                        Intent intent = new Intent(getActivity(), MyUserListActivity.class);
                        intent.putExtra("EXTRA_TYPE", 5);
                        intent.putExtra("ACTION_CHOSE", true);
                        startActivityForResult(intent, REQUEST_FORWARD_USER);
                    } else {
                        mAlertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle("Download necessário")
                                .setMessage("É necessário efetuar o download deste item antes de compartilhar.")
                                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
            }
        });

        btnAttachCamera.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The permission is asked only while chatEnabled, and the panel closes either way.
                // The video, contact and location buttons below follow the same order.
                if (chatEnabled) {
                    requestCameraPermissions();
                }
                hideAttachmentsView();
            }
        });

        btnAttachVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatEnabled) {
                    requestVideoPermissions();
                }
                hideAttachmentsView();
            }
        });

        btnAttachAudio.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel closes first. A disabled chat then stops here, before any permission
                // prompt.
                hideAttachmentsView();
                if (!chatEnabled) {
                    return;
                }
                // On JELLY_BEAN and later the picker waits for READ_EXTERNAL_STORAGE through
                // mAttachAudioPermissionListener. On older versions it opens at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    requestPermission(mAttachAudioPermissionListener, Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                    try {
                        startActivityForResult(intent, REQUEST_PICK_AUDIO);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        btnAttachDocument.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAttachmentsView();
                if (!chatEnabled) {
                    return;
                }
                // mMediatype must be set before requestReadFilePermissions, because the grant
                // callback reads it to choose the PDF picker.
                mMediatype = TYPE.FILE;
                requestReadFilePermissions();
            }
        });

        btnAttachContact.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatEnabled) {
                    Intent intent = new Intent(getContext(), MyUserListActivity.class);
                    intent.putExtra("ACTION_CHOSE", true);
                    intent.putExtra("EXTRA_TYPE", 1);
                    startActivityForResult(intent, REQUEST_PICK_CONTACT);
                }
                hideAttachmentsView();
            }
        });

        btnAttachGallery.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                hideAttachmentsView();
                if (!chatEnabled) {
                    return;
                }
                // Any earlier dialog is dismissed, so only one dialog is kept in mAlertDialog.
                if (mAlertDialog != null) {
                    mAlertDialog.dismiss();
                }
                mAlertDialog = new AlertDialog.Builder(getActivity())
                        .setItems(new String[]{"Selecionar imagem", "Selecionar vídeo"},
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case 0:
                                                // The chosen mime is stored for accessMedia, which
                                                // passes it to MyImageViewActivity. Both choices
                                                // then take the same permission path.
                                                mMediatype = TYPE.MEDIA;
                                                mMediaMime = "image/jpeg";
                                                requestReadFilePermissions();
                                                dialog.dismiss();
                                                break;
                                            case 1:
                                                mMediatype = TYPE.MEDIA;
                                                mMediaMime = "video/mp4";
                                                requestReadFilePermissions();
                                                dialog.dismiss();
                                                break;
                                        }
                                    }
                                }).show();
            }
        });

        btnAttachLocation.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (chatEnabled) {
                    // Asks for coarse and fine location together. The grant runs getLocation
                    // through mLocationPermissionListener.
                    requestPermission(mLocationPermissionListener, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
                }
                hideAttachmentsView();
            }
        });

        btnAttachClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hideAttachmentsView();
            }
        });

        btnRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On press without both record-audio and storage permission, the permissions are
                // requested and the touch is not consumed, so this gesture records nothing.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    boolean rp = Permission.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO);
                    boolean rw = Permission.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (!rp || !rw) {
                        requestPermission(mAudioRecordPermissionListener, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        return false;
                    }
                }
                if (chatEnabled) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        Log.d("LOGAUDIORECORD", "onTouch: ACTION_DOWN");
                        startX = event.getRawX();
                        stopMediaPlayer();
                        // A hold of at least 600 ms is needed before recording starts. If the
                        // finger lifts sooner, ACTION_UP removes this runnable, and sendRecord
                        // only releases audio focus.
                        recordHandler.postDelayed(startRecordRunnable, 600);
                        audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                        // While the record button is held inside MyVideoActivity, tab paging is
                        // locked so a sideways slide is not taken as a page swipe. It is unlocked
                        // on release.
                        if (getActivity().getClass().getName().equalsIgnoreCase(MyVideoActivity.class.getName())) {
                            ((VideoActivityInterface) getActivity()).lockTabPaging();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        Log.d("LOGAUDIORECORD", "onTouch: ACTION_UP | ACTION_CANCEL");
                        startX = 0;
                        recordHandler.removeCallbacks(startRecordRunnable);
                        // The pending start is removed first, so a short tap cannot start
                        // recording after release. sendRecord then sends, discards or just cleans
                        // up, depending on isRecording and how long the recording ran.
                        sendRecord();
                        if (getActivity().getClass().getName().equalsIgnoreCase(MyVideoActivity.class.getName())) {
                            ((VideoActivityInterface) getActivity()).unlockTabPaging();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_MOVE && isRecording) {
                        float x = event.getRawX();
                        // Distance slid to the left in pixels. A move to the right of the start
                        // point gives a negative value, which is clamped to 0.
                        float deltaX = startX - x;
                        if (deltaX < 0) {
                            deltaX = 0;
                        }

                        // Slide-to-cancel threshold, in dp. Example: 1080 px wide at density 3
                        // gives dpWidth 360, so the threshold is 360 - 240 = 120 dp. The recording
                        // is cancelled once deltaX passes 360 px.
                        Display display = getActivity().getWindowManager().getDefaultDisplay();
                        Point displaySize = new Point();
                        display.getSize(displaySize);
                        float density = getResources().getDisplayMetrics().density;
                        int dpWidth = (int) (displaySize.x / density);

                        // Sliding far enough to the left cancels the recording
                        if ((deltaX / density) > (dpWidth - 240)) {
                            Log.d("LOGAUDIORECORD", "onTouch: ACTION_MOVE slide to cancel");
                            startX = 0;
                            cancelRecord();
                            return true;
                        }

                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) slideRecordView.getLayoutParams();
                        // The slide panel's right margin follows the finger in pixels. stopRecord
                        // puts it back to 0.
                        layoutParams.rightMargin = (int) deltaX;
                        slideRecordView.setLayoutParams(layoutParams);
                    }
                    // Passes the event on to the button's own touch handling, so it still shows
                    // its pressed state, because this listener consumes the event.
                    v.onTouchEvent(event);
                }

                // Every touch that gets this far is consumed, including all touches while chat is
                // disabled.
                return true;
            }
        });
        chatView = v.findViewById(R.id.send_message_panel);

        chatToolbarView = v.findViewById(R.id.chat_toolbar);
        ImageButton btnToolBack = v.findViewById(R.id.btn_tool_back);
        txtToolTitle = v.findViewById(R.id.txt_tool_title);

        btnToolBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The toolbar back button leaves selection mode without acting on the messages.
                clearSelection();
            }
        });

        attachmentsView = v.findViewById(R.id.attachments_panel);
        // A tap on the panel's background closes it.
        attachmentsView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideAttachmentsView();
            }
        });

        inputChoseView = v.findViewById(R.id.input_chose_view);

        openGraphView = v.findViewById(R.id.open_graph_panel);
        openGraphTitle = v.findViewById(R.id.og_title);
        openGraphSiteUrl = v.findViewById(R.id.og_link);
        openGraphImage = v.findViewById(R.id.og_image);
        btnCloseOpenGraphView = v.findViewById(R.id.btn_close_open_graph_view);
        btnCloseOpenGraphView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Clearing lastUrlFound means the next getTypingUrl run treats the link as new and
                // asks for its preview again. Clearing ogEnabled makes the next send go out as
                // plain text.
                openGraphView.setVisibility(View.GONE);
                lastUrlFound = null;
                ogEnabled = false;
            }
        });

        replyView = v.findViewById(R.id.reply_message_panel);
        txtReplyNick = v.findViewById(R.id.reply_nick);
        txtReplyMessage = v.findViewById(R.id.reply_message);
        btnCloseReplyView = v.findViewById(R.id.btn_close_reply_view);
        btnCloseReplyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // isReply is cleared before enableAttachments, which ignores calls while a reply
                // is open, so the stored attachment state is put back.
                replyView.setVisibility(View.GONE);
                isReply = false;
                replyText = "";
                replyUser = "";
                enableAttachments(attachmentsEnabledBeforeReply);
            }
        });

        if (txtMessage != null) {
            txtMessage.setEnabled(chatEnabled);
            txtMessage.setClickable(chatEnabled);
            txtMessage.requestFocus();
            txtMessage.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {

                    // Any text hides the camera, attach and record buttons in favour of send,
                    // signals typing and restarts the 1 s link-detection debounce.
                    if (s.length() > 0) {

                        btnTakePhoto.setVisibility(View.GONE);
                        btnAttachFile.setVisibility(View.GONE);
                        btnRecord.setVisibility(View.GONE);

                        btnSend.setVisibility(View.VISIBLE);
                        startTyping();

                        Log.d("OGLOG", "onTextChanged");
                        typingTimerHandler.removeCallbacks(stopTypingRunnable);
                        typingTimerHandler.postDelayed(stopTypingRunnable, 1000);

                        hideAttachmentsView();

                    } else {

                        // An emptied composer brings the attachment buttons back only when
                        // attachments are enabled. Otherwise send stays visible. The link preview
                        // is always dropped.
                        if (attachmentsEnabled) {
                            btnTakePhoto.setVisibility(View.VISIBLE);
                            btnAttachFile.setVisibility(View.VISIBLE);
                            btnRecord.setVisibility(View.VISIBLE);
                            btnSend.setVisibility(View.GONE);
                        }

                        openGraphView.setVisibility(View.GONE);
                        lastUrlFound = null;
                        ogEnabled = false;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                }

                @Override
                public void afterTextChanged(Editable arg0) {
                }
            });
        }

        if (btnSend != null) {
            btnSend.setEnabled(chatEnabled);
            btnSend.setClickable(chatEnabled);
        }

        // Keeps the keyboard hidden when the screen opens and resizes the layout when it shows, so
        // the composer stays above it.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        convList.clear();

        // Set only after every view is bound, because enableAttachments touches the buttons as
        // soon as this is true.
        viewCreated = true;
        if (pendingAttachmentsEnabled != null) {
            enableAttachments(pendingAttachmentsEnabled);
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("CHATLOG", "BaseChatFragonResume");
        // Reloads when coming back to the screen. It is skipped on the first resume, just after
        // the view was built, and while messages are selected.
        if (!firstResume && !selectionMode) {
            reload();
        }
        firstResume = false;
    }

    @Override
    public void onStop() {
        super.onStop();
        try {
            // Playback is kept only when the app has moved to MyImageViewActivity showing
            // something other than a video. A video there, a viewer without extras, any other
            // activity, no activity, or an exception all stop the player. Example: extras with no
            // "mime" default to "image/jpeg", so playback continues.
            if (mAppController.getCurrentActivity()
                    != null) {
                if (mAppController.getCurrentActivity()
                        .getClass()
                        .getCanonicalName()
                        .equalsIgnoreCase(MyImageViewActivity.class.getCanonicalName())) {
                    Bundle b = mAppController.getCurrentActivity()
                            .getIntent()
                            .getExtras();
                    if (b != null) {
                        String mime = b.getString("mime", "image/jpeg");
                        if (mime.startsWith("video")) {
                            stopMediaPlayer();
                        }
                    } else {
                        stopMediaPlayer();
                    }
                } else {
                    stopMediaPlayer();
                }
            } else {
                stopMediaPlayer();
            }
        } catch (Exception e) {
            stopMediaPlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with addDelegate in onCreate. force=true lets the stop go ahead even though the
        // activity may already be finishing, where the plain stop returns early.
        mAppController.removeDelegate(mAppEvents);
        stopMediaPlayer(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results that arrive while the activity is gone or finishing are dropped, because every
        // branch below uses the activity or shows dialogs.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        switch (requestCode) {
            case REQUEST_MARKET_PLACE_ATTACH:
                if (resultCode == RESULT_OK) {

                    // The marketplace screen returns JSON in "data". If any of name, href, price
                    // or image is missing, getString throws JSONException and nothing is sent.
                    String jsonProposal = data.getStringExtra("data");
                    if (jsonProposal != null) {
                        try {
                            JSONObject json = new JSONObject(jsonProposal);
                            sendProposal(json.getString("name"), json.getString("href"),
                                    json.getString("price"), json.getString("image"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case REQUEST_FORWARD_USER:
                if (resultCode == RESULT_OK) {

                    String nick = data.getStringExtra("nick");
                    // This local isGroup hides the field. The forwarded copies take the chosen
                    // conversation's kind, and the field stays unchanged.
                    boolean isGroup = data.getBooleanExtra("IS_GROUP", false);

                    if (nick == null || nick.isEmpty()) {
                        return;
                    }

                    // Each selected message is copied and pointed at the chosen user.
                    // sendMessage(ChatMessage) then gives it this user as sender, SENDING status
                    // and a new sequence or source id.
                    for (ChatMessage message : selectedMessages) {
                        ChatMessage copy = ChatMessage.copy(message);
                        copy.setGroupMessage(isGroup);
                        copy.setTargetUser(nick);
                        sendMessage(copy);
                    }
                    // After forwarding, the activity opens the conversation with the chosen user
                    // or group. A cast failure is only logged.
                    try {
                        ((MyBaseActivity) getActivity()).onCreatePrivateMessage(nick, isGroup);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Reached on success and on RESULT_CANCELED. An empty nick returns above, though,
                // and leaves the selection in place.
                clearSelection();
                break;
            case REQUEST_PICK_CONTACT:
                if (resultCode == RESULT_OK) {
                    String selectedNick = null;
                    if (data.hasExtra("nick")) {
                        selectedNick = data.getStringExtra("nick");
                    }
                    if (selectedNick != null) {
                        // Only a chooser result with a "nick" extra sends a contact card.
                        sendContact(selectedNick);
                    }
                }
                break;
            case REQUEST_PICK_FILE:
                if (resultCode == RESULT_OK) {
                    String type = null;
                    Uri fileUri = data.getData();
                    if (fileUri != null) {
                        type = getActivity().getContentResolver().getType(fileUri); // get the type / mime type of the file chosen
                    }
                    // Only application/pdf is accepted. The content is copied through a temp file
                    // into the path FileUtils builds for that type and name, then sent from there.
                    // Any failure on the way shows the same PDF-only dialog as a wrong type.
                    if (type != null && type.equalsIgnoreCase("application/pdf")) {
                        try {
                            String fileName = FileUtils.getFileName(getContext(), data.getData());
                            String path = FileUtils.createPath(getContext(), type, fileName);
                            File asyncFile = new File(path);
                            File tempFile = FileUtils.createTempFileFromUri(getActivity(), data.getData(), fileName);
                            FileUtils.copyFile(tempFile, asyncFile);
                            sendFile(asyncFile.getPath());
                        } catch (Exception e) {
                            e.printStackTrace();
                            mAlertDialog = new AlertDialog.Builder(getActivity())
                                    .setTitle("Arquivo inválido")
                                    .setMessage("Somente documentos no formato PDF são suportados.")
                                    .setPositiveButton("Fechar", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).show();
                        }
                    } else {
                        mAlertDialog = new AlertDialog.Builder(getActivity())
                                .setTitle("Arquivo inválido")
                                .setMessage("Somente documentos no formato PDF são suportados.")
                                .setPositiveButton("Fechar", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
                break;
            case REQUEST_PICK_IMAGE:
                if (resultCode == RESULT_OK) {
                    if (data == null) {
                        return;
                    }
                    Uri selectedMediaUri = data.getData();
                    // MyImageViewActivity returns the picked item's mime in "mime". Without it the
                    // result is ignored.
                    String mMime = data.getStringExtra("mime");
                    if (mMime == null) {
                        return;
                    }
                    if (mMime.startsWith("image")) {
                        // Images are resized to fit within 1280×1280 before sending, and the
                        // resized copy's path is what gets sent.
                        String mediaPath = FileUtils.saveResizedImage(getContext(), selectedMediaUri.getPath(), 1280, 1280, nickName);
                        sendImageMessage(mediaPath, mMime);
                    } else if (mMime.startsWith("video")) {
                        decodeAndSendVideo(data);
                    } else {
                        mAlertDialog = new AlertDialog.Builder(getContext())
                                .setTitle(R.string.unsuported_video_format_title)
                                .setMessage(R.string.unsuported_video_format_msg)
                                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }
                break;
            case REQUEST_TAKE_PHOTO:
                // The camera wrote the full-size photo to lastPicturePath. A resized copy is sent
                // and the original temp file is deleted.
                if (resultCode == RESULT_OK && lastPicturePath != null) {
                    String resizedMediaPath = FileUtils.saveResizedImage(getContext(), lastPicturePath, 1280, 1280, nickName);
                    sendImageMessage(resizedMediaPath, "image/jpeg");
                    try {
                        File f = new File(lastPicturePath);
                        f.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_TAKE_VIDEO:
                if (resultCode == RESULT_OK) {
                    // The camera result carries no mime extra, so video/mp4 is set here to pass
                    // the check in decodeAndSendVideo.
                    data.putExtra("mime", "video/mp4");
                    decodeAndSendVideo(data);
                }
                break;
            case REQUEST_PICK_AUDIO:
                if (resultCode == RESULT_OK) {
                    Uri audioFileUri = data.getData();
                    if (audioFileUri == null) {
                        return;
                    }
                    String[] filePathColumn = {MediaStore.Audio.Media.DATA};
                    // Resolves the picked audio content URI to a file path through the DATA
                    // column. If no row comes back, nothing is sent. The cursor is closed in both
                    // cases.
                    Cursor cursor = getActivity().getContentResolver().query(audioFileUri,
                            filePathColumn, null, null, null);
                    if (cursor == null) {
                        return;
                    }
                    if (cursor.moveToFirst()) {
                        int columnIndex = cursor
                                .getColumnIndex(filePathColumn[0]);
                        String picturePath = cursor.getString(columnIndex);
                        sendAudioFile(picturePath, false);
                    }
                    cursor.close();
                }
                break;
        }

    }

    /**
     * Opens a chooser for PDF documents. If no app can handle it, startActivityForResult throws,
     * and a dialog with a store link to a file manager is shown instead.
     */
    private void accessFile() {

        final Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            startActivityForResult(Intent.createChooser(intent, "Selecione um arquivo PDF"), REQUEST_PICK_FILE);
        } catch (Exception e) {

            TextView tv = new TextView(getContext());
            SpannableString str = new SpannableString("Instale um aplicativo gerenciador de arquivos para selecionar o documento a ser enviado. " +
                    "https://play.google.com/store/search?q=file%20explorer"
            );
            // Linkify turns the URL into a clickable span. LinkMovementMethod makes the TextView
            // pass taps to it.
            Linkify.addLinks(str, Linkify.WEB_URLS);
            tv.setText(str);
            tv.setMovementMethod(LinkMovementMethod.getInstance());
            LinearLayout layout = new LinearLayout(getActivity());
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // 16 dp margin in pixels. Example: at density 2.0 this gives 32 px on each side.
            int margin = (int) (16.f * getResources().getDisplayMetrics().density);
            linearParams.setMargins(margin, margin, margin, margin);
            layout.addView(tv, linearParams);

            mAlertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle("Gerenciador de arquivos não encontrado")
                    .setView(layout)
                    .setPositiveButton("Fechar", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();

        }
    }

    /**
     * Uses the app's own viewer as the picker. mMediaMime tells it whether to list images or
     * videos, and it returns the choice as REQUEST_PICK_IMAGE.
     */
    private void accessMedia() {
        Intent intent = new Intent(getContext(), MyImageViewActivity.class);
        intent.putExtra("REQUEST_PICK_IMAGE", true);
        intent.putExtra("mime", mMediaMime);
        startActivityForResult(intent, REQUEST_PICK_IMAGE);
    }

    /**
     * Both callbacks are empty. After a grant the user has to press the record button again to
     * start recording.
     */
    private PermissionListener mAudioRecordPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {

        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

        }
    };

    public void setUserName(String name) {
        this.mName = name;
    }

    /**
     * Read by selectMessage when it sizes the selection toolbar.
     */
    public void setInsideChannel(boolean insideChannel) {
        this.insideChannel = insideChannel;
    }

    protected void setNickName(String nick) {
        this.nickName = nick;
    }

    public void closeKeyboard() {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        try {

            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(txtMessage.getWindowToken(), 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Focus is requested first because showSoftInput only acts on the focused view.
     */
    public void openKeyboard() {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        try {
            txtMessage.requestFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(txtMessage, 0);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void refreshList() {
        adp.notifyDataSetChanged();
    }

    /**
     * Adapter over convList. Each row's view comes from its ChatMessage.
     */
    protected class BaseChatAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return convList.size();
        }

        @Override
        public ChatMessage getItem(int arg0) {
            return convList.get(arg0);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two view types per media type, one for the user's own messages and one for others,
            // so recycled rows always match their layout.
            return NotificationParams.NotificationMediaType.values().length * 2;
        }

        @Override
        public int getItemViewType(int position) {
            // Own messages use the type ordinal as it is. Others add the number of types. Example:
            // with N types, someone else's message of ordinal 2 gets view type 2 + N. getType()
            // must stay within [0, N) or the value falls outside getViewTypeCount.
            if (getItem(position).isMyMessage()) {
                return getItem(position).getType();
            } else {

                return getItem(position).getType() + NotificationParams.NotificationMediaType.values().length;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The message builds or reuses its own row view and gets this fragment back for its
            // callbacks.
            return getItem(position).getView(getActivity(), BaseChatFragment.this, position, convertView, parent);
        }
    }

    protected void scrollListViewToBottom() {
        // Posted so the selection runs after the adapter's pending layout. Otherwise getCount() -
        // 1 could point past the rows laid out so far.
        listView.post(new Runnable() {
            @Override
            public void run() {
                listView.setSelection(adp.getCount() - 1);
            }
        });
    }

    public void reload() {
        // Same load the delete action uses after removing rows.
        loadMessages(false, true);
    }

    public void setMessage(NotificationParams msg) {
        // Wraps an incoming notification in a ChatMessage and appends it like any other message.
        ChatMessage message = new ChatMessage(msg);
        setMessage(message);
    }

    public void setMessage(ChatMessage message) {
        if (!hasTodayHeader) {
            message.setHasHeader(true);
            if (getActivity() != null) {
                message.setHeaderText(getActivity().getResources().getString(R.string.today).toUpperCase());
            }
            hasTodayHeader = true;
        }

        Log.d("LOGAUDIOPLAYER2", "setMessage ChatMessage: " + message.getMediaUri());

        // The first message from a sender gives that sender the next colour in the cycle. Later
        // messages reuse it.
        if (!colorName.containsKey(message.getSender())) {
            colorName.put(message.getSender(), getNextColor());
        }
        // Appends and refreshes. Transcript mode then keeps the list at the bottom if the user was
        // already there.
        convList.add(message);
        adp.notifyDataSetChanged();
    }

    /**
     * URL span that keeps the link colour but draws no underline. getTypingUrl uses it for links
     * inside the composer.
     */
    private class URLSpanNoUnderline extends URLSpan {
        URLSpanNoUnderline(String st) {
            super(st);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
        }
    }

    @Override
    public void onDlgInfoEventDismiss(DialogInfo dlgInfo, boolean isPositive) {
    }

    /**
     * Only onLocationChanged is used. The provider and status callbacks are required by
     * LocationListener and do nothing here.
     */
    @Override
    public void onProviderDisabled(String arg0) {
    }

    @Override
    public void onProviderEnabled(String arg0) {
    }

    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }

    /**
     * Sends the current position. A GPS fix from the last minute is sent at once. Otherwise a
     * single GPS update is requested behind a wait dialog, with a network-provider fallback after
     * 15 s. If GPS is off, the user is offered the location settings.
     */
    protected void getLocation() {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        boolean isGPSEnabled = false;
        try {
            // getting GPS status
            isGPSEnabled = mLocationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (isGPSEnabled) {
            // Use the last GPS fix if it is recent enough
            Location location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            // Example: a fix taken 45 s ago is sent as it is. One taken 90 s ago fails the
            // one-minute window and a fresh fix is requested.
            if (location != null && location.getTime() > (System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1))) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                sendLocationMessage(latitude, longitude);
            } else {
                // Cleared before each new request, so a Cancel from an earlier attempt does not
                // block this one.
                cancelSendLocation = false;
                mLocationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);

                // A wait dialog left from an earlier attempt is closed before the new one is
                // stored.
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }

                mProgressDialog = new ProgressDialog(getActivity());
                mProgressDialog.setTitle("Aguarde!");
                mProgressDialog.setMessage("Procurando sinal GPS");
                // Not cancelable by back or outside taps, so the Cancel button is the only way
                // out. It also stops GPS updates and the fallback.
                mProgressDialog.setCancelable(false);
                mProgressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, "Cancelar",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                cancelSendLocation = true;
                                mLocationManager.removeUpdates(BaseChatFragment.this);
                                fallbackLocationHandler.removeCallbacks(fallbackLocationRunnable);
                            }
                        });
                mProgressDialog.show();
                // If no GPS fix arrives within 15 s, fallbackLocationRunnable tries the network
                // provider.
                fallbackLocationHandler.postDelayed(fallbackLocationRunnable, TimeUnit.SECONDS.toMillis(15));
            }
        } else {

            // GPS is off. Only the settings screen is offered, and no network attempt is made.
            Log.v(TAG, "getLocation: NO LOCATION PROVIDER ENABLED");

            mAlertDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.precision_location_service_disabled))
                    .setMessage(getString(R.string.precision_location_service_disabled_message))
                    .setPositiveButton(getString(R.string.enable), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            Intent callGPSSettingIntent = new Intent(
                                    Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivity(callGPSSettingIntent);
                            dialog.cancel();
                        }
                    }).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }).show();
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Called by the single GPS or network update. Updates and the pending fallback are removed
        // first, so only one location message can come from a request. Cancel suppresses sending
        // but still closes the dialog.
        if (location != null) {
            mLocationManager.removeUpdates(this);
            fallbackLocationHandler.removeCallbacks(fallbackLocationRunnable);
            if (!cancelSendLocation) {
                double latitude = location.getLatitude();
                double longitude = location.getLongitude();
                sendLocationMessage(latitude, longitude);
            }
            if (mProgressDialog != null) {
                mProgressDialog.dismiss();
            }
        }
    }

    protected void getTypingUrl() {

        // IRM users get no link detection or previews.
        if (MyDatabaseHelper.getInstance().isIrmUser(target)) {
            return;
        }

        Log.d("OGLOG", "getTypingUr . . . . . . . . . . . . . . . . . . . ");
        Spannable spannable = txtMessage.getText();
        // Spans from the previous run are removed first, so links are rebuilt from the current
        // text only.
        URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        for (Object span : spans) {
            if (span instanceof URLSpan) {
                spannable.removeSpan(span);
            }
        }
        try {
            Linkify.addLinks(spannable, Pattern.compile("(?:https?:\\/\\/|www\\.)[^\\/$.?#\\r\\n\\s][^\\r\\n\\s]*[.][^\\r\\n\\s]+", Pattern.CASE_INSENSITIVE), "");
        } catch (PatternSyntaxException e) {
            e.printStackTrace();
            Linkify.addLinks(spannable, Linkify.WEB_URLS);
        }
        spans = spannable.getSpans(0, spannable.length(), URLSpan.class);
        // No link left in the text drops any preview and turns link sending off.
        if (spans.length == 0) {
            lastUrlFound = null;
            ogEnabled = false;
            openGraphView.setVisibility(View.GONE);
        } else {
            for (int i = 0; i < spans.length; i++) {
                if (i == 0) {
                    // Only the first link drives the preview, and only when it differs from the
                    // last one, ignoring case. Repeated debounce runs over the same text do not
                    // fetch again.
                    if (lastUrlFound == null || !lastUrlFound.equalsIgnoreCase(spans[i].getURL())) {
                        lastUrlFound = spans[i].getURL();
                        if (!lastUrlFound.toLowerCase().startsWith("http://") && !lastUrlFound.toLowerCase().startsWith("https://")) {
                            lastUrlFound = "http://" + lastUrlFound;
                        }
                        Log.d("OGLOG", "getTypingUr: " + lastUrlFound);
                        // The old preview is hidden while the new request runs. onOpenGraphParsed
                        // shows it again if the result is accepted.
                        openGraphView.setVisibility(View.GONE);
                        // The info request is made only when the full URL matches the platform's
                        // WEB_URL pattern.
                        if (Patterns.WEB_URL.matcher(lastUrlFound).matches()) {
                            mAppController.getOGInfo(lastUrlFound);
                        }
                    }
                }
                // Each span is swapped for one without underline over the same range. The span is
                // only re-added when start and end describe a non-empty range.
                int start = spannable.getSpanStart(spans[i]);
                int end = spannable.getSpanEnd(spans[i]);
                spannable.removeSpan(spans[i]);
                spans[i] = new URLSpanNoUnderline(spans[i].getURL());
                if (start >= 0 && end > start) {
                    spannable.setSpan(spans[i], start, end, 0);
                }
            }
        }
    }

    protected void sendMessage() {
        // Whitespace-only text sends nothing. Longer text is cut to its first 4096 characters.
        String text = txtMessage.getText().toString().trim();

        if (text.length() == 0) {
            return;
        }

        text = text.substring(0, Math.min(text.length(), 4096));

        // The sent text gets a quoted header. Example: replyUser "x", replyText "hi" and text "ok"
        // give STX "[@x: hi]" STX " \n\nok", the shape the reply tool strips. Separately,
        // replyMessage carries a channel header with the current channel or a group header with
        // the group name, stays empty in a private chat, and is sent to replyUser with its own
        // sequence.
        if (isReply) {
            String replyMessage = "";
            if (isChannel) {
                replyMessage = String.format("%c[#%s: %s]%c \n\n%s",
                        (char) 2,
                        mAppController.getChannel(),
                        replyText,
                        (char) 2,
                        text);
            } else if (isGroup) {
                String groupName = MyDatabaseHelper.getInstance().getGroup(target).getName();
                replyMessage = String.format("%c[%s: %s]%c \n\n%s",
                        (char) 2,
                        groupName,
                        replyText,
                        (char) 2,
                        text);
            }

            text = String.format("%c[@%s: %s]%c \n\n%s",
                    (char) 2,
                    replyUser,
                    replyText,
                    (char) 2,
                    text);
            ChatMessage message = new ChatMessage.Builder()
                    .setMessage(replyMessage)
                    .setTargetUser(replyUser)
                    .setSender(mAppController.getNick())
                    .setDirection(NotificationParams.NotificationDirection.NOTIFICATION_DIRECTION_SENT.ordinal())
                    .setStatus(NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SENDING.ordinal())
                    .build();
            message.assignSequence();
            mAppController.sendChatMessage(message);
            // Reply state is reset before enableAttachments, which ignores calls while isReply is
            // true, so the stored attachment state is put back.
            replyView.setVisibility(View.GONE);
            isReply = false;
            replyText = "";
            replyUser = "";
            enableAttachments(attachmentsEnabledBeforeReply);
        }

        ChatMessage message;

        // A link message carries the preview data that onOpenGraphParsed stored. The preview state
        // is cleared so the next message starts without it.
        if (ogEnabled && lastUrlFound != null) {

            message = new ChatMessage.Builder()
                    .setMessage(text)
                    .setTargetUser(target)
                    .setChannelMessage(isChannel)
                    .setGroupMessage(isGroup)
                    .setMediaThumbUri(ogImage)
                    .setOptionalText1(ogTitle)
                    .setOptionalText2(ogDescription)
                    .setOptionalText3(ogLink)
                    .setOptionalText4(lastUrlFound)
                    .setType(NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_LINK.ordinal())
                    .build();

            ogEnabled = false;
            lastUrlFound = null;

            int size;
            try {
                String str = message.toIrmMessage();
                Log.d("OGLOG", "sendMessage: toIrmMessage: " + str);
                // Size is the byte length of the serialised message. If serialising fails, the
                // size counts as 440, the limit below.
                size = str.getBytes().length;
            } catch (Exception e) {
                e.printStackTrace();
                size = 440;
            }
            // Example: a 500-byte link message in a channel goes out as plain text, while the same
            // message in a private chat or group stays a link.
            Log.d("OGLOG", "sendMessage: size: " + size);
            // Channel messages too large for a link preview go as plain text
            if (isChannel && size >= 440) {
                message.setType(NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_NONE.ordinal());
            }
        } else {
            message = new ChatMessage.Builder()
                    .setMessage(text)
                    .setTargetUser(target)
                    .setChannelMessage(isChannel)
                    .setGroupMessage(isGroup)
                    .build();
        }

        // Clearing the text fires the watcher's empty branch, which brings the attachment buttons
        // back and drops preview state before the send.
        txtMessage.setText(null);
        openGraphView.setVisibility(View.GONE);
        sendMessage(message);
    }

    @Override
    public void openWebView(String url) {
        // Plain link taps open the in-app browser with chat and invite off, unless the link is a
        // share link.
        openWebView(url, false, false);
    }

    protected void openWebView(String href, boolean enableChat, boolean enableInvite) {

        try {

            // Share links for a transmission, call or video call enter the channel directly
            // instead of opening a page. Any exception on the way, such as the activity cast,
            // falls through to the web view.
            if (href.startsWith(getString(R.string.share_transmission_link)) ||
                    href.startsWith(getString(R.string.share_call_link)) ||
                    href.startsWith(getString(R.string.share_videocall_link))) {

                Uri uri = Uri.parse(href);

                List<String> segments = uri.getPathSegments();

                String channel = "";

                // Path segments, example: "/a/b/room/pw" gives channel "room" and saves "pw" as
                // last_password in preferences. "/a/b/room" gives "room" only. Any other count
                // leaves the channel empty.
                if (segments.size() == 4) {
                    channel = segments.get(2);
                    String password = segments.get(3);
                    if (getActivity() != null) {
                        SharedPreferences settings = getActivity().getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("last_password", password);
                        editor.apply();
                    }
                } else if (segments.size() == 3) {
                    channel = segments.get(2);
                }

                // Links containing "/s/call" join audio-only with the camera off. All other share
                // links turn both on.
                if (uri.toString().contains("/s/call")) {
                    AppController.getInstance().setCameraEnabled(false);
                    AppController.getInstance().setAudioOnly(true);
                } else {
                    AppController.getInstance().setCameraEnabled(true);
                    AppController.getInstance().setAudioOnly(false);
                }
                ((MyBaseActivity) getActivity()).requestEnterChannel(channel, channel);
                return;
            }
        } catch (Exception ignored) {
        }

        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("HREF", href);
        intent.putExtra("enableChat", enableChat);
        intent.putExtra("enableInvite", enableInvite);
        startActivity(intent);
    }

    @Override
    public void openChannel(String channel) {
        // Normalises the channel before asking for its info. Examples: "#news" becomes "news-p",
        // "news-" becomes "news", and "news-p" is kept. The answer arrives through onChannelInfo,
        // which checks it against mLastOpenChannel.
        if (channel != null && !channel.isEmpty()) {
            Log.d("CHANNELLINKLOG", "before: " + channel);
            try {
                if (channel.startsWith("#")) {
                    channel = channel.substring(1, channel.length());
                }
                if (channel.endsWith("-")) {
                    channel = channel.substring(0, channel.length() - 1);
                } else if (!channel.endsWith("-p")) {
                    channel = channel.concat("-p");
                }
                Log.d("CHANNELLINKLOG", "after: " + channel);
                mAppController.requestChannelInfo(channel);
                mLastOpenChannel = channel;

            } catch (Exception ex) {
            }
        }
    }

    protected void openMarketplaceView() {
        // Opens the marketplace at its fixed default address.
        openMarketplaceView("https://admin.proposals.example/webview/proposals/");
    }

    @Override
    public void openMarketplaceView(String marketPlaceLink) {
        Intent intent = new Intent(getContext(), WebViewActivity.class);
        intent.putExtra("HREF", marketPlaceLink);
        // The stored token from the config table goes along to the web view. The chosen proposal
        // comes back as JSON under REQUEST_MARKET_PLACE_ATTACH.
        String jwt_token = MyDatabaseHelper.getInstance().getConfigStringValue("mymps_token_key");
        intent.putExtra("token", jwt_token);
        startActivityForResult(intent, REQUEST_MARKET_PLACE_ATTACH);
    }

    @Override
    public void startingVideoEncoding(String inputFile) {

    }

    @Override
    public void finishVideoEncoding(String outputFile, MediaController.TranscoderStatus status) {
        // The compressed output is always sent as video/mp4. The status argument is not checked.
        sendVideoFile(outputFile, "video/mp4");
    }

    @Override
    public void failedVideoEncoding(String inputFile) {
        // Compression failure or cancel only shows a short toast. Nothing is sent.
        Toast.makeText(getContext(), "Falhou", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void canceledVideoEncoding(String videoPath) {
        Toast.makeText(getContext(), "Cancelado", Toast.LENGTH_SHORT).show();
    }

    /**
     * Shared by recording, playback and proximity switching. The listener instance is the key for
     * each focus request and release.
     */
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;

    /**
     * Read in turn by getNextColor. colorName keeps each sender's assigned colour.
     */
    protected TypedArray colorList;
    protected Map<String, Integer> colorName;

    private Animation animMoveUp;
    private Animation animMoveDown;

    /**
     * Views of the link-preview panel above the composer, filled by onOpenGraphParsed.
     */
    protected SimpleDraweeView openGraphImage;
    protected TextView openGraphTitle, openGraphSiteUrl;
    protected View openGraphView;

    /**
     * lastUrlFound is the detected link with a scheme added. ogEnabled becomes true only after
     * onOpenGraphParsed accepts a result, and sendMessage then sends a link message built from the
     * og fields.
     */
    protected String lastUrlFound;
    protected String ogTitle, ogDescription, ogImage, ogLink;
    protected boolean ogEnabled = false;

    protected Future<Void> mFuture;
    protected String initialSendMessage;
    protected String initialMessage;
    /**
     * Wait dialog shown while a location fix is pending. The location callbacks and Cancel close
     * it.
     */
    protected ProgressDialog mProgressDialog;

    protected LocationManager mLocationManager;
    protected MediaRecorder recorder;
    /**
     * isRecording is true from startRecord until stopRecord. recordCanceled is cleared when
     * recording starts and set by cancelRecord after it has stopped the recorder.
     */
    protected boolean isRecording = false;
    protected boolean recordCanceled = false;
    /**
     * lastPicturePath is set by openCamera and read when REQUEST_TAKE_PHOTO returns.
     * lastAudioFilePath is where the current voice note is written.
     */
    protected String lastPicturePath;
    protected String lastAudioFilePath;

    /**
     * Next index into colorList. It wraps to 0 at the end.
     */
    private int nextColorIndex = 0;

    @Override
    public void showProfile(String nick) {

        // Profiles are not shown on glass devices.
        if (mAppController.getAppSettings().isGlass()) {
            return;
        }

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Pops one back-stack entry, such as a profile already open, before adding the new
        // ProfileFragment over R.id.root, then hides the keyboard.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
        }

        getActivity()
                .getSupportFragmentManager()
                .beginTransaction()
                .add(R.id.root,
                        ProfileFragment.newInstance(nick,
                                false))
                .addToBackStack("profile_fragment")
                .commit();
        ((InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(
                        getActivity().getWindow()
                                .getDecorView()
                                .getRootView()
                                .getWindowToken(), 0);
    }

    protected void showErrorDialogDialog(final String user) {

        // Closes any current dialog first, so only one dialog stays tracked in mAlertDialog.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }

        String message = "Desculpe, este arquivo parece não estar disponível. " +
                "Por favor, solicite a %s para reenviá-lo";
        // The user's name fills the %s in the text, asking that person to send the file again.
        message = String.format(message, user);
        mAlertDialog = new AlertDialog.Builder(getActivity())
                .setTitle("Falha no Download")
                .setMessage(message)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    protected void decodeAndSendVideo(Intent data) {
        String mime = data.getStringExtra("mime");

        // Only a mime starting with "video/" goes on. Anything else, including a missing mime,
        // shows the unsupported-format dialog when the activity is still alive.
        if (mime == null || !mime.startsWith("video/")) {
            if (getActivity() != null && !getActivity().isFinishing()) {
                mAlertDialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.unsuported_video_format_title)
                        .setMessage(R.string.unsuported_video_format_msg)
                        .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
            }
            return;
        }

        if (data.getData() == null) {
            return;
        }

        if (getContext() == null) {
            return;
        }

        Uri videoUri = data.getData();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On LOLLIPOP and later the file's display name is read. The content is copied to a
            // temp file in the video export path and passed to VideoCompressor, and
            // finishVideoEncoding sends the result. Before LOLLIPOP the copy is sent as it is.
            Cursor cursor = getContext().getContentResolver().query(videoUri, null, null, null, null, null);
            if (cursor == null) {
                return;
            }
            if (cursor.moveToFirst()) {
                // An empty display name falls back to a fixed label. That label is then used for
                // the temp file and the output name.
                String displayName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                if (displayName == null || displayName.isEmpty()) {
                    displayName = "arquivo selecionado";
                }
                if (AppController.DEBUG) {
                    Log.i(TAG, "Display Name: " + displayName);
                }

                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                Log.i(TAG, "Size: " + (!cursor.isNull(sizeIndex) ? cursor.getString(sizeIndex) : "Unknown"));

                // Output name is the display name without ".mp4". Example: "clip.mp4" becomes
                // "clip".
                String outputName = displayName.replace(".mp4", "");
                String exportPath = FileUtils.getVideoExternalPath(getContext());
                File tempFile = FileUtils.saveTempFile(displayName, getContext(), videoUri, exportPath);
                // The compressed video is sent from finishVideoEncoding
                new VideoCompressor(getActivity(), this, tempFile, exportPath, outputName, 900000, 800)
                        .execute();
            }
            cursor.close();
        } else {
            // Older versions skip compression: the file is copied under its resolved name and sent
            // with the mime the picker gave.
            String fileName = FileUtils.getFileName(getContext(), videoUri);
            String exportPath = FileUtils.getVideoExternalPath(getContext());
            File tempFile = FileUtils.saveTempFile(fileName, getContext(), videoUri, exportPath);
            sendVideoFile(tempFile.getPath(), mime);
        }
    }

    /**
     * mMediaMime is set by the gallery dialog and read by accessMedia. mMediatype is read by
     * mReadFilePermissionListener.
     */
    private String mMediaMime;
    private TYPE mMediatype;

    /**
     * Set by the wait dialog's Cancel. onLocationChanged and the fallback then stop without
     * sending.
     */
    private boolean cancelSendLocation = false;
    Handler fallbackLocationHandler = new Handler();

    // Falls back to the network provider when no GPS fix arrives in time
    Runnable fallbackLocationRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // With the network provider on, GPS updates stop. A network fix up to 5 minutes
                // old is sent at once. Otherwise a single network update is requested and the
                // method returns with the dialog still up, so onLocationChanged finishes the job.
                // In every other path, updates are removed at the end.
                if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                    mLocationManager.removeUpdates(BaseChatFragment.this);
                    if (!cancelSendLocation) {
                        Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (location != null && location.getTime() > (System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(5))) {
                            double latitude = location.getLatitude();
                            double longitude = location.getLongitude();
                            sendLocationMessage(latitude, longitude);
                            if (mProgressDialog != null) {
                                mProgressDialog.dismiss();
                            }
                        } else {
                            mLocationManager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, BaseChatFragment.this, null);
                            return;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            mLocationManager.removeUpdates(BaseChatFragment.this);
        }
    };

    private PermissionListener mLocationPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            getLocation();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
        }
    };

    /**
     * Runs the permission library's check through PermissionActivity, with the app's texts and a
     * settings button for permissions that stay denied. The listener receives the result.
     */
    void requestPermission(PermissionListener listener, String... permissions) {
        new Permission(getContext())
                .setPermissionListener(listener)
                .setPermissions(permissions)
                .setGotoSettingButton(true)
                .setDeniedMessage(getContext().getResources().getString(R.string.permission_denied))
                .setRationaleConfirmText(getContext().getResources().getString(R.string.permission_confirm_button_text))
                .setDeniedCloseButtonText(getContext().getResources().getString(R.string.permission_close_button_text))
                .setSettingMsgButton(getContext().getResources().getString(R.string.permission_setting_button_text))
                .setActivityClass(PermissionActivity.class)
                .check();
    }

    /**
     * READ_EXTERNAL_STORAGE is added only from JELLY_BEAN, where the permission exists. The video
     * and file requests below make the same split.
     */
    private void requestCameraPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            requestPermission(mCameraPermissionListener, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            requestPermission(mCameraPermissionListener, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void requestVideoPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            requestPermission(mVideoPermissionListener, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            requestPermission(mVideoPermissionListener, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    private void requestReadFilePermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            requestPermission(mReadFilePermissionListener, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            requestPermission(mReadFilePermissionListener, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Opens the camera only if some app handles ACTION_IMAGE_CAPTURE. The photo goes to a new temp
     * file in the app's external files dir, and its path is stored for the REQUEST_TAKE_PHOTO
     * result.
     */
    protected void openCamera() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            // Create the File where the photo should go
            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
            // Temp name is "take_photo_" plus a yyyyMMdd_HHmmss timestamp. createTempFile adds a
            // unique suffix before ".jpg".
            File f = null;
            try {
                f = File.createTempFile("take_photo_" + timeStamp, ".jpg", getActivity().getExternalFilesDir(null));
                lastPicturePath = f.getAbsolutePath();
                Context context = getContext();
                if (context == null) {
                    return;
                }
                // The camera app writes the full-size photo into the file through a FileProvider
                // URI. The grant flag lets it open that URI.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        FileProvider.getUriForFile(context, "tv.ip.box.fileprovider", f));
                takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (IOException e) {
                // Error occurred while creating the File
                e.printStackTrace();
            }
        }
    }

    protected void openVideoCamera() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // Recording length limit in seconds: 60 in a channel, 300 elsewhere.
        takePictureIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, (isChannel ? 60 : 300));
        if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
            try {
                startActivityForResult(takePictureIntent, REQUEST_TAKE_VIDEO);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void sendImageMessage(String uri, String mime) {
        // A null or empty path, as a failed resize may give, sends nothing. The size is the file
        // length cast to int.
        if (uri != null && !uri.isEmpty()) {
            File file = new File(uri);
            ChatMessage message = new ChatMessage.Builder()
                    .setTargetUser(target)
                    .setGroupMessage(isGroup)
                    .setChannelMessage(isChannel)
                    .setMediaUri(uri)
                    .setMimeType(mime)
                    .setMediaSize((int) file.length())
                    .setType(NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_IMAGE.ordinal())
                    .setWasDownloaded(true)
                    .setMessage(file.getName())
                    .build();
            sendMessage(message);
        }
    }

    protected void sendVideoFile(final String uri, String mime) {
        // The video is copied into the export dir as nick_millis.mp4 unless it already lies under
        // that path. A source whose path contains the transcode marker is deleted after the copy.
        // A failed copy aborts the send.
        File localFile = new File(uri);

        String exportPath = FileUtils.getVideoExternalPath(AppController.getInstance().getContext());

        File exportDir = new File(exportPath);
        exportDir.mkdirs();
        File namedFile = new File(exportDir, String.format("%s_%d.%s", nickName, AppController.getInstance().getCurrentTimeMillis(), "mp4"));

        if (!uri.startsWith(exportPath)) {
            try {
                FileUtils.copyFile(localFile, namedFile);
                if (localFile.getAbsolutePath().contains("myiptv_transcode_file")) {
                    localFile.delete();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            localFile = namedFile;
        }

        int mediaDuration = FileUtils.getMediaDuration(AppController.getInstance().getContext(), localFile);

        // Channels refuse videos over 180 seconds. Example: a 200 s clip shows the duration dialog
        // and is not sent, while the same clip in a private chat goes out.
        if (isChannel && mediaDuration > 180) {

            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            mAlertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.submission_not_allowed)
                    .setMessage(String.format(getString(R.string.submission_not_allowed_duration), "3 minutos"))
                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            return;
        }

        // Channels also refuse files over 25 MiB, which is 26,214,400 bytes. Example: a 30 MB file
        // is refused in a channel.
        if (isChannel && localFile.length() > (25 * 1024 * 1024)) {

            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            mAlertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.submission_not_allowed)
                    .setMessage(String.format(getString(R.string.submission_not_allowed_size), "25 Mb"))
                    .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            return;
        }

        ChatMessage message = new ChatMessage.Builder()
                .setTargetUser(target)
                .setGroupMessage(isGroup)
                .setChannelMessage(isChannel)
                .setMediaUri(localFile.getPath())
                .setMimeType(mime)
                .setMediaSize((int) localFile.length())
                .setType(NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_VIDEO.ordinal())
                .setMediaDuration(mediaDuration)
                .setWasDownloaded(true)
                .setMessage(localFile.getName())
                .build();
        sendMessage(message);
    }

    protected void sendAudioFile(String uri, boolean isRecord) {

        File localFile = new File(uri);

        // The mime is guessed from the URL-encoded path by the JDK's file name map, and the
        // extension is taken back from that mime. Example: a path ending ".m4a" gives the mime the
        // map holds for that ending.
        String mime = URLConnection.getFileNameMap().getContentTypeFor(URLEncoder.encode(localFile.getPath()));
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);

        String exportPath = FileUtils.getAudioExternalPath(AppController.getInstance().getContext());

        File exportDir = new File(exportPath);
        exportDir.mkdirs();
        File namedFile = new File(exportDir, String.format("%s_%d.%s", nickName, AppController.getInstance().getCurrentTimeMillis(), extension));

        // Files already under the audio export path, which includes every voice note startRecord
        // writes, are sent in place. Others are copied in as nick_millis.extension first, and a
        // failed copy aborts the send.
        if (!uri.startsWith(exportPath)) {
            try {
                FileUtils.copyFile(localFile, namedFile);
                localFile = namedFile;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        int mediaDuration = FileUtils.getMediaDuration(AppController.getInstance().getContext(), localFile);

        ChatMessage message = new ChatMessage.Builder()
                .setTargetUser(target)
                .setGroupMessage(isGroup)
                .setChannelMessage(isChannel)
                .setMediaUri(localFile.getPath())
                .setMimeType(mime)
                .setMediaSize((int) localFile.length())
                .setType(NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_AUDIO.ordinal())
                .setRecorded(isRecord)
                .setMediaDuration(mediaDuration)
                .setWasDownloaded(true)
                .setMessage(localFile.getName())
                .build();
        sendMessage(message);
    }

    protected void sendFile(String uri) {

        File localFile = new File(uri);

        String mime = URLConnection.getFileNameMap().getContentTypeFor(URLEncoder.encode(localFile.getPath()));
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);

        // The target path comes from the mime and the file name without its extension. Example:
        // "report.pdf" with extension "pdf" gives the name "report".
        String exportPath = FileUtils.createPath(getContext(), mime, localFile.getName().replace("." + extension, ""));
        File namedFile = new File(exportPath);

        // Files already under the app's root external path are sent in place. Others are copied to
        // the built path first.
        if (!uri.startsWith(FileUtils.getRootExternalPath(AppController.getInstance().getContext()))) {
            try {
                FileUtils.copyFile(localFile, namedFile);
                localFile = namedFile;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }

        ChatMessage message = new ChatMessage.Builder()
                .setTargetUser(target)
                .setGroupMessage(isGroup)
                .setChannelMessage(isChannel)
                .setMediaUri(localFile.getPath())
                .setMimeType(mime)
                .setMediaSize((int) localFile.length())
                .setType(NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_FILE.ordinal())
                .setWasDownloaded(true)
                .setMessage(localFile.getName())
                .build();
        sendMessage(message);
    }

    protected void sendContact(String nick) {
        // The card text is "Contact=" plus the nick. The thumb field holds the nick, and the media
        // field holds the name the database has for that nick.
        String mediaUri = MyDatabaseHelper.getInstance().getUserName(nick);
        ChatMessage message = new ChatMessage.Builder()
                .setMessage("Contact=" + nick)
                .setMediaThumbUri(nick) // contact nick
                .setMediaUri(mediaUri)
                .setTargetUser(target)
                .setGroupMessage(isGroup)
                .setChannelMessage(isChannel)
                .setType(NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_CONTACT.ordinal())
                .build();
        sendMessage(message);
    }

    protected void sendProposal(String name, String href, String price, String image) {
        // Proposal from the marketplace JSON: the name is the text, with href, price and image in
        // their own fields.
        ChatMessage message = new ChatMessage.Builder()
                .setMessage(name)
                .setProposalHref(href)
                .setProposalPrice(price)
                .setMediaThumbUri(image)
                .setTargetUser(target)
                .setGroupMessage(isGroup)
                .setChannelMessage(isChannel)
                .setType(NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_PROPOSAL.ordinal())
                .build();
        sendMessage(message);
    }

    protected void sendInputText(String msg, String choicesJson) {
        // The prompt goes in both the text and optionalText1. The choices JSON goes in
        // optionalText3.
        ChatMessage message = new ChatMessage.Builder()
                .setMessage(msg)
                .setOptionalText1(msg)
                .setOptionalText3(choicesJson)
                .setTargetUser(target)
                .setGroupMessage(isGroup)
                .setChannelMessage(isChannel)
                .setType(NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_INPUT_TEXT.ordinal())
                .build();
        sendMessage(message);
    }

    protected void sendLocationMessage(double latitude, double longitute) {
        ChatMessage message = new ChatMessage.Builder()
                .setMessage("location=" + longitute + ":" + latitude)
                .setTargetUser(target)
                .setGroupMessage(isGroup)
                .setChannelMessage(isChannel)
                .setType(NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_LOCATION.ordinal())
                .build();
        sendMessage(message);
    }

    /**
     * Every send path ends here. Channel messages use the current millis as both source id and
     * sequence. Others get a sequence from assignSequence. The message is appended locally with
     * SENDING status before the controller sends it, so it shows at once.
     */
    protected void sendMessage(ChatMessage message) {
        message.setSender(mAppController.getNick());
        message.setDirection(NotificationParams.NotificationDirection.NOTIFICATION_DIRECTION_SENT.ordinal());

        if (!message.isChannelMessage()) {
            message.assignSequence();
        } else {
            message.setSourceId(AppController.getInstance().getCurrentTimeMillis());
            message.setSeq(message.getSourceId());
        }

        message.setStatus(NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SENDING.ordinal());
        setMessage(message);
        mAppController.sendChatMessage(message);
    }

    /**
     * Called on every non-empty text change in the composer.
     */
    protected abstract void startTyping();

    /**
     * Empty here, for subclasses to fill. reload and the delete action both call it with (false,
     * true).
     */
    protected void loadMessages(boolean b, boolean c) {
    }

    protected void startRecord() {

        // A second start while recording is ignored, so the running MediaRecorder is kept.
        if (isRecording) {
            return;
        }

        // The app's own audio input is paused for the recording. stopRecord resumes it, even when
        // the recording was cancelled.
        mAppController.pauseAudioInput();
        audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);

        isRecording = true;
        recordView.setVisibility(View.VISIBLE);
        recordView.setKeepScreenOn(true);
        recordCancelMessage.setVisibility(View.VISIBLE);
        Log.d("LOGAUDIORECORD", "startRecord");

        recorder = new MediaRecorder();
        // The ContentValues only hold the file title, "nick_timestamp.m4a". That title becomes the
        // file name in the audio export dir.
        final ContentValues values = new ContentValues(3);
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        values.put(MediaStore.Images.Media.TITLE, nickName + "_" + timeStamp + ".m4a");
        // AAC in an MPEG-4 container: mono, 32 kHz sampling and 32,000 bit/s. The source must be
        // set before the format, and the format before the encoder.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setAudioEncodingBitRate(32000);
        recorder.setAudioChannels(1);
        recorder.setAudioSamplingRate(32000);
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                Log.e("LOGAUDIORECORD", "OnErrorListener: what: " + what + " - extra: " + extra);
            }
        });
        recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
            @Override
            public void onInfo(MediaRecorder mr, int what, int extra) {
                Log.i("LOGAUDIORECORD", "OnInfoListener: what: " + what + " - extra: " + extra);
            }
        });
        String path = FileUtils.getAudioExternalPath(AppController.getInstance().getContext());
        File exportDir = new File(path);
        exportDir.mkdirs();
        lastAudioFilePath = path + "/" + values.get(MediaStore.Images.Media.TITLE);
        recorder.setOutputFile(lastAudioFilePath);
        try {
            // Start time and timer are set only after a successful start. Any failure goes through
            // cancelRecord, which stops the UI and deletes the partial file.
            recorder.prepare();
            recorder.start();
            startRecordTime = AppController.getInstance().getCurrentTimeMillis();
            recordHandler.post(recordRunnable);
            recordCanceled = false;
        } catch (Exception e) {
            Log.e("LOGAUDIORECORD", "Exception: " + e.getMessage());
            e.printStackTrace();
            cancelRecord();
        }
    }

    protected Handler recordHandler = new Handler();
    protected long startRecordTime;

    protected Runnable recordRunnable = new Runnable() {
        @Override
        public void run() {
            Log.d("LOGAUDIORECORD", "recordRunnable: run");
            long currentTime = AppController.getInstance().getCurrentTimeMillis();
            // Shown as mm:ss. Example: 75,000 ms is 1 minute, and 75 - 60 gives 15 seconds, so
            // "01:15". The runnable reposts itself each second until stopRecord removes it.
            long millis = currentTime - startRecordTime;
            String hms = String.format(Locale.ENGLISH, "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millis),
                    TimeUnit.MILLISECONDS.toSeconds(millis) -
                            TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
            txtRecordTime.setText(hms);
            recordHandler.postDelayed(this, 1000);
        }
    };

    protected Runnable startRecordRunnable = new Runnable() {
        @Override
        public void run() {
            // Posted 600 ms after the press, so only a held press starts recording.
            startRecord();
        }
    };

    protected synchronized void stopRecord() {
        Log.d("LOGAUDIORECORD", "stopRecord");
        if (!isRecording) {
            return;
        }

        // Resets the slide panel and hides the recording UI before the recorder is stopped.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) slideRecordView.getLayoutParams();
        layoutParams.rightMargin = 0;
        slideRecordView.setLayoutParams(layoutParams);

        recordView.setVisibility(View.GONE);
        recordView.setKeepScreenOn(false);
        recordCancelMessage.setVisibility(View.GONE);

        // cancelRecord calls this before it sets recordCanceled, so a cancel still stops the timer
        // and the recorder. release runs in finally even when stop throws, for example on a very
        // short recording.
        if (!recordCanceled) {
            recordHandler.removeCallbacks(recordRunnable);
            try {
                recorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    recorder.release();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // Runs in every path past the guard: focus is released and the app's audio input resumes.
        isRecording = false;
        audioManager.abandonAudioFocus(audioFocusChangeListener);
        mAppController.resumeAudioInput();
    }

    protected synchronized void cancelRecord() {
        Log.d("LOGAUDIORECORD", "cancelRecord");
        if (!isRecording) {
            return;
        }
        // Stops first and then marks the recording cancelled. The partial file is deleted, and any
        // delete error is ignored.
        stopRecord();
        recordCanceled = true;
        try {
            File f = new File(lastAudioFilePath);
            f.delete();
        } catch (Exception ex) {
        }
    }

    protected synchronized void sendRecord() {
        Log.d("LOGAUDIORECORD", "sendRecord");
        // Not recording means the press ended before the 600 ms start. Only the focus taken at
        // ACTION_DOWN and the audio input are restored.
        if (!isRecording) {
            audioManager.abandonAudioFocus(audioFocusChangeListener);
            mAppController.resumeAudioInput();
            return;
        }
        // Recordings under 1000 ms are discarded. Example: held 1.5 s in total, recording starts
        // at 600 ms and lasts only 900 ms, so it is cancelled. About 1.6 s of holding is needed to
        // send.
        long currentTime = AppController.getInstance().getCurrentTimeMillis();
        // Recordings shorter than a second are discarded
        if (currentTime - startRecordTime < 1000) {
            cancelRecord();
            return;
        }
        stopRecord();
        sendAudioFile(lastAudioFilePath, true);
    }

    /**
     * The message and row that own currentAudioPlayer. Proximity changes rebuild the player from
     * them.
     */
    ChatMessage currentAudioMessage = null;
    ChatViewHolder currentAudioHolder = null;

    @Override
    public void startMediaPlayer(ChatMessage message, ChatViewHolder holder) {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Log.d("LOGAUDIOPLAYER2", "startMediaPlayer");
        // A new player is created when another message is tapped or nothing is playing. Tapping
        // the message that is playing pauses it instead.
        if (currentAudioMessage == null || currentAudioMessage.getSeq() != message.getSeq() ||
                currentAudioPlayer == null || !currentAudioPlayer.isPlaying()) {
            currentAudioMessage = message;
            currentAudioHolder = holder;

            if (currentAudioHolder != null && currentAudioHolder.rootView != null) {
                currentAudioHolder.rootView.setKeepScreenOn(true);
            }

            // The audio mode is saved so stop and pause can put it back. Forced communication mode
            // plays on the voice-call stream. Otherwise the music stream is used in normal mode.
            lastAudioMode = audioManager.getMode();
            if (mAppController.forceCommunicationMode()) {
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            } else {
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            audioManager.setSpeakerphoneOn(true);

            // The previous player is cleared before the new one is made, and its proximity sensor
            // is unregistered when no Bluetooth A2DP output is on.
            if (currentAudioPlayer != null) {
                currentAudioPlayer.clear();
                currentAudioPlayer = null;
                if (!audioManager.isBluetoothA2dpOn()) {
                    try {
                        if (getActivity().getClass().getName().equalsIgnoreCase(MyPrivateMessageActivity.class.getName())) {
                            ((MyPrivateMessageActivity) getActivity()).unregisterProximitySensor();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            // The stream given to AudioPlayer matches the one focus was requested for above.
            int errorStream;
            if (mAppController.forceCommunicationMode()) {
                errorStream = AudioManager.STREAM_VOICE_CALL;
            } else {
                errorStream = AudioManager.STREAM_MUSIC;
            }

            currentAudioPlayer = new AudioPlayer(getActivity(),
                    this,
                    errorStream,
                    message,
                    holder.progress,
                    holder.btnPlay,
                    holder.duration);
            // The proximity sensor is used only in MyPrivateMessageActivity and only without A2DP,
            // so holding the phone to the ear can switch to the earpiece.
            if (!audioManager.isBluetoothA2dpOn()) {
                try {
                    if (getActivity().getClass().getName().equalsIgnoreCase(MyPrivateMessageActivity.class.getName())) {
                        ((MyPrivateMessageActivity) getActivity()).registerProximitySensor();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (currentAudioPlayer != null && currentAudioPlayer.isPlaying()) {
            pauseMediaPlayer(message, holder);
        }
    }

    @Override
    public void stopMediaPlayer() {
        stopMediaPlayer(false);
    }

    public void stopMediaPlayer(boolean force) {

        // A plain stop does nothing once the activity is gone. onDestroy passes force=true to
        // release the player anyway.
        if (!force && (getActivity() == null || getActivity().isFinishing())) {
            return;
        }

        Log.d("LOGAUDIOPLAYER2", "stopMediaPlayer");

        if (currentAudioHolder != null && currentAudioHolder.rootView != null) {
            currentAudioHolder.rootView.setKeepScreenOn(false);
        }

        if (currentAudioPlayer != null) {
            currentAudioPlayer.clear();
        }
        if (!audioManager.isBluetoothA2dpOn()) {
            try {
                if (getActivity().getClass().getName().equalsIgnoreCase(MyPrivateMessageActivity.class.getName())) {
                    ((MyPrivateMessageActivity) getActivity()).unregisterProximitySensor();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {

            // Focus is abandoned here only in the video activity: GlassVideoActivity, looked up by
            // name, on glass and MyVideoActivity elsewhere.
            if (mAppController.getAppSettings().isGlass()) {
                // Glass
                try {
                    Class<?> clazz = Class.forName("tv.ip.my.activities.GlassVideoActivity");
                    if (getActivity().getClass().getName().equalsIgnoreCase(clazz.getName())) {
                        audioManager.abandonAudioFocus(audioFocusChangeListener);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Phone/Tablet
                if (getActivity().getClass().getName().equalsIgnoreCase(MyVideoActivity.class.getName())) {
                    audioManager.abandonAudioFocus(audioFocusChangeListener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Restores the mode saved when playback started. Before any playback, lastAudioMode is 0,
        // which is MODE_NORMAL.
        audioManager.setMode(lastAudioMode);
    }

    @Override
    public void onStopMediaPlayer() {
        // Called back by the player when it stops by itself, so a later start builds a new one.
        currentAudioPlayer = null;
    }

    @Override
    public void resumeMediaPlayer(ChatMessage message, ChatViewHolder holder) {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Log.d("LOGAUDIOPLAYER2", "resumeMediaPlayer");
        if (currentAudioHolder != null && currentAudioHolder.rootView != null) {
            currentAudioHolder.rootView.setKeepScreenOn(true);
        }

        // Takes focus again on the same stream rule as startMediaPlayer before resuming.
        if (mAppController.forceCommunicationMode()) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        } else {
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }

        if (currentAudioPlayer != null) {
            currentAudioPlayer.resume();
        }
        if (!audioManager.isBluetoothA2dpOn()) {
            try {
                if (getActivity().getClass().getName().equalsIgnoreCase(MyPrivateMessageActivity.class.getName())) {
                    ((MyPrivateMessageActivity) getActivity()).registerProximitySensor();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void pauseMediaPlayer(ChatMessage message, ChatViewHolder holder) {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Log.d("LOGAUDIOPLAYER2", "pauseMediaPlayer");
        if (currentAudioHolder != null && currentAudioHolder.rootView != null) {
            currentAudioHolder.rootView.setKeepScreenOn(false);
        }

        // Pauses but keeps the player, so resumeMediaPlayer can continue from the same position.
        if (currentAudioPlayer != null) {
            currentAudioPlayer.pause();
        }
        try {

            if (mAppController.getAppSettings().isGlass()) {
                // Glass
                try {
                    Class<?> clazz = Class.forName("tv.ip.my.activities.GlassVideoActivity");
                    if (getActivity().getClass().getName().equalsIgnoreCase(clazz.getName())) {
                        audioManager.abandonAudioFocus(audioFocusChangeListener);
                    }
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // Phone/Tablet
                if (getActivity().getClass().getName().equalsIgnoreCase(MyVideoActivity.class.getName())) {
                    audioManager.abandonAudioFocus(audioFocusChangeListener);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Mode and proximity sensor go back as on stop, so a paused player no longer follows the
        // proximity sensor.
        audioManager.setMode(lastAudioMode);
        if (!audioManager.isBluetoothA2dpOn()) {
            try {
                if (getActivity().getClass().getName().equalsIgnoreCase(MyPrivateMessageActivity.class.getName())) {
                    ((MyPrivateMessageActivity) getActivity()).unregisterProximitySensor();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    int lastAudioMode = 0;

    /**
     * Glass row taps go to the message's own onClick, with this fragment for callbacks.
     */
    private void onClick(ChatMessage message, View view) {
        message.onClick(getContext(), this, view);
    }

    protected AudioPlayer currentAudioPlayer;

    protected void setupToolbar() {

        // An empty selection leaves the toolbar as it is.
        if (selectedMessages.size() == 0) {
            return;
        }

        // In a channel, delete and the admin tools depend on whether this user is an operator. The
        // branches below can change this again.
        if (isChannel && !mAppController.isIAmOperator()) {
            btnToolDelete.setVisibility(View.GONE);
        } else {
            btnToolDelete.setVisibility(View.VISIBLE);
        }

        if (isChannel && mAppController.isIAmOperator()) {
            btnToolAdmFunctions.setVisibility(View.VISIBLE);
        } else {
            btnToolAdmFunctions.setVisibility(View.GONE);
        }

        // With several messages, copy shows only if all are plain text or links, delete only if
        // all are the user's own, and forward unless any is an input choice or input text. Info,
        // share, reply and admin tools stay hidden.
        if (selectedMessages.size() > 1) {
            btnToolDelete.setVisibility(View.GONE);
            btnToolInfo.setVisibility(View.GONE);
            btnToolShare.setVisibility(View.GONE);
            btnToolCopy.setVisibility(View.GONE);
            btnToolForward.setVisibility(View.GONE);
            btnToolAdmFunctions.setVisibility(View.GONE);
            btnToolReply.setVisibility(View.GONE);
            boolean canCopy = true;
            boolean canDelete = true;
            boolean canForward = true;
            for (ChatMessage message : selectedMessages) {
                if (message.getType() != NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_NONE.ordinal() &&
                        message.getType() != NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_LINK.ordinal()) {
                    canCopy = false;
                }
                if (!message.isMyMessage()) {
                    canDelete = false;
                }
                if (message.getType() == NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_INPUT_CHOICE.ordinal() ||
                        message.getType() == NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_INPUT_TEXT.ordinal()) {
                    canForward = false;
                }
            }
            if (canCopy) {
                btnToolCopy.setVisibility(View.VISIBLE);
            }
            if (canDelete) {
                btnToolDelete.setVisibility(View.VISIBLE);
            }
            if (canForward) {
                btnToolForward.setVisibility(View.VISIBLE);
            }
        } else {
            // With one message, delete is not reset here, so it keeps the channel rule above
            // unless the message is the user's own, which shows it. Info shows only for the user's
            // own group message. The message type decides forward, share, copy and reply.
            btnToolInfo.setVisibility(View.GONE);
            btnToolShare.setVisibility(View.GONE);
            btnToolCopy.setVisibility(View.GONE);
            btnToolForward.setVisibility(View.GONE);
            btnToolReply.setVisibility(View.GONE);

            // A null entry falls back to type ordinal 0.
            int type = selectedMessages.get(0) != null ? selectedMessages.get(0).getType() : 0;
            if (selectedMessages.get(0) != null && selectedMessages.get(0).isMyMessage()) {
                btnToolDelete.setVisibility(View.VISIBLE);
                if (selectedMessages.get(0).isGroupMessage()) {
                    btnToolInfo.setVisibility(View.VISIBLE);
                }
            }

            switch (NotificationParams.NotificationMediaType.fromInt(type)) {
                case NOTIFICATION_MEDIA_TYPE_IMAGE:
                case NOTIFICATION_MEDIA_TYPE_AUDIO:
                case NOTIFICATION_MEDIA_TYPE_VIDEO:
                case NOTIFICATION_MEDIA_TYPE_FILE:
                    btnToolForward.setVisibility(View.VISIBLE);
                    btnToolShare.setVisibility(View.VISIBLE);
                    break;
                case NOTIFICATION_MEDIA_TYPE_LOCATION:
                case NOTIFICATION_MEDIA_TYPE_CONTACT:
                    btnToolForward.setVisibility(View.VISIBLE);
                    break;
                case NOTIFICATION_MEDIA_TYPE_LINK:
                    btnToolForward.setVisibility(View.VISIBLE);
                    btnToolCopy.setVisibility(View.VISIBLE);
                    break;
                case NOTIFICATION_MEDIA_TYPE_NONE:
                    btnToolForward.setVisibility(View.VISIBLE);
                    btnToolCopy.setVisibility(View.VISIBLE);
                    // Reply shows only for someone else's plain text in a channel or group.
                    if ((isChannel || isGroup) && !selectedMessages.get(0).isMyMessage()) {
                        btnToolReply.setVisibility(View.VISIBLE);
                    }
                    break;

            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        adp.notifyDataSetChanged();
    }

    @Override
    public boolean isSelectionModeActive() {
        return selectionMode;
    }

    @Override
    public boolean isMessageSelected(ChatMessage message) {
        return selectedMessages != null && selectedMessages.contains(message);
    }

    @Override
    public void selectMessage(int position, boolean selectionMode) {

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        // Entering selection shows the toolbar in place of the activity toolbar and adds the
        // message. Leaving removes it, or clears everything when it is the last one selected.
        ChatMessage message = adp.getItem(position);

        if (selectionMode) {
            chatToolbarView.setVisibility(View.VISIBLE);

            ((MyBaseActivity) getActivity()).hideToolbar();
            this.selectionMode = true;
            selectedMessages.add(message);

            try {
                float density = getResources().getDisplayMetrics().density;
                int height;
                // Toolbar height: 48 dp in a channel without full-screen chat, or in a private
                // chat shown inside a channel, and 56 dp otherwise. Example: density 2.0 gives 96
                // px or 112 px.
                if (isChannel && !channelFullScreenChat) {
                    height = (int) (density * 48.f);
                } else {
                    height = (int) (density * 56.f);
                }

                if (!isChannel && insideChannel) {
                    height = (int) (density * 48.f);
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                chatToolbarView.setLayoutParams(params);

            } catch (Exception ex) {

            }
        } else {
            if (selectedMessages.size() > 1) {
                selectedMessages.remove(message);
            } else {
                clearSelection();
            }
        }

        // Sorted by timestamp so copy joins messages in time order and index 0 is the oldest
        // selection.
        Collections.sort(selectedMessages, new Comparator<ChatMessage>() {
            @Override
            public int compare(ChatMessage o1, ChatMessage o2) {
                return o1.getTimestamp() < o2.getTimestamp() ? -1 : (o1.getTimestamp() > o2.getTimestamp() ? 1 : 0);
            }
        });

        adp.notifyDataSetChanged();

        txtToolTitle.setVisibility(View.VISIBLE);
        // The title shows the count, for example "(3)".
        txtToolTitle.setText(String.format(Locale.ENGLISH, "(%d)", selectedMessages.size()));

        setupToolbar();
    }

    /**
     * Same value as isSelectionModeActive.
     */
    public boolean isSelctionModeActive() {
        return selectionMode;
    }

    public void clearSelection() {

        // Brings back the activity toolbar, empties the selection and redraws the rows so their
        // highlight goes away.
        chatToolbarView.setVisibility(View.GONE);

        if (getActivity() != null) {
            ((MyBaseActivity) getActivity()).showToolbar();
        }

        selectionMode = false;
        selectedMessages.clear();
        adp.notifyDataSetChanged();

        txtToolTitle.setVisibility(View.GONE);
    }

    @Override
    public AudioPlayer getAudioPlayer() {
        return currentAudioPlayer;
    }

    protected int getNextColor() {
        // Colours cycle through the array. Example: with 4 colours, senders get indices 0, 1, 2, 3
        // and then 0 again. An entry that is not a colour gives 0.
        int color = colorList.getColor(nextColorIndex, 0);
        nextColorIndex++;
        if (nextColorIndex >= colorList.length()) {
            nextColorIndex = 0;
        }
        return color;
    }

    public void onProximityChange(boolean isNear) {

        // Acts only while something is playing. The player is rebuilt at the same position on the
        // stream that fits the phone's position.
        if (currentAudioPlayer != null && currentAudioPlayer.isPlaying() && audioManager != null) {

            Log.i("AUDIOPROXIMITYLOG", "onProximityChange: near: " + isNear);

            // Near the ear, or with communication mode forced, playback moves to the voice-call
            // stream with the speaker off and keeps playing.
            if (isNear || mAppController.forceCommunicationMode()) {
                int pos = currentAudioPlayer.getCurrentPositionMs();
                audioManager.abandonAudioFocus(audioFocusChangeListener);
                audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                currentAudioPlayer.clear();
                currentAudioPlayer = new AudioPlayer(
                        getActivity(),
                        BaseChatFragment.this,
                        AudioManager.STREAM_VOICE_CALL,
                        currentAudioMessage,
                        currentAudioHolder.progress,
                        currentAudioHolder.btnPlay,
                        currentAudioHolder.duration);
                audioManager.setSpeakerphoneOn(false);
                currentAudioPlayer.setCurrentPositionMs(pos);
            } else {
                // Away from the ear, playback moves back to the music stream with the speaker on
                // and is then paused, so lowering the phone stops the sound.
                int pos = currentAudioPlayer.getCurrentPositionMs();
                audioManager.abandonAudioFocus(audioFocusChangeListener);
                audioManager.setMode(AudioManager.MODE_NORMAL);
                audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                currentAudioPlayer.clear();
                currentAudioPlayer = new AudioPlayer(
                        getActivity(),
                        BaseChatFragment.this,
                        AudioManager.STREAM_MUSIC,
                        currentAudioMessage,
                        currentAudioHolder.progress,
                        currentAudioHolder.btnPlay,
                        currentAudioHolder.duration);
                audioManager.setSpeakerphoneOn(true);
                currentAudioPlayer.setCurrentPositionMs(pos);
                pauseMediaPlayer(currentAudioMessage, currentAudioHolder);
            }
        }
    }

    /**
     * insideChannel and channelFullScreenChat only change the selection toolbar height in
     * selectMessage.
     */
    protected boolean insideChannel = false;
    protected boolean channelFullScreenChat = false;

    @Override
    public AudioPlayer.AudioPlayerInterface getAudioPlayerInterface() {
        // The fragment itself serves the audio player callbacks.
        return this;
    }

    public void onOpenGraphParsed(String title, String ogTitle, String ogDescription, String ogImage) {

        String text = txtMessage.getText().toString().trim();

        // A trial link message is built only to measure its serialised size. Its text is the
        // current composer text.
        ChatMessage message = new ChatMessage.Builder()
                .setMessage(text)
                .setMediaThumbUri(ogImage)
                .setOptionalText1(ogTitle)
                .setOptionalText2(ogDescription)
                .setOptionalText3(title)
                .setOptionalText4(lastUrlFound)
                .setType(NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_LINK.ordinal())
                .build();

        int size;
        try {
            String str = message.toIrmMessage();
            Log.d("OGLOG", "onOpenGraphParsed: toIrmMessage: " + str);
            size = str.getBytes().length;
        } catch (Exception e) {
            e.printStackTrace();
            size = 440;
        }
        Log.d("OGLOG", "onOpenGraphParsed: size: " + size);

        // The preview is rejected when the link was cleared meanwhile, when no og title came back,
        // or when a channel message would reach 440 bytes, which is also the count used when
        // serialising fails. A rejection clears every stored preview field.
        if (lastUrlFound == null || ogTitle == null || (size >= 440 && isChannel)) {
            openGraphView.setVisibility(View.GONE);
            ogEnabled = false;
            lastUrlFound = null;
            this.ogTitle = null;
            this.ogDescription = null;
            this.ogImage = null;
            return;
        } else {
            ogEnabled = true;
            this.ogTitle = ogTitle;
            this.ogDescription = ogDescription;
            this.ogImage = ogImage;
        }
        openGraphView.setVisibility(View.VISIBLE);
        if (ogImage != null) {
            openGraphImage.setVisibility(View.VISIBLE);
            // If the image fails to load, it is hidden and ogImage is cleared, so the sent link
            // message has no thumb.
            BaseControllerListener listener = new BaseControllerListener() {
                @Override
                public void onFailure(String id, Throwable throwable) {
                    Log.d("OGLOG", "onFailure");
                    openGraphImage.setVisibility(View.GONE);
                    BaseChatFragment.this.ogImage = null;
                }
            };
            AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setUri(ogImage)
                    .setControllerListener(listener)
                    .build();
            openGraphImage.setController(controller);
        } else {
            openGraphImage.setVisibility(View.GONE);
        }
        openGraphTitle.setText(ogTitle);
        if (title != null) {
            openGraphSiteUrl.setText(title);
        } else {
            openGraphSiteUrl.setText(Uri.parse(lastUrlFound).getHost().toLowerCase());
        }

        // ogLink takes whatever the label shows, and sendMessage sends it as optionalText3.
        this.ogLink = openGraphSiteUrl.getText().toString();
    }

    public void enableAttachments(boolean enabled) {
        // Before the view exists the wish is stored and applied by onCreateView. After that, a
        // call with the current value does nothing, and every call is ignored while a reply is
        // open.
        if (!viewCreated) {
            pendingAttachmentsEnabled = enabled;
            return;
        }

        if (attachmentsEnabled == enabled) {
            return;
        }

        if (isReply) {
            return;
        }

        attachmentsEnabled = enabled;
        if (attachmentsEnabled) {
            // Enabling brings the attachment buttons back only when the composer is empty.
            // Otherwise send stays until the text is cleared.
            if (txtMessage.getText().length() == 0) {
                btnSend.setVisibility(View.GONE);
                btnTakePhoto.setVisibility(View.VISIBLE);
                btnAttachFile.setVisibility(View.VISIBLE);
                btnRecord.setVisibility(View.VISIBLE);
            }
        } else {
            // Disabling leaves only send and closes the attachment panel.
            btnAttachFile.setVisibility(View.GONE);
            btnTakePhoto.setVisibility(View.GONE);
            btnRecord.setVisibility(View.GONE);
            btnSend.setVisibility(View.VISIBLE);
            hideAttachmentsView();
        }
    }

    /**
     * Every call in this class uses the no-argument form, so the panel appears and disappears
     * without animation.
     */
    private void showAttachmentsView() {
        showAttachmentsView(false);
    }

    private void showAttachmentsView(boolean animate) {
        attachmentsView.setVisibility(View.VISIBLE);
        if (animate) {
            attachmentsView.startAnimation(animMoveUp);
        }
    }

    private void hideAttachmentsView() {
        hideAttachmentsView(false);
    }

    private void hideAttachmentsView(boolean animate) {
        attachmentsView.setVisibility(View.GONE);
        if (animate) {
            attachmentsView.startAnimation(animMoveDown);
        }
    }

    /**
     * Handles the answer to openChannel's info request, only for the channel last asked for.
     * Status 1 enters the channel. Any other status shows a toast with the formatted channel name.
     * Exceptions are dropped. Subclasses can override this to handle more events.
     */
    protected AppControllerEvents createAppEventsHandler() {
        return new AppControllerEvents(null) {
            @Override
            public void onChannelInfo(String channel, int status, int presenceLabelResId) {
                try {
                    if (channel.equalsIgnoreCase(mLastOpenChannel)) {
                        if (status == 1) {
                            ((MyBaseActivity) getActivity()).requestEnterChannel(channel, channel);
                        } else { // Can't enter
                            String msg = String.format(getString(R.string.dialog_enter_channel_error), mAppController.getChannelFormatted(channel));
                            Toast.makeText(getContext(), msg, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (Exception ex) {
                }
            }
        };
    }

}
