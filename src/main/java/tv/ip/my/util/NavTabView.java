/*
 * A navigation tab with an icon, a label, a count badge and a selection line on one edge.
 * Selection is kept in its own field and never passed to the View state. Selecting the tab shows
 * the line on the configured edge and tints the label and icon with the accent color. A touch
 * release, or the release of Enter or the D-pad center key, performs a click. The constructor only
 * calls super, so the child views must be assigned before any setter runs.
 */
package tv.ip.my.util;

import android.content.Context;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import tv.ip.box.R;

public final class NavTabView extends RelativeLayout {
    public ImageView icon;
    public TextView label;
    public View lineLeft;
    public View lineRight;
    public View badge;
    public TextView badgeText;
    public ImageView activeIcon;

    public Edge linePosition;

    public boolean selected;

    public void setIcon(int resid) {
        icon.setImageDrawable(ContextCompat.getDrawable(getContext(), resid));
    }

    public NavTabView(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key release clicks, so a held key clicks once; key presses still go through
        // normal dispatch.
        if (event.getAction()== KeyEvent.ACTION_UP){
            if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER ||
                    event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER){
                return performClick();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Every touch release becomes a click and is consumed here, so children never receive
        // ACTION_UP.
        if (event.getAction()==MotionEvent.ACTION_UP){
            return performClick();
        }

        return super.dispatchTouchEvent(event);
    }

    /**
     * Reports the field set by setSelected; super.setSelected is never called, so the View's own
     * selected state stays unchanged.
     */
    @Override
    public boolean isSelected(){
        return selected;
    }

    public void setBadgeValue(int value) {
        // Zero or negative counts hide the badge; its old text remains but is not shown.
        if (value <= 0) {
            badge.setVisibility(GONE);
        } else {
            badge.setVisibility(VISIBLE);
            badgeText.setText(String.valueOf(value));
        }
    }

    public void setLabel(CharSequence text) {
        // A null label leaves the text as it was, but the content description is still cleared.
        if (text != null) {
            label.setText(text);
        }

        setContentDescription(text);
    }

    public void setLinePosition(Edge linePosition) {
        this.linePosition = linePosition;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;

        // linePosition must be set before selecting, since its ordinal picks which line to show.
        if (selected) {
            // the first edge shows the left line, the second the right one
            switch (linePosition.ordinal()) {
                case 0:
                    lineLeft.setVisibility(VISIBLE);
                    break;
                case 1:
                    lineRight.setVisibility(VISIBLE);
                    break;
            }

            label.setTextColor(ContextCompat.getColor(getContext(), R.color.accentColor));
            icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.accentColor));
        } else {
            // Deselecting hides both lines, whichever edge had been shown.
            lineRight.setVisibility(GONE);
            lineLeft.setVisibility(GONE);

            label.setTextColor(ContextCompat.getColor(getContext(), R.color.nav_item_color));
            icon.setColorFilter(ContextCompat.getColor(getContext(), R.color.nav_item_color));

        }
    }
}
