/*
 * Renders an audio message row and serializes it for sending. getView reuses a recycled row only
 * when its tagged holder has every view the message direction needs, otherwise inflateViews builds
 * a new one; it then chooses between a playable state bound to the audio player's controller and a
 * download state, tints the bubble, and finishes with the inherited bindStatus. togglePlayback
 * steps the message's priority field and calls the player, and startDownload hands the message to
 * the controller. audioPlayer and context2 must be assigned before any of these run.
 */
package tv.ip.my.model.chatAttachments;

import androidx.core.content.ContextCompat;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ChatView;
import tv.ip.my.model.ChatViewHolder;
import tv.ip.my.util.FileUtils;
import tv.ip.my.util.PlayerControls;

public final class AudioAttachmentItem extends ChatItem {
    /**
     * Player whose getController() result, when non-null, gets bound to this row's progress bar,
     * play button and duration text.
     */
    public PlayerControls audioPlayer;
    /**
     * Must be an Activity for inflateViews; also used for strings and drawables. The constructor
     * does not set it.
     */
    public Context context2;

    @Override
    public final boolean hasBubble() {
        return true;
    }

    @Override
    public final String getSummary() {
        String suffix;
        // Summary example: URL u, duration 42 and a recorded clip give "audio= u 42 1"; without
        // recording the trailing " 1" is omitted.
        if (this.message.mediaRecorded) {
            suffix = " 1";
        } else {
            suffix = "";
        }

        // Locale.ENGLISH keeps the number formatting independent of the device locale.
        return String.format(Locale.ENGLISH, "audio= %s %d%s",
                this.message.mediaOnlineUrl,
                this.message.mediaDuration,
                suffix);
    }

    @Override
    public final String getNotificationText() {
        return "🎵 " + this.context2.getString(R.string.notification_audio);
    }

    @Override
    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Sent as a "text" message whose text is getSummary(), stamped with the controller uptime
        // and the file id.
        json.put("type", "text");
        json.put("sent", ChatController.instance.getUptime());
        json.put("file_id", this.message.fileId);
        json.put("text", this.getSummary());
        // Group messages address target_group and add no_confirm; direct messages use target.
        // read_once is set in both cases.
        if (this.message.isGroup) {
            json.put("target_group", this.message.target);
            json.put("no_confirm", true);
        } else {
            json.put("target", this.message.target);
        }

        json.put("read_once", true);
        return json;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parentView) {
        boolean isValidAudioHolder = true;
        // A recycled view is reused only if its tag holds a ChatViewHolder whose views match this
        // message's direction; this.holder points at the cached holder meanwhile and is replaced
        // if inflation happens.
        if (convertView != null && convertView.getTag() != null) {
            ChatViewHolder cachedHolder = (ChatViewHolder) convertView.getTag();
            this.holder = cachedHolder;
            if (cachedHolder != null) {
                if (this.message.isIncoming()) {
                    // Incoming rows need the status views filled by the incoming branch of
                    // inflateViews; other rows need the download views.
                    isValidAudioHolder = cachedHolder.date != null && cachedHolder.avatar != null &&
                            cachedHolder.icon != null && cachedHolder.badge != null &&
                            cachedHolder.check != null && cachedHolder.thumb != null &&
                            cachedHolder.divider != null;
                } else {
                    isValidAudioHolder = cachedHolder.subtitle != null && cachedHolder.container != null &&
                            cachedHolder.playButton != null &&
                            cachedHolder.divider != null;
                }

                if (isValidAudioHolder) {
                    // The views common to both layouts are checked next; outside incoming rows,
                    // root must also be present or the holder is rejected.
                    if (this.message.isIncoming() || cachedHolder.root != null) {
                        isValidAudioHolder = cachedHolder.bubble != null && cachedHolder.name != null &&
                                cachedHolder.title != null && cachedHolder.menuButton != null &&
                                cachedHolder.progressBar != null && cachedHolder.thumbnail != null &&
                                cachedHolder.durationText != null && cachedHolder.headerView != null &&
                                cachedHolder.footerView != null && cachedHolder.counterText != null &&
                                cachedHolder.time != null && cachedHolder.overlayView != null &&
                                cachedHolder.emptyView != null;
                    } else {
                        isValidAudioHolder = false;
                    }
                }
            } else {
                isValidAudioHolder = false;
            }

            if (!isValidAudioHolder) {
                convertView = this.inflateViews();
            }
        } else {
            convertView = this.inflateViews();
        }

        // File size is shown only for messages that are neither recorded nor streamed ("stream" in
        // optionalText1, any case); recorded or streamed ones show the sender's thumbnail in the
        // header instead.
        if (!this.message.mediaRecorded && (this.message.optionalText1 == null || !this.message.optionalText1.equalsIgnoreCase("stream"))) {
            this.holder.thumbnail.setVisibility(View.GONE);
            this.holder.headerView.setVisibility(View.GONE);
            this.holder.footerView.setVisibility(View.VISIBLE);
            this.holder.counterText.setText(FileUtils.formatFileSize(this.message.mediaSize));
        } else {
            this.holder.thumbnail.setVisibility(View.VISIBLE);
            this.holder.thumbnail.setImageURI(Uri.parse(ChatController.instance.settings.getUserThumbUrl(this.message.sender)));
            this.holder.headerView.setVisibility(View.VISIBLE);
            this.holder.footerView.setVisibility(View.GONE);
        }

        // Duration is in seconds: 125 gives 2 minutes and 125 - 120 = 5 seconds, shown as "02:05".
        this.holder.durationText.setText(String.format("%02d:%02d", TimeUnit.SECONDS.toMinutes(this.message.mediaDuration), TimeUnit.SECONDS.toSeconds(this.message.mediaDuration) - TimeUnit.MINUTES.toSeconds(TimeUnit.SECONDS.toMinutes(this.message.mediaDuration))));
        // && binds tighter than ||: the row is playable if incoming, already downloaded, or a
        // stream that has a mediaUri.
        if (this.message.isIncoming() || this.message.mediaDownloaded || this.message.optionalText1 != null && this.message.optionalText1.equalsIgnoreCase("stream") && this.message.mediaUri != null) {
            // Every playable row except an incoming one with status 2 gets the active player; that
            // case hides menuButton, shows divider and disables the progress bar.
            if (!this.message.isIncoming() || this.message.status != 2) {
                if (this.holder.container != null) {
                    this.holder.container.setVisibility(View.GONE);
                }

                if (this.holder.divider != null) {
                    this.holder.divider.setVisibility(View.GONE);
                }

                if (this.holder.playButton != null) {
                    this.holder.playButton.setVisibility(View.GONE);
                }

                this.holder.menuButton.setVisibility(View.VISIBLE);
                this.holder.progressBar.setEnabled(true);
                this.holder.progressBar.setActivated(true);

                this.holder.menuButton.setOnClickListener(new androidx.appcompat.widget.ValueClickListener(this, 17, this.holder));

                // With a controller the player drives the progress bar, button and duration;
                // without one the bar shows message.retryCount and the button shows the play icon.
                if (this.audioPlayer.getController() != null) {
                    this.audioPlayer.getController().bindTo(this.message, this.holder.progressBar, this.holder.menuButton, this.holder.durationText);
                } else {
                    this.holder.progressBar.setProgress(this.message.retryCount);
                    this.holder.menuButton.setImageDrawable(ContextCompat.getDrawable(this.context2, R.drawable.ic_play_36dp));
                }
            } else {
                if (this.holder.container != null) {
                    this.holder.container.setVisibility(View.GONE);
                }

                if (this.holder.divider != null) {
                    this.holder.divider.setVisibility(View.VISIBLE);
                }

                this.holder.menuButton.setVisibility(View.GONE);
                this.holder.progressBar.setEnabled(false);
                this.holder.progressBar.setActivated(false);
            }
        } else {
            // Download state: reached only for non-incoming messages, whose holder check above
            // requires container, divider and playButton, so they are used without null checks.
            if (this.audioPlayer.getController() != null) {
                this.audioPlayer.getController().bindTo(this.message, this.holder.progressBar, this.holder.menuButton, this.holder.durationText);
            }

            this.holder.menuButton.setOnClickListener(null);
            this.holder.container.setVisibility(View.VISIBLE);
            this.holder.menuButton.setVisibility(View.GONE);
            this.holder.divider.setVisibility(View.GONE);
            this.holder.playButton.setVisibility(View.VISIBLE);
            this.holder.progressBar.setEnabled(false);
            this.holder.progressBar.setActivated(false);
            // If isChannelBlocked returns true for the message's sequence, the download button is
            // hidden and divider shown instead; otherwise the button gets a click listener built
            // with code 24.
            if (ChatController.instance.isChannelBlocked(this.message.sequence)) {
                this.holder.playButton.setVisibility(View.GONE);
                this.holder.divider.setVisibility(View.VISIBLE);
            } else {
                this.holder.playButton.setOnClickListener(new androidx.appcompat.app.ButtonClickListener(24, this));
            }
        }

        if (this.holder.bubble != null) {
            Drawable background;
            PorterDuffColorFilter filter;
            // Bubble tint follows direction: incoming rows use the sent filter, notices the notice
            // filter, everything else the received filter.
            if (this.message.isIncoming()) {
                background = this.holder.bubble.getBackground();
                filter = ChatController.instance.settings.getSentColorFilter();
            } else if (this.message.notice) {
                background = this.holder.bubble.getBackground();
                filter = ChatController.instance.settings.getNoticeColorFilter();
            } else {
                background = this.holder.bubble.getBackground();
                filter = ChatController.instance.settings.getReceivedColorFilter();
            }

            background.setColorFilter(filter);
        }

        // Clearing focusability keeps these controls from taking focus away from the list row.
        if (this.holder.progressBar != null) {
            this.holder.progressBar.setFocusable(false);
        }

        if (this.holder.menuButton != null) {
            this.holder.menuButton.setFocusable(false);
        }

        if (this.holder.playButton != null) {
            this.holder.playButton.setFocusable(false);
        }

        if (this.holder.subtitle != null) {
            this.holder.subtitle.setFocusable(false);
        }

        // bindStatus reads this.holder, so it must run after the holder is settled above.
        this.bindStatus(position, convertView);

        return convertView;
    }

    public final View inflateViews() {
        // A fresh holder replaces any cached one; the layout is picked by isIncoming, and each
        // branch fills only its own status or download views.
        this.holder = new ChatViewHolder();
        View itemView;
        if (this.message.isIncoming()) {
            // Inflated with a null parent, so the view is not attached here; getView returns it to
            // its caller.
            itemView = ((Activity) this.context2).getLayoutInflater().inflate(R.layout.chat_item_audio_sent, null);
            this.holder.date = itemView.findViewById(R.id.txt_status);
            this.holder.avatar = itemView.findViewById(R.id.icon_status_sending);
            this.holder.icon = itemView.findViewById(R.id.icon_status_srv_rcv);
            this.holder.badge = itemView.findViewById(R.id.icon_status_cli_rcv);
            this.holder.check = itemView.findViewById(R.id.icon_status_read);
            this.holder.thumb = itemView.findViewById(R.id.icon_failed);
            this.holder.divider = itemView.findViewById(R.id.upload_progress);
        } else {
            itemView = ((Activity) this.context2).getLayoutInflater().inflate(R.layout.chat_item_audio_received, null);
            this.holder.subtitle = itemView.findViewById(R.id.txt_name);
            this.holder.attachmentImage = itemView.findViewById(R.id.img_admin_badge);
            this.holder.container = itemView.findViewById(R.id.download_view);
            this.holder.playButton = itemView.findViewById(R.id.btn_download);
            this.holder.divider = itemView.findViewById(R.id.download_progress);
        }

        this.holder.root = itemView.findViewById(R.id.parent_chat_balloon);
        this.holder.bubble = itemView.findViewById(R.id.chat_balloon);
        this.holder.name = itemView.findViewById(R.id.txt_date);
        this.holder.title = itemView.findViewById(R.id.date_header);
        this.holder.menuButton = itemView.findViewById(R.id.btn_play);
        this.holder.progressBar = itemView.findViewById(R.id.player_progress);
        this.holder.thumbnail = itemView.findViewById(R.id.avatar);
        this.holder.durationText = itemView.findViewById(R.id.txt_duration);
        this.holder.headerView = itemView.findViewById(R.id.avatar_view);
        this.holder.footerView = itemView.findViewById(R.id.icon_view);
        this.holder.counterText = itemView.findViewById(R.id.txt_file_size);
        this.holder.time = itemView.findViewById(R.id.txt_message);
        this.holder.overlayView = itemView.findViewById(R.id.selection_view);
        this.holder.emptyView = itemView.findViewById(R.id.llab);
        // Tagging the root with the holder is what lets getView recognize and reuse this row
        // later.
        itemView.setTag(this.holder);
        return itemView;
    }

    public final void startDownload() {
        // Hands the message to the controller, then swaps the download button for the progress
        // view; exceptions, such as from a missing holder, are ignored.
        ChatController.instance.handleIncomingItem(this.message);

        try {
            this.holder.playButton.setVisibility(View.GONE);
            this.holder.divider.setVisibility(View.VISIBLE);
        } catch (Exception ignored) {
        }
    }

    public final void togglePlayback(ChatViewHolder holder) {

        final ChatMessage msg = this.message;
        // Branches on msg.priority: 0 calls onTrackChanged; 1 becomes 2 then calls
        // onPlaybackEnded; 2 becomes 1 then calls release; other values do nothing.
        switch (msg.priority) {
            case 0:
                this.audioPlayer.onTrackChanged(msg, holder);
                break;
            case 1:
                msg.priority = 2;
                this.audioPlayer.onPlaybackEnded();
                break;
            case 2:
                msg.priority = 1;
                this.audioPlayer.release();
                break;
            default:
                break;
        }
    }

    /**
     * Only forwards to ChatItem; audioPlayer and context2 stay unset until assigned separately.
     */
    public AudioAttachmentItem(Context context, ChatView listener, ChatMessage message) {
        super(context, listener, message);
    }
}
