/*
 * Displays one room's live video on a TextureView, either by feeding encoded buckets to a
 * MediaCodec decoder or by looping a bundled asset through MediaPlayer. The surface callbacks
 * record sizes and set surfaceReady. Until then queueFrame ignores input; on the first usable
 * bucket it builds a DecoderThread whose codec renders onto this view's SurfaceTexture, and
 * afterwards it hands copies of buckets to that thread's bounded input queue. Size changes reach
 * the MyMainView listener through setVideoSize and a FitImageTask on the UI thread through
 * updateViewSize, while updateTransform applies zoom and pan as a matrix. destroy and
 * onSurfaceTextureDestroyed stop the decoder by clearing its running flag.
 */
package tv.ip.my.myheart;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.ScaleGestureDetector;
import android.view.Surface;
import android.view.TextureView;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import tv.ip.my.activities.MyMainView;
import tv.ip.my.controller.ChatController;
import tv.ip.my.chat.fragments.FragmentMarker;
import tv.ip.my.util.CodecListener;
import tv.ip.my.util.DecoderThread;
import tv.ip.myheart.VideoBucket;

public final class VideoTextureView extends TextureView implements FragmentMarker, TextureView.SurfaceTextureListener, CodecListener {
    public final Context context;
    public SurfaceTexture surfaceTexture;
    /**
     * Size reported for the incoming stream; when both values are nonzero and differ from
     * playerWidth/playerHeight, the next queueFrame adopts them.
     */
    public int pendingHeight;
    public int viewWidth;
    /**
     * Current size of the view's surface, set by the surface callbacks and used for fitting and
     * for the transform.
     */
    public int viewHeight;
    public int pendingWidth;
    public DecoderThread decoderThread;
    /**
     * Set when the surface becomes available and cleared when it is destroyed; queueFrame returns
     * at once while it is false.
     */
    public boolean surfaceReady;
    /**
     * True once a decoder has been set up for the current surface; cleared on surface destruction
     * so the next bucket builds a new DecoderThread.
     */
    public boolean decoderRunning;
    public String codecName = "";
    public boolean hardwareDecode = false;
    public boolean released = false;
    public MyMainView listener;
    public final Long roomKey;
    public boolean paused;
    public boolean ended;
    public String tag = "";
    public String label = "";
    public boolean showRoom = true;
    public boolean muted = false;
    /**
     * lastFpsTime and frameCount count the queueFrame calls within the current one-second window
     * for the stream info string.
     */
    public long lastFpsTime;
    public int frameCount;
    public final int timeoutMs = 7000;
    public boolean lowLatency = false;
    public boolean inPipMode = false;
    public ScaleGestureDetector scaleDetector;
    public boolean gestureActive = false;
    /**
     * zoom scales the matrix about the view centre, minZoom is the baseline that bounds panning,
     * and posX/posY are the pan offset in view pixels, clamped in updateTransform.
     */
    public float zoom = 1.0f;
    public float minZoom = 0.0f;
    public Handler handler;
    public FitImageTask redrawTask;
    public float posX;
    public float posY;
    /**
     * Size last passed to setVideoSize and used as the texture rectangle in updateTransform;
     * playerWidth/playerHeight hold the decoded or asset size that feeds it.
     */
    public int videoWidth = 0;
    public MediaPlayer mediaPlayer;
    public int videoHeight = 0;
    public int zoomIndex = 0;
    public Bitmap bitmap;
    public VideoBucket.Type invertType = VideoBucket.Type.UNKNOWN;
    public int playerWidth;
    public int playerHeight;
    public float touchStartX;
    public float touchStartY;
    public int pointerCount;
    public int targetWidth;
    public int targetHeight;

    public VideoTextureView(MyMainView listener, FragmentActivity context, Long roomKey, String tag, String label, boolean mute, boolean lowLatency) {
        super(context);
        // Process.setThreadPriority with one argument changes the thread that builds the view, not
        // a separate decoder thread.
        Process.setThreadPriority(-8);  // THREAD_PRIORITY_URGENT_DISPLAY
        this.context = context;
        this.listener = listener;
        this.roomKey = roomKey;
        setSurfaceTextureListener(this);
        // The tag is stored after stripBSuffix and is sent with every stream info update.
        this.tag = ChatController.stripBSuffix(tag);
        this.label = label;
        this.hardwareDecode = ChatController.instance.isSpecialUser();
        this.muted = mute;
        this.lowLatency = lowLatency;
    }

    public void setInPipMode(boolean inPip) {
        this.inPipMode = inPip;
    }

    /**
     * Stores the new view size and posts a FitImageTask for this view to the UI thread; any
     * exception is swallowed, so size callbacks never throw from here.
     */
    public final void updateViewSize(int width, int height) {
        try {
            this.viewWidth = width;
            this.viewHeight = height;
            ((Activity) this.context).runOnUiThread(new FitImageTask(this, 1));
        } catch (Exception ignored) {
        }
    }

    /**
     * Tears the view down: forgets the room's stream info, cancels a pending redraw, releases any
     * asset player and detaches the listener, so later callbacks stop notifying it. The decoder
     * thread is only signalled through its running flag, not joined. handler is created in
     * initGestures, so that must run before this.
     */
    public final void destroy() {
        Map infoMap = ChatController.instance.streamInfo.infoByRoom;
        if (infoMap.containsKey(this.roomKey)) {
            infoMap.remove(this.roomKey);
        }
        this.handler.removeCallbacks(this.redrawTask);
        this.prepareSurface();
        this.listener = null;
        DecoderThread thread = this.decoderThread;
        if (thread != null && thread.running) {
            thread.running = false;
        }
    }

    /**
     * Hides the room's speaking indicator; showRoom is only cleared while a listener is attached,
     * so after destroy the flag no longer changes.
     */
    public final void notifyRoomHidden() {
        MyMainView listener = this.listener;
        if (listener != null) {
            listener.hideSpeakingIndicator(this.roomKey);
            this.showRoom = false;
        }
    }

    /**
     * Creates the handler on the calling thread's looper, plus the redraw task, scale detector and
     * touch listener; destroy and onDetachedFromWindow rely on handler and redrawTask from here.
     */
    public final void initGestures() {
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper);
        this.redrawTask = new FitImageTask(this, 0);
        this.scaleDetector = new ScaleGestureDetector(this.context, new ScaleListener(this));
        setOnTouchListener(new TouchListener(this));
    }

    /**
     * Loops a bundled asset on the view's surface through a new MediaPlayer, replacing any
     * previous player, then sizes the view from the asset's video size. surfaceTexture is set in
     * onSurfaceTextureAvailable, so the surface must exist first. Errors are printed, not
     * rethrown.
     */
    public final void playAsset(String assetPath) {
        try {
            MediaPlayer mediaPlayer = this.mediaPlayer;
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    this.mediaPlayer.stop();
                }
                this.mediaPlayer.release();
            }
            Surface surface = new Surface(this.surfaceTexture);
            this.mediaPlayer = new MediaPlayer();
            this.mediaPlayer.setSurface(surface);
            surface.release();
            AssetFileDescriptor assetFd = this.context.getAssets().openFd(assetPath);
            try {
                this.mediaPlayer.setDataSource(assetFd.getFileDescriptor(), assetFd.getStartOffset(), assetFd.getLength());
            } finally {
                assetFd.close();
            }
            this.mediaPlayer.prepare();
            this.mediaPlayer.setLooping(true);
            this.mediaPlayer.start();
            this.playerWidth = this.mediaPlayer.getVideoWidth();
            this.playerHeight = this.mediaPlayer.getVideoHeight();
            // MediaPlayer reports 0x0 when no video size is known, and setVideoSize accepts zero.
            setVideoSize(this.playerWidth, this.playerHeight);
            this.updateViewSize(this.viewWidth, this.viewHeight);
            this.notifyRoomHidden();
        } catch (IOException | IllegalArgumentException | IllegalStateException | SecurityException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Readies the surface for another producer (the camera preview): a SurfaceTexture takes one
     * producer, so an asset player left by playAsset is stopped and released.
     */
    public final void prepareSurface() {
        MediaPlayer mediaPlayer = this.mediaPlayer;
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            this.mediaPlayer = null;
        }
    }

    /**
     * Takes one encoded bucket for display. The first bucket of a known type (H.264, H.265 or VP9)
     * creates and starts the decoder; that bucket and later ones are then offered to its input
     * queue. Every call past the surface check also counts toward the per-second rate report,
     * whether its bucket is queued or not.
     */
    public final void queueFrame(VideoBucket bucket) throws IOException {
        if (!this.surfaceReady) return;

        // Adopts a pending stream size. For example, pending 1280x720 against player 640x360
        // notifies the listener and refits the view; a size equal to the current one, or one with
        // a zero side, does nothing.
        if (this.pendingWidth != 0 && this.pendingHeight != 0 &&
                (this.pendingWidth != this.playerWidth || this.pendingHeight != this.playerHeight)) {
            this.playerWidth = this.pendingWidth;
            this.playerHeight = this.pendingHeight;
            setVideoSize(this.pendingWidth, this.pendingHeight);
            this.updateViewSize(this.viewWidth, this.viewHeight);
        }

        if (!this.decoderRunning) {
            String mimeType = "";
            if (bucket.getType() == VideoBucket.Type.H264) {
                this.codecName = "h264";
                mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
            } else if (bucket.getType() == VideoBucket.Type.H265) {
                this.codecName = "h265";
                mimeType = MediaFormat.MIMETYPE_VIDEO_HEVC;
            } else if (bucket.getType() == VideoBucket.Type.VP9) {
                this.codecName = "vp9";
                mimeType = MediaFormat.MIMETYPE_VIDEO_VP9;
            }

            // An unknown bucket type leaves decoderRunning false, so the next bucket tries again.
            if (!mimeType.isEmpty()) {
                boolean lowTimeout = this.lowLatency;
                this.decoderThread = new DecoderThread();
                this.decoderThread.ready = false;
                this.decoderThread.listener = null;
                this.decoderThread.inputQueue = new ArrayBlockingQueue(15);
                this.decoderThread.mimeType = mimeType;
                // configured mirrors lowLatency and picks the larger initial codec size on one
                // device model below.
                this.decoderThread.configured = lowTimeout;
                if (!this.decoderThread.running) {
                    this.decoderThread.running = true;
                    this.decoderThread.start();
                }
                DecoderThread dt = this.decoderThread;
                // The decoder renders directly onto this view's SurfaceTexture.
                Surface decoderSurface = new Surface(this.getSurfaceTexture());
                if (dt.surface == null) {
                    dt.surface = decoderSurface;
                }
                // A handler on the main looper is given to the decoder thread, together with this
                // view as its CodecListener.
                Looper looper = ((Activity) this.context).getMainLooper();
                Handler handler = new Handler(looper);
                this.decoderThread.listener = this;
                this.decoderThread.handler = handler;
                // Initial codec size: 640x360 by default, raised on two specific device models.
                // The first gets 1920x1080 when configured and 1280x720 otherwise; the second gets
                // 1280x720.
                int width = 640;
                int height = 360;
                if ("Amlogic".equalsIgnoreCase(Build.MANUFACTURER) &&
                        "STV-2000".equalsIgnoreCase(Build.MODEL)) {
                    if (this.decoderThread.configured) {
                        width = 1920;
                        height = 1080;
                    } else {
                        width = 1280;
                        height = 720;
                    }
                } else if ("AZW".equalsIgnoreCase(Build.MANUFACTURER) &&
                        "GTKing".equalsIgnoreCase(Build.MODEL)) {
                    width = 1280;
                    height = 720;
                }
                Surface surface = this.decoderThread.surface;
                // The codec is created, configured and started on the calling thread, and only
                // when the thread has a surface and is not decoding yet.
                if (!this.decoderThread.decoding && this.decoderThread.surface != null) {
                    MediaFormat format = MediaFormat.createVideoFormat(this.decoderThread.mimeType, width, height);
                    this.decoderThread.codec = MediaCodec.createDecoderByType(this.decoderThread.mimeType);
                    long presentationTimeUs = System.nanoTime() / 1000L;
                    this.decoderThread.codec.configure(format, surface, null, 0);
                    this.decoderThread.codec.start();
                    this.decoderThread.decoding = true;
                }
                // Set even if codec setup was skipped, so no second decoder is built for this
                // surface.
                this.decoderRunning = true;
            }
        }
        // The bucket that starts the decoder is also the first one queued to it.
        if (this.decoderRunning) {
            DecoderThread dt = this.decoderThread;
            // Buckets are offered only while the decoder is running, its surface is still valid
            // and the codec is started; otherwise they are neither queued nor freed.
            if (dt.running && dt.surface != null && this.decoderThread.surface.isValid() && dt.decoding) {
                DecoderThread decoder = this.decoderThread;

                // Nothing is queued until a bucket with nonzero flags arrives. After that, ready
                // stays true and every bucket passes. Buckets refused here are freed.
                if (bucket.getFlags() != 0 || decoder.ready) {
                    if (decoder.decoding) {
                        // The queue gets a copy made with createCopy, not the bucket passed in.
                        VideoBucket copy = bucket.createCopy();
                        // Drop the queued frames when the queue is full
                        if (decoder.inputQueue.remainingCapacity() <= 0) {
                            // With capacity 15, a bucket arriving at a full queue empties it, so
                            // afterwards the queue holds only the new bucket; this bounds delay at
                            // the cost of the dropped frames.
                            decoder.inputQueue.clear();
                        }
                        if (decoder.inputQueue.remainingCapacity() > 0) {
                            decoder.inputQueue.add(copy);
                        } else {
                            decoder.inputQueue.size();
                            copy.getFlags();
                        }
                    }
                    decoder.ready = true;
                } else {
                    bucket.free();
                }
            }
        }

        // Once at least 1000 ms have passed, publishes a string such as "(h264 1280x720@30 fps)"
        // for the room and restarts the count; refused buckets are counted too.
        long now = System.currentTimeMillis();
        if (now >= this.lastFpsTime + 1000L) {
            String fpsInfo = "(" + this.codecName + " " + this.playerWidth + "x" + this.playerHeight + "@" + this.frameCount + " fps)";
            ChatController.instance.streamInfo.update(this.roomKey, fpsInfo, this.tag);
            this.frameCount = 0;
            this.lastFpsTime = now;
        }
        this.frameCount++;
    }

    /**
     * Records the size used for the texture rectangle and notifies the listener; negative sizes
     * throw, zero is accepted.
     */
    public void setVideoSize(int width, int height) {
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        } else {
            this.videoWidth = width;
            this.videoHeight = height;
            MyMainView listener = this.listener;
            if (listener != null) {
                listener.onVideoSizeChanged(this.roomKey);
            }
        }
    }

    public int getVideoHeight() {
        return this.videoHeight;
    }

    public int getVideoWidth() {
        return this.videoWidth;
    }

    public final void notifyRoomShown() {
        MyMainView listener = this.listener;
        if (listener != null) {
            listener.showSpeakingIndicator(this.roomKey);
            this.showRoom = true;
        }
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending redraw so it cannot run after detachment; this needs handler from
        // initGestures.
        this.handler.removeCallbacks(this.redrawTask);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        this.surfaceTexture = surface;
        setVideoSize(this.playerWidth, this.playerHeight);
        this.updateViewSize(this.viewWidth, this.viewHeight);
        this.surfaceReady = true;
        if (this.showRoom) {
            this.notifyRoomShown();
        }
        MyMainView listener = this.listener;
        if (listener != null) {
            listener.registerStream(this, this.roomKey);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture videoTextureView, int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        setVideoSize(this.playerWidth, this.playerHeight);
        this.updateViewSize(this.viewWidth, this.viewHeight);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        this.surfaceReady = false;
        DecoderThread dt = this.decoderThread;
        if (dt != null) {
            if (dt.running) {
                dt.running = false;
            }
            this.decoderRunning = false;
        }
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * Builds the view matrix. It maps the view bounds onto the video rectangle centred in the
     * view, scales by zoom about the centre, then translates by the clamped pan offset.
     */
    public final void updateTransform() {
        RectF rectFBound = new RectF(0, 0, this.viewWidth, this.viewHeight);
        RectF rectFTexture = new RectF(0, 0, this.videoWidth, this.videoHeight);
        float centerX = rectFBound.centerX();
        float centerY = rectFBound.centerY();
        rectFTexture.offset(centerX - rectFTexture.centerX(), centerY - rectFTexture.centerY());
        Matrix m = new Matrix();
        m.setRectToRect(rectFBound, rectFTexture, Matrix.ScaleToFit.FILL);
        m.postScale(this.zoom, this.zoom, centerX, centerY);
        // Keep the pan offset inside the zoomed area
        float maxPosX = (this.zoom * this.viewWidth - this.minZoom * this.viewWidth) / this.minZoom / 2.0f;
        float maxPosY = (this.zoom * this.viewHeight - this.minZoom * this.viewHeight) / this.minZoom / 2.0f;
        float minPosX = -maxPosX;
        float minPosY = -maxPosY;
        if (this.posX > maxPosX) {
            this.posX = maxPosX;
        }
        if (this.posY > maxPosY) {
            this.posY = maxPosY;
        }
        if (this.posX < minPosX) {
            this.posX = minPosX;
        }
        if (this.posY < minPosY) {
            this.posY = minPosY;
        }
        String format = String.format(Locale.ENGLISH, "ACTION_MOVE: posX: %f, posY: %f, maxPosY: %f, h: %f, scale: %f",
                this.posX, this.posY, maxPosX, maxPosY, this.zoom);
        // The translation is applied after the zoom, so pan offsets are in view pixels.
        m.postTranslate(this.posX, this.posY);

        try {
            this.setTransform(m);
            this.requestLayout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
