/*
 * Renders a chat message that carries an image and builds the payloads used to send it. getView
 * reuses a tagged row only if its holder has every view this message's direction needs; otherwise
 * it inflates a new row through createView. It then picks one of three states: uploading, needing
 * download, or downloaded. The matching setup method sets the thumbnail, the progress view and the
 * click handling. Downloading and opening both pass through requestPermission:
 * mDownloadPermissionListener calls downLoadMedia, and mOpenPermissionListener starts
 * MyImageViewActivity on the local path. The inherited holder field links these steps, so each
 * setup method and downLoadMedia act on the row that was bound last.
 */
package tv.ip.my.model.chatAttachments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Build.VERSION;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.R;
import tv.ip.my.activities.MyImageViewActivity;
import tv.ip.my.controller.AppController;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ChatViewHolder;
import tv.ip.my.model.IChatFragment;
import tv.ip.my.util.NotificationParams;
import tv.ip.permission.PermissionListener;

public class ImageChatAttachment extends ChatAttachment {

    public ImageChatAttachment(Context context, IChatFragment chatFragment, ChatMessage chatMessage) {
        super(context, chatFragment,chatMessage);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView != null && convertView.getTag() != null) {
            holder = (ChatViewHolder) convertView.getTag();
            if (AppController.DEBUG) {
                Log.d("CHATREFACTORLOG", "ImageChatAttachment: getTag()");
            }
            // Each branch below rebuilds the row when the recycled holder lacks a view this
            // message needs. Outgoing messages need the status icons; incoming messages need the
            // name and download controls; every message needs the shared views, and
            // parentChatBalloon is required only for incoming messages. For example, a row built
            // for a received message has a null txtStatus, so reusing it for an outgoing message
            // re-inflates it.
            if( null == holder) {
                convertView = createView();
            } else if( chatMessage.isMyMessage() && (
                        null == holder.txtStatus ||
                        null == holder.imgSending ||
                        null == holder.imgSrvReceived || 
                        null == holder.imgCliReceived || 
                        null == holder.imgRead || 
                        null == holder.imgFailed) ){
                convertView = createView();
            } else if (! chatMessage.isMyMessage() && (
                        null == holder.txtName || 
                        null == holder.viewDownloadButtons ||
                        null == holder.btnDownload)){
                convertView = createView();
            } else if ((! chatMessage.isMyMessage() && 
                            null == holder.parentChatBalloon ) ||
                        null == holder.chatBalloon ||
                        null == holder.txtTime || 
                        null == holder.txtDateHeader || 
                        null == holder.downloadProgress || 
                        null == holder.thumb || 
                        null == holder.txtMessage ||
                        null == holder.selectionView ||
                        null == holder.rootView){
                convertView = createView();
            } 
        } else {
            convertView = createView();
            if (AppController.DEBUG) {
                Log.d("CHATREFACTORLOG", "ImageChatAttachment: createView()");
            }
        }
        // Long press selects the message through the fragment. Returning false leaves the long
        // click unconsumed, so other handlers can still react to it.
        holder.thumb.setOnLongClickListener(new OnLongClickListener() {
            public boolean onLongClick(View view) {
                chatFragment.selectMessage(position, true);
                return false;
            }
        });
        // The thumbnail is reset first so that no recycled image remains before the chosen state
        // sets its own.
        holder.thumb.setImageURI(Uri.EMPTY);
        // Outgoing channel messages check for a local copy first. Without one they get the
        // download view; with one they get the uploading view while SENDING and the downloaded
        // view otherwise. Other outgoing messages never get the download view. Incoming messages
        // depend only on wasDownloaded.
        if (chatMessage.isMyMessage()) {
            if (this.chatMessage.isChannelMessage()) {
                if (chatMessage.wasDownloaded()) {
                    if (chatMessage.getStatus() == NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SENDING.ordinal()) {
                        setupUploadingView();
                    } else {
                        setupWasDownloadedView();
                    }
                } else {
                    setupNeedDownloadView();
                }
            } else {
                if (chatMessage.getStatus() == NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SENDING.ordinal()) {
                    setupUploadingView();
                } else {
                    setupWasDownloadedView();
                }
            }
        } else {
            if (chatMessage.wasDownloaded()) {
                setupWasDownloadedView();
            } else {
                setupNeedDownloadView();
            }
        }

        // As with other attachments, only incoming bubbles get the notice filter or the default
        // filter.
        if (! chatMessage.isMyMessage() && null != holder.chatBalloon && null != holder.parentChatBalloon) {
            if (chatMessage.isNotice()) {
                holder.chatBalloon.getBackground().setColorFilter(AppController.getInstance().getAppSettings().getNoticeBubbleColorFilter());
            } else {
                holder.chatBalloon.getBackground().setColorFilter(AppController.getInstance().getAppSettings().getDefaultBubbleColorFilter());
            }
        }
        // Keeps the download button from taking focus away from the list row.
        if (null != holder.btnDownload) {
            holder.btnDownload.setFocusable(false);
        }
        return addCommonViewBehaviour(position, convertView, parent);
    }

    private void setupUploadingView() {
        // The uploading state shows the local file as the thumbnail with progress visible. Only
        // these two views are set; the download controls and listeners keep whatever the holder
        // already had.
        holder.thumb.setImageURI(Uri.parse("file://" + this.chatMessage.getMediaUri()));
        holder.downloadProgress.setVisibility(View.VISIBLE);
    }

    private void setupNeedDownloadView() {
        if (holder.viewDownloadButtons != null) ((View) holder.viewDownloadButtons).setVisibility(View.VISIBLE);
        if (holder.btnDownload != null) holder.btnDownload.setVisibility(View.VISIBLE);
        holder.downloadProgress.setVisibility(View.GONE);
        // Before download, the thumbnail is built as a data URI from the message's thumb string,
        // which must be base64 JPEG data to decode.
        holder.thumb.setImageURI(Uri.parse("data:image/jpeg;base64," + this.chatMessage.getMediaThumbUri()));
        // The thumbnail gets no click action until the full image is on disk.
        holder.thumb.setOnClickListener(null);

        // A download already running for this seq shows progress in place of the button, so a
        // second download cannot start from it.
        boolean downloadingFile = AppController.getInstance().isDownloadingMedia(this.chatMessage.getSeq());
        if (downloadingFile) {
            holder.btnDownload.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.VISIBLE);
        } else {
            holder.btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // From JELLY_BEAN on, read and write storage are requested together; before
                    // that, only write is requested. Either way, mDownloadPermissionListener runs
                    // downLoadMedia once the permission is granted.
                    if (VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        requestPermission(mDownloadPermissionListener, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    } else {
                        requestPermission(mDownloadPermissionListener, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
            });
        }
    }

    private void setupWasDownloadedView() {
        if (holder.viewDownloadButtons != null) ((View) holder.viewDownloadButtons).setVisibility(View.GONE);
        holder.thumb.setImageURI(Uri.parse("file://" + this.chatMessage.getMediaUri()));
        holder.downloadProgress.setVisibility(View.GONE);
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From JELLY_BEAN on, read permission is requested first and openImage runs from
                // mOpenPermissionListener. Older releases open the image at once.
                if (VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    requestPermission(mOpenPermissionListener, Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    openImage();
                }
            }
        });
    }

    private void downLoadMedia(){
        // The controller starts the download. The button-to-progress swap is inside a catch that
        // ignores any failure.
        AppController.getInstance().downloadMedia(this.chatMessage);
        try {
            holder.btnDownload.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    @Override
    public String getIrmMessage() {
        // The text form is the prefix followed by the online URL. For example, a URL u gives
        // "image= u".
        return String.format("image= %s", chatMessage.getMediaOnlineUrl());
    }

    @Override
    public JSONObject getServiceMessage() throws JSONException {
        // This payload has the same keys as the document payload; only the text from getIrmMessage
        // differs. The recipient key is target_group or target, and read_once is always true.
        JSONObject message = new JSONObject();
        message.put("type", "text");
        message.put("sent", AppController.getInstance().getCurrentTimeMillis());
        message.put("text", getIrmMessage());
        message.put("file_id", this.chatMessage.getFileId());
        if( this.chatMessage.isGroupMessage() ){
            message.put("target_group", this.chatMessage.getTargetUser());
        }else{
            message.put("target", this.chatMessage.getTargetUser());
        }
        message.put("read_once", true);
        return message;
    }

    @Override
    public String getNotificationText() {
        return getLocalizedName(this.context);
    }

    @Override
    public boolean isUploadRequired() {
        return true;
    }

    @Override
    public void onClick(View view) {
        // For an incoming image not yet downloaded, a row click does nothing while a download for
        // its seq is running. Otherwise it requests write permission only, on every release. All
        // other cases take the open route.
        if (! chatMessage.isMyMessage() && ! chatMessage.wasDownloaded()) {
            boolean downloadingFile = AppController.getInstance().isDownloadingMedia(this.chatMessage.getSeq());
            if (! downloadingFile) {
                requestPermission(mDownloadPermissionListener, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        } else {
            if (VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                requestPermission(mOpenPermissionListener, Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                openImage();
            }
        }
    }

    private void openImage() {
        // The local path is passed as a string extra under IMAGE_FILE_URI, so the viewer activity
        // must read that same key.
        Intent intent = new Intent(this.context, MyImageViewActivity.class);
        intent.putExtra("IMAGE_FILE_URI", chatMessage.getMediaUri());
        this.context.startActivity(intent);
    }

    public static String getLocalizedName(Context context) {
        // Returns a fixed Unicode character (written as a surrogate pair), a space and the
        // localized image string. getNotificationText uses this label.
        return "\uD83D\uDCF7 " + context.getString(R.string.notification_image);
    }

    public static SpannableString getLocalizedNameSpan(Context context) {
        // The text starts with two spaces. The icon span covers only index 0, so for a label "Pic"
        // the text "  Pic" shows the icon, a space, then the label.
        String text = "  " + context.getString(R.string.notification_image);
        SpannableString s = new SpannableString(text);

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_notification_image_16dp);
        // Bounds must be set before the drawable goes into ImageSpan, or it draws at zero size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        s.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return s;
    }

    private View createView() {
        // Picks one of four layouts by direction and by whether the message is a channel message.
        // Status icons are looked up only for outgoing rows and the name only for incoming rows.
        // The context must be an Activity, because of the cast.
        holder = new ChatViewHolder();
        View convertView;
        if (this.chatMessage.isMyMessage()) {
            if (this.chatMessage.isChannelMessage()) {
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.channel_chat_item_sent_image, null);
            } else {
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_sent_image, null);
            }
            holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
            holder.imgSending = (ImageView) convertView.findViewById(R.id.icon_status_sending);
            holder.imgSrvReceived = (ImageView) convertView.findViewById(R.id.icon_status_srv_rcv);
            holder.imgCliReceived = (ImageView) convertView.findViewById(R.id.icon_status_cli_rcv);
            holder.imgRead = (ImageView) convertView.findViewById(R.id.icon_status_read);
            holder.imgFailed = (ImageView) convertView.findViewById(R.id.icon_failed);
        } else {
            if (this.chatMessage.isChannelMessage()) {
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.channel_chat_item_image_received, null);
            } else {
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_image_received, null);
            }
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
        }
        // The shared views are looked up in every layout. Any view a layout lacks stays null, and
        // the checks in getView catch that when the row is reused.
        holder.viewDownloadButtons = convertView.findViewById(R.id.download_view);
        holder.btnDownload = (ImageButton) convertView.findViewById(R.id.btn_download);
        holder.parentChatBalloon = convertView.findViewById(R.id.parent_chat_balloon);
        holder.chatBalloon = (ChatBubbleView) convertView.findViewById(R.id.chat_balloon);
        holder.txtTime = (TextView) convertView.findViewById(R.id.txt_date);
        holder.txtDateHeader = (TextView) convertView.findViewById(R.id.date_header);
        holder.thumb = (SimpleDraweeView) convertView.findViewById(R.id.img_thumb);
        holder.downloadProgress = convertView.findViewById(R.id.download_progress);
        holder.txtMessage = (TextView) convertView.findViewById(R.id.txt_message);
        holder.selectionView = convertView.findViewById(R.id.selection_view);
        holder.rootView = convertView.findViewById(R.id.llab);
        // The holder is stored as the tag so that getView can find it again on recycling.
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * On grant, downLoadMedia runs. A denial leaves the row unchanged.
     */
    private PermissionListener mDownloadPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            downLoadMedia();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

        }
    };
    /**
     * On grant, openImage runs. A denial does nothing.
     */
    private PermissionListener mOpenPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            openImage();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

        }
    };
}
