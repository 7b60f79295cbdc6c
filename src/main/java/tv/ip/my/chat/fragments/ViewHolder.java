package tv.ip.my.chat.fragments;

import android.view.View;
import android.widget.TextView;

/**
 * Holds a row's button, icon and title views.
 */
public final class ViewHolder {
    public View buttonView;
    public View iconView;
    public TextView titleView;
}
