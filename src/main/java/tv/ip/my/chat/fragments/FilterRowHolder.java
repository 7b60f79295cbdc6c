package tv.ip.my.chat.fragments;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holder of the views of a filter row (channel_category_filter_row): the name and the check icon.
 */
public final class FilterRowHolder {
    public TextView title;
    public ImageView icon;
}
