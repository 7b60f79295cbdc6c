/*
 * Shows a bitmap drawn through imageMatrix, panned with one finger and pinch-zoomed with two.
 * fitToView sets the starting scale and offset from defaultScale whenever the size or the bitmap
 * changes. onTouchEvent rebuilds the matrix from a savedMatrix snapshot and mirrors its values
 * into scale, translateX and translateY. On release, keepInBounds posts recenterRunnable, and
 * touches are ignored while recentering is set. getCroppedBitmap uses the mirrored values to cut
 * the padded square, and the listener's toolbar visibility picks the delayed zoom task.
 */
package tv.ip.my.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import tv.ip.my.activities.MyImageViewActivity;
import tv.ip.my.myheart.TapGestureListener;

public class ZoomableImageView extends View {

    public final float density;
    public final Paint paint;
    public final GestureDetector gestureDetector;

    /**
     * Padding in dp on each side of the image area, multiplied by density wherever it is used.
     */
    public int paddingX = 50; // extra padding, 0: will have zero padding
    public int paddingY = 50; // extra padding, 0: will have zero padding

    /**
     * Zoom limits; fitToView resets both on every fit.
     */
    public float minScale ;
    public float maxScale = 5;
    public float scale, translateX, translateY;
    public float targetX, targetY;

    /**
     * The full view size including padding, stored by fitToView.
     */
    public int viewWidth, viewHeight;
    public int defaultScale = 0; // 0: fit inside, 1: fill, otherwise: unscaled

    public ZoomListener listener;
    public Bitmap photoBitmap = null;


    private static final int DRAG = 1;
    private static final int ZOOM = 2;

    /**
     * 0 means no gesture; otherwise DRAG or ZOOM.
     */
    public int touchMode = 0;

    public final Matrix imageMatrix = new Matrix();
    /**
     * The matrix at gesture start; each move recomputes from it so that deltas don't accumulate.
     */
    public final Matrix savedMatrix = new Matrix();
    public final PointF lastTouchPoint = new PointF();
    /**
     * The pivot, fixed when the second finger goes down.
     */
    public final PointF pinchMidpoint = new PointF();

    /**
     * While set, onTouchEvent swallows every touch.
     */
    public boolean recentering = false;
    public float scaleStep = 1;
    public float startTranslateX, startTranslateY, startDistance = 1f, startX, startY;
    /**
     * Both handlers bind to the looper of the thread that constructs the view.
     */
    public final Handler recenterHandler = new Handler(Looper.myLooper());
    public final ZoomTask recenterRunnable = new ZoomTask(this, 0);
    public final ZoomTask fitRunnable = new ZoomTask(this, 1);

    public final Handler zoomHandler = new Handler(Looper.myLooper());
    public final ZoomTask resetZoomRunnable = new ZoomTask(this, 2);
    public final ZoomTask zoomRunnable = new ZoomTask(this, 3);


    public Bitmap getCroppedBitmap() {
        if (photoBitmap == null)
            return null;

        // Rescales the whole bitmap to the on-screen scale so that view offsets map directly to
        // pixels of resizedBitmap.
        final int scaledWidth = (int) (photoBitmap.getWidth() * scale);
        final int scaledHeight = (int) (photoBitmap.getHeight() * scale);
        String.format("getCroppedBitmap - scaledWidth:%d, scaledHeight:%d", scaledWidth, scaledHeight);
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(photoBitmap, scaledWidth, scaledHeight, true);

        // The crop starts at the padded area's top-left in bitmap space. Example: density 2 and
        // padding 50 give 100 px, so with translateX -200 the crop starts at x 300, and a
        // 1080-wide view gives w = h = 880.
        int x = (int) -translateX + (int) (paddingX * density);
        int y = (int) -translateY + (int) (paddingY * density);
        int w = viewWidth - (int) (paddingX * density * 2);
        // the height is taken from the view width as well, so the crop is square
        int h = viewWidth - (int) (paddingY * density * 2);

        String.format("getCroppedBitmap - x:%d, y:%d, w:%d, h:%d", x, y, w, h);

        // adjust x
        if (x < 0)
            x = 0;

        // adjust y
        if (y < 0)
            y = 0;

        // adjust width
        if (x + w > scaledWidth) {
            // If the square runs past the scaled image, that axis falls back to the whole image
            // from zero, so the crop can be non-square before the stretch to 480 by 480.
            x = 0;
            w = scaledWidth;
        }

        // adjust height
        if (y + h > scaledHeight) {
            y = 0;
            h = scaledHeight;
        }

        String.format("getCroppedBitmap - x:%d, y:%d, w:%d, h:%d", x, y, w, h);

        Bitmap scaledBitmap = null;
        try  {
            final int MAX_SIZE = 480;
            // An invalid region, such as a zero or negative size, throws, and the method returns
            // null.
            scaledBitmap = Bitmap.createBitmap(resizedBitmap, x, y, w,h);
            scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, MAX_SIZE, MAX_SIZE, true);

            return scaledBitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  null;
    }

    public ZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFocusable(true);
        setFocusableInTouchMode(true);

        density = context.getResources().getDisplayMetrics().density;
        paint = new Paint();

        gestureDetector = new GestureDetector(context, new TapGestureListener(this));
        defaultScale = 0;
    }

    /**
     * Determine the space between the two fingers
     */
    public static float pointerSpacing(MotionEvent event) {
        // Returns 0 when the event has no second pointer, because that index lookup throws.
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            return (float) Math.sqrt((x * x) + (y * y));
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Removes only the zoom handler's tasks; recenter tasks stay.
     */
    public void cancelZoomCallbacks() {
        zoomHandler.removeCallbacks(zoomRunnable);
        zoomHandler.removeCallbacks(resetZoomRunnable);
    }

    public void keepInBounds() {
        if (photoBitmap == null)
            return;

        // Syncs the mirrored fields from the matrix first; MSCALE_X stands for both axes because
        // only uniform scales are applied.
        final float[] values = new float[9];
        imageMatrix.getValues(values);
        scale = values[Matrix.MSCALE_X];
        translateX = values[Matrix.MTRANS_X];
        translateY = values[Matrix.MTRANS_Y];

        // diffX is the room left once the scaled image and one padding are subtracted; a negative
        // value means the image is wider than that.
        int diffX = viewWidth - (int) (photoBitmap.getWidth() * scale);
        int diffY = viewHeight - (int) (photoBitmap.getHeight() * scale);
        diffX = diffX - (int) (paddingX * density);
        diffY = diffY - (int) (paddingY * density);
        boolean needToRecenterX = false;
        boolean needToRecenterY = false;

        // 1. image is bigger than view bounds
        if (diffX < 0) {
            if (translateX >= paddingX * density) {
                targetX = paddingX * density;
                needToRecenterX = true;
            } else if (translateX < diffX) {
                targetX = diffX;
                needToRecenterX = true;
            }
        } else {
            // 2. image fits horizontally: center it
            targetX = ((diffX / 2) + (paddingX * density) / 2);
            needToRecenterX = true;
        }

        // 3. same for the vertical axis
        if (diffY < 0) {
            if (translateY >= paddingY * density) {
                targetY = paddingY * density;
                needToRecenterY = true;
            } else if (translateY < diffY) {
                targetY = diffY;
                needToRecenterY = true;
            }
        } else {
            targetY = ((diffY / 2) + (paddingY * density) / 2);
            needToRecenterY = true;
        }

        if (needToRecenterX || needToRecenterY) {
            // An axis that needs no move keeps its current offset.
            if (!needToRecenterY)
                targetY = translateY;
            if (!needToRecenterX)
                targetX = translateX;

            // kick off recentering
            recentering = true;
            // Replaces any pending recenter and starts it after 100 ms.
            recenterHandler.removeCallbacks(recenterRunnable);
            recenterHandler.postDelayed(recenterRunnable, 100);
        }
    }

    public void fitToView(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        // Fits inside the view minus padding on both sides, while the full size is what gets
        // stored.
        width -= (int) (paddingX * density * 2);
        height -= (int) (paddingY * density * 2);
        float viewRatio = (float) width / (float) height;
        // Without a bitmap only the size is stored; setBitmap later fits using it.
        if (photoBitmap != null) {
            int bitmapHeight = photoBitmap.getHeight();
            int bitmapWidth = photoBitmap.getWidth();
            float bitmapRatio = (float) bitmapWidth / (float) bitmapHeight;
            // 0: fit inside, 1: fill, otherwise: unscaled and centered

            if (defaultScale == 0) {
                // Fit: the bitmap's tighter axis fills the area and the other axis is centered.
                // Example: a 1080 x 1920 view at density 2 leaves 880 x 1720. A 2000 x 1000 bitmap
                // gets scale 0.44 and height 440, so translateY = (1720 - 440) / 2 + 50 = 690.
                // translateX stays 0, and keepInBounds then moves it to 100.
                if (viewRatio < bitmapRatio) {
                    translateX = 0;
                    scale = (float) width / (float)bitmapWidth;
                    translateY = (height - (int) (bitmapHeight * scale)) / 2 + (int) (paddingY * density / 2);
                    imageMatrix.setScale(scale, scale);
                    imageMatrix.postTranslate(0, translateY);
                }
                else {
                    translateY = 0;
                    scale = (float) height / (float)bitmapHeight;
                    translateX = (width - (int) (bitmapWidth * scale)) / 2 + (int) (paddingX * density / 2);
                    imageMatrix.setScale(scale, scale);
                    imageMatrix.postTranslate(translateX, 0);
                }

                // The fitted scale is the smallest zoom allowed, and three times it is the
                // largest.
                minScale = scale ;
                maxScale = scale * 3;
            } else if (defaultScale == 1) {

                // Fill reverses the comparison, so the bitmap covers the area and the overflowing
                // axis gets a negative offset.
                if (viewRatio > bitmapRatio) {
                    // add to top
                    translateX = 0;
                    scale = (float) width / (float) bitmapWidth;
                    translateY = (height - (int) (bitmapHeight * scale)) / 2 + (int) (paddingY * density / 2);
                    imageMatrix.setScale(scale, scale);
                    imageMatrix.postTranslate(0, translateY);
                } else {
                    // add to side
                    translateY = 0;
                    scale = (float) height / (float) bitmapHeight;
                    translateX = (width - (int) (bitmapWidth * scale)) / 2 + (int) (paddingX * density / 2);
                    imageMatrix.setScale(scale, scale);
                    imageMatrix.postTranslate(translateX, 0);
                }

                minScale = scale ;
                maxScale = scale * 3;
            } else {
                // Unscaled: drawn at 1:1 and centered on one axis, with limits of 0.33 and 3 times
                // density.
                if (viewRatio < bitmapRatio) {
                    translateX = 0;
                    translateY = (height - bitmapHeight) / 2 + (int) (paddingY * density / 2);
                    imageMatrix.setScale(1f, 1f);
                    imageMatrix.postTranslate(0, translateY);
                }
                else {
                    translateX = (width - bitmapWidth) / 2 + (int) (paddingX * density / 2);
                    translateY = 0;
                    imageMatrix.setScale(1f, 1f);
                    imageMatrix.postTranslate(translateX, 0);
                }
                scale = 1f;
                minScale = 0.33F*density;
                maxScale = 3*density;
            }

            // keepInBounds then schedules the move toward the final padded offsets.
            keepInBounds();
            invalidate();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Taps handled by the gesture detector take precedence over drag and zoom.
        if (gestureDetector.onTouchEvent(event))
            return true;

        if (recentering)
            return true;

        final float[] values = new float[9];
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (recentering)
                    break;

                savedMatrix.set(imageMatrix);
                lastTouchPoint.set(event.getX(), event.getY());

                touchMode = DRAG;

                // With a listener set, a single touch schedules zoomRunnable or resetZoomRunnable
                // 200 ms later, depending on toolbar visibility. The listener must be a
                // MyImageViewActivity, or the cast throws.
                if (listener != null) {

                    zoomHandler.removeCallbacks(zoomRunnable);
                    zoomHandler.removeCallbacks(resetZoomRunnable);

                    if (((MyImageViewActivity)listener).isToolbarVisible())
                        zoomHandler.postDelayed(zoomRunnable, 200);
                    else
                        zoomHandler.postDelayed(resetZoomRunnable, 200);
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (listener != null) {
                    if (!((MyImageViewActivity) listener).isToolbarVisible())
                        cancelZoomCallbacks();
                }


                // A pinch starts only when the fingers are more than 10 px apart, which also keeps
                // the later division by startDistance away from zero.
                startDistance = pointerSpacing(event);
                if (startDistance > 10) {
                    savedMatrix.set(imageMatrix);
                    try {
                        pinchMidpoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    } catch (Exception ignored) { }
                    touchMode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting any finger ends the gesture, so a pinch doesn't turn back into a drag;
                // the view then settles through keepInBounds.
                touchMode = 0;
                imageMatrix.getValues(values);
                translateX = values[Matrix.MTRANS_X];
                translateY = values[Matrix.MTRANS_Y];

                scale = values[Matrix.MSCALE_X];
                if (!recentering)
                    keepInBounds();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaX;
                float deltaY;
                float newDist;
                float tScale;
                float newScale;
                if (touchMode == DRAG && !recentering) {
                    imageMatrix.set(savedMatrix);
                    deltaX = event.getX() - lastTouchPoint.x;
                    deltaY = event.getY() - lastTouchPoint.y;
                    imageMatrix.postTranslate(deltaX, deltaY);
                    imageMatrix.getValues(values);
                    translateX = values[Matrix.MTRANS_X];
                    translateY = values[Matrix.MTRANS_Y];
                    scale = values[Matrix.MSCALE_X];

                    // Moving more than 10 px from the touch-down point cancels the pending tap
                    // zoom, but only while the toolbar is hidden.
                    float dist = (float) Math.sqrt(deltaX * deltaX + deltaY * deltaY);
                    final int CANCEL_ZOOM_DISTANCE = 10;
                    if ( dist > CANCEL_ZOOM_DISTANCE) {
                        if (listener != null) {

                            if (!((MyImageViewActivity) listener).isToolbarVisible())
                                cancelZoomCallbacks();
                        }
                    }
                } else if (touchMode == ZOOM && !recentering) {
                    newDist = pointerSpacing(event);

                    final int START_ZOOM_DISTANCE = 10;
                    if (newDist > START_ZOOM_DISTANCE) {

                        imageMatrix.set(savedMatrix);
                        // tScale is relative to the gesture start, and scale is read from the
                        // restored snapshot, so newScale is the zoom the finished gesture would
                        // produce.
                        tScale = (newDist / startDistance);

                        imageMatrix.getValues(values);
                        scale = values[Matrix.MSCALE_X];

                        if (listener != null) {
                            if (!((MyImageViewActivity) listener).isToolbarVisible())
                                cancelZoomCallbacks();
                        }

                        newScale = scale * tScale;
                        // Clamping scales by the ratio that lands exactly on the limit. Example:
                        // scale 0.5, minScale 0.4 and fingers going from 200 to 100 px give tScale
                        // 0.5 and newScale 0.25, so the post-scale is 0.8 for a result of 0.4, and
                        // resetZoomRunnable is scheduled.
                        if (newScale <= minScale) {
                            float disbounceScale = minScale / scale;
                            imageMatrix.postScale(disbounceScale, disbounceScale, pinchMidpoint.x, pinchMidpoint.y);

                            zoomHandler.removeCallbacks(zoomRunnable);
                            zoomHandler.removeCallbacks(resetZoomRunnable);
                            zoomHandler.postDelayed(resetZoomRunnable, 200);
                        }
                        else if (newScale >= maxScale) {
                            float disbounceScale = maxScale / scale;
                            imageMatrix.postScale(disbounceScale, disbounceScale, pinchMidpoint.x, pinchMidpoint.y);
                        }
                        else
                            imageMatrix.postScale(tScale, tScale, pinchMidpoint.x, pinchMidpoint.y);

                        imageMatrix.getValues(values);
                        translateX = values[Matrix.MTRANS_X];
                        translateY = values[Matrix.MTRANS_Y];
                        scale = values[Matrix.MSCALE_X];

                    }
                }
                break;

        }

        invalidate();

        return true;
    }

    /**
     * A null bitmap is ignored. minScale and scale are seeded here, but the fitToView call right
     * after replaces both.
     */
    public void setBitmap(Bitmap bitmap) {
        if (bitmap !=null) {
            photoBitmap = bitmap;
            minScale = 0.33F*density;
            scale = minScale;
            keepInBounds();
            fitToView(viewWidth, viewHeight);
            invalidate();
        }
    }


    public Bitmap getPhotoBitmap() {
        return photoBitmap;
    }

    /**
     * Takes effect at the next fitToView, such as a size change or setBitmap.
     */
    public void setDefaultScale(int scale) {
        defaultScale = scale;
    }

    public int getDefaultScale() {
        return defaultScale;
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (photoBitmap == null || canvas == null)
            return;

        // use view matrix
        canvas.drawBitmap(photoBitmap, imageMatrix, paint);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Every size change refits, discarding the current pan and zoom.
        fitToView(w, h);
    }

    public void setListener(ZoomListener listener) {
        this.listener = listener;
    }
}
