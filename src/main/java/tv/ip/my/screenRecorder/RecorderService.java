/*
 * Foreground service that drives screen sharing from intent actions and delegates capture to a
 * RecordingController that holds the MediaProjection. Its own state number feeds the notification
 * and the status toast. A request made before the controller is READY is remembered in
 * startPending and is started later by handleLauncher. It also runs a camera overlay on its own
 * handler thread, registers a screen-off receiver once a recording starts, and keeps the shared
 * ChatController recording flag in step. onDestroy tears all of this down and stops the
 * projection.
 */
package tv.ip.my.screenRecorder;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import androidx.appcompat.app.AppBroadcastReceiver;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import java.lang.reflect.Method;
import java.util.List;

import tv.ip.box.R;
import tv.ip.my.activities.BaseVideoActivity;
import tv.ip.my.activities.CallbackDispatcher;
import tv.ip.my.cloudStream.RealmApiClient;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ClientListener;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class RecorderService extends Service implements RecorderHost {
	// Service states, in the order the status toast lists them
	private static final int STATE_INITIALIZING = 1;
	private static final int STATE_AWAITING_PROJECTION = 2;
	private static final int STATE_READY = 3;
	private static final int STATE_STARTING = 4;
	private static final int STATE_RECORDING = 5;
	private static final int STATE_STOPPING = 6;
	private static final int STATE_PROCESSING = 7;
	private static final int STATE_ERROR = 8;

	/**
	 * Holds one of the STATE_ constants; after construction it changes only through setState.
	 */
	public int state = STATE_INITIALIZING;
	public RecordingController controller;
	public final ScreenReceiver screenOffReceiver;
	public final ScreenOverlay session;
	public boolean destroyed;
	/**
	 * True when recording was requested while not READY. handleLauncher consumes it, and shutdown
	 * and onDestroy clear it.
	 */
	public boolean startPending;
	/**
	 * Set by PROJECTION_DENY, and while true handleLauncher does nothing. startRecording clears it
	 * when it has to wait for a projection.
	 */
	public boolean projectionDenied;
	public boolean cameraOverlayEnabled;
	public CameraOverlay overlay;
	/**
	 * True until the first onStartCommand returns; it gates the attached-session branch there.
	 */
	public boolean firstLaunch;
	/**
	 * 2 for landscape and 3 otherwise; this value is passed to controller.startRecording.
	 */
	public int orientation;
	public Toast toast;

	public RecorderService() {
		super();
		screenOffReceiver = new ScreenReceiver();
		screenOffReceiver.context = this;
		session = new ScreenOverlay(this);
		destroyed = false;
		cameraOverlayEnabled = false;
		firstLaunch = true;
		orientation = 3;
	}

	@Override
	public final IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public final void onCreate() {
		new Handler(Looper.myLooper());
		RecordingController controller = new RecordingController();
		new ProjectionCallback(1, controller);
		controller.orientation = 3;
		controller.context = this;
		new Handler(Looper.myLooper());
		this.controller = controller;
		// The contains check keeps this service from being added to the listener list twice.
		if(!controller.listeners.contains(this)) {
			controller.listeners.add(this);
		}

		CameraOverlay overlay = new CameraOverlay(this);
		overlay.cameraId = -1;
		overlay.callback = new AppBroadcastReceiver(6, overlay);
		overlay.previewStarted = false;
		overlay.cameraOpened = false;
		overlay.previewFailed = false;
		overlay.mainHandler = new Handler(Looper.myLooper());
		// Camera work runs on the separate FaceOverlay thread, while mainHandler and uiHandler use
		// the thread that onCreate runs on.
		HandlerThread cameraThread = new HandlerThread("FaceOverlay");
		cameraThread.start();
		overlay.cameraHandler = new Handler(cameraThread.getLooper());
		overlay.uiHandler = new Handler(Looper.myLooper());
		// previewTask uses action 1, so it re-posts itself every 2000 ms while the overlay stays
		// attached.
		overlay.previewTask = new OverlayTask(overlay, 1);
		this.overlay = overlay;

		Configuration config = getResources().getConfiguration();
		if(config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = 2;
		} else {
			orientation = 3;
		}
	}

	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		int sdkInt = Build.VERSION.SDK_INT;
		if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			orientation = 2;
		} else {
			orientation = 3;
		}

		// Before Android 14, a rotation during recording restarts it. For example, state RECORDING
		// becomes STOPPING, so the following requestRecording sees a state other than READY and
		// only sets startPending.
		if(sdkInt < Build.VERSION_CODES.UPSIDE_DOWN_CAKE && state == STATE_RECORDING) {
			stopRecording();
			requestRecording();
		}
	}

	public final void shutdown() {
		// Only an active or starting recording is stopped. The pending request is then dropped,
		// the session goes translucent, the overlay is removed and the service stops itself.
		if(state == STATE_RECORDING || state == STATE_STARTING) {
			stopRecording();
		}

		startPending = false;
		session.enterTranslucent();
		overlay.detach();
		stopSelf();
	}

	public final void handleLauncher() {
		// While a denial is recorded, launcher events change nothing.
		if(projectionDenied) {
			return;
		}

		if(controller.state == RecordingState.READY) {
			setState(STATE_READY);

			if(startPending) {
				startPending = false;
				startRecording();
			}
		} else {
			// The controller is pushed to READY when a projection exists, or to INITIALIZING when
			// it does not. A pending start waits for a later launcher event in the READY case.
			controller.setState(controller.projection == null ? RecordingState.INITIALIZING : RecordingState.READY, null);
		}
	}

	public final void setState(int state) {
		// Repeating the current state does nothing, so the notification is rebuilt only on real
		// changes, and never after onDestroy has set destroyed.
		if(this.state == state) {
			return;
		}

		this.state = state;

		if(!destroyed) {
			updateNotification();
		}
	}

	public final void updateNotification() {
		NotificationManager nm = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		Intent notificationIntent = getPackageManager().getLaunchIntentForPackage("tv.ip.box");

		// From Android 12 a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is added
		// there.
		int immutableFlag = 0;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			immutableFlag = PendingIntent.FLAG_IMMUTABLE;
		}

		PendingIntent notificationClickedIntent = PendingIntent.getActivity(this, 0, notificationIntent, immutableFlag);
		Notification not;
		// From Android 8 a channel is required, so it is created on each update before building;
		// notifications on it are hidden on the lock screen.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel("screen_sharing_notification_channel_v2", getString(R.string.screen_sharing_notification_channel), NotificationManager.IMPORTANCE_DEFAULT);
			notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
			if(nm != null) {
				nm.createNotificationChannel(notificationChannel);
			}

			Notification.Builder builder = new Notification.Builder(this, "screen_sharing_notification_channel_v2")
					.setSmallIcon(R.drawable.ic_logo_white_36dp)
					.setColor(ContextCompat.getColor(this, R.color.listTitleColor))
					.setContentTitle(getString(R.string.screen_sharing))
					.setContentText(getString(R.string.sharing_screen_on_channel, ChatController.instance.getTag()))
					.setAutoCancel(true);

			builder.setContentIntent(notificationClickedIntent);
			not = builder.build();
		} else {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "screen_sharing_notification_channel_v2")
					.setSmallIcon(R.drawable.ic_logo_white_36dp)
					.setColor(ContextCompat.getColor(this, R.color.listTitleColor))
					.setContentTitle(getString(R.string.screen_sharing))
					.setContentText(getString(R.string.sharing_screen_on_channel, ChatController.instance.getTag()))
					.setPriority(NotificationCompat.PRIORITY_LOW)
					.setAutoCancel(true);

			builder.setContentIntent(notificationClickedIntent);
			not = builder.build();
		}

		// Reusing id 5 makes each call replace the previous foreground notification.
		startForeground(5, not);
	}

	/**
	 * Synchronized, so checking READY and setting startPending happen under the service lock.
	 * Outside READY, the request is only remembered.
	 */
	public final synchronized void requestRecording() {
		if(state == STATE_READY) {
			startRecording();
		} else {
			startPending = true;
		}
	}

	public final void startRecording() {
		updateNotification();

		if(toast != null) {
			toast.cancel();
		}

		// If the controller is not READY, the service waits for the projection. After the state is
		// set to AWAITING_PROJECTION, requestRecording finds it is not READY and sets
		// startPending.
		if(controller.state != RecordingState.READY) {
			projectionDenied = false;
			setState(STATE_AWAITING_PROJECTION);

			controller.setState(controller.projection == null ? RecordingState.INITIALIZING : RecordingState.READY, null);
			requestRecording();
			return;
		}

		// Any service state other than READY or AWAITING_PROJECTION only produces a toast naming
		// that state, so a second start during recording does nothing else.
		if(state != STATE_READY && state != STATE_AWAITING_PROJECTION) {
			String txtState = "";
			switch(state)
			{
				case STATE_INITIALIZING:
				case STATE_STARTING:
					txtState = "iniciando";
					break;
				case STATE_AWAITING_PROJECTION:
					txtState = "aguardando projecao";
					break;
				case STATE_READY:
					txtState = "pronto";
					break;
				case STATE_RECORDING:
					txtState = "gravando";
					break;
				case STATE_STOPPING:
					txtState = "parando";
					break;
				case STATE_PROCESSING:
					txtState = "processando";
					break;
				case STATE_ERROR:
					txtState = "erro";
					break;
			}

			// The toast is kept so that the next start cancels it before showing another.
			toast = Toast.makeText(this, txtState, Toast.LENGTH_SHORT);
			toast.show();
			return;
		}

		// Order: mark STARTING, hide the session overlay, pause the camera preview, then show or
		// remove the camera overlay according to cameraOverlayEnabled.
		setState(STATE_STARTING);

		session.detach();
		overlay.pause();
		if(cameraOverlayEnabled) {
			overlay.show();
		} else {
			overlay.detach();
		}

		// The registered flag prevents a double registration. LAUNCHER and onDestroy unregister
		// the receiver.
		if(!screenOffReceiver.registered) {
			IntentFilter filter= new IntentFilter("android.intent.action.SCREEN_OFF");
			screenOffReceiver.context.registerReceiver(screenOffReceiver, filter);
			screenOffReceiver.registered = true;
		}
		controller.startRecording(orientation);

		long now = System.currentTimeMillis();
		// The chat side is flagged as recording and its audio is unmuted only after capture has
		// been started.
		ChatController ccl = ChatController.instance;
		ccl.recording = true;
		ccl.unmuteAudio();
	}

	public final void stopRecording() {
		// The state stays at STOPPING here. The recorder may be absent, and in that case only the
		// overlay pause and the chat flag change.
		setState(STATE_STOPPING);
		if(controller.recorder != null) {
			controller.recorder.stopRecording();
		}
		overlay.pause();
		ChatController.instance.recording = false;
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		int sdkInt = Build.VERSION.SDK_INT;
		ChatController.checkUsername(ChatController.instance.username);

		// Each call handles one action. An intent whose action matches none of the named ones,
		// including a null action, stops a running or starting recording.
		String action = intent.getAction();

		// This action starts directly, without the READY check in requestRecording.
		if("iptv.intent.action.STOP_HELP_DISPLAYED".equals(action)) {
			startRecording();
		} else if("iptv.intent.action.LAUNCHER".equals(action)) {
			// The screen-off receiver is unregistered before the launcher logic runs.
			if(screenOffReceiver.registered) {
				screenOffReceiver.context.unregisterReceiver(screenOffReceiver);
				screenOffReceiver.registered = false;
			}

			handleLauncher();
		} else if("iptv.intent.action.SET_PROJECTION".equals(action)) {
			updateNotification();
			// The projection is built from the permission data, assuming a RESULT_OK outcome. If
			// the controller is already STARTING, capture begins at once; otherwise the controller
			// becomes READY. A null projection changes nothing.
			Intent projectionData = intent.getParcelableExtra("projection_data");
			MediaProjectionManager projectionManager = (MediaProjectionManager)controller.context.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
			controller.projection = projectionManager.getMediaProjection(Activity.RESULT_OK, projectionData);
			if(controller.projection != null) {
				if(controller.state == RecordingState.STARTING) {
					controller.startRecording(controller.orientation);
				} else {
					controller.setState(RecordingState.READY, null);
				}
			}
		} else if("iptv.intent.action.PROJECTION_DENY".equals(action)) {
			projectionDenied = true;

			// The chat listener list is locked while iterating. Each non-null listener is cast to
			// CallbackDispatcher, and one of kind 0 wraps a BaseVideoActivity, which is switched
			// to tx mode 2 and redrawn.
			ChatController ccl = ChatController.instance;
			List<ClientListener> ls = ccl.listeners;
			synchronized (ls) {
				if(!ls.isEmpty()) {
					for(ClientListener listener : ls) {
						if(null != listener) {
							CallbackDispatcher dispatcher = (CallbackDispatcher)listener;
							if(dispatcher.kind == 0) {
								BaseVideoActivity activity = (BaseVideoActivity)dispatcher.target;
								activity.setTxMode(2);
								activity.refreshControls();
							}
						}
					}
				}
			}
		} else if("iptv.intent.action.START_RECORDING".equals(action)) {
			// Here the extra alone decides the camera overlay, whereas CHANGE_CAMERA_STATE also
			// requires cameraOverlayAllowed.
			boolean camera = intent.getBooleanExtra("camera_overlay", false);
			cameraOverlayEnabled = camera;
			requestRecording();
		} else if("iptv.intent.action.STOP_RECORDING".equals(action)) {
			stopRecording();
		} else if("iptv.intent.action.CLOSE".equals(action)) {
			shutdown();
		} else if("iptv.intent.action.CHANGE_CAMERA_STATE".equals(action)) {
			boolean camera = intent.getBooleanExtra("camera_overlay", false);
			// For example, an extra of true with cameraOverlayAllowed false gives false, so the
			// overlay is detached.
			cameraOverlayEnabled = camera && ChatController.instance.cameraOverlayAllowed;
			if(cameraOverlayEnabled) {
				overlay.show();
			} else {
				overlay.detach();
			}
		} else if("iptv.intent.action.CHANGE_PROFILE".equals(action)) {
			// A profile change restarts a running recording in the same way as a rotation.
			if(sdkInt < Build.VERSION_CODES.UPSIDE_DOWN_CAKE && state == STATE_RECORDING) {
				stopRecording();
				requestRecording();
			}
		} else if(state == STATE_RECORDING || state == STATE_STARTING) {
			stopRecording();
		} else if(session.attached && !firstLaunch) {
			// Reads the MIUI version through the hidden SystemProperties API
			String miui = "";
			boolean isMiui = false;
			try {
				@SuppressLint("PrivateApi")
				Class systemClass = getClassLoader().loadClass("android.os.SystemProperties");
				@SuppressWarnings("JavaReflectionMemberAccess")
				Method getMethod = systemClass.getMethod("get", String.class, String.class);
				miui = (String)getMethod.invoke(systemClass, "ro.miui.ui.version.code", "");
			} catch(Exception ignore) {
			}

			isMiui = miui != null && miui.length() > 0;
		} else if("iptv.intent.action.LAUNCHER".equals(action)) {
		} else if("iptv.intent.action.NOTIFICATION".equals(action)) {
		}

		// firstLaunch is cleared after every command. START_NOT_STICKY keeps the system from
		// recreating the service after it is killed unless new intents are pending.
		firstLaunch = false;
		return START_NOT_STICKY;
	}

	@Override
	public final void onDestroy() {
		// Teardown order: stop any active recording, save the positions of the floating views,
		// release the overlay, then shut down the controller, recorder and projection.
		if(state == STATE_RECORDING || state == STATE_STARTING) {
			stopRecording();
		}

		startPending = false;
		session.enterTranslucent();
		RealmApiClient sessionClient = session.floatingView;
		if(sessionClient != null) {
			sessionClient.savePosition();
		}

		overlay.detach();
		overlay.release();
		RealmApiClient overlayClient = overlay.client;
		if(overlayClient != null) {
			overlayClient.savePosition();
		}
		// Removing previewTask ends the 2000 ms re-show loop.
		overlay.uiHandler.removeCallbacks(overlay.previewTask);

		if(controller != null) {
			// The recorder is stopped and flagged as silenced and stopped after the controller is
			// marked DESTROYED.
			controller.setState(RecordingState.DESTROYED, null);
			ScreenRecorder recorder = controller.recorder;
			if(recorder != null) {
				recorder.stopRecording();
				recorder.silenced = true;
				recorder.stopped = true;
			}

			MediaProjection projection = controller.projection;
			if(projection != null) {
				// Errors from stopping the projection are ignored so that the rest of the teardown
				// still runs.
				try {
					projection.stop();
				} catch(Exception ignore) {
				}
			}
		}

		if(screenOffReceiver.registered) {
			screenOffReceiver.context.unregisterReceiver(screenOffReceiver);
			screenOffReceiver.registered = false;
		}

		// Set last; from now on setState no longer touches the notification.
		destroyed = true;
		ChatController ccl = ChatController.instance;
		ccl.recording = false;
	}
}
