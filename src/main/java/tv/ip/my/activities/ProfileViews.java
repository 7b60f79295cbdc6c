package tv.ip.my.activities;

import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import tv.ip.my.util.AppImageView;

/**
 * Plain holder for the views of one person row (person_list_row), kept as the row's tag by
 * MyListAdapter. Its fields are public and stay null until assigned.
 */
public final class ProfileViews {
    public TextView nameText;
    public TextView subtitleText;
    public AppImageView avatarImage;
    public ImageButton leftButton;
    public ImageButton rightButton;
    public ImageView badgeImage;
    public ViewGroup topContainer;
    public ViewGroup bottomContainer;
    public TextView statusText;
}
