/*
 * Decodes a stream of encoded video frames onto a Surface with Android's MediaCodec, using its own
 * thread. Callers set the surface, then call Start and Configure, in either order, because the
 * loop in run polls every 10 ms until the codec is configured. OnRecvEncodedData passes accepted
 * frames into a bounded queue of 15, and the loop moves them into codec input buffers while
 * releasing decoded output straight to the surface. Output size changes and shutdown are reported
 * to an optional listener through a Handler. Any exception in the loop ends the thread and turns
 * off the hardware decoder setting for H.264 or H.265.
 */
package tv.ip.my.util;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Surface;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

import tv.ip.my.controller.AppController;
import tv.ip.my.controller.AppSettings;
import tv.ip.myheart.VideoBucket;

public class MediaCodecDecoder extends Thread {
    private static final String LOG_TAG = "MediaCodecDecoder";
    private static final boolean VERBOSE = true;
    /**
     * Timeout in microseconds (10 ms) for both dequeue calls, so the loop never blocks long and
     * soon notices that m_bRunning was cleared.
     */
    private static final long mTimeoutUs = 10_000L;
    private boolean receivedFirstKeyFrame = false;

    private OutputFormatChangedListener mOutputFormatChangedListener = null;
    private Handler mHandler;
    private String mimeType;
    private MediaCodec mMediaCodec;
    Surface mSurface;
    long startMs;
    /**
     * Volatile because these flags are written on the caller's thread and read by the decoder
     * loop; run's finally block also clears m_bConfigured.
     */
    volatile boolean m_bRunning;
    volatile boolean m_bConfigured;
    /**
     * Filled by decodeData on the caller's thread and drained one frame per pass by run.
     */
    private ArrayBlockingQueue<VideoBucket> bufferQueue;
    private boolean mediaVoice;
    public OutputFormatChangedListener getOutputFormatChangedListener(){
        return mOutputFormatChangedListener;
    }
    /**
     * When a listener is given without a handler, a Handler for the calling thread's looper is
     * created, so callbacks run on that thread; this throws if that thread has no looper.
     */
    public void setOutputFormatChangedListener(OutputFormatChangedListener listener, Handler handler) {
        mOutputFormatChangedListener = listener;
        mHandler = handler;
        if (mOutputFormatChangedListener != null && mHandler == null) {
            if (Looper.myLooper() == null) {
                throw new IllegalArgumentException("Looper doesn't exist in the calling thread");
            }
            mHandler = new Handler();
        }
    }
    public interface OutputFormatChangedListener {
        void outputFormatChanged(int width, int height);
        void closed();
    }

    /**
     * mediaVoice only affects the size chosen for one device model in Configure.
     */
    public MediaCodecDecoder(String mimeType, boolean mediaVoice) {
        Log.d(LOG_TAG, "MediaCodecDecoder");
        bufferQueue = new ArrayBlockingQueue<>(15);
        this.mimeType = mimeType;
        this.mediaVoice= false;
        this.mediaVoice = mediaVoice;
        Log.d(LOG_TAG, "MediaCodecDecoder: " + mimeType);
    }

    /**
     * Frames are ignored, with only a log entry, unless the thread is running, the surface is
     * valid and the codec is configured.
     */
    public void OnRecvEncodedData(VideoBucket videoBucket) throws IllegalStateException, IOException {
        if (!m_bRunning) {
            Log.e(LOG_TAG, "Thread NOT RUNNING 0 data ignored");
            return;
        }
        if(mSurface == null || !mSurface.isValid()) {
            Log.e(LOG_TAG, "mSurface == null || !mSurface.isValid()");
            return;
        }
        if (!m_bConfigured) {
            Log.e(LOG_TAG, "Decoder not configured");
            return;
        }
        // Frames are dropped until the first key frame has arrived
        if (videoBucket.getFlags() != 0 || receivedFirstKeyFrame) {
            decodeData(videoBucket);
            receivedFirstKeyFrame = true;
        }
        else {
            videoBucket.free();
        }
    }

    /**
     * Only the first surface is kept; later calls are ignored once mSurface is non-null.
     */
    public void SetSurface(Surface surface){
        if (VERBOSE) Log.d(LOG_TAG, "SetSurface");
        if (mSurface == null) {
            mSurface = surface;
        }
    }

    /**
     * The guard prevents a second start() on a running thread, but a Thread can start only once,
     * so calling Start after the loop has ended throws IllegalThreadStateException.
     */
    public void Start(){
        if (VERBOSE) Log.d(LOG_TAG, "Start");
        if (m_bRunning)return;
        m_bRunning = true;
        start();
    }

    /**
     * Only clears the flag; the loop sees it within one pass, which takes at most two 10 ms
     * timeouts or one sleep, and its finally block then releases the codec.
     */
    public void Stop(){
        if (VERBOSE) Log.d(LOG_TAG, "Stop");
        if (!m_bRunning)return;
        m_bRunning = false;
    }

    public void Configure() throws IllegalStateException, IOException {
        int width, height;
        // On that Amlogic model with mediaVoice true the size is 1920x1080, otherwise 1280x720;
        // the GTKing also gets 1280x720 and every other device 640x360. The real output size
        // arrives later through INFO_OUTPUT_FORMAT_CHANGED.
        if ("Amlogic".equalsIgnoreCase(Build.MANUFACTURER) && "STV-2000".equalsIgnoreCase(Build.MODEL)) {
            if (this.mediaVoice){
                width = 1920; height = 1080;
            }else{
                width = 1280; height = 720;
            }
        } else if ("AZW".equalsIgnoreCase(Build.MANUFACTURER) && "GTKing".equalsIgnoreCase(Build.MODEL)) {
            width = 1280; height = 720;
        } else {
            width = 640; height = 360;
        }
        Configure(mSurface, width, height, null, 0);
    }

    /**
     * Returns silently if already configured or if no surface is set, so SetSurface must come
     * first. Below API 16 nothing is created and m_bConfigured stays false, so the loop keeps
     * sleeping.
     */
    private void Configure(Surface surface, int width, int height, byte[] csd0, int crop) throws IllegalStateException, IOException {
        if (VERBOSE) Log.d(LOG_TAG, "Configure");
        if (m_bConfigured) {
            Log.e(LOG_TAG, "Decoder is already configured");
            return;
        }
        if(mSurface == null ) {
            Log.d(LOG_TAG, "Surface is not available/set yet.");
            return;
        }
        Log.d(LOG_TAG, "Configure: mv: " + mediaVoice + " " + this.mimeType + " " + width + " x " + height);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            MediaFormat format = MediaFormat.createVideoFormat(mimeType, width, height);
            mMediaCodec = MediaCodec.createDecoderByType(mimeType);
            startMs = (System.nanoTime() / 1000);
            mMediaCodec.configure(format, surface, null, 0);
            if (VERBOSE) Log.d(LOG_TAG, "Decoder configured.");
            mMediaCodec.start();
            if (VERBOSE) Log.d(LOG_TAG, "Decoder initialized.");
            // Set only after start(), so the decoder thread never feeds a codec that has not
            // started.
            m_bConfigured = true;
        }
    }

    private void decodeData(VideoBucket videoBucket) throws IllegalStateException {
        if (!m_bConfigured) {
            Log.e(LOG_TAG, "Decoder is not configured yet.");
            return;
        }
        // The queue stores what createCopy returns rather than the caller's bucket.
        VideoBucket videoBucketCopy = videoBucket.createCopy();

        // When the queue is full, the whole backlog is discarded instead of only the oldest frame:
        // 15 queued frames are cleared and the 16th becomes the only entry. The else branch is
        // reached only if another caller refills the queue between these two checks.
        if (bufferQueue.remainingCapacity() <= 0) {
            bufferQueue.clear();
        }
        if (bufferQueue.remainingCapacity() > 0) {
            bufferQueue.add(videoBucketCopy);
        }
        else {
            Log.e(LOG_TAG, "decodeData: bufferQueue size exceeded Frame dropped: " + bufferQueue.size() + " - flags: " + videoBucketCopy.getFlags());
        }
    }

    @Override
    public void run() {
        Log.d(LOG_TAG,"decoder thread run");
        try {
            while (m_bRunning) {
                try{
                    // Waits in 10 ms sleeps until Configure has finished; an interrupt ends the
                    // loop.
                    if (!m_bConfigured || mMediaCodec == null || mSurface == null){
                        try { Thread.sleep(10); } catch (InterruptedException ignored) { break; }
                        continue;
                    }

                    // At most one frame is fed per pass, and only when one is waiting, so the
                    // output drain below runs on every pass.
                    if(!bufferQueue.isEmpty()){
                        int inIndex = mMediaCodec.dequeueInputBuffer(mTimeoutUs);
                        if (inIndex >= 0) {
                            ByteBuffer buffer;
                            // Before API 21, input buffers come from the shared array and must be
                            // cleared by hand before they are written.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                buffer = mMediaCodec.getInputBuffers()[inIndex];
                                ((Buffer) buffer).clear();
                            } else {
                                buffer = mMediaCodec.getInputBuffer(inIndex);
                            }
                            if (buffer != null) {
                                VideoBucket videoBucket = bufferQueue.poll();
                                if (videoBucket != null) {
                                    buffer.put(videoBucket.getBuffer());
                                    // The length comes from the bucket's size, the bucket
                                    // timestamp is used as the presentation time, and the flags
                                    // are passed as 0.
                                    mMediaCodec.queueInputBuffer(inIndex, 0, videoBucket.getSize(), videoBucket.getTimestamp(), 0);
                                }
                            }
                        }
                    }

                    // Drain Output
                    int outIndex;

                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    outIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, mTimeoutUs);
                    if (outIndex >= 0) {
                        // Passing true renders the frame to the configured surface at once, with
                        // no pacing against its timestamp.
                        mMediaCodec.releaseOutputBuffer(outIndex, true);
                    } else if (outIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        MediaFormat format = mMediaCodec.getOutputFormat();
                        final int width = format.getInteger(MediaFormat.KEY_WIDTH);
                        final int height = format.getInteger(MediaFormat.KEY_HEIGHT);
                        Log.d(LOG_TAG, "INFO_OUTPUT_FORMAT_CHANGED: " + width + " x " + height);
                        if (mOutputFormatChangedListener != null) {
                            // Posted to the handler so the listener runs on the handler's thread
                            // rather than the decoder thread.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mOutputFormatChangedListener.outputFormatChanged(width, height);
                                }
                            });
                        }
                    }

                } catch (Exception e) {
                    // Any exception in a pass is treated as the hardware decoder being unusable:
                    // the matching codec is disabled in the settings and the loop ends. For other
                    // mime types the loop only ends.
                    e.printStackTrace();
                    if(mimeType.equalsIgnoreCase("video/avc")){
                        AppController.getInstance().getAppSettings().setHwDecoderEnabled(AppSettings.VideoCodec.H264,false);
                        AppController.getInstance().setHasDecoderH264(false);
                    }else if(mimeType.equalsIgnoreCase("video/hevc")){
                        AppController.getInstance().getAppSettings().setHwDecoderEnabled(AppSettings.VideoCodec.H265,false);
                        AppController.getInstance().setHasDecoderH265(false);
                    }
                    break;
                }
            }
        } finally  {
            // Runs on every exit path: the codec is stopped only if it was configured, but it is
            // always released.
            Log.d(LOG_TAG,"closing decoder thread");
            if (mMediaCodec != null) {
                Log.d(LOG_TAG,"closing decoder");
                if (m_bConfigured) {
                    Log.d(LOG_TAG,"stopping decoder");
                    try {
	                    mMediaCodec.stop();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.d(LOG_TAG,"releasing decoder");
                mMediaCodec.release();
                mMediaCodec = null;
            }
            // After this, OnRecvEncodedData ignores frames as unconfigured, and any frames still
            // queued are discarded before the listener is told the decoder closed.
            m_bConfigured = false;
            bufferQueue.clear();

            if(mOutputFormatChangedListener != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mOutputFormatChangedListener.closed();
                    }
                });
            }
        }//end try-finally
    }
}
