/*
 * Caches one room row's child views so ItemAdapter2 can rebind a recycled row from its tag without
 * repeating findViewById.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import tv.ip.my.util.AppImageView;

public final class RoomRowHolder {
    public TextView titleText;
    public TextView subtitleText;
    public AppImageView iconView;
    public ImageButton tmsButton;
    public ImageButton optionsButton;
    public View headerView;
    public TextView headerText;
    public View headerSpace;
}
