/*
 * Renders a chat message that carries a document and builds the text and JSON payloads used to
 * send it. getView reuses a tagged row or inflates one through createView. It then sets the
 * download and progress controls from whether the message is outgoing, still sending, or already
 * downloaded, and wires the click handlers. Both tap routes first go through requestPermission.
 * The two listener fields then either call downLoadMedia to fetch the file or call openDocument to
 * hand the local file to an outside viewer. The inherited holder field ties these steps together:
 * getView or createView sets it, and downLoadMedia later changes the views of whichever row it
 * points at.
 */
package tv.ip.my.model.chatAttachments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Build.VERSION;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.R;
import tv.ip.my.controller.AppController;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ChatViewHolder;
import tv.ip.my.model.IChatFragment;
import tv.ip.my.util.FileUtils;
import tv.ip.my.util.NotificationParams;
import tv.ip.permission.PermissionListener;

public class DocumentChatAttachment extends ChatAttachment {

    public DocumentChatAttachment(Context context, IChatFragment chatFragment, ChatMessage chatMessage) {
        super(context, chatFragment, chatMessage);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A recycled row is reused only when it carries a holder tag, and createView always sets
        // one. Any other row, or a null convertView, is inflated fresh.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ChatViewHolder) convertView.getTag();
            if (AppController.DEBUG) {
                Log.d("CHATREFACTORLOG", "DocumentChatAttachment: getTag()");
            }
        } else {
            convertView = createView();
            if (AppController.DEBUG) {
                Log.d("CHATREFACTORLOG", "DocumentChatAttachment: createView()");
            }
        }

        // The size text is set on every bind because a recycled row still shows the previous
        // message's size.
        holder.txtSize.setText(FileUtils.getReadableFileSize(this.chatMessage.getMediaSize()));
        // Outgoing messages and downloaded incoming ones are handled as having a local file, so
        // the icon opens it. Any other message gets the download controls instead.
        if (chatMessage.isMyMessage() || chatMessage.wasDownloaded()) {
            // An outgoing message whose status equals the SENDING ordinal is still uploading. The
            // download area stays visible, but it shows only the progress indicator and not the
            // button. Each view is null-checked before use.
            if (chatMessage.isMyMessage() && chatMessage.getStatus() == NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SENDING.ordinal()) {
                if (holder.viewDownloadButtons != null) ((View) holder.viewDownloadButtons).setVisibility(View.VISIBLE);
                if (holder.btnDownload != null) holder.btnDownload.setVisibility(View.GONE);
                if (holder.downloadProgress != null) holder.downloadProgress.setVisibility(View.VISIBLE);
            } else {
                if (holder.viewDownloadButtons != null) ((View) holder.viewDownloadButtons).setVisibility(View.GONE);
                if (holder.btnDownload != null) holder.btnDownload.setVisibility(View.GONE);
                if (holder.downloadProgress != null) holder.downloadProgress.setVisibility(View.GONE);
            }
            // A new listener is attached on every bind, so a recycled row never keeps the previous
            // message's open action.
            holder.viewIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // From JELLY_BEAN on, READ_EXTERNAL_STORAGE is requested first, and the file
                    // opens only when mOpenPermissionListener hears the permission was granted.
                    // Older releases open the file directly.
                    if (VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        requestPermission(mOpenPermissionListener, Manifest.permission.READ_EXTERNAL_STORAGE);
                    } else {
                        openDocument();
                    }
                }
            });
            // The long press uses the list position captured when this row was bound, so it
            // selects the message shown here.
            holder.viewIcon.setOnLongClickListener(new OnLongClickListener() {
                public boolean onLongClick(View view) {
                    // Returning true consumes the long click after the message is selected.
                    chatFragment.selectMessage(position, true);
                    return true;
                }
            });
        } else {
            ((View) holder.viewDownloadButtons).setVisibility(View.VISIBLE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.btnDownload.setVisibility(View.VISIBLE);
            // Removing the icon's listener stops a recycled row from trying to open a file that
            // has not been downloaded yet.
            holder.viewIcon.setOnClickListener(null);

            // If a download for this message's seq is already running, progress is shown instead
            // of the button, so no second download can be started from this row.
            boolean downloadingFile = AppController.getInstance().isDownloadingMedia(this.chatMessage.getSeq());
            if (downloadingFile) {
                holder.btnDownload.setVisibility(View.GONE);
                holder.downloadProgress.setVisibility(View.VISIBLE);
            } else {
                holder.btnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                            // The download starts only after WRITE_EXTERNAL_STORAGE is granted,
                            // when mWriteStoragePermissionListener calls downLoadMedia.
                            requestPermission(mWriteStoragePermissionListener, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                    }
                });
            }
        }
        // Only incoming bubbles are tinted here, with the notice filter or the default filter from
        // app settings. Outgoing bubbles keep the background from their layout.
        if (! chatMessage.isMyMessage() && null != holder.chatBalloon && null != holder.parentChatBalloon) {
            if (chatMessage.isNotice()) {
                holder.chatBalloon.getBackground().setColorFilter(AppController.getInstance().getAppSettings().getNoticeBubbleColorFilter());
            } else {
                holder.chatBalloon.getBackground().setColorFilter(AppController.getInstance().getAppSettings().getDefaultBubbleColorFilter());
            }
        }
        // The download button is made non-focusable so it does not take focus away from the list
        // row that contains it.
        if (null != holder.btnDownload) {
            holder.btnDownload.setFocusable(false);
        }
        // The base class finishes the row, and its return value is the view the list displays.
        return addCommonViewBehaviour(position, convertView, parent);
    }

    @Override
    public String getIrmMessage() {
        // The text form is the prefix followed by the online URL. For example, a URL u gives
        // "document= u".
        return String.format("document= %s", chatMessage.getMediaOnlineUrl());
    }

    @Override
    public JSONObject getServiceMessage() throws JSONException {
        // The document is sent as a text-type message whose text is the getIrmMessage string. It
        // also carries the controller's current time and the message's file id.
        JSONObject message = new JSONObject();
        message.put("type", "text");
        message.put("sent", AppController.getInstance().getCurrentTimeMillis());
        message.put("text", getIrmMessage());
        message.put("file_id", this.chatMessage.getFileId());
        // The recipient goes under target_group for group messages and under target otherwise,
        // never under both keys.
        if( this.chatMessage.isGroupMessage() ){
            message.put("target_group", this.chatMessage.getTargetUser());
        }else{
            message.put("target", this.chatMessage.getTargetUser());
        }
        // read_once is set to true in every payload built here.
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
        // A click on the whole row follows the same split as the per-view listeners. An incoming
        // document that has not been downloaded asks for write permission in order to download.
        // Every other case takes the open route.
        if (! chatMessage.isMyMessage() && ! chatMessage.wasDownloaded()) {
            requestPermission(mWriteStoragePermissionListener, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            if (VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                requestPermission(mOpenPermissionListener, Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                openDocument();
            }
        }
    }

    /**
     * The local path becomes a content URI through FileProvider. The authority string must match a
     * provider declared by the app whose paths cover this file.
     */
    private void openDocument() {
        Intent pdfViewIntent = new Intent(Intent.ACTION_VIEW);
        // The MIME type is fixed to application/pdf, whatever the file actually holds.
        pdfViewIntent.setDataAndType(FileProvider.getUriForFile(this.context, "tv.ip.box.fileprovider", new File(chatMessage.getMediaUri())), "application/pdf");
        // The read-grant flag lets the outside viewer read the content URI. NO_HISTORY keeps that
        // viewer out of the back stack once the user leaves it.
        pdfViewIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NO_HISTORY);
        try {
            context.startActivity(pdfViewIntent);
        } catch (Exception e) {
            TextView txt = new TextView(this.context);
            SpannableString s = new SpannableString("Instale um aplicativo visualizador de pdf para abrir o documento. https://play.google.com/store/search?q=pdf%20viewer");
            // Linkify turns the URL inside the message into a link span, and LinkMovementMethod
            // makes that span respond to taps.
            Linkify.addLinks(s, Linkify.WEB_URLS);
            txt.setText(s);
            txt.setMovementMethod(LinkMovementMethod.getInstance());
            LinearLayout container = new LinearLayout(this.context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // A 16dp margin is converted to pixels. At a density of 2.0 this gives 32 px on every
            // side.
            int padding = (int) (this.context.getResources().getDisplayMetrics().density * 16);
            params.setMargins(padding, padding, padding, padding);
            container.addView(txt, params);

            // The dialog's only button just dismisses it.
            new AlertDialog.Builder(this.context)
                    .setTitle("Visualizador de PDF não encontrado")
                    .setView(container)
                    .setPositiveButton("Fechar", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    public static String getLocalizedName(Context context) {
        // Returns a plain-text label made of a fixed Unicode character (written as a surrogate
        // pair), a space, and the localized resource string. getNotificationText uses this label.
        return "\uD83D\uDCC4 " + context.getString(R.string.notification_document);
    }

    public static SpannableString getLocalizedNameSpan(Context context) {
        // The text starts with two spaces. The span over [0,1) replaces only the first space with
        // the icon, and the second space stays as the gap before the label. For a label "Doc", the
        // text is "  Doc".
        String text = "  " + context.getString(R.string.notification_document);
        SpannableString s = new SpannableString(text);

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_notification_document_16dp);
        // Bounds must be set, or ImageSpan draws the drawable at zero size. ALIGN_BOTTOM lines the
        // icon up with the bottom of the text line.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
        s.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        return s;
    }

    /**
     * Chooses the sent or received file layout by message direction and caches its views in a new
     * holder, stored as the row's tag so getView can reuse it. The context must be an Activity,
     * because the inflater is taken from that cast.
     */
    private View createView() {
        holder = new ChatViewHolder();
        View convertView;
        if (this.chatMessage.isMyMessage()) {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_file_sent, null);
            holder.txtStatus = (TextView) convertView.findViewById(R.id.txt_status);
            holder.imgSending = (ImageView) convertView.findViewById(R.id.icon_status_sending);
            holder.imgSrvReceived = (ImageView) convertView.findViewById(R.id.icon_status_srv_rcv);
            holder.imgCliReceived = (ImageView) convertView.findViewById(R.id.icon_status_cli_rcv);
            holder.imgRead = (ImageView) convertView.findViewById(R.id.icon_status_read);
            holder.imgFailed = (ImageView) convertView.findViewById(R.id.icon_failed);
            // In the sent layout, progress lives under upload_progress. If that lookup finds
            // nothing, the fallback below tries download_progress.
            holder.downloadProgress = convertView.findViewById(R.id.upload_progress);
        } else {
            convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_file_received, null);
            holder.txtName = (TextView) convertView.findViewById(R.id.txt_name);
            holder.downloadProgress = convertView.findViewById(R.id.download_progress);
        }
        holder.txtTime = (TextView) convertView.findViewById(R.id.txt_date);
        holder.txtDateHeader = (TextView) convertView.findViewById(R.id.date_header);
        holder.viewDownloadButtons = convertView.findViewById(R.id.download_view);
        holder.btnDownload = (ImageButton) convertView.findViewById(R.id.btn_download);
        if (holder.downloadProgress == null) holder.downloadProgress = convertView.findViewById(R.id.download_progress);
        holder.txtSize = (TextView) convertView.findViewById(R.id.txt_file_size);
        holder.parentChatBalloon = convertView.findViewById(R.id.parent_chat_balloon);
        // The bubble view is used both as the clickable icon and as the balloon that gets tinted.
        holder.viewIcon = holder.chatBalloon = (ChatBubbleView) convertView.findViewById(R.id.chat_balloon);
        holder.txtMessage = (TextView) convertView.findViewById(R.id.txt_message);
        holder.selectionView = convertView.findViewById(R.id.selection_view);
        holder.rootView = convertView.findViewById(R.id.llab);
        convertView.setTag(holder);
        return convertView;
    }

    private void downLoadMedia(){
        // The controller starts the download. Any exception while swapping the button for progress
        // is ignored, so a missing view on the current holder does not stop the call.
        AppController.getInstance().downloadMedia(this.chatMessage);
        try {
            holder.btnDownload.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    /**
     * On grant, downLoadMedia runs. A denial leaves the row unchanged.
     */
    private PermissionListener mWriteStoragePermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            downLoadMedia();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

        }
    };
    /**
     * On grant, openDocument runs. A denial does nothing.
     */
    private PermissionListener mOpenPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            openDocument();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedPermissions) {

        }
    };

}
