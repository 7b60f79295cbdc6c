/*
 * Renders a video message as a chat-list row and handles taps on it. The row can be in one of four
 * states: uploading, downloaded, streamable, or not yet downloaded. getView reuses a recycled row
 * or inflates one through createView, which fills the shared holder; the setup methods then change
 * which parts of that holder are visible, so they must run only after getView has set holder.
 * Playing and downloading go through requestPermission with one of two listeners, which call
 * openVideo or downLoadMedia once permission is granted. The class also builds the outgoing text
 * and JSON payload for a video and the localized labels used in notifications.
 */
package tv.ip.my.model.chatAttachments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.R;
import tv.ip.my.activities.MyImageViewActivity;
import tv.ip.my.controller.AppController;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ChatViewHolder;
import tv.ip.my.model.IChatFragment;
import tv.ip.my.util.AppImageView;
import tv.ip.my.util.NotificationParams;
import tv.ip.permission.PermissionListener;

public class VideoChatAttachment extends ChatAttachment {


    /**
     * Used by the download button and by row taps on an undownloaded video; once write access is
     * granted it starts the download and swaps the button for the progress indicator.
     */
    private PermissionListener mDownloadPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            downLoadMedia();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> permissions) {

        }
    };

    /**
     * Used by the play button and by row taps once read access is granted; below JELLY_BEAN those
     * callers skip the request and call openVideo directly.
     */
    private PermissionListener mOpenVideoPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            openVideo();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> permissions) {

        }
    };

    public VideoChatAttachment(Context context, IChatFragment chatFragment, ChatMessage chatMessage) {
        super(context, chatFragment, chatMessage);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        // A recycled row is kept only if its tag holds a holder with every view this message's
        // direction needs. A row inflated for the other direction lacks some views, e.g. a
        // received row has no txtStatus, and in that case a fresh row is inflated instead.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ChatViewHolder) convertView.getTag();
            if (AppController.DEBUG) Log.d("CHATREFACTORLOG", "VideoChatAttachment: getTag()");

            if (holder == null)
                convertView = createView();

            else if (chatMessage.isMyMessage() && (holder.txtStatus == null ||
                    holder.imgSending == null ||
                    holder.imgSrvReceived == null ||
                    holder.imgCliReceived == null ||
                    holder.imgRead == null ||
                    holder.imgFailed == null))

                convertView = createView();

            else if (!chatMessage.isMyMessage() && (holder.txtName == null ||
                    holder.viewDownloadButtons == null ||
                    holder.btnDownload == null))

                convertView = createView();

            else if (!chatMessage.isMyMessage() && holder.parentChatBalloon == null ||
                    holder.chatBalloon == null ||
                    holder.txtTime == null ||
                    holder.txtDateHeader == null ||
                    holder.downloadProgress == null ||
                    holder.thumb == null ||
                    holder.videoInfo == null ||
                    holder.duration == null ||
                    holder.videoPlayView == null ||
                    holder.btnPlay == null ||
                    holder.txtMessage == null ||
                    holder.selectionView == null ||
                    holder.rootView == null)

                convertView = createView();


        } else {
            // A row with no tag was not built by createView, so its views cannot be looked up
            // through a holder.
            convertView = createView();
            if (AppController.DEBUG) Log.d("CHATREFACTORLOG", "VideoChatAttachment: createView()");

        }

        holder.videoInfo.setVisibility(View.VISIBLE);
        // Formats whole seconds as minutes and remaining seconds, e.g. 125 gives 2 minutes and 125
        // - 120 = 5 seconds, shown as "02:05". Past 99 minutes the minutes field widens, e.g. 6000
        // gives "100:00".
        holder.duration.setText(String.format(Locale.ENGLISH, "%02d:%02d",
                TimeUnit.SECONDS.toMinutes(chatMessage.getMediaDuration()),
                TimeUnit.SECONDS.toSeconds(chatMessage.getMediaDuration()) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(chatMessage.getMediaDuration()))));

        holder.thumb.setOnLongClickListener(new View.OnLongClickListener() {
            // Returning false leaves the long click unconsumed after the row is selected.
            public boolean onLongClick(View v) {
                chatFragment.selectMessage(position, true);
                return false;
            }
        });
        if (chatMessage.isMyMessage()) {

            // verify it was the current user who sent the message
            if (chatMessage.isChannelMessage()) {
                if (chatMessage.wasDownloaded()) {
                    if (chatMessage.getStatus() ==
                            NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SENDING.ordinal()) {
                        setupUploadingView();
                    } else {
                        setupDownloadedView();
                    }
                } else {
                    setupDownloadView();
                }
            } else {
                // A direct message sent by this user has a local file, so the thumbnail is read
                // from its path and only the upload or play state is shown.
                holder.thumb.setImageURI(Uri.parse("file://" + chatMessage.getMediaUri()));
                if (chatMessage.getStatus() ==
                        NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SENDING.ordinal()) {
                    setupUploadingView();
                } else {
                    setupDownloadedView();
                }
            }

        } else {
            if (chatMessage.wasDownloaded()) {
                setupDownloadedView();
            } else {
                // A video marked "stream" with a URI is played from that URI without downloading,
                // so the download buttons are hidden.
                if (chatMessage.getOptionalText1() != null && chatMessage.getOptionalText1().equalsIgnoreCase("stream") && chatMessage.getMediaUri() != null) {
                    holder.viewDownloadButtons.setVisibility(View.GONE);
                    holder.videoPlayView.setVisibility(View.VISIBLE);

                    // The thumbnail sits beside the video with a different extension, e.g.
                    // ".../clip.mp4" becomes ".../clip.jpeg"; a URI without ".mp4" is used
                    // unchanged.
                    String thumbUri = chatMessage.getMediaUri().replace(".mp4", ".jpeg");

                    holder.thumb.setImageURI(Uri.parse(thumbUri));

                    holder.btnPlay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openVideoStream();
                        }
                    });
                } else {
                    setupDownloadView();
                }
            }
        }

        // Only received rows get a bubble tint, which differs for notices.
        if (!chatMessage.isMyMessage() && holder.chatBalloon != null && holder.parentChatBalloon != null) {
            if (chatMessage.isNotice()) {
                holder.chatBalloon.getBackground().setColorFilter(AppController.getInstance().getAppSettings().getNoticeBubbleColorFilter());
            } else {
                holder.chatBalloon.getBackground().setColorFilter(AppController.getInstance().getAppSettings().getDefaultBubbleColorFilter());
            }
        }
        // Focusable buttons inside a ListView row keep the row from receiving item clicks, so both
        // are made non-focusable.
        if (holder.btnDownload != null)
            holder.btnDownload.setFocusable(false);
        if (holder.btnPlay != null)
            holder.btnPlay.setFocusable(false);


        return addCommonViewBehaviour(position, convertView, parent);
    }

    void setupUploadingView() {
        // While uploading, the play control is hidden and progress is shown instead.
        holder.videoPlayView.setVisibility(View.GONE);
        holder.downloadProgress.setVisibility(View.VISIBLE);
    }

    void setupDownloadedView() {
        // Null-checked because getView's reuse test requires this view only on received rows.
        if (holder.viewDownloadButtons != null) {
            holder.viewDownloadButtons.setVisibility(View.GONE);
        }
        holder.videoPlayView.setVisibility(View.VISIBLE);
        holder.downloadProgress.setVisibility(View.GONE);


        holder.thumb.setImageURI(Uri.parse("file://" + chatMessage.getMediaUri()));

        holder.btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    requestPermission(mOpenVideoPermissionListener, Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    openVideo();
                }
            }
        });
    }

    /**
     * Shows the download button over the inline base64 thumbnail carried in the message, or the
     * progress bar if this message is already downloading.
     */
    void setupDownloadView() {
        holder.viewDownloadButtons.setVisibility(View.VISIBLE);
        holder.videoPlayView.setVisibility(View.GONE);

        holder.btnDownload.setVisibility(View.VISIBLE);
        holder.downloadProgress.setVisibility(View.GONE);


        ((AppImageView) holder.thumb).setImageData("data:image/jpeg;base64," + chatMessage.getMediaThumbUri());

        // Checked by sequence number, so a row rebuilt in the middle of a download shows progress
        // instead of offering a second download.
        if (AppController.getInstance().isDownloadingMedia(chatMessage.getSeq())) {
            holder.btnDownload.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.VISIBLE);
        } else {
            // Removes any click listener a reused row left on the thumbnail.
            holder.thumb.setOnClickListener(null);
            holder.btnDownload.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    requestPermission(mDownloadPermissionListener, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            });
        }
    }


    @Override
    public String getIrmMessage() {
        // The text form carries the online URL and the duration in seconds, e.g. URL U and 42
        // seconds give "video= U 42".
        return String.format(Locale.ENGLISH, "video= %s %d", chatMessage.getMediaOnlineUrl(),
                chatMessage.getMediaDuration());
    }


    @Override
    public JSONObject getServiceMessage() throws JSONException {
        // The video is sent as a text message whose body is getIrmMessage, plus the uploaded file
        // id and a send time taken from AppController.
        JSONObject msgJ = new JSONObject();
        msgJ.put("type", "text");
        msgJ.put("sent", AppController.getInstance().getCurrentTimeMillis());
        msgJ.put("text", getIrmMessage());
        msgJ.put("file_id", chatMessage.getFileId());

        // Group messages put the target under "target_group" and direct messages under "target";
        // exactly one of the two keys is set.
        if (chatMessage.isGroupMessage()) {
            msgJ.put("target_group", chatMessage.getTargetUser());
        } else {
            msgJ.put("target", chatMessage.getTargetUser());
        }

        // Every video payload is marked read_once.
        msgJ.put("read_once", true);

        return msgJ;
    }

    @Override
    public String getNotificationText() {
        return getLocalizedName(context);
    }

    @Override
    public boolean isUploadRequired() {
        // A video always has to be uploaded before its message is sent.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Sent direct videos, and sent channel videos that are already downloaded, have a local
        // file and are opened directly.
        if (chatMessage.isMyMessage() && (!chatMessage.isChannelMessage() || chatMessage.wasDownloaded())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                requestPermission(mOpenVideoPermissionListener, Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                openVideo();
            }
        } else {
            if (chatMessage.wasDownloaded()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    requestPermission(mOpenVideoPermissionListener, Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    openVideo();
                }
            } else {
                // An undownloaded stream video opens its remote URI; any other undownloaded video
                // starts a download unless one is already running for its sequence number.
                if (chatMessage.getOptionalText1() != null &&
                        chatMessage.getMediaUri() != null &&
                        chatMessage.getOptionalText1().equalsIgnoreCase("stream")) {

                    openVideoStream();
                } else {
                    if (!AppController.getInstance().isDownloadingMedia(chatMessage.getSeq())) {
                        requestPermission(mDownloadPermissionListener, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                }
            }
        }
    }

    private void openVideo() {
        // The in-app viewer receives the local path and a video mime type, so it opens the file as
        // video rather than as an image.
        Intent it = new Intent(context, MyImageViewActivity.class);
        it.putExtra("IMAGE_FILE_URI", chatMessage.getMediaUri());
        it.putExtra("mime", "video/*");
        context.startActivity(it);
    }

    private void openVideoStream() {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(chatMessage.getMediaUri()));
        intent.setDataAndType(Uri.parse(chatMessage.getMediaUri()), "video/*");
        context.startActivity(intent);
    }

    public static String getLocalizedName(Context context) {
        // Prefixes the localized label with a fixed character and a space for plain-text
        // notifications.
        return "\uD83C\uDFA5" + " " + context.getString(R.string.notification_video);
    }

    public static SpannableString getLocalizedNameSpan(Context context) {
        // The two leading spaces leave room for the icon: the span replaces the first character,
        // so one space separates the icon from the label.
        String text = "  " + context.getString(R.string.notification_video);
        SpannableString ss = new SpannableString(text);
        Drawable d = ContextCompat.getDrawable(context, R.drawable.ic_notification_video_16dp);
        // ImageSpan draws the drawable within its bounds, so they are set to its intrinsic size;
        // unset bounds would draw nothing.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BOTTOM);
        ss.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Inflates the layout that matches direction and channel, stores every child view in a new
     * holder, and tags the row with it. It requires context to be an Activity, because it casts
     * context to get the inflater.
     */
    private View createView() {
        View convertView;
        holder = new ChatViewHolder();

        if (chatMessage.isMyMessage()) {

            // verifica se a mensagem foi enviada pelo usuario atual
            if (chatMessage.isChannelMessage()) {
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.channel_chat_item_sent_image, null);
            } else {
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_sent_image, null);
            }
            // Status icons exist only in the sent layouts, and the sender name exists only in the
            // received ones.
            holder.txtStatus = convertView.findViewById(R.id.txt_status);
            holder.imgSending = convertView.findViewById(R.id.icon_status_sending);
            holder.imgSrvReceived = convertView.findViewById(R.id.icon_status_srv_rcv);
            holder.imgCliReceived = convertView.findViewById(R.id.icon_status_cli_rcv);
            holder.imgRead = convertView.findViewById(R.id.icon_status_read);
            holder.imgFailed = convertView.findViewById(R.id.icon_failed);
        } else {
            // mensagem recebida
            if (chatMessage.isChannelMessage()) {
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.channel_chat_item_image_received, null);
            } else {
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_image_received, null);
            }
            holder.txtName = convertView.findViewById(R.id.txt_name);
        }
        holder.viewDownloadButtons = convertView.findViewById(R.id.download_view);
        holder.btnDownload = convertView.findViewById(R.id.btn_download);
        holder.parentChatBalloon = convertView.findViewById(R.id.parent_chat_balloon);
        holder.chatBalloon = convertView.findViewById(R.id.chat_balloon);
        holder.txtTime = convertView.findViewById(R.id.txt_date);
        holder.txtDateHeader = convertView.findViewById(R.id.date_header);
        holder.thumb = convertView.findViewById(R.id.img_thumb);
        holder.downloadProgress = convertView.findViewById(R.id.download_progress);
        holder.videoInfo = convertView.findViewById(R.id.video_info);
        holder.duration = convertView.findViewById(R.id.txt_duration);
        holder.videoPlayView = convertView.findViewById(R.id.play_video_view);
        holder.btnPlay = convertView.findViewById(R.id.btn_play);
        holder.txtMessage = convertView.findViewById(R.id.txt_message);
        holder.selectionView = convertView.findViewById(R.id.selection_view);
        holder.rootView = convertView.findViewById(R.id.llab);

        // The tag lets getView find this holder again when the row is recycled.
        convertView.setTag(holder);

        return convertView;
    }

    private void downLoadMedia() {
        // The download starts first; any exception from the view updates that follow is swallowed,
        // so a view failure does not undo the download that has already started.
        AppController.getInstance().downloadMedia(chatMessage);
        try {
            holder.btnDownload.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }
}
