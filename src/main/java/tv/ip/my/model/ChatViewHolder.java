/*
 * Holds references to the views of one chat row. Every field is public and mutable and starts
 * null, since nothing here assigns them. The code that builds a row fills the ones it uses, and
 * code reading a field has to allow for null. Fields come in three groups, the later two headed by
 * their own comments, and several roles appear in more than one group under different names.
 */
package tv.ip.my.model;

import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;

import tv.ip.my.model.chatAttachments.ChatBubbleView;
import tv.ip.my.util.AppImageView;

public final class ChatViewHolder {
	/**
	 * Typed as ChatBubbleView, not View, so callers reach its own methods without a cast; bubble
	 * and chatBalloon below share this type.
	 */
	public ChatBubbleView chatBubbleView;
	/**
	 * AppImageView rather than plain ImageView, like thumbnail below.
	 */
	public AppImageView imageView;
	public TextView senderTextView;
	public TextView replyTextView;
	public View replyBar;
	public ImageView imageViewThumb;
	public TextView textViewMessageTime;
	public TextView textViewDuration;
	public ImageView imageViewIcon;
	public ImageButton playButton;
	public AppCompatImageView stickerImageView;
	public AppCompatImageView reactionIcon;
	/**
	 * seekBar, progressBar and progress are all AppCompatSeekBar, so each can show a position the
	 * user can drag.
	 */
	public AppCompatSeekBar seekBar;
	public View statusBackground;
	public ImageView imageViewStatus;
	public ImageButton moreButton;
	public TextView contactName;
	public ImageView contactAvatar;
	public TextView contactDescription;
	/**
	 * tapToRetry and btnAction are plain Buttons; the other tappable fields are ImageButtons,
	 * except actionButton, which is a View.
	 */
	public Button tapToRetry;
	public View bubbleWrapper;
	public View deleteOverlay;
	public View emptyStateView;
	public View playlistErrorView;
	public TextView errorTextView;
	public View dateHeader;
	public TextView dateTextView;
	public View messageContainer;
	public View root;
	public TextView titleTextView;
	public TextView statusTextView;
	public ImageView imageViewPreview;
	public ImageView imageViewBadge;

	// Views of a row of the current chat screens.
	public ChatBubbleView bubble;
	public AppImageView thumbnail;
	public ImageView thumb;
	public TextView time;
	public TextView title;
	public TextView name;
	public TextView subtitle;
	public TextView date;
	public TextView counterText;
	public TextView durationText;
	public TextView statusText;
	public TextView senderName;
	public TextView replyText;
	public View divider;
	public View container;
	public View overlayView;
	public View emptyView;
	/**
	 * Typed as View, so readers must cast to use ImageView or TextView methods on it.
	 */
	public View icon;
	public View check;
	public View badge;
	public View avatar;
	public View attachmentImage;
	public View footerView;
	public View headerView;
	public View playVideoView;
	public View videoInfo;
	public View stickerImage;
	public View actionButton;
	public ImageButton menuButton;
	public AppCompatSeekBar progressBar;

	// Views of a row of the legacy chat screens.
	public View rootView;
	public View parentChatBalloon;
	public ChatBubbleView chatBalloon;
	public View selectionView;
	public View viewAvatar;
	public View viewIcon;
	public View videoPlayView;
	public View viewDownloadButtons;
	public View downloadProgress;
	public TextView txtMessage;
	public TextView txtName;
	public TextView txtTime;
	public TextView txtDateHeader;
	public TextView txtStatus;
	public TextView txtSize;
	public TextView duration;
	public ImageView imgSending;
	public ImageView imgSrvReceived;
	public ImageView imgCliReceived;
	public ImageView imgRead;
	public ImageView imgFailed;
	public ImageButton btnPlay;
	public ImageButton btnDownload;
	public Button btnAction;
	public AppCompatSeekBar progress;
}
