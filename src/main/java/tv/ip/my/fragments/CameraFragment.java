/*
 * Base camera fragment whose methods are empty defaults for subclasses to override: start, resume,
 * pause, flip, profile change and preview texture do nothing, changeFlashState reports true and
 * isRunning reports false. It holds one CameraViewInterface delegate that a subclass can notify
 * when the camera starts or produces video data.
 */
package tv.ip.my.fragments;

import androidx.fragment.app.Fragment;

import tv.ip.my.activities.MyVideoActivity;
import tv.ip.my.myheart.MyTextureView;
import tv.ip.myheart.MyHeartTransmissor;
import tv.ip.myheart.VideoBucket;

public class CameraFragment extends Fragment implements MyVideoActivity.CameraInterface {
    /**
     * The fragment's camera interface with activity
     */
    protected CameraViewInterface delegate;

    /**
     * Creator
     */
    public CameraFragment() {

    }

    // Set delegate
    public void setDelegate(CameraViewInterface delegate) {
        // Only one delegate is held; setting a new one replaces the previous.
        this.delegate = delegate;
    }

    // Remove delegate
    public void removeDelegate() {
        // After this the delegate is null, so code that notifies it needs a null check.
        this.delegate = null;
    }

    /*
    *   Virtual methods (subclasses override)
    *
    * */

    public void startCamera() {

    }

    public void resumeCamera() {

    }

    public void pauseCamera() {

    }

    public boolean changeFlashState(boolean isOn) {
        // The default reports success without touching any flash.
        return true;
    }

    public boolean isRunning() {
        return false;
    }

    @Override
    public void flipCamera() {

    }

    public void changeCameraProfile(MyHeartTransmissor.Profile profile) {

    }

    public void setPreviewTexture(MyTextureView mPreviewSurfaceTextureView) {

    }

    /*

        Camera Interface

     */


    public interface CameraViewInterface {
        /**
         * Event -> Camera has started
         */
        void onCameraStared();

        /**
         * The camera is producing video data
         */
        void onCameraData(VideoBucket data);
    }
}
