/*
 * Takes each camera preview frame, holds it to fragment.targetFps, and reads the preview size and
 * format. It keeps the texture view's video size in step with the rotated frame, then passes the
 * frame on. If fragment.videoEncoder exists the frame goes straight to it. Otherwise the frame is
 * copied into a pooled StreamState and posted to fragment.handler. All counters, timing and size
 * state live on the VideoCameraFragment, so this callback holds nothing but its fragment
 * reference. Every exit except the null-data and rotation-change paths hands the buffer back with
 * addCallbackBuffer, so the camera can fill it again.
 */
package tv.ip.my.chat.fragments;

import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Message;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;

import tv.ip.my.myheart.VideoTextureView;
import tv.ip.myheart.VideoBucket;

public final class CameraPreviewCallback implements Camera.PreviewCallback {

    public final VideoCameraFragment fragment;

    public CameraPreviewCallback(VideoCameraFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null) return;

        long now = System.currentTimeMillis();
        // frameCount counts frames per one-second window: once 1000 ms or more have passed since
        // lastFrameTime, the count resets to 0 and the window restarts at now. The count is taken
        // before throttling, so dropped frames are included.
        if (now >= fragment.lastFrameTime + 1_000L) {
            fragment.frameCount   = 0;
            fragment.lastFrameTime = now;
        }
        fragment.frameCount++;

        // frames that arrive before the next scheduled time are dropped to hold the target frame rate
        double intervalMs = 1_000.0 / fragment.targetFps;
        // The first frame seeds the schedule at now and is always processed.
        if (!fragment.timingStarted) {
            fragment.nextFrameTime = now;
            fragment.timingStarted = true;
        } else if (now < fragment.nextFrameTime) {
            fragment.unusedX = 0;
            fragment.unusedY = 0;
            fragment.unusedZ = 0;
            // The dropped frame's buffer goes back into the camera's callback queue so a later
            // frame can use it.
            camera.addCallbackBuffer(data);
            return;
        }
        // The schedule advances from the previous target, not from now. With targetFps 15,
        // intervalMs is about 66.67 and targets fall at 0, 66.67, 133.33 ms, so a late frame does
        // not push later targets back. After a stall, several frames pass in a row until
        // nextFrameTime catches up with now.
        fragment.nextFrameTime += intervalMs;

        int format;
        // If reading the parameters throws, the frame is skipped and its buffer returned.
        try {
            Camera.Parameters params = camera.getParameters();
            Camera.Size previewSize  = params.getPreviewSize();
            fragment.unusedX = previewSize.width;
            fragment.unusedY = previewSize.height;
            format = fragment.unusedZ = params.getPreviewFormat();
        } catch (Exception e) {
            camera.addCallbackBuffer(data);
            return;
        }

        // Integer arithmetic multiplies before dividing: a 12-bit format at 640x480 gives 12 *
        // 307200 / 8 = 460800.
        int bufferSize    = ImageFormat.getBitsPerPixel(format) * (fragment.unusedX * fragment.unusedY) / 8;
        final int width   = fragment.unusedX;
        final int height  = fragment.unusedY;
        int displayRotation = fragment.activity.getWindowManager().getDefaultDisplay().getRotation();
        // A display rotation that differs from the one stored on the fragment triggers
        // restartCamera. This frame is neither processed nor returned to the queue.
        if (fragment.displayRotation != displayRotation) {
            fragment.restartCamera();   // display rotation changed
            return;
        }

        int videoWidth  = width;
        int videoHeight = height;
        // At 90 or 270 degrees, width and height swap, so a 640x480 preview becomes 480x640 video.
        // Any orientation other than the four right angles clears the cached size and format and
        // drops the frame.
        switch (fragment.previewOrientation) {
            case 90:
            case 270:
                videoWidth  = fragment.unusedY;
                videoHeight = fragment.unusedX;
                break;
            case 0:
            case 180:
                break;
            default:
                fragment.unusedX = 0;
                fragment.unusedY = 0;
                fragment.unusedZ = 0;
                camera.addCallbackBuffer(data);
                return;
        }

        // frameWidth/frameHeight change only after a resize is applied. A size change seen while the
        // view is unavailable is applied on a later frame.
        boolean updated = fragment.textureView.isAvailable()
                && (fragment.frameWidth != videoWidth || fragment.frameHeight != videoHeight);
        if (updated) {
            VideoTextureView textureView = fragment.textureView;
            textureView.videoWidth  = videoWidth;
            textureView.videoHeight = videoHeight;
            textureView.setVideoSize(videoWidth, videoHeight);
            // The texture view is re-fitted with its current view size so the layout adopts the
            // new video aspect.
            fragment.textureView.updateViewSize(
                    fragment.textureView.viewWidth,
                    fragment.textureView.viewHeight);
            fragment.frameWidth  = videoWidth;
            fragment.frameHeight = videoHeight;
        }

        // A new VideoBucket is built for each frame. An encoder exception is only printed, and the
        // buffer is still returned at the end.
        if (fragment.videoEncoder != null) {
            try {
                VideoBucket videoBucket = new VideoBucket();
                videoBucket.init(data, data.length, videoWidth, videoHeight, true);
                videoBucket.setFormat(fragment.unusedZ);
                fragment.videoEncoder.onFrame(
                        videoBucket,
                        fragment.previewOrientation,
                        fragment.useFirstCamera);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // On first use, the queue is created with capacity 2 and seeded with one StreamState,
            // and the LooperThread is started. The queue works as a pool of reusable StreamState
            // objects.
            if (fragment.encoderThread == null) {
                fragment.frameQueue = new ArrayBlockingQueue<>(2);
                fragment.frameQueue.add(new StreamState());
                fragment.encoderThread = new LooperThread(fragment);
                fragment.encoderThread.start();
            }

            // Until fragment.handler is set, frames are returned without being posted.
            if (fragment.handler == null) {
                camera.addCallbackBuffer(data);
                return;
            }

            // poll returns null when no StreamState is free in the pool. That frame is then
            // dropped instead of blocking the camera thread.
            StreamState state = (StreamState) fragment.frameQueue.poll();
            if (state == null) {
                camera.addCallbackBuffer(data);
                return;
            }

            try {
                int    bufLen      = data.length;
                int    orientation = fragment.previewOrientation;
                boolean complete   = fragment.useFirstCamera;
                // state.data is reallocated only when the buffer length changes or no array exists
                // yet. The copy is needed because data goes back to the camera below and will be
                // overwritten.
                if (state.count != bufLen || state.data == null) {
                    state.data = new byte[bufLen];
                }
                state.count      = bufLen;
                state.position   = videoWidth;
                state.length     = videoWidth;
                state.offset     = orientation;
                state.complete   = complete;
                System.arraycopy(data, 0, state.data, 0, bufLen);
            } catch (Exception e) {
                e.getMessage();
                // On a copy failure the state goes back into the pool so the next frame can use
                // it.
                fragment.frameQueue.offer(state);   // return to pool
                camera.addCallbackBuffer(data);
                return;
            }

            // The receiver gets orientation in what, video width and height in arg1 and arg2, and
            // the filled state in obj.
            Message msg = Message.obtain();
            msg.what    = fragment.previewOrientation;
            msg.arg1    = videoWidth;
            msg.arg2    = videoHeight;
            msg.obj     = state;
            fragment.handler.sendMessage(msg);
        }

        camera.addCallbackBuffer(data);
    }
}
