/*
 * Provides a TextureView that shrinks one side of its measured size so the view keeps a
 * width-to-height ratio set by setAspectRatio, filling the space offered until a ratio is set.
 */
package tv.ip.my.myheart;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.TextureView;

public class AutoFitTextureView extends TextureView {

    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoFitTextureView(final Context context) {
        this(context, null);
    }

    public AutoFitTextureView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Only the ratio of the two values matters; zero for either one turns fitting off, and
     * requestLayout makes onMeasure apply the new ratio.
     */
    public void setAspectRatio(final int width, final int height) {
        Log.d("CAMERALOG", "setAspectRatio: width: " + width + " - height: " + height);

        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        if (mRatioWidth == 0 || mRatioHeight == 0) {
            setMeasuredDimension(width, height);
        } else {
            // Keeps the full width when the width is the limiting side; with ratio 4:3 and
            // 1080x1920 offered, 1920*4/3=2560 exceeds 1080, giving 1080x810; integer division
            // rounds down.
            if (width < height * mRatioWidth / mRatioHeight) {
                setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
            }
            else {
                setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
            }
        }
    }

}
