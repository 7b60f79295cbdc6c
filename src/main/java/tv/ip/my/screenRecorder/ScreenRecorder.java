/*
 * Captures the screen through a virtual display that renders into an ImageReader. Each kept frame
 * is converted from bitmap pixels to NV21 bytes and handed to a VideoEncoderThread at no more than
 * the configured frame rate. The controller sets codecMime, size, bitrate, frame rate and
 * errorHolder, then calls startEncoder, which creates the reader, before createDisplay. State
 * changes go to the owning controller through notifyState and setError, and stopRecording releases
 * the display, reader and encoder in that order.
 */
package tv.ip.my.screenRecorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;

import java.nio.ByteBuffer;
import java.util.concurrent.ArrayBlockingQueue;

import tv.ip.my.chat.fragments.ActionRunnable;
import tv.ip.my.util.VideoEncoderThread;
import tv.ip.myheart.VideoBucket;

public final class ScreenRecorder implements ImageReader.OnImageAvailableListener {
    public String codecMime;
    public double frameIntervalMs;
    public int frameRate;
    public VideoEncoderThread encoder;
    public VirtualDisplay virtualDisplay;
    public ErrorHolder errorHolder;
    public volatile boolean silenced;
    /**
     * silenced stops state reports to the owner; stopped tells DisplayCallback that a display stop
     * is expected.
     */
    public volatile boolean stopped;
    public final ActionRunnable pendingTask;


    public final Handler mainHandler;

    public long lastSampleTime;
    /**
     * Earliest time in ms at which the next frame is accepted; it advances by frameIntervalMs for
     * each sent frame.
     */
    public double nextFrameTime;
    public boolean firstFrameSeen;

    public byte[] yuvFrame;
    public int frameWidth;
    public int frameHeight;
    public Bitmap frameBitmap;

    public final MediaProjection projection;
    public final RecordingController owner;
    public final DisplayCallback displayCallback = new DisplayCallback(this);
    public final ProjectionCallback projectionCallback = new ProjectionCallback(0, this);
    public ImageReader imageReader;
    public final Handler workerHandler;
    public int bitrate;
    public int height;
    public int width;

    public ScreenRecorder(MediaProjection p, Context context, RecordingController controller) {
        new ArrayBlockingQueue<Image>(15);
        this.nextFrameTime = 0.0d;
        this.firstFrameSeen = false;
        this.lastSampleTime = 0L;
        // Both handlers use the constructing thread's looper, so image and display callbacks run
        // on that thread.
        this.mainHandler = new Handler(Looper.myLooper());
        this.pendingTask = new ActionRunnable(17, this);
        this.projection = p;
        context.getApplicationContext();
        this.owner = controller;
        controller.getClass();
        this.workerHandler = new Handler(Looper.myLooper());
    }
    @Override
    public final void onImageAvailable(ImageReader imageReader) {
        // acquireLatestImage skips any older queued image; null means nothing is ready.
        Image image = imageReader.acquireLatestImage();
        if (image == null) {
            return;
        }
        long now = System.currentTimeMillis();
        if (now >= this.lastSampleTime + 1000) {
            this.lastSampleTime = now;
        }

        // The first frame sets the schedule, and later frames that arrive before nextFrameTime are
        // closed unused. The schedule grows from its own value, not from now, so frames after a
        // delay are accepted back to back until it catches up.
        if (!firstFrameSeen) {
            nextFrameTime = now;
            firstFrameSeen = true;
        } else if (now < nextFrameTime) {
            image.close();
            return;
        }

        Image.Plane[] planes = image.getPlanes();
        ByteBuffer buffer = planes[0].getBuffer();
        int pixelStride = planes[0].getPixelStride();
        // Rows may be padded, so the bitmap is widened to hold whole rows. Width 720, pixel stride
        // 4 and row stride 2944 give padding 64 and a 736-pixel bitmap; getPixels below reads only
        // the first 720 columns.
        int rowPadding = planes[0].getRowStride() - (pixelStride * image.getWidth());
        Bitmap createdBitmap = Bitmap.createBitmap((rowPadding / pixelStride) + image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
        this.frameBitmap = createdBitmap;
        createdBitmap.copyPixelsFromBuffer(buffer);
        this.frameWidth = image.getWidth();
        this.frameHeight = image.getHeight();
        Bitmap bitmap = this.frameBitmap;
        int imageWidth = this.frameWidth;
        int imageHeight = this.frameHeight;
        // Chroma samples are written after the luma plane
        int uvIndex = imageWidth * imageHeight;
        int[] pixels = new int[uvIndex];
        bitmap.getPixels(pixels, 0, imageWidth, 0, 0, imageWidth, imageHeight);
        // Convert ARGB pixels to NV21 (Y plane followed by interleaved V/U)
        byte[] inputArray = new byte[((uvIndex * 3) / 2)];
        int yIndex = 0;
        int pixelIndex = 0;
        for (int row = 0; row < imageHeight; row++) {
            for (int col = 0; col < imageWidth; col++) {
                int argb = pixels[pixelIndex];
                int red = (argb & 16711680) >> 16;
                int green = (argb & 65280) >> 8;
                int blue = argb & 255;
                // Integer BT.601 limited-range formulas: white gives luma 235 and chroma 128, and
                // black gives luma 16.
                int luma = (((((red * 66) + (green * 129)) + (blue * 25)) + 128) >> 8) + 16;
                int chromaU = (((((red * -38) - (green * 74)) + (blue * 112)) + 128) >> 8) + 128;
                int chromaV = (((((red * 112) - (green * 94)) - (blue * 18)) + 128) >> 8) + 128;
                int nextYIndex = yIndex + 1;
                inputArray[yIndex] = (byte) (luma < 0 ? 0 : luma <= 255 ? luma : 255);
                // With an even width this writes one V/U pair per 2x2 block. The buffer holds
                // width*height luma bytes plus half that again, so 720x1280 gives 921600 + 460800.
                if (row % 2 == 0 && pixelIndex % 2 == 0) {
                    int nextUvIndex = uvIndex + 1;
                    inputArray[uvIndex] = (byte) (chromaV < 0 ? 0 : chromaV <= 255 ? chromaV : 255);
                    uvIndex += 2;
                    inputArray[nextUvIndex] = (byte) (chromaU < 0 ? 0 : chromaU <= 255 ? chromaU : 255);
                }
                pixelIndex++;
                yIndex = nextYIndex;
            }
        }
        // A new bitmap is made for every frame and recycled once its pixels are copied out.
        this.frameBitmap.recycle();
        this.yuvFrame = inputArray;
        sendFrame();
        image.close();
    }

    public final void sendFrame() {
        try {
            VideoBucket videoBucket = new VideoBucket();
            byte[] frame = this.yuvFrame;
            videoBucket.init(frame, frame.length, this.frameWidth, this.frameHeight, true);
            videoBucket.setFormat(17);
            videoBucket.setScreensharing(true);
            // The schedule advances before the encoder call, so a frame that fails still uses its
            // slot. Any exception, including one from a null encoder, is printed and the frame is
            // dropped.
            this.nextFrameTime += this.frameIntervalMs;
            this.encoder.onFrame(videoBucket, 0, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void createDisplay() {
        // The display and the reader share width and height, so frames match the size given to the
        // encoder format.
        this.virtualDisplay = this.projection.createVirtualDisplay("Screen Recorder", this.width, this.height, DisplayMetrics.DENSITY_DEFAULT, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, this.imageReader.getSurface(), this.displayCallback, this.workerHandler);
    }

    public final void startEncoder() {
        MediaFormat format = MediaFormat.createVideoFormat(this.codecMime, this.width, this.height);
        format.setInteger("color-format", 21);
        format.setInteger("bitrate", this.bitrate);
        format.setInteger("frame-rate", this.frameRate);
        format.setInteger("i-frame-interval", 2);
        format.setInteger("bitrate-mode", 2);

        // Codec failures are printed, not rethrown: the encoder is stopped and set to null, but
        // the reader is still made and pendingTask posted.
        try {
            this.encoder = new VideoEncoderThread(this.codecMime, "");
            this.encoder.startEncoding();
            this.encoder.startCodec(format);
        } catch (Exception e) {
            e.printStackTrace();
            if (this.encoder != null) {
                this.encoder.stopEncoding();
            }
            this.encoder = null;
        }
        // The reader holds at most 2 images, and its callback runs on workerHandler.
        this.imageReader = ImageReader.newInstance(this.width, this.height, 1, 2);
        this.imageReader.setOnImageAvailableListener(this, this.workerHandler);
        this.mainHandler.postDelayed(this.pendingTask, 1000L);
    }

    public final void notifyState(RecordingState recordingState) {
        recordingState.name();
        if (this.silenced) {
            return;
        }
        // errorHolder is passed along so the controller can read any recorded code.
        this.owner.setState(recordingState, this.errorHolder);
    }

    public final void setError(RecordingState recordingState, int errorCode) {
        ErrorHolder errorHolder = this.errorHolder;
        // Only the first error is kept: once errorCode leaves -1, later calls do nothing,
        // including the state change.
        if (errorHolder == null || errorHolder.errorCode != -1) {
            return;
        }
        this.errorHolder.errorCode = errorCode;
        notifyState(recordingState);
    }

    public final void stopRecording() {
        notifyState(RecordingState.STOPPING);
        // stopped is set before teardown, so a DisplayCallback stop that follows reports no error.
        this.stopped = true;

        // Each release is guarded and its field nulled, so one failure does not block the rest and
        // a repeated call skips what is already gone.
        VirtualDisplay virtualDisplay = this.virtualDisplay;
        if (virtualDisplay != null) {
            try {
                virtualDisplay.release();
            } catch (Exception ignored) {
            }
            this.virtualDisplay = null;
        }
        ImageReader imageReader = this.imageReader;
        if (imageReader != null) {
            try {
                imageReader.close();
            } catch (Exception ignored) {
            }
            this.imageReader = null;
        }
        VideoEncoderThread videoEncoderThread = this.encoder;
        if (videoEncoderThread != null) {
            try {
                videoEncoderThread.stopEncoding();
            } catch (Exception ignored) {
            }
            this.encoder = null;
        }

        this.projection.unregisterCallback(this.projectionCallback);
        notifyState(RecordingState.FINISHED);
    }
}
