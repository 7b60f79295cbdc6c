/*
 * Renders one chat message as a list row and turns it into summary, notification and outgoing JSON
 * forms, with the int viewType choosing the branch in every switch. getView sends each type to a
 * binder. The binder either reuses a recycled view whose tag holds a ChatViewHolder or inflates a
 * layout and tags it. It stores that holder in the inherited holder field, then sets texts, click
 * listeners and the bubble tint. The load/show helpers and the download methods act on whichever
 * holder the latest bind left in that field, so they only make sense after a bind. toJson builds
 * on getSummary and buildPayload, and buildPayload also switches on viewType.
 */
package tv.ip.my.model.chatAttachments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.SpannableString;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.activities.MyImageViewActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ChatView;
import tv.ip.my.model.ChatViewHolder;
import tv.ip.my.model.User;
import tv.ip.my.util.FileUtils;

public final class ChatAttachmentItem extends ChatItem {

    /**
     * Row kind, as the switches use it: 0 contact, 1 control-channel join/leave, 2 control
     * message, 3 file, 4 image, 5 input choice, 6 link, 7 location, 8 proposal, 9 sticker, 10
     * plain text. Any other value falls to the video branches. It is fixed at construction, so one
     * item always renders and serializes the same way.
     */
    public final int viewType;

    /**
     * The context must be an Activity, because every binder casts it to Activity to reach
     * getLayoutInflater; any other Context type gives a ClassCastException on first bind.
     */
    public ChatAttachmentItem(Context ctx, ChatView listener, ChatMessage msg, int viewType) {
        super(ctx, listener, msg);
        this.viewType = viewType;
    }

    /**
     * Parses "lat:lon"-style text into two doubles, for example "location=-23.5:-46.6" gives
     * {-23.5, -46.6}. A null input, or any count of parts other than two, gives an empty array,
     * which callers test with length == 2. Non-numeric parts throw NumberFormatException from
     * Double.parseDouble rather than returning empty.
     */
    public static double[] parseLocation(String input) {
        if (input == null) {
            return new double[]{};
        }
        // replace strips every "location=" occurrence, not only a leading one. String.split drops
        // trailing empty strings, so "1.0:" yields one part and the result is empty.
        String[] parts = input.replace("location=", "").split(":");
        if (parts.length == 2) {
            return new double[]{Double.parseDouble(parts[0]), Double.parseDouble(parts[1])};
        } else {
            return new double[]{};
        }
    }

    /**
     * Binds a contact card (viewType 0). Incoming messages get the layout with the six status
     * icons, and the others get the one with a name line and admin badge. Both share the date,
     * header, avatar, balloon and selection views. Tapping the balloon reports the item to
     * chatListener.onAttachmentClick, and a long press marks this position as selected.
     */
    private View bindContact(int position, View view) {
        ChatMessage message = this.message;
        // A tagged view is cast straight to ChatViewHolder, so its holder keeps only the fields
        // filled when that view was first inflated; fields of the other direction stay null.
        if(view != null && view.getTag() != null) {
            holder = (ChatViewHolder) view.getTag();
        } else  {
            holder = new ChatViewHolder();
            if (message.isIncoming()) {
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_contact_sent, null);
                holder.date = view.findViewById(R.id.txt_status);
                holder.avatar = view.findViewById(R.id.icon_status_sending);
                holder.icon = view.findViewById(R.id.icon_status_srv_rcv);
                holder.badge = view.findViewById(R.id.icon_status_cli_rcv);
                holder.check = view.findViewById(R.id.icon_status_read);
                holder.thumb = view.findViewById(R.id.icon_failed);
            } else {
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_contact_received, null);
                holder.subtitle = view.findViewById(R.id.txt_name);
                holder.attachmentImage = view.findViewById(R.id.img_admin_badge);
            }
            holder.name = view.findViewById(R.id.txt_date);
            holder.title = view.findViewById(R.id.date_header);
            holder.thumbnail = view.findViewById(R.id.avatar);
            holder.counterText = view.findViewById(R.id.txt_nick);
            holder.root = view.findViewById(R.id.parent_chat_balloon);
            // footerView and bubble point at the same balloon view, so the click listeners below
            // and the tint further down land on one view.
            holder.footerView = holder.bubble = view.findViewById(R.id.chat_balloon);
            holder.time = view.findViewById(R.id.txt_message);
            holder.overlayView = view.findViewById(R.id.selection_view);
            holder.emptyView = view.findViewById(R.id.llab);
            view.setTag(holder);
        }

        // Exceptions from the text and listener setup are swallowed here, so a bad thumbnail URI
        // still lets the tint and bindStatus run and the row is still returned.
        try {
            if (message.mediaThumbUri != null) {
                // mediaThumbUri is passed through settings.getAvatarUrl before parsing for the
                // avatar image, while the unconverted value is what the nickname line shows.
                holder.thumbnail.setImageURI(Uri.parse(ChatController.instance.settings.getAvatarUrl(message.mediaThumbUri)));
                holder.counterText.setText(message.mediaThumbUri);
            }

            if (message.mediaUri != null) {
                holder.time.setText(message.mediaUri);
            }

            // Listeners are reassigned on every bind, so a recycled view never keeps a lambda
            // holding an older item or position.
            holder.footerView.setOnClickListener(v -> chatListener.onAttachmentClick(this));
            holder.footerView.setOnLongClickListener(v -> {
                chatListener.setItemState(position, true);
                return true;
            });
        } catch (Exception ex) {
            // binding errors are ignored
        }

        // Tint rule shared by the binders: incoming uses the sent filter, a notice uses the notice
        // filter, and everything else uses the received filter. The null check covers layouts
        // without a chat_balloon id.
        if (holder.bubble != null) {
            if (message.isIncoming()) {
                holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getSentColorFilter());
            } else if (message.notice) {
                holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getNoticeColorFilter());
            } else {
                holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getReceivedColorFilter());
            }
        }

        // bindStatus, inherited from ChatItem, runs last, after the row's own views are filled.
        bindStatus(position, view);
        return view;
    }

    /**
     * Binds a join/leave control-channel line (viewType 1). The text shows message.text, the name
     * shows optionalText2, and the time view shows the adjusted timestamp. This binder never calls
     * bindStatus and sets no click listeners.
     */
    private View bindControlChannel(View view) {
        ChatMessage message = this.message;
        Context ctx = this.context;
        if (view != null && view.getTag() != null) {
            holder = (ChatViewHolder) view.getTag();
        } else {
            holder = new ChatViewHolder();
            view = ((Activity) ctx).getLayoutInflater().inflate(R.layout.chat_item_control_channel_messages, null);
            holder.time = view.findViewById(R.id.txt_message);
            holder.subtitle = view.findViewById(R.id.txt_name);
            holder.name = view.findViewById(R.id.txt_time);
            holder.title = view.findViewById(R.id.date_header);
            holder.emptyView = view.findViewById(R.id.llab);
            holder.reactionIcon = view.findViewById(R.id.img_user_join);
            holder.stickerImage = view.findViewById(R.id.img_user_leave);
            view.setTag(holder);
        }

        holder.time.setText(message.text);
        holder.subtitle.setText(message.optionalText2);

        // Both icons are hidden first, so a recycled row that showed a join icon cannot keep it.
        // optionalText1 must be non-null here: "join" or "leave", compared case-insensitively,
        // reveals one icon, and any other value leaves both hidden.
        holder.reactionIcon.setVisibility(View.GONE);
        holder.stickerImage.setVisibility(View.GONE);
        if (message.optionalText1.equalsIgnoreCase("join")){
            this.holder.reactionIcon.setVisibility(View.VISIBLE);
        }else if (message.optionalText1.equalsIgnoreCase("leave")){
            this.holder.stickerImage.setVisibility(View.VISIBLE);
        }

        // The date header is reset to GONE and shown with attachmentPreview only when isCompleted
        // is set, so a recycled row drops a header left from its previous message.
        holder.title.setVisibility(View.GONE);
        if (message.isCompleted) {
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(message.attachmentPreview);
        }

        try {
            // The pattern follows the device clock setting, so 14:05 prints as "02:05 PM" or
            // "14:05". The timestamp is shifted by settings.serverTsDiff first, and
            // DateFormat.format reads the long as milliseconds since the epoch.
            String pattern = "hh:mm a";

            if (DateFormat.is24HourFormat(ctx)) {
                pattern = "HH:mm";
            }

            if (holder.name != null) {
                holder.name.setText(DateFormat.format(pattern, message.timestamp + ChatController.instance.settings.serverTsDiff));
            }
        } catch (Exception ex) {
            // formatting errors are ignored
        }

        return view;
    }

    /**
     * Binds a file row (viewType 3): size, file name, a download area and an open action. The
     * download button appears only for non-incoming messages not yet downloaded. Once the file is
     * present, or for incoming ones, tapping the balloon opens it via openPdf.
     */
    private View bindFile(int position, View view) {
        ChatMessage message = this.message;
        if (view != null && view.getTag() != null) {
            holder = (ChatViewHolder) view.getTag();
        } else {
            holder = new ChatViewHolder();
            if (message.isIncoming()) {
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_file_sent, null);
                holder.date = view.findViewById(R.id.txt_status);
                holder.avatar = view.findViewById(R.id.icon_status_sending);
                holder.icon = view.findViewById(R.id.icon_status_srv_rcv);
                holder.badge = view.findViewById(R.id.icon_status_cli_rcv);
                holder.check = view.findViewById(R.id.icon_status_read);
                holder.thumb = view.findViewById(R.id.icon_failed);
                holder.divider = view.findViewById(R.id.upload_progress);
            } else {
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_file_received, null);
                holder.subtitle = view.findViewById(R.id.txt_name);
                holder.attachmentImage = view.findViewById(R.id.img_admin_badge);
                holder.divider = view.findViewById(R.id.download_progress);
            }
            holder.name = view.findViewById(R.id.txt_date);
            holder.title = view.findViewById(R.id.date_header);

            holder.container = view.findViewById(R.id.download_view);
            holder.playButton = view.findViewById(R.id.btn_download);
            holder.divider = view.findViewById(R.id.download_progress);
            holder.counterText = view.findViewById(R.id.txt_file_size);
            holder.root = view.findViewById(R.id.parent_chat_balloon);
            holder.footerView = holder.bubble = view.findViewById(R.id.chat_balloon);
            holder.time = view.findViewById(R.id.txt_message);
            holder.overlayView = view.findViewById(R.id.selection_view);
            holder.emptyView = view.findViewById(R.id.llab);
            view.setTag(holder);
        }

        // mediaSize is rendered through FileUtils.formatFileSize into the size label.
        holder.counterText.setText(FileUtils.formatFileSize(message.mediaSize));
        // the row's name line (txt_message): the file's name, the last part of its path (of its address before a download)
        String path = message.mediaUri != null ? message.mediaUri : message.mediaOnlineUrl;
        // With both mediaUri and mediaOnlineUrl null the name line is blank; new
        // File(path).getName() keeps only the text after the last separator.
        holder.time.setText(path != null ? new File(path).getName() : "");

        // A non-incoming file not yet downloaded shows the download area with its button. The
        // balloon click is cleared so a tap cannot open a file that is not on disk. If the channel
        // for message.sequence is blocked, the button is replaced by the progress view and no
        // download listener is attached.
        if (!message.isIncoming() && !message.mediaDownloaded) {
            holder.container.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.GONE);
            holder.playButton.setVisibility(View.VISIBLE);
            holder.footerView.setOnClickListener(null);

            if (ChatController.instance.isChannelBlocked(message.sequence)) {
                holder.playButton.setVisibility(View.GONE);
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.playButton.setOnClickListener(v -> startDownload());
            }
        } else {
            // For incoming messages with status 2 the download area and progress view show and the
            // button hides; every other case hides all three. The null checks cover layouts that
            // lack these ids.
            if (message.isIncoming() && message.status == 2) {
                if (holder.container != null) {
                    holder.container.setVisibility(View.VISIBLE);
                }
                if (holder.playButton != null) {
                    holder.playButton.setVisibility(View.GONE);
                }
                if (holder.divider != null) {
                    holder.divider.setVisibility(View.VISIBLE);
                }
            } else {
                if (holder.container != null) {
                    holder.container.setVisibility(View.GONE);
                }
                if (holder.playButton != null) {
                    holder.playButton.setVisibility(View.GONE);
                }
                if (holder.divider != null) {
                    holder.divider.setVisibility(View.GONE);
                }
            }

            // The balloon opens the local file through openPdf, which always declares the PDF MIME
            // type whatever the file is.
            holder.footerView.setOnClickListener(v -> openPdf());
            holder.footerView.setOnLongClickListener(v -> {
                chatListener.setItemState(position, true);
                return true;
            });
        }

        if (holder.bubble != null) {
            if (message.isIncoming()) {
                holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getSentColorFilter());
            } else if (message.notice) {
                holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getNoticeColorFilter());
            } else {
                holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getReceivedColorFilter());
            }
        }

        // A focusable button inside a list row takes focus from the row itself; clearing it lets
        // row clicks and selection still reach the list.
        if (holder.playButton != null) {
            holder.playButton.setFocusable(false);
        }

        bindStatus(position, view);
        return view;
    }

    /**
     * Binds a link preview (viewType 6). The title comes from optionalText1, the image from
     * mediaThumbUri, the description from optionalText2, the link label from optionalText3 and the
     * body from message.text. The image and description collapse to GONE when their source is null
     * or empty. Tapping the preview box reports an attachment click, and a long press selects the
     * row.
     */
    private View bindLink(int position, View view){
        Context ctx = this.context;
        ChatMessage message = this.message;
        if(view != null && view.getTag() != null) {
            holder = (ChatViewHolder) view.getTag();
        } else  {
            holder = new ChatViewHolder();
            if (message.isIncoming()) {
                view = ((Activity) ctx).getLayoutInflater().inflate(R.layout.chat_item_link_sent, null);
                holder.date = view.findViewById(R.id.txt_status);
                holder.avatar = view.findViewById(R.id.icon_status_sending);
                holder.icon = view.findViewById(R.id.icon_status_srv_rcv);
                holder.badge = view.findViewById(R.id.icon_status_cli_rcv);
                holder.check = view.findViewById(R.id.icon_status_read);
                holder.thumb = view.findViewById(R.id.icon_failed);
            } else {
                view = ((Activity) ctx).getLayoutInflater().inflate(R.layout.chat_item_link_received, null);
                holder.subtitle = view.findViewById(R.id.txt_name);
                holder.attachmentImage = view.findViewById(R.id.img_admin_badge);
            }
            holder.root = view.findViewById(R.id.parent_chat_balloon);
            holder.bubble = view.findViewById(R.id.chat_balloon);
            holder.name = view.findViewById(R.id.txt_date);
            holder.title = view.findViewById(R.id.date_header);
            holder.container = view.findViewById(R.id.link_view);
            holder.replyText = view.findViewById(R.id.txt_title);
            holder.thumbnail = view.findViewById(R.id.image);
            holder.statusText = view.findViewById(R.id.txt_description);
            holder.senderName = view.findViewById(R.id.txt_link);
            holder.time = view.findViewById(R.id.txt_message);
            holder.overlayView = view.findViewById(R.id.selection_view);
            holder.emptyView = view.findViewById(R.id.llab);
            view.setTag(holder);
        }
        try {
            holder.replyText.setText(message.optionalText1);
            if (message.mediaThumbUri != null && !message.mediaThumbUri.isEmpty()) {
                holder.thumbnail.setImageURI(Uri.parse(message.mediaThumbUri));
                holder.thumbnail.setVisibility(View.VISIBLE);
            } else {
                holder.thumbnail.setVisibility(View.GONE);
            }
            if (message.optionalText2 != null && !message.optionalText2.isEmpty()) {
                holder.statusText.setText(message.optionalText2);
                holder.statusText.setVisibility(View.VISIBLE);
            } else {
                holder.statusText.setVisibility(View.GONE);
            }
            holder.senderName.setText(message.optionalText3);
            holder.time.setText(message.text);
            holder.container.setOnClickListener(v -> chatListener.onAttachmentClick(this));
            holder.container.setOnLongClickListener(v -> {
                chatListener.setItemState(position, true);
                return true;
            });

        } catch (Exception ex) {
            // binding errors are ignored
        }
        if (holder.bubble != null) {
            if (message.isIncoming()) {
                holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getSentColorFilter());
            } else if (message.notice) {
                holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getNoticeColorFilter());
            } else {
                holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getReceivedColorFilter());
            }
        }
        if (holder.time != null) {
            holder.time.setFocusable(false);
        }
        bindStatus(position, view);
        // This runs after bindStatus, so the date length it reads is whatever that call left. The
        // body gets a trailing whitespace run: the base run, plus " \t  " when the date text is
        // over 5 characters, plus another " \t  " for incoming messages. For an incoming row with
        // date "10:30 PM" (8 chars) that is two extra segments before the base run.
        if(holder.time.getText() != null && !holder.time.getText().toString().isEmpty()) {
            String padding = " \t        \r";
            if (holder.name != null && holder.name.getText() != null &&  holder.name.getText().length() > 5) {
                padding = " \t  " + " \t        \r";
            }
            if (message.isIncoming()) {
                padding =" \t  " + padding;
            }
            holder.time.setText(String.format("%s%s",message.text, padding));
            // For a message with an explicit target whose sender is a blocked user, the body is
            // swapped for the message_hidden string plus the same padding. The image and the
            // title, description and link texts are emptied, so nothing of the preview shows.
            if(message.hasExplicitTarget) {
                User user = ChatDatabase.instance.getUserByNick(message.sender);
                if(user != null && user.blocked) {
                    holder.time.setText(String.format("%s%s", ctx.getString(R.string.message_hidden), padding));
                    holder.thumbnail.setVisibility(View.GONE);
                    holder.replyText.setText("");
                    holder.statusText.setText("");
                    holder.senderName.setText("");
                }
            }
        }
        // URLs are linked on the final body text, so linkifying works on the padded or
        // hidden-message text, not on the raw message.text.
        linkifyUrls(holder.time ,chatListener);
        return view;
    }

    public final void openVideo() {
        User user = ChatDatabase.instance.getUserByNick(message.sender);
        if(user != null && user.blocked) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
                message.mediaUri));
        intent.setDataAndType(Uri.parse(message.mediaUri), "video/*");
        context.startActivity(intent);
    }

    /**
     * Shows the not-yet-downloaded video state. The download area and button are shown, the play
     * overlay and progress are hidden, and the thumbnail is decoded from mediaThumbUri as a base64
     * JPEG data URI. It needs a holder built by createImageView, because playVideoView is
     * dereferenced without a null check. The button resumes the download unless the channel is
     * blocked, in which case the progress view shows instead.
     */
    public final void loadBase64Image() {
        ChatMessage message = this.message;
        holder.container.setVisibility(View.VISIBLE);
        holder.playVideoView.setVisibility(View.GONE);
        holder.playButton.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.GONE);
        holder.thumbnail.setImageData("data:image/jpeg;base64," + message.mediaThumbUri);
        // Thumbnail visibility is set only for messages with an explicit target: INVISIBLE
        // (keeping its space) when the sender is blocked, VISIBLE otherwise. Other messages keep
        // whatever visibility the view had.
        if(message.hasExplicitTarget) {
            User user = ChatDatabase.instance.getUserByNick(message.sender);
            if(user != null && user.blocked) {
                holder.thumbnail.setVisibility(View.INVISIBLE);
            } else {
                holder.thumbnail.setVisibility(View.VISIBLE);
            }
        }
        if (ChatController.instance.isChannelBlocked(message.sequence)) {
            holder.playButton.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.thumbnail.setOnClickListener(null);
            holder.playButton.setOnClickListener(v -> resumeDownload());
        }
    }

    public final void loadVideo() {
        ChatMessage message = this.message;
        if (holder.container != null) {
            holder.container.setVisibility(View.GONE);
        }
        holder.playVideoView.setVisibility(View.VISIBLE);
        holder.divider.setVisibility(View.GONE);
        holder.thumbnail.setVideo(Uri.parse("file://" + message.mediaUri));
        if(message.hasExplicitTarget) {
            User user = ChatDatabase.instance.getUserByNick(message.sender);
            if(user != null && user.blocked) {
                holder.thumbnail.setVisibility(View.INVISIBLE);
            } else {
                holder.thumbnail.setVisibility(View.VISIBLE);
            }
        }
        holder.menuButton.setOnClickListener(v -> openVideoViewer());
    }

    /**
     * Shows a not-yet-downloaded image as its base64 JPEG preview with the download button. For a
     * message with an explicit target from a blocked sender the preview data is cleared but the
     * view stays visible. The button goes through startDownloadIfAllowed, which repeats the
     * blocked-sender check.
     */
    public final void loadJpegImage() {
        ChatMessage message = this.message;
        if (holder.container != null) {
            holder.container.setVisibility(View.VISIBLE);
        }
        if (holder.playButton != null) {
            holder.playButton.setVisibility(View.VISIBLE);
        }
        holder.divider.setVisibility(View.GONE);
        holder.thumbnail.setImageData("data:image/jpeg;base64," + message.mediaThumbUri);
        holder.thumbnail.setOnClickListener(null);
        if(message.hasExplicitTarget) {
            User user = ChatDatabase.instance.getUserByNick(message.sender);
            if(user != null && user.blocked) {
                holder.thumbnail.setImageData(null);
            }
        }
        if (ChatController.instance.isChannelBlocked(message.sequence)) {
            holder.playButton.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.playButton.setOnClickListener(v -> startDownloadIfAllowed());
        }
    }

    /**
     * Sticker counterpart of loadJpegImage: the preview is read as PNG base64. There is no
     * blocked-sender check, and the button calls restartDownload.
     */
    public final void loadPngImage() {
        ChatMessage message = this.message;
        if (holder.container != null) {
            holder.container.setVisibility(View.VISIBLE);
        }
        if (holder.playButton != null) {
            holder.playButton.setVisibility(View.VISIBLE);
        }
        holder.divider.setVisibility(View.GONE);
        holder.thumbnail.setImageData("data:image/png;base64," + message.mediaThumbUri);
        holder.thumbnail.setOnClickListener(null);

        if (ChatController.instance.isChannelBlocked(message.sequence)) {
            holder.playButton.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.playButton.setOnClickListener(v -> restartDownload());
        }
    }

    /**
     * Puts the local file into the thumbnail and shows the progress view. Binders pick it for
     * incoming items with status 2; it leaves the download area and the click listener as they
     * were.
     */
    public final void showFileImage() {
        ChatMessage message = this.message;
        holder.thumbnail.setImageURI(Uri.parse("file://" + message.mediaUri));
        holder.divider.setVisibility(View.VISIBLE);
    }

    /**
     * Same effect as showFileImage, used by the sticker binder for incoming status-2 stickers.
     */
    public final void showFileThumb() {
        holder.thumbnail.setImageURI(Uri.parse("file://" + message.mediaUri));
        holder.divider.setVisibility(View.VISIBLE);
    }

    /**
     * Shows a downloaded image. It hides the download area and progress and loads the local file.
     * For a message with an explicit target from a blocked sender it resets the thumbnail to
     * Uri.EMPTY. A tap opens the image viewer even then.
     */
    public final void showFileImageChecked() {
        ChatMessage message = this.message;
        if (holder.container != null) {
            holder.container.setVisibility(View.GONE);
        }
        holder.thumbnail.setImageURI(Uri.parse("file://" + message.mediaUri));
        if(message.hasExplicitTarget) {
            User user = ChatDatabase.instance.getUserByNick(message.sender);
            if(user != null && user.blocked) {
                holder.thumbnail.setImageURI(Uri.EMPTY);
            }
        }
        holder.divider.setVisibility(View.GONE);
        holder.thumbnail.setOnClickListener(v -> openImageViewer());
    }

    /**
     * Like showFileImageChecked but with no blocked-sender check; stickers use it once the file is
     * local.
     */
    public final void showFileImageNoDownload() {
        ChatMessage message = this.message;
        if (holder.container != null) {
            holder.container.setVisibility(View.GONE);
        }
        holder.thumbnail.setImageURI(Uri.parse("file://" + message.mediaUri));
        holder.divider.setVisibility(View.GONE);
        holder.thumbnail.setOnClickListener(v -> openImageViewer());
    }

    /**
     * Text form of the message, built from viewType. Files, images and stickers give a prefix plus
     * mediaOnlineUrl. Input, link and proposal give a prefix plus the JSON from buildPayload.
     * Contact, control, location and text types give message.text as is. Video gives url and
     * duration, for example url "u" and 42 seconds gives "video= u 42". The document, image and
     * video prefixes carry a space after "=", and the others do not.
     */
    @Override
    public final String getSummary() throws JSONException {
        ChatMessage message = this.message;
        String foo;
        switch (viewType) {
            case 3:
                foo = String.format("document= %s", message.mediaOnlineUrl);
                break;
            case 4:
                foo = String.format("image= %s", message.mediaOnlineUrl);
                break;
            case 5:
                foo = String.format("input=%s", buildPayload().toString());
                break;
            case 6:
                foo = String.format("link=%s", buildPayload().toString());
                break;
            case 7:
                foo = message.text;
                break;
            case 8:
                foo = String.format("proposal=%s", buildPayload().toString());
                break;
            case 9:
                foo = String.format("sticker=%s", message.mediaOnlineUrl);
                break;
            case 0:
            case 1:
            case 2:
            case 10:
                foo = message.text;
                break;
            default:
                // Locale.ENGLISH keeps the %d digits ASCII whatever the device locale.
                foo = String.format(Locale.ENGLISH, "video= %s %d", message.mediaOnlineUrl, message.mediaDuration);
                break;
        }
        return foo;
    }

    /**
     * One-line notification preview: an emoji plus a localized string for media kinds, with no
     * emoji for input choice. message.text is used for control, link and text types. Any unlisted
     * viewType falls to the video string, mirroring the video default elsewhere.
     */
    @Override
    public final String getNotificationText() {
        ChatMessage message = this.message;
        Context context = this.context;
        String foo;
        switch (viewType) {
            case 0:
                foo = "👤 " + context.getString(R.string.notification_contact);
                break;
            case 3:
                foo = "📄 " + context.getString(R.string.notification_document);
                break;
            case 4:
                foo = "📷 " + context.getString(R.string.notification_image);
                break;
            case 5:
                foo = context.getString(R.string.notification_input_choice);
                break;
            case 7:
                foo = "📌 " + context.getString(R.string.notification_location);
                break;
            case 8:
                foo = "💲 " + context.getString(R.string.notification_proposal);
                break;
            case 9:
                foo = "📷 " + context.getString(R.string.notification_sticker);
                break;
            case 1:
            case 2:
            case 6:
            case 10:
                foo = message.text;
                break;
            default:
                foo = "🎥 " + context.getString(R.string.notification_video);
                break;
        }
        return foo;
    }

    /**
     * Builds the outgoing JSON for sending. Except for input choice (5), which returns an empty
     * object, every branch writes type "text", the current ChatController uptime as "sent", a text
     * field and read_once true. A group message gets target_group plus no_confirm, and any other
     * gets target. Contact adds "contact", location adds a [first, second] coordinate array, link
     * and proposal embed their payload object, and the file-like default adds file_id.
     */
    @Override
    public final JSONObject toJson() throws JSONException {
        ChatMessage message = this.message;
        JSONObject json;
        switch (viewType) {
            case 0:
                json = new JSONObject();
                json.put("type", "text");
                json.put("sent", ChatController.instance.getUptime());
                json.put("text", getSummary());
                json.put("contact", message.mediaThumbUri);
                if (message.isGroup) {
                    json.put("target_group", message.target);
                    json.put("no_confirm", true);
                } else {
                    json.put("target", message.target);
                }
                json.put("read_once", true);
                break;

            case 1:
            case 2:
            case 10:
                json = new JSONObject();
                json.put("type", "text");
                json.put("sent", ChatController.instance.getUptime());
                json.put("text", getSummary());
                if (message.isGroup) {
                    json.put("target_group", message.target);
                    json.put("no_confirm", true);
                } else {
                    json.put("target", message.target);
                }
                json.put("read_once", true);
                break;

            case 5:
                json = new JSONObject();
                break;

            case 6:
                json = new JSONObject();
                json.put("type", "text");
                json.put("sent", ChatController.instance.getUptime());
                // buildPayload runs twice here, once for the embedded object and once for the
                // "link=" text, so the two are separate objects with identical content.
                json.put("link", buildPayload());
                json.put("text", "link="+buildPayload());
                if (message.isGroup) {
                    json.put("target_group", message.target);
                    json.put("no_confirm", true);
                } else {
                    json.put("target", message.target);
                }
                json.put("read_once", true);
                break;

            case 7:
                json = new JSONObject();
                JSONArray coord = new JSONArray();
                // The coordinates come from message.text. Fewer or more than two parts becomes a
                // JSONException, while non-numeric parts escape as an unchecked
                // NumberFormatException from parseLocation.
                double[] pos = parseLocation(message.text);
                if (pos.length != 2) {
                    throw new JSONException("Missing coordinates");
                }
                coord.put(pos[0]);
                coord.put(pos[1]);
                json.put("type", "text");
                json.put("sent", ChatController.instance.getUptime());
                json.put("text", getSummary());
                json.put("location", coord);
                if (message.isGroup) {
                    json.put("target_group", message.target);
                    json.put("no_confirm", true);
                } else {
                    json.put("target", message.target);
                }
                json.put("read_once", true);
                break;

            case 8:
                json = new JSONObject();
                json.put("type", "text");
                json.put("sent", ChatController.instance.getUptime());
                json.put("proposal", buildPayload());
                json.put("text", "proposal="+buildPayload());
                if (message.isGroup) {
                    json.put("target_group", message.target);
                    json.put("no_confirm", true);
                } else {
                    json.put("target", message.target);
                }
                json.put("read_once", true);
                break;

            case 3:
            case 4:
            case 9:
            default:
                json = new JSONObject();
                json.put("type", "text");
                json.put("sent", ChatController.instance.getUptime());
                json.put("text", getSummary());
                json.put("file_id", message.fileId);
                if (message.isGroup) {
                    json.put("target_group", message.target);
                    json.put("no_confirm", true);
                } else {
                    json.put("target", message.target);
                }
                json.put("read_once", true);
                break;
        }

        return json;
    }

    /**
     * Picks the binder by viewType. foo starts as the recycled view, so the inline cases (2, 5, 8,
     * 10) return it unchanged when they reuse it and only reassign it when inflating a new layout.
     */
    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        ChatMessage message = this.message;
        Context context = this.context;
        View foo = view;
        switch (viewType) {
            case 0:
                foo = bindContact(position, view);
                break;
            case 1:
                foo = bindControlChannel(view);
                break;
            case 2:
                // Control message (viewType 2): text only, plus the date header shown with
                // attachmentPreview when isCompleted.
                if(view != null && view.getTag() != null) {
                    this.holder = (ChatViewHolder) view.getTag();
                } else {
                    this.holder = new ChatViewHolder();
                    foo = ((Activity)context).getLayoutInflater().inflate(R.layout.chat_item_control_messages, null);
                    this.holder.time = foo.findViewById(R.id.txt_message);
                    this.holder.title = foo.findViewById(R.id.date_header);
                    this.holder.emptyView = foo.findViewById(R.id.llab);
                    foo.setTag(this.holder);
                }
                this.holder.time.setText(message.text);

                this.holder.title.setVisibility(View.GONE);
                if (message.isCompleted) {
                    this.holder.title.setVisibility(View.VISIBLE);
                    this.holder.title.setText(message.attachmentPreview);
                }
                break;

            case 3:
                foo = bindFile(position, view);
                break;
            case 4:
                foo = bindImage(position, view);
                break;
            case 5:
                // Input choice (viewType 5): incoming messages get a real layout, while the others
                // inflate an empty item whose holder stays blank. The null checks on title and
                // time matter when a blank-holder view is recycled into an incoming message. Only
                // the incoming path fills text and calls bindSelection.
                if(view != null && view.getTag() != null) {
                    this.holder = (ChatViewHolder) view.getTag();
                } else  {
                    this.holder = new ChatViewHolder();

                    if(message.isIncoming()) {
                        foo = ((Activity)context).getLayoutInflater().inflate(R.layout.chat_item_input_choice_sent, null);
                        this.holder.time = foo.findViewById(R.id.txt_message);
                        this.holder.title = foo.findViewById(R.id.date_header);
                        this.holder.overlayView = foo.findViewById(R.id.selection_view);
                        this.holder.emptyView = foo.findViewById(R.id.llab);
                    } else {
                        foo = ((Activity)context).getLayoutInflater().inflate(R.layout.chat_empty_item, null);
                    }

                    foo.setTag(this.holder);
                }

                if(message.isIncoming()) {

                    if (this.holder.title != null) {
                        this.holder.title.setVisibility(View.GONE);
                    }
                    if (message.isCompleted && this.holder.title != null) {
                        this.holder.title.setVisibility(View.VISIBLE);
                        this.holder.title.setText(message.attachmentPreview);
                    }

                    if (this.holder.time != null) {
                        this.holder.time.setText(message.text);
                    }

                    bindSelection(position, foo);
                }
                break;
            case 6:
                foo = bindLink(position, view);
                break;
            case 7:
                foo = showLocation(position, view);
                break;
            // Proposal card (viewType 8). The image comes from mediaThumbUri, the price label from
            // proposalPrice and the body from message.text. The action button reports an
            // attachment click. Binding errors are swallowed so tinting and bindStatus still run.
            case 8: {
                if(view != null && view.getTag() != null) {
                    this.holder = (ChatViewHolder) view.getTag();
                } else  {
                    this.holder = new ChatViewHolder();
                    if (message.isIncoming()) {
                        foo = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_proposal_sent, null);
                    } else {
                        foo = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_proposal_received, null);
                        this.holder.subtitle = foo.findViewById(R.id.txt_name);
                        this.holder.attachmentImage = foo.findViewById(R.id.img_admin_badge);
                    }
                    this.holder.root = foo.findViewById(R.id.parent_chat_balloon);
                    this.holder.bubble = foo.findViewById(R.id.chat_balloon);
                    this.holder.date = foo.findViewById(R.id.txt_status);
                    this.holder.thumb = foo.findViewById(R.id.icon_failed);
                    this.holder.title = foo.findViewById(R.id.date_header);

                    this.holder.thumbnail = foo.findViewById(R.id.avatar);
                    this.holder.counterText = foo.findViewById(R.id.txt_type);
                    this.holder.actionButton = foo.findViewById(R.id.btn_action);
                    this.holder.time = foo.findViewById(R.id.txt_message);
                    this.holder.overlayView = foo.findViewById(R.id.selection_view);
                    this.holder.emptyView = foo.findViewById(R.id.llab);
                    foo.setTag(this.holder);
                }

                try {
                    this.holder.thumbnail.setImageURI(Uri.parse(message.mediaThumbUri));
                    this.holder.counterText.setText(message.proposalPrice);
                    this.holder.time.setText(message.text);
                    this.holder.actionButton.setOnClickListener(v -> chatListener.onAttachmentClick(this));
                } catch (Exception ex) {
                    // binding errors are ignored
                }

                if (this.holder.bubble != null) {
                    if (message.isIncoming()) {
                        this.holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getSentColorFilter());
                    } else if (message.notice) {
                        this.holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getNoticeColorFilter());
                    } else {
                        this.holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getReceivedColorFilter());
                    }
                }

                bindStatus(position, foo);
                break;
            }
            case 9:
                foo = showSticker(position, view);
                break;
            // Plain text (viewType 10). Incoming messages use the channel sent layout when they
            // have an explicit target and the plain sent layout otherwise. The others use the
            // plain received layout only when they have neither an explicit target nor a notice
            // flag, and the channel received layout otherwise.
            case 10: {
                if(view != null && view.getTag() != null) {
                    this.holder = (ChatViewHolder) view.getTag();
                } else  {
                    this.holder = new ChatViewHolder();
                    if (message.isIncoming()) {
                        if (message.hasExplicitTarget) {
                            foo = ((Activity) context).getLayoutInflater().inflate(R.layout.channel_chat_item_sent, null);
                        } else {
                            foo = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_sent, null);
                        }
                        this.holder.date = foo.findViewById(R.id.txt_status);
                        this.holder.avatar = foo.findViewById(R.id.icon_status_sending);
                        this.holder.icon = foo.findViewById(R.id.icon_status_srv_rcv);
                        this.holder.badge = foo.findViewById(R.id.icon_status_cli_rcv);
                        this.holder.check = foo.findViewById(R.id.icon_status_read);
                        this.holder.thumb = foo.findViewById(R.id.icon_failed);
                    } else {
                        if (!message.hasExplicitTarget && !message.notice) {
                            foo = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_received, null);
                        } else {
                            foo = ((Activity) context).getLayoutInflater().inflate(R.layout.channel_chat_item_received, null);
                        }
                        this.holder.subtitle = foo.findViewById(R.id.txt_name);
                        this.holder.attachmentImage = foo.findViewById(R.id.img_admin_badge);
                    }
                    this.holder.root = foo.findViewById(R.id.parent_chat_balloon);
                    this.holder.bubble = foo.findViewById(R.id.chat_balloon);
                    this.holder.name = foo.findViewById(R.id.txt_date);
                    this.holder.title = foo.findViewById(R.id.date_header);
                    this.holder.time = foo.findViewById(R.id.txt_message);
                    this.holder.overlayView = foo.findViewById(R.id.selection_view);
                    this.holder.emptyView = foo.findViewById(R.id.llab);
                    foo.setTag(this.holder);
                }

                int chatStyle = SettingsStore.DEFAULT_SERVER_PORT;

                if (this.holder.bubble != null) {
                    if (message.isIncoming()) {
                        this.holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getSentColorFilter());
                    } else if (message.notice) {
                        this.holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getNoticeColorFilter());
                    } else {
                        this.holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getReceivedColorFilter());
                    }
                }

                bindStatus(position, foo);
                // Same trailing-padding rule as the link row, read after bindStatus, with the body
                // swapped for message_hidden when the sender of a message with an explicit target
                // is a blocked user. A null or empty text is left untouched.
                if (message.text != null && !message.text.isEmpty()) {
                    String padding = " \t        \r";
                    if (this.holder.name != null && this.holder.name.getText() != null && this.holder.name.getText().length() > 5) {
                        padding = " \t  " + " \t        \r";
                    }
                    if (message.isIncoming()) {
                        padding = " \t  " + padding;
                    }
                    this.holder.time.setText(String.format("%s%s", message.text, padding));
                    if (message.hasExplicitTarget) {
                        User user = ChatDatabase.instance.getUserByNick(message.sender);
                        if (user != null && user.blocked) {
                            this.holder.time.setText(String.format("%s%s", context.getString(R.string.message_hidden), padding));
                        }
                    }
                }
                // URL, hashtag and mention links are added for incoming messages and for messages
                // without an explicit target; others with an explicit target stay plain text.
                if (!message.hasExplicitTarget || message.isIncoming()) {
                    linkifyUrls(this.holder.time, chatListener);
                    linkifyHashtags(this.holder.time, chatListener);
                    linkifyMentions(this.holder.time, chatListener);
                }
                if (this.holder.time != null) {
                    this.holder.time.setFocusable(false);
                }
                if (this.holder.subtitle != null) {
                    this.holder.subtitle.setFocusable(false);
                }
                break;
            }
            default:
                foo = showVideo(position, view);
                break;
        }

        return foo;
    }

    /**
     * Returns false for contact, control, input, link, location, proposal and text types; file,
     * image, sticker and any video viewType return true.
     */
    @Override
    public final boolean hasBubble() {
        switch (viewType) {
            case 0: return false;
            case 1: return false;
            case 2: return false;
            case 5: return false;
            case 6: return false;
            case 7: return false;
            case 8: return false;
            case 10: return false;
            default: return true;
        }
    }

    /**
     * Binds a sticker (viewType 9). A recycled view is kept only if its holder has every field
     * this layout needs: the six status views when incoming, subtitle, download area, button and
     * root when not, and the shared balloon, date, header, progress, thumbnail, text, overlay and
     * empty views. Otherwise createStickerView inflates a fresh one, which also replaces the
     * holder field.
     */
    private View showSticker(int position, View view) {
        ChatMessage message = this.message;
        View itemView = view;
        if(view != null && view.getTag() != null) {
            holder = (ChatViewHolder) view.getTag();
            if (message.isIncoming() && (holder.date == null || holder.avatar == null || holder.icon == null || holder.badge == null || holder.check == null || holder.thumb == null)) {
                itemView = createStickerView();
            } else if (!message.isIncoming() && (holder.subtitle == null || holder.container == null || holder.playButton == null)) {
                itemView = createStickerView();
            } else if((!message.isIncoming() && holder.root == null) || holder.bubble == null || holder.name == null || holder.title == null || holder.divider == null ||
                    holder.thumbnail == null || holder.time == null || holder.overlayView == null || holder.emptyView == null) {
                itemView = createStickerView();
            }
        } else {
            itemView = createStickerView();
        }
        holder.thumbnail.setOnLongClickListener(v -> {
            chatListener.setItemState(position, true);
            return true;
        });
        // Clears the previous image first, so a recycled row never shows the last message's
        // sticker while the branch below loads this one.
        holder.thumbnail.setImageURI(Uri.EMPTY);
        // Incoming with an explicit target: not downloaded shows the PNG preview with a download
        // button, status 2 shows the file with progress, and any other status shows the file.
        // Incoming without one skips the download state. Non-incoming shows the preview until
        // downloaded, then the file.
        if (message.isIncoming()) {
            if (message.hasExplicitTarget) {
                if(!message.mediaDownloaded) {
                    loadPngImage();
                } else if (message.status != 2){
                    showFileImageNoDownload();
                } else {
                    showFileThumb();
                }
            } else {
                if (message.status != 2) {
                    showFileImageNoDownload();
                } else {
                    showFileThumb();
                }
            }
        } else {
            if(!message.mediaDownloaded) {
                loadPngImage();
            } else {
                showFileImageNoDownload();
            }
        }

        if (holder.bubble != null) {
            if (message.isIncoming()) {
                holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getSentColorFilter());
            } else if (message.notice) {
                holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getNoticeColorFilter());
            } else {
                holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getReceivedColorFilter());
            }
        }

        if (holder.playButton != null) {
            holder.playButton.setFocusable(false);
        }

        bindStatus(position, itemView);
        return itemView;
    }

    /**
     * Inflates the sticker layout for the message direction, fills a new holder (status icons or
     * name and badge, plus the shared ids), stores it in the holder field and tags the view with
     * it.
     */
    public final View createStickerView(){
        this.holder = new ChatViewHolder();
        View foo;
        if (message.isIncoming()) {
            foo = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_sent_sticker, null);
            this.holder.date = foo.findViewById(R.id.txt_status);
            this.holder.avatar = foo.findViewById(R.id.icon_status_sending);
            this.holder.icon = foo.findViewById(R.id.icon_status_srv_rcv);
            this.holder.badge = foo.findViewById(R.id.icon_status_cli_rcv);
            this.holder.check = foo.findViewById(R.id.icon_status_read);
            this.holder.thumb = foo.findViewById(R.id.icon_failed);
        } else {
            foo = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_sticker_received, null);
            this.holder.subtitle = foo.findViewById(R.id.txt_name);
            this.holder.attachmentImage = foo.findViewById(R.id.img_admin_badge);
        }
        this.holder.container = foo.findViewById(R.id.download_view);
        this.holder.playButton = foo.findViewById(R.id.btn_download);
        this.holder.root = foo.findViewById(R.id.parent_chat_balloon);
        this.holder.bubble = foo.findViewById(R.id.chat_balloon);
        this.holder.name = foo.findViewById(R.id.txt_date);
        this.holder.title = foo.findViewById(R.id.date_header);
        this.holder.thumbnail = foo.findViewById(R.id.img_thumb);
        this.holder.divider = foo.findViewById(R.id.download_progress);
        this.holder.time = foo.findViewById(R.id.txt_message);
        this.holder.overlayView = foo.findViewById(R.id.selection_view);
        this.holder.emptyView = foo.findViewById(R.id.llab);
        foo.setTag(this.holder);
        return foo;
    }

    /**
     * Binds a location card (viewType 7), picking a channel layout when the message has an
     * explicit target. The label is optionalText1, or the localized location string when that is
     * null or empty. Tapping the map image calls openMap, and a long press selects the row.
     */
    private View showLocation(int position, View view) {
        ChatMessage message = this.message;
        String text = message.text;
        if(view != null && view.getTag() != null) {
            holder = (ChatViewHolder) view.getTag();
        } else  {
            Context context = this.context;
            holder = new ChatViewHolder();
            if (message.isIncoming()) {
                if (message.hasExplicitTarget) {
                    view = ((Activity) context).getLayoutInflater().inflate(R.layout.channel_chat_item_sent_location, null);
                } else {
                    view = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_sent_location, null);
                }
                holder.date = view.findViewById(R.id.txt_status);
                holder.avatar = view.findViewById(R.id.icon_status_sending);
                holder.icon = view.findViewById(R.id.icon_status_srv_rcv);
                holder.badge = view.findViewById(R.id.icon_status_cli_rcv);
                holder.check = view.findViewById(R.id.icon_status_read);
                holder.thumb = view.findViewById(R.id.icon_failed);
            } else {
                if (message.hasExplicitTarget) {
                    view = ((Activity) context).getLayoutInflater().inflate(R.layout.channel_chat_item_location_received, null);
                } else {
                    view = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_location_received, null);
                }
                holder.subtitle = view.findViewById(R.id.txt_name);
                holder.attachmentImage = view.findViewById(R.id.img_admin_badge);
            }
            holder.root = view.findViewById(R.id.parent_chat_balloon);
            holder.bubble = view.findViewById(R.id.chat_balloon);
            holder.name = view.findViewById(R.id.txt_date);
            holder.title = view.findViewById(R.id.date_header);

            holder.thumbnail = view.findViewById(R.id.img_thumb);
            holder.time = view.findViewById(R.id.txt_message);
            holder.overlayView = view.findViewById(R.id.selection_view);
            holder.emptyView = view.findViewById(R.id.llab);
            view.setTag(holder);
        }
        holder.thumbnail.setOnLongClickListener(v -> {
            chatListener.setItemState(position, true);
            return true;
        });

        // The label gets the base padding run already here.
        holder.time.setText(String.format("%s%s", message.optionalText1 != null && !message.optionalText1.isEmpty() ? message.optionalText1 : context.getString(R.string.location), " \t        \r"));
        holder.thumbnail.setOnClickListener(v -> openMap());

        if (holder.bubble != null) {
            if (message.isIncoming()) {
                holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getSentColorFilter());
            } else if (message.notice) {
                holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getNoticeColorFilter());
            } else {
                holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getReceivedColorFilter());
            }
        }
        bindStatus(position, view);
        // text2 is read back from the view after bindStatus, so it still carries the base run
        // added above, and the padding appended here comes on top. For an outgoing row with a
        // short date, "Home" ends as "Home" plus the base run twice. The blocked-sender
        // replacement keeps only one run.
        CharSequence text2 = holder.time.getText();
        if (text2 != null && text2.length() > 0) {
            String padding = " \t        \r";
            if (holder.name != null && holder.name.getText() != null &&  holder.name.getText().length() > 5) {
                padding = " \t  " + " \t        \r";
            }
            if (message.isIncoming()) {
                padding =" \t  " + padding;
            }
            holder.time.setText(String.format("%s%s",text2, padding));
            if(message.hasExplicitTarget) {
                User user = ChatDatabase.instance.getUserByNick(message.sender);
                if(user != null && user.blocked) {
                    holder.time.setText(String.format("%s%s", context.getString(R.string.message_hidden), padding));
                }
            }
        }
        return view;
    }

    /**
     * Binds a video (the default viewType). Reuse needs the same fields as the image check plus
     * videoInfo, durationText, playVideoView and menuButton. Holders from createPlainImageView
     * lack these, so such views are rebuilt with createImageView.
     */
    private View showVideo(int position, View view) {
        ChatMessage message = this.message;
        View itemView = view;
        if(view != null && view.getTag() != null) {
            holder = (ChatViewHolder) view.getTag();
            if (message.isIncoming() && (holder.date == null || holder.avatar == null || holder.icon == null || holder.badge == null || holder.check == null || holder.thumb == null)) {
                itemView = createImageView();
            } else if (!message.isIncoming() && (holder.subtitle == null || holder.container == null || holder.playButton == null)) {
                itemView = createImageView();
            } else if((!message.isIncoming() && holder.root == null) || holder.bubble == null || holder.name == null || holder.title == null || holder.divider == null ||
                    holder.thumbnail == null || holder.videoInfo == null || holder.durationText == null || holder.playVideoView == null || holder.menuButton == null ||
                    holder.time == null || holder.overlayView == null || holder.emptyView == null) {
                itemView = createImageView();
            }
        } else {
            itemView = createImageView();
        }

        holder.videoInfo.setVisibility(View.VISIBLE);
        // Formats mediaDuration seconds as mm:ss: for 125 seconds, minutes = 2 and seconds = 125 -
        // 120 = 5, giving "02:05". Minutes are not capped, so 6000 seconds gives "100:00".
        holder.durationText.setText(String.format(Locale.ENGLISH, "%02d:%02d", TimeUnit.SECONDS.toMinutes(message.mediaDuration), TimeUnit.SECONDS.toSeconds(message.mediaDuration) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(message.mediaDuration))));
        holder.thumbnail.setOnLongClickListener(v -> {
            chatListener.setItemState(position, true);
            return true;
        });
        holder.thumbnail.setImageURI(Uri.EMPTY);
        // Incoming with an explicit target: not downloaded shows the base64 preview, status 2
        // hides the play overlay and shows progress, and any other status plays the local file.
        // Incoming without one loads the local file into the thumbnail before the same status
        // split.
        if (message.isIncoming()) {
            if (message.hasExplicitTarget) {
                if(!message.mediaDownloaded) {
                    loadBase64Image();
                } else if (message.status != 2){
                    loadVideo();
                } else {
                    holder.playVideoView.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.VISIBLE);
                }
            } else {

                holder.thumbnail.setVideo(Uri.parse("file://" + message.mediaUri));
                if (message.status != 2){
                    loadVideo();
                } else {
                    holder.playVideoView.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Non-incoming and not downloaded: a "stream" item with a mediaUri skips the download
            // state. It shows the play overlay and a preview made by replacing every ".mp4" in
            // mediaUri with ".jpeg", so "a/b.mp4" becomes "a/b.jpeg". Its play button goes to the
            // external player via openVideo. Otherwise the base64 preview shows until the download
            // completes, then loadVideo.
            if(!message.mediaDownloaded) {
                if(message.optionalText1 != null && message.optionalText1.equalsIgnoreCase("stream") && message.mediaUri!= null) {
                    holder.container.setVisibility(View.GONE);
                    holder.playVideoView.setVisibility(View.VISIBLE);
                    String thumbUrl = message.mediaUri.replace(".mp4", ".jpeg");
                    holder.thumbnail.setVideo(Uri.parse(thumbUrl));
                    if (message.hasExplicitTarget) {
                        User user = ChatDatabase.instance.getUserByNick(message.sender);
                        if(user != null && user.blocked) {
                            holder.thumbnail.setVisibility(View.INVISIBLE);
                        } else {
                            holder.thumbnail.setVisibility(View.VISIBLE);
                        }
                    }
                    holder.menuButton.setOnClickListener(v -> openVideo());
                } else {
                    loadBase64Image();
                }
            } else {
                loadVideo();
            }
        }

        if (holder.bubble != null) {
            if (message.isIncoming()) {
                holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getSentColorFilter());
            } else if (message.notice) {
                holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getNoticeColorFilter());
            } else {
                holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getReceivedColorFilter());
            }
        }

        if (holder.playButton != null) {
            holder.playButton.setFocusable(false);
        }

        if (holder.menuButton != null) {
            holder.menuButton.setFocusable(false);
        }

        bindStatus(position, itemView);
        return itemView;
    }

    /**
     * Binds an image (viewType 4) with the same reuse check as stickers; holders from either image
     * factory pass it, since no video fields are required. Incoming with an explicit target shows
     * the JPEG preview until downloaded, incoming status 2 shows the file with progress, and other
     * cases show the checked local file.
     */
    private View bindImage(int position, View view) {
        ChatMessage message = this.message;
        View itemView = view;
        if(view != null && view.getTag() != null) {
            holder = (ChatViewHolder) view.getTag();
            if (message.isIncoming() && (holder.date == null || holder.avatar == null|| holder.icon == null || holder.badge == null || holder.check == null || holder.thumb == null)) {
                itemView = createPlainImageView();
            } else if (!message.isIncoming() && (holder.subtitle == null || holder.container == null || holder.playButton == null)) {
                itemView = createPlainImageView();
            } else if((!message.isIncoming() && holder.root == null) || holder.bubble == null || holder.name == null || holder.title == null || holder.divider == null ||
                    holder.thumbnail == null || holder.time == null || holder.overlayView == null || holder.emptyView == null) {
                itemView = createPlainImageView();
            }
        } else {
            itemView = createPlainImageView();
        }
        holder.thumbnail.setOnLongClickListener(v -> {
            chatListener.setItemState(position, true);
            return true;
        });
        holder.thumbnail.setImageURI(Uri.EMPTY);
        if (message.isIncoming()) {
            if (message.hasExplicitTarget) {
                if(!message.mediaDownloaded) {
                    loadJpegImage();
                } else if (message.status != 2){
                    showFileImageChecked();
                } else {
                    showFileImage();
                }
            } else {
                if (message.status != 2) {
                    showFileImageChecked();
                } else {
                    showFileImage();
                }
            }
        } else {
            if(!message.mediaDownloaded) {
                loadJpegImage();
            } else {
                showFileImageChecked();
            }
        }

        if (holder.bubble != null) {
            if (message.isIncoming()) {
                holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getSentColorFilter());
            } else if (message.notice) {
                holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getNoticeColorFilter());
            } else {
                holder.bubble.getBackground().setColorFilter(ChatController.instance.settings.getReceivedColorFilter());
            }
        }

        if (holder.playButton != null) {
            holder.playButton.setFocusable(false);
        }

        bindStatus(position, itemView);
        return itemView;
    }

    /**
     * Inflates the image layout, choosing the channel variant for messages with an explicit
     * target, and also looks up the video views (info strip, duration, play overlay, play button).
     * Video binding depends on those fields.
     */
    public final View createImageView() {
        this.holder = new ChatViewHolder();
        View foo;
        ChatMessage message = this.message;
        if (message.isIncoming()) {
            if (message.hasExplicitTarget) {
                foo = ((Activity) context).getLayoutInflater().inflate(R.layout.channel_chat_item_sent_image, null);
            } else {
                foo = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_sent_image, null);
            }
            this.holder.date = foo.findViewById(R.id.txt_status);
            this.holder.avatar = foo.findViewById(R.id.icon_status_sending);
            this.holder.icon = foo.findViewById(R.id.icon_status_srv_rcv);
            this.holder.badge = foo.findViewById(R.id.icon_status_cli_rcv);
            this.holder.check = foo.findViewById(R.id.icon_status_read);
            this.holder.thumb = foo.findViewById(R.id.icon_failed);
        } else {
            if (message.hasExplicitTarget) {
                foo = ((Activity) context).getLayoutInflater().inflate(R.layout.channel_chat_item_image_received, null);
            } else {
                foo = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_image_received, null);
            }
            this.holder.subtitle = foo.findViewById(R.id.txt_name);
            this.holder.attachmentImage = foo.findViewById(R.id.img_admin_badge);
        }
        this.holder.container = foo.findViewById(R.id.download_view);
        this.holder.playButton = foo.findViewById(R.id.btn_download);
        this.holder.root = foo.findViewById(R.id.parent_chat_balloon);
        this.holder.bubble = foo.findViewById(R.id.chat_balloon);
        this.holder.name = foo.findViewById(R.id.txt_date);
        this.holder.title = foo.findViewById(R.id.date_header);
        this.holder.thumbnail = foo.findViewById(R.id.img_thumb);
        this.holder.divider = foo.findViewById(R.id.download_progress);
        this.holder.videoInfo = foo.findViewById(R.id.video_info);
        this.holder.durationText = foo.findViewById(R.id.txt_duration);
        this.holder.playVideoView = foo.findViewById(R.id.play_video_view);
        this.holder.menuButton = foo.findViewById(R.id.btn_play);
        this.holder.time = foo.findViewById(R.id.txt_message);
        this.holder.overlayView = foo.findViewById(R.id.selection_view);
        this.holder.emptyView = foo.findViewById(R.id.llab);
        foo.setTag(this.holder);
        return foo;
    }

    /**
     * Same layouts as createImageView but without the video lookups, so its holder leaves
     * videoInfo, durationText, playVideoView and menuButton null.
     */
    public final View createPlainImageView() {
        this.holder = new ChatViewHolder();
        View foo;
        ChatMessage message = this.message;
        if (message.isIncoming()) {
            if (message.hasExplicitTarget) {
                foo = ((Activity) context).getLayoutInflater().inflate(R.layout.channel_chat_item_sent_image, null);
            } else {
                foo = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_sent_image, null);
            }
            this.holder.date = foo.findViewById(R.id.txt_status);
            this.holder.avatar = foo.findViewById(R.id.icon_status_sending);
            this.holder.icon = foo.findViewById(R.id.icon_status_srv_rcv);
            this.holder.badge = foo.findViewById(R.id.icon_status_cli_rcv);
            this.holder.check = foo.findViewById(R.id.icon_status_read);
            this.holder.thumb = foo.findViewById(R.id.icon_failed);
        } else {
            if (message.hasExplicitTarget) {
                foo = ((Activity) context).getLayoutInflater().inflate(R.layout.channel_chat_item_image_received, null);
            } else {
                foo = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_image_received, null);
            }
            this.holder.subtitle = foo.findViewById(R.id.txt_name);
            this.holder.attachmentImage = foo.findViewById(R.id.img_admin_badge);
        }
        this.holder.container = foo.findViewById(R.id.download_view);
        this.holder.playButton = foo.findViewById(R.id.btn_download);
        this.holder.root = foo.findViewById(R.id.parent_chat_balloon);
        this.holder.bubble = foo.findViewById(R.id.chat_balloon);
        this.holder.name = foo.findViewById(R.id.txt_date);
        this.holder.title = foo.findViewById(R.id.date_header);
        this.holder.thumbnail = foo.findViewById(R.id.img_thumb);
        this.holder.divider = foo.findViewById(R.id.download_progress);
        this.holder.time = foo.findViewById(R.id.txt_message);
        this.holder.overlayView = foo.findViewById(R.id.selection_view);
        this.holder.emptyView = foo.findViewById(R.id.llab);
        foo.setTag(this.holder);
        return foo;
    }

    /**
     * Hands the message to ChatController.handleIncomingItem, then swaps the download button for
     * the progress view on the holder from the latest bind.
     */
    public final void startDownload() {
        ChatController.instance.handleIncomingItem(message);

        try {
            holder.playButton.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            // the views may not be bound
        }
    }

    /**
     * Same as startDownload, but does nothing, not even the view swap, when the sender is a
     * blocked user.
     */
    public final void startDownloadIfAllowed() {
        ChatMessage message = this.message;
        User user = ChatDatabase.instance.getUserByNick(message.sender);
        if(user != null && user.blocked) {
            return;
        }
        ChatController.instance.handleIncomingItem(message);

        try {
            holder.playButton.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            // the views may not be bound
        }
    }

    /**
     * Same steps as startDownload; the sticker button is wired to it.
     */
    public final void restartDownload() {
        ChatController.instance.handleIncomingItem(message);

        try {
            holder.playButton.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            // the views may not be bound
        }
    }

    /**
     * Same steps as startDownload; the video preview button is wired to it.
     */
    public final void resumeDownload() {
        ChatController.instance.handleIncomingItem(message);

        try {
            holder.playButton.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            // the views may not be bound
        }
    }

    /**
     * Payload object for the structured types: input choice and link have their own builders. Any
     * other viewType, proposal in practice, gets name from text, href, price and image from
     * mediaThumbUri.
     */
    public final JSONObject buildPayload() throws JSONException {
        ChatMessage message = this.message;
        JSONObject foo;
        switch (viewType) {
            case 5:
                foo = buildInputPayload();
                break;
            case 6:
                foo = buildLinkPayload();
                break;
            default:
                foo = new JSONObject();
                foo.put("name", message.text);
                foo.put("href", message.proposalHref);
                foo.put("price", message.proposalPrice);
                foo.put("image", message.mediaThumbUri);
                break;
        }

        return foo;
    }

    /**
     * Input-choice payload. "body" holds optionalText1, parsed as a JSON array when mediaType is
     * 10 (for example "[1,2]" becomes [1,2]) and kept as a string otherwise. "context" is
     * optionalText3 parsed as a JSON object. Null sources leave their key out, and unparsable JSON
     * throws JSONException.
     */
    private JSONObject buildInputPayload() throws JSONException {
        ChatMessage message = this.message;
        JSONObject json = new JSONObject();

        if (message.optionalText1 != null) {
            json.put("body", (message.mediaType == 10 ? new JSONArray(message.optionalText1) : message.optionalText1));
        }

        if (message.optionalText3 != null) {
            json.put("context", new JSONObject(message.optionalText3));
        }

        return json;
    }

    /**
     * Link payload. image and description become "" when null, so those keys are always present.
     * title, name, href and text are put as they are, and org.json drops a key whose value is
     * null.
     */
    private JSONObject buildLinkPayload() throws JSONException {
        ChatMessage message = this.message;
        JSONObject json = new JSONObject();

        if (message.mediaThumbUri != null) {
            json.put("image", message.mediaThumbUri);
        } else {
            json.put("image", "");
        }

        if (message.optionalText2 != null) {
            json.put("description", message.optionalText2);
        } else {
            json.put("description", "");
        }

        json.put("title", message.optionalText1);
        json.put("name", message.optionalText3);
        json.put("href", message.optionalText4);
        json.put("text", message.text);

        return json;
    }

    /**
     * Opens the local file through a FileProvider content URI. The authority string must match the
     * provider declared for the app, and the file must lie under its configured paths, or
     * getUriForFile throws. mediaUri must be non-null, since new File runs outside the try. The
     * read grant lets the viewer app open the URI, and NO_HISTORY keeps it off the back stack.
     */
    public final void openPdf() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        final File file = new File(message.mediaUri);
        Uri uri = FileProvider.getUriForFile(context, "tv.ip.box.fileprovider", file);
        intent.setDataAndType(uri, "application/pdf");
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_ACTIVITY_NO_HISTORY);

        try {
            context.startActivity(intent);
        } catch (Exception e) {
            String url = "https://play.google.com/store/search?q=pdf%20viewer";

            TextView customMessage = new TextView(context);
            SpannableString string = new SpannableString("Instale um aplicativo visualizador de pdf para abrir o documento. " + url);
            Linkify.addLinks(string, Linkify.WEB_URLS);

            customMessage.setText(string);
            customMessage.setMovementMethod(LinkMovementMethod.getInstance());

            LinearLayout container = new LinearLayout(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            int margin = (int)(16 * context.getResources().getDisplayMetrics().density);
            params.setMargins(margin, margin, margin, margin);
            container.addView(customMessage, params);

            new AlertDialog.Builder(context)
                    .setTitle("Visualizador de PDF não encontrado")
                    .setView(container)
                    .setPositiveButton("Fechar", (dialog, which) -> dialog.dismiss())
                    .show();
        }
    }

    /**
     * Opens the in-app viewer with the local path, the online URL and a name, which falls back to
     * the sender when fileId is null.
     */
    public final void openImageViewer(){
        Intent intent = new Intent(context, MyImageViewActivity.class);
        intent.putExtra("IMAGE_FILE_URI", message.mediaUri);
        intent.putExtra("IMAGE_FILE_URL", message.mediaOnlineUrl);
        intent.putExtra("FILE_NAME", message.fileId != null ? message.fileId : message.sender);
        context.startActivity(intent);
    }

    /**
     * Acts only on a two-number parse of message.text. The geo query lists the second number
     * first: "location=10:20" becomes "geo:0,0?q=20.0,10.0". setPackage restricts the intent to
     * one specific maps app package.
     */
    public final void openMap() {
        double[] pos = parseLocation(message.text);
        if (pos.length == 2) {
            Uri mapUri = Uri.parse("geo:0,0?q=" + pos[1] + "," + pos[0]);
            Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
            mapIntent.setPackage("com.google.android.apps.maps");
            context.startActivity(mapIntent);
        }
    }

    public final void openVideoViewer(){
        User user = ChatDatabase.instance.getUserByNick(message.sender);
        if(user != null && user.blocked) {
            return;
        }
        Intent intent = new Intent(context, MyImageViewActivity.class);
        intent.putExtra("IMAGE_FILE_URI", message.mediaUri);
        intent.putExtra("IMAGE_FILE_URL", message.mediaOnlineUrl);
        intent.putExtra("FILE_NAME", message.fileId != null ? message.fileId : message.sender);
        intent.putExtra("mime", "video/*");
        context.startActivity(intent);
    }
}
