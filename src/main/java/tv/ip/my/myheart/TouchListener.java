/*
 * Touch handler for a VideoTextureView that feeds each event to a tap detector, and to the pinch
 * detector while released is set. When zoomed above minZoom, the tracked pointer pans the picture.
 * In PiP mode, a drag moves the view through its FrameLayout margins and reports the position
 * through movePip. The ended and paused flags let the release step tell a pan from a drag.
 */
package tv.ip.my.myheart;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public final class TouchListener implements View.OnTouchListener {
	public final VideoTextureView owner;
	public final GestureDetector gestureDetector;

	public TouchListener(VideoTextureView owner) {
		this.owner = owner;
		this.gestureDetector = new GestureDetector(owner.getContext(), new TapGestureListener(0, this));
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if (this.owner.released) {
			this.owner.scaleDetector.onTouchEvent(event);
		}
		this.gestureDetector.onTouchEvent(event);
		switch (event.getAction() & 255) {
		case 0:
			int actionIndex = event.getActionIndex();
			float x = event.getX(actionIndex);
			float y = event.getY(actionIndex);
			this.owner.touchStartX = x;
			this.owner.touchStartY = y;
			this.owner.pointerCount = event.getPointerId(0);
			if (this.owner.inPipMode) {
				FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
				// Keeps the finger's offset inside the view: raw x 300 with leftMargin 250 stores
				// 50, so a later move to 400 sets leftMargin to 350.
				this.owner.targetWidth = ((int) event.getRawX()) - layoutParams.leftMargin;
				this.owner.targetHeight = ((int) event.getRawY()) - layoutParams.topMargin;
				break;
			}
			break;
		case 1:
		case 3:
			this.owner.pointerCount = -1;
			// The final movePip with false is sent only for a PiP drag that did not pan and
			// happened while no pinch was active.
			if (!this.owner.ended && !this.owner.gestureActive && this.owner.paused &&  this.owner.listener != null) {
				 this.owner.listener.movePip(((int) event.getRawX()) - this.owner.targetWidth, (((int) event.getRawY()) - this.owner.targetHeight), false);
			}
			this.owner.paused = false;
			this.owner.ended = false;
			break;
		case 2:
			if (this.owner.released && this.owner.zoom > this.owner.minZoom) {
				int findPointerIndex = event.findPointerIndex(this.owner.pointerCount);
				float x2 = event.getX(findPointerIndex);
				float y2 = event.getY(findPointerIndex);
				float f = x2 - this.owner.touchStartX;
				float f2 = y2 - this.owner.touchStartY;
				// Only whole-pixel movement marks the gesture as a pan; a delta of 0.7 truncates
				// to 0 and is not counted.
				if (this.owner.zoom > this.owner.minZoom && (((int) f) != 0 || ((int) f2) != 0)) {
					this.owner.ended = true;
				}
				this.owner.posX += f;
				this.owner.posY += f2;
				this.owner.updateTransform();
				this.owner.invalidate();
				this.owner.touchStartX = x2;
				this.owner.touchStartY = y2;
			}
			if (this.owner.inPipMode) {
				FrameLayout.LayoutParams layoutParams2 = (FrameLayout.LayoutParams) v.getLayoutParams();
				int rawX = ((int) event.getRawX()) - this.owner.targetWidth;
				int rawY = ((int) event.getRawY()) -  this.owner.targetHeight;
				layoutParams2.leftMargin = rawX;
				layoutParams2.topMargin = rawY;
				v.setLayoutParams(layoutParams2);
				this.owner.paused = true;
				if (this.owner.listener != null) {
					 this.owner.listener.movePip(((int) event.getRawX()) -  this.owner.targetWidth, ((int) event.getRawY()) -  this.owner.targetHeight, true);
					break;
				}
			}
			break;
		case 6:
			int actionIndex2 = event.getActionIndex();
			// If the tracked pointer lifts, tracking moves to the other of the first two indexes.
			// The start point is re-based so the pan does not jump.
			if (event.getPointerId(actionIndex2) == this.owner.pointerCount) {
				if (actionIndex2 == 0) {
					actionIndex2 = 1;
				} else {
					actionIndex2 = 0;
				}
				this.owner.touchStartX = event.getX(actionIndex2);
				this.owner.touchStartY = event.getY(actionIndex2);
				this.owner.pointerCount = event.getPointerId(actionIndex2);
				break;
			}
			break;
		}
		// The event is always consumed, so the view keeps receiving the rest of the gesture.
		return true;
	}
}
