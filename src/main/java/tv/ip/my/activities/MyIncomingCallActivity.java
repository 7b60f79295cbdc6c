/*
 * Shows an incoming-call screen for an invite stored in ChatDatabase under EXTRA_INVITE_ID, and
 * finishes at once if there is no such invite. While it is open it loops the default ringtone with
 * transient focus on the ring stream, shows the caller (plus group name and avatar for group
 * invites), and posts timeoutTask 30 seconds ahead. answerCall and hangUp share actionTaken, so at
 * most one of them acts. Answering asks for permissions through callbacks, and hanging up ends the
 * call through ChatController and finishes. dismissCall is a static path that stops ringing,
 * stores the invite password, marks the invite done and opens its channel. onDestroy releases the
 * ringtone, vibration, focus, timeout, notification and EventBus observer.
 */
package tv.ip.my.activities;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.IOException;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ClientListener;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.livedata.EventBus;
import tv.ip.my.model.CallRequest;
import tv.ip.my.model.Chat;
import tv.ip.my.model.User;
import tv.ip.my.util.AppImageView;
import tv.ip.permission.Permission;

public class MyIncomingCallActivity extends BaseActivity {

    public static final int DEFAULT_INT = 0;

	public AppImageView avatarView;
	public AppImageView groupAvatarView;
	public View groupAvatarHolder;
	public TextView nameView;
	public TextView groupNameView;
	public TextView infoView;
	public ImageButton answerButton;
	public ImageButton answerAudioButton;
    public ImageButton rejectButton;
	
	public MediaPlayer ringtonePlayer;
	
	/**
	 * Set by the first of answerCall or hangUp. After that, both return immediately, so a button
	 * tap and an intent action cannot both act.
	 */
	public boolean actionTaken = false;
	
	public Vibrator vibrator;
    public User contact;
	
	public CallRequest invite;
	
	/**
	 * Bound to the looper of the thread that runs onCreate. timeoutTask is removed in hangUp,
	 * dismissCall and onDestroy.
	 */
	public Handler timeoutHandler;
	public final UiTaskRunnable timeoutTask = new UiTaskRunnable(6, this);
	
	public AudioManager audioManager;
	public AudioFocusListener audioFocusListener;
	
    /**
     * Used by answerCall for audioMode 2, which asks only for the microphone. permissionCallback
     * serves every other mode.
     */
    public final com.google.firebase.crashlytics.internal.common.j audioPermissionCallback = new com.google.firebase.crashlytics.internal.common.j(11, this);
    public final com.google.firebase.messaging.AppCallback permissionCallback = new com.google.firebase.messaging.AppCallback(10, this);
    /**
     * Observes EventBus.bus for this activity's lifetime and is removed in onDestroy.
     */
    public final androidx.core.app.EventObserver liveDataObserver = new androidx.core.app.EventObserver(21, this);
	
	@Override
    public final ClientListener createControllerListener() {
        return new CallbackDispatcher(this, this, 10);
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Both flags are set before super.onCreate runs, so any use of them there already sees
		// these values.
		checkSessionOnResume = false;
        isPersistent = true;
        
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_incoming_call);
		
		getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
		
		Intent intent = getIntent();
		Uri data = intent.getData();
		String inviteId = intent.getStringExtra("EXTRA_INVITE_ID");
		
		invite = ChatDatabase.instance.getInviteById(inviteId);
		if (invite == null) {
		    finish();
		    return;
		}
		
		{
            // isAudioCall holds whether microphone permission is granted. For audioMode 3
            // isVideoCall also needs camera permission; otherwise it equals isAudioCall. Only then
            // does the window stay on and show over the lock screen.
            boolean isAudioCall = (Permission.hasPermission(this, Manifest.permission.RECORD_AUDIO));
            boolean isVideoCall = (invite.audioMode == 3 ? (isAudioCall && Permission.hasPermission(this, Manifest.permission.CAMERA)) : isAudioCall);
            
            if (isVideoCall) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                        WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                        WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
            }
		}
		
		String action = getIntent().getAction();
		
		// An answer or close action is handled here, before any view is bound, the ringtone starts
		// or the timeout is posted.
		if (action != null) {
			if (action.equals("answer")) {
				answerCall();
				return;
			}
			else if (action.equals("close")) {
				hangUp(true, false);
				return;
			}
		}

        contact = ChatDatabase.instance.getUserByNick(invite.source);
        // A caller missing from the database gets a bare User built from invite.source.
        if (contact == null) {
            contact = new User(invite.source);
        }

		answerButton = findViewById(R.id.btn_answer_call);
        answerAudioButton = findViewById(R.id.btn_answer_call_audio_only);
		rejectButton = findViewById(R.id.btn_reject_call);

		nameView = findViewById(R.id.txt_name);
        infoView = findViewById(R.id.txt_info);
        avatarView = findViewById(R.id.img_avatar);
        groupAvatarView = findViewById(R.id.img_group_avatar);
        groupAvatarHolder = findViewById(R.id.img_group_avatar_holder);
        groupNameView = findViewById(R.id.txt_group_name);
        
        {
        	TextView labelView = findViewById(R.id.txt_label);
        	
        	// Mode 2 shows the audio-call label and mode 3 the video-call label; any other mode
        	// hides the label.
        	switch (invite.audioMode) {
        		case 2:
        			labelView.setText(R.string.audio_call_label);
        			break;
        		case 3:
        			labelView.setText(R.string.video_call_label);
        			break;
        		default:
        			labelView.setVisibility(View.GONE);
        			break;
        	}
        }
		
        // In read-only settings the avatar shows initials instead of loading the thumbnail URL.
        if (controller.settings.isReadOnly()) {
            avatarView.setInitialsImage(contact.nick, contact.getDisplayName());
        }
        else {
            avatarView.setImageURI(Uri.parse(ChatController.instance.settings.getUserThumbUrl(contact.nick)));
        }

        if (invite.isGroup) {
            groupAvatarView.setImageURI(Uri.parse(SettingsStore.getGroupAvatarThumbUrl(invite.groupId)));

            groupAvatarHolder.setVisibility(View.VISIBLE);
            groupAvatarView.setVisibility(View.VISIBLE);

            Chat chat = ChatDatabase.instance.getGroupById(invite.groupId);

            // The group name appears only when the group is already in the local database.
            // loadGroup is requested in either case, with an IncomingCallCallback for its result.
            if (chat != null) {
                groupNameView.setText(String.format("%s: %s", getString(R.string.Group), chat.chatName));
                groupNameView.setVisibility(View.VISIBLE);
            }

            controller.dataStore.loadGroup(invite.groupId, false, new IncomingCallCallback(this, 0));
        }

        // Uses the display name when it is non-null and non-empty, otherwise the nick.
        nameView.setText(contact.getDisplayName() != null && !contact.getDisplayName().isEmpty() ? contact.getDisplayName() : contact.nick);

		if (answerButton != null) {
			// The answer button shows only for mode 3 and the audio-only button only for mode 2.
			// For any other mode both are hidden, leaving only reject.
			if (invite.audioMode == 3) {
				answerButton.setOnClickListener(new IncomingCallClickListener(this, 0));
			}
			else {
				answerButton.setVisibility(View.GONE);
			}
		}

        if (answerAudioButton != null) {
            if (invite.audioMode == 2) {
                answerAudioButton.setOnClickListener(new IncomingCallClickListener(this, 1));
            }
            else {
                answerAudioButton.setVisibility(View.GONE);
            }
        }
		
		if (rejectButton != null) {
			rejectButton.setOnClickListener(new IncomingCallClickListener(this, 2));
		}
		
		// Reloads stale contact data in the background through an IncomingCallCallback.
		if (contact.needsRefresh()) {
            IncomingCallCallback callback = new IncomingCallCallback(this, 1);
            ChatController.instance.dataStore.loadUser(contact.nick, callback);
        }

        timeoutHandler = new Handler(Looper.myLooper());
        // timeoutTask runs 30000 ms (30 s) later unless one of the cleanup paths removes it first.
        timeoutHandler.postDelayed(timeoutTask, 30000L);

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioFocusListener = new AudioFocusListener();
        
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        
        if (notificationManager != null) {
            notificationManager.cancel(997);
        }
        
        try {
            // Transient focus on the ring stream so other players yield while ringing. It is
            // released in hangUp, dismissCall and onDestroy.
            audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_RING, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
        
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        
        // The default ringtone loops on the ring stream until release in onDestroy. An IOException
        // while preparing is logged and the screen stays silent.
        ringtonePlayer = new MediaPlayer();
        
        try {
	        ringtonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
	        ringtonePlayer.setDataSource(this, ringtoneUri);
	        ringtonePlayer.prepare();
	        ringtonePlayer.setLooping(true);
	        ringtonePlayer.start();
        }
        catch(IOException ex) {
        	ex.printStackTrace();
        }

        // Observation is tied to this activity's lifecycle and is also removed explicitly in
        // onDestroy.
        EventBus.bus.observe(this, liveDataObserver);
	}
	
	@Override
	public final void onPause() {
		super.onPause();
	}
	
	@Override
	public final void onResume() {
		super.onResume();
	}
	
	@Override
	public final void onDestroy() {
		// Each cleanup step has its own try, so a failure, including null fields left by an early
		// finish in onCreate, does not stop the later steps.
		super.onDestroy();
		
		try {
            if (timeoutHandler != null) {
                timeoutHandler.removeCallbacks(timeoutTask);
            }
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			if (ringtonePlayer != null) {
				try {
					ringtonePlayer.release();
				}
				catch(Exception ex) {}
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			if (vibrator.hasVibrator()) {
				vibrator.cancel();
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}
		
		try {
			if (audioManager != null) {
				audioManager.abandonAudioFocus(audioFocusListener);
			}
		}
		catch(Exception ex) {
			ex.printStackTrace();
		}

        try {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // Cancels the notification whose id is the hash of the invite's channel, the same id
            // dismissCall cancels.
            notificationManager.cancel(invite.channel.hashCode());
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        EventBus.bus.removeObserver(liveDataObserver);
	}
	
	@Override
	public final void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		String action = intent.getAction();
		
		if (action == null) {
			return;
		}
		else if (action.equals("answer")) {
			answerCall();
		}
		else if (action.equals("close")) {
			hangUp(true, false);
		}
	}
	
    /**
     * Guarded by actionTaken, so only the first call acts. It stops the timeout, releases focus,
     * ends the call with the given rejected and cancelled flags, and marks the invite done only
     * when rejected is true. After finish(), a callState of 1 marks the app closed and starts
     * MyInitActivity as a launcher main intent with FLAG_ACTIVITY_CLEAR_TOP.
     */
    public final void hangUp(boolean rejected, boolean cancelled) {
    	if (actionTaken) {
    		return;
    	}
		
    	actionTaken = true;
    	
    	try {
    		timeoutHandler.removeCallbacks(timeoutTask);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    	
    	try {
            audioManager.abandonAudioFocus(audioFocusListener);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    	
    	ChatController.instance.endCall(rejected, cancelled);
    	
        // Clears the keep-on and lock-screen flags that onCreate adds when permissions are
        // present. Clearing flags that were never set has no effect.
        this.getWindow().clearFlags(
        		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | 
        		WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | 
        		WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | 
        		WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
        	);

        if (rejected) {
			try {
				ChatDatabase.instance.markInviteDone(invite.callerId);
			}
			catch(Exception ex) {
				ex.printStackTrace();
			}
        }
        
        finish();
        
        if (controller.callState == 1) {
        	ChatController.markAppClosed(this);
        	
			Intent intentHome = new Intent(MyIncomingCallActivity.this, MyInitActivity.class);
			intentHome.addCategory(Intent.CATEGORY_LAUNCHER);
			intentHome.setAction(Intent.ACTION_MAIN);
			intentHome.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentHome);
        }
    }

    /**
     * Static path that takes the activity as a parameter and does not check or set actionTaken.
     * The steps run in this order: flush listeners, record audioOnly, cancel the notification,
     * stop the timeout, release focus and end the ringing call. Then it saves the invite password,
     * marks the invite done and opens the invite's channel before finishing.
     */
    public static void dismissCall(MyIncomingCallActivity activity, boolean audioOnly) {
		activity.controller.flushListeners();

        ChatController.instance.audioCall = audioOnly;

		NotificationManager notificationManager = (NotificationManager)
				activity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(activity.invite.channel.hashCode());

        try {
            if (activity.timeoutHandler != null) {
                activity.timeoutHandler.removeCallbacks(activity.timeoutTask);
            }

            // Inside the try, so a null infoView does not stop the steps that follow.
            activity.infoView.setText("Aguarde...");
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        try {
            activity.audioManager.abandonAudioFocus(activity.audioFocusListener);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        ChatController.instance.endCall(false, false);

		// apply() writes the preference asynchronously, so the channel is opened without waiting
		// for the disk write.
		SharedPreferences settings = activity.getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

        editor.putString("last_password", activity.invite.password);
		editor.apply();

        if (activity.controller.callState == 1) {
            ChatController.markAppClosed(activity);
        }

        try {
            ChatDatabase.instance.markInviteDone(activity.invite.callerId);
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        activity.controller.setChannel(activity.invite.channel);
        activity.openChannel(activity.invite.channel, null);
        activity.finish();
    }

	@Override
	public final void onBackPressed() {
		// Back counts as a rejection, which marks the invite done.
		hangUp(true, false);
	}

	/**
	 * After the actionTaken guard, mode 2 asks only for the microphone through
	 * audioPermissionCallback. Every other mode asks for microphone and camera through
	 * permissionCallback, and the callbacks handle what follows.
	 */
	public final void answerCall() {
		if (actionTaken) {
			return;
		}
		else {
			actionTaken = true;
		}

        if (invite.audioMode == 2) {
            requestPermissionsDefault(audioPermissionCallback, Manifest.permission.RECORD_AUDIO);
        }
        else {
            requestPermissionsDefault(permissionCallback, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        }
	}
}
