/*
 * Image view that can draw its content clipped to a circle, with an optional filled background
 * circle and border ring, and that loads images through Picasso. The image setters overridden here
 * call refreshBitmap, which turns the current drawable into a bitmap. updateBounds fits the
 * largest square inside the padding and derives the radii, and updateShaderMatrix scales the
 * bitmap to cover the inner circle. onDraw then paints background, image and border. When
 * disableCircularTransformation is true, the view draws as a plain ImageView and keeps no bitmap.
 */
package tv.ip.my.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView.ScaleType;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tv.ip.AttributeIds;
import tv.ip.box.R;
import tv.ip.my.activities.ActionRunnable;

public class AppImageView extends AppCompatImageView {
    public static com.squareup.picasso.LruCache logger;
    public static okhttp3.OkHttpClient downloadCache;
    public static okhttp3.Cache pendingUrls;
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * Screen density shared by all instances. Each constructed view overwrites it, and
     * drawInitials uses it to turn dp sizes into pixels.
     */
    public static float displayDensity = 1.0F;

    static {
        new ArrayList<>();
    }

    /**
     * Purges one URL from three caches: Picasso's memory entry for the parsed URI, the keys of the
     * static LruCache matched by clearKeyUri, and the first OkHttp cache entry whose URL equals it
     * ignoring case. logger and pendingUrls are dereferenced without null checks, so both must be
     * assigned before the first call.
     */
    public static void invalidateUrl(String url) {
        com.squareup.picasso.Picasso pc = com.squareup.picasso.Picasso.get();
        if (url != null) {
            Uri uri = Uri.parse(url);
            if (uri != null) {
                pc.invalidate(uri);
            }
        }
        logger.clearKeyUri(url);
        try {
            if (false) {
                throw (IOException) null;
            }
            okhttp3.Cache pu = pendingUrls;
            // Cache.urls() can throw IOException, which is only printed. Removing through this
            // iterator evicts the cached response.
            java.util.Iterator<String> cursor = pu.urls();
            while (cursor.hasNext()) {
                String uu = cursor.next();
                // A null url never matches, because equalsIgnoreCase(null) returns false.
                if (uu.equalsIgnoreCase(url)) {
                    cursor.remove();
                    break;
                }
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Bitmap form of the current drawable that the shader paints. It is null when there is no
     * drawable, when rendering failed, or when circular drawing is off.
     */
    public Bitmap bitmap;
    /**
     * Canvas onto bitmap, present only when bitmap is mutable, so that onDraw can render a changed
     * drawable into it again.
     */
    public Canvas bitmapCanvas;
    public final Paint bitmapPaint = new Paint();
    public final Paint borderPaint = new Paint();
    public final Paint circlePaint = new Paint();
    public int borderColor;
    public int borderWidth;
    public int circleBackgroundColor;
    /**
     * Set by invalidateDrawable; onDraw clears it after redrawing the drawable into bitmapCanvas.
     */
    public boolean drawableChanged;
    /**
     * Stays false until the constructor has configured the paints, so refreshBitmap and
     * setImageAlpha skip shader and paint work until then. It remains false in edit mode.
     */
    public boolean initialized;
    public int imageAlpha;
    /**
     * Circle area for the image and background: outerBounds shrunk by borderWidth - 1 on each side
     * unless borderOverlay is set.
     */
    public final RectF innerBounds = new RectF();
    public float innerRadius;
    /**
     * Largest square that fits inside the padding, centred; the border ring is drawn on it.
     */
    public final RectF outerBounds = new RectF();
    public float outerRadius;
    /**
     * Marks shaderMatrix as changed so onDraw rebuilds the BitmapShader before the next paint.
     */
    public boolean shaderDirty;
    public final Matrix shaderMatrix = new Matrix();
    public boolean borderOverlay = false;
    /**
     * Drawable resource shown while Picasso loads and when a null or empty URI is set; 0 means
     * none.
     */
    public int placeholderId;
    public boolean circle = false;
    public boolean disableCircularTransformation = false;

    /**
     * Reads the styled attributes: index 3 as the circle flag, 2 as the placeholder resource, and
     * 0 as the scale type with default 6. It then fills a missing content description and
     * configures the three paints and an oval outline. In edit mode all of this is skipped, so
     * initialized stays false and the paints stay unconfigured.
     */
    public AppImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.borderColor = -16777216;
        this.borderWidth = 0;
        this.circleBackgroundColor = 0;
        this.imageAlpha = 255;
        Paint textPaint = new Paint();
        int scaleType;
        if (!isInEditMode()) {
            TypedArray a = context.getTheme().obtainStyledAttributes(attributeSet, AttributeIds.ids, 0, 0);
            try {
                this.circle = a.getBoolean(3, false);
                this.placeholderId = a.getResourceId(2, 0);
                scaleType = a.getInt(0, 6);
            } finally {
                a.recycle();
            }
            if (getContentDescription() == null || getContentDescription().length() == 0)
                setContentDescription(context.getString(R.string.image));
            this.initialized = true;
            displayDensity = getResources().getDisplayMetrics().density;
            this.disableCircularTransformation = !this.circle;
            // A non-zero placeholder starts a Picasso load at once, so it shows until another
            // image is set.
            int i = this.placeholderId;
            if (i != 0)
                setPlaceholderId(i);
            setScaleType(scaleType);
            Paint paint = this.bitmapPaint;
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setFilterBitmap(true);
            paint.setAlpha(this.imageAlpha);
            paint.setColorFilter(null);
            paint = this.borderPaint;
            paint.setStyle(Style.STROKE);
            paint.setAntiAlias(true);
            paint.setColor(this.borderColor);
            paint.setStrokeWidth((float) this.borderWidth);
            paint = this.circlePaint;
            paint.setStyle(Style.FILL);
            paint.setAntiAlias(true);
            paint.setColor(this.circleBackgroundColor);
            // Initials
            textPaint.setStyle(Style.FILL);
            textPaint.setAntiAlias(true);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(18 * displayDensity);
            textPaint.setFakeBoldText(true);
            textPaint.setTextAlign(Align.CENTER);
            setOutlineProvider(new com.google.android.material.chip.OvalOutlineProvider(this));
        }
    }

    /**
     * A BitmapDrawable's own bitmap is used as is; a ColorDrawable is rendered into a 2x2 bitmap,
     * and any other drawable into a bitmap of its intrinsic size. A drawable with no intrinsic
     * size reports -1, so createBitmap throws and bitmap ends up null. In that case nothing is
     * drawn in circular mode.
     */
    public final void refreshBitmap() {
        Bitmap b = null;
        Drawable drawable = getDrawable();
        if (null != drawable) {
            if (drawable instanceof BitmapDrawable) {
                b = ((BitmapDrawable) drawable).getBitmap();
            } else {
                try {
                    if (drawable instanceof ColorDrawable) {
                        // A solid colour has no detail, so a 2x2 bitmap is enough; the shader
                        // stretches it over the circle.
                        b = Bitmap.createBitmap(2, 2, BITMAP_CONFIG);
                    } else {
                        b = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
                    }
                    Canvas tc = new Canvas(b);
                    drawable.setBounds(0, 0, tc.getWidth(), tc.getHeight());
                    drawable.draw(tc);
                } catch (Exception e) {
                    e.printStackTrace();
                    b = null;
                }
            }
        }
        this.bitmap = b;
        // Bitmaps created above are mutable and get a canvas. A BitmapDrawable's bitmap may be
        // immutable, which leaves bitmapCanvas null and turns off redraw on drawable change.
        if (null != this.bitmap && this.bitmap.isMutable())
            this.bitmapCanvas = new Canvas(this.bitmap);
        else
            this.bitmapCanvas = null;
        // Before the constructor finishes, only the bitmap is stored, because bounds and paint are
        // not set up yet.
        if (!this.initialized)
            return;
        if (this.bitmap != null)
            updateShaderMatrix();
        else
            bitmapPaint.setShader(null);
    }

    /**
     * Builds a square tile, size dp wide, with up to two white uppercase letters on a palette
     * colour. It sets the tile as the image, so it passes through setImageBitmap and refreshBitmap
     * like any other bitmap. Example: size 56 at density 2.0 gives a 112 px tile with a text size
     * of 112 / 2.33, about 48 px.
     */
    public final void drawInitials(
        @NonNull final String text,
        final int size,
        final String description
    ) {
        float paletteSize = (float) size * displayDensity;
        int imageSize = (int) paletteSize;
        Paint textPaint = new Paint();
        textPaint.setStyle(Style.FILL);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(paletteSize / 2.33f);
        textPaint.setFakeBoldText(true);
        textPaint.setTextAlign(Align.CENTER);
        Bitmap bitmap = Bitmap.createBitmap(imageSize, imageSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The palette slot is the absolute value of text's fingerprint modulo 26, so the colour
        // comes from text alone, never from description.
        int index = Math.abs(FileUtils.computeFingerprint(text)) % 26;
        canvas.drawColor(FileUtils.PALETTE[index]);
        int xPos = canvas.getWidth() / 2;
        float yPos = (float) (canvas.getHeight() / 2);
        // ascent is negative, so this is the midpoint offset of the glyph box, and subtracting it
        // centres the letters vertically. Example: ascent -40 and descent 10 give -15, so on a 112
        // px tile the baseline is 56 + 15 = 71.
        float textHeight = (textPaint.descent() + textPaint.ascent()) / 2.0f;
        int baseline = (int) (yPos - textHeight);
        String letters = "";
        try {
            // Letters come from text first, and a non-empty description then overrides them.
            // Several words give the first letters of the first and last word, so "Ana Maria
            // Silva" gives "AS"; a single word gives its first two characters. An exception, such
            // as a one-character description, keeps the letters chosen so far. Text shorter than
            // two characters with no description draws an empty tile.
            if (text.length() >= 2)
                letters = text.substring(0, 2).toUpperCase();
            if (description != null && !description.isEmpty()) {
                String[] chunks = description.trim().split("\\s+");
                int length = chunks.length;
                if (length > 1) {
                    String firstName = chunks[0];
                    String lastName = chunks[length - 1];
                    letters = firstName.substring(
                        0, 1
                    ) + lastName.substring(0, 1);
                    letters = letters.toUpperCase();
                } else {
                    letters = description.substring(0, 2).toUpperCase();
                }
            }
        } catch (Exception ex) {
            ;
        }
        canvas.drawText(
            letters, xPos, (int) baseline, textPaint
        );
        setImageBitmap(bitmap);
        // The accessibility text prefers a non-empty description and falls back to the raw text.
        if (description != null && !description.isEmpty()) {
            setContentDescription(description);
        } else {
            setContentDescription(text);
        }
    }

    public final void setInitialsImage(
        @NonNull final String str,
        final String description
    ) {
        // Initials tile at a fixed 56 dp.
        drawInitials(str, 56, description);
    }

    /**
     * Fits the largest square inside the padding, centred on the spare axis, then derives the
     * radii and refreshes the shader matrix. Example: a 200x120 view with padding 10 has 180x100
     * available and side 100, so outerBounds spans (50,10) to (150,110).
     */
    public final void updateBounds() {
        RectF outerBounds = this.outerBounds;
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int sideLength = Math.min(availableWidth, availableHeight);
        float left = (float) getPaddingLeft() + (float) (availableWidth - sideLength) / 2.0F;
        float top = (float) getPaddingTop() + (float) (availableHeight - sideLength) / 2.0F;
        outerBounds.set(left, top, left + (float) sideLength, top + (float) sideLength);
        // The stroke is centred on the circle's path, so halving side minus borderWidth keeps the
        // whole ring inside the square. Side 100 and width 4 give radius 48, with the ring
        // covering radii 46 to 50.
        outerRadius = Math.min(
            outerBounds.height() - (float) borderWidth,
            outerBounds.width() - (float) borderWidth
        ) / 2.0F;
        RectF rect2 = this.innerBounds;
        rect2.set(outerBounds);
        // Without overlay, the image shrinks inside the ring by borderWidth - 1. Width 4 turns a
        // 100 square into 94 with innerRadius 47, which reaches one pixel under the ring.
        if (!this.borderOverlay) {
            int i = this.borderWidth;
            if (i > 0)
                rect2.inset((float) (i - 1), (float) (i - 1));
        }
        innerRadius = Math.min(
            rect2.height() / 2.0F, rect2.width() / 2.0F
        );
        updateShaderMatrix();
    }

    /**
     * Centre-crops bitmap onto innerBounds: the scale makes the bitmap cover both axes, and the
     * overflow on the other axis is split evenly between both sides. Without a bitmap it does
     * nothing. It only marks shaderDirty, leaving the shader rebuild to onDraw.
     */
    public final void updateShaderMatrix() {
        if (this.bitmap == null)
            return;
        float scale;
        float dx = 0.0F;
        float dy = 0.0F;
        Matrix matrix = this.shaderMatrix;
        // A null source resets the matrix to identity before the new scale is applied.
        matrix.set(null);
        int bitmapHeight = this.bitmap.getHeight();
        float bitmapWidth = (float) this.bitmap.getWidth();
        RectF rect = this.innerBounds;
        // This compares aspect ratios by cross-multiplying, with no division. It is true when the
        // rectangle is relatively taller than the bitmap, so height sets the scale. Example: a
        // 94x94 rect and a 200x100 bitmap give 18800 > 9400, so scale is 0.94 and dx = (94 - 188)
        // / 2 = -47.
        if ((rect.height() * bitmapWidth) > (rect.width() * (float) bitmapHeight)) {
            scale = rect.height() / (float) bitmapHeight;
            dx = (rect.width() - (bitmapWidth * scale)) * 0.5F;
        } else {
            scale = rect.width() / bitmapWidth;
            dy = (rect.height() - (scale * (float) bitmapHeight)) * 0.5F;
        }
        matrix.setScale(scale, scale);
        // The offsets are cast to whole pixels before the rectangle's origin is added. The cast
        // truncates toward zero, so -47 becomes -46.
        matrix.postTranslate(((int) (dx + 0.5F)) + rect.left, ((int) (dy + 0.5F)) + rect.top);
        this.shaderDirty = true;
    }

    /**
     * In circular mode, a touch outside the outer circle returns false and skips the ImageView's
     * handling, so clicks only register on the disc. Before layout, outerBounds is empty and every
     * touch passes through.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (this.disableCircularTransformation)
            return super.onTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        RectF bounds = this.outerBounds;
        // Touches outside the circle are ignored
        if (!bounds.isEmpty()) {
            double dxSquared = Math.pow(x - bounds.centerX(), 2.0);
            if (!(Math.pow(y - bounds.centerY(), 2.0) + dxSquared <= Math.pow(this.outerRadius, 2.0)))
                return false;
        }
        return super.onTouchEvent(event);
    }

    public int getBorderColor() {
        return this.borderColor;
    }

    public int getBorderWidth() {
        return this.borderWidth;
    }

    public int getCircleBackgroundColor() {
        return this.circleBackgroundColor;
    }

    @Override
    public int getImageAlpha() {
        return this.imageAlpha;
    }

    /**
     * The superclass handler is not called. Any invalidation, from whichever drawable, only flags
     * drawableChanged and requests a redraw.
     */
    @Override
    public final void invalidateDrawable(Drawable drawable) {
        this.drawableChanged = true;
        invalidate();
    }

    /**
     * Paints the background circle, then the image circle, then the border ring, so the ring
     * covers the image's edge. With circular drawing off, the plain ImageView draw runs and any
     * exception from it is swallowed.
     */
    @Override
    public final void onDraw(Canvas canvas) {
        if (this.disableCircularTransformation) {
            try {
                super.onDraw(canvas);
            } catch (Exception e) {
                ;
            }
            return;
        }
        if (this.circleBackgroundColor != 0)
            canvas.drawCircle(
                this.innerBounds.centerX(), this.innerBounds.centerY(),
                this.innerRadius, this.circlePaint
            );
        if (this.bitmap != null) {
            // A changed drawable is rendered into bitmap again only when a canvas exists.
            // Otherwise drawableChanged stays set and the old pixels are drawn.
            if (this.drawableChanged) {
                Canvas localCanvas = this.bitmapCanvas;
                if (localCanvas != null) {
                    this.drawableChanged = false;
                    Drawable localDrawable1 = getDrawable();
                    localDrawable1.setBounds(0, 0, localCanvas.getWidth(), localCanvas.getHeight());
                    localDrawable1.draw(localCanvas);
                }
            }
            if (this.shaderDirty) {
                this.shaderDirty = false;
                // CLAMP repeats the edge pixels wherever the scaled bitmap does not reach the
                // circle.
                Shader localBitmapShader = new BitmapShader(this.bitmap, TileMode.CLAMP, TileMode.CLAMP);
                localBitmapShader.setLocalMatrix(this.shaderMatrix);
                this.bitmapPaint.setShader(localBitmapShader);
            }
            canvas.drawCircle(this.innerBounds.centerX(), this.innerBounds.centerY(), this.innerRadius, this.bitmapPaint);
        }
        if (this.borderWidth > 0)
            canvas.drawCircle(this.outerBounds.centerX(), this.outerBounds.centerY(), this.outerRadius, this.borderPaint);
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Bounds depend on the view size, so they are recomputed on each size change.
        updateBounds();
        invalidate();
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // Only false is accepted, and it is not passed to the superclass; true throws.
        if (adjustViewBounds)
            throw new IllegalArgumentException("adjustViewBounds not supported.");
    }

    /**
     * The setters below return early when the value is unchanged, which avoids a redraw. Those
     * that affect geometry also rerun updateBounds.
     */
    public void setBorderColor(int borderColor) {
        if (borderColor == this.borderColor)
            return;
        this.borderColor = borderColor;
        this.borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public void setBorderOverlay(boolean borderOverlay) {
        if (borderOverlay == this.borderOverlay)
            return;
        this.borderOverlay = borderOverlay;
        updateBounds();
        invalidate();
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth)
            return;
        this.borderWidth = borderWidth;
        // Width changes both the ring radius and the image inset.
        this.borderPaint.setStrokeWidth((float) this.borderWidth);
        updateBounds();
        invalidate();
    }

    public void setCircle(boolean circle) {
        // circle and disableCircularTransformation are kept opposite.
        this.circle = circle;
        setDisableCircularTransformation(!circle);
    }

    public void setCircleBackgroundColor(int circleBackgroundColor) {
        if (circleBackgroundColor == this.circleBackgroundColor)
            return;
        this.circleBackgroundColor = circleBackgroundColor;
        this.circlePaint.setColor(circleBackgroundColor);
        invalidate();
    }

    @Deprecated
    public void setCircleBackgroundColorResource(int colorRes) {
        setCircleBackgroundColor(getContext().getResources().getColor(colorRes));
    }

    public void setDisableCircularTransformation(boolean disableCircularTransformation) {
        if (this.disableCircularTransformation == disableCircularTransformation)
            return;
        // Switching off drops the bitmap and shader so onDraw falls through to ImageView.
        // Switching on rebuilds bitmap from the current drawable, using the innerBounds from the
        // last updateBounds.
        this.disableCircularTransformation = disableCircularTransformation;
        if (this.disableCircularTransformation) {
            this.bitmap = null;
            this.bitmapCanvas = null;
            this.bitmapPaint.setShader(null);
        } else
            refreshBitmap();
        invalidate();
    }

    @Override
    public void setImageAlpha(int alpha) {
        // Masks the value to 0-255, so 300 becomes 44. Circular drawing paints with bitmapPaint,
        // so the alpha is copied there as well as to the superclass.
        alpha &= 255;
        if (alpha == this.imageAlpha)
            return;
        this.imageAlpha = alpha;
        super.setImageAlpha(alpha);
        if (this.initialized) {
            this.bitmapPaint.setAlpha(alpha);
            invalidate();
        }
    }

    /**
     * Each image setter calls the superclass first so that getDrawable returns the new image when
     * refreshBitmap reads it.
     */
    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        refreshBitmap();
        invalidate();
    }

    /**
     * Runs an ActionRunnable with code 21 and the id on a new single-thread executor. shutdown
     * lets that one task finish and then ends the thread, so each call makes and discards its own
     * thread.
     */
    public void setImageData(String imageId) {
        ExecutorService localExecutorService = Executors.newSingleThreadExecutor();
        localExecutorService.submit(new ActionRunnable(this, 21, imageId));
        localExecutorService.shutdown();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        refreshBitmap();
        invalidate();
    }

    /**
     * Loads a drawable resource through Picasso with the placeholder, if any; id 0 does nothing.
     */
    public void setImageId(int id) {
        if (id != 0) {
            com.squareup.picasso.Picasso pc = com.squareup.picasso.Picasso.get();
            if (id == 0) {
                throw new IllegalArgumentException("Resource ID must not be zero.");
            }
            com.squareup.picasso.RequestCreator request = pc.load(id);
            int placeholder = this.placeholderId;
            if (placeholder != 0) request.placeholder(placeholder);
            request.into(this, null);
        }
    }

    @Override
    public void setImageResource(int id) {
        super.setImageResource(id);
        refreshBitmap();
        invalidate();
    }

    public void setImageStringUri(String uri) {
        // Passes no listener, so a null or empty string leaves the current image.
        loadUrl(uri, null);
    }

    @Override
    public void setImageURI(Uri uri) {
        if (uri == null || (Uri.EMPTY == uri) || uri.toString().isEmpty())
            {
                int imageId = this.placeholderId;
                if (imageId != 0) {
                    setPlaceholderId(imageId);
                } else if (Uri.EMPTY == uri) {
                    super.setImageURI(uri);
                }
            } else {
                String uuri = uri.toString();
                if (uuri.startsWith("file://")) {
                    uuri = uri.toString().substring(7);
                    Context ctx = getContext();
                    Bitmap bmp = kotlinx.coroutines.channels.CommonUtils.loadImage(uuri);
                    super.setImageBitmap(bmp);
                } else {
                    com.squareup.picasso.Picasso pc = com.squareup.picasso.Picasso.get();
                    com.squareup.picasso.RequestCreator request = pc.load(uri);
                    int id = this.placeholderId;
                    if (id != 0) request.placeholder(id);
                    request.into(this, null);
                }
            }
    }

    @Override
    public final void setPadding(int left, int top, int right, int bottom) {
        super.setPadding(left, top, right, bottom);
        // Padding changes move the square, so bounds are recomputed.
        updateBounds();
        invalidate();
    }

    @Override
    public final void setPaddingRelative(int start, int top, int end, int bottom) {
        super.setPaddingRelative(start, top, end, bottom);
        updateBounds();
        invalidate();
    }

    /**
     * Stores the id. When it is non-zero, it also loads that resource at once as both image and
     * placeholder, replacing what is shown; 0 only clears the stored id.
     */
    public void setPlaceholderId(int placeholderId) {
        this.placeholderId = placeholderId;
        if (placeholderId != 0) {
            com.squareup.picasso.Picasso pc = com.squareup.picasso.Picasso.get();
            if (placeholderId == 0) {
                throw new IllegalArgumentException("Resource ID must not be zero.");
            }
            com.squareup.picasso.RequestCreator request = pc.load(placeholderId);
            request.placeholder(placeholderId);
            request.into(this, null);
        }
    }

    /**
     * Maps the integer attribute, 0 to 7 in the order of the platform's scaleType values, onto
     * ScaleType, and any other value falls through to CENTER_CROP. The result only affects drawing
     * when circular drawing is off, since the circle always centre-crops.
     */
    public void setScaleType(int scaleType) {
        ScaleType type;
        switch (scaleType) {
            default:
            case 6:
              type = ScaleType.CENTER_CROP;
              break;
            case 0:
              type = ScaleType.MATRIX;
              break;
            case 1:
              type = ScaleType.FIT_XY;
              break;
            case 2:
              type = ScaleType.FIT_START;
              break;
            case 3:
              type = ScaleType.FIT_CENTER;
              break;
            case 4:
              type = ScaleType.FIT_END;
              break;
            case 5:
              type = ScaleType.CENTER;
              break;
            case 7:
              type = ScaleType.CENTER_INSIDE;
        }
        super.setScaleType(type);
    }

    /**
     * Same pattern as setImageData, with code 23 and the URI.
     */
    public void setVideo(Uri uuri) {
        ExecutorService localExecutorService = Executors.newSingleThreadExecutor();
        localExecutorService.submit(new ActionRunnable(this, 23, uuri));
        localExecutorService.shutdown();
    }

    /**
     * Loads url through Picasso with the placeholder, reporting to listener through a
     * BitmapTransform callback when one is given. A null or empty url leaves the image unchanged
     * and calls listener.onHide() instead. A non-empty url made only of whitespace throws
     * IllegalArgumentException.
     */
    public final void loadUrl(String url, final StateListener listener) {
        if (url != null && !url.isEmpty()) {
            com.squareup.picasso.Picasso pc = com.squareup.picasso.Picasso.get();
            if (url.trim().length() == 0) {
                throw new IllegalArgumentException("Path must not be empty.");
            }
            Uri uri = Uri.parse(url);
            com.squareup.picasso.RequestCreator request = pc.load(uri);
            int id = this.placeholderId;
            if (id != 0) request.placeholder(id);
            if (listener != null) {
                BitmapTransform cb = new BitmapTransform(listener, 0);
                request.into(this, cb);
            } else {
                request.into(this, null);
            }
        } else if (listener != null) {
            listener.onHide();
        }
    }
}
