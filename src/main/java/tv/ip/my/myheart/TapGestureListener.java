/*
 * Gesture callbacks shared by two kinds of owner, chosen by mode. Mode 0 serves a VideoTextureView
 * through its TouchListener; other modes, including 1 from the one-argument constructor, serve a
 * ZoomableImageView. For a stream, a single tap reports onStreamTap, and a double tap or long
 * press toggles hideOthers and resets the view to its fitted zoom. For an image, a double tap
 * schedules a move between maxScale and minScale through fitRunnable.
 */
package tv.ip.my.myheart;

import android.view.GestureDetector;
import android.view.MotionEvent;

import tv.ip.my.activities.MyImageViewActivity;
import tv.ip.my.util.ZoomListener;
import tv.ip.my.util.ZoomableImageView;

public final class TapGestureListener extends GestureDetector.SimpleOnGestureListener {
	/**
	 * Holds a TouchListener in mode 0 and a ZoomableImageView otherwise; each callback's cast
	 * throws if mode and payload do not match.
	 */
	public final Object payload;
	public int mode;

	public TapGestureListener(ZoomableImageView zoomableImageView) {
		this(1, zoomableImageView);
	}

	public TapGestureListener(int mode, Object payload) {
		super();
		this.mode = mode;
		this.payload = payload;
	}

	@Override
	public final boolean onSingleTapConfirmed(MotionEvent motionEvent) {
		switch (this.mode) {
			default:
				return super.onSingleTapConfirmed(motionEvent);
			case 0:
				VideoTextureView video = ((TouchListener) this.payload).owner;
				if (video.listener != null) {
					video.listener.onStreamTap(video.roomKey);
				}
				return super.onSingleTapConfirmed(motionEvent);
		}
	}

	@Override
	public final boolean onDoubleTap(MotionEvent motionEvent) {
		switch (this.mode) {
			default:
				ZoomableImageView zoomableImageView = (ZoomableImageView) this.payload;
				ZoomListener zoomListener = zoomableImageView.listener;
				// When a listener is set it must be a MyImageViewActivity; zoom callbacks are
				// cancelled only while its toolbar is hidden.
				if (!(zoomListener == null || ((MyImageViewActivity) zoomListener).isToolbarVisible())) {
					zoomableImageView.cancelZoomCallbacks();
				}
				// A double tap during a running recenter is ignored and reported as unhandled.
				if (zoomableImageView.recentering) {
					return false;
				}
				zoomableImageView.startY = 1.0f;
				zoomableImageView.recentering = true;
				zoomableImageView.startTranslateX = motionEvent.getX();
				zoomableImageView.startX = motionEvent.getY();
				// Example: scale 1.0 with maxScale 3.0 differs by 2.0, so maxScale becomes the
				// target. At scale 2.95 the gap of 0.05 picks minScale instead and reschedules
				// resetZoomRunnable 200 ms out.
				if (Math.abs(zoomableImageView.scale - zoomableImageView.maxScale) > 0.1d) {
					zoomableImageView.startTranslateY = zoomableImageView.maxScale;
				} else {
					zoomableImageView.startTranslateY = zoomableImageView.minScale;
					zoomableImageView.zoomHandler.removeCallbacks(zoomableImageView.zoomRunnable);
					zoomableImageView.zoomHandler.removeCallbacks(zoomableImageView.resetZoomRunnable);
					zoomableImageView.zoomHandler.postDelayed(zoomableImageView.resetZoomRunnable, 200);
				}
				// Removing before posting keeps repeated taps from queueing fitRunnable twice.
				zoomableImageView.recenterHandler.removeCallbacks(zoomableImageView.fitRunnable);
				zoomableImageView.recenterHandler.post(zoomableImageView.fitRunnable);
				return true;
			case 0:
				TouchListener owner = (TouchListener) this.payload;
				// Outside PiP, a double tap (and likewise a long press) toggles "hide others" for this stream
				// and resets pan and zoom to the fitted state.
				if (!owner.owner.inPipMode &&  owner.owner.listener != null) {
					owner.owner.listener.toggleHideOthers(owner.owner.roomKey);
					 owner.owner.posY = 0.0f;
					 owner.owner.posX = 0.0f;
					owner.owner.zoom =  owner.owner.minZoom;
					owner.owner.updateTransform();
				}
				return super.onDoubleTap(motionEvent);
		}
	}

	@Override
	public final void onLongPress(MotionEvent motionEvent) {
		switch (this.mode) {
			default:
				super.onLongPress(motionEvent);
				return;
			case 0:
				TouchListener owner = (TouchListener) this.payload;
				if (!owner.owner.inPipMode &&  owner.owner.listener != null) {
					owner.owner.listener.toggleHideOthers(owner.owner.roomKey);
					 owner.owner.posY = 0.0f;
					 owner.owner.posX = 0.0f;
					owner.owner.zoom =  owner.owner.minZoom;
					owner.owner.updateTransform();
				}
				super.onLongPress(motionEvent);
				return;
		}
	}
}
