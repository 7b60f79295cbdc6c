/*
 * Caches a row's child views so recycled rows skip findViewById.
 */
package tv.ip.my.util;

import android.widget.ImageButton;
import android.widget.TextView;

public final class ListRowHolder {
    public TextView titleView;
    public TextView subtitleView;
    public TextView infoView;
    public ImageButton optionsButton;
}
