/*
 * Runnable for a VideoTextureView: kind 0 calls notifyRoomShown, and any other kind fits the video
 * into the view and resets zoom and pan to that fitted state.
 */
package tv.ip.my.myheart;

import android.graphics.Matrix;
import android.graphics.RectF;

public final class FitImageTask implements Runnable {
	public final int kind;
	public final VideoTextureView owner;

	public FitImageTask(VideoTextureView owner, int kind) {
		this.kind = kind;
		this.owner = owner;
	}

	@Override
	public final void run() {
		switch (this.kind) {
		case 0:
			this.owner.notifyRoomShown();
			break;
		default:
			// Nothing happens until the video size is known.
			if (this.owner.videoWidth > 0 && this.owner.videoHeight > 0) {
				Matrix matrix = new Matrix();
				RectF rectF = new RectF(0.0f, 0.0f, (float) this.owner.viewWidth, (float) this.owner.viewHeight);
				RectF rectF2 = new RectF(0.0f, 0.0f, (float) this.owner.videoWidth, (float) this.owner.videoHeight);
				float centerX = rectF.centerX();
				float centerY = rectF.centerY();
				rectF2.offset(centerX - rectF2.centerX(), centerY - rectF2.centerY());
				matrix.setRectToRect(rectF, rectF2, Matrix.ScaleToFit.FILL);
				Math.abs(((float) this.owner.viewWidth) / ((float) this.owner.viewHeight)  - ( ((float) this.owner.playerWidth) / ((float) this.owner.playerHeight)) );
				// Example with a 1000x500 view and a 640x480 video: setRectToRect scales by 0.64
				// and 0.96. The software path takes min(500/480, 1000/640) = 1.042, leaving the
				// video at 667x500 inside the view. The hardwareDecode path takes the max, 1.5625,
				// giving 1000x750 and cropping it.
				float min = this.owner.hardwareDecode ? Math.max(((float) this.owner.viewHeight) / ((float) this.owner.videoHeight), ((float) this.owner.viewWidth) / ((float) this.owner.videoWidth)) : Math.min(((float) this.owner.viewHeight) / ((float) this.owner.videoHeight), ((float) this.owner.viewWidth) / ((float) this.owner.videoWidth));
				this.owner.zoom = min;
				// The value is stored as minZoom too, so ScaleListener never pinches below this
				// fit.
				this.owner.minZoom = min;
				this.owner.posY = 0.0f;
				this.owner.posX = 0.0f;
				matrix.postScale(min, min, centerX, centerY);
				try {
					this.owner.setTransform(matrix);
					this.owner.requestLayout();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}
}
