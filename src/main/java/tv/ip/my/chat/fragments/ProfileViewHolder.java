/*
 * Plain holder for a set of views: two texts, an avatar, an icon, two containers, a count text, a
 * button and a badge, with no behaviour.
 */
package tv.ip.my.chat.fragments;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import tv.ip.my.util.AppImageView;

public final class ProfileViewHolder {
    public TextView titleText;
    public TextView subtitleText;
    public AppImageView avatarImage;
    public ImageView iconImage;
    public ViewGroup leftContainer;
    public ViewGroup rightContainer;
    public TextView countText;
    public Button actionButton;
    public ImageView badgeImage;
}
