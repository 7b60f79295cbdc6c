package tv.ip.my.activities;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Holds the views of one list row: a container, four text views, and play, edit, share and delete
 * buttons. It has no constructor or methods, so the public fields are set from outside.
 */
public final class ViewHolder {
    public FrameLayout container;
    public TextView titleView;
    public TextView timeView;
    public TextView subtitleView;
    public TextView badgeView;
    public ImageButton playButton;
    public ImageButton editButton;
    public ImageButton shareButton;
    public ImageButton deleteButton;
}
