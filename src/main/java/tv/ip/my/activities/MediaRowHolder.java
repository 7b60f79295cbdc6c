package tv.ip.my.activities;

import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Views of one media library row (media_library_list_row), kept as the row's tag.
 */
public final class MediaRowHolder {
    public TextView titleView;
    public TextView subtitleView;
    public TextView infoView;
    public ImageButton selectedButton;
    public ImageButton unselectedButton;
    public ImageButton optionsButton;
    public ImageButton uploadFailedButton;
    public FrameLayout progressRoot;
    public TextView progressText;
}
