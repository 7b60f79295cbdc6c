/*
 * Plain holder for the child views of a list row, with no logic of its own; the fields are filled
 * and read by adapter code outside this class.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import tv.ip.my.util.AppImageView;

public final class ViewHolder {
    public View buttonView;
    public View iconView;
    public TextView titleView;

    // The views of a conversation row (ChatListAdapter).
    public TextView subtitleView;
    public TextView timeView;
    public AppImageView avatarView;
    public View badgeView;
    public TextView badgeCountView;
    public ImageView mutedIcon;
    /**
     * One icon per message delivery state: error, sending, received by server, received by client
     * and read.
     */
    public ImageView statusErrorIcon;
    public ImageView statusSendingIcon;
    public ImageView statusServerReceivedIcon;
    public ImageView statusClientReceivedIcon;
    public ImageView statusReadIcon;
    public ImageView onlineBadge;
    public ViewGroup headerView;
    public ViewGroup marginView;
    public TextView headerTitleView;
}
