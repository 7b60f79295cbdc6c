/*
 * Drives a Camera2 capture pipeline that feeds YUV frames to an ImageReader and, when enabled, to
 * a hardware video encoder thread configured from the current transmitter profile. Lifecycle
 * callbacks build the flow: onResume starts the background HandlerThread and opens the camera,
 * onPause closes the camera and stops that thread, and showProfile, refreshView and updateControls
 * reopen the camera with new settings or the other lens. previewView must be set through
 * addParticipant before onResume, because openCamera and onResume read it unconditionally. The
 * cameraLock semaphore serializes opening and closing, and previewStarted records whether the last
 * open reached its end.
 */
package tv.ip.my.chat.fragments;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.myheart.VideoTextureView;
import tv.ip.my.util.VideoEncoderThread;
import tv.ip.myheart.MyHeartTransmissor;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2VideoFragment extends MediaFragment {
    /**
     * Display rotation to degrees for a sensor mounted at 90: the result is 90 minus the rotation
     * angle, wrapped into 0..359, so ROTATION_180 gives 90-180 = -90, stored as 270.
     */
    public static final SparseIntArray ORIENTATIONS_90 = new SparseIntArray();
    /**
     * Same mapping for a sensor mounted at 270: 270 minus the rotation angle, so ROTATION_90 gives
     * 180 and ROTATION_270 gives 0.
     */
    public static final SparseIntArray ORIENTATIONS_270 = new SparseIntArray();

    static {
        ORIENTATIONS_90.append(Surface.ROTATION_0, 90);
        ORIENTATIONS_90.append(Surface.ROTATION_90, 0);
        ORIENTATIONS_90.append(Surface.ROTATION_180, 270);
        ORIENTATIONS_90.append(Surface.ROTATION_270, 180);
        ORIENTATIONS_270.append(Surface.ROTATION_0, 270);
        ORIENTATIONS_270.append(Surface.ROTATION_90, 180);
        ORIENTATIONS_270.append(Surface.ROTATION_180, 90);
        ORIENTATIONS_270.append(Surface.ROTATION_270, 0);
    }

    ///// Members \\\\\

    public String mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
    /**
     * Set when the chosen hardware codec rejects the size at profile index 0, so the reopened
     * camera skips encoder setup; showProfile clears it again.
     */
    public boolean encoderDisabled = false;
    public VideoTextureView previewView;
    public ImageReader previewReader;
    public CaptureRequest.Builder previewBuilder;
    public Size previewSize;
    public HandlerThread backgroundThread;
    public Handler backgroundHandler;
    /**
     * True only after openCamera runs to its last step; closeCamera clears it in its finally
     * block, and showProfile and updateControls branch on it.
     */
    public boolean previewStarted;
    public Integer sensorOrientation;

    public long lastFrameNanos = 0;
    /**
     * One permit shared by openCamera and closeCamera; on the success path openCamera leaves the
     * permit held, and this method does not release it there.
     */
    public final Semaphore cameraLock = new Semaphore(1);

    public VideoEncoderThread encoderThread;
    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    /**
     * Toggled by refreshView, and forced to false by openCamera when no front lens exists, so the
     * next toggle asks for the front lens again.
     */
    public boolean frontFacing = true;
    public byte[] frameBuffer = null;

    public final CameraStateCallback cameraStateCallback = new CameraStateCallback(this);
    public final ImageAvailableListener imageListener = new ImageAvailableListener(this);
    /**
     * Copied from the transmitter profile on each open and used as the encoder's KEY_FRAME_RATE.
     */
    public int videoFps = 0;
    public int frameCount = 0;
    public long frameCountStart = 0;
    /**
     * Filled lazily from the transmitter's selected profile when null, and replaced by
     * showProfile.
     */
    public MyHeartTransmissor.Profile transmissorProfile;

    ///// Constructors \\\\\

    public Camera2VideoFragment() {
    }

    ///// Pulbic Methods \\\\\

    @Override
    public void showProfile(MyHeartTransmissor.Profile prof) {
        transmissorProfile = prof;
        // A new profile gets a fresh chance at hardware encoding even if the previous one disabled
        // it.
        encoderDisabled = false;
        // With no running preview the new profile is only stored and is read on the next
        // openCamera.
        if (!previewStarted) return;
        closeCamera();
        try {
            openCamera();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera2_video, container, false);
    }

    @Override
    public void onPause() {
        // The camera and reader are closed first because their callbacks run on backgroundHandler;
        // join then waits until that thread has drained, so no callback fires after pause.
        closeCamera();
        backgroundThread.quitSafely();
        try {
            backgroundThread.join();
            backgroundThread = null;
            backgroundHandler = null;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // If join is interrupted, backgroundThread and backgroundHandler keep their old values.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The thread must exist before openCamera, which hands backgroundHandler to both the
        // ImageReader and CameraManager.
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());

        // When the texture is not yet available, the camera is not opened here.
        if (previewView.isAvailable()) {
            try {
                openCamera();
            } catch (RuntimeException | IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void refreshView() {
        closeCamera();
        // The facing is flipped after closing, so openCamera looks for the other lens; when it
        // asks for the back lens and none exists, cameraId stays null and nothing is opened.
        frontFacing = !frontFacing;
        try {
            openCamera();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void addParticipant(VideoTextureView videoTextureView) {
        previewView = videoTextureView;
    }

    @Override
    public void updateControls() {
        // Reopens only when no preview is running; a started preview is left as is.
        if (previewStarted) return;
        try {
            closeCamera();
            try {
                openCamera();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeCamera() {
        try {
            // acquire blocks until any open in progress gives up the permit.
            cameraLock.acquire();

            // Teardown order goes from session to device to reader, so the session ends before the
            // device it belongs to closes.
            if (null != captureSession) {
                captureSession.close();
                captureSession = null;
            }
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (null != previewReader) {
                previewReader.close();
                previewReader = null;
            }
            // The encoder is stopped but the reference is kept; the next successful encoder setup
            // replaces it.
            if (encoderThread != null) {
                encoderThread.stopEncoding();
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.");
        } finally {
            // The permit is given back and previewStarted cleared even if a close call above
            // throws.
            cameraLock.release();
            previewStarted = false;
        }
    }

    /**
     * Sorts a copy of the supported sizes with the given comparator and returns the first one that
     * fits the requested bounds, else the last in sorted order; choices must be non-empty or get
     * throws.
     */
    public Size chooseOptimalSize(Size[] choices, int width, int height) {
        List<Size> bigEnough = new ArrayList<>(Arrays.asList(choices));
        Collections.sort(bigEnough, new androidx.constraintlayout.solver.ListComparator(8, this));
        for (Size size : bigEnough) {
            size.getWidth();
            size.getHeight();
        }
        // First size that fits the requested bounds, else the last one
        for (Iterator<Size> iterator = bigEnough.iterator(); iterator.hasNext(); ) {
            Size option = iterator.next();
            // A size fits if its height equals the requested height with width no larger, or if
            // its width is at most both requested values; for a 640x480 request, 640x480 fits by
            // the first test and 320x240 by the second.
            if ((option.getHeight() == height && option.getWidth() <= width) || (option.getWidth() <= height && option.getWidth() <= width)) {
                return option;
            }
        }
        return bigEnough.get(bigEnough.size() - 1);
    }

    @SuppressWarnings({"MissingPermission"})
    public void openCamera() throws IOException {
        // With no CAMERA permission, a missing or finishing activity, or a paused controller, the
        // method returns without touching cameraLock.
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
            return;

        final Activity activity = getActivity();
        if (null == activity || activity.isFinishing()) {
            return;
        }
        if (ChatController.instance.paused) return;

        CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        boolean pfront = false;
        String cameraId = null;
        String backCameraId = null;
        try {
            // The 2.5 second bound keeps a stuck open or close from blocking forever; on timeout a
            // RuntimeException is thrown.
            if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            // For the front lens the last front id seen wins, and back ids are recorded only until
            // a front one appears; for ids "0" (back) and "1" (front), "0" goes into backCameraId
            // and then "1" becomes cameraId.
            for (String id : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                try {
                    if (frontFacing) {
                        if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT) {
                            pfront = true;
                            cameraId = id;
                        }
                    } else if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                        cameraId = id;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (frontFacing && !pfront) {
                    try {
                        if (characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK) {
                            backCameraId = id;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // No front camera found: fall back to a back one
            if (frontFacing && !pfront && backCameraId != null) {
                this.frontFacing = false;
                cameraId = backCameraId;
            }
            // No lens matched, so the permit is returned here because no open will follow.
            if (cameraId == null) {
                cameraLock.release();
                return;
            }

            MediaFormat format;
            MediaCodecInfo selCodec = null;
            if (transmissorProfile == null)
                transmissorProfile = ChatController.instance.myHeartController.myHeart.getTransmissor().getSelectedProfile();
            transmissorProfile.getBitrateKbps();
            // The profile's quality index gives the target frame size, used both to pick the
            // preview size and to test codec support.
            Point size = transmissorProfile.getSize(transmissorProfile.getVideoQualityIndex());
            videoFps = transmissorProfile.getVideoFps();
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            int rot = activity.getWindowManager().getDefaultDisplay().getRotation();
            switch (sensorOrientation) {
                case 90:
                    ORIENTATIONS_90.get(rot);
                    break;
                case 270:
                    ORIENTATIONS_270.get(rot);
                    break;
            }

            // Candidates come from the sizes the device can deliver to an ImageReader, bounded by
            // the profile's width and height.
            previewSize = chooseOptimalSize(map.getOutputSizes(ImageReader.class), size.x, size.y);
            previewSize.getWidth();
            previewSize.getHeight();

            // The view takes the real video size only when its texture is ready; notifyRoomHidden
            // is called in both cases.
            if (previewView.isAvailable())
            {
                previewView.playerWidth = previewSize.getWidth();
                previewView.playerHeight = previewSize.getHeight();
                previewView.setVideoSize(previewSize.getWidth(), previewSize.getHeight());
                previewView.updateViewSize(previewView.viewWidth, previewView.viewHeight);
            }
            previewView.notifyRoomHidden();

            // With maxImages set to 1, the reader can hold one frame at a time, so the next frame
            // can be acquired only after the listener closes the previous Image.
            previewReader = ImageReader.newInstance(previewSize.getWidth(), previewSize.getHeight(), ImageFormat.YUV_420_888, 1);
            previewReader.setOnImageAvailableListener(imageListener, backgroundHandler);
            // Camera callbacks arrive on backgroundHandler, so a closeCamera on this thread can wait
            // for the pending open to release the lock.
            manager.openCamera(cameraId, cameraStateCallback, backgroundHandler);


            if (!encoderDisabled) {
                // Encoder setup happens only when not disabled and the hardware encoder flag is
                // on; a type ordinal of 1 picks HEVC, 0 picks AVC, and any other value keeps the
                // previous mimeType.
                if (ChatController.instance.getAppConfig().isHwEncoderV4Enabled()) {
                    int hwencoder = androidx.compose.ui.node.IntEnum.ordinal(ChatController.getInstance().getAppConfig().getHwEncoderType());
                    switch (hwencoder) {
                        case 1:
                            mimeType = MediaFormat.MIMETYPE_VIDEO_HEVC;
                            break;
                        case 0:
                            mimeType = MediaFormat.MIMETYPE_VIDEO_AVC;
                            break;
                    }
                    // The argument 1 is MediaCodecList.ALL_CODECS; the loop keeps the last encoder
                    // for mimeType whose name lacks the substring "google".
                    MediaCodecList mcl = new MediaCodecList(1);
                    MediaCodecInfo[] storedCodecs = mcl.getCodecInfos();
                    for (int i = 0; i < storedCodecs.length; i++) {
                        String[] storedTypes = storedCodecs[i].getSupportedTypes();
                        for (String storedType : storedTypes)
                            if (storedCodecs[i].isEncoder() && storedType.equalsIgnoreCase(mimeType) && !storedCodecs[i].getName().contains("google"))
                                selCodec = storedCodecs[i];
                    }
                    if (selCodec != null) {
                        selCodec.getName();
                        MediaCodecInfo.CodecCapabilities cc = selCodec.getCapabilitiesForType(mimeType);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) okhttp3.internal.platform.PlatformCalls.getMaxSupportedInstances(cc);
                        cc.getDefaultFormat().toString();
                        for (int cf : cc.colorFormats){

                        }
                        for (MediaCodecInfo.CodecProfileLevel pl : cc.profileLevels){
                            int prof = pl.profile;

                        }
                        MediaCodecInfo.VideoCapabilities vc = cc.getVideoCapabilities();
                        // Support is checked against the profile size rather than previewSize.
                        boolean looksGood = vc.isSizeSupported(size.x, size.y);
                        if (!looksGood) {
                            try {
                                // At profile index 0 the app switches to VP9, sets encoderDisabled
                                // and reopens so the second pass skips this block; on a higher
                                // profile it asks the controller to step down and returns with
                                // previewStarted still false.
                                if (transmissorProfile.getIndex() == 0) {
                                    ChatController.getInstance().enableVp9();
                                    encoderDisabled = true;
                                    closeCamera();
                                    try {
                                        openCamera();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    return;
                                } else {
                                    ChatController.getInstance().decreaseProfile();
                                    return;
                                }
                            } catch (Exception e) {
                                // Any failure in the fallback above also ends in a profile step
                                // down.
                                ChatController.getInstance().decreaseProfile();
                                return;
                            }
                        }
                        previewSize.getWidth();
                        previewSize.getHeight();
                        vc.getBitrateRange().toString();
                        if (looksGood){
                            Objects.toString(vc.getSupportedFrameRatesFor(previewSize.getWidth(), previewSize.getHeight()));
                        }

                        MediaCodecInfo.EncoderCapabilities ec = cc.getEncoderCapabilities();
                        ec.getComplexityRange().toString();
                        boolean constantQuality = ec.isBitrateModeSupported(0);
                        boolean variableBit = ec.isBitrateModeSupported(1);
                        boolean constantBit = ec.isBitrateModeSupported(2);
                    }

                    // The encoder format uses previewSize, not the profile size.
                    format = MediaFormat.createVideoFormat(mimeType, previewSize.getWidth(), previewSize.getHeight());
                    // The bitrate is 750 times the kbps value, 75% of the nominal rate, so a 1000
                    // kbps profile asks for 750000 bits per second.
                    format.setInteger(MediaFormat.KEY_BIT_RATE, transmissorProfile.getBitrateKbps() * 750);
                    format.setInteger(MediaFormat.KEY_FRAME_RATE, videoFps);
                    // One key frame every 2 seconds, at a constant bitrate and a semi-planar YUV
                    // 4:2:0 input layout.
                    format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
                    format.setInteger(MediaFormat.KEY_BITRATE_MODE,  MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR);
                    format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);

                    try {
                        // An empty name is passed when no codec matched the filter.
                        encoderThread = new VideoEncoderThread(mimeType, selCodec != null? selCodec.getName(): "");
                        encoderThread.startEncoding();
                        encoderThread.startCodec(format);
                    } catch (Exception e) {
                        // If the encoder fails to start it is stopped and dropped, and the camera
                        // preview goes on without encoding.
                        e.printStackTrace();
                        encoderThread.stopEncoding();
                        encoderThread = null;
                    }
                }
            }
            // This marks the start time for frame timing, and the open counts as started only once
            // it gets here.
            lastFrameNanos = System.nanoTime();
            previewStarted = true;
        } catch (CameraAccessException e) {
            // Thrown before the camera opens, so no state callback releases the lock.
            cameraLock.release();
            Toast.makeText(activity, "Cannot access the camera.", Toast.LENGTH_SHORT).show();
        } catch (NullPointerException e) {
            // A NullPointerException anywhere in setup, such as a missing stream map, is reported
            // as Camera2 not being supported.
            throw new RuntimeException("Camera2 API not supported.");
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera opening.");
        }

    }

}
