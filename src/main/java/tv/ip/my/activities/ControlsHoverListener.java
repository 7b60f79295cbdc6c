/*
 * Shows a video activity's hidden controls when a pointer hovers over a view, and records the
 * hover in the activity's hoverDetected flag.
 */
package tv.ip.my.activities;

import android.view.MotionEvent;
import android.view.View;

public final class ControlsHoverListener implements View.OnHoverListener {
    public final BaseVideoActivity activity;

    public ControlsHoverListener(BaseVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onHover(View view, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_HOVER_MOVE) {
            activity.hoverDetected = true;

            if (!activity.controlsVisible) {
                activity.showControlsOverlay(3000L);
            }
        }

        // Returning false leaves the hover event unconsumed, so other hover handling for the view
        // still runs.
        return false;
    }
}
