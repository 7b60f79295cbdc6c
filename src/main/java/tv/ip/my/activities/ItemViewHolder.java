/*
 * Plain holder of public view references for one list item, with text fields, a thumbnail, an icon
 * and the root view, and no behavior of its own.
 */
package tv.ip.my.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import tv.ip.my.util.AppImageView;

public final class ItemViewHolder {
    public TextView title;
    public TextView subtitle;
    public TextView duration;
    public TextView date;
    public AppImageView thumbnail;
    public View root;
    public TextView status;
    public ImageView icon;
}
