/*
 * Runs the in-call audio and video settings dialog. It mirrors the call state held by the shared
 * ChatController onto a set of toggle and output-selection buttons. onCreate registers a
 * controller listener and prepares a handler and a refresh runnable. onCreateView binds the views
 * and gives each button a ControlsClickListener. updateControls reads the controller, and the
 * hosting MyActivityController where there is one, and rewrites each button's icon, selection,
 * visibility and content description. The lifecycle methods post refreshTask when the fragment
 * resumes, cancel it on pause, and remove both the task and the listener on destroy.
 */
package tv.ip.my.chat.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import tv.ip.box.R;
import tv.ip.my.activities.CallbackDispatcher;
import tv.ip.my.activities.MyActivityController;
import tv.ip.my.activities.UiTaskRunnable;
import tv.ip.my.controller.ChatController;

public class AudioVideoSettingsFragment extends androidx.appcompat.app.AppCompatDialogFragment
{
	public ChatController controller;
	public CallbackDispatcher controllerListener;
	public Handler handler;
	public UiTaskRunnable refreshTask;

	public static final int INITIAL_STATE = 0;
	/**
	 * Read in onCreate under the key "show_audio_output_selector". When it is true, onCreateView
	 * makes the output selector visible as soon as the view is built.
	 */
	public boolean showAudioOutputSelector = false;

	public AppCompatButton speakerOutputButton;
	public AppCompatButton phoneOutputButton;
	public AppCompatButton bluetoothOutputButton;
	public AppCompatButton muteOutputButton;
	public View audioOutputSelector;
	public View txView;
	public Button audioRxButton;
	public Button audioTxButton;
	public Button videoRxButton;
	public Button pipButton;
	public Button nickLabelButton;
	public Button videoTxButton;
	public Button screenShareButton;

	public AudioVideoSettingsFragment() {
		super();
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A saved-state value takes precedence over the fragment arguments. With neither present, the
		// output selector stays hidden (false).
		if(savedInstanceState != null && savedInstanceState.containsKey("show_audio_output_selector")) {
			showAudioOutputSelector = savedInstanceState.getBoolean("show_audio_output_selector", false);
		} else if(getArguments() != null) {
			showAudioOutputSelector = getArguments().getBoolean("show_audio_output_selector", false);
		}

		controller = ChatController.instance;
		controllerListener = new CallbackDispatcher(19, this);
		// This listener is removed again only in onDestroy. Without that removal the controller would
		// keep calling back into this fragment after it is gone.
		controller.addListener(controllerListener);

		// Bound to the looper of the thread running onCreate, which for fragment lifecycle calls
		// is the main thread, so refreshTask runs where the views may be touched.
		handler = new Handler( Looper.myLooper() );
		refreshTask = new UiTaskRunnable(24, this);
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_audio_video_settings, container, false);

		audioRxButton = (Button) view.findViewById(R.id.btn_toggle_audio_rx);
		audioTxButton = (Button) view.findViewById(R.id.btn_toggle_audio_tx);
		videoRxButton = (Button) view.findViewById(R.id.btn_toggle_video_rx);
		pipButton = (Button) view.findViewById(R.id.btn_toggle_video_pip);
		nickLabelButton = (Button) view.findViewById(R.id.btn_toggle_nick_label);
		videoTxButton = (Button) view.findViewById(R.id.btn_toggle_video_tx);
		screenShareButton = (Button) view.findViewById(R.id.btn_toggle_screen_share);
		ImageButton closeButton = (ImageButton) view.findViewById(R.id.btn_close);
		txView = view.findViewById(R.id.tx_view);

		audioOutputSelector = view.findViewById(R.id.select_audio_output);
		speakerOutputButton = (AppCompatButton) view.findViewById(R.id.btn_select_speaker_output);
		phoneOutputButton = (AppCompatButton) view.findViewById(R.id.btn_select_phone_output);
		bluetoothOutputButton = (AppCompatButton) view.findViewById(R.id.btn_select_bluetooth_output);
		muteOutputButton = (AppCompatButton) view.findViewById(R.id.btn_select_mute_output);

		// updateControls can already run here because every view it touches is bound above. When
		// the flag is false the selector keeps the visibility the layout gives it.
		if(showAudioOutputSelector) {
			updateControls();
			audioOutputSelector.setVisibility(View.VISIBLE);
		}

		// Each button gets its own integer code. Codes 0 to 11 are each used once, and the same
		// listener class serves all twelve buttons.
		audioRxButton.setOnClickListener(new ControlsClickListener(this, 4));
		muteOutputButton.setOnClickListener(new ControlsClickListener(this, 5));
		speakerOutputButton.setOnClickListener(new ControlsClickListener(this, 6));
		phoneOutputButton.setOnClickListener(new ControlsClickListener(this, 7));
		bluetoothOutputButton.setOnClickListener(new ControlsClickListener(this, 8));
		videoRxButton.setOnClickListener(new ControlsClickListener(this, 9));
		pipButton.setOnClickListener(new ControlsClickListener(this, 10));
		nickLabelButton.setOnClickListener(new ControlsClickListener(this, 11));
		audioTxButton.setOnClickListener(new ControlsClickListener(this, 0));
		videoTxButton.setOnClickListener(new ControlsClickListener(this, 1));
		screenShareButton.setOnClickListener(new ControlsClickListener(this, 2));
		closeButton.setOnClickListener(new ControlsClickListener(this, 3));

		// Runs on every view creation, so the buttons reflect controller state before the first
		// refreshTask post from onResume.
		updateControls();
		return view;
	}
	
	@Override
	public final void onDestroy() {
		super.onDestroy();
		// The pending refresh is cancelled and the controller listener dropped. onPause only cancels
		// the refresh, and onResume schedules it again 1000 ms later.
		handler.removeCallbacks(refreshTask);
		controller.removeListener(controllerListener);
	}

	@Override
	public final void onPause() {
		super.onPause();
		handler.removeCallbacks(refreshTask);
	}

	@Override
	public final void onResume() {
		super.onResume();
		handler.postDelayed(refreshTask, 1000L);
	}

	@Override
	public final void show(androidx.fragment.app.FragmentManager manager, String tag) {
		// The tag argument is ignored and the dialog is always added under "AVSettingsFragment".
		// An IllegalStateException from the manager is dropped, so in that case the dialog simply
		// does not appear.
		try {
			super.show(manager, "AVSettingsFragment");
		}
		catch(IllegalStateException ignored) {
		}
	}

	/**
	 * Requires the views bound in onCreateView. Each call recomputes state from the controller, so calling
	 * it repeatedly gives the same result.
	 */
	public final void updateControls() {
		// txView is shown exactly while the controller reports that it is transmitting.
		if(controller.isTransmitting()) {
			txView.setVisibility(View.VISIBLE);
		}
		else {
			txView.setVisibility(View.GONE);
		}

		// This method only ever hides videoTxButton. When isRestored is true the button keeps
		// whatever visibility it already had.
		if(!controller.isRestored) {
			videoTxButton.setVisibility(View.GONE);
		}
		// All four output buttons are cleared first so that, after the branches below, exactly one
		// is selected: bluetooth, speaker or phone when audio reception is on, mute otherwise.
		speakerOutputButton.setSelected(false);
		phoneOutputButton.setSelected(false);
		bluetoothOutputButton.setSelected(false);
		muteOutputButton.setSelected(false);

		// The bluetooth output is offered only while the controller is busy and A2DP is on.
		if(controller.isBusy() && controller.audioConfig.audioManager.isBluetoothA2dpOn()) {
			bluetoothOutputButton.setVisibility(View.VISIBLE);
		}
		else {
			bluetoothOutputButton.setVisibility(View.GONE);
		}

		if(controller.audioRxEnabled) {
			// Bluetooth is chosen only when A2DP and SCO are both on; otherwise the speakerphone
			// flag decides. Example: A2DP on, SCO off and speakerphone off selects the phone
			// output and its icon.
			if(controller.audioConfig.audioManager.isBluetoothA2dpOn() && controller.audioConfig.audioManager.isBluetoothScoOn()) {
				bluetoothOutputButton.setSelected(true);
				audioRxButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_bluetooth_audio_on_36dp), null, null);
			}
			else if(controller.audioConfig.audioManager.isSpeakerphoneOn()) {
				speakerOutputButton.setSelected(true);
				audioRxButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_speaker_on_36dp), null, null);
			}
			else {
				phoneOutputButton.setSelected(true);
				audioRxButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_phone_in_talk_on_36dp), null, null);
			}
			audioRxButton.setContentDescription(getString(R.string.select_audio_output));
		}
		else {
			// With audioRxEnabled off, reception is shown as off and the mute output is the selected
			// one.
			audioRxButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_speaker_off_36dp), null, null);
			muteOutputButton.setSelected(true);
			audioRxButton.setContentDescription(getString(R.string.turn_on_audio_reception));
		}
		if(controller.videoRxEnabled) {
			videoRxButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_rx_enabled), null, null);
			videoRxButton.setContentDescription(getString(R.string.turn_off_video_reception));
		}
		else {
			videoRxButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_rx_disabled), null, null);
			videoRxButton.setContentDescription(getString(R.string.turn_on_video_reception));
		}

		// pipButton's visibility depends on whether the string held in controller.emojiCompat.d_2
		// is empty. Its icon and description below follow controller.emojiCompat.a either way.
		if(((String) controller.emojiCompat.d_2).isEmpty()) {
			pipButton.setVisibility(View.GONE);
		}
		else {
			pipButton.setVisibility(View.VISIBLE);
		}

		if(controller.emojiCompat.a) {
			pipButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_picture_in_picture_36), null, null);
			pipButton.setContentDescription(getString(R.string.hide_pip_window));
		} else {
			pipButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_picture_in_picture_off_36), null, null);
			pipButton.setContentDescription(getString(R.string.show_pip_window));
		}

		// nickLabelButton is always hidden here, yet its icon is still switched on
		// controller.settings.hwEncoderSupported.
		nickLabelButton.setVisibility(View.GONE);

		if(controller.settings.hwEncoderSupported) {
			nickLabelButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_video_nick_label_36dp), null, null);
		}
		else {
			nickLabelButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_video_nick_label_off_36dp), null, null);
		}

		if(controller.audioPaused) {
			audioTxButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_mic_off_36dp), null, null);
			audioTxButton.setContentDescription(getString(R.string.turn_on_microphone));
		}
		else {
			audioTxButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_mic_on_36dp), null, null);
			audioTxButton.setContentDescription(getString(R.string.turn_off_microphone));
		}
		// The microphone button is disabled while serverMuted is set, whatever on or off state its
		// icon shows.
		audioTxButton.setEnabled(!controller.serverMuted);

		// videoMode stays 1 when the activity is not a MyActivityController or when
		// getSelectedIndex throws.
		int videoMode = 1;
		try {
			videoMode = ((MyActivityController)getActivity()).getSelectedIndex();
		}
		catch(Exception ignored) {
		}
		// zero-based index of the activity's video mode
		switch(androidx.compose.ui.node.IntEnum.ordinal(videoMode)) {
			// The camera icon shows on in case 3, and in case 1 only when hasPendingRequest
			// returns true. Screen sharing shows on in cases 2 and 3. Any other result leaves both
			// buttons as they were.
			case 0:
				videoTxButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_video_off_36dp), null, null);
				videoTxButton.setContentDescription(getString(R.string.turn_on_camera));
				screenShareButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_stop_screen_share_off_36dp), null, null);
				screenShareButton.setContentDescription(getString(R.string.turn_on_screen_sharing));
				break;
			case 1: {
				boolean cameraOn;
				try {
					// A failing call is logged and treated as camera off, which gives the same
					// icons as case 0.
					cameraOn = ((MyActivityController)getActivity()).hasPendingRequest();
				} catch (Exception e) {
					e.printStackTrace();
					cameraOn = false;
				}
				if (cameraOn) {
					videoTxButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_video_on_36dp), null, null);
					videoTxButton.setContentDescription(getString(R.string.turn_off_camera));
				} else {
					videoTxButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_video_off_36dp), null, null);
					videoTxButton.setContentDescription(getString(R.string.turn_on_camera));
				}
				screenShareButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_stop_screen_share_off_36dp), null, null);
				screenShareButton.setContentDescription(getString(R.string.turn_on_screen_sharing));
				break;
			}
			case 2:
				videoTxButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_video_off_36dp), null, null);
				videoTxButton.setContentDescription(getString(R.string.turn_on_camera));
				((MyActivityController)getActivity()).syncVideoMode();
				screenShareButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_screen_share_on_36dp), null, null);
				screenShareButton.setContentDescription(getString(R.string.turn_off_screen_sharing));
				break;
			case 3:
				videoTxButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_video_on_36dp), null, null);
				videoTxButton.setContentDescription(getString(R.string.turn_off_camera));
				screenShareButton.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(getActivity(), R.drawable.ic_screen_share_on_36dp), null, null);
				screenShareButton.setContentDescription(getString(R.string.turn_off_screen_sharing));
				break;
		}
	}
}
