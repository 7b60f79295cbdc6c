package tv.ip.my.chat.fragments;

import android.widget.ImageButton;
import android.widget.TextView;

import tv.ip.my.util.AppImageView;

/**
 * Plain holder of three views with no behaviour. Every field stays null until assigned.
 */
public final class FragmentViews {

    /**
     * The <code>{@link TextView}</code> to show the name.
     */
    public TextView titleView;

    /**
     * The <code>{@link AppImageView}</code> to show the image.
     */
    public AppImageView imageView;

    /**
     * The action <code>{@link ImageButton}</code>.
     */
    public ImageButton actionButton;

}
