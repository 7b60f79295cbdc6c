/*
 * Holds references to a set of result views and has no behaviour; callers assign and read the
 * fields directly.
 */
package tv.ip.my.quiz;

import android.view.View;
import android.widget.TextView;

import tv.ip.my.util.AppImageView;

public final class QuizResultViews {
    public TextView countText;
    public AppImageView avatarImage;
    public View topView;
    public TextView subtitleText;
    public View bottomView;
    public TextView infoText;
    public TextView prizeText;
    public TextView timeText;
    public TextView titleText;
}
