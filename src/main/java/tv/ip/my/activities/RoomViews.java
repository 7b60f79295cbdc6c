/*
 * Holds references to the views of one room screen. Every field is public and mutable, and none is
 * set here, so each one is null until other code assigns it.
 */
package tv.ip.my.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import tv.ip.my.util.AppImageView;

public final class RoomViews {
    public View containerView;
    public EditText inputField;
    public Button saveButton;
    public Button deleteButton;
    public AppImageView thumbView;
    public ImageView badgeView;
    public TextView statusView;
    public ImageButton backButton;
    /**
     * Rows one to three each have a matching switch; rows four and five have none.
     */
    public View rowOne;
    public SwitchCompat toggleOne;
    public View rowTwo;
    public SwitchCompat toggleTwo;
    public View rowThree;
    public SwitchCompat toggleThree;
    public View rowFour;
    public TextView titleView;
    public Button primaryButton;
    public Button secondaryButton;
    public Button actionButton;
    public View rowFive;
    public TextView hintView;
    public ImageView iconView;
    public Button cancelButton;
    public AppImageView avatarView;
    public TextView subtitleView;
    public TextView infoView;
    public TextView counterView;
}
