/*
 * Runs a dialog for checking camera and microphone before starting. On resume it asks for the
 * CAMERA and RECORD_AUDIO permissions through requestPermission. showCameraPreview and
 * removeCameraPreview swap the camera container, which holds heartView plus a MediaFragment, with
 * the avatar container. onDismiss and onDestroy both lead to close(true), which removes the
 * preview, refreshes the host and dismisses, and the closing flag stops a second pass.
 * heartCallback must be set before onCreate, and onCreateView must run before any method that
 * touches the stored views.
 */
package tv.ip.my.chat.fragments;

import android.Manifest;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDialogFragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentManager;

import java.util.Arrays;

import tv.ip.box.R;
import tv.ip.my.activities.BaseVideoActivity;
import tv.ip.my.activities.PermissionActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.myheart.VideoTextureView;
import tv.ip.my.util.AppImageView;
import tv.ip.permission.Permission;
import tv.ip.permission.PermissionListener;

/**
 * Dialog for setting up camera and microphone.
 */
public final class AvSetupFragment extends AppCompatDialogFragment implements Refreshable {
    
    /**
     * Passed to the preview view when onCreate builds it, so it must be assigned before onCreate runs; later
     * assignments do not reach the view.
     */
    public NoOpMainListener heartCallback;
    /**
     * close casts a non-null host to BaseVideoActivity, so the host must be one; when host is
     * null, closing just skips the state refresh.
     */
    public Callback host;
    
    /**
     * Lets onResume ask for a permission even while the controller reports camera or audio paused; onResume
     * clears it after each pass.
     */
    public boolean permissionRetry;
    /**
     * Set by close() before dismissing, so onDismiss calls super instead of closing a second time,
     * and onDestroy skips a close already under way.
     */
    public boolean closing;
    /**
     * cameraAsked and audioAsked are set when onResume makes its first request for that
     * permission, so each first-time request runs once per instance. A resume that skips the
     * request because the controller reports that device paused leaves the flag false, so a later
     * resume can still try.
     */
    public boolean cameraAsked;
    public boolean audioAsked;
    /**
     * Set in onPause when a preview was live, so onResume asks for the camera again to bring it back.
     */
    public boolean wasAttached;
    /**
     * Assigned in onCreateView. onResume, onConfigurationChanged, removeCameraPreview and
     * showCameraPreview dereference these views, so the view must be built first.
     */
    public ImageButton cameraToggleButton;
    public ImageButton micToggleButton; 
    public RelativeLayout dialogFrame;
    public RelativeLayout cameraContainer;
    public RelativeLayout avatarContainer;

    /** The camera fragment. */
    public MediaFragment cameraFragment;
    /**
     * Created once in onCreate and moved in and out of cameraContainer by the preview methods, so
     * the same object is reused if the view is rebuilt.
     */
    public VideoTextureView heartView;
    
    public com.google.firebase.messaging.AppCallback cameraPermissionListener = new com.google.firebase.messaging.AppCallback(18, this);
    public com.google.firebase.crashlytics.internal.common.j audioPermissionListener = new com.google.firebase.crashlytics.internal.common.j(23, this);
    
    
    /**
     * Instantiates a new av setup fragment.
     */
    public AvSetupFragment() {
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        heartView = new VideoTextureView(heartCallback, this.getActivity(), -1L, ChatController.instance.getOwnNick(), ChatController.instance.getAccountName(), false, false);
    }

    /** {@inheritDoc} */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setup_av, container, false);
        
        ImageButton closeButton =  view.findViewById(R.id.btn_close);
        // Every button uses AvSetupClickListener and is told apart only by its action code: 0 for
        // close, 1 for the camera toggle, 2 for the mic toggle and 3 for start, matching the ids
        // they are bound to.
        closeButton.setOnClickListener(new AvSetupClickListener(this, 0));
        
        cameraToggleButton = view.findViewById(R.id.btn_toggle_video_tx);
        cameraToggleButton.setOnClickListener(new AvSetupClickListener(this, 1));
        
        
        cameraContainer = (RelativeLayout) view.findViewById(R.id.cameraview);
        avatarContainer = (RelativeLayout) view.findViewById(R.id.avatarview);
        dialogFrame = (RelativeLayout) view.findViewById(R.id.dialog_frame);
        
        AppImageView avatar = (AppImageView) view.findViewById(R.id.avatar);
        
        // In read-only mode the avatar is drawn from the nick's initials; otherwise the avatar URI
        // stored in settings for the nick is loaded.
        if(ChatController.instance.settings.isReadOnly()) {
            avatar.drawInitials(ChatController.instance.getOwnNick(), 120, ChatController.instance.getAccountName());
        } else {
            Uri uri = Uri.parse(ChatController.instance.settings.getAvatarUri(ChatController.instance.getOwnNick()));
            avatar.setImageURI(uri);
        }
        
        micToggleButton = (ImageButton) view.findViewById(R.id.btn_toggle_audio_tx);
        micToggleButton.setOnClickListener(new AvSetupClickListener(this, 2));
        
        Button startButton = view.findViewById(R.id.btn_start);
        startButton.setOnClickListener(new AvSetupClickListener(this, 3));
        
        return view;
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onDestroy() {
        // A destroy with no prior close still runs close(true), so the host is refreshed on this
        // exit path too.
        if (!closing) {
            close(true);
        }
        super.onDestroy();
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onPause() {
        super.onPause();
        // The preview is torn down on every pause. This flag is overwritten on each pause and lets
        // onResume ask for the camera again to rebuild the preview.
        wasAttached = (cameraFragment != null);
        removeCameraPreview();
    }
    
    /** {@inheritDoc} */
    @Override
    public final void onResume() {
        super.onResume();
        
        // The first-time camera request is skipped while the controller reports the camera paused,
        // unless permissionRetry is set. Example: with isPaused true and permissionRetry false,
        // nothing is asked and cameraAsked stays false, so a later resume with isPaused false
        // makes the request.
        if ((!cameraAsked) && (permissionRetry || !ChatController.instance.isPaused)) {
            cameraAsked = true;
            requestPermission(cameraPermissionListener, getString(R.string.need_camera_permission), true, Manifest.permission.CAMERA);
        }
        
        // This check ignores cameraAsked, so when both conditions hold the camera permission is
        // requested twice in the same resume.
        if (wasAttached) {
            requestPermission(cameraPermissionListener, getString(R.string.need_camera_permission), true, Manifest.permission.CAMERA);
        }
        
        if ((!audioAsked) && (permissionRetry || !ChatController.instance.audioPaused)) {
            audioAsked = true;
            requestPermission(audioPermissionListener, getString(R.string.need_record_audio_permission), true, Manifest.permission.RECORD_AUDIO);
        }
        
        // Cleared after both checks so that a retry applies to this resume only.
        permissionRetry = false;
        
        // Only the off icon and description are applied here; nothing in this method switches the
        // buttons back to their on state.
        if (ChatController.instance.isPaused || !Permission.hasPermission(getContext(), Manifest.permission.CAMERA)) {
            cameraToggleButton.setContentDescription(getString(R.string.turn_on_camera));
            cameraToggleButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_video_off_36dp));                      
        }

        if (ChatController.instance.audioPaused || !Permission.hasPermission(getContext(), Manifest.permission.RECORD_AUDIO)) {
            micToggleButton.setContentDescription(getString(R.string.turn_on_microphone));
            micToggleButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(), R.drawable.ic_mic_off_36dp));
        }
    }
    
    /** {@inheritDoc} */
    @Override
    public final void refresh() {
    }
    
    /** {@inheritDoc} */
    @Override
    public final void show(FragmentManager manager, String tag) {
        try {
            // The tag argument is ignored and the dialog is always registered as AVSetupFragment.
            // When show throws IllegalStateException, for instance after the activity state is
            // saved, the dialog is added in a transaction committed with state loss allowed.
            super.show(manager, "AVSetupFragment");
            
        } catch (IllegalStateException e) {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, "AVSetupFragment");
            transaction.commitAllowingStateLoss();
        }
    }
    
    public final void close(boolean openPlayback) {
        // closing is set first so that the onDismiss fired by dismissAllowingStateLoss goes
        // straight to super, and a later onDestroy does not close again.
        closing = true;
        removeCameraPreview();
        
        Callback callback = host;
        if (callback != null) {
            ((BaseVideoActivity) callback).refreshMetaverseState(openPlayback);
        }
        
        dismissAllowingStateLoss();
    }
    
    public final void requestPermission(PermissionListener listener, String deniedMessage, boolean retry, String ... permissions) {
                
        Arrays.toString(permissions);
        
        String denied = getResources().getString(R.string.permission_denied);
        // A null or empty deniedMessage falls back to the generic permission_denied text; both
        // callers in this class pass a specific string.
        if (deniedMessage != null && !deniedMessage.isEmpty()) {
            denied = deniedMessage;
        }
            
        // Any exception from building or checking the request is printed and swallowed, so the
        // caller gets no failure signal from this method.
        try {
            new Permission(getContext())
            .setPermissionListener(listener)
            .setPermissions(permissions)
            .setGotoSettingButton(true)
            .setDeniedMessage(denied)
            .setRationaleConfirmText(getResources().getString(R.string.permission_confirm_button_text))
            .setDeniedCloseButtonText(getResources().getString(R.string.permission_close_button_text))
            .setSettingMsgButton(getResources().getString(R.string.permission_setting_button_text))
            .setActivityClass(PermissionActivity.class)    
            .setShowRationaleDialog(true)
            .check();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        
        // Dimensions are re-read after the change so that both boxes take the resource height and
        // the frame takes the resource width for the new configuration. This writes to views
        // created in onCreateView, so those views must already exist.
        int dimen = (int) getResources().getDimension(R.dimen.av_setup_high);
        cameraContainer.getLayoutParams().height = dimen;
        avatarContainer.getLayoutParams().height = dimen;
                        
        dimen = (int) getResources().getDimension(R.dimen.fragment_width);
        dialogFrame.getLayoutParams().width = dimen;
    }
    
    /**
     * Removes the camera preview and shows the avatar instead.
     */
    public final void removeCameraPreview() {
        try {
            if (cameraFragment != null) {
                // The activity's fragment manager is used here, the same one showCameraPreview
                // uses to place the camera fragment.
                FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.remove(cameraFragment);
                transaction.commitAllowingStateLoss();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        // These steps run even if the removal failed, so the field is always cleared and the
        // avatar shown. A call with no preview skips the transaction and only reapplies the
        // visibility.
        cameraFragment = null;
        cameraContainer.removeView(heartView);
        cameraContainer.setVisibility(View.GONE);
        avatarContainer.setVisibility(View.VISIBLE);
    }
    
    /**
     * Shows the camera preview and attaches the camera fragment.
     */
    public static void showCameraPreview(AvSetupFragment dialog) {
        
        // While the controller reports the camera paused, this method does nothing and the avatar
        // stays shown.
        if (!ChatController.instance.isPaused) {
            ChatController.instance.restoreCallMode();
            
            try {
                // Removing heartView first keeps a repeated call from adding it to cameraContainer
                // a second time.
                dialog.cameraContainer.removeView(dialog.heartView);
            } catch (Exception e) {
                e.printStackTrace();
            }

            dialog.cameraContainer.addView(dialog.heartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            dialog.heartView.initGestures();
            
            // The camera fragment type follows the camera2Enabled setting. The fragment gets this
            // dialog as controller and heartView as participant before the transaction attaches
            // it.
            dialog.cameraFragment = ChatController.instance.settings.camera2Enabled ? new Camera2VideoFragment() : new VideoCameraFragment();
            dialog.cameraFragment.controller = dialog;
            dialog.cameraFragment.addParticipant(dialog.heartView);
            
            try {
                FragmentManager fragmentManager = dialog.getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // R.id.cameraview is cameraContainer's own id, so the fragment's view goes into
                // the same container that holds heartView.
                transaction.replace(R.id.cameraview, dialog.cameraFragment);
                transaction.commitAllowingStateLoss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            
            dialog.cameraContainer.setVisibility(View.VISIBLE);
            dialog.avatarContainer.setVisibility(View.GONE);
        }
    }
    
    
    /** {@inheritDoc} */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        // A dismissal from outside close runs close(true). Its dismissAllowingStateLoss re-enters
        // here with closing now true, which reaches super.
        if (closing) {
            super.onDismiss(dialog);
        } else {
            close(true);
        }
    }  

}
