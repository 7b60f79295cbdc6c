/*
 * Encodes camera frames with Android's MediaCodec using two worker threads. OnRecvData hands each
 * frame to encodeData, which puts it in a three-slot transform queue. A transform thread converts
 * NV21 to NV12, rotates the frame for the camera orientation, stamps a timestamp relative to
 * startUs, and moves it to a fifteen-slot queue. The encoder thread, which is this Thread's own
 * run, feeds that queue into codec input buffers, drains encoded output, caches codec config data
 * to prefix keyframes, and passes each result to AppController according to the configured codec
 * type. Configure must succeed before frames are accepted; Start launches both threads and Stop
 * ends both loops, after which the encoder thread stops and releases the codec.
 */
package tv.ip.my.util;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

import tv.ip.my.controller.AppController;
import tv.ip.my.controller.AppSettings;
import tv.ip.my.fragments.CameraVideoFragment;
import tv.ip.myheart.MyHeartTransmissor;
import tv.ip.myheart.VideoBucket;

public class MediaCodecEncoder extends Thread
{
    // encoder state
    volatile boolean m_bRunning;
    /**
     * Set at the end of Configure, only after the codec has been started, and cleared in run's
     * finally block; the encoder loop touches the codec only while this is true.
     */
    volatile boolean m_bConfigured;

    private Handler mHandler;
    private String mimeType = "";
    private String codecName = "";
    private MediaCodec mMediaCodec;
    private MediaFormat mediaFormat;
    /**
     * Latest codec-config output, copied in front of every keyframe before it is delivered.
     */
    private VideoBucket spsData;
    private VideoBucket ppsData;
    private AppSettings.VideoCodec videoCodec;

    private static final String LOG_TAG = "MediaCodecEncoder";
    private static final boolean VERBOSE = true;
    /**
     * Timeout in microseconds (10 ms) for both dequeueInputBuffer and dequeueOutputBuffer, so one
     * encoder-loop pass blocks for at most about 20 ms in these calls.
     */
    private static final long mTimeoutUs = 10000;

    // listener
    private OutputFormatChangedListener mOutputFormatChangedListener = null;

    /**
     * Transformed frames waiting for a codec input buffer; when it is full, the transform thread
     * drops the frame instead of blocking.
     */
    private ArrayBlockingQueue<VideoBucket> bufferQueue = new ArrayBlockingQueue<VideoBucket>(15);
    /**
     * Raw frames waiting for conversion and rotation; encodeData drops incoming frames while all
     * three slots are taken.
     */
    private ArrayBlockingQueue<VideoBucket> transformBufferQueue = new ArrayBlockingQueue<VideoBucket>(3);

    private Thread videoTransformThread;
    private Runnable videoTransformThreadRunnable;

    int width = 0;
    int height = 0;

    /**
     * Per-second counter of OnRecvData calls; each completed window is copied to inputFPS.
     */
    private int frames = 0;
    private long lastFPS = 0;

    private int inputFPS = -1;
    private int outputFPS = -1;

    /**
     * Per-second counter of frames accepted into the transform queue; each completed window
     * becomes outputFPS and drives the profile check.
     */
    private int realFrames = 0;
    private long realLastFPS = 0;

    /**
     * Monotonic time in microseconds taken in Configure; every queued frame's timestamp is
     * measured from it.
     */
    long startUs;

    MyHeartTransmissor.Profile profile;

    private int cameraOrientation;
    private boolean frontFaceCamSelected;
    /**
     * Number of low-rate windows seen since the last adequate one; it is not reset after a profile
     * decrease.
     */
    private int lowerFpsCount = 0;

    private byte[] startCode = new byte[] {0,0,0,1};

    // NV21 (Y plane + interleaved VU) to NV12 (Y plane + interleaved UV)
    private void NV21ToNV12(byte[] nv21,byte[] nv12,int width,int height){
        if(nv21 == null || nv12 == null) return;
        // frameSize is the luma byte count; the chroma that follows is frameSize/2 bytes of
        // interleaved pairs, so both arrays need at least frameSize*3/2 bytes.
        int frameSize = width*height;
        int i, j;
        System.arraycopy(nv21, 0, nv12, 0, frameSize);
        for (i = 0; i < frameSize; i++) {
            nv12[i] = nv21[i];
        }
        // Swaps each chroma pair. For a 4x2 frame (frameSize 8, j = 0 and 2) this loop writes
        // nv12[8]=nv21[9] and nv12[10]=nv21[11].
        for (j = 0; j + 1 < frameSize/2; j+=2) {
            nv12[frameSize + j] = nv21[frameSize + j + 1];
        }
        // Completes the swap: nv12[9]=nv21[8] and nv12[11]=nv21[10], so the input VUVU becomes
        // UVUV.
        for (j = 0; j + 1 < frameSize/2; j+=2) {
            nv12[frameSize + j + 1] = nv21[frameSize + j];
        }
    }

    // interface for listener
    public interface OutputFormatChangedListener {
        /**
         * Called through the registered Handler after the encoder's output width or height differs
         * from the last values seen.
         */
        void outputFormatChanged(int width, int height);
    }

    public OutputFormatChangedListener getOutputFormatChangedListener() {
        return mOutputFormatChangedListener;
    }

    /**
     * A null handler with a non-null listener binds a new Handler to the calling thread's Looper,
     * and throws if that thread has none; a null listener turns callbacks off.
     */
    public void setOutputFormatChangedListener(
        OutputFormatChangedListener listener, Handler handler) {
        mOutputFormatChangedListener = listener;
        mHandler = handler;

        if (mOutputFormatChangedListener != null && mHandler == null) {
            if (Looper.myLooper() == null) {
                throw new IllegalArgumentException(
                    "Looper doesn't exist in the calling thread");
            }
            mHandler = new Handler();
        }
    }


    /**
     * Reads the hardware encoder type once here; that value later decides which AppController
     * callback receives output. The transform thread is only created here and is started by Start.
     */
    public MediaCodecEncoder(String mimeType, String codecName) {
        super();
        Log.d(LOG_TAG, "MediaCodecEncoder");
        this.mimeType = mimeType;
        this.codecName = codecName;

        videoCodec = AppController.getInstance().getAppSettings().getHwEncoderType();

        Log.d(LOG_TAG,"MediaCodecEncoder: "+this.mimeType);

        // Consumer side of transformBufferQueue and sole producer of bufferQueue.
        videoTransformThreadRunnable = new Runnable() {

            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public void run() {
                Log.d(LOG_TAG, "transform thread run");
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
                try {
                    // transform loop
                    while (m_bRunning) {
                        // get thread queue data

                        if(!transformBufferQueue.isEmpty()) {
                            // The isEmpty check and poll are separate calls, so the result is
                            // still checked for null.
                            VideoBucket _buff = transformBufferQueue.poll();

                            if(_buff != null) {
                                byte[] buffer = null;


                                if (_buff.getFormat() == ImageFormat.NV21) {
                                    // NV21 frames are converted into a new array of
                                    // width*height*3/2 bytes, for example 460800 bytes for
                                    // 640x480; other formats are passed on unchanged.
                                    buffer = new byte[_buff.getWidth()*_buff.getHeight()*3/2];


                                    NV21ToNV12(_buff.getBuffer(),buffer,_buff.getWidth(),_buff.getHeight());


                                }else{
                                    buffer = _buff.getBuffer();
                                }


                                // Front and back cameras rotate in opposite directions at 90 and
                                // 270; dimensions are passed height-first for those cases and
                                // width-first for 180. Any other orientation, including 0, leaves
                                // the buffer as it is.
                                switch (cameraOrientation){
                                    case 0:

                                        break;

                                    case 90:
                                        if(frontFaceCamSelected){
                                            buffer = CameraVideoFragment.rotateYUV420Degree270(buffer,_buff.getHeight(),_buff.getWidth());
                                        }else{
                                            buffer = CameraVideoFragment.rotateYUV420Degree90(buffer,_buff.getHeight(),_buff.getWidth());
                                        }

                                        break;

                                    case 180:


                                        buffer = CameraVideoFragment.rotateYUV420Degree180(buffer,_buff.getWidth(),_buff.getHeight());

                                        break;

                                    case 270:
                                        if(frontFaceCamSelected){
                                            buffer = CameraVideoFragment.rotateYUV420Degree90(buffer,_buff.getHeight(),_buff.getWidth());
                                        }else{
                                            buffer = CameraVideoFragment.rotateYUV420Degree270(buffer,_buff.getHeight(),_buff.getWidth());
                                        }

                                        break;
                                }


                                // The size must follow the transformed buffer, because the encoder
                                // queues exactly getSize bytes; the timestamp reflects when the
                                // transform ran, not when the frame was captured.
                                _buff.setBuffer(buffer);
                                _buff.setSize(buffer.length);
                                _buff.setTimestamp((System.nanoTime() / 1000)-startUs);

                                // Only this thread adds to bufferQueue, so free capacity cannot
                                // shrink between the check and add; without free capacity the
                                // frame is discarded.
                                if(bufferQueue.remainingCapacity() > 0) {
                                    bufferQueue.add(_buff);
                                }



                            }
                        }

                        try {
                            // Each pass moves at most one frame and then sleeps 10 ms, which keeps
                            // throughput below 100 frames per second.
                            Thread.sleep(10);
                        } catch (InterruptedException e) {
                        }

                    }
                }finally {
                    Log.d(LOG_TAG,"closing transform thread");
                    // Frames still pending when the loop stops are discarded.
                    transformBufferQueue.clear();

                }

            }

        };

        videoTransformThread = new Thread(videoTransformThreadRunnable, "transform codec thread");


    }


    /**
     * Stores orientation and camera facing for the transform thread to read when it processes
     * frames, counts calls per second, then forwards the frame to encodeData.
     */
    public void OnRecvData(VideoBucket data, int cameraOrientation, boolean frontFaceCamSelected) throws IllegalStateException, IOException {

        this.frontFaceCamSelected = frontFaceCamSelected;
        this.cameraOrientation = cameraOrientation;

        long now = System.currentTimeMillis();

        // The first call sees lastFPS of 0, so it closes a window at once and reports inputFPS as
        // 0.
        if (now >= (lastFPS + 1000)) {



            String sFps = "@" + frames + " fps)";

            Log.d("FPSLOG", "OnRecvData: fps: "+frames);

            inputFPS = frames;
            frames = 0;
            lastFPS = now;
        }
        frames++;
        // push data to encoder
        if (!m_bRunning) {
            Log.e(LOG_TAG, "Thread NOT RUNNING 0 data ignored");
        }

        encodeData(data);


    }

    /**
     * Repeated calls while running return immediately; once stopped, the object cannot start
     * again, because Thread.start throws on a second call.
     */
    public void Start() {
        Log.d(LOG_TAG, "Start");
        if (m_bRunning) {
            return;
        }
        m_bRunning = true;
        this.start();
        videoTransformThread.start();
    }


    /**
     * Clears the flag without waiting for the threads; they exit after finishing their current
     * pass.
     */
    public void Stop() {
        Log.d(LOG_TAG, "Stop");
        if (!m_bRunning) {
            return;
        }
        m_bRunning = false;
    }

    /**
     * Only the first non-null format configures the codec; later calls replace the stored format
     * but do not reconfigure.
     */
    public void Configure(MediaFormat mediaFormat) throws IllegalStateException, IOException {
        this.mediaFormat = mediaFormat;

        if(!m_bConfigured && this.mediaFormat!=null){
            Configure();
        }
    }

    /**
     * Creates the codec by explicit name when one was given, otherwise by MIME type. It then
     * configures it as an encoder with no surface and starts it before setting m_bConfigured, so
     * the encoder loop never sees a codec that has not started.
     */
    private void Configure() throws IllegalStateException, IOException {
        Log.d(LOG_TAG, "Configure");

        if (m_bConfigured) {
            Log.e(LOG_TAG, "Encoder is already configured");
            return;
        }

        Log.d(LOG_TAG,"Configure: "+this.mimeType);

        if(!this.codecName.isEmpty()){
            mMediaCodec = MediaCodec.createByCodecName (this.codecName);
        }else{
            mMediaCodec = MediaCodec.createEncoderByType(this.mimeType);
        }

        // Taken before the codec starts, so every frame timestamp is non-negative.
        startUs = (System.nanoTime() / 1000);

        mMediaCodec.configure(this.mediaFormat, null, null,
                              MediaCodec.CONFIGURE_FLAG_ENCODE);

        Bundle params = new Bundle();

        Log.d(LOG_TAG, "Encoder configured.");
        mMediaCodec.start();
        Log.d(LOG_TAG, "Encoder initialized.");
        m_bConfigured = true;

        // Provides the desired frame rate used by encodeData's rate check.
        profile = AppController.getInstance().getEngine().getTransmissor().getSelectedProfile();
    }


    /**
     * Frames are dropped when the codec is not configured or the transform queue is full; only
     * accepted frames count toward outputFPS.
     */
    private void encodeData(VideoBucket vb) throws IllegalStateException {
        if (!m_bConfigured) {
            Log.e(LOG_TAG, "Encoder is not configured yet.");
            return;
        }


        if(transformBufferQueue.remainingCapacity() > 0) {
            transformBufferQueue.add(vb);

            long now = System.currentTimeMillis();

            // Windows close only when a frame is accepted, so a stalled pipeline produces no
            // reading.
            if (now >= (realLastFPS + 1000)) {
                Log.d("FPSLOG","encodeData: REAL FPS: " + realFrames);

                outputFPS = realFrames;
                realFrames = 0;
                realLastFPS = now;

                int desiredFps = this.profile.getVideoFps();

                Log.d("FPSLOG","encodeData: desireFps: "+desiredFps);


                if(desiredFps > 0 && outputFPS > 0){

                    // With desiredFps 30, the threshold is 15 after integer division; four windows
                    // below it, with no adequate window in between, trigger a decrease, and every
                    // further low window triggers another one. Windows with zero accepted frames
                    // neither count nor reset.
                    if(outputFPS<desiredFps/2){
                        lowerFpsCount++;
                        Log.e("FPSLOG","LOWER FPS");
                        if(lowerFpsCount>3){
                            Log.e("FPSLOG","LOWER FPS -> Decreasing TX Profile");
                            AppController.getInstance().decreaseVideoTxProfile();

                        }
                    }else{
                        lowerFpsCount = 0;
                    }

                }
            }

            realFrames++;

        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    @Override
    public void run() {
        // Input and output are serviced in the same loop, so output is drained on every pass even
        // when no input is pending.
        Log.d(LOG_TAG, "encoder thread run");
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
        try {
            // encoding loop
            while (m_bRunning) {

                // check if encoder is configured
                if (!m_bConfigured || mMediaCodec == null) {
                    // Polls every 10 ms until Configure has started the codec.
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }
                // get thread queue data


                if(!bufferQueue.isEmpty()){

                    // If no input buffer frees up within the timeout, the frame stays queued for
                    // the next pass.
                    int inputIndex = mMediaCodec.dequeueInputBuffer(mTimeoutUs);
                    if( inputIndex >= 0){
                        ByteBuffer inputBuffer;
                        // Before Lollipop, input buffers come from the array API; later releases
                        // use getInputBuffer.
                        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
                             inputBuffer = mMediaCodec.getInputBuffers()[ inputIndex ];
                        }else{
                             inputBuffer =mMediaCodec.getInputBuffer( inputIndex );
                        }

                        if(inputBuffer!=null) {
                            ((Buffer) inputBuffer).clear();
                            VideoBucket input = bufferQueue.poll();


                            try {
                                // A frame larger than the codec buffer throws here; the catch
                                // still returns the buffer index, as an empty submission, so the
                                // codec does not lose one of its input buffers.
                                inputBuffer.put(ByteBuffer.wrap(input.getBuffer()));
                                // Timestamps are microseconds since startUs, as set by the
                                // transform thread.
                                mMediaCodec.queueInputBuffer(
                                        inputIndex,
                                        0,
                                        input.getSize(),
                                        input.getTimestamp(),
                                        0);
                            } catch (Exception e) {
                                Log.e(LOG_TAG, e.toString());
                                try {
                                    mMediaCodec.queueInputBuffer(inputIndex, 0, 0, 0, 0);
                                } catch (Exception ignored) {
                                }
                            }



                        }
                    }
                }

                // A fresh BufferInfo is allocated on each pass; the dequeue fills in size and
                // flags.
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                ByteBuffer outputBuffer = null;
                VideoBucket outputBucket = null;

                int outIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, mTimeoutUs);

                if( outIndex >= 0){
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
                        // Clearing resets the reused legacy buffer's position so get starts at its
                        // beginning.
                        outputBuffer = mMediaCodec.getOutputBuffers()[outIndex];
                        ((Buffer) outputBuffer).clear();
                    }else{
                        outputBuffer = mMediaCodec.getOutputBuffer(outIndex);
                    }



                    // Copies bufferInfo.size bytes so the codec buffer can be released before
                    // delivery.
                    byte[] outputData = new byte[bufferInfo.size];
                    outputBuffer.get(outputData);



                    // codec config data (SPS/PPS)
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {

                        // Each new config payload replaces and frees the previous one.
                        if(this.spsData!=null){
                            this.spsData.free();
                            this.spsData = null;
                        }
                        ByteBuffer spsPpsBuffer = ByteBuffer.wrap(outputData);

                        this.spsData = new VideoBucket();
                        // The config buffer is not skipped here; it continues below and is
                        // delivered like any other output.
                        this.spsData.init(spsPpsBuffer.array(),spsPpsBuffer.capacity(),0,0);
                        this.spsData.setKeyframe(true);

                    }


                    boolean isKeyframe = false;
                    // Sync-frame and key-frame flags test the same keyframe condition on older and
                    // newer API levels.
                    if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ) {
                        isKeyframe = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) == MediaCodec.BUFFER_FLAG_SYNC_FRAME;
                    }else{
                        isKeyframe = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME;
                    }

                    outputBucket = new VideoBucket();
                    if(isKeyframe){
                        // keyframe is sent prefixed with SPS/PPS
                        ByteBuffer spsKeyBuffer = ByteBuffer.allocate(this.spsData.getSize() + outputData.length);

                        spsKeyBuffer.put(this.spsData.getBuffer());

                        spsKeyBuffer.put(outputData);
                        outputBucket.init(spsKeyBuffer.array(),spsKeyBuffer.array().length,0,0);
                        outputBucket.setKeyframe(true);

                        // Output is delivered only for H264 or H265; with any other type it is
                        // encoded and discarded.
                        if(videoCodec == AppSettings.VideoCodec.H264) {

                            AppController.getInstance().onVideoCapturedH264(outputBucket);
                        }
                        else if(videoCodec == AppSettings.VideoCodec.H265){
                            AppController.getInstance().onVideoCapturedH265(outputBucket);
                        }



                    }else{
                        outputBucket.init(outputData,outputData.length,0,0);
                        outputBucket.setKeyframe(false);

                        if(videoCodec == AppSettings.VideoCodec.H264) {

                            AppController.getInstance().onVideoCapturedH264(outputBucket);
                        }
                        else if(videoCodec == AppSettings.VideoCodec.H265){
                            AppController.getInstance().onVideoCapturedH265(outputBucket);
                        }

                    }

                    // The bucket is freed as soon as the callback returns, so consumers cannot
                    // keep it afterwards.
                    outputBucket.free();



                    // Released only after the bytes were copied, returning the buffer to the
                    // codec.
                    mMediaCodec.releaseOutputBuffer(outIndex, false);


                    // The output format is read after every output buffer; width and height start
                    // at 0, so the first output always notifies.
                    MediaFormat outputformat = mMediaCodec.getOutputFormat();
                    int w = outputformat.getInteger("width");
                    int h = outputformat.getInteger("height");



                    if (w != this.width || h != this.height) {
                        this.width = w;
                        this.height = h;
                        if (mOutputFormatChangedListener != null) {
                            // The posted task reads the fields when it runs, so it may report
                            // values set by a later change.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    mOutputFormatChangedListener.outputFormatChanged(
                                        MediaCodecEncoder.this.width,
                                        MediaCodecEncoder.this.height);
                                }
                            });
                        }
                    }
                }
            }
        }
        catch ( Throwable t)
        {
            // Rethrows unchanged; the finally block still releases the codec.
            throw t;
        }finally {
            Log.d(LOG_TAG,"closing encoder thread");
            // Stops the codec only if it was configured, ignores errors from stop, then releases
            // it and drops the reference.
            if(mMediaCodec != null){
                Log.d(LOG_TAG,"closing encoder");
                if(m_bConfigured){
                    Log.d(LOG_TAG,"stopping encoder");
                    try{
                        mMediaCodec.stop();
                    }catch (Exception ex){
                        // do nothing ...
                    }
                }
                Log.d(LOG_TAG,"releasing encoder");
                mMediaCodec.release();
                mMediaCodec = null;

            }
            // Clearing the flag lets Configure create a new codec, but this thread has already
            // ended, so nothing would feed it.
            m_bConfigured = false;
            bufferQueue.clear();
        }
    }
}
