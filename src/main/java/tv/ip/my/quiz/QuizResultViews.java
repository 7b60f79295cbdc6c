package tv.ip.my.quiz;

import android.view.View;
import android.widget.TextView;

import tv.ip.my.util.AppImageView;

/**
 * Holds view references only; every field stays null until assigned.
 */
public final class QuizResultViews {
    public TextView countText;
    public AppImageView imageView;
    public View contentView;
    public TextView nameText;
    public View dividerView;
    public TextView statusText;
    public TextView prizeText;
    public TextView timeText;
    public TextView titleText;
}
