/*
 * Wraps a MediaCodec video encoder and drives it from its own thread. startCodec creates and
 * starts the codec. onFrame queues incoming buckets into pendingFrames while watching the accepted
 * frame rate. run moves buckets from encoderInput into the codec and hands each encoded output to
 * the transmissor as H.264 or H.265, according to codecType, with the stored codec configuration
 * prepended to key frames. startEncoding launches this thread and codecThread; stopEncoding clears
 * running, after which run releases the codec and empties encoderInput.
 */
package tv.ip.my.util;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Bundle;
import android.os.Process;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.SettingsStore;
import tv.ip.myheart.VideoBucket;

public final class VideoEncoderThread extends Thread {
    public volatile boolean running;

    public volatile boolean codecStarted;
    public long startTimeUs;
    public int frameWidth = 0, frameHeight = 0;
    public boolean keyframe;
    public int rotation;
    public final Thread codecThread;
    public boolean screensharing;

    public final String mimeType;
    public String codecName = "";
    public MediaCodec codec;
    public MediaFormat format;
    /**
     * These capacities bound memory: up to 15 buckets wait for the codec and 3 wait in
     * pendingFrames. Once pendingFrames is full, onFrame drops frames rather than block.
     */
    public final ArrayBlockingQueue encoderInput = new ArrayBlockingQueue<VideoBucket>(15);
    public final ArrayBlockingQueue pendingFrames = new ArrayBlockingQueue<VideoBucket>(3);

    /**
     * Taken from the configured format; onFrame derives the low-fps threshold from it, and at zero
     * that check is skipped.
     */
    public int frameRate = 0;

    public long lastSampleTime = 0;
    /**
     * Frames accepted in the current one-second window, and the count of consecutive low windows
     * that leads to decreaseProfile.
     */
    public int framesInWindow = 0;
    public long windowStartTime = 0;
    public int lowFpsCount = 0;

    /**
     * The latest codec configuration bytes, prepended to every key frame that is sent.
     */
    public VideoBucket keyframeBucket;
    // 1: H.264, 2: H.265
    public final int codecType;


    public VideoEncoderThread(final String mimeType, final String compatCodec) {
        this.mimeType = mimeType;
        this.codecName = compatCodec;
        // Read once here, so a settings change affects only encoders created later.
        this.codecType = ChatController.instance.settings.getHwEncoderType();

        RotationTask codecRunnable = new RotationTask(this);
        codecThread = new Thread(codecRunnable, "transform codec thread");
    }

    public void startCodec(MediaFormat mediaFormat) throws IOException {
        format = mediaFormat;
        // Runs only once per codec and only with a format, yet format is stored even when the
        // start is skipped. A codec name, if given, selects that exact codec; otherwise any
        // encoder for the MIME type is used.
        if (!codecStarted && (format != null) && !codecStarted) {
            codec = !codecName.isEmpty() ? MediaCodec.createByCodecName(codecName) :
                    MediaCodec.createEncoderByType(mimeType);

            // Microseconds, taken from the monotonic nanoTime clock.
            startTimeUs = System.nanoTime() / 1000;

            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            Bundle bundle = new Bundle();

            codec.start();

            codecStarted = true;
            // Read after codecStarted is set, so the format must carry a frame rate.
            frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
        }
    }

    public void onFrame(final VideoBucket bucket, int roationMySdp, boolean ipv4) {
        // The flag passed in is stored as keyframe; the rotation and screensharing state apply to
        // frames encoded afterwards.
        keyframe = ipv4;
        rotation = roationMySdp;
        screensharing = bucket.isScreensharing();

        final Long sampleTime = System.currentTimeMillis();
        if (sampleTime >= (lastSampleTime  + 1000)) {
            lastSampleTime = sampleTime;
        }

        // Frames that arrive before the codec starts, or while pendingFrames is full, are dropped
        // and not counted toward the frame rate.
        if (codecStarted && pendingFrames.remainingCapacity() > 0) {
            // if full, .put method will suspened calling thread until not full; do not use it
            pendingFrames.add(bucket);

            final Long currentTime = System.currentTimeMillis();
            // Once per second the previous window is judged. With frameRate 30 the threshold is
            // 15, so a window under 10 frames (15 / 1.5) is low. The fourth low window in a row
            // calls decreaseProfile, and each further low window calls it again until a normal
            // window resets the count. An empty window neither counts nor resets.
            if (currentTime >= (windowStartTime  + 1000)) {
                final int previousFrameCount = framesInWindow;
                framesInWindow = 0;
                windowStartTime = currentTime;

                final int kHighTargetFps = SettingsStore.DEFAULT_SERVER_PORT;
                int droppingThreshold = frameRate - frameRate /2;
                int kBadFpsThresholdCount = 3;

                if ((droppingThreshold > 0) && (previousFrameCount > 0)) {
                    if (previousFrameCount < droppingThreshold / 1.5) {
                        lowFpsCount++;
                        if (lowFpsCount > kBadFpsThresholdCount)
                            ChatController.instance.decreaseProfile();
                    }
                    else
                        lowFpsCount = 0;
                }
            }

            framesInWindow++;
        }
    }

    public void startEncoding() {
        if (running)
            return;

        // A Thread can be started only once, so this object supports a single start; calling again
        // after stopEncoding throws IllegalThreadStateException.
        running = true;
        start();
        codecThread.start();
    }

    public void stopEncoding() {
        if (!running)
            return;

        // Only clears the flag; run notices within about one 10 ms codec wait, then releases the
        // codec in its finally block.
        running = false;
    }

    @Override
    public void run() {
        Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
        try {
            while (running) {
                // Idles in 10 ms steps until startCodec has finished.
                if (!codecStarted || (codec == null)) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // keep polling until the running flag is cleared
                    }
                    continue;
                }

                // input
                {
                    if (!encoderInput.isEmpty()) {
                        // Waits up to 10 ms, since the timeout is in microseconds; a negative id
                        // means no buffer was free, and the frame stays queued for the next pass.
                        int inputBufferId = codec.dequeueInputBuffer(10000);
                        if (inputBufferId >= 0) {
                            ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferId);
                            if (inputBuffer != null)  {
                                inputBuffer.clear();
                                VideoBucket frame = (VideoBucket) encoderInput.poll();
                                try {
                                    inputBuffer.put(ByteBuffer.wrap(frame.getBuffer()));
                                    codec.queueInputBuffer(inputBufferId, 0, frame.getSize(), frame.getTimestamp(), 0);
                                }
                                catch (Exception nopByteBuffer) {
                                    nopByteBuffer.toString();
                                    try {
                                        codec.queueInputBuffer(inputBufferId, 0, 0, 0, 0);
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                        }
                    }
                }

                // output
                {
                    final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    // Negative ids, such as try-again or format-changed signals, are skipped.
                    int outputBufferId = codec.dequeueOutputBuffer(bufferInfo, 10000);
                    if (outputBufferId >= 0) {
                        ByteBuffer outputBuffer = codec.getOutputBuffer(outputBufferId);
                        byte[] array = new byte[bufferInfo.size];
                        outputBuffer.get(array);

                        // A configuration buffer replaces the stored one after the old one is
                        // freed. Unless it is also flagged as a key frame, it falls through and is
                        // sent as a regular frame too.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
                            if (keyframeBucket != null) {
                                keyframeBucket.free();
                                keyframeBucket = null;
                            }

                            ByteBuffer bb = ByteBuffer.wrap(array);
                            keyframeBucket = new VideoBucket();
                            keyframeBucket.init(bb.array(), bb.capacity(), 0, 0);
                            keyframeBucket.setKeyframe(true);
                        }

                        boolean keyFrame = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) == MediaCodec.BUFFER_FLAG_KEY_FRAME;
                        VideoBucket encodedFrame = new VideoBucket();
                        encodedFrame.setScreensharing(screensharing);
                        // Relies on a configuration buffer having arrived first; the key frame
                        // goes out as the config bytes followed by the frame bytes.
                        if (keyFrame) {
                            ByteBuffer byteBuffer = ByteBuffer.allocate(keyframeBucket.getSize() + array.length);
                            byteBuffer.put(keyframeBucket.getBuffer());
                            byteBuffer.put(array);

                            encodedFrame.init(byteBuffer.array(), byteBuffer.array().length, 0, 0);
                            encodedFrame.setKeyframe(true);

                            // A codecType other than 1 or 2 sends nothing.
                            if (codecType == 2)
                                ChatController.instance.serviceHub.settings.getTransmissor().onVideoCapturedH265(encodedFrame);
                            else if (codecType == 1)
                                ChatController.instance.serviceHub.settings.getTransmissor().onVideoCapturedH264(encodedFrame);
                        }
                        else {
                            encodedFrame.init(array, array.length, 0, 0);
                            encodedFrame.setKeyframe(false);
                            if (codecType == 2)
                                ChatController.instance.serviceHub.settings.getTransmissor().onVideoCapturedH265(encodedFrame);
                            else if (codecType == 1)
                                ChatController.instance.serviceHub.settings.getTransmissor().onVideoCapturedH264(encodedFrame);
                        }
                        // Freed once the transmissor call returns.
                        encodedFrame.free();

                        codec.releaseOutputBuffer(outputBufferId, false);

                        // Output dimensions are reread after each buffer so that frameWidth and
                        // frameHeight follow codec size changes.
                        MediaFormat bufferFormat = codec.getOutputFormat();
                        int frameWidth = bufferFormat.getInteger(MediaFormat.KEY_WIDTH);
                        int frameHeight = bufferFormat.getInteger(MediaFormat.KEY_HEIGHT);
                        if (frameWidth != this.frameWidth || frameHeight != this.frameHeight) {
                            this.frameWidth = frameWidth;
                            this.frameHeight = frameHeight;
                        }
                    }
                }
            }
        } finally {
            // Stop is attempted only on a started codec, and its failure is ignored so that
            // release still runs. Clearing encoderInput keeps stale frames from reaching a later
            // codec.
            if (codec != null) {
                if (codecStarted) {
                    try { codec.stop();} catch (Exception ignored) {}
                }
                codec.release();
                codec = null;
            }
            codecStarted = false;

            encoderInput.clear();
        }
    }
}
