/*
 * Shows one participant's media in a TextureView. BGRA buckets are drawn with a Canvas on a
 * Surface that wraps the view's SurfaceTexture. H.264, H.265 and VP9 buckets go to a
 * MediaCodecDecoder that renders into that same SurfaceTexture. Until frames arrive, and again 7 s
 * after they stop, an avatar is drawn instead: a downloaded thumbnail or a bundled drawable,
 * masked to a circle outside PiP. Every size change from the stream, avatar, view or decoder goes
 * through setAspectRatio and then configureTransform, which posts a scaling Matrix to the UI
 * thread. init must run before onVideoData, because onVideoData uses the Handler that init
 * creates.
 */
package tv.ip.my.myheart;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaFormat;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

import tv.ip.my.R;
import tv.ip.my.activities.MyVideoActivity;
import tv.ip.my.controller.AppController;
import tv.ip.my.fragments.VideoFragment;
import tv.ip.my.util.MediaCodecDecoder;
import tv.ip.my.util.MediaCodecWrapper;
import tv.ip.myheart.VideoBucket;

/**
 * Both output-format listener interfaces lead into the same resize path: stream size, then aspect
 * ratio, then transform.
 */
public class MyTextureView extends TextureView implements VideoFragment.MediaViewInterface, TextureView.SurfaceTextureListener, MediaCodecWrapper.OutputFormatChangedListener, MediaCodecDecoder.OutputFormatChangedListener {
    /**
     * Size of the content the transform maps onto the view. While either value is zero,
     * configureTransform applies nothing.
     */
    private int mRatioWidth = 0, mRatioHeight = 0;
    /**
     * Size of whatever the surface currently shows: video frames, or the avatar after showAvatar.
     */
    private int mVideoStreamWidth, mVideoStreamHeight;
    /**
     * View size as reported by the SurfaceTexture callbacks, reused by the no-argument
     * configureTransform.
     */
    private int mVideoViewWidth, mVideoViewHeight;
    /**
     * Fixed at construction. When true and video is shown, the transform fills the view and crops
     * instead of letterboxing.
     */
    private boolean mag = false;
    private boolean inPip = false;
    private boolean isTouching = false;
    private boolean isSliding = false;
    private SurfaceTexture mSurfaceTexture;
    /**
     * Distance between the raw touch point and the view's margins at ACTION_DOWN, so the margins
     * follow the finger while dragging in PiP.
     */
    private int _xDelta;
    private int _yDelta;
    private String mNick = "";
    private Bitmap mAvatar;
    private Bitmap mAvatarCircle;
    /**
     * Starts true, so the avatar is drawn until the first frame, unless the constructor gets media
     * id -1.
     */
    private boolean displayingAvatar = true;
    private Long mMediaId;
    private boolean isAppSharing = false;
    private int NO_VIDEO_TIMER_MS = 7000;
    private Handler noVideoTimer;
    private Runnable noVideoTimerRunnable;
    /**
     * Raw down position in pixels, used on ACTION_UP to tell a tap from a drag.
     */
    private float x1, y1;
    private boolean isMediaVoice = false;
    private int bufferSize = 0;
    /**
     * Media id of the last bucket rendered, separate from mMediaId. renderARGB reallocates its
     * bitmap when this changes.
     */
    private Long mediaId = 0L;
    /**
     * Size last reported by the decoder's output format. renderCompressedVideo copies it back into
     * the stream size when the two differ.
     */
    int lastVideoStreamWidth;
    int lastVideoStreamHeight;
    /**
     * Type of the previous bucket. A change to a different known type makes onVideoData ask the
     * listener to recreate the view.
     */
    VideoBucket.Type lastVideoType = VideoBucket.Type.UNKNOWN;
    private MediaCodecDecoder decoder;
    private boolean decoderReady = false;
    /**
     * ARGB_8888 bitmap reused for every BGRA frame of the same size, size in bytes and media id.
     */
    private Bitmap buffer;
    /**
     * Frames counted inside the current one-second statistics window that starts at lastFPS.
     */
    private int frames = 0;
    private long lastFPS = 0;
    private long lastInfo = 0;
    /**
     * Codec label used in the statistics string, set when the decoder is created.
     */
    private String type = "";
    private MyVideoActivity.ChannelActivityInterface mListener;

    private Context mContext;

    public MyTextureView(MyVideoActivity.ChannelActivityInterface listener, Context context, Long mediaId, String nick, boolean isAppSharing, boolean isMediaVoice) {
        super(context);

        // Process.setThreadPriority(int) changes the thread that runs this constructor, not a
        // thread owned by the view.
        android.os.Process.setThreadPriority(-8);

        this.mContext = context;
        mListener = listener;
        mMediaId = mediaId;
        setSurfaceTextureListener(this);
        mNick = AppController.getInstance().removeBotSuffix(nick);
        mag = AppController.getInstance().isCallOrGroupCall();
        Log.d("TextureView", "Contructor: " + mNick + " - mediaId: " + mediaId);

        // With id -1 no avatar is wanted, so configureTransform never halves the scale and the
        // first frame needs no avatar switch.
        if (mMediaId == -1) {
            displayingAvatar = false;
        }
        this.isAppSharing = isAppSharing;
        this.isMediaVoice = isMediaVoice;
    }

    public void init() {
        Log.d("TextureView", "init " + mNick + " - mediaId: " + mediaId);

        // Handler() binds to the looper of the calling thread, so init must be called on a looper
        // thread; the avatar fallback runs there.
        noVideoTimer = new Handler();
        noVideoTimerRunnable = new Runnable() {
            @Override
            public void run() {
                showAvatar();
            }
        };

        //The view sits in a FrameLayout, so in PiP it is dragged by changing its margins
        setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                final int X = (int) event.getRawX();
                final int Y = (int) event.getRawY();
                // ACTION_MASK strips the pointer index, so the secondary-pointer actions match
                // their cases.
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        x1 = X;
                        y1 = Y;

                        // Outside PiP the view is not dragged, so no delta is recorded.
                        if (inPip) {
                            FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                            _xDelta = X - lParams.leftMargin;
                            _yDelta = Y - lParams.topMargin;
                        }

                        // Returning true on ACTION_DOWN is what keeps the MOVE and UP events
                        // coming to this listener.
                        return true;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        break;
                    case MotionEvent.ACTION_UP:
                        if (isSliding) {
                            // Reports the final margins, the same values ACTION_MOVE last set.
                            mListener.onTextureViewMove(mMediaId, X - _xDelta, Y - _yDelta);

                            //A small move still counts as a touch
                            float diffX = (X - x1) / getResources().getDisplayMetrics().density;
                            float diffY = (Y - y1) / getResources().getDisplayMetrics().density;
                            // Movement is measured in dp. For example, 25 px at density 3 is about
                            // 8.3 dp, under 10, so the drag is also reported as a tap.
                            if (Math.abs(diffX) < 10 && Math.abs(diffY) < 10)
                                mListener.onTextureViewTouch(mMediaId, event);
                        } else {
                            mListener.onTextureViewTouch(mMediaId, event);
                        }
                        // isSliding is only set by ACTION_MOVE in PiP, so outside PiP every
                        // ACTION_UP is reported as a plain touch.
                        isSliding = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        isSliding = false;
                        isTouching = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // The new margins take effect through setLayoutParams, which needs the
                        // parent to give FrameLayout.LayoutParams, or the cast throws.
                        if (inPip) {
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) v.getLayoutParams();
                            layoutParams.leftMargin = X - _xDelta;
                            layoutParams.topMargin = Y - _yDelta;
                            v.setLayoutParams(layoutParams);
                            isSliding = true;
                        }
                        return true;
                }
                // Pointer down/up and unhandled actions return false.
                return false;
            }

        });

        // For audio-only calls the bundled call avatar is decoded at once on the calling thread,
        // and no download is made.
        if (AppController.getInstance().isCallOrGroupCall() && AppController.getInstance().isAudioOnly()) {
            mAvatar = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_screen_avatar_call_big);
            Log.d("TextureView", "Call Avatar " + mNick + " - mediaId: " + mediaId);

            if (displayingAvatar)
                setAspectRatio(mAvatar.getWidth(), mAvatar.getHeight());
            ajustAvatar();
        } else {
            // The thumbnail is fetched on its own thread, so mAvatar and mAvatarCircle are written
            // from that thread.
            Runnable downloadAvatar = new Runnable() {
                @Override
                public void run() {
                    HttpURLConnection connection = null;
                    InputStream input = null;
                    try {
                        URL url = new URL(AppController.getInstance().getAppSettings().getUserAvatarThumbUri(mNick));
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setDoInput(true);
                        connection.connect();

                        input = connection.getInputStream();
                        // decodeStream returns null for data it cannot decode. Then no aspect
                        // ratio is set, the circle stays null, and showAvatar returns early.
                        mAvatar = BitmapFactory.decodeStream(input);
                        Log.d("TextureView", "User Avatar " + mNick + " - mediaId: " + mediaId);

                        if (displayingAvatar && mAvatar != null)
                            setAspectRatio(mAvatar.getWidth(), mAvatar.getHeight());
                        ajustAvatar();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mAvatar = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_avatar_big);
                        Log.d("TextureView", "Default Avatar " + mNick + " - mediaId: " + mediaId);

                        if (displayingAvatar && mAvatar != null)
                            setAspectRatio(mAvatar.getWidth(), mAvatar.getHeight());
                        ajustAvatar();
                    } finally {
                        if (input != null) {
                            try {
                                input.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (connection != null) {
                            connection.disconnect();
                        }
                        // Runs after either outcome, on the download thread. showAvatar returns
                        // early if no surface exists yet and is called again from
                        // onSurfaceTextureAvailable.
                        if (displayingAvatar) {
                            showAvatar();
                        }
                    }
                }
            };
            Thread threadDownloadAvatar = new Thread(downloadAvatar, "TextureView: Download User Avatar");
            threadDownloadAvatar.start();
        }
    }

    /**
     * Also called by onVideoData when the bucket type changes. It stops the decoder but keeps the
     * reference, and cancels any pending avatar fallback.
     */
    public void destroy() {
        Log.d("TextureView", "destroy " + mNick + " - mediaId: " + mediaId);
        if (decoder != null) {
            decoder.Stop();
        }
        if (noVideoTimer != null) {
            noVideoTimer.removeCallbacks(noVideoTimerRunnable);
        }

        AppController.getInstance().getStatistics().removeVideoStats(mMediaId);
    }

    /**
     * Only stores the ratio; nothing changes on screen until configureTransform runs. Zero is
     * accepted and disables the transform.
     */
    public void setAspectRatio(int width, int height) {
        Log.d("TextureView", "setAspectRatio - w: " + width + " - h: " + height + " " + mNick + " - mediaId: " + mediaId);
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
    }

    /**
     * Reuses the last view size reported by the surface callbacks.
     */
    public void configureTransform() {
        configureTransform(mVideoViewWidth, mVideoViewHeight);
    }

    /**
     * Applies the {@link Matrix} transformation that scales content of the ratio set
     * in setAspectRatio to the given view size, on the UI thread.
     *
     * @param width  The width of the view
     * @param height The height of the view
     */
    private void configureTransform(final int width, final int height) {
        Log.d("TextureView", "configureTransform " + mNick + " - mediaId: " + mediaId);
        try {
            // The Runnable reads the fields, not the parameters, when it runs, so several quick
            // calls all apply the newest sizes.
            mVideoViewWidth = width;
            mVideoViewHeight = height;

            ((Activity) mContext).runOnUiThread(new Runnable() {
                public void run() {
                    if (mRatioWidth > 0 && mRatioHeight > 0) {
                        Log.d("TextureView", "configureTransform - w: " + mVideoViewWidth + " - h: " + mVideoViewHeight + " " + mNick + " - mediaId: " + mediaId);

                        // setRectToRect maps the view onto the content rect centred in it, undoing
                        // TextureView's stretch of the buffer. For example, view 1080x1920 and
                        // video 640x480 give x 0.593 and y 0.25.
                        Matrix matrix = new Matrix();
                        final RectF viewRect = new RectF(0, 0, mVideoViewWidth, mVideoViewHeight);
                        final RectF bufferRect = new RectF(0, 0, (float) mRatioWidth, (float) mRatioHeight);
                        final float centerX = viewRect.centerX();
                        final float centerY = viewRect.centerY();
                        bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
                        matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
                        float scale;

                        // Continuing 1080x1920 with 640x480: min(4, 1.6875) gives final scales 1.0
                        // and 0.42, a 1080x810 letterbox. max uses 4, giving 2560x1920, cropped at
                        // the sides.
                        if (mag && !displayingAvatar) {
                            scale = Math.max(
                                    (float) mVideoViewHeight / mRatioHeight,
                                    (float) mVideoViewWidth / mRatioWidth);
                        } else {
                            scale = Math.min(
                                    (float) mVideoViewHeight / mRatioHeight,
                                    (float) mVideoViewWidth / mRatioWidth);
                        }
                        // Outside PiP the circular avatar is drawn at half the fitted size,
                        // centred.
                        if (displayingAvatar && !inPip)
                            scale = scale / 2;

                        Log.d("TextureView", "configureTransform - scale: " + scale + " - centerX: " + centerX + " - centerY: " + centerX + " - displayingAvatar: " + displayingAvatar + " " + mNick + " - mediaId: " + mediaId);

                        // Scaling about the view centre keeps the centring from the offset above.
                        matrix.postScale(scale, scale, centerX, centerY);

                        try {
                            Log.d("TextureView", "setTransform before " + mNick + " - mediaId: " + mediaId);
                            // setTransform is a View call, which is why the whole computation is
                            // posted to the UI thread.
                            setTransform(matrix);
                            Log.d("TextureView", "setTransform after " + mNick + " - mediaId: " + mediaId);

                            Log.d("TextureView", "requestLayout before " + mNick + " - mediaId: " + mediaId);
                            requestLayout();
                            Log.d("TextureView", "requestLayout after " + mNick + " - mediaId: " + mediaId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

        } catch (Exception e) {
        }
    }

    /**
     * Handles one incoming bucket: it may recreate the view, renders the frame by type, drops the
     * avatar on the first frame, re-arms the no-video timer, and frees the bucket.
     */
    @Override
    public void onVideoData(VideoBucket mb) {
        long start = System.currentTimeMillis();

        boolean recreated = false;
        // The first bucket only records its type. A later change marks the surface and decoder
        // unusable before the listener builds a replacement, yet this bucket is still processed
        // below.
        if (lastVideoType != VideoBucket.Type.UNKNOWN && mb.getType() != lastVideoType) {
            surfaceTextureAvailable = false;
            decoderReady = false;
            destroy();
            mListener.recreateView(mMediaId, mNick, isAppSharing, isMediaVoice);
            recreated = true;
        }

        lastVideoType = mb.getType();

        if (mb.getType() == VideoBucket.Type.BGRA) {
            // renderARGB sets the stream size first, so the avatar-to-video switch below uses the
            // frame's size.
            renderARGB(mb);

            if (displayingAvatar) {
                displayingAvatar = false;
                setAspectRatio(mVideoStreamWidth, mVideoStreamHeight);
                configureTransform(mVideoViewWidth, mVideoViewHeight);
            }
        } else if (mb.getType() == VideoBucket.Type.VP9 || mb.getType() == VideoBucket.Type.H264 || mb.getType() == VideoBucket.Type.H265) {
            // A decoding error stops the decoder and clears decoderReady, so the next bucket
            // creates a new decoder.
            try {
                renderCompressedVideo(mb);
            } catch (Exception e) {
                e.printStackTrace();

                if (decoder != null) {
                    decoder.Stop();
                }
                decoderReady = false;
            }

            //Video arrived, clear the avatar
            if (displayingAvatar) {
                displayingAvatar = false;
                // A failed lockCanvas leaves canvas null; the Surface is still released.
                Surface surface = new Surface(mSurfaceTexture);

                Canvas canvas = null;
                try {
                    canvas = surface.lockCanvas(null);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (canvas != null) {
                    canvas.drawColor(Color.BLACK);
                    surface.unlockCanvasAndPost(canvas);
                }
                surface.release();
            }
        }

        // Every frame pushes the avatar fallback back by NO_VIDEO_TIMER_MS, so the avatar returns
        // after 7 s without frames. App sharing, and a view being replaced, never schedule it.
        noVideoTimer.removeCallbacks(noVideoTimerRunnable);
        if (!isAppSharing && !recreated) {
            noVideoTimer.postDelayed(noVideoTimerRunnable, NO_VIDEO_TIMER_MS);
        }
        // The bucket must not be used after free; both render paths have finished with it by now.
        mb.free();
    }

    /**
     * Set true at the end of onSurfaceTextureAvailable and false on destruction or type change.
     * While false, compressed buckets are dropped.
     */
    boolean surfaceTextureAvailable = false;

    /**
     * Does nothing until the surface exists. Otherwise it creates the decoder on demand, feeds it
     * the bucket and updates the per-second statistics.
     */
    private void renderCompressedVideo(VideoBucket mb) throws IllegalStateException, IOException {
        if (!surfaceTextureAvailable) {
            return;
        }

        mediaId = mb.getMediaId();
        // Applies the decoder-reported size when something else, such as showAvatar, has changed
        // the stream size. For example, with a 256x256 avatar and a 1280x720 decoder, 1280x720 is
        // restored.
        if (lastVideoStreamWidth != 0 && lastVideoStreamHeight != 0 && (lastVideoStreamWidth != mVideoStreamWidth || lastVideoStreamHeight != mVideoStreamHeight)) {
            mVideoStreamWidth = lastVideoStreamWidth;
            mVideoStreamHeight = lastVideoStreamHeight;

            setAspectRatio(mVideoStreamWidth, mVideoStreamHeight);
            configureTransform(mVideoViewWidth, mVideoViewHeight);
        }

        // The bucket that creates the decoder is also the first one passed to it.
        if (!decoderReady) {
            // Any other type leaves the MIME empty, so no decoder is created and decoderReady
            // stays false.
            String MIME_TYPE = "";

            if (mb.getType() == VideoBucket.Type.H264) {
                type = "h264";
                MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_AVC;
            } else if (mb.getType() == VideoBucket.Type.H265) {
                type = "h265";
                MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_HEVC;
            } else if (mb.getType() == VideoBucket.Type.VP9) {
                type = "vp9";
                MIME_TYPE = MediaFormat.MIMETYPE_VIDEO_VP9;
            }

            if (!MIME_TYPE.isEmpty()) {
                // The decoder gets a new Surface on the view's current SurfaceTexture and a
                // Handler on the main looper for format callbacks, then is configured.
                decoder = new MediaCodecDecoder(MIME_TYPE, isMediaVoice);
                decoder.Start();
                decoder.SetSurface(new Surface(getSurfaceTexture()));
                Handler mainHandler = new Handler(((Activity) mContext).getMainLooper());
                decoder.setOutputFormatChangedListener(this, mainHandler);
                decoder.Configure();
                decoderReady = true;
            }
        }
        if (decoderReady) {
            decoder.OnRecvEncodedData(mb);
        }

        long now = System.currentTimeMillis();
        // The first call reports at once because lastFPS starts at 0. Later reports look like
        // "(h264 1280x720@30 fps)", with the frames counted since the last report.
        if (now >= (lastFPS + 1000)) {
            String resolution = "(" + type + " " + mVideoStreamWidth + "x" + mVideoStreamHeight + "@" + frames + " fps)";

            AppController.getInstance().getStatistics().setVideoStats(mMediaId, resolution, mNick);

            frames = 0;
            lastFPS = now;
        }
        frames++;
    }

    /**
     * Copies one uncompressed frame into the reused bitmap and draws it on a Surface locked on the
     * view's SurfaceTexture. Every call counts toward the statistics, even when drawing fails.
     */
    private void renderARGB(VideoBucket mb) {
        try {
            // Any change in size, byte count or media id reallocates the bitmap and resets the
            // transform to the new frame size.
            if (buffer == null || bufferSize != mb.getSize() || mVideoStreamWidth != mb.getWidth() || mVideoStreamHeight != mb.getHeight() || mediaId.longValue() != mb.getMediaId()) {
                buffer = null;
                bufferSize = mb.getSize();
                mediaId = mb.getMediaId();
                mVideoStreamWidth = mb.getWidth();
                mVideoStreamHeight = mb.getHeight();

                setAspectRatio(mVideoStreamWidth, mVideoStreamHeight);
                configureTransform(mVideoViewWidth, mVideoViewHeight);

                // ARGB_8888 takes 4 bytes per pixel. copyPixelsFromBuffer needs at least
                // width*height*4 bytes, for example 1,228,800 for 640x480, or it throws and the
                // frame is skipped.
                buffer = Bitmap.createBitmap(mVideoStreamWidth, mVideoStreamHeight, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas;

            try {
                SurfaceTexture texture = mSurfaceTexture;
                if (texture == null) {
                    throw new Exception("ST null on entry");
                }

                // Sizing the buffer to the frame lets the bitmap be drawn 1:1 at the origin, and
                // the transform then scales it to the view.
                texture.setDefaultBufferSize(mVideoStreamWidth, mVideoStreamHeight);
                Surface surface = new Surface(texture);
                try {
                    canvas = surface.lockCanvas(null);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    canvas = null;
                } catch (Exception e) {
                    e.printStackTrace();
                    canvas = null;
                }
                // A Surface that could not be locked is released, and throwing skips the draw.
                if (canvas == null) {
                    surface.release();
                    throw new Exception("canvas == null");
                }

                try {
                    buffer.copyPixelsFromBuffer(ByteBuffer.wrap(mb.getBuffer()));
                    canvas.drawBitmap(buffer, 0, 0, null);
                } finally {
                    // The finally block posts the canvas even if the copy fails, so the Surface is
                    // never left locked.
                    surface.unlockCanvasAndPost(canvas);

                    surface.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            long now = System.currentTimeMillis();
            // BGRA frames report an empty resolution string.
            if (now >= (lastFPS + 1000)) {
                AppController.getInstance().getStatistics().setVideoStats(mMediaId, "", mNick);
                frames = 0;
                lastFPS = now;
            }
            frames++;
        }
    }

    /**
     * Resizes the content to the avatar and draws it on the surface. The timer fallback, the
     * surface callbacks and the avatar download call it.
     */
    public void showAvatar() {
        Log.d("TextureView", "showAvatar " + mNick + " - mediaId: " + mediaId);

        try {
            // Returns early until the surface, the avatar and its circular copy all exist.
            if (mSurfaceTexture == null || mAvatar == null || mAvatarCircle == null) {
                return;
            }

            mVideoStreamWidth = mAvatar.getWidth();
            mVideoStreamHeight = mAvatar.getHeight();
            setAspectRatio(mVideoStreamWidth, mVideoStreamHeight);
            configureTransform(mVideoViewWidth, mVideoViewHeight);

            // The buffer is set to the avatar's size so it is drawn 1:1, and the transform handles
            // the scaling.
            mSurfaceTexture.setDefaultBufferSize(mVideoStreamWidth, mVideoStreamHeight);
            Surface surface = new Surface(mSurfaceTexture);

            Canvas canvas = null;
            try {
                canvas = surface.lockCanvas(null);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (canvas == null) {
                surface.release();
                return;
            }

            // PiP shows the full square avatar at full fitted scale. Otherwise the circle is drawn
            // and configureTransform halves it.
            if (inPip) {
                canvas.drawBitmap(mAvatar, 0, 0, null);
            } else {
                canvas.drawBitmap(mAvatarCircle, 0, 0, null);
            }

            surface.unlockCanvasAndPost(canvas);
            surface.release();
            // Set only after a successful draw.
            displayingAvatar = true;
            Log.d("TextureView", "showAvatar - complete " + mNick + " - mediaId: " + mediaId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs again now that displayingAvatar may have changed, so the halving for the avatar
        // applies even when the call at 501 saw video mode.
        setAspectRatio(mVideoStreamWidth, mVideoStreamHeight);
        configureTransform(mVideoViewWidth, mVideoViewHeight);
    }

    /**
     * Only clears the flag: nothing is redrawn, and the next transform uses the video scaling.
     */
    public void hideAvatar() {
        Log.d("TextureView", "hideAvatar " + mNick + " - mediaId: " + mediaId);
        displayingAvatar = false;
    }

    private void ajustAvatar() {
        Log.d("TextureView", "ajustAvatar " + mNick + " - mediaId: " + mediaId);
        // The result is null when mAvatar is null, which keeps showAvatar from drawing.
        mAvatarCircle = getCircleBitmap(mAvatar);
    }

    /**
     * Returns a same-size copy in which only a centred circle of radius width/2 stays opaque. For
     * 200x300, the circle centred at (100,150) leaves 50 px transparent at the top and bottom.
     */
    public Bitmap getCircleBitmap(Bitmap bitmap) {
        Log.d("TextureView", "getCroppedBitmap " + mNick + " - mediaId: " + mediaId);

        if (bitmap == null)
            return null;

        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.BLACK);
        // The centre and radius use integer division, so odd sizes round down by half a pixel.
        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2, bitmap.getWidth() / 2, paint);

        // SRC_IN keeps the bitmap's pixels only where the black circle was painted and leaves the
        // rest transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        Log.d("TextureView", "getCroppedBitmap after " + mNick + " - mediaId: " + mediaId);

        return output;
    }

    /**
     * Returns a copy enlarged by a white border on each side, density pixels wide truncated to an
     * int. For example, density 2.75 gives 2 px, so 100x100 becomes 104x104; density below 1 gives
     * no border.
     */
    public Bitmap getBorderedBitmap(Bitmap bitmap) {
        int borderSize = (int) getResources().getDisplayMetrics().density;
        Log.d("TextureView", "getCroppedBitmap " + mNick + " - mediaId: " + mediaId);

        RectF src = new RectF(borderSize, borderSize, bitmap.getWidth() + borderSize, bitmap.getHeight() + borderSize);
        Bitmap outputBitmap = Bitmap.createBitmap(bitmap.getWidth() + (borderSize * 2), bitmap.getHeight() + (borderSize * 2), bitmap.getConfig());
        // Paint border. Paint bitmap.

        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawColor(Color.WHITE);
        canvas.drawBitmap(bitmap, null, src, null);

        return outputBitmap;
    }

    /**
     * Only stores the flag. It takes effect on the next showAvatar or configureTransform, and on
     * the next touch.
     */
    public void setInPipMode(boolean _inPip) {
        inPip = _inPip;
    }

    /**
     * Only stores the size. The next surface callback uses it for setAspectRatio.
     */
    public void setStreamSize(int mVideoStreamWidth, int mVideoStreamHeight) {
        this.mVideoStreamWidth = mVideoStreamWidth;
        this.mVideoStreamHeight = mVideoStreamHeight;
    }

    /**
     * Registers this view with the listener for mMediaId, saves the surface and its size, then
     * draws the avatar or transforms for the stream size.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture st, int width, int height) {
        Log.d("TextureView", "onSurfaceTextureAvailable - w: " + width + " - h: " + height + " " + mNick + " - mediaId: " + mediaId);
        mListener.setDelegate(this, mMediaId);
        mVideoViewWidth = width;
        mVideoViewHeight = height;
        mSurfaceTexture = st;

        if (mAvatar != null && displayingAvatar)
            showAvatar();
        else {
            setAspectRatio(mVideoStreamWidth, mVideoStreamHeight);
            configureTransform(mVideoViewWidth, mVideoViewHeight);
        }

        // Set last, so no decoder is created before mSurfaceTexture and the view size are stored.
        surfaceTextureAvailable = true;
    }

    /**
     * Redraws the avatar at the new view size, or transforms the video for it.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        Log.d("TextureView", "onSurfaceTextureSizeChanged - w: " + width + " - h: " + height + " " + mNick + " - mediaId: " + mediaId);
        mVideoViewWidth = width;
        mVideoViewHeight = height;

        if (mAvatar != null && mAvatarCircle != null && displayingAvatar)
            showAvatar();
        else {
            setAspectRatio(mVideoStreamWidth, mVideoStreamHeight);
            configureTransform(mVideoViewWidth, mVideoViewHeight);
        }
    }

    /**
     * Stops the decoder and clears decoderReady, so after a new surface the next compressed bucket
     * builds a decoder with the new Surface.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.d("TextureView", "onSurfaceTextureDestroyed " + mNick + " - mediaId: " + mediaId);
        surfaceTextureAvailable = false;

        if (decoder != null) {
            decoder.Stop();
            decoderReady = false;
        }

        // TextureView releases the SurfaceTexture; onSurfaceTextureAvailable brings the next one.
        return true;
    }

    /**
     * Frame-by-frame updates need no handling here; drawing is driven by onVideoData.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Only logs.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Log.d("TextureView", "onAttachedToWindow: " + mMediaId + " " + mNick + " - mediaId: " + mediaId);
    }

    /**
     * Only logs.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.d("TextureView", "onDetachedFromWindow: " + mMediaId + " " + mNick + " - mediaId: " + mediaId);
    }

    /**
     * Sets both the stream size and the last reported size, so renderCompressedVideo sees no
     * difference until something else changes the stream size.
     */
    @Override
    public void outputFormatChanged(MediaCodecWrapper codec, MediaFormat format) {
        int lastVideoStreamWidth = format.getInteger(MediaFormat.KEY_WIDTH);
        int lastVideoStreamHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        Log.d("TextureView", "outputFormatChanged - w: " + lastVideoStreamWidth + " - h: " + lastVideoStreamHeight + " " + mNick + " - mediaId: " + mediaId);
        mVideoStreamWidth = lastVideoStreamWidth;
        this.lastVideoStreamWidth = lastVideoStreamWidth;
        mVideoStreamHeight = lastVideoStreamHeight;
        this.lastVideoStreamHeight = lastVideoStreamHeight;
        setAspectRatio(mVideoStreamWidth, mVideoStreamHeight);
        configureTransform(mVideoViewWidth, mVideoViewHeight);
    }

    /**
     * Same resize path as the MediaFormat overload, for plain width and height from
     * MediaCodecDecoder.
     */
    @Override
    public void outputFormatChanged(int width, int height) {
        Log.d("TextureView", "outputFormatChanged - w: " + width + " - h: " + height + " " + mNick + " - mediaId: " + mediaId);
        this.mVideoStreamWidth = width;
        this.lastVideoStreamWidth = width;
        this.mVideoStreamHeight = height;
        this.lastVideoStreamHeight = height;
        setAspectRatio(mVideoStreamWidth, mVideoStreamHeight);
        configureTransform(mVideoViewWidth, mVideoViewHeight);
    }

    /**
     * Stops the decoder and clears decoderReady. If the surface is still available, the next
     * compressed bucket creates a new one.
     */
    @Override
    public void closed() {
        if (decoder != null) {
            decoder.Stop();
            decoderReady = false;
        }
    }

    /**
     * Callbacks for touch reports and for registering or removing the media sink per media id.
     */
    public interface MyTextureViewInterface {
        void onTextureViewTouch(Long mediaId, MotionEvent event);

        void removeDelegate(Long mediaId);

        void setDelegate(VideoFragment.MediaViewInterface delegate, Long mediaId);
    }
}
