package tv.ip.my.util;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The overlay of one participant on the video grid: name label, avatar, speaking indicator, speaker
 * icon and border. The views are inflated by the caller and assigned to the fields.
 */
public class ParticipantView extends FrameLayout {
    public String nick;
    public TextView label;
    public AppImageView avatarView;
    public View speakingIndicator;
    public AppCompatImageView iconView;
    public View background;

    public ParticipantView(Context context) {
        super(context);
    }

    public String getNick() {
        return nick;
    }

    public void setLabel(String text) {
        if (label != null) {
            label.setText(text);
        }
    }

    /** Shows the speaking indicator while the participant speaks. */
    public void setSpeaking(boolean speaking) {
        if (speakingIndicator != null) {
            speakingIndicator.setVisibility(speaking ? View.VISIBLE : View.GONE);
        }
    }
}
