/*
 * Renders an audio chat attachment into a recycled list row and starts playback or download from
 * it. getView reuses the ChatViewHolder tagged on convertView only when every view the sent or
 * received layout needs is present, and otherwise inflates a new row through createView. It then
 * picks an uploading, playable or download state from the message flags. Play and download clicks
 * go through requestPermission with one of two listeners. On JELLY_BEAN and later the play path
 * first stores the row's holder in holderAfterPermissionGranted, so the listener can pass it to
 * onPlayerBtnClicked, which moves the message's player state through audioPlayerInterface.
 * getServiceMessage wraps the line built by getIrmMessage into a JSON payload.
 */
package tv.ip.my.model.chatAttachments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.my.R;
import tv.ip.my.controller.AppController;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ChatViewHolder;
import tv.ip.my.model.IChatFragment;
import tv.ip.my.util.AudioPlayer;
import tv.ip.my.util.FileUtils;
import tv.ip.my.util.NotificationParams;
import tv.ip.permission.PermissionListener;

/**
 * The model behind an audio attachment of a chat message
 */
public class AudioChatAttachment extends ChatAttachment {

    /**
     * Cast to Activity in createView to get a LayoutInflater, so it must be an Activity whenever a
     * row is inflated.
     */
    private Context context;
    /**
     * Comes from the chat fragment and stays null when none is given; getView and
     * onPlayerBtnClicked call it without a null check, so a fragment is needed before rows are
     * rendered or played.
     */
    private AudioPlayer.AudioPlayerInterface audioPlayerInterface;

    public AudioChatAttachment(Context context, IChatFragment chatFragment, ChatMessage chatMessage) {
        super(context, chatFragment, chatMessage);
        this.context = context;
        if (chatFragment != null)
            audioPlayerInterface = chatFragment.getAudioPlayerInterface();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A recycled view with no tag carries no holder, so a new row is inflated and createView
        // sets the inherited holder field.
        if (view == null || (view != null && view.getTag() == null)) {
            view = createView();
            if (AppController.DEBUG) Log.d("CHATREFACTORLOG", "AudioChatAttachment: createView()");
        } else {
            // A recycled row may have been built from the other layout, so each branch below
            // checks that every view this class touches exists and rebuilds the row if one is
            // missing: sent rows need the status icons and upload progress, received rows need the
            // name and download controls, and all rows need the shared player views.
            holder = (ChatViewHolder) convertView.getTag();
            if (AppController.DEBUG) Log.d("CHATREFACTORLOG", "AudioChatAttachment: getTag()");
            if (holder == null) {
                view = createView();
            } else if (chatMessage.isMyMessage() && (holder.txtStatus == null || holder.imgSending == null
                    || holder.imgSrvReceived == null || holder.imgCliReceived == null
                    || holder.imgRead == null || holder.imgFailed == null || holder.downloadProgress == null)) {
                view = createView();
            } else if (!chatMessage.isMyMessage() && (holder.txtName == null || holder.viewDownloadButtons == null
                    || holder.btnDownload == null || holder.downloadProgress == null)) {
                view = createView();
            } else if ((!chatMessage.isMyMessage() && holder.parentChatBalloon == null)
                    || holder.chatBalloon == null || holder.txtTime == null || holder.txtDateHeader == null
                    || holder.btnPlay == null || holder.progress == null || holder.thumb == null || holder.duration == null
                    || holder.viewAvatar == null || holder.viewIcon == null || holder.txtSize == null
                    || holder.txtMessage == null
                    || holder.selectionView == null
                    || holder.rootView == null) {
                view = createView();
            }
        }

        // A message that is neither recorded nor a stream shows the generic icon and its file
        // size; a recorded message or a stream shows the sender's avatar thumbnail instead. The
        // stream test ignores case, so "STREAM" also matches.
        if (!chatMessage.isRecorded() && (chatMessage.getOptionalText1() == null ||
                (chatMessage.getOptionalText1() != null && !chatMessage.getOptionalText1().equalsIgnoreCase("stream")))) {
            holder.thumb.setVisibility(View.GONE);
            holder.viewAvatar.setVisibility(View.GONE);
            holder.viewIcon.setVisibility(View.VISIBLE);
            holder.txtSize.setText(FileUtils.getReadableFileSize(chatMessage.getMediaSize()));
        } else {
            holder.thumb.setVisibility(View.VISIBLE);
            holder.thumb.setImageURI(Uri.parse(AppController.getInstance().getAppSettings()
                    .getUserAvatarThumbUri(chatMessage.getSender())));
            holder.viewAvatar.setVisibility(View.VISIBLE);
            holder.viewIcon.setVisibility(View.GONE);
        }

        // A final copy of the holder is taken so the click listener keeps the holder bound here,
        // because createView replaces the holder field for each new row.
        final ChatViewHolder finalHolder = holder;

        // Formats the duration in seconds as mm:ss. For 125 s, toMinutes gives 2 and 125 − 120
        // leaves 5, so the result is "02:05". Minutes are not capped, so 3725 s gives "62:05".
        holder.duration.setText(String.format("%02d:%02d", TimeUnit.SECONDS.toMinutes(chatMessage.getMediaDuration()),
                TimeUnit.SECONDS.toSeconds(chatMessage.getMediaDuration())
                        - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(chatMessage.getMediaDuration()))));

        // The row is playable when the message is our own, was already downloaded, or is a stream
        // with a media URI. onClick uses the same test.
        if ((chatMessage.isMyMessage() || chatMessage.wasDownloaded() || (chatMessage.getOptionalText1() != null &&
                chatMessage.getOptionalText1().equalsIgnoreCase("stream") && chatMessage.getMediaUri() != null))) {
            // While our own message is still sending, the upload progress replaces the play button
            // and the seek bar is disabled.
            if (chatMessage.isMyMessage() && chatMessage.getStatus() ==
                    NotificationParams.NotificationStatus.NOTIFICATION_STATUS_SENDING.ordinal()) {
                if (holder.viewDownloadButtons != null)
                    holder.viewDownloadButtons.setVisibility(View.GONE);
                if (holder.downloadProgress != null)
                    holder.downloadProgress.setVisibility(View.VISIBLE);
                holder.btnPlay.setVisibility(View.GONE);
                holder.progress.setEnabled(false);
                holder.progress.setActivated(false);
            } else {
                if (holder.viewDownloadButtons != null)
                    holder.viewDownloadButtons.setVisibility(View.GONE);
                if (holder.downloadProgress != null)
                    holder.downloadProgress.setVisibility(View.GONE);
                if (holder.btnDownload != null)
                    holder.btnDownload.setVisibility(View.GONE);

                holder.btnPlay.setVisibility(View.VISIBLE);
                holder.progress.setEnabled(true);
                holder.progress.setActivated(true);

                // Playback on JELLY_BEAN and later waits for READ_EXTERNAL_STORAGE. The holder is
                // stored before the request because the listener callback takes no arguments.
                holder.btnPlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            holderAfterPermissionGranted = finalHolder;
                            requestPermission(mPlayPermissionListener, Manifest.permission.READ_EXTERNAL_STORAGE);
                        } else {
                            onPlayerBtnClicked(finalHolder);
                        }
                    }
                });

                // An existing player is given this row's seek bar, button and duration view for
                // the message. Without a player, the row shows the message's saved progress and
                // the play icon.
                if (audioPlayerInterface.getAudioPlayer() != null) {
                    audioPlayerInterface.getAudioPlayer().onScroll(chatMessage, holder.progress, holder.btnPlay, holder.duration);
                } else {
                    holder.progress.setProgress(chatMessage.getProgress());
                    holder.btnPlay.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_play_36dp));
                }
            }
        } else {
            // The message is not yet available. The play listener is cleared so a recycled row
            // cannot start playback, and the download button is shown in place of the play button.
            if (audioPlayerInterface.getAudioPlayer() != null) {
                audioPlayerInterface.getAudioPlayer().onScroll(chatMessage, holder.progress, holder.btnPlay, holder.duration);
            }
            holder.btnPlay.setOnClickListener(null);
            holder.viewDownloadButtons.setVisibility(View.VISIBLE);
            holder.btnPlay.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.GONE);
            holder.btnDownload.setVisibility(View.VISIBLE);
            holder.progress.setEnabled(false);
            holder.progress.setActivated(false);

            // If a download for this message's seq is already running, the progress indicator
            // replaces the button and no click listener is attached.
            if (AppController.getInstance().isDownloadingMedia(chatMessage.getSeq())) {
                holder.btnDownload.setVisibility(View.GONE);
                holder.downloadProgress.setVisibility(View.VISIBLE);
            } else {
                holder.btnDownload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The download starts only after WRITE_EXTERNAL_STORAGE is granted,
                        // through mDownloadPermissionListener.
                        requestPermission(mDownloadPermissionListener, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    }
                });
            }
        }

        // Only received balloons are tinted, using the notice or the default color filter from the
        // app settings.
        if (!chatMessage.isMyMessage() && holder.chatBalloon != null && holder.parentChatBalloon != null) {
            if (chatMessage.isNotice()) {
                holder.chatBalloon.getBackground().setColorFilter(AppController.getInstance().getAppSettings().getNoticeBubbleColorFilter());
            } else {
                holder.chatBalloon.getBackground().setColorFilter(AppController.getInstance().getAppSettings().getDefaultBubbleColorFilter());
            }
        }

        // Child controls are made non-focusable so they do not take focus away from the list row
        // itself.
        if (holder.progress != null)
            holder.progress.setFocusable(false);
        if (holder.btnPlay != null)
            holder.btnPlay.setFocusable(false);
        if (holder.btnDownload != null)
            holder.btnDownload.setFocusable(false);
        if (holder.txtName != null)
            holder.txtName.setFocusable(false);

        return addCommonViewBehaviour(position, view, parent);
    }

    @Override
    public String getIrmMessage() {
        // Locale.ENGLISH keeps the number in ASCII digits. With URL u and duration 30, a recorded
        // message gives "audio= u 30 1" and any other message gives "audio= u 30".
        return String.format(Locale.ENGLISH, "audio= %s %d%s", chatMessage.getMediaOnlineUrl(), chatMessage.getMediaDuration(),
                chatMessage.isRecorded() ? " 1" : "");
    }

    @Override
    public JSONObject getServiceMessage() throws JSONException {
        // The payload is always of type "text" with read_once set to true. It is addressed by
        // target_group for group messages and by target otherwise, and is stamped with
        // AppController's current time.
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("type", "text");
        jsonObject.put("sent", AppController.getInstance().getCurrentTimeMillis());
        jsonObject.put("file_id", chatMessage.getFileId());
        jsonObject.put("text", getIrmMessage());
        if (chatMessage.isGroupMessage())
            jsonObject.put("target_group", chatMessage.getTargetUser());
        else
            jsonObject.put("target", chatMessage.getTargetUser());
        jsonObject.put("read_once", true);
        return jsonObject;
    }

    @Override
    public String getNotificationText() {
        return getLocalizedName(context);
    }

    /**
     * Tapping the row acts like the play button when the message is playable, and otherwise asks
     * for download permission. Any exception on the play path, including a failed cast of the tag,
     * is printed and swallowed.
     */
    @Override
    public void onClick(View v) {
        if ((chatMessage.isMyMessage() || chatMessage.wasDownloaded() || (chatMessage.getOptionalText1() != null &&
                chatMessage.getOptionalText1().equalsIgnoreCase("stream") && chatMessage.getMediaUri() != null))) {
            try {
                ChatViewHolder holder = (ChatViewHolder) v.getTag();
                if (holder == null)
                    return;

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    holderAfterPermissionGranted = holder;
                    requestPermission(mPlayPermissionListener, Manifest.permission.READ_EXTERNAL_STORAGE);
                } else {
                    onPlayerBtnClicked(holder);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            requestPermission(mDownloadPermissionListener, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Holder of the row where play was last requested. It is shared by both click paths and
     * overwritten on each request.
     */
    private ChatViewHolder holderAfterPermissionGranted;

    /**
     * A denial does nothing, so the tap is simply dropped.
     */
    private PermissionListener mPlayPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            if (holderAfterPermissionGranted != null)
                onPlayerBtnClicked(holderAfterPermissionGranted);
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedOnes) {

        }
    };

    // Player states: 0 = stopped, 1 = playing, 2 = paused
    private void onPlayerBtnClicked(ChatViewHolder holder) {
        // For state 0, startMediaPlayer is left to set the new state. For states 1 and 2, the
        // state is flipped here before the interface call. Any other value does nothing.
        switch (chatMessage.getMediaPlayerState()) {
            case 0:
                Log.d("LOGAUDIOPLAYER2", "MEDIA_STOP");
                audioPlayerInterface.startMediaPlayer(chatMessage, holder);
                break;
            case 1:
                Log.d("LOGAUDIOPLAYER2", "MEDIA_PLAY");
                chatMessage.setMediaPlayerState(2);
                audioPlayerInterface.pauseMediaPlayer(chatMessage, holder);
                break;
            case 2:
                Log.d("LOGAUDIOPLAYER2", "MEDIA_PAUSE");
                chatMessage.setMediaPlayerState(1);
                audioPlayerInterface.resumeMediaPlayer(chatMessage, holder);
                break;
        }
    }


    public static String getLocalizedName(Context context) {
        // The name is a fixed surrogate-pair character, then a space, then the localized audio
        // label.
        return "\uD83C\uDFB5 " + context.getString(R.string.notification_audio);
    }

    public static SpannableString getLocalizedNameSpan(Context context) {
        // The first of the two leading spaces is covered by the ImageSpan over range 0 to 1, and
        // the second keeps the icon apart from the text. Bounds are set to the drawable's
        // intrinsic size because an ImageSpan draws with the drawable's bounds.
        String mainText = "  " + context.getString(R.string.notification_audio);
        SpannableString spannable = new SpannableString(mainText);
        Drawable icon = ContextCompat.getDrawable(context, R.drawable.ic_notification_audio_16dp);
        icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
        spannable.setSpan(span, 0, 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Replaces the inherited holder field with a new holder and tags the inflated view with it.
     * The layout is inflated without a parent.
     */
    private View createView() {
        View view = null;
        holder = new ChatViewHolder();

        if (chatMessage.isMyMessage()) {
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_audio_sent, null);
            holder.txtStatus = (TextView) view.findViewById(R.id.txt_status);
            holder.imgSending = (ImageView) view.findViewById(R.id.icon_status_sending);
            holder.imgSrvReceived = (ImageView) view.findViewById(R.id.icon_status_srv_rcv);
            holder.imgCliReceived = (ImageView) view.findViewById(R.id.icon_status_cli_rcv);
            holder.imgRead = (ImageView) view.findViewById(R.id.icon_status_read);
            holder.imgFailed = (ImageView) view.findViewById(R.id.icon_failed);
            holder.downloadProgress = view.findViewById(R.id.upload_progress);
        } else {
            view = ((Activity) context).getLayoutInflater().inflate(R.layout.chat_item_audio_received, null);
            holder.txtName = (TextView) view.findViewById(R.id.txt_name);
            holder.viewDownloadButtons = view.findViewById(R.id.download_view);
            holder.btnDownload = (ImageButton) view.findViewById(R.id.btn_download);
            holder.downloadProgress = view.findViewById(R.id.download_progress);
        }

        // These lookups are shared by both layouts. getView requires parentChatBalloon only for
        // received rows.
        holder.parentChatBalloon = view.findViewById(R.id.parent_chat_balloon);
        holder.chatBalloon = (ChatBubbleView) view.findViewById(R.id.chat_balloon);
        holder.txtTime = (TextView) view.findViewById(R.id.txt_date);
        holder.txtDateHeader = (TextView) view.findViewById(R.id.date_header);
        holder.btnPlay = (ImageButton) view.findViewById(R.id.btn_play);
        holder.progress = (AppCompatSeekBar) view.findViewById(R.id.player_progress);
        holder.thumb = (SimpleDraweeView) view.findViewById(R.id.avatar);
        holder.duration = (TextView) view.findViewById(R.id.txt_duration);
        holder.viewAvatar = view.findViewById(R.id.avatar_view);
        holder.viewIcon = view.findViewById(R.id.icon_view);
        holder.txtSize = (TextView) view.findViewById(R.id.txt_file_size);
        holder.txtMessage = (TextView) view.findViewById(R.id.txt_message);
        holder.selectionView = view.findViewById(R.id.selection_view);
        holder.rootView = view.findViewById(R.id.llab);
        view.setTag(holder);

        return view;
    }

    /**
     * Asks AppController to download the message, then switches the current holder's row to the
     * progress indicator. Exceptions from the view updates are ignored.
     */
    private void downLoadMedia() {
        AppController.getInstance().downloadMedia(chatMessage);
        try {
            holder.btnDownload.setVisibility(View.GONE);
            holder.downloadProgress.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }
    }

    @Override
    public boolean isUploadRequired() {
        return true;
    }

    private PermissionListener mDownloadPermissionListener = new PermissionListener() {
        @Override
        public void onPermissionGranted() {
            downLoadMedia();
        }

        @Override
        public void onPermissionDenied(ArrayList<String> deniedOnes) {

        }
    };
}
