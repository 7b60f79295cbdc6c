package tv.ip.my.fragments;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import tv.ip.my.controller.AppController;
import tv.ip.my.controller.AppSettings;
import tv.ip.my.myheart.MyTextureView;
import tv.ip.my.util.MediaCodecEncoder;
import tv.ip.myheart.MyHeartTransmissor;
import tv.ip.myheart.VideoBucket;

/**
 * Camera fragment on the first camera API. The preview is drawn into the texture view given by
 * setPreviewTexture; each NV21 preview frame goes to the hardware encoder when it is enabled in the
 * settings, otherwise to the engine's transmissor.
 */
@SuppressWarnings("deprecation")
public class CameraVideoFragment extends CameraFragment implements Camera.PreviewCallback {
    private static final String TAG = "CameraVideoFragment";

    private Camera mCamera;
    private int mCameraId = -1;
    private boolean mFrontCamera = true;
    private int mCameraOrientation = 0;
    private int mWidth;
    private int mHeight;
    private MyTextureView mPreviewView;
    private MediaCodecEncoder mEncoder;
    private boolean mRunning = false;
    private boolean mStartNotified = false;
    private MyHeartTransmissor.Profile mProfile;

    public static CameraVideoFragment newInstance() {
        return new CameraVideoFragment();
    }

    public CameraVideoFragment() {
    }

    @Override
    public void setPreviewTexture(MyTextureView previewView) {
        mPreviewView = previewView;
    }

    @Override
    public void startCamera() {
        openCamera();
    }

    @Override
    public void resumeCamera() {
        if (mCamera == null) {
            openCamera();
        }
    }

    @Override
    public void pauseCamera() {
        closeCamera();
    }

    @Override
    public boolean isRunning() {
        return mRunning;
    }

    @Override
    public void flipCamera() {
        mFrontCamera = !mFrontCamera;
        closeCamera();
        openCamera();
    }

    @Override
    public boolean changeFlashState(boolean isOn) {
        if (mCamera == null) return false;
        Camera.Parameters params = mCamera.getParameters();
        List<String> modes = params.getSupportedFlashModes();
        String mode = isOn ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
        if (modes == null || !modes.contains(mode)) return false;
        params.setFlashMode(mode);
        mCamera.setParameters(params);
        return true;
    }

    @Override
    public void changeCameraProfile(MyHeartTransmissor.Profile profile) {
        mProfile = profile;
        if (mCamera != null) {
            closeCamera();
            openCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        closeCamera();
    }

    @Override
    public void onDestroy() {
        closeCamera();
        super.onDestroy();
    }

    private void openCamera() {
        if (mCamera != null) return;
        int facing = mFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        mCameraId = -1;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                mCameraId = i;
                mCameraOrientation = info.orientation;
                break;
            }
        }
        // a device with a single camera uses it whatever its side
        if (mCameraId < 0 && Camera.getNumberOfCameras() > 0) {
            mCameraId = 0;
            Camera.getCameraInfo(0, info);
            mCameraOrientation = info.orientation;
            mFrontCamera = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
        }
        if (mCameraId < 0) return;

        try {
            mCamera = Camera.open(mCameraId);
            Camera.Parameters params = mCamera.getParameters();
            Camera.Size size = chooseSize(params.getSupportedPreviewSizes());
            mWidth = size.width;
            mHeight = size.height;
            params.setPreviewSize(mWidth, mHeight);
            params.setPreviewFormat(ImageFormat.NV21);
            mCamera.setParameters(params);

            SurfaceTexture texture = mPreviewView != null ? mPreviewView.getSurfaceTexture() : null;
            if (texture != null) {
                mCamera.setPreviewTexture(texture);
            }
            int bufferSize = mWidth * mHeight * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
            mCamera.addCallbackBuffer(new byte[bufferSize]);
            mCamera.addCallbackBuffer(new byte[bufferSize]);
            mCamera.setPreviewCallbackWithBuffer(this);
            startEncoder();
            mCamera.startPreview();
            mRunning = true;
        } catch (Exception e) {
            Log.e(TAG, "openCamera", e);
            closeCamera();
        }
    }

    private Camera.Size chooseSize(List<Camera.Size> sizes) {
        MyHeartTransmissor.Profile profile = mProfile;
        if (profile == null && AppController.getInstance().getEngine() != null) {
            profile = AppController.getInstance().getEngine().getTransmissor().getCurrentProfile();
        }
        Camera.Size best = sizes.get(0);
        if (profile == null) return best;
        Point wanted = profile.getSize(profile.getVideoQualityIndex());
        long bestDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes) {
            long diff = Math.abs((long) size.width * size.height - (long) wanted.x * wanted.y);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }

    private void startEncoder() throws IOException {
        AppSettings settings = AppController.getInstance().getAppSettings();
        if (!settings.isHwEncoderEnabled()) return;
        String mime = settings.getHwEncoderType() == AppSettings.VideoCodec.H265 ? MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_AVC;
        boolean rotated = mCameraOrientation == 90 || mCameraOrientation == 270;
        MediaFormat format = MediaFormat.createVideoFormat(mime, rotated ? mHeight : mWidth, rotated ? mWidth : mHeight);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        int bitrate = mProfile != null ? mProfile.getBitrateKbps() * 1000 : 500000;
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mProfile != null ? mProfile.getVideoFps() : 15);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mEncoder = new MediaCodecEncoder(mime, "");
        mEncoder.Configure(format);
        mEncoder.Start();
    }

    private void closeCamera() {
        mRunning = false;
        mStartNotified = false;
        if (mCamera != null) {
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        if (mEncoder != null) {
            mEncoder.Stop();
            mEncoder = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mStartNotified) {
            mStartNotified = true;
            if (delegate != null) delegate.onCameraStared();
        }
        VideoBucket bucket = new VideoBucket();
        bucket.init(data, data.length, mWidth, mHeight, true);
        bucket.setRotation(mCameraOrientation);
        try {
            if (mEncoder != null) {
                mEncoder.OnRecvData(bucket, mCameraOrientation, mFrontCamera);
            } else if (AppController.getInstance().getEngine() != null) {
                AppController.getInstance().getEngine().getTransmissor().onVideoCaptured(bucket);
            }
        } catch (Exception e) {
            Log.e(TAG, "onPreviewFrame", e);
        }
        camera.addCallbackBuffer(data);
    }

    /**
     * Rotates an NV21/NV12 frame (luma plane, then interleaved chroma) by 90 degrees clockwise.
     */
    public static byte[] rotateYUV420Degree90(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        int i = 0;
        for (int x = 0; x < imageWidth; x++) {
            for (int y = imageHeight - 1; y >= 0; y--) {
                yuv[i++] = data[y * imageWidth + x];
            }
        }
        i = imageWidth * imageHeight * 3 / 2 - 1;
        for (int x = imageWidth - 1; x > 0; x = x - 2) {
            for (int y = 0; y < imageHeight / 2; y++) {
                yuv[i--] = data[(imageWidth * imageHeight) + (y * imageWidth) + x];
                yuv[i--] = data[(imageWidth * imageHeight) + (y * imageWidth) + (x - 1)];
            }
        }
        return yuv;
    }

    /**
     * Rotates an NV21/NV12 frame by 180 degrees.
     */
    public static byte[] rotateYUV420Degree180(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        int count = 0;
        for (int i = imageWidth * imageHeight - 1; i >= 0; i--) {
            yuv[count++] = data[i];
        }
        for (int i = imageWidth * imageHeight * 3 / 2 - 1; i >= imageWidth * imageHeight; i -= 2) {
            yuv[count++] = data[i - 1];
            yuv[count++] = data[i];
        }
        return yuv;
    }

    /**
     * Rotates an NV21/NV12 frame by 270 degrees clockwise.
     */
    public static byte[] rotateYUV420Degree270(byte[] data, int imageWidth, int imageHeight) {
        byte[] yuv = new byte[imageWidth * imageHeight * 3 / 2];
        int i = 0;
        for (int x = imageWidth - 1; x >= 0; x--) {
            for (int y = 0; y < imageHeight; y++) {
                yuv[i++] = data[y * imageWidth + x];
            }
        }
        int uvStart = imageWidth * imageHeight;
        for (int x = imageWidth - 1; x > 0; x = x - 2) {
            for (int y = 0; y < imageHeight / 2; y++) {
                yuv[i++] = data[uvStart + (y * imageWidth) + (x - 1)];
                yuv[i++] = data[uvStart + (y * imageWidth) + x];
            }
        }
        return yuv;
    }
}
