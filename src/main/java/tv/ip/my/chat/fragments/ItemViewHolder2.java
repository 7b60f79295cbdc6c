/*
 * Plain holder of view references for one list row (badge, avatar, progress, text, buttons, icons,
 * thumbnail, overlay), with public mutable fields and no logic.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import tv.ip.my.util.AppImageView;

public final class ItemViewHolder2 {
  public ImageView badgeView;
  public AppImageView avatarView;
  public ProgressBar progressBar;
  public TextView titleView;
  public TextView subtitleView;
  public TextView timeView;
  public ImageButton playButton;
  public ImageView statusIcon;
  public ImageButton menuButton;
  public View contentView;
  public ImageView thumbnailView;
  public View overlayView;
}
