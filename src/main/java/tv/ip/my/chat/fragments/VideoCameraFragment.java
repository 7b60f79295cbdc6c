/*
 * Runs an android.hardware.Camera preview into a VideoTextureView and, when the settings ask for
 * it, builds a hardware MediaCodec encoder for the preview size, both shaped by the selected
 * MyHeartTransmissor profile. Lifecycle callbacks and the MediaFragment hooks all lead to
 * openCamera, releaseCamera or restartCamera, which calls those two in order. Two fields
 * coordinate them: cameraState tracks progress (1 closed, 2 opening, 3 open, 4 tearing down) and
 * targetState holds the last request (3 open, 1 closed), so a request that arrives during a
 * transition is carried out when it ends. openCamera does nothing until onStart has stored the
 * activity, and it reads the surface texture of the view passed to addParticipant. The static
 * helpers reorder frames laid out as a Y plane followed by interleaved chroma pairs.
 */
package tv.ip.my.chat.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.myheart.VideoTextureView;
import tv.ip.my.util.VideoEncoderThread;
import tv.ip.myheart.MyHeartTransmissor;

public class VideoCameraFragment extends MediaFragment {
    public FragmentActivity activity;
    public VideoEncoderThread videoEncoder;
    public LooperThread encoderThread = null;
    public ArrayBlockingQueue frameQueue = null;
    public Camera camera = null;
    /**
     * Set true after openCamera falls back to VP9, so the restart that follows skips hardware
     * encoder setup; showProfile clears it when a different profile arrives.
     */
    public boolean profileChanged = false;
    /**
     * onResume restarts the camera while this is positive; releaseCamera resets it to 0.
     */
    public int pendingRestarts = 0;
    /**
     * True asks openCamera for the front-facing camera; openCamera forces it false when no front
     * camera exists, and refreshView flips it to switch cameras.
     */
    public boolean useFirstCamera = true;
    /**
     * The one callback buffer given to the camera, sized width*height*1.5; kept across opens while
     * that size stays the same.
     */
    public byte[] previewBuffer = null;
    public int cameraId = 0;
    /**
     * -1 when openCamera found no front-facing camera, else the lowest such index.
     */
    public int frontCameraId = 0;
    /**
     * Written only by openCamera, so refreshView sees 0 until a first open has run.
     */
    public int cameraCount = 0;
    public boolean hasCamera = false;
    public boolean hasFrontCamera = false;
    public double measuredFps = 0.0;
    public boolean encoderReady = false;
    public PackageManager packageManager = null;
    public VideoTextureView textureView = null;
    public int encoderWidth;
    public int encoderHeight;
    public int encoderBitrate;
    /**
     * openCamera proceeds only from 1; releaseCamera holds 4 during teardown, so an openCamera
     * arriving then only records its request.
     */
    public int cameraState = 1;
    public int targetState = 1;
    /**
     * 0, 90, 180 or 270 from getDisplayOrientation; 90 or 270 makes openCamera swap the preview
     * width and height for the view and encoder.
     */
    public int previewOrientation = 0;
    public int displayRotation = 0;
    /**
     * openCamera overwrites this only for encoder type ordinals 0 and 1, so any other type keeps
     * the previous value.
     */
    public String mimeType = "video/avc";
    public int frameWidth = 0;
    public int frameHeight = 0;
    /**
     * Frames per second from the profile; openCamera multiplies it by 1000 to compare with the
     * camera's fps ranges.
     */
    public int targetFps = 0;
    public int frameCount = 0;
    public long lastFrameTime = 0;
    // The frame pacing of CameraPreviewCallback: the time the next frame is due, and whether the
    // first frame has set it.
    public boolean timingStarted = false;
    public double nextFrameTime = 0;
    // The preview width, height and format of the last frame CameraPreviewCallback read.
    public int unusedX = 0;
    public int unusedY = 0;
    public int unusedZ = 0;
    public androidx.appcompat.app.CameraThreadHandler handler = null;
    /**
     * Created once per fragment and attached to every camera openCamera opens; releaseCamera
     * detaches both before releasing.
     */
    public final CameraPreviewCallback previewCallback = new CameraPreviewCallback(this);
    public final CameraErrorCallback errorCallback = new CameraErrorCallback(this);
    public MyHeartTransmissor.Profile profile = null;
    /**
     * Sorted in place by chooseBestPreviewSize.
     */
    public List supportedPreviewSizes = null;
    public List supportedPreviewFormats = null;

    // Writes the Y plane column by column from the bottom row up, then the interleaved chroma pairs from the end.
    public static byte[] rotateYuv270(byte[] yuv, int width, int height) {
        // Output is width*height*3/2 bytes, so yuv must hold at least that many. Example width 4,
        // height 2: the Y loop emits source indices 4,0,5,1,6,2,7,3, so each source column read
        // bottom-up becomes an output row of height bytes.
        int rows = height;
        int frameSize = width * rows;
        int totalSize = frameSize * 3;
        byte[] output = new byte[totalSize / 2];
        int pos = 0;
        for (int x = 0; x < width; x++) {
            for (int y = rows - 1; y >= 0; y--) {
                output[pos] = yuv[(y * width) + x];
                pos++;
            }
        }
        int outPos = (totalSize / 2) - 1;
        // x steps down from the last column by two so each pass reads one (x-1, x) pair; outPos
        // moves back two per pair. With width 4 and height 2 the pairs (8,9) and (10,11) land back
        // at positions 8..11 unchanged.
        for (int x = width - 1; x > 0; x -= 2) {
            for (int y = 0; y < rows / 2; y++) {
                int rowStart = (y * width) + frameSize;
                output[outPos] = yuv[rowStart + x];
                output[outPos - 1] = yuv[(x - 1) + rowStart];
                outPos -= 2;
            }
        }
        return output;
    }

    // Rotates an NV21 frame by 180 degrees, keeping the order inside each chroma pair.
    public static byte[] rotateNv21(byte[] yuv, int width, int height) {
        // Example width 4, height 2: Y bytes 0..7 come out as 7..0; pos then stands at 8 and the
        // chroma pairs (8,9),(10,11) come out as 10,11,8,9.
        int frameSize = width * height;
        int totalSize = frameSize * 3;
        byte[] output = new byte[totalSize / 2];
        int pos = 0;
        for (int src = frameSize - 1; src >= 0; src--) {
            output[pos] = yuv[src];
            pos++;
        }
        int chroma = (totalSize / 2) - 1;
        // chroma starts on the second byte of the last pair; each pass copies (chroma-1, chroma)
        // and advances pos by two through next, stopping when chroma falls below frameSize.
        while (chroma >= frameSize) {
            int next = pos + 1;
            output[pos] = yuv[chroma - 1];
            pos = next + 1;
            output[next] = yuv[chroma];
            chroma -= 2;
        }
        return output;
    }

    // Transposes the Y plane and the chroma pairs, then rotates the result by 180 degrees.
    public static byte[] convertToPlanarYuv(byte[] yuv, int width, int height) {
        // Example width 4, height 2: the Y area becomes 0,4,1,5,2,6,3,7 and the chroma 8,9,10,11;
        // after rotateNv21 they are 7,3,6,2,5,1,4,0 and 10,11,8,9.
        int frameSize = width * height;
        byte[] output = new byte[(frameSize * 3) / 2];
        // Half the height: the number of rows of chroma pairs.
        int chromaRows = (height == 0 && width == 0) ? 0 : height >> 1;
        int pos = 0;
        // Stores yuv[y*width + x] at output[x*height + y], transposing the Y plane.
        for (int x = 0; x < width; x++) {
            int rowStart = 0;
            for (int y = 0; y < height; y++) {
                output[pos] = yuv[x + rowStart];
                pos++;
                rowStart += width;
            }
        }
        // Chroma pairs are transposed the same way, one pair per column step of two, and their
        // bytes stay interleaved.
        for (int x = 0; x < width; x += 2) {
            int rowStart = frameSize;
            for (int y = 0; y < chromaRows; y++) {
                int src = rowStart + x;
                output[pos] = yuv[src];
                output[pos + 1] = yuv[src + 1];
                pos += 2;
                rowStart += width;
            }
        }
        // rotateNv21 uses only width*height, so passing the unswapped dimensions still covers the
        // whole transposed buffer.
        return rotateNv21(output, width, height);
    }

    @Override // tv.ip.my.chat.fragments.MediaFragment
    public final void showProfile(MyHeartTransmissor.Profile p) {
        // Ignored until ChatController reports isRestored. A profile with the current index
        // changes nothing; a new one also clears profileChanged so the next open sets up the
        // hardware encoder again, and restarts the camera through updateControls when IntEnum.same
        // matches cameraState with 3.
        if (ChatController.instance.isRestored) {
            p.getName();
            if (this.profile == null || p.getIndex() != this.profile.getIndex()) {
                this.profile = p;
                this.profileChanged = false;
                if (androidx.compose.ui.node.IntEnum.same(this.cameraState, 3)) {
                    updateControls();
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera2_video, container, false);
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        releaseCamera();
    }

    @Override
    public final void onPause() {
        // The camera is held only while the fragment is resumed: onPause and onDestroyView release
        // it and onResume opens it again.
        releaseCamera();
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // releaseCamera zeroes pendingRestarts, so this restart runs once. If it already opened
        // the camera, the openCamera call below returns at once because cameraState is no longer
        // 1.
        if (this.pendingRestarts > 0) {
            restartCamera();
        }
        // Opening waits for a view whose surface is ready; IOException can come from
        // setPreviewTexture inside openCamera and is only printed here.
        if (this.textureView != null && this.textureView.isAvailable()) {
            try {
                openCamera();
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        this.activity = getActivity();
        this.packageManager = this.activity.getPackageManager();
        // The result of this check is discarded: hasCamera ends up true whatever it returns, while
        // hasFrontCamera follows the front-camera feature. openCamera and getDisplayOrientation
        // treat the device as camera-less only when both flags are false.
        this.packageManager.hasSystemFeature("android.hardware.camera");
        this.hasCamera = true;
        this.hasFrontCamera = this.packageManager.hasSystemFeature("android.hardware.camera.front");
    }

    @Override // tv.ip.my.chat.fragments.MediaFragment
    public final void refreshView() {
        // With more than one camera and the chat not paused, switches between the front camera and
        // camera 0 by releasing, flipping useFirstCamera and reopening. cameraCount comes from the
        // last openCamera, so before one has run the dialog reports no camera.
        if (!ChatController.instance.isPaused && this.cameraCount > 1) {
            releaseCamera();
            this.useFirstCamera = !this.useFirstCamera;
            try {
                openCamera();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        // Paused takes priority, then no camera, else exactly one camera.
        builder.setMessage(ChatController.instance.isPaused ? R.string.enable_camera_message : this.cameraCount <= 0 ? R.string.device_does_not_have_any_camera : R.string.device_has_only_one_camera);
        builder.setPositiveButton(R.string.close, null);
        Dialog alertDialog = builder.create();
        // A failure of show() is swallowed and no dialog appears.
        try {
            alertDialog.show();
        } catch (Exception e) {
        }
    }

    @Override // tv.ip.my.chat.fragments.MediaFragment
    public final boolean isSharing() {
        // True as soon as openCamera holds a Camera object, even while it is still being
        // configured.
        return this.camera != null;
    }

    @Override // tv.ip.my.chat.fragments.MediaFragment
    public final void startCall() {
        // Starting a call frees the camera; stopCall reopens it through restartCamera once
        // ChatController is restored.
        releaseCamera();
    }

    @Override // tv.ip.my.chat.fragments.MediaFragment
    public final void stopCall() {
        if (!ChatController.instance.isRestored) {
            return;
        }
        restartCamera();
    }

    @Override // tv.ip.my.chat.fragments.MediaFragment
    public final void addParticipant(VideoTextureView playerView) {
        // The view whose SurfaceTexture openCamera renders into; openCamera reads it directly, so
        // it has to be set before an open reaches the preview step.
        this.textureView = playerView;
    }

    @Override // tv.ip.my.chat.fragments.MediaFragment
    public final void updateControls() {
        // A full restart re-applies the profile's size, frame rate and encoder settings;
        // exceptions are only printed.
        try {
            restartCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void releaseCamera() {
        // targetState drops to 1 first; an openCamera during teardown sets it back to 3 but
        // returns early because cameraState is 4, and the check at the end then reopens.
        this.targetState = 1;
        com.google.gson.stream.IntEnumHelpers.cameraStateName(this.targetState);
        com.google.gson.stream.IntEnumHelpers.cameraStateName(this.cameraState);
        this.cameraState = 4;
        // The encoder thread is told to stop and given up to one second; its handler reference is
        // cleared after the join whether or not the thread has ended.
        if (this.encoderThread != null) {
            this.encoderThread.started = false;
            try {
                this.encoderThread.join(1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            this.encoderThread.handlerRef.clear();
            this.encoderThread = null;
        }
        if (this.handler != null) {
            this.handler.removeCallbacksAndMessages(null);
            // Unblocks a consumer waiting on an empty queue.
            if (this.frameQueue != null && this.frameQueue.peek() == null) {
                this.frameQueue.add(new StreamState());
            }
        }
        this.handler = null;
        if (this.camera != null) {
            // The preview callback is detached before stopPreview so previewCallback gets no more
            // frames, and the error callback before release so errorCallback hears nothing from
            // the released camera.
            this.camera.setPreviewCallback(null);
            this.camera.stopPreview();
            this.camera.setErrorCallback(null);
            this.camera.release();
            this.camera = null;
        }
        // Zeroing pendingRestarts means any restart asked for earlier counts as done.
        this.pendingRestarts = 0;
        this.frameWidth = 0;
        this.frameHeight = 0;
        if (this.videoEncoder != null) {
            this.videoEncoder.stopEncoding();
        }
        this.videoEncoder = null;
        this.cameraState = 1;
        // openCamera's failure paths call this method, which overwrites their targetState of 3
        // with 1 at the top, so a failed open does not loop into another attempt.
        if (this.targetState != 1) {
            try {
                openCamera();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public final int getDisplayOrientation() {
        // Display rotation 0..3 becomes 0, 90, 180 or 270 degrees and is combined with the
        // mounting angle of cameraId. Front-facing (facing 1) results are mirrored: rotation 0
        // with sensor 270 gives (360 - 270) % 360 = 90. Back-facing: sensor 90 with rotation 1
        // gives (90 - 90 + 360) % 360 = 0. Any exception, or both camera flags false, yields 0.
        int orientation = this.activity.getWindowManager().getDefaultDisplay().getRotation();
        if (this.hasCamera || this.hasFrontCamera) {
            try {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                Camera.getCameraInfo(this.cameraId, cameraInfo);
                int degrees = 0;
                switch (orientation) {
                    case 1:
                        degrees = 90;
                        break;
                    case 2:
                        degrees = 180;
                        break;
                    case 3:
                        degrees = 270;
                        break;
                }
                if (cameraInfo.facing == 1) {
                    orientation = (360 - ((cameraInfo.orientation + degrees) % 360)) % 360;
                } else {
                    orientation = ((cameraInfo.orientation - degrees) + 360) % 360;
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
                orientation = 0;
            }
        } else {
            orientation = 0;
        }
        return orientation;
    }

    public final Camera.Size chooseBestPreviewSize(final int width, final int height, List sizes) {
        // Sorts the caller's list in place with ListComparator, so the scan below, and
        // supportedPreviewSizes itself, follow that order.
        Collections.sort(sizes, new androidx.constraintlayout.solver.ListComparator(9, this));
        Iterator it = sizes.iterator();
        while (it.hasNext()) {
            Camera.Size el = (Camera.Size) it.next();
            int elWidth = el.width;
        }
        Camera.Size match = null;
        Iterator it2 = sizes.iterator();
        // The first test is contained in the second, so the result is the first size in sorted
        // order whose width and height both fit the target. Example: target 640x480 and list
        // [1280x720, 640x480, 320x240] picks 640x480. If nothing fits, the last element is
        // returned, which needs a non-empty list.
        while (it2.hasNext()) {
            Camera.Size size = (Camera.Size) it2.next();
            if (size.height == height && (size.width == width || size.width < width)) {
                match = size;
                break;
            }
            if (size.height <= height && size.width <= width) {
                match = size;
                break;
            }
        }
        if (match == null) {
            match = (Camera.Size) sizes.get(sizes.size() - 1);
        }
        return match;
    }

    public final void openCamera() throws IOException {
        // Until ChatController is restored, not even the request is recorded.
        if (!ChatController.instance.isRestored) {
            return;
        }
        // The request is recorded before the state check so it is not lost: releaseCamera reopens
        // when it finds targetState changed, and the end of this method releases when targetState
        // is no longer 3.
        this.targetState = 3;
        com.google.gson.stream.IntEnumHelpers.cameraStateName(this.targetState);
        com.google.gson.stream.IntEnumHelpers.cameraStateName(this.cameraState);
        if (this.cameraState != 1) {
            return;
        }
        // Each early exit below puts the state back to 1 so a later call can try again.
        this.cameraState = 2;
        if (this.activity == null || this.activity.isFinishing()) {
            this.cameraState = 1;
            return;
        }
        if (ChatController.instance.isPaused) {
            this.cameraState = 1;
            return;
        }
        // A profile stored by showProfile wins; otherwise the transmissor's selected profile is
        // used.
        if (this.profile == null) {
            this.profile = ChatController.instance.serviceHub.transmissorHolder.getTransmissor().getSelectedProfile();
        }
        int rotation = this.activity.getWindowManager().getDefaultDisplay().getRotation();
        int index = 0;
        // Rotation values outside 0..3 fall back to 0.
        switch (rotation) {
            case 0:
                this.displayRotation = 0;
                break;
            case 1:
                this.displayRotation = 1;
                break;
            case 2:
                this.displayRotation = 2;
                break;
            case 3:
                this.displayRotation = 3;
                break;
            default:
                this.displayRotation = 0;
                break;
        }
        // Stays 1 if the count query throws, and is 0 when neither camera flag is set.
        int numCameras = 1;
        if (this.hasCamera || this.hasFrontCamera) {
            try {
                numCameras = Camera.getNumberOfCameras();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            numCameras = 0;
        }
        this.cameraCount = numCameras;
        this.frontCameraId = -1;
        // Finds the lowest-index camera with facing 1 (front); the camera count is re-read on
        // every step, falling back to 1 if that query throws.
        if (this.hasCamera || this.hasFrontCamera) {
            try {
                Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
                while (true) {
                    int total;
                    if (!this.hasCamera && !this.hasFrontCamera) {
                        total = 0;
                    } else {
                        try {
                            total = Camera.getNumberOfCameras();
                        } catch (Exception e) {
                            e.printStackTrace();
                            total = 1;
                        }
                    }
                    if (index >= total) {
                        break;
                    }
                    Camera.getCameraInfo(index, cameraInfo);
                    if (cameraInfo.facing == 1) {
                        this.frontCameraId = index;
                        break;
                    }
                    index++;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.previewOrientation = getDisplayOrientation();
        if (this.cameraCount < 1) {
            this.cameraState = 1;
            return;
        }
        if (!this.hasCamera && !this.hasFrontCamera) {
            this.cameraState = 1;
            return;
        }
        // Camera 0 is the default; the front camera is used only when requested and found, and
        // otherwise useFirstCamera is cleared so refreshView's next flip asks for the front
        // camera.
        this.cameraId = 0;
        if (this.useFirstCamera && this.frontCameraId >= 0) {
            this.cameraId = this.frontCameraId;
        } else {
            this.useFirstCamera = false;
        }
        try {
            // A camera still held is let go before another is opened.
            if (this.camera != null) {
                this.camera.setErrorCallback(null);
                this.camera.release();
                this.camera = null;
            }
            this.camera = Camera.open(this.cameraId);
            if (this.camera != null) {
                int displayOrientation = getDisplayOrientation();
                this.camera.setDisplayOrientation(displayOrientation);
                this.camera.setErrorCallback(this.errorCallback);
            }
        } catch (RuntimeException e) {
            // Camera.open throws a RuntimeException when it cannot connect; like the later failure
            // paths, this sets state 3 and calls releaseCamera, which leaves state 1 and
            // targetState 1, so no new attempt follows on its own.
            e.getLocalizedMessage();
            this.cameraState = 3;
            releaseCamera();
            return;
        }
        if (this.camera == null) {
            return;
        }
        SurfaceTexture surface = this.textureView.getSurfaceTexture();
        if (surface == null) {
            this.cameraState = 3;
            releaseCamera();
            return;
        }
        Camera.Parameters params;
        try {
            params = this.camera.getParameters();
        } catch (Exception e) {
            this.cameraState = 3;
            releaseCamera();
            return;
        }
        this.supportedPreviewSizes = params.getSupportedPreviewSizes();
        this.profile.getBitrateKbps();
        // The target size is the profile's quality level, or its high-quality level when
        // forceEncoder is set.
        Point profileSize = this.profile.getSize(this.profile.getVideoQualityIndex());
        if (ChatController.instance.settings.forceEncoder) {
            profileSize = this.profile.getSize(this.profile.getVideoHighQualityIndex());
        }
        Camera.Size previewSize = chooseBestPreviewSize(profileSize.x, profileSize.y, this.supportedPreviewSizes);
        // The surface buffer is sized to the chosen preview size before the camera is attached to
        // it.
        try {
            surface.setDefaultBufferSize(previewSize.width, previewSize.height);
        } catch (Exception e) {
            e.getMessage();
            this.cameraState = 3;
            releaseCamera();
            return;
        }
        this.textureView.prepareSurface();
        // setPreviewTexture can throw IOException, which leaves this method and reaches the
        // caller.
        this.camera.setPreviewTexture(surface);
        try {
            this.supportedPreviewFormats = params.getSupportedPreviewFormats();
        } catch (Exception e) {
            this.supportedPreviewFormats = null;
        }
        // When the device lists no formats, the current preview format is the only candidate.
        if (this.supportedPreviewFormats == null) {
            int defFormat = params.getPreviewFormat();
            this.supportedPreviewFormats = new ArrayList();
            this.supportedPreviewFormats.add(Integer.valueOf(defFormat));
        }
        // Parameters are fetched again; if that fails the camera is released here and params is
        // null, which skips all configuration, the encoder and the preview callback below, though
        // the state still ends at 3.
        if (this.camera != null) {
            try {
                params = this.camera.getParameters();
            } catch (Exception e) {
                this.camera.setErrorCallback(null);
                this.camera.release();
                this.camera = null;
                params = null;
            }
        } else {
            params = null;
        }
        if (params != null) {
            this.profile.getBitrateKbps();
            this.targetFps = this.profile.getVideoFps();
            // Camera fps ranges are in thousandths of a frame per second, so 15 fps is compared as
            // 15000.
            int desiredRangeSize = this.targetFps * 1000;
            List<int[]> supportedRanges = params.getSupportedPreviewFpsRange();
            supportedRanges.size();
            int hasFixedFps = 0;
            for (int[] range : supportedRanges) {
                String.format("fps: [%d-%d]", Integer.valueOf(range[0]), Integer.valueOf(range[1]));
                if (range[0] == 30000 && range[1] == 30000) {
                    hasFixedFps = 1;
                }
            }
            // A fixed 30 fps range is used whenever it is offered, whatever the profile's rate.
            if (hasFixedFps != 0) {
                params.setPreviewFpsRange(30000, 30000);
            } else {
                // Narrowest supported range that contains the profile's frame rate.
                int bestFpsIdx = -1;
                int bestFpsMin = 0;
                int bestFpsMax = Integer.MAX_VALUE;
                int lowestFpsIdx = 0;
                int highestFpsIdx = 0;
                int lowestFps = Integer.MAX_VALUE;
                int highestFps = 0;
                // Each accepted range must contain the target and lie within the previous pick.
                // Example target 15000 with [7000,30000], [15000,15000], [10000,20000]: the first
                // is taken, then [15000,15000] inside it; [10000,20000] fails because 10000 <
                // 15000.
                for (int idx = 0; idx < supportedRanges.size(); idx++) {
                    String.format("fps: idx:%d [%d-%d]", Integer.valueOf(idx), Integer.valueOf(supportedRanges.get(idx)[0]), Integer.valueOf(supportedRanges.get(idx)[1]));
                    if (supportedRanges.get(idx)[0] <= desiredRangeSize && supportedRanges.get(idx)[0] >= bestFpsMin && supportedRanges.get(idx)[1] >= desiredRangeSize && supportedRanges.get(idx)[1] <= bestFpsMax) {
                        bestFpsMin = supportedRanges.get(idx)[0];
                        bestFpsMax = supportedRanges.get(idx)[1];
                        bestFpsIdx = idx;
                        String.format("fps SELECTED: idx:%d [%d-%d]", Integer.valueOf(idx), Integer.valueOf(supportedRanges.get(idx)[0]), Integer.valueOf(supportedRanges.get(idx)[1]));
                    }
                }
                // No range contains the target: a target below every minimum gets the range with
                // the lowest minimum; otherwise bestFpsMax becomes 0 so the next test picks the
                // range with the highest maximum. Example with [15000,30000] and [7000,24000]:
                // target 60000 gives [15000,30000], target 5000 gives [7000,24000].
                if (bestFpsIdx < 0) {
                    for (int idx2 = 0; idx2 < supportedRanges.size(); idx2++) {
                        if (supportedRanges.get(idx2)[0] < lowestFps) {
                            lowestFps = supportedRanges.get(idx2)[0];
                            lowestFpsIdx = idx2;
                        }
                        if (supportedRanges.get(idx2)[1] > highestFps) {
                            highestFps = supportedRanges.get(idx2)[1];
                            highestFpsIdx = idx2;
                        }
                    }
                    if (desiredRangeSize < lowestFps) {
                        bestFpsMin = supportedRanges.get(lowestFpsIdx)[0];
                        bestFpsMax = supportedRanges.get(lowestFpsIdx)[1];
                    } else {
                        bestFpsMin = lowestFps;
                        bestFpsMax = 0;
                    }
                    if (desiredRangeSize > bestFpsMax) {
                        bestFpsMin = supportedRanges.get(highestFpsIdx)[0];
                        bestFpsMax = supportedRanges.get(highestFpsIdx)[1];
                    }
                }
                String.format("setting FPS range [%d-%d]", Integer.valueOf(bestFpsMin), Integer.valueOf(bestFpsMax));
                params.setPreviewFpsRange(bestFpsMin, bestFpsMax);
            }
            // Same inputs and the same already sorted list as the surface sizing, so the preview
            // size agrees with the surface buffer.
            Point profileSize2 = this.profile.getSize(this.profile.getVideoQualityIndex());
            if (ChatController.instance.settings.forceEncoder) {
                profileSize2 = this.profile.getSize(this.profile.getVideoHighQualityIndex());
            }
            Camera.Size previewSize2 = chooseBestPreviewSize(profileSize2.x, profileSize2.y, this.supportedPreviewSizes);
            params.setPreviewSize(previewSize2.width, previewSize2.height);
            // Focus, white balance and the two locks are each tried separately, so a device that
            // rejects one setting still gets the others.
            try {
                List<String> supportedFocusModes = params.getSupportedFocusModes();
                if (supportedFocusModes.contains("continuous-video")) {
                    params.setFocusMode("continuous-video");
                }
            } catch (Exception e) {
            }
            try {
                List<String> supportedWB = params.getSupportedWhiteBalance();
                if (supportedWB.contains("auto")) {
                    params.setWhiteBalance("auto");
                }
            } catch (Exception e) {
            }
            try {
                if (params.isAutoWhiteBalanceLockSupported()) {
                    params.setAutoWhiteBalanceLock(false);
                }
            } catch (Exception e) {
            }
            try {
                if (params.isAutoExposureLockSupported()) {
                    params.setAutoExposureLock(false);
                }
            } catch (Exception e) {
            }
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
        }
        // If NV21 is not offered the preview keeps its current format, while the buffer below is
        // still sized for 12 bits per pixel.
        for (Integer format : (List<Integer>) this.supportedPreviewFormats) {
            // 17 is NV21.
            if (params != null && format.intValue() == 17) {
                params.setPreviewFormat(format.intValue());
            }
        }
        if (params != null) {
            Camera.Size sz = params.getPreviewSize();
            int width = sz.width;
            int height = sz.height;
            // A 90 or 270 degree preview gives the view and encoder portrait dimensions: 640x480
            // becomes 480x640. The buffer size does not change, since it uses the product.
            if (this.previewOrientation == 90 || this.previewOrientation == 270) {
                width = sz.height;
                height = sz.width;
            }
            // The view's video size is only updated while its surface is available.
            if (this.textureView.isAvailable()) {
                this.textureView.videoWidth = width;
                this.textureView.videoHeight = height;
                this.textureView.setVideoSize(width, height);
                this.textureView.updateViewSize(this.textureView.viewWidth, this.textureView.viewHeight);
            }
            // Failures of setParameters or startPreview are swallowed and the method carries on.
            try {
                this.camera.setParameters(params);
                this.camera.startPreview();
            } catch (Exception e) {
            }
            // Hardware encoder setup runs only when hwEncoderV4 is set and the last open did not
            // fall back to VP9.
            if (!this.profileChanged) {
                SettingsStore settings = ChatController.instance.settings;
                if (settings.hwEncoderV4) {
                    switch (androidx.compose.ui.node.IntEnum.ordinal(settings.hwEncoderType)) {
                        case 0:
                            this.mimeType = "video/avc";
                            break;
                        case 1:
                            this.mimeType = "video/hevc";
                            break;
                    }
                    // List 1 is MediaCodecList.ALL_CODECS. The loop does not stop at the first
                    // match, so the last encoder for mimeType whose name lacks the excluded
                    // substring is kept.
                    MediaCodecList aCodecList = new MediaCodecList(1);
                    MediaCodecInfo[] aCodecInfo = aCodecList.getCodecInfos();
                    MediaCodecInfo selectedCodecInfo = null;
                    for (int codecIdx = 0; codecIdx < aCodecInfo.length; codecIdx++) {
                        for (String type : aCodecInfo[codecIdx].getSupportedTypes()) {
                            if (aCodecInfo[codecIdx].isEncoder() && type.equalsIgnoreCase(this.mimeType) && !aCodecInfo[codecIdx].getName().contains("google")) {
                                selectedCodecInfo = aCodecInfo[codecIdx];
                            }
                        }
                    }
                    if (selectedCodecInfo != null) {
                        selectedCodecInfo.getName();
                        MediaCodecInfo.CodecCapabilities cap = selectedCodecInfo.getCapabilitiesForType(this.mimeType);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            okhttp3.internal.platform.PlatformCalls.getMaxSupportedInstances(cap);
                        }
                        cap.getDefaultFormat().toString();
                        for (int colorFormat : cap.colorFormats) {
                        }
                        for (MediaCodecInfo.CodecProfileLevel profileLevel : cap.profileLevels) {
                            int profileId = profileLevel.profile;
                        }
                        MediaCodecInfo.VideoCapabilities vidCaps = cap.getVideoCapabilities();
                        boolean isSizeSupported = vidCaps.isSizeSupported(width, height);
                        vidCaps.getBitrateRange().toString();
                        if (isSizeSupported) {
                            vidCaps.getSupportedFrameRatesFor(width, height).toString();
                        }
                        String manufacturer2 = Build.MANUFACTURER;
                        String model2 = Build.MODEL;
                        if (isSizeSupported) {
                            int port = SettingsStore.DEFAULT_SERVER_PORT;
                        } else if (!isSizeSupported) {
                            try {
                                if (this.profile.getIndex() == 0) {
                                    ChatController.instance.enableVp9();
                                    this.profileChanged = true;
                                    this.cameraState = 3;
                                    restartCamera();
                                    return;
                                }
                                this.cameraState = 3;
                                ChatController.instance.decreaseProfile();
                                return;
                            } catch (Exception e) {
                                this.cameraState = 3;
                                ChatController.instance.decreaseProfile();
                                return;
                            }
                        }
                        MediaCodecInfo.EncoderCapabilities encCaps = cap.getEncoderCapabilities();
                        encCaps.getComplexityRange().toString();
                        encCaps.isBitrateModeSupported(0);
                        encCaps.isBitrateModeSupported(1);
                        encCaps.isBitrateModeSupported(2);
                    }
                    MediaFormat mediaFormat = MediaFormat.createVideoFormat(this.mimeType, width, height);
                    // The profile's kbps less 38, times 1024: 1000 kbps gives 962 * 1024 = 985088.
                    mediaFormat.setInteger("bitrate", (this.profile.getBitrateKbps() - 38) * 1024);
                    mediaFormat.setInteger("frame-rate", this.targetFps);
                    mediaFormat.setInteger("i-frame-interval", 2);
                    // Mode 2 is MediaCodecInfo's constant-bitrate mode and color format 21 is
                    // COLOR_FormatYUV420SemiPlanar; a key frame is requested every 2 seconds.
                    mediaFormat.setInteger("bitrate-mode", 2);
                    mediaFormat.setInteger("color-format", 21);
                    try {
                        // Runs even when no hardware encoder was found, in which case
                        // VideoEncoderThread gets an empty codec name; startEncoding comes before
                        // startCodec.
                        this.videoEncoder = new VideoEncoderThread(this.mimeType, selectedCodecInfo != null ? selectedCodecInfo.getName() : "");
                        this.videoEncoder.startEncoding();
                        this.videoEncoder.startCodec(mediaFormat);
                    } catch (Exception e) {
                        e.printStackTrace();
                        this.videoEncoder.stopEncoding();
                        this.videoEncoder = null;
                    }
                }
            }
            // With this callback, frames arrive only into buffers queued through
            // addCallbackBuffer; one buffer is queued here.
            this.camera.setPreviewCallbackWithBuffer(this.previewCallback);
            // Example 640x480: 640 * 480 * 1.5 = 460800 bytes.
            int bufferSize = (int) (width * height * 1.5d);
            try {
                if (this.previewBuffer == null) {
                    this.previewBuffer = new byte[bufferSize];
                }
                // A buffer left from an open at another size is replaced; an exception here leaves
                // previewBuffer null and no buffer queued.
                if (this.previewBuffer.length != bufferSize) {
                    this.previewBuffer = null;
                    this.previewBuffer = new byte[bufferSize];
                }
                this.camera.addCallbackBuffer(this.previewBuffer);
            } catch (Exception e) {
                this.previewBuffer = null;
            }
        }
        // The preview is running. (A static CameraErrorCallback.onPreviewStarted() stood here; that
        // class keeps no static state, so there is nothing to call.)
        this.cameraState = 3;
        // A releaseCamera during this open set targetState to 1; the open is undone now that it
        // has finished.
        if (this.targetState != 3) {
            releaseCamera();
        }
    }

    public final void restartCamera() {
        // releaseCamera leaves state 1, or reopens by itself if targetState changed during
        // teardown, in which case this openCamera returns at once.
        releaseCamera();
        try {
            openCamera();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
