/*
 * Base activity that ties each screen's lifecycle to the shared AppController singleton: it
 * registers itself as the current activity, attaches its event handler as a delegate, starts the
 * main service and reconnects on resume, and stops doing so on pause. onResume also drains
 * one-shot pending actions that notifications and share intents leave in SharedPreferences, and
 * finishes or starts activities and broadcasts a tab change as needed. A stored share action opens
 * a recipient picker, and onActivityResult then turns the shared image, audio, video, PDF or text
 * into chat messages for the chosen user or group. The remaining helpers cover progress and alert
 * dialogs, the sponsor banner fragment, channel entry, a server-switching dialog, location
 * refresh, permission requests and push-token sync. Subclasses customise behaviour through the
 * protected flags, which must be set before the lifecycle methods read them, and by overriding the
 * appControllerEvents hooks.
 */
package tv.ip.my.activities;

import tv.ip.my.util.NotificationType;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;

import tv.ip.my.R;
import tv.ip.my.controller.AppController;
import tv.ip.my.controller.AppControllerEvents;
import tv.ip.my.controller.AppSettings;
import tv.ip.my.controller.ResponseError;
import tv.ip.my.controller.ResponseListener;
import tv.ip.my.database.MyDatabaseHelper;
import tv.ip.my.fragments.SponsorInfoFragment;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.util.DialogInfo;
import tv.ip.my.util.FileUtils;
import tv.ip.my.util.Logger;
import tv.ip.my.util.NotificationParams;
import tv.ip.my.util.VideoCompressor;
import tv.ip.myheart.MyHeartJni;
import tv.ip.myheart.videocompressor.MediaController;
import tv.ip.permission.Permission;
import tv.ip.permission.PermissionListener;

/**
 * Implements DialogInfo.DialogInfoListener so that dialogs created by createDialog report their
 * dismissal back to onDlgInfoEventDismiss.
 */
public abstract class MyBaseActivity extends AppCompatActivity implements DialogInfo.DialogInfoListener {

	private static final String TAG = "MyBaseActivity";

	/**
	 * Request code for the recipient picker started in onResume for a stored share action;
	 * onActivityResult reacts only to this code, so subclasses that start their own activities for
	 * a result need different codes and should still call super.
	 */
	protected static final int REQUEST_FORWARD_USER = 1007;

	protected AppController mAppController;
	protected AppControllerEvents mAppEvents;
	protected DialogInfo mProgressDialog;
	protected AlertDialog mAlertDialog;
    /**
     * True only from the end of onResume until the start of onPause; the sponsor fragment
     * transactions are skipped while it is false.
     */
    protected boolean isResumed = false;
	/**
	 * When true, each onResume either starts the engine or shows the disconnected dialog if the
	 * controller is neither connected nor connecting.
	 */
	protected boolean mReconnectOnForeground = true;
	/**
	 * Selects the delegate lifetime: true registers mAppEvents once on the first resume and
	 * removes it in onDestroy; false adds it on every onResume and removes it on every onPause. It
	 * has to be fixed before the first onResume, otherwise the add and remove calls no longer pair
	 * up.
	 */
	protected boolean mKeepAppEventsOnBackground = false;
	/**
	 * Guards the one-time registration used when events are kept in the background.
	 */
	private boolean wasCreated = false;
	private SponsorInfoFragment sponsorInfoFragment = null;
    /**
     * Read in onCreate and onResume; a subclass that may run before registration sets it to false
     * in a field initialiser or before calling super.onCreate.
     */
    protected boolean needRegisteredUser = true;
	/**
	 * Makes the unregister teardown run at most once per activity instance, even if the
	 * notification arrives again.
	 */
	protected boolean mUnregisteredResponseRcv = false;
	/**
	 * Only when true does updateLocation show the dialog that offers to open the system location
	 * settings.
	 */
	protected boolean mOpenLookAround = false;

    /**
     * The share payload is copied into these fields in onResume and read back in onActivityResult
     * once the picker returns, because the matching preference keys are deleted as soon as they
     * are read.
     */
    protected String sharedMime;
    protected String sharedText;
    protected String sharedUri;
    protected Set<String> sharedUris;

	/**
	 * Set by the environment spinner callback in changeServers and passed to
	 * AppController.changeServers on apply; stays null until a selection callback has run.
	 */
	protected AppController.ServerType environmentTypeSelected = null;

	/**
	 * Activity-local delegate list, separate from the controller's delegates; addDelegate and
	 * removeDelegate compare entries with equals.
	 */
	protected List<Object> delegateList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAppController = AppController.getInstance();
		// createAppEventsHandler runs during super.onCreate of a subclass, so an override may only
		// use subclass fields already set by initialisers, not ones assigned later in the subclass
		// onCreate.
		mAppEvents = createAppEventsHandler();

		// A native failure flag equal to 1 closes the activity; finish() does not return from
		// onCreate, so the registration check below still runs.
		if(MyHeartJni.global_failure == 1)
		{
			finish();
		}

		// Screens that need a registered user close at once when the controller reports no
		// registration.
		if (needRegisteredUser && !mAppController.isRegistered()) {
			finish();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with startActivityTransitionTimer in onPause: moving from one of these activities
		// to another starts the timer in the first one's pause and stops it here in the next one's
		// resume.
		mAppController.stopActivityTransitionTimer();
		// The pending-action checks below read the current activity back from the controller, so
		// this assignment must stay ahead of them.
		mAppController.setCurrentActivity(this);

		// The main service is started only for screens that require registration, and only once
		// the controller reports the user as registered.
		if (needRegisteredUser && mAppController.isRegistered())
			mAppController.startMainService();


		// With background events enabled, the delegate is added only on the very first resume;
		// onDestroy removes it.
		if (!wasCreated) {

			if (mKeepAppEventsOnBackground) {
				mAppController.addDelegate(mAppEvents);
			}

			wasCreated = true;
		}

		if (!mKeepAppEventsOnBackground) {
			mAppController.addDelegate(mAppEvents);
		}

		// A previous server-side disconnect shows a dialog that lets the user choose to reconnect;
		// otherwise the engine is started at once. Nothing happens while a connection is open or
		// in progress.
		if (mReconnectOnForeground && !mAppController.isConnected() && !mAppController.isConnecting()) {
			if (mAppController.wasDisconnectedFromServer()) {
				handleDisconnection();
			} else
				connect();
		}

		// The condition matches the two branches of deprecatedAppVersionDetected: a blocked
		// version always shows the dialog, a deprecated one only until the user has seen it.
		if (mAppController.isBlockedVersion() || (mAppController.isDeprecatedVersion() && !mAppController.isDeprecatedDialogViewed()))
			deprecatedAppVersionDetected();


		// Pending actions stored by notifications and share intents
		SharedPreferences _fcmPref = getSharedPreferences("MyIPTVPrefsFile", Context.MODE_PRIVATE);

		// A stored target nick opens the private chat with that user, then the key is removed so
		// the action fires only once, and a local SET_CONVERSATION_TAB broadcast carries the CHAT
		// tab ordinal as EXTRA_TAB.
		String targetUser = _fcmPref.getString("open_privmsg", null);
		if(targetUser != null && !targetUser.isEmpty()) {


			// When the current activity is one of the five listed chat, profile or notification
			// screens, this instance finishes; the private-message screen is started below in
			// every case.
			if(mAppController.getCurrentActivity() != null) {

				if ((mAppController.getCurrentActivity().getClass().getCanonicalName().equalsIgnoreCase(MyPrivateMessageActivity.class.getCanonicalName())) ||
						(mAppController.getCurrentActivity().getClass().getCanonicalName().equalsIgnoreCase(MyConversationListActivity.class.getCanonicalName())) ||
						(mAppController.getCurrentActivity().getClass().getCanonicalName().equalsIgnoreCase(MyGroupProfileActivity.class.getCanonicalName())) ||
						(mAppController.getCurrentActivity().getClass().getCanonicalName().equalsIgnoreCase(MyProfileActivity.class.getCanonicalName())) ||
						(mAppController.getCurrentActivity().getClass().getCanonicalName().equalsIgnoreCase(MyNotificationListActivity.class.getCanonicalName()))) {

					finish();
				}
			}

			Intent intent = new Intent(MyBaseActivity.this, MyPrivateMessageActivity.class);
			// NEW_TASK is set on the intent used to open the private message screen from this
			// pending action.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("EXTRA_TARGET_USER", targetUser);

			startActivity(intent);

			// apply() updates the in-memory preferences at once and writes to disk later, so the
			// next onResume already sees the key removed.
			SharedPreferences.Editor editor = _fcmPref.edit();
			editor.remove("open_privmsg");
			editor.apply();

			Intent intentMainActivity = new Intent("SET_CONVERSATION_TAB");
			intentMainActivity.putExtra("EXTRA_TAB", MyMainActivity.TabIndex.CHAT.ordinal());

			LocalBroadcastManager.getInstance(this).sendBroadcast(intentMainActivity);
		}

		// The stored conversations flag uses the same finishing rule as above but starts no
		// activity; it only sends the CHAT tab broadcast and clears the flag.
		boolean openConversations = _fcmPref.getBoolean("open_conversations", false);
		if(openConversations) {

			if(mAppController.getCurrentActivity() != null) {

				if ((mAppController.getCurrentActivity().getClass().getCanonicalName().equalsIgnoreCase(MyPrivateMessageActivity.class.getCanonicalName())) ||
						(mAppController.getCurrentActivity().getClass().getCanonicalName().equalsIgnoreCase(MyConversationListActivity.class.getCanonicalName())) ||
						(mAppController.getCurrentActivity().getClass().getCanonicalName().equalsIgnoreCase(MyGroupProfileActivity.class.getCanonicalName())) ||
						(mAppController.getCurrentActivity().getClass().getCanonicalName().equalsIgnoreCase(MyProfileActivity.class.getCanonicalName())) ||
						(mAppController.getCurrentActivity().getClass().getCanonicalName().equalsIgnoreCase(MyNotificationListActivity.class.getCanonicalName()))) {

					finish();
				}
			}

			SharedPreferences.Editor editor = _fcmPref.edit();
			editor.remove("open_conversations");
			editor.apply();

			Intent intentMainActivity = new Intent("SET_CONVERSATION_TAB");
			intentMainActivity.putExtra("EXTRA_TAB", MyMainActivity.TabIndex.CHAT.ordinal());

			LocalBroadcastManager.getInstance(this).sendBroadcast(intentMainActivity);
		}

		// This instance finishes only if the notification list is the current activity; a new
		// notification list screen is then started and the flag removed.
		boolean openFriendsNotifications = _fcmPref.getBoolean("open_friends_notificationss", false);
		if(openFriendsNotifications) {

			if(mAppController.getCurrentActivity() != null) {

				if ((mAppController.getCurrentActivity().getClass().getCanonicalName().equalsIgnoreCase(MyNotificationListActivity.class.getCanonicalName()))) {

					finish();
				}
			}

			Intent intent = new Intent(MyBaseActivity.this, MyNotificationListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

			SharedPreferences.Editor editor = _fcmPref.edit();
			editor.remove("open_friends_notificationss");
			editor.apply();
		}


		// A stored share action is copied into the shared fields before its keys are deleted;
		// onActivityResult reads those fields once the picker returns.
		boolean action_send = _fcmPref.getBoolean("action_send", false);
		if(action_send) {

			sharedMime = _fcmPref.getString("mime", null);
			sharedText = _fcmPref.getString("shared_text", null);
			sharedUri = _fcmPref.getString("shared_uri", null);
			sharedUris = _fcmPref.getStringSet("shared_uris", null);



			// A share with no text, single URI or URI set only shows a failure toast; otherwise
			// the user list opens in choose mode and its result comes back under
			// REQUEST_FORWARD_USER.
			if(sharedText == null && sharedUri == null && sharedUris == null) {
				Toast.makeText(this, "O compartilhamento falhou!", Toast.LENGTH_SHORT).show();
			}
			else {
                Intent intent = new Intent(MyBaseActivity.this, MyUserListActivity.class);
                intent.putExtra("EXTRA_TYPE", 5);
                intent.putExtra("ACTION_CHOSE", true);
                startActivityForResult(intent, REQUEST_FORWARD_USER);
            }


			// All five share keys are removed whether the picker was opened or not, so a failed
			// share is not retried on the next resume.
			SharedPreferences.Editor editor = _fcmPref.edit();
			editor.remove("action_send");
			editor.remove("mime");
			editor.remove("shared_text");
			editor.remove("shared_uri");
			editor.remove("shared_uris");
			editor.apply();
		}


		// The flag is cleared before the dialog is built, so the invalid-invite message appears
		// once even if the dialog is dismissed by rotation.
		boolean invalidGroupInvite = _fcmPref.getBoolean("invalid_group_invite", false);
		if(invalidGroupInvite) {

			SharedPreferences.Editor editor = _fcmPref.edit();
			editor.remove("invalid_group_invite");
			editor.apply();

			mAlertDialog = new AlertDialog.Builder(MyBaseActivity.this)
					.setMessage(R.string.invalid_group_token)
					.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog,
																int which) {

							dialog.dismiss();
						}
					})
					.show();
		}

		// A channel still set on the controller while the state is neither TRANSMISSION nor
		// EXIT_TRANSMISSION sends the user back into it; the channel string serves as both id and
		// display name.
		String channel = mAppController.getChannel();

		if (channel != null && mAppController.getCurrentState() != AppController.AppState.TRANSMISSION
				&& mAppController.getCurrentState() != AppController.AppState.EXIT_TRANSMISSION) {

			requestEnterChannel(channel, channel);
		}

		if (mAppController.sponsorNotificationNeedAppear()) {
			showSponsorInfo(mAppController.sponsorNotificationTrustable(), mAppController.sponsorNotificationEnabled(), mAppController.sponsorNotificationOperator(), false);
		} else {
			closeSponsorInfo(false);
		}

		// Called on every resume; its own checks make it return early unless registered,
		// permitted, sharing and due for an update.
		updateLocation();

        // Set last, after the sponsor banner logic above has run.
        isResumed = true;

	}



    /**
     * Only calls super; the new intent is not passed to setIntent, so getIntent() keeps returning
     * the intent that launched the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }


	@Override
	public void onPause() {
        // Cleared before super.onPause so that sponsor fragment transactions stop as soon as the
        // pause begins.
        isResumed = false;
		super.onPause();

		mAppController.startActivityTransitionTimer();


		// Counterpart of the per-resume registration; background-keeping screens remove their
		// delegate in onDestroy instead.
		if (!mKeepAppEventsOnBackground) {
			mAppController.removeDelegate(mAppEvents);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Removes the delegate that was registered once on the first resume when background events
		// are kept.
		if (mKeepAppEventsOnBackground) {
			mAppController.removeDelegate(mAppEvents);
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if(requestCode == REQUEST_FORWARD_USER) {

                // The picker returns the recipient under "nick"; IS_GROUP defaults to false, so a
                // result without it is treated as a one-to-one chat.
                String target = data.getStringExtra("nick");
                data.getStringExtra("name");

                boolean isGroup = data.getBooleanExtra("IS_GROUP", false);

                if(target != null && !target.isEmpty()) {

                    if(sharedMime != null && !sharedMime.isEmpty()) {

                        if(sharedMime.startsWith("image/")) {

                            // A single shared URI takes priority; the URI set is used only when no
                            // single URI was stored.
                            if(sharedUri != null) {
                                try {

                                    File sharedFile = new File(Uri.decode(sharedUri).replace("file://", ""));

                                    // Files that resolve into the app's own data directory are
                                    // refused with a toast and never attached.
                                    if (isInsideAppDataDir(sharedFile)) {
                                        Toast.makeText(MyBaseActivity.this, "Arquivo inválido", Toast.LENGTH_SHORT).show();
                                        return;
                                    }

                                    ChatMessage msg = new ChatMessage.Builder()
                                            .setTargetUser(target)
                                            .setGroupMessage(isGroup)
                                            .setMediaUri(sharedFile.getPath())
                                            .setMimeType(sharedMime)
                                            .setMediaSize((int) sharedFile.length())
                                            .setType(NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_IMAGE.ordinal())
                                            .setWasDownloaded(true)
                                            .setMessage(sharedFile.getName())
                                            .setSender(mAppController.getNick())
                                            .build();

                                    // Every branch follows the same order: build the message,
                                    // assign its sequence, then hand it to sendChatMessage.
                                    msg.assignSequence();

                                    mAppController.sendChatMessage(msg);

                                    try {
                                        onCreatePrivateMessage(target, isGroup);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                } catch (Exception e) {
                                }
                            }

                            else if (sharedUris != null) {
                                // Each item is handled in its own try block, so one bad path does
                                // not stop the rest; items inside the data directory are skipped
                                // without a toast.
                                for(String item : sharedUris) {
                                    try {
                                        File sharedFile = new File(Uri.decode(item).replace("file://", ""));

                                        if (isInsideAppDataDir(sharedFile))
                                            continue;

                                        ChatMessage msg = new ChatMessage.Builder()
                                                .setTargetUser(target)
                                                .setGroupMessage(isGroup)
                                                .setMediaUri(sharedFile.getPath())
                                                .setMimeType(sharedMime)
                                                .setMediaSize((int) sharedFile.length())
                                                .setType(NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_IMAGE.ordinal())
                                                .setWasDownloaded(true)
                                                .setMessage(sharedFile.getName())
                                                .setSender(mAppController.getNick())
                                                .build();

                                        msg.assignSequence();

                                        mAppController.sendChatMessage(msg);

                                    } catch (Exception e) {
                                    }
                                }

                                // The conversation is opened once after the loop, even if no item
                                // was sent.
                                try {
                                    onCreatePrivateMessage(target, isGroup);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        else if(sharedMime.startsWith("audio/")) {

                            // The file extension comes from the platform MIME map, e.g.
                            // "audio/mpeg" gives "mp3"; a type the map does not know is refused.
                            String targetFileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(sharedMime);

                            if (targetFileExtension == null) {
                                Toast.makeText(MyBaseActivity.this, "Arquivo inválido", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (sharedUri == null) {
                                Toast.makeText(MyBaseActivity.this, "Arquivo inválido", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            String text = Uri.decode(sharedUri);

                            File localfile = new File(text.replace("file://", ""));

                            if (isInsideAppDataDir(localfile)) {
                                Toast.makeText(MyBaseActivity.this, "Arquivo inválido", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // Audio is kept in the app's external audio directory, which is
                            // created if missing.
                            String path = FileUtils.getAudioExternalPath(MyBaseActivity.this);

                            File filepath = new File(path);
                            filepath.mkdirs();

                            // The stored name is target, timestamp and extension, e.g. target
                            // "user1" at 12345 ms with "mp3" gives "user1_12345.mp3".
                            File file = new File(filepath, String.format("%s_%d.%s", target,
                                    AppController.getInstance().getCurrentTimeMillis(), targetFileExtension));

                            // A plain string prefix test: a source already under the audio
                            // directory is used in place, anything else is copied there first, and
                            // a failed copy ends the branch without sending.
                            if(!localfile.getPath().startsWith(path)) {
                                try {
                                    FileUtils.copyFile(localfile, file);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                            else {
                                file = localfile;
                            }

                            // The duration is read from the copied or reused file and stored on
                            // the message with the media type.
                            int duration = FileUtils.getMediaDuration(MyBaseActivity.this, file);

                            ChatMessage msg = new ChatMessage.Builder()
                                    .setTargetUser(target)
                                    .setGroupMessage(isGroup)
                                    .setMediaUri(file.getPath())
                                    .setMimeType(sharedMime)
                                    .setMediaSize((int) file.length())
                                    .setType(NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_AUDIO.ordinal())
                                    .setMediaDuration(duration)
                                    .setWasDownloaded(true)
                                    .setMessage(file.getName())
                                    .setSender(mAppController.getNick())
                                    .build();

                            msg.assignSequence();

                            mAppController.sendChatMessage(msg);

                            try {
                                onCreatePrivateMessage(target, isGroup);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        else if(sharedMime.startsWith("video/")) {

                            // Before Lollipop the video is sent as shared, without compression; a
                            // missing URI or a path in the data directory ends the branch
                            // silently.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {

                                String sharedPath = sharedUri == null ? null : Uri.decode(sharedUri).replace("file://", "");
                                if(sharedPath != null && !isInsideAppDataDir(new File(sharedPath)))
                                    sendVideoMessage(sharedPath, target, isGroup);

                                return;
                            }

                            // The working name uses the sender's own nick, not the target, e.g.
                            // "me_12345.mp4", and baseName drops the extension to give "me_12345"
                            // for the compressor.
                            String fileName = String.format("%s_%d.%s", mAppController.getNick(),
                                    AppController.getInstance().getCurrentTimeMillis(), "mp4");
                            String baseName = fileName.replace(".mp4", "");

                            String path = FileUtils.getVideoExternalPath(MyBaseActivity.this);
                            if (sharedUri == null) {
                                Toast.makeText(MyBaseActivity.this, "Arquivo inválido", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            File _filepath = new File(Uri.decode(sharedUri).replace("file://", ""));

                            if (isInsideAppDataDir(_filepath)) {
                                Toast.makeText(MyBaseActivity.this, "Arquivo inválido", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            // The source is first copied to a temp subfolder of the video
                            // directory, and the compressor reads that copy.
                            File filepath = new File(path + "/temp", fileName);

                            try {
                                FileUtils.copyFile(_filepath, filepath);

                                // Only a finished encoding with a non-null output file is sent; a
                                // failure or cancellation just shows a toast.
                                VideoCompressor.VideoCompressorCallback videoCompressorCallback = new VideoCompressor.VideoCompressorCallback() {

                                    @Override
                                    public void startingVideoEncoding(String tempFile) {
                                    }

                                    @Override
                                    public void finishVideoEncoding(String outputFile, MediaController.TranscoderStatus transcoderStatus) {

                                        if (outputFile == null)
                                            return;

                                        sendVideoMessage(outputFile, target, isGroup);
                                    }

                                    @Override
                                    public void failedVideoEncoding(String tempFile) {
                                        Toast.makeText(MyBaseActivity.this, "Falhou", Toast.LENGTH_SHORT).show();
                                    }

                                    @Override
                                    public void canceledVideoEncoding(String tempFile) {

                                        Toast.makeText(MyBaseActivity.this, "Cancelado", Toast.LENGTH_SHORT).show();

                                    }
                                };

                                // execute() starts the compression; the message is sent later from
                                // the callback, after onActivityResult has already returned.
                                VideoCompressor videoCompressor = new VideoCompressor(this, videoCompressorCallback, filepath,
                                        path, baseName, 900000, 800);
                                videoCompressor.execute();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }

                        }

                        else if(sharedMime.startsWith("text/plain")) {
                            try {
                                Intent intent = new Intent(MyBaseActivity.this, MyPrivateMessageActivity.class);

                                intent.putExtra("EXTRA_TARGET_USER", target);
                                intent.putExtra("EXTRA_IS_GROUP", isGroup);

                                intent.putExtra("EXTRA_MESSAGE", sharedText);

                                startActivity(intent);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        else if(sharedMime.startsWith("application/pdf")) {

                            // Same steps as the audio branch, including the audio external
                            // directory, but the message is typed as a file, has no MIME type set
                            // and no duration.
                            String targetFileExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(sharedMime);

                            if (targetFileExtension == null) {
                                Toast.makeText(MyBaseActivity.this, "Arquivo inválido", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            if (sharedUri == null) {
                                Toast.makeText(MyBaseActivity.this, "Arquivo inválido", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            String text = Uri.decode(sharedUri);

                            File localfile = new File(text.replace("file://", ""));

                            if (isInsideAppDataDir(localfile)) {
                                Toast.makeText(MyBaseActivity.this, "Arquivo inválido", Toast.LENGTH_SHORT).show();
                                return;
                            }

                            String path = FileUtils.getAudioExternalPath(MyBaseActivity.this);

                            File filepath = new File(path);
                            filepath.mkdirs();

                            File file = new File(filepath, String.format("%s_%d.%s", target,
                                    AppController.getInstance().getCurrentTimeMillis(), targetFileExtension));

                            if(!localfile.getPath().startsWith(path)) {
                                try {
                                    FileUtils.copyFile(localfile, file);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    return;
                                }
                            }
                            else {
                                file = localfile;
                            }

                            ChatMessage msg = new ChatMessage.Builder()
                                    .setTargetUser(target)
                                    .setGroupMessage(isGroup)
                                    .setMediaUri(file.getPath())
                                    .setMediaSize((int) file.length())
                                    .setType(NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_FILE.ordinal())
                                    .setWasDownloaded(true)
                                    .setMessage(file.getName())
                                    .setSender(mAppController.getNick())
                                    .build();

                            msg.assignSequence();

                            mAppController.sendChatMessage(msg);

                            try {
                                onCreatePrivateMessage(target, isGroup);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
    }


	/**
	 * Hides the status bar on API 16+ and adds hidden navigation with sticky immersive mode on API
	 * 19+; older versions are left unchanged.
	 */
	protected void hideSystemUI() {
		View screenDecor = getWindow().getDecorView();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				screenDecor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN |
						View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
			} else {
				screenDecor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
			}
		}
	}

	/**
	 * Clears all system UI visibility flags on API 16+, undoing hideSystemUI.
	 */
	protected void showSystemUI() {
		View screenDecor = getWindow().getDecorView();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			screenDecor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
		}
	}

	/**
	 * Opens the chat screen for a user or group without extra flags; public so subclasses can
	 * override where a shared item leads.
	 */
	public void onCreatePrivateMessage(String targetUser, boolean isGroup) {

		Intent intent = new Intent(MyBaseActivity.this, MyPrivateMessageActivity.class);

		intent.putExtra("EXTRA_TARGET_USER", targetUser);
		intent.putExtra("EXTRA_IS_GROUP", isGroup);

		startActivity(intent);
	}

	/**
	 * Reconnects by starting the controller's engine; used on resume and by the reconnect button
	 * of the disconnected dialog.
	 */
	private void connect() {
		mAppController.startEngine();
	}

	/**
	 * Empty hooks for subclasses that have a toolbar to show or hide.
	 */
	public void hideToolbar() {
	}

	public void showToolbar() {
	}

	public Context getContext() {
		return this;
	}

	/**
	 * Each controller event is forwarded to a protected method, so subclasses override those hooks
	 * rather than this handler; the returned object is what onResume registers as a delegate.
	 */
	protected AppControllerEvents createAppEventsHandler() {
		return new AppControllerEvents(this) {
            @Override
            public void onDisconnected() {
                appControllerEventsOnDisconnected();
            }

            @Override
            public void onOffline() {
                appControllerEventsOnOffline();
            }

            @Override
            public void onMASRequestStarted(NotificationParams _response) {
                appControllerEventsOnMASRequestStarted(_response);
            }

            @Override
            public void onMASRequestCompleted(NotificationParams _response) {
                appControllerEventsOnMASRequestCompleted(_response);
            }

            @Override
            public void onMASMissingAuthentication() {
                appControllerEventsOnMASMissingAuthentication();
            }

			@Override
			public void onDeprecatedAppVersionDetected() {
				deprecatedAppVersionDetected();
			}

			@Override
			public void showSponsoredNotification(boolean _trustable, boolean _enabled, String _operator) {
				showSponsorInfo(_trustable, _enabled, _operator, true);
			}
		};
    }

	public void onProfileClose() {
	}


	/**
	 * Any existing progress dialog is dismissed first, so at most one is held in mProgressDialog;
	 * failures while showing, for example on a closing window, are only logged.
	 */
	public void createDialog(DialogInfo.DialogType type, int msgRes) {

		try {
			dismissDialogs();

			mProgressDialog = DialogInfo.getDialog(getContext(), this, type, msgRes);

			DialogInfo.show(mProgressDialog, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the reference after dismissing, so repeated calls are harmless.
	 */
	protected void dismissDialogs() {
		if (mProgressDialog != null) {
			DialogInfo.dismiss(mProgressDialog);
			mProgressDialog = null;
		}
	}

	public void onChannelFragmentAttach(MyMainActivity.MainFragmentsInterface fragmentsInterface) {
	}

	/**
	 * Does nothing unless the activity is resumed. Each call creates a new fragment that replaces
	 * whatever fragment is in the root content container, and keeps it for closeSponsorInfo.
	 * commitAllowingStateLoss avoids the exception a normal commit throws after state has been
	 * saved.
	 */
	protected void showSponsorInfo(final boolean _trustable, final boolean _enabled, final String _operator, boolean animate) {

		try {
			if(isResumed) {
				sponsorInfoFragment = SponsorInfoFragment.newInstance(_trustable, _enabled, _operator);


				if(animate) {
					getSupportFragmentManager().beginTransaction().
							setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up).
							replace(android.R.id.content, sponsorInfoFragment).commitAllowingStateLoss();
				}
				else {
					getSupportFragmentManager().beginTransaction().
							replace(android.R.id.content, sponsorInfoFragment).commitAllowingStateLoss();
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Removes the last banner fragment if one was shown and the activity is resumed.
	 */
	public void closeSponsorInfo(boolean animate) {

		try {
			if(sponsorInfoFragment != null && isResumed) {
				if(animate) {
						getSupportFragmentManager().beginTransaction().
								setCustomAnimations(R.anim.slide_in_up, R.anim.slide_out_up).
								remove(sponsorInfoFragment).commitAllowingStateLoss();
				}
				else {
						getSupportFragmentManager().beginTransaction().
								remove(sponsorInfoFragment).commitAllowingStateLoss();
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		// The controller's need-appear flag is cleared even when no fragment was removed, so
		// onResume will not try to show the banner again.
		mAppController.setSponsorNotificationNeedAppear(false);
	}

	protected void appControllerEventsOnDisconnected() {
		Logger.log(TAG, "onDisconnected");
		// A disconnect event shows the same reconnect dialog that onResume uses.
		handleDisconnection();
	}

	protected void appControllerEventsOnMASRequestStarted(NotificationParams _response) {
		Logger.log(TAG, "onMASRequestStarted");
	}

	/**
	 * Only the unregister notification is acted on; every other type is ignored here.
	 */
	protected void appControllerEventsOnMASRequestCompleted(NotificationParams _notification) {
		Logger.log(TAG, "onMASRequestCompleted");

		switch (_notification.getType()) {
		case NOTIFICATION_SET_UNREGISTER: {
			if(!mUnregisteredResponseRcv) {

				mUnregisteredResponseRcv = true;
				Logger.log(TAG, "NOTIFICATION_SET_UNREGISTER");
				// Teardown order: stop the engine, clear cached images, reset the stored push
				// token to empty, clear the login, and put the SIP and MAS server settings back to
				// the controller defaults.
				mAppController.terminateEngine();

				AppController.clearImageCache();
				mAppController.getAppSettings().setPushToken("");
				mAppController.getAppSettings().getUserInfo().clearLogin();
				MyDatabaseHelper.getInstance().setConfigValue("sip_server", mAppController.getDefaultIrmServer());
				MyDatabaseHelper.getInstance().setConfigValue("mas_server", mAppController.getDefaultMasServer());

				try {

					Intent intent = null;

					// The Glass registration screen is loaded by class name; if it cannot be
					// found, no screen is started but this activity still finishes.
					if(mAppController.getAppSettings().isGlass())
						intent = new Intent(this, Class.forName("tv.ip.my.activities.GlassRegistrationActivity"));
					else
						intent = new Intent(this, MyRegistrationActivity.class);

					// CLEAR_TASK with NEW_TASK empties the back stack, so the registration screen
					// becomes the only activity in its task.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}

				finish();
			}
		}
			break;

		default:
			break;
		}
	}

	protected void appControllerEventsOnOffline() {
		Logger.log(TAG, "onOffline");
		// Going offline triggers an engine restart straight away, without asking the user.
		mAppController.restartEngine();
	}

	protected void appControllerEventsOnMASMissingAuthentication() {
		Logger.log(TAG, "onMASMissingAuthentication");
	}

	/**
	 * A blocked version gets a non-cancelable dialog whose only button opens the store link; a
	 * deprecated version gets one that can be declined and is shown only until marked as viewed.
	 * Any earlier alert is dismissed first.
	 */
	public void deprecatedAppVersionDetected(){
		if(mAppController.isBlockedVersion()){
			try {
				if (mAlertDialog != null) mAlertDialog.dismiss();

				mAlertDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.deprecated_dialog_titlte)
						.setMessage(R.string.deprecated_dialog_message)
						.setPositiveButton(R.string.deprecated_dialog_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								// If no app can open the store link, the error is ignored; the
								// blocked check in onResume brings the dialog back on the next
								// resume.
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(mAppController.getMyStoreLink()));
								try {
									startActivity(intent);
								} catch (ActivityNotFoundException e) { }
							}
						})
						.setCancelable(false)
						.show();

			}catch (Exception e){
				e.printStackTrace();
			}
		}else if (mAppController.isDeprecatedVersion() && !mAppController.isDeprecatedDialogViewed()){
			try {
				if (mAlertDialog != null) mAlertDialog.dismiss();

				mAlertDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.deprecated_dialog_titlte)
						.setMessage(R.string.deprecated_dialog_message)
						.setPositiveButton(R.string.deprecated_dialog_confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {

								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setData(Uri.parse(mAppController.getMyStoreLink()));
								try {
									startActivity(intent);
									// Marked as viewed only after the store opened; when it cannot
									// be opened, the dialog closes unmarked and reappears on the
									// next resume.
									mAppController.setDeprecatedDialogViewed(true);
								} catch (ActivityNotFoundException e) {
									dialog.dismiss();

								}
							}
						})
						.setNegativeButton(R.string.deprecated_dialog_cancel, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Declining also marks the dialog as viewed, so a deprecated but
								// not blocked version asks only once.
								mAppController.setDeprecatedDialogViewed(true);
							}
						})
						.setCancelable(false)
						.show();

			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	protected void handleDisconnection() {
		try {
			// Non-cancelable, so the user must press reconnect, which calls connect().
			mAlertDialog = new AlertDialog.Builder(this)
					.setTitle(getString(R.string.disconnected))
					.setPositiveButton(R.string.reconnect, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							connect();
						}
					})
					.setCancelable(false)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDlgInfoEventDismiss(DialogInfo dialog, boolean canceled) {

		// A toast naming the current MAS server appears only when a connecting or authenticating
		// dialog was cancelled, not when it closed normally.
		if (dialog.getType() == DialogInfo.DialogType.DIALOG_TYPE_CONNECTING && canceled)
			Toast.makeText(this, "Falha ao conectar no " + mAppController.getCurrentMasServer(), Toast.LENGTH_LONG).show();

		if (dialog.getType() == DialogInfo.DialogType.DIALOG_TYPE_AUTHENTICATING && canceled)
			Toast.makeText(this, "Falha ao autenticar no " + mAppController.getCurrentMasServer(), Toast.LENGTH_LONG).show();
	}

	public void addDelegate(Object delegate) {

		// Duplicates are skipped, so adding the same delegate twice keeps one entry.
		if (!delegateList.contains(delegate))
			delegateList.add(delegate);
	}

	public void removeDelegate(Object delegate) {

		if (delegateList.contains(delegate))
			delegateList.remove(delegate);
	}

	protected void loadRegistrationActivity() {

		// Launches registration as a main/launcher intent, sets the controller state to
		// REGISTRATION before starting it, then closes this screen.
		Intent intent = new Intent(this, MyRegistrationActivity.class);

		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setAction(Intent.ACTION_MAIN);
		mAppController.setCurrentState(AppController.AppState.REGISTRATION);

		startActivity (intent);
		finish ();
	}

	protected void loadMissingPlatform() {

		Intent intent = new Intent(this, MissingPlatform.class);

		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setAction(Intent.ACTION_MAIN);
		// Same pattern as loadRegistrationActivity, but sets the state to UNKNOW and opens
		// MissingPlatform.
		mAppController.setCurrentState(AppController.AppState.UNKNOW);

		startActivity (intent);
		finish ();
	}

	/**
	 * Glass devices always use the Glass video screen; otherwise a channel ending in "-c" or "-g"
	 * opens the call screen and anything else the video screen. For "room-g", EXTRA_GROUP_CALL is
	 * true; for "room-c" it is false.
	 */
	public void requestEnterChannel(String channel, String channelName) {
		try {
			Intent intent;

			if(mAppController.getAppSettings().isGlass()) {
                intent = new Intent(this, Class.forName("tv.ip.my.activities.GlassVideoActivity"));
            }
            else if(channel != null && (channel.endsWith("-c") || channel.endsWith("-g"))) {
                intent = new Intent(this, CallActivity.class);
                intent.putExtra("EXTRA_GROUP_CALL", channel.endsWith("-g"));
            }
            else {
                intent = new Intent(this, MyVideoActivity.class);
            }

            // CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target screen in the
            // task and closes the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_SINGLE_TOP);

            // The private flag comes from the controller's call state, not from the channel suffix
            // checked above.
            intent.putExtra("EXTRA_CHANNEL_PRIVATE", mAppController.isCallOrGroupCall());
            intent.putExtra("EXTRA_CHANNEL", channel);
			startActivity(intent);

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the environment dialog in code. The spinner fills the fields for the chosen
	 * environment and unlocks them only for the last, user-defined entry; apply sends the edited
	 * values to the controller and settings.
	 */
	protected void changeServers() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.change_environment));

		ScrollView scrollView = new ScrollView(this);

		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText irmServer = new EditText(this);
		final EditText irmServerPort = new EditText(this);
		final EditText masServer = new EditText(this);
		final EditText quiZServer = new EditText(this);
		final EditText contentServer = new EditText(this);
		final EditText cssNick = new EditText(this);
		final EditText ppcsNick = new EditText(this);

		Spinner environmentListSpinner = new Spinner(this, Spinner.MODE_DROPDOWN);

		final List<String> environmentList = mAppController.getAppSettings().getEnvironmentList();

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, environmentList);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		environmentListSpinner.setAdapter(adapter);
		// Selecting the saved position makes the spinner invoke onItemSelected, which fills the
		// fields when the dialog is laid out.
		environmentListSpinner.setSelection(mAppController.getAppSettings().getSelectedEnvironmentPosition());

		environmentListSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {

                irmServer.setText(mAppController.getAppSettings().getIrmServerProvider(position));
				irmServerPort.setText(String.format(Locale.ENGLISH, "%d", mAppController.getAppSettings().getIrmServerPortProvider(position)));
                masServer.setText(mAppController.getAppSettings().getMasServerProvider(position));
				quiZServer.setText(mAppController.getAppSettings().getQuizServerProvider(position));
				contentServer.setText(mAppController.getAppSettings().getContentServerProvider(position));
				cssNick.setText(mAppController.getAppSettings().getChannelSearchServiceNick(position));
				ppcsNick.setText(mAppController.getAppSettings().getPublicPersistentChatServiceNick(position));

                masServer.setEnabled(false);
				quiZServer.setEnabled(false);
                irmServer.setEnabled(false);
				irmServerPort.setEnabled(false);
				contentServer.setEnabled(false);
				cssNick.setEnabled(false);
				ppcsNick.setEnabled(false);

                masServer.setOnLongClickListener(null);

				// Position 0 is automatic, the last position is user-defined, and anything in
				// between is sponsored: with four entries, 0 is automatic, 1 and 2 sponsored, 3
				// user-defined. With a single entry, position 0 counts as automatic because that
				// test comes first.
				if (position == 0) {
					environmentTypeSelected = AppController.ServerType.AUTOMATIC;
				} else if (position == environmentList.size() - 1) {
					environmentTypeSelected = AppController.ServerType.USER_DEFINED;
					irmServer.setEnabled(true);
					irmServerPort.setEnabled(true);
					masServer.setEnabled(true);
					quiZServer.setEnabled(true);
					contentServer.setEnabled(true);
					cssNick.setEnabled(true);
					ppcsNick.setEnabled(true);
				} else {
					environmentTypeSelected = AppController.ServerType.SPONSORED;
				}
			}

			@Override
			public void onNothingSelected(final AdapterView<?> arg0) {
			}
		});

		masServer.setInputType(InputType.TYPE_CLASS_TEXT);
		quiZServer.setInputType(InputType.TYPE_CLASS_TEXT);
		irmServer.setInputType(InputType.TYPE_CLASS_TEXT);
		irmServerPort.setInputType(InputType.TYPE_CLASS_TEXT);
		contentServer.setInputType(InputType.TYPE_CLASS_TEXT);
		cssNick.setInputType(InputType.TYPE_CLASS_TEXT);
		ppcsNick.setInputType(InputType.TYPE_CLASS_TEXT);

		// Margins are given in dp and turned into pixels, e.g. at density 2.0 the side margin is
		// 48 px and top/bottom 6 px.
		float scale = getResources().getDisplayMetrics().density;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = (int) (24 * scale);
        int marginTopBottom = (int) (3 * scale);

        lp.setMargins(margin, marginTopBottom, margin, marginTopBottom);

		environmentListSpinner.setLayoutParams(lp);
		masServer.setLayoutParams(lp);
		quiZServer.setLayoutParams(lp);
		irmServer.setLayoutParams(lp);
		irmServerPort.setLayoutParams(lp);
		contentServer.setLayoutParams(lp);
		cssNick.setLayoutParams(lp);
		ppcsNick.setLayoutParams(lp);

		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Labels use a negative bottom margin (−20 px at density 2.0) that pulls the following
		// field up toward its label.
		lp2.setMargins(margin, (int) (6 * scale), margin, (int) (scale * -10));

		TextView txtIS = new TextView(this);
		txtIS.setText(String.format("%s :", getString(R.string.select_environment)));
		layout.addView(txtIS, lp);
		layout.addView(environmentListSpinner, lp);

		TextView txtIP = new TextView(this);
		txtIP.setText(String.format("%s :", getString(R.string.sip_server)));
		layout.addView(txtIP, lp2);
		layout.addView(irmServer, lp);
		// Enabled here while the view is built; the selection callback later sets each field's
		// enabled state for the chosen environment.
		irmServer.setEnabled(true);

		TextView txtIp = new TextView(this);
		txtIp.setText(String.format("%s :", getString(R.string.sip_server_port)));
		layout.addView(txtIp, lp2);
		layout.addView(irmServerPort, lp);
		irmServerPort.setEnabled(true);

		TextView txtMas = new TextView(this);
		txtMas.setText(String.format("%s :", getString(R.string.mas_server)));
		layout.addView(txtMas, lp2);
		layout.addView(masServer, lp);

		TextView txtMas2 = new TextView(this);
		txtMas2.setText(String.format("%s :", getString(R.string.quiz_server)));
		layout.addView(txtMas2, lp2);
		layout.addView(quiZServer, lp);

		TextView txtMas3 = new TextView(this);
		txtMas3.setText(String.format("%s :", getString(R.string.content_server)));
		layout.addView(txtMas3, lp2);
		layout.addView(contentServer, lp);

		TextView cssNickTv = new TextView(this);
		cssNickTv.setText("CSS nick");
		layout.addView(cssNickTv, lp2);
		layout.addView(cssNick, lp);

		TextView ppcsNickTv = new TextView(this);
		ppcsNickTv.setText("PPCS nick");
		layout.addView(ppcsNickTv, lp2);
		layout.addView(ppcsNick, lp);

		scrollView.addView(layout);
		builder.setView(scrollView);

		builder.setPositiveButton(getString(R.string.apply), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Spaces are stripped from every host field, so "my host" becomes "myhost"; the
                // port is parsed the same way, e.g. "80 80" gives 8080.
                String irmHost = irmServer.getText().toString().replace(" ", "");
				// An empty or non-numeric port is refused, and nothing is changed.
				int irmPort;
				try {
					irmPort = Integer.parseInt(irmServerPort.getText().toString().replace(" ", ""));
				} catch (NumberFormatException e) {
					Toast.makeText(MyBaseActivity.this, "Porta inválida", Toast.LENGTH_SHORT).show();
					return;
				}

                String masHost = masServer.getText().toString().replace(" ", "");
				String quizHost = quiZServer.getText().toString().replace(" ", "");
				String contentHost = contentServer.getText().toString().replace(" ", "");

                // The quiz host is not passed to changeServers and is saved separately; the two
                // service nicks go both to the settings object and to the database config keys.
                mAppController.changeServers(irmHost, irmPort, masHost, contentHost, environmentTypeSelected);
				mAppController.getAppSettings().setChannelSearchServiceNick(cssNick.getText().toString());
				mAppController.getAppSettings().setPublicPersistentChatServiceNick(ppcsNick.getText().toString());
                mAppController.getAppSettings().setQuizServer(quizHost);
				MyDatabaseHelper.getInstance().setConfigValue("css_nick_key", cssNick.getText().toString());
				MyDatabaseHelper.getInstance().setConfigValue("ppcs_nick_key", ppcsNick.getText().toString());
            }
        });

		builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});

		builder.show();
	}

	/**
	 * Sends a ready video file: it is copied into the external video directory under the sender's
	 * nick and a timestamp unless its path already starts with that directory, then sent with its
	 * duration and the conversation is opened. A failed copy sends nothing.
	 */
	void sendVideoMessage(String outputFile, String target, boolean isGroup) {

		File localfile = new File(outputFile);

		String path = FileUtils.getVideoExternalPath(MyBaseActivity.this);

		File filepath = new File(path);
		filepath.mkdirs();

		File file = new File(filepath, String.format("%s_%d.%s", mAppController.getNick(),
				AppController.getInstance().getCurrentTimeMillis(), "mp4"));

		if(!outputFile.startsWith(path)) {
			try {
				FileUtils.copyFile(localfile, file);

				// After a successful copy, the source is deleted only when its absolute path
				// contains that marker; other source files are left in place.
				if (localfile.getAbsolutePath().contains("myiptv_transcode_file"))
					localfile.delete();

			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		} else {
			file = localfile;
		}

		int duration = FileUtils.getMediaDuration(MyBaseActivity.this, file);

		ChatMessage msg = new ChatMessage.Builder()
				.setTargetUser(target)
				.setGroupMessage(isGroup)
				.setMediaUri(file.getPath())
				.setMediaSize((int) file.length())
				.setType(NotificationParams.NotificationMediaType.NOTIFICATION_MEDIA_TYPE_VIDEO.ordinal())
				.setMediaDuration(duration)
				.setWasDownloaded(true)
				.setMessage(file.getName())
				.setSender(mAppController.getNick())
				.build();

		msg.assignSequence();

		mAppController.sendChatMessage(msg);

		try {
			onCreatePrivateMessage(target, isGroup);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Compares canonical paths, so ".." and symlinks are resolved first. With a data dir
	 * "/data/user/0/pkg", "/data/user/0/pkg/files/a.jpg" matches, while "/data/user/0/pkg2/a.jpg"
	 * does not, because a separator is appended before the prefix test.
	 */
	private boolean isInsideAppDataDir(File file) {
		try {
			String dataDir = new File(getApplicationInfo().dataDir).getCanonicalPath();
			String filePath = file.getCanonicalPath();
			return filePath.equals(dataDir) || filePath.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			// A path that cannot be resolved counts as inside the data directory, so the callers
			// refuse it.
			return true;
		}
	}

	protected void updateLocation() {
		Log.d("LOCATIONLOG", "updateLocation()");

		if(!mAppController.isRegistered()) {
			Log.e("LOCATIONLOG", "updateLocation() -> NOT REGISTERED");
			return;
		}

		// Both coarse and fine location permissions are required; without them, sharing is turned
		// off and the stored location is set to 0,0.
		if(Permission.hasPermission(MyBaseActivity.this, "android.permission.ACCESS_COARSE_LOCATION") &&
				Permission.hasPermission(MyBaseActivity.this, "android.permission.ACCESS_FINE_LOCATION")) {

			// Each guard returns early: not sharing, a request already running, or the settings
			// saying no refresh is due.
			if(!mAppController.isSharingLocation()) {
				Log.e("LOCATIONLOG", "updateLocation() -> NOT SHARING LOCATION");
				return;
			}

			if(mAppController.isRequestingLocation()) {
				Log.e("LOCATIONLOG", "updateLocation() -> LOCATION ALREADY REQUESTED");
				return;
			}

			if (!mAppController.getAppSettings().needRequestLocation()) {
				Log.e("LOCATIONLOG", "updateLocation() -> LOCATION ALREADY UPDATED");
				return;
			}

			LocationManager locManager = mAppController.getLocationManager();

			String locationProvider;

			boolean isNetworkLocationEnable = false;
			boolean isGPSLocationEnable = false;

			try {
				isNetworkLocationEnable = locManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

				isGPSLocationEnable = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// The network provider is preferred when enabled; GPS is used only when the network
			// provider is off.
			if(isNetworkLocationEnable) {
				Log.d("LOCATIONLOG", "updateLocation() -> using NETWORK_PROVIDER");
				locationProvider = LocationManager.NETWORK_PROVIDER;
			}
			else if (isGPSLocationEnable){
				Log.d("LOCATIONLOG", "updateLocation() -> using GPS_PROVIDER");
				locationProvider = LocationManager.GPS_PROVIDER;
			}
			else {
				// With no provider enabled, sharing is turned off and the location set to 0,0; the
				// settings prompt is shown only for look-around screens and when the controller
				// reports system location as disabled.
				Log.e("LOCATIONLOG", "updateLocation() -> System location disabled");
				mAppController.getAppSettings().getUserInfo().setIsSharingLocation(false, true);
				mAppController.setLocation(0.0, 0.0);

				if (mOpenLookAround && !mAppController.hasSystemLocationEnabled()) {
					Log.v(TAG, "getLocation: NO LOCATION PROVIDER ENABLED");

					mAlertDialog = new AlertDialog.Builder(MyBaseActivity.this)
							.setTitle(getString (R.string.location_service_disabled))
							.setMessage(getString(R.string.location_service_disabled_message))
							.setPositiveButton(getString(R.string.enable), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivity(callGPSSettingIntent);
								}
							})
							.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									mAppController.getAppSettings().getUserInfo().setIsSharingLocation(false, true);
								}
							}).show();
				}

				return;
			}

			Location lastKnownLocation = locManager.getLastKnownLocation(locationProvider);

			// A cached fix is reused while it is younger than the update interval: taken at time
			// t, it is used until t + LOCATION_UPDATE_INTERVAL_MS, after which a fresh request is
			// made.
			if(lastKnownLocation != null && System.currentTimeMillis() < lastKnownLocation.getTime() + AppSettings.LOCATION_UPDATE_INTERVAL_MS) {
				Log.d("LOCATIONLOG", "updateLocation() -> using LastKnownLocation " + lastKnownLocation.getTime() + " - curTs: " + System.currentTimeMillis());
				mAppController.setLocation(lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
			} else {
				Log.d("LOCATIONLOG", "updateLocation() -> requesting location to system");
				// The flag is raised before the request, so while it stays true later calls stop
				// at the isRequestingLocation check instead of starting a second request.
				mAppController.setRequestingLocation(true);
				// A minimum time of 0 and distance of 0 ask for updates as often as the provider
				// delivers them, with the controller receiving them as the location listener.
				locManager.requestLocationUpdates(locationProvider, 0L, 0.0F, mAppController);
			}
		} else {
			mAppController.getAppSettings().getUserInfo().setIsSharingLocation(false, true);
			mAppController.setLocation(0.0, 0.0);
			Log.e("LOCATIONLOG", "updateLocation() -> NO PERMISSION");
		}
	}

    /**
     * Runs the permission helper with the given listener and permissions, the app's denial and
     * settings texts, a button to open settings, and PermissionActivity as the host screen.
     */
    protected void requestPermission(PermissionListener permissionlistener, String... apppermission) {

        new Permission(MyBaseActivity.this)
                .setPermissionListener(permissionlistener)
                .setPermissions(apppermission)
                .setGotoSettingButton(true)
                .setDeniedMessage(getResources().getString(R.string.permission_denied))
                .setRationaleConfirmText(getResources().getString(R.string.permission_confirm_button_text))
                .setDeniedCloseButtonText(getResources().getString(R.string.permission_close_button_text))
                .setSettingMsgButton(getResources().getString(R.string.permission_setting_button_text))
                .setActivityClass(PermissionActivity.class)
                .check();
    }

	protected void checkPushToken(){
		Logger.log("FIREBASELOG", "checkPushToken");
		FirebaseMessaging.getInstance().setAutoInitEnabled(true);
		// Registering the listener with this activity scopes it to the activity, so the Tasks API
		// drops it when the activity stops and no callback arrives after that.
		FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(MyBaseActivity.this, new OnSuccessListener<InstanceIdResult>() {
			@Override
			public void onSuccess(InstanceIdResult instanceIdResult) {

				final String updatedToken = instanceIdResult.getToken();
				Logger.log("FIREBASELOG", "getInstanceId: token from FCM: " + updatedToken);

				ResponseListener _pushTokenResponse = new ResponseListener() {
					@Override
					public void onSuccess(Object _response, NotificationType _type) throws JSONException {
						mAppController.getAppSettings().setPushToken(updatedToken);
						Logger.log(TAG, _response.toString());
					}

					@Override
					public void onError(ResponseError _error, Object _values, NotificationType _type) {
						AppController.getInstance().parseServicesErrorMessages(_error, _type, (String) null);
					}
				};

				// The token is sent only for a registered user and only when it differs, ignoring
				// case, from the stored one.
				if(AppController.getInstance().isRegistered()) {

					Logger.log("FIREBASELOG", "getInstanceId: token in DB : " + mAppController.getAppSettings().getPushToken());

					// The stored token is updated only in the success callback, so after a server
					// error it still differs and the next call sends it again.
					if(!updatedToken.equalsIgnoreCase(mAppController.getAppSettings().getPushToken())) {

						mAppController.getMyServicesController().setToken(updatedToken, _pushTokenResponse);
						Logger.log("FIREBASELOG", "setToken: " + updatedToken);
					}
				}
			}
		});
	}

	public boolean isActivityFinishing() {

		// isDestroyed exists only from API 17, so older versions rely on isFinishing alone.
		if(isFinishing())
			return true;
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())
			return true;

		return false;
	}
}
