/*
 * Animation and control steps for a ZoomableImageView, posted on its handlers. Mode 0 eases the
 * translation toward targetX/targetY, and mode 1 eases the scale toward startTranslateY. Both
 * repost until close enough, then snap exactly and stop.
 */
package tv.ip.my.util;

import android.view.View;

import tv.ip.my.activities.MyImageViewActivity;

/* mode 0: recenter, 1: animate scale towards target, 2: show controls, other: hide controls */
public final class ZoomTask implements Runnable
{
	public final int mode;
	public final ZoomableImageView view;
	public ZoomTask(ZoomableImageView view, int mode)
	{
		this.mode = mode;
		this.view = view;
	}
	@Override
	public void run()
	{
		switch(mode)
		{
			case 0:
				// Once both remaining distances are below 5, the animation ends.
				float dx = Math.abs(view.targetX - view.translateX);
				float dy = Math.abs(view.targetY - view.translateY);
				
				android.os.Handler h = view.recenterHandler;
				android.graphics.Matrix m = view.imageMatrix;
				
				if(dx < 5 && dy < 5)
				{
					view.recentering = false;
					h.removeCallbacks(view.recenterRunnable);
					float[] v = new float[9];
					m.getValues(v);
					// Reads the current matrix back into the view so the final translate lands
					// exactly on target.
					view.scale = v[android.graphics.Matrix.MSCALE_X];
					view.translateX = v[android.graphics.Matrix.MTRANS_X];
					view.translateY = v[android.graphics.Matrix.MTRANS_Y];
					m.postTranslate((view.targetX - view.translateX), (view.targetY - view.translateY));
				}
				else
				{
					view.recentering = true;
					float[] v = new float[9];
					m.getValues(v);
					view.scale = v[android.graphics.Matrix.MSCALE_X];
					view.translateX = v[android.graphics.Matrix.MTRANS_X];
					view.translateY = v[android.graphics.Matrix.MTRANS_Y];
					// Each step moves 30% of the remaining gap every 25 ms; e.g. 100 away moves
					// 30, then 21, then 14.7.
					m.postTranslate((view.targetX - view.translateX) * 0.3f, (view.targetY - view.translateY) * 0.3f);
					h.postDelayed(this, 25);
				}
				view.invalidate();
			break;
			case 1:
				// startTranslateY acts as the target scale, and startTranslateX with startX as the
				// pivot point.
				float ratio = view.startTranslateY / view.scale;
				double diff = Math.abs(ratio - 1);
				ZoomTask fr = view.fitRunnable;
				android.os.Handler rh = view.recenterHandler;
				android.graphics.Matrix mat = view.imageMatrix;
					
				// Within 5% of the target, the scale jumps straight to it.
				if(diff > 0.05)
				{
					view.recentering = true;
					if(view.startTranslateY > view.scale)
					{
						// e.g. target 2, scale 1 gives step 1.2; a step past the target is undone
						// and set to 1.
						view.scaleStep = 1 + 0.2f * (ratio - 1);
						view.scale *= view.scaleStep;
						if(view.scale > view.startTranslateY)
						{
							view.scale /= view.scaleStep;
							view.scaleStep = 1;
						}
					}
					else
					{
						// e.g. target 1, scale 2 gives ratio 0.5 and step 0.75, so scale becomes
						// 1.5.
						view.scaleStep = 1 - 0.5f * (1 - ratio);
						view.scale *= view.scaleStep;
						if(view.scale < view.startTranslateY)
						{
							view.scale /= view.scaleStep;
							view.scaleStep = 1;
						}
					}
					// A step of 1 signals overshoot, so the code falls through to the exact final
					// scale.
					if(view.scaleStep != 1)
					{
						mat.postScale(view.scaleStep, view.scaleStep, view.startTranslateX, view.startX);
						// Returning skips keepInBounds until the animation finishes.
						rh.postDelayed(fr, 15);
						view.invalidate();
						return;
					}
					else
					{
						view.recentering = false;
						view.scaleStep = 1;
						ratio = view.startTranslateY / view.scale;
						mat.postScale(ratio, ratio, view.startTranslateX, view.startX);
						view.scale = view.startTranslateY;
					}
				}
				else
				{
					view.recentering = false;
					view.scaleStep = 1;
					ratio = view.startTranslateY / view.scale;
					mat.postScale(ratio, ratio, view.startTranslateX, view.startX);
					view.scale = view.startTranslateY;
				}
				
				rh.removeCallbacks(fr);
				view.invalidate();
				view.keepInBounds();
			break;
			case 2:
				// Cancels a pending resetZoomRunnable; a set listener must be a
				// MyImageViewActivity or the cast throws.
				view.zoomHandler.removeCallbacks(view.resetZoomRunnable);
				
				if(view.listener != null)
				{
					ZoomListener l = view.listener;
					MyImageViewActivity a = ((MyImageViewActivity) l);
					a.toolbar.setVisibility(View.VISIBLE);
					a.onControlsShown();
				}
			break;
			default:
				// Cancels a pending zoomRunnable, then hides the toolbar.
				view.zoomHandler.removeCallbacks(view.zoomRunnable);
				
				if(view.listener != null)
				{
					ZoomListener l = view.listener;
					MyImageViewActivity a = ((MyImageViewActivity) l);
					a.toolbar.setVisibility(View.GONE);
					a.onControlsHidden();
				}
			break;
		}
	}
}
