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

/**
 * Holds the views of one row. Each field stays null until assigned, and a row need not fill every
 * field, so check for null before use.
 */
public final class ChatViewHolder {
	public ChatBubbleView chatBubbleView;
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
	public AppCompatSeekBar seekBar;
	public View statusBackground;
	public ImageView imageViewStatus;
	public ImageButton moreButton;
	public TextView contactName;
	public ImageView contactAvatar;
	public TextView contactDescription;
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
}
