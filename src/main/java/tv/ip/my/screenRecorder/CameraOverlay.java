package tv.ip.my.screenRecorder;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.TextureView;
import android.view.WindowManager;

import tv.ip.box.R;
import tv.ip.my.activities.ActionRunnable;
import tv.ip.my.cloudStream.RealmApiClient;

/**
 * Floating window with the front camera's preview, shown over the screen while it is recorded. The
 * camera is opened on cameraHandler; the opened camera comes back on the main thread through
 * ActionRunnable kind 19, which starts the preview unless a stop was asked for meanwhile.
 */
public final class CameraOverlay extends OverlayWindow implements TextureView.SurfaceTextureListener {
    public WindowManager.LayoutParams layoutParams;
    /** Keeps the window position between shows, in the "scr_ui" preferences. */
    public RealmApiClient client;
    public androidx.appcompat.app.AppBroadcastReceiver callback;
    public int cameraId = -1;
    public Camera camera;
    public int overlayWidth;
    public int overlayHeight;
    public boolean previewStarted;
    public boolean cameraOpened;
    public boolean previewFailed;
    public boolean cameraLost;
    /** A camera open is running on cameraHandler. */
    public boolean busy;
    /** pause was called while the camera was opening: release it when it arrives. */
    public boolean stopRequested;
    public Handler mainHandler;
    public Handler cameraHandler;
    public Handler uiHandler;
    public OverlayTask previewTask;
    public TextureView textureView;

    public CameraOverlay(Context context) {
        super(context);
    }

    private int dp(float value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, this.context.getResources().getDisplayMetrics()));
    }

    @Override
    public final WindowManager.LayoutParams createLayoutParams() {
        if (this.layoutParams == null) {
            int type = Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            this.layoutParams = new WindowManager.LayoutParams(type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            this.layoutParams.format = -3;
            this.layoutParams.setTitle(this.context.getString(R.string.app_name));
            if (this.overlayWidth <= 0 || this.overlayHeight <= 0) {
                this.overlayWidth = dp(90.0f);
                this.overlayHeight = dp(120.0f);
            }
            this.layoutParams.width = this.overlayWidth;
            this.layoutParams.height = this.overlayHeight;
            this.layoutParams.gravity = Gravity.TOP | Gravity.END;
            this.client = new RealmApiClient(this.context, "CAMERA_OVERLAY", this.layoutParams);
        }
        return this.layoutParams;
    }

    /**
     * Attaches the preview window and opens the front camera. Without a front camera the
     * no-front-camera toast is shown (OverlayTask's default action).
     */
    public final void show() {
        if (this.attached) {
            return;
        }
        if (this.cameraId < 0) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    this.cameraId = i;
                    break;
                }
            }
            if (this.cameraId < 0) {
                this.mainHandler.post(new OverlayTask(this, 4));
                return;
            }
        }
        this.textureView = new TextureView(this.context);
        this.textureView.setSurfaceTextureListener(this);
        this.view = this.textureView;
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        try {
            wm.addView(this.view, createLayoutParams());
            this.attached = true;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        this.previewFailed = false;
        this.cameraLost = false;
        this.stopRequested = false;
        if (this.camera == null && !this.busy) {
            this.busy = true;
            final int id = this.cameraId;
            this.cameraHandler.post(new Runnable() {
                @Override
                public void run() {
                    Camera opened = null;
                    try {
                        opened = Camera.open(id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CameraOverlay.this.mainHandler.post(new ActionRunnable(CameraOverlay.this, 19, opened));
                }
            });
        } else if (this.camera != null) {
            startPreview();
        }
    }

    /**
     * Binds the camera to the preview surface once both exist, and starts the preview on the
     * camera thread (OverlayTask action 2).
     */
    public final void startPreview() {
        this.cameraOpened = true;
        if (this.camera == null || this.textureView == null || !this.textureView.isAvailable() || this.previewStarted) {
            return;
        }
        try {
            this.camera.setDisplayOrientation(90);
            this.camera.setPreviewTexture(this.textureView.getSurfaceTexture());
        } catch (Exception e) {
            e.printStackTrace();
            this.previewFailed = true;
            return;
        }
        this.previewStarted = true;
        this.cameraHandler.post(new OverlayTask(this, 2));
    }

    public final void releaseCamera() {
        Camera current = this.camera;
        this.camera = null;
        this.previewStarted = false;
        this.cameraOpened = false;
        if (current != null) {
            try {
                current.stopPreview();
            } catch (Exception ignored) {
            }
            current.release();
        }
    }

    /**
     * Stops the preview and frees the camera; a camera still opening is released when it arrives.
     */
    public final void pause() {
        if (this.busy) {
            this.stopRequested = true;
            return;
        }
        releaseCamera();
    }

    /** Frees the camera and ends the camera thread. */
    public final void release() {
        pause();
        this.cameraHandler.getLooper().quitSafely();
    }

    @Override
    public final void detach() {
        if (this.attached && this.client != null) {
            this.client.savePosition();
        }
        pause();
        super.detach();
    }

    /** Applies overlayWidth and overlayHeight to the window. */
    public final void updateLayout() {
        createLayoutParams().width = this.overlayWidth;
        createLayoutParams().height = this.overlayHeight;
        refresh();
    }

    @Override
    public final void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (this.camera != null) {
            startPreview();
        }
    }

    @Override
    public final void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public final boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        releaseCamera();
        return true;
    }

    @Override
    public final void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
