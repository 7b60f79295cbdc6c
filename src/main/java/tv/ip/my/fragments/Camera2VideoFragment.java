package tv.ip.my.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;
import android.util.Size;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import tv.ip.my.controller.AppController;
import tv.ip.my.controller.AppSettings;
import tv.ip.my.myheart.MyTextureView;
import tv.ip.my.util.MediaCodecEncoder;
import tv.ip.myheart.MyHeartTransmissor;
import tv.ip.myheart.VideoBucket;

/**
 * Camera fragment on the camera2 API, picked when the settings enable it. The preview is drawn into
 * the texture view given by setPreviewTexture; the frames of an ImageReader are turned into NV21
 * and go to the hardware encoder when it is enabled, otherwise to the engine's transmissor.
 */
public class Camera2VideoFragment extends CameraFragment {
    private static final String TAG = "Camera2VideoFragment";

    private MyTextureView mPreviewView;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mSession;
    private ImageReader mImageReader;
    private Surface mPreviewSurface;
    private CameraDevice.StateCallback mOpenCallback;
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    private MediaCodecEncoder mEncoder;
    private MyHeartTransmissor.Profile mProfile;
    private boolean mFrontCamera = true;
    private boolean mRunning = false;
    private boolean mStartNotified = false;
    private boolean mFlashOn = false;
    private int mSensorOrientation = 0;
    private Size mSize;

    public static Camera2VideoFragment newInstance() {
        return new Camera2VideoFragment();
    }

    public Camera2VideoFragment() {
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
        if (mCameraDevice == null) openCamera();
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
        mFlashOn = isOn;
        if (mSession == null) return false;
        try {
            startRepeating();
            return true;
        } catch (CameraAccessException e) {
            Log.e(TAG, "changeFlashState", e);
            return false;
        }
    }

    @Override
    public void changeCameraProfile(MyHeartTransmissor.Profile profile) {
        mProfile = profile;
        if (mCameraDevice != null) {
            closeCamera();
            openCamera();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        closeCamera();
    }

    @SuppressLint("MissingPermission")
    private void openCamera() {
        if (mCameraDevice != null || mOpenCallback != null || getActivity() == null) return;
        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            String cameraId = null;
            int wanted = mFrontCamera ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
            for (String id : manager.getCameraIdList()) {
                Integer facing = manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == wanted) {
                    cameraId = id;
                    break;
                }
            }
            if (cameraId == null && manager.getCameraIdList().length > 0) {
                cameraId = manager.getCameraIdList()[0];
            }
            if (cameraId == null) return;
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            mSensorOrientation = orientation != null ? orientation : 0;
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            mSize = chooseSize(map.getOutputSizes(ImageFormat.YUV_420_888));

            mBackgroundThread = new HandlerThread("Camera2Video");
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
            mImageReader = ImageReader.newInstance(mSize.getWidth(), mSize.getHeight(), ImageFormat.YUV_420_888, 2);
            mImageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    Image image = reader.acquireLatestImage();
                    if (image == null) return;
                    try {
                        onFrame(toNV21(image), image.getWidth(), image.getHeight());
                    } finally {
                        image.close();
                    }
                }
            }, mBackgroundHandler);
            startEncoder();

            mOpenCallback = new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    if (mOpenCallback != this) {
                        camera.close();
                        return;
                    }
                    mCameraDevice = camera;
                    createSession();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    camera.close();
                    if (mOpenCallback != this) return;
                    mCameraDevice = null;
                    mRunning = false;
                    closeCamera();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    Log.e(TAG, "camera error " + error);
                    camera.close();
                    if (mOpenCallback != this) return;
                    mCameraDevice = null;
                    mRunning = false;
                    closeCamera();
                }
            };
            manager.openCamera(cameraId, mOpenCallback, new Handler(Looper.getMainLooper()));
        } catch (Exception e) {
            Log.e(TAG, "openCamera", e);
            closeCamera();
        }
    }

    private Size chooseSize(Size[] sizes) {
        MyHeartTransmissor.Profile profile = mProfile;
        if (profile == null && AppController.getInstance().getEngine() != null) {
            profile = AppController.getInstance().getEngine().getTransmissor().getCurrentProfile();
        }
        Size best = sizes[0];
        if (profile == null) return best;
        Point wanted = profile.getSize(profile.getVideoQualityIndex());
        long bestDiff = Long.MAX_VALUE;
        for (Size size : sizes) {
            long diff = Math.abs((long) size.getWidth() * size.getHeight() - (long) wanted.x * wanted.y);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = size;
            }
        }
        return best;
    }

    private void createSession() {
        try {
            List<Surface> surfaces = new ArrayList<>();
            surfaces.add(mImageReader.getSurface());
            SurfaceTexture texture = mPreviewView != null ? mPreviewView.getSurfaceTexture() : null;
            if (texture != null) {
                texture.setDefaultBufferSize(mSize.getWidth(), mSize.getHeight());
                mPreviewSurface = new Surface(texture);
                surfaces.add(mPreviewSurface);
            }
            mCameraDevice.createCaptureSession(surfaces, new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    mSession = session;
                    try {
                        startRepeating();
                        mRunning = true;
                    } catch (CameraAccessException e) {
                        Log.e(TAG, "startRepeating", e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e(TAG, "onConfigureFailed");
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException e) {
            Log.e(TAG, "createSession", e);
        }
    }

    private void startRepeating() throws CameraAccessException {
        CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
        builder.addTarget(mImageReader.getSurface());
        if (mPreviewSurface != null) {
            builder.addTarget(mPreviewSurface);
        }
        builder.set(CaptureRequest.FLASH_MODE, mFlashOn ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
        mSession.setRepeatingRequest(builder.build(), null, mBackgroundHandler);
    }

    private void startEncoder() throws Exception {
        AppSettings settings = AppController.getInstance().getAppSettings();
        if (!settings.isHwEncoderEnabled()) return;
        String mime = settings.getHwEncoderType() == AppSettings.VideoCodec.H265 ? MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_AVC;
        boolean rotated = mSensorOrientation == 90 || mSensorOrientation == 270;
        MediaFormat format = MediaFormat.createVideoFormat(mime, rotated ? mSize.getHeight() : mSize.getWidth(), rotated ? mSize.getWidth() : mSize.getHeight());
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
        format.setInteger(MediaFormat.KEY_BIT_RATE, mProfile != null ? mProfile.getBitrateKbps() * 1000 : 500000);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, mProfile != null ? mProfile.getVideoFps() : 15);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        mEncoder = new MediaCodecEncoder(mime, "");
        mEncoder.Configure(format);
        mEncoder.Start();
    }

    private void onFrame(byte[] nv21, int width, int height) {
        if (!mStartNotified) {
            mStartNotified = true;
            if (delegate != null) delegate.onCameraStared();
        }
        VideoBucket bucket = new VideoBucket();
        bucket.init(nv21, nv21.length, width, height, false);
        bucket.setRotation(mSensorOrientation);
        try {
            if (mEncoder != null) {
                mEncoder.OnRecvData(bucket, mSensorOrientation, mFrontCamera);
            } else if (AppController.getInstance().getEngine() != null) {
                AppController.getInstance().getEngine().getTransmissor().onVideoCaptured(bucket);
            }
        } catch (Exception e) {
            Log.e(TAG, "onFrame", e);
        }
    }

    /**
     * Copies the three planes of a YUV_420_888 image into one NV21 buffer (luma, then V and U
     * interleaved).
     */
    private static byte[] toNV21(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        byte[] out = new byte[width * height * 3 / 2];
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer y = planes[0].getBuffer();
        int yRowStride = planes[0].getRowStride();
        int pos = 0;
        for (int row = 0; row < height; row++) {
            y.position(row * yRowStride);
            y.get(out, pos, width);
            pos += width;
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        int uvRowStride = planes[1].getRowStride();
        int uvPixelStride = planes[1].getPixelStride();
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                int index = row * uvRowStride + col * uvPixelStride;
                out[pos++] = v.get(index);
                out[pos++] = u.get(index);
            }
        }
        return out;
    }

    private void closeCamera() {
        mOpenCallback = null;
        mRunning = false;
        mStartNotified = false;
        if (mSession != null) {
            mSession.close();
            mSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mBackgroundThread != null) {
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mBackgroundThread = null;
            mBackgroundHandler = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        if (mPreviewSurface != null) {
            mPreviewSurface.release();
            mPreviewSurface = null;
        }
        if (mEncoder != null) {
            mEncoder.Stop();
            mEncoder = null;
        }
    }
}
