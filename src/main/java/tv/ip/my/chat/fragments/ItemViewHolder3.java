/*
 * Holds the image, title and close-button views of one list row. The fields start null and are set
 * by whoever fills the holder.
 */
package tv.ip.my.chat.fragments;

import android.widget.ImageButton;
import android.widget.TextView;

import tv.ip.my.util.AppImageView;

public final class ItemViewHolder3 {
    public AppImageView imageView;
    public TextView titleView;
    public ImageButton closeButton;

    public ItemViewHolder3() {
    }
}
