/*
 * Shows a panel of four toggle buttons that turn receiving and sending of audio and video on and
 * off, driving the shared AppController singleton and the hosting activity. onCreate registers an
 * event handler with the controller and onDestroy removes it, so controller events that arrive
 * while the fragment exists redraw all four icons through setupButtons. onCreateView binds the
 * buttons, wires each click to flip controller state, and draws the first icons. Whether video is
 * being sent is always read from the host activity as a VideoActivityInterface, and the mic tap
 * also refreshes a button on the MyVideoActivity host.
 */
package tv.ip.my.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import tv.ip.my.R;
import tv.ip.my.activities.MyVideoActivity;
import tv.ip.my.activities.VideoActivityInterface;
import tv.ip.my.controller.AppController;
import tv.ip.my.controller.AppControllerEvents;

/**
 * Holds no state of its own besides view references and the controller handle; all on/off state
 * lives in AppController or the activity, which is why icons are always recomputed from there.
 */
public class AVSettingsFragment extends Fragment {

    
    private static final String TAG = "AVSettingsFragment";

    // Interface
    private Button btnToggleAudioRx,
            btnToggleAudioTx, btnToggleVideoRx, btnToggleVideoTx;

    // App controller
    private AppController mAppController;

    // App events
    private AppControllerEvents mAppEvents;
    

    // Creator
    
    public AVSettingsFragment() {
        // Required empty public constructor
    }

    
    /**
     * Takes no arguments and sets no Bundle, so it is equivalent to calling the empty constructor.
     */
    public static AVSettingsFragment newInstance() {
        AVSettingsFragment fragment = new AVSettingsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Setup app controller
        mAppController = AppController.getInstance();

        // Setup app events
        mAppEvents = createAppEventsHandler();
        // Registered in onCreate, not onCreateView, so the handler lives for the whole fragment
        // lifetime and is paired with the removal in onDestroy.
        mAppController.addDelegate(mAppEvents);
    }

    @Override
    public void onDestroy() {
        // Removing the delegate here stops the singleton controller, which outlives this fragment,
        // from calling back into a destroyed fragment.
        super.onDestroy();

        // Remove app events
        mAppController.removeDelegate(mAppEvents);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Create view
        View view = inflater.inflate(R.layout.fragment_audio_video_settings, container, false);

        // Get interface
        btnToggleAudioRx = (Button) view.findViewById(R.id.btn_toggle_audio_rx);
        btnToggleAudioTx = (Button) view.findViewById(R.id.btn_toggle_audio_tx);
        btnToggleVideoRx = (Button) view.findViewById(R.id.btn_toggle_video_rx);
        btnToggleVideoTx = (Button) view.findViewById(R.id.btn_toggle_video_tx);
        ImageButton btnClose = (ImageButton) view.findViewById(R.id.btn_close);

        View frameView = view.findViewById(R.id.frame_view);

        // Events
        btnToggleAudioRx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Flips both the audio-out flag and the audio-receive flag to the opposite of the
                // current receive state. The icon is not changed here; it is redrawn by
                // setupButtons when the controller fires one of the events handled below.
                if (mAppController.isAudioRxEnabled()) {
                    mAppController.setAudioOutTurnedOff();
                    mAppController.setAudioRx(false);
                } else {
                    // Regular
                    mAppController.setAudioOutTurnedOn();
                    mAppController.setAudioRx(true);
                }

            }
        });

        btnToggleVideoRx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Same pattern as the audio-receive toggle, applied to the video-out and
                // video-receive flags.
                if (mAppController.isVideoRxEnabled()) {
                    mAppController.setVideoOutTurnedOff();
                    mAppController.setVideoRx(false);
                } else {
                    mAppController.setVideoOutTurnedOn();
                    mAppController.setVideoRx(true);
                }
            }
        });

        btnToggleAudioTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The mic is only toggled while transmission is running; otherwise the tap changes
                // nothing in the controller. Unlike the receive buttons, this handler updates its
                // own icon immediately.
                if (mAppController.isTxRunning()) {

                    // Change state and icon
                    if (mAppController.isMicTurnedOff()) {
                        // Turn on mic
                        mAppController.setMicTurnedOn();
                        btnToggleAudioTx.setCompoundDrawablesWithIntrinsicBounds(null,
                                ContextCompat.getDrawable(getActivity(), R.drawable.ic_mic_on_36dp), null, null);
                    } else {
                        // Turn off mic
                        mAppController.setMicTurnedOff();
                        btnToggleAudioTx.setCompoundDrawablesWithIntrinsicBounds(null,
                                ContextCompat.getDrawable(getActivity(), R.drawable.ic_mic_off_36dp), null, null);
                    }
                }

                // Runs after every tap, even when transmission is off, so the activity's own mic
                // button stays in step. Any exception, such as a ClassCastException when the host
                // is not a MyVideoActivity, is swallowed so the tap cannot crash.
                try {
                    if (getActivity() != null)
                        ((MyVideoActivity) getActivity()).updateMicButton();
                } catch (Exception e) {

                }
            }
        });

        btnToggleVideoTx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Acts only while transmitting and not in audio-only mode. If the cast to
                // VideoActivityInterface fails, hasVideoTx stays false and the resume branch runs.
                // Example: the host reports video being sent, so the camera flag goes off, video
                // is paused and the off icon is shown; the next tap sees false and resumes.
                if (mAppController.isTxRunning() && !mAppController.isAudioOnly()) {

                    // Check whether video is being sent
                    boolean hasVideoTx = false;
                    try {
                        hasVideoTx = ((VideoActivityInterface) getActivity()).hasVideoTx();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Pause video transmission
                    if (hasVideoTx) {

                        // The controller flag is set before the activity is asked to pause, so if
                        // pauseVideoTx throws, the flag has already changed while the icon keeps
                        // its old state.
                        try {
                            mAppController.setCameraTurnedOff();
                            ((VideoActivityInterface) getActivity()).pauseVideoTx();

                            // Change state and icon
                            btnToggleVideoTx.setCompoundDrawablesWithIntrinsicBounds(null,
                                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_video_off_36dp), null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {

                        // Start transmission again
                        try {
                            // Mirror of the pause branch: the camera flag is set on, then video
                            // sending resumes and the on icon is shown.
                            mAppController.setCameraTurnedOn();
                            ((VideoActivityInterface) getActivity()).resumeVideoTx();

                            // Change state and icon
                            btnToggleVideoTx.setCompoundDrawablesWithIntrinsicBounds(null,
                                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_video_on_36dp), null, null);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });


        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // A tap on the frame view closes the panel just like the close button.
        frameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });

        // The views are new on every onCreateView, so icons must be drawn from current state here
        // rather than waiting for a controller event.
        setupButtons();

        return view;
    }
    
    //region Events

    protected AppControllerEvents createAppEventsHandler() {
        // Both callbacks redraw all four buttons instead of only the one affected; the method is
        // protected, so a subclass can return a different handler.
        AppControllerEvents events = new AppControllerEvents() {
            @Override
            public void onMediaRxStatus(String status) {
                setupButtons();
            }

            @Override
            public void onTxStateChange(boolean running, boolean isTxCamActive) {
                setupButtons();
            }
        };
        return events;
    }

    //endregion 
    //region Buttons

    private void setupButtons() {
        // Audio rx
        if (mAppController.isAudioRxEnabled()) {
            // Each icon is chosen only from current state. The mic icon follows the mic flag
            // whether or not transmission is running.
            btnToggleAudioRx.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_speaker_on_36dp), null, null);
        } else {
            btnToggleAudioRx.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_speaker_off_36dp), null, null);
        }

        // Video rx
        if (mAppController.isVideoRxEnabled()) {
            btnToggleVideoRx.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_rx_enabled), null, null);
        } else {
            btnToggleVideoRx.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_rx_disabled), null, null);
        }

        // Audio Tx
        if (mAppController.isMicTurnedOff()) {
            btnToggleAudioTx.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_mic_off_36dp), null, null);
        } else {
            btnToggleAudioTx.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_mic_on_36dp), null, null);
        }

        // Video Tx
        boolean hasVideoTx = false;
        // A failed cast or call leaves hasVideoTx false, which shows the video-off icon.
        try {
            hasVideoTx = ((VideoActivityInterface) getActivity()).hasVideoTx();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (hasVideoTx) {
            btnToggleVideoTx.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_video_on_36dp), null, null);
        } else {
            btnToggleVideoTx.setCompoundDrawablesWithIntrinsicBounds(null,
                    ContextCompat.getDrawable(getActivity(), R.drawable.ic_video_off_36dp), null, null);
        }

    }


    //endregion

    //region Handlers

    public void close() {

        // Dereferences getActivity(), so it must be called while the fragment is attached; it pops
        // the top entry of the activity's back stack.
        getActivity().getSupportFragmentManager().popBackStack();

    }

    //endregion

  

}
