/*
 * Moves a floating window with the finger. onTouch turns touch events into target screen
 * positions, moveTo re-anchors the shared window layout params to the nearest edge or centre on
 * each axis, and updateLayout pushes them to the window manager. The params object is mutated in
 * place. A gesture's first DOWN or MOVE only records the grab offset, and movement starts with the
 * next event.
 */
package tv.ip.my.screenRecorder;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public abstract class DragTouchHandler implements View.OnTouchListener {
    public final WindowManager.LayoutParams params;
    /**
     * Grab point inside the view, subtracted from raw screen coordinates so the grabbed spot stays
     * under the finger.
     */
    public int touchOffsetX;
    public int touchOffsetY;
    public boolean dragging;
    public DragEndListener dragListener;

    public DragTouchHandler(WindowManager.LayoutParams layoutParams) {
        this.params = layoutParams;
    }

    /**
     * rawX and rawY are the desired top-left of the view on screen. On each axis the smallest of
     * three distances picks the anchor; for example, frame 0..1080, view width 200 and rawX 800
     * give left 800, centre 360 and right 80, so the anchor is RIGHT with x 80.
     */
    public final boolean moveTo(View view, float rawX, float rawY) {
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);

        int leftDist = (int) (rawX - rect.left);
        int centerDistX = (int) (rawX - (rect.centerX() - (view.getWidth() / 2)));
        int rightDist = (int) ((rect.right - rawX) - view.getWidth());
        int topDist = (int) (rawY - rect.top);
        int centerDistY = (int) (rawY - (rect.centerY() - (view.getHeight() / 2)));
        int bottomDist = (int) ((rect.bottom - rawY) - view.getHeight());

        int hGravity;
        // Edge offsets are clamped to 0, but the centre offset may be negative.
        if (leftDist <= Math.abs(centerDistX) && leftDist <= rightDist) {
            this.params.x = Math.max(leftDist, 0);
            hGravity = Gravity.LEFT;
        } else if (rightDist <= Math.abs(centerDistX) && rightDist <= leftDist) {
            this.params.x = Math.max(rightDist, 0);
            hGravity = Gravity.RIGHT;
        } else {
            this.params.x = centerDistX;
            hGravity = Gravity.CENTER_HORIZONTAL;
        }

        int vGravity;
        if (topDist <= Math.abs(centerDistY) && topDist <= bottomDist) {
            this.params.y = Math.max(topDist, 0);
            vGravity = Gravity.TOP;
        } else if (bottomDist <= Math.abs(centerDistY) && bottomDist <= topDist) {
            this.params.y = Math.max(bottomDist, 0);
            vGravity = Gravity.BOTTOM;
        } else {
            this.params.y = centerDistY;
            vGravity = Gravity.CENTER_VERTICAL;
        }

        this.params.gravity = vGravity | hGravity;
        return updateLayout(view);
    }

    /**
     * Returns false instead of throwing when the window manager rejects the update, such as when
     * the view is no longer attached.
     */
    public final boolean updateLayout(View view) {
        try {
            ((WindowManager) view.getContext().getSystemService("window")).updateViewLayout(view, this.params);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // The first event of a gesture only records the offset; moving starts with the
                // next MOVE.
                if (!this.dragging) {
                    this.touchOffsetX = (int) motionEvent.getX();
                    this.touchOffsetY = (int) motionEvent.getY();
                    this.dragging = true;
                    return true;
                }
                return moveTo(view, motionEvent.getRawX() - this.touchOffsetX, motionEvent.getRawY() - this.touchOffsetY);
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
            // Lifting any secondary pointer also ends the drag.
            case MotionEvent.ACTION_POINTER_UP:
                if (this.dragging) {
                    this.dragging = false;
                    DragEndListener dragEndListener = this.dragListener;
                    if (dragEndListener != null) {
                        dragEndListener.onDragEnd();
                    }
                    return true;
                }
                return false;
            default:
                return false;
        }
    }
}
