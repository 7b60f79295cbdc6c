/*
 * Adds double-tap resizing to the drag handler for a floating window whose layout holds a child
 * with id content. A double tap resizes the window and then calls moveTo, so the window keeps its
 * old top-left screen point at the new size. Other touches reach the base drag logic only when the
 * layout params agree with where the view really sits on screen. computeLeft and computeTop undo
 * moveTo's gravity anchoring.
 */
package tv.ip.my.screenRecorder;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import tv.ip.box.R;

public final class ResizableDragHandler extends DragTouchHandler {
    public View targetView;
    public View contentView;
    public ViewGroup.MarginLayoutParams contentParams;
    /**
     * Time of the last ACTION_UP in ms; reset to 0 after a double tap, so a third quick tap starts
     * a new pair.
     */
    public long lastTapTime;
    public float threshold;
    public float targetSize;
    public boolean resizing;

    public ResizableDragHandler(WindowManager.LayoutParams layoutParams) {
        super(layoutParams);
    }

    /**
     * Distance from the visible frame's left edge to the view's left edge, derived from params.x
     * under the current horizontal gravity; for example, frame 0..1080, width 200 and RIGHT with x
     * 80 give 800.
     */
    public final int computeLeft() {
        Rect rect = new Rect();
        this.targetView.getWindowVisibleDisplayFrame(rect);
        if ((this.params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
            return ((rect.centerX() + this.params.x) - (this.targetView.getWidth() / 2)) - rect.left;
        }
        if ((this.params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) != Gravity.RIGHT) {
            return this.params.x;
        }
        return ((rect.right - this.params.x) - this.targetView.getWidth()) - rect.left;
    }

    /**
     * Same as computeLeft for the vertical axis, measured from the frame's top edge.
     */
    public final int computeTop() {
        Rect rect = new Rect();
        this.targetView.getWindowVisibleDisplayFrame(rect);
        if ((this.params.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.CENTER_VERTICAL) {
            return ((rect.centerY() + this.params.y) - (this.targetView.getHeight() / 2)) - rect.top;
        }
        if ((this.params.gravity & Gravity.VERTICAL_GRAVITY_MASK) != Gravity.BOTTOM) {
            return this.params.y;
        }
        return ((rect.bottom - this.params.y) - this.targetView.getHeight()) - rect.top;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Setup reruns whenever the touched view changes; with no content child the event is
        // refused.
        if (this.targetView == null || this.targetView != view) {
            this.targetView = view;
            this.contentView = view.findViewById(R.id.content);
            if (this.contentView == null) {
                return false;
            }
            this.contentParams = (ViewGroup.MarginLayoutParams) this.contentView.getLayoutParams();
            if (this.contentParams == null) {
                this.contentParams = new ViewGroup.MarginLayoutParams(this.params.width, this.params.height);
            }
        }

        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            long now = System.currentTimeMillis();
            // Two ups within 300 ms form a double tap.
            if (this.lastTapTime + 300 > now) {
                this.lastTapTime = 0L;

                // If the larger side is above threshold, the shorter side becomes targetSize and
                // the other keeps the aspect ratio, so 400x300 with targetSize 200 gives 266x200.
                // Otherwise both sides grow by a quarter, so 200x150 gives 250x187.
                if (Math.max(this.params.width, this.params.height) > this.threshold) {
                    if (this.params.width > this.params.height) {
                        this.contentParams.height = (int) targetSize;
                        this.contentParams.width = (int) (((float) this.params.width / this.params.height) * targetSize);
                    } else {
                        this.contentParams.width = (int) targetSize;
                        this.contentParams.height = (int) (((float) this.params.height / this.params.width) * targetSize);
                    }
                } else {
                    this.contentParams.width = this.params.width + (this.params.width / 4);
                    this.contentParams.height = this.params.height + (this.params.height / 4);
                }
                this.contentParams.leftMargin = this.computeLeft();
                this.contentParams.topMargin = this.computeTop();

                this.resizing = true;
                float tempAlpha = this.params.alpha;
                this.params.width = this.contentParams.width;
                this.params.height = this.contentParams.height;
                // The window is resized first. The content is then reset to fill it, and moveTo
                // re-anchors the window at the screen point saved before the resize.
                this.updateLayout(this.targetView);
                Rect rect = new Rect();
                this.targetView.getWindowVisibleDisplayFrame(rect);
                // The old top-left is kept in screen coordinates because moveTo works in raw
                // screen terms.
                int left = rect.left + this.contentParams.leftMargin;
                int top = rect.top + this.contentParams.topMargin;
                this.contentParams.leftMargin = 0;
                this.contentParams.topMargin = 0;
                this.contentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                this.contentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                this.contentView.setLayoutParams(this.contentParams);
                this.params.alpha = tempAlpha;
                this.moveTo(this.targetView, left, top);
                this.resizing = false;
            } else {
                this.lastTapTime = now;
            }
        }
        if (this.resizing) {
            return false;
        } else {
            float rx = motionEvent.getRawX();
            Rect rectX = new Rect();
            this.targetView.getWindowVisibleDisplayFrame(rectX);
            float ex = motionEvent.getX();
            // The touch x relative to the window's computed left must match the view-relative x
            // within 10 px, and y likewise; for example, frame left 0, window left 450, rawX 500
            // and getX 50 give 0. Only then is the event passed to the drag logic.
            if (Math.abs((rx - rectX.left) - this.computeLeft() - ex) < 10) {
                float ry = motionEvent.getRawY();
                Rect rectY = new Rect();
                this.targetView.getWindowVisibleDisplayFrame(rectY);
                float ey = motionEvent.getY();
                if (Math.abs((ry - rectY.top) - this.computeTop() - ey) < 10 && !this.resizing) {
                    return super.onTouch(view, motionEvent);
                }
            }

            return false;
        }
    }


}
