/*
 * Pinch-zoom handler that scales a VideoTextureView's zoom by each step, kept between minZoom and
 * three times minZoom.
 */
package tv.ip.my.myheart;

import android.view.ScaleGestureDetector;

public final class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {
	public final VideoTextureView view;

	public ScaleListener(VideoTextureView view) {
		this.view = view;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector detector) {
		this.view.zoom *= detector.getScaleFactor();
		if (this.view.zoom < this.view.minZoom) {
			this.view.zoom = this.view.minZoom;
		}
		// Example: minZoom 1.04 caps zoom at 3.12, so a factor of 1.1 applied to zoom 3.0 gives
		// 3.3, which is clamped to 3.12.
		if (this.view.zoom > this.view.minZoom * (float) 3) {
			this.view.zoom = this.view.minZoom * (float) 3;
		}
		this.view.updateTransform();
		return true;
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector detector) {
		// TouchListener reads this on release, so a pinch in progress does not also end a PiP drag
		// with movePip.
		this.view.gestureActive = true;
		return true;
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector detector) {
		this.view.gestureActive = false;
	}
}
