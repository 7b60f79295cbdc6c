/*
 * Drives the on-screen call for a chat channel, working through the shared ChatController in
 * controller. onCreate binds the views, sensors, handlers and click listeners. The first onResume
 * reads the launch extras, joins the channel and lays out either the audio or the video controls;
 * every resume turns audio receive back on and checks whether controller.username has moved away
 * from savedChannel. updateCallerInfo fills the name and avatar from the participants or from
 * controller state, then posts an ongoing notification. hangUp, onDestroy and a channel switch all
 * pass through cleanupCall, which the callEnded flag lets run only once and whose switchingChannel
 * and channelSwitchPending flags decide between resetting the controller and requesting a new
 * channel. Many of the overridden callbacks are empty or return fixed values.
 */
package tv.ip.my.activities;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.analytics.data.BuilderAppender;
import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ClientListener;
import tv.ip.my.controller.SettingsStore;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.chat.fragments.AudienceListFragment;
import tv.ip.my.chat.fragments.MediaFragment;
import tv.ip.my.chat.fragments.VideoChannelFragment;
import tv.ip.my.livedata.EventBus;
import tv.ip.my.model.Chat;
import tv.ip.my.model.ChatItem;
import tv.ip.my.model.ChatListener;
import tv.ip.my.model.Contact;
import tv.ip.my.util.AnalyticsTracker;
import tv.ip.my.util.AppImageView;
import tv.ip.myheart.MyHeartTransmissor;

/**
 * Registers itself as the proximity sensor listener in startProximitySensor and removes itself in
 * stopProximitySensor.
 */
public class CallActivity extends BaseActivity implements SensorEventListener, MyActivityController {

    /** Set once the call has been started on the engine (CallActivityRunnable mode 1). */
    public boolean isRemoteActive = false;
    /**
     * Mirrors the camera view: onVideoStarted sets it and shows the view, and onVideoStopped
     * clears it and hides the view.
     */
    public boolean videoEnabled = false;

    /**
     * Looping tone made by startRingtone. It is null until the first tone is created, and
     * releasePlayerAndExit sets it back to null after releasing.
     */
    public MediaPlayer ringtonePlayer;
    /**
     * Set in onCreate. cleanupCall subtracts it from the current time and logs the difference in
     * whole seconds.
     */
    public long callStartTime;
    /**
     * Reported as member_count in the analytics bundle that cleanupCall logs.
     */
    public int memberCount = 0;

    /**
     * Filled in onCreate. startProximitySensor registers proximitySensor and acquires
     * screenWakeLock, stopProximitySensor undoes both, and cleanupCall then drops the lock
     * reference.
     */
    public SensorManager sensorManager;
    public Sensor proximitySensor;
    public PowerManager powerManager;
    public PowerManager.WakeLock screenWakeLock;

    public AppImageView avatarView;
    /**
     * nickText holds the caller or group name. showCallNotification copies its current text into
     * the notification, so the text must be set before that call.
     */
    public TextView nickText, statusText, labelText;

    public View conferenceView;
    public View topView;
    public View videoContentFrame;
    public View cameraView;
    public View audioCallButtons;
    public View videoCallButtons;
    public View buttonsView;
    public View audioCallMargin;

    public Chronometer callTimer;
    /**
     * isGroupCall and isMyGroupCall come from the first onResume's extras. isGroupCall makes
     * updateCallerInfo use the group placeholder and the group avatar.
     */
    public boolean isMyGroupCall = false;
    public boolean isGroupCall = false;
    /**
     * inConference selects the participant-list branch of updateCallerInfo. Without it,
     * callStarted must be set for any name or avatar to change.
     */
    public boolean inConference = false;
    public boolean callStarted = false;
    /**
     * reloadContent hides the controls when this is true and shows them otherwise.
     */
    public boolean controlsVisible;
    public boolean audioMuted;

    public VideoChannelFragment videoFragment;
    /**
     * onResume and onNewIntent compare controller.username with this value, ignoring case. A
     * different name starts a channel switch; while this value is null, no switch happens.
     */
    public String savedChannel;
    /**
     * Built on the first onResume. hideControls and cleanupCall remove it from mainHandler so that
     * a queued run does not fire later.
     */
    public CallActivityRunnable hideRunnable;
    /**
     * Both are created in onCreate. stopRingtone checks each one for null before removing its
     * runnable.
     */
    public Handler ringTimeoutHandler;
    public Handler hangupHandler;

    /**
     * Fetched lazily in onResume and cleanupCall. showCallNotification posts nothing while it is
     * still null.
     */
    public NotificationManager notificationManager = null;

    /**
     * Set by setCallback and cleared back to null by clearList.
     */
    public UserListListener listener;
    public androidx.activity.result.ActivityResultLauncher resultLauncher;

    /**
     * These handlers are tied to the looper of the thread that constructs the activity, which for
     * an Android activity is the main thread.
     */
    public final Handler mainHandler = new Handler(Looper.myLooper());
    /**
     * switchingChannel makes cleanupCall request the new channel instead of resetting controller
     * state. channelSwitchPending makes cleanupCall skip its own conversation reset, because the
     * switch has already done one.
     */
    public boolean switchingChannel = false;
    public boolean channelSwitchPending = false;
    /**
     * Set at the very end of cleanupCall. Once it is true, later cleanupCall calls return at once,
     * and isCallActive and isFinishingCall report the call as over.
     */
    public boolean callEnded = false;

    /**
     * Synchronized wrappers, so each single call locks its list. participants is read in
     * updateCallerInfo as a list of Contact entries.
     */
    public final List callers = Collections.synchronizedList(new ArrayList<>());
    public final List participants = Collections.synchronizedList(new ArrayList<>());
    public final List pendingInvites = Collections.synchronizedList(new ArrayList<>());
    /**
     * Guards the one-time setup in onResume, so returning from the background does not join the
     * channel or add the video fragment again.
     */
    public boolean resumedOnce = false;

    /**
     * Rebuilt from scratch on each showCallNotification. notificationShown turns true at the start
     * of that method, even if building the notification then fails.
     */
    public androidx.core.app.NotificationCompat.Builder notificationBuilder;
    public boolean notificationShown = false;

    public ImageButton speakerButton;
    public ImageButton bluetoothButton;
    public ImageButton bluetoothVideoButton;

    /**
     * autoHideRunnable is removed from autoHideHandler in cleanupCall and hangUp. retryRunnable is
     * what retryConnection queues on retryHandler.
     */
    public final Handler autoHideHandler = new Handler(Looper.myLooper());
    public final CallActivityRunnable autoHideRunnable = new CallActivityRunnable(this, 1);
    public final Handler retryHandler = new Handler(Looper.myLooper());
    public final CallActivityRunnable retryRunnable = new CallActivityRunnable(this, 3);
    /**
     * ringTimeoutRunnable runs 60 s after startRingtone unless stopRingtone removes it first.
     * stopRingtone also removes ringStopRunnable from hangupHandler.
     */
    public final CallActivityRunnable ringStopRunnable = new CallActivityRunnable(this, 4);
    public final CallActivityRunnable ringTimeoutRunnable = new CallActivityRunnable(this, 5);
    public final com.google.firebase.crashlytics.internal.common.j stateCallback = new com.google.firebase.crashlytics.internal.common.j(8,
            this);
    public final com.google.firebase.messaging.AppCallback messageCallback = new com.google.firebase.messaging.AppCallback(8, this);

    /**
     * Stops, resets and releases the tone, then always hangs up, even when there is no player or
     * one of the player calls throws. A throw skips the remaining player steps and leaves the
     * field set.
     */
    public static void releasePlayerAndExit(CallActivity callActivity) {
        MediaPlayer ringPlayer = callActivity.ringtonePlayer;
        if (ringPlayer != null) {
            try {
                ringPlayer.stop();
                callActivity.ringtonePlayer.reset();
                callActivity.ringtonePlayer.release();
                callActivity.ringtonePlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        callActivity.hangUp();
    }

    /**
     * Keeps the selected state and the color filter in step: selected sets filter color 0, and
     * unselected clears the filter by passing null.
     */
    public static void setButtonSelected(CallActivity activity, final ImageButton button, final boolean selected) {
        if (selected) {
            button.setSelected(true);
            button.setColorFilter(0);
        }
        else {
            button.setSelected(false);
            button.setColorFilter(null);
        }
    }

    /**
     * Loads resId for the selected state and alternativeResId otherwise, through ContextCompat
     * with the activity as context.
     */
    public static void setButtonIcon(CallActivity activity, final ImageButton button, final boolean selected, final int resId, final int alternativeResId) {
        final Drawable image;
        if (selected) {
            image = androidx.core.content.ContextCompat.getDrawable(activity, resId);
        } else {
            image = androidx.core.content.ContextCompat.getDrawable(activity, alternativeResId);
        }
        button.setImageDrawable(image);
    }

    /**
     * Compares ids after lowercasing both, so "Ann" matches "ann". Only the first match is
     * removed, and the break right after the remove stops the index loop before entries shift. An
     * empty list or a missing id leaves the list unchanged.
     */
    public static void removeContact(CallActivity activity, String contactId, List contacts) {
        for (int i = 0; i < contacts.size(); i++) {
            if (((Contact) contacts.get(i)).id.toLowerCase().equals(contactId.toLowerCase())) {
                contacts.remove(i);
                break;
            }
        }
    }

    /**
     * Chooses what the header shows from one of three sources: the participant list while
     * inConference; the controller's command queue or channel prefix for a started one-to-one
     * call; or the stored group for a started group call. In each case a missing or empty stored
     * user name falls back to the raw id, and read-only settings draw initials instead of loading
     * the avatar URL.
     */
    public static void updateCallerInfo(CallActivity callActivity) {
        String groupId = null;
        String names = "";
        if (callActivity.inConference) {
            List<Contact> newParticipants = callActivity.participants;
            // With exactly one participant, that id is shown as it is, with no check against the
            // local nick, and the other video tiles are hidden.
            if (newParticipants.size() == 1) {
                String id = newParticipants.get(0).id;
                String userName = ChatDatabase.instance.getUserName(id);
                if (userName == null || userName.isEmpty()) {
                    callActivity.nickText.setText(id);
                } else {
                    callActivity.nickText.setText(userName);
                }
                if (callActivity.controller.settings.isReadOnly()) {
                    callActivity.avatarView.setInitialsImage(id, userName);
                } else {
                    callActivity.avatarView.setImageStringUri(callActivity.controller.settings.getUserAvatarUrl(id));
                }
                VideoChannelFragment videoChannelFragment = callActivity.videoFragment;
                if (videoChannelFragment != null) {
                    videoChannelFragment.setOthersHidden(0L, true);
                }
            } else {
                // Collects every participant whose id differs from the local nick, ignoring case.
                // other ends up as the last such participant, or null if there is none.
                ArrayList<String> withoutMe = new ArrayList<>();
                Contact other = null;
                for (Contact participant : newParticipants) {
                    String id2 = participant.id;
                    if (id2.equalsIgnoreCase(callActivity.controller.getOwnNick())) {
                        continue;
                    }
                    withoutMe.add(id2);
                    other = participant;
                }
                // Each name is followed by ", ", so Ann and Bo give "Ann, Bo, ". When there is no
                // other participant, names stays empty and is used as it is.
                for (String participant2 : withoutMe) {
                    String userName2 = ChatDatabase.instance.getUserName(participant2);
                    if (userName2 == null || userName2.isEmpty()) {
                        names = names.concat(participant2);
                    } else {
                        names = names.concat(userName2);
                    }
                    names = names.concat(", ");
                }
                // Drop the trailing ", "
                String nickText = withoutMe.isEmpty() ? names : BuilderAppender.trimEnd(names, 2, 0);
                callActivity.nickText.setText(nickText);
                if (withoutMe.isEmpty()) {
                    // No participant besides the local one, so the avatar is left as it is.
                } else if (callActivity.controller.settings.isReadOnly()) {
                    // withoutMe.get(0) supplies the avatar.
                    callActivity.avatarView.setInitialsImage(withoutMe.get(0), (String) null);
                } else {
                    callActivity.avatarView.setImageStringUri(callActivity.controller.settings.getUserAvatarUrl(withoutMe.get(0)));
                }
                if (callActivity.videoFragment != null) {
                    // Exactly two participants with someone else among them counts as one-to-one:
                    // that person's createdAt is passed and the tile is not hidden. Any other case
                    // hides the tiles with 0.
                    if (newParticipants.size() == 2 && other != null) {
                        callActivity.videoFragment.setOthersHidden(other.createdAt, false);
                    } else {
                        callActivity.videoFragment.setOthersHidden(0L, true);
                    }
                }
            }
            // Group calls override the avatar, first with the placeholder and then with the group
            // avatar when the channel yields a group id. A channel without the suffix leaves
            // groupId null, so only the placeholder shows.
            if (callActivity.isGroupCall) {
                callActivity.avatarView.setPlaceholderId(R.drawable.ic_avatar_group_120dp);
                ChatController chatController = callActivity.controller;
                String channel = chatController.username;
                if (channel != null) {
                    try {
                        // Group channels end with "-k"; the group id is the name without that suffix
                        if (channel.endsWith("-k")) {
                            groupId = BuilderAppender.trimEnd(chatController.username, 2, 0);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (groupId != null) {
                    callActivity.avatarView.setImageStringUri(SettingsStore.getGroupAvatarUrl(groupId));
                }
            }
        } else if (callActivity.callStarted) {
            if (!callActivity.isGroupCall) {
                // For camera streams the command queue decides. One entry shows the firstKey user,
                // several entries show all keys joined, and a null or empty queue changes nothing.
                if (callActivity.controller.isCameraStream()) {
                    final ArrayList commandQueue = callActivity.controller.commandQueue;

                    if (commandQueue != null && commandQueue.size() == 1) {
                        String firstKey = callActivity.controller.firstKey();
                        String userName3 = ChatDatabase.instance.getUserName(firstKey);
                        if (userName3 == null || userName3.isEmpty()) {
                            callActivity.nickText.setText(firstKey);
                        } else {
                            callActivity.nickText.setText(userName3);
                        }
                        if (!callActivity.controller.settings.isReadOnly()) {
                            callActivity.avatarView.setImageStringUri(callActivity.controller.settings.getUserAvatarUrl(firstKey));
                        } else {
                            callActivity.avatarView.setInitialsImage(firstKey, userName3);
                        }
                    } else {
                        ArrayList cmdQueue = callActivity.controller.commandQueue;
                        if (cmdQueue != null && cmdQueue.size() > 1) {
                            // Names are joined with ", " in queue order. The avatar uses only
                            // firstKey, and in read-only mode the initials are drawn without a
                            // user name.
                            for (String firstKey3 : (ArrayList<String>) callActivity.controller.commandQueue) {
                                String userName4 = ChatDatabase.instance.getUserName(firstKey3);
                                if (userName4 == null || userName4.isEmpty()) {
                                    names = names.concat(firstKey3);
                                } else {
                                    names = names.concat(userName4);
                                }
                                names = names.concat(", ");
                            }
                            String title = BuilderAppender.trimEnd(names, 2, 0);
                            callActivity.nickText.setText(title);
                            if (!callActivity.controller.settings.isReadOnly()) {
                                AppImageView appImageView = callActivity.avatarView;
                                ChatController chatController3 = callActivity.controller;
                                appImageView.setImageStringUri(chatController3.settings.getUserAvatarUrl(chatController3.firstKey()));
                            } else {
                                callActivity.avatarView.setInitialsImage(callActivity.controller.firstKey(), (String) null);
                            }
                        }
                    }
                } else {
                    // Other one-to-one calls name the peer by the channel prefix. A null prefix
                    // leaves the header untouched.
                    String channelPrefix = callActivity.controller.getChannelPrefix();
                    if (channelPrefix != null) {
                        String userName5 = ChatDatabase.instance.getUserName(channelPrefix);
                        if (userName5 == null || userName5.isEmpty()) {
                            callActivity.nickText.setText(channelPrefix);
                        } else {
                            callActivity.nickText.setText(userName5);
                        }
                        if (!callActivity.controller.settings.isReadOnly()) {
                            callActivity.avatarView.setImageStringUri(callActivity.controller.settings.getUserAvatarUrl(channelPrefix));
                        } else {
                            callActivity.avatarView.setInitialsImage(channelPrefix, userName5);
                        }
                    }
                }
            } else {
                // Started group calls also take their title from the stored group's chatName. The
                // title stays as it was when the database has no such group.
                callActivity.avatarView.setPlaceholderId(R.drawable.ic_avatar_group_120dp);
                ChatController chatController4 = callActivity.controller;
                String channel = chatController4.username;
                if (channel != null) {
                    try {
                        if (channel.endsWith("-k")) {
                            groupId = BuilderAppender.trimEnd(chatController4.username, 2, 0);
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
                if (groupId != null) {
                    Chat groupById = ChatDatabase.instance.getGroupById(groupId);
                    if (groupById != null) {
                        callActivity.nickText.setText(groupById.chatName);
                    }
                    callActivity.avatarView.setImageStringUri(SettingsStore.getGroupAvatarUrl(groupId));
                }
            }
        }
        // Runs after every branch, including those that changed nothing, so the notification
        // always carries the current nickText.
        callActivity.showCallNotification();
    }

    /**
     * Video calls remove the camera fragment of the main views before the streams are refreshed and
     * audio is unmuted.
     */
    public static void refreshCallState(CallActivity callActivity) {
        if (!callActivity.controller.audioCall) {
            // A null or empty list skips the loop, and null entries are passed over.
            ArrayList actions = callActivity.actionList;
            if (actions != null && !actions.isEmpty()) {
                Iterator it = actions.iterator();
                while (it.hasNext()) {
                    MyMainView action = (MyMainView) it.next();
                    if (action != null) {
                        action.removeCameraFragment();
                    }
                }
            }
        }
        callActivity.controller.refreshStreams();

        callActivity.controller.unmuteAudio();
    }

    /**
     * runOnUiThread runs the mode 2 runnable at once when called on the UI thread and queues it
     * otherwise.
     */
    public static void scheduleUiRefresh(CallActivity callActivity) {
        callActivity.runOnUiThread(new CallActivityRunnable(callActivity, 2));
    }

    /**
     * Slides buttonsView down and topView up, each by its own height, over 250 ms. A 180 px bar
     * ends with translationY 180, fully past its screen edge.
     */
    public final void hideControls() {
        buttonsView.clearAnimation();
        topView.clearAnimation();
        View view = buttonsView;
        buttonsView.animate().translationY(view.getHeight()).setDuration(250L).setListener(new CallAnimatorListener(this, 0));
        View view2 = topView;
        topView.animate().translationY(-view2.getHeight()).setDuration(250L).setListener(new CallAnimatorListener(this, 1));
        ArrayList actions = actionList;
        if (actions != null && !actions.isEmpty()) {
            Iterator it = actions.iterator();
            while (it.hasNext()) {
                MyMainView action = (MyMainView) it.next();
                if (action != null) {
                    action.stopCameraCall();
                }
            }
        }
        // Drops any queued hideRunnable so it cannot fire again on controls that are already
        // hiding.
        mainHandler.removeCallbacks(hideRunnable);
    }

    /**
     * Connects to controller.username with a secret taken in this order: the saved last_password
     * preference, else controller.getDeviceId(), else an empty string. A stored literal "null"
     * counts as missing. Only a saved preference value is written back through saveDeviceId. With
     * no username, nothing happens.
     */
    public final void joinChannel() {
        if (controller.username != null) {
            String savedDeviceId = getSharedPreferences("MyIPTVPrefsFile", MODE_PRIVATE).getString("last_password", null);
            if (savedDeviceId == null || savedDeviceId.equalsIgnoreCase("null")) {
                if (controller.getDeviceId() != null) {
                    controller.connectChannel(controller.username, controller.getDeviceId(), true);
                    return;
                }
                controller.connectChannel(controller.username, "", true);
                return;
            }
            controller.connectChannel(controller.username, savedDeviceId, true);
            controller.saveDeviceId(savedDeviceId);
        }
    }

    /**
     * Makes both bars visible before animating them back to translationY 0; a view left invisible
     * would animate unseen. The buttons' end listener receives a 5000 ms value, and each main
     * view's animatePipShift gets the same 250 ms as the slide.
     */
    public final void showControls() {
        buttonsView.setVisibility(View.VISIBLE);
        topView.setVisibility(View.VISIBLE);
        buttonsView.clearAnimation();
        topView.clearAnimation();
        buttonsView.animate().translationY(0.0f).setDuration(250L).setListener(new AnimationEndHandler(this, 5000L, 2));
        topView.animate().translationY(0.0f).setDuration(250L).setListener(new CallAnimatorListener(this, 2));
        ArrayList actions = actionList;
        if (actions != null && !actions.isEmpty()) {
            Iterator it = actions.iterator();
            while (it.hasNext()) {
                MyMainView action = (MyMainView) it.next();
                if (action != null) {
                    action.animatePipShift(250);
                }
            }
        }
    }

    /**
     * Builds an ongoing, low-priority notification with id 3. Tapping it opens the app's launch
     * activity, and its exit action sends the "close" intent back to this activity. Any exception
     * is caught, and then nothing is posted.
     */
    public final void showCallNotification() {
        try {
            boolean audioCall = true;
            notificationShown = true;
            int pendingIntentFlags;
            // FLAG_MUTABLE on Android 12 and later
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                pendingIntentFlags = PendingIntent.FLAG_MUTABLE;
            } else {
                pendingIntentFlags = 0;
            }
            Intent launchIntentForPackage = getPackageManager().getLaunchIntentForPackage("tv.ip.box");
            // Both PendingIntents use request code 10, but their intents differ in target and
            // action, so the system keeps them as separate entries.
            PendingIntent homeIntent = PendingIntent.getActivity(this, 10, launchIntentForPackage, pendingIntentFlags);
            // The running CallActivity gets the "close" intent through onNewIntent rather than a new instance
            // being made.
            Intent intent = new Intent(this, CallActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // onNewIntent matches this action string to hang up.
            intent.setAction("close");

            PendingIntent closeAppIntent = PendingIntent.getActivity(this, 10, intent, pendingIntentFlags);
            // Header text as it is at this moment; later changes appear only after another call of
            // this method.
            String format = String.format("%s", nickText.getText().toString());

            notificationBuilder = new androidx.core.app.NotificationCompat.Builder(this, "inside_channel_notification_channel");
            androidx.core.app.NotificationCompat.BigTextStyle wearableExtender = new androidx.core.app.NotificationCompat.BigTextStyle();
            wearableExtender.setBigContentTitle(String.format("%s", getString(R.string.in_channel)));

            wearableExtender.bigText(format);
            wearableExtender.setSummaryText(format);
            androidx.core.app.NotificationCompat.Builder notificationBuilder = this.notificationBuilder;
            notificationBuilder.setSmallIcon(R.drawable.ic_logo_white_36dp);
            notificationBuilder.setColor(androidx.core.content.ContextCompat.getColor(this, R.color.listTitleColor));
            notificationBuilder.setCategory("service");
            notificationBuilder.setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PUBLIC);
            notificationBuilder.setPriority(androidx.core.app.NotificationCompat.PRIORITY_LOW);
            // The shown time comes from the controller's uptime value rather than from the current
            // clock.
            notificationBuilder.setWhen(ChatController.instance.getUptime());
            androidx.core.app.NotificationCompat.Builder notificationBuilder3 = this.notificationBuilder;
            notificationBuilder3.setContentIntent(homeIntent);
            notificationBuilder3.setTicker(format);
            notificationBuilder3.setContentText(format);
            this.notificationBuilder.setStyle(wearableExtender);
            this.notificationBuilder.setOngoing(true);
            this.notificationBuilder.addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.menu_exit_call), closeAppIntent);

            // The title reads audio_call_label unless the controller reports a non-audio call.
            if (!controller.audioCall) {
                audioCall = false;
            }
            int titleRes = audioCall ? R.string.audio_call_label : R.string.video_call_label;

            this.notificationBuilder.setContentTitle(String.format("%s", getText(titleRes)));
            NotificationManager notificationManager = this.notificationManager;
            if (notificationManager != null) {
                // cleanupCall later cancels or replaces this same id 3, and each call here updates
                // that one notification instead of adding another.
                notificationManager.notify(3, this.notificationBuilder.build());
            }
        }
        catch (Exception e) {
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * True only when the video fragment and its camera fragment both exist and that fragment
     * reports sharing. A call without a video fragment gives false.
     */
    @Override
    public final boolean hasPendingRequest() {
        VideoChannelFragment videoChannelFragment = this.videoFragment;
        boolean pending = false;
        if (videoChannelFragment != null) {
            MediaFragment captureFragment = videoChannelFragment.cameraFragment;
            if (captureFragment != null) {
                pending = captureFragment.isSharing();
            }
        }
        return pending;
    }

    /**
     * Reads the launch extras only on the first resume. Every resume, the first included, then
     * sets callState, restores audio and checks whether the channel has changed from savedChannel.
     */
    @Override
    public final void onResume() {
        // On the first run, missing extras hang up at once. Otherwise the extras set the group
        // flags and the channel before joinChannel uses that channel.
        if (!resumedOnce) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                String channel = extras.getString("EXTRA_CHANNEL");
                this.isGroupCall = extras.getBoolean("EXTRA_GROUP_CALL", false);
                this.isMyGroupCall = extras.getBoolean("EXTRA_MY_GROUP_CALL", false);
                this.controller.setChannel(channel);
                this.joinChannel();
            }
            else {
                this.hangUp();
            }
            if (this.notificationManager == null) {
                this.notificationManager = (NotificationManager)this.getSystemService("notification");
            }
            // On API 26 and later, notifications posted to a channel id appear only once that
            // channel exists. The id here matches the one showCallNotification builds with, and
            // creating it again only updates it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel notificationChannel = new NotificationChannel("inside_channel_notification_channel", this.getString(R.string.inside_channel_notification_channel), NotificationManager.IMPORTANCE_LOW);
                NotificationManager notificationManager = this.notificationManager;
                if (notificationManager != null) {
                    notificationManager.createNotificationChannel(notificationChannel);
                }
            }
            // Starts in the ringing look: the avatar is shown, and the video frame and camera view
            // are hidden.
            this.statusText.setText(R.string.outgoing_call_ringing);
            this.avatarView.setVisibility(View.VISIBLE);
            this.videoContentFrame.setVisibility(View.GONE);
            this.cameraView.setVisibility(View.GONE);
            this.audioCallMargin.setVisibility(View.VISIBLE);
            if (this.controller.audioCall) {
                this.audioCallButtons.setVisibility(View.VISIBLE);
                this.videoCallButtons.setVisibility(View.GONE);
                this.labelText.setText(R.string.audio_call_label);
            }
            else {
                // An existing videoFragment is reused. Either way it is added into
                // video_content_frame, and the video button row replaces the audio one.
                if (this.videoFragment == null) {
                    this.videoFragment = new VideoChannelFragment();
                }
                androidx.fragment.app.FragmentManager supportFragmentManager = this.getSupportFragmentManager();
                androidx.fragment.app.FragmentTransaction transactionCompat = supportFragmentManager.beginTransaction();
                transactionCompat.add(R.id.video_content_frame, this.videoFragment, null);
                transactionCompat.commit();
                this.audioCallButtons.setVisibility(View.GONE);
                this.videoCallButtons.setVisibility(View.VISIBLE);
                this.labelText.setText(R.string.video_call_label);
                this.videoContentFrame.setVisibility(View.VISIBLE);
            }
            this.resumedOnce = true;
            this.hideRunnable = new CallActivityRunnable(this, 0);
        }
        this.controller.callState = 5;
        super.onResume();
        this.controller.setAudioReceive(true);
        this.controller.restoreAudio();
        String currentChannel = this.controller.username;
        if (currentChannel != null) {
            String savedChannel = this.savedChannel;
            if (savedChannel != null && !currentChannel.equalsIgnoreCase(savedChannel)) {
                // A switch sets switchingChannel before cleanupCall, so cleanup posts
                // REQUEST_ENTER_CHANNEL instead of resetting the controller. It also sets
                // channelSwitchPending, so cleanup skips a second conversation reset.
                this.switchingChannel = true;
                this.controller.resetConversation(true, false);
                this.channelSwitchPending = true;
                ChatController.clearAppClosed(this);
                this.cleanupCall();
            }
        }
    }

    /**
     * Extras replace the channel and may start a switch, which returns before the action is looked
     * at. Otherwise the "close" action, sent by the notification's exit button, hangs up.
     */
    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String channel = bundle.getString("EXTRA_CHANNEL");
            this.controller.setChannel(channel);
            boolean insideChannel = bundle.getBoolean("EXTRA_INSIDE_CHANNEL", false);
            String currentChannel = this.controller.username;
            if (currentChannel != null) {
                String savedChannel = this.savedChannel;
                if (savedChannel != null && !currentChannel.equalsIgnoreCase(savedChannel)) {
                    this.switchingChannel = true;
                    // Unlike onResume, this path passes the EXTRA_INSIDE_CHANNEL flag on to
                    // resetConversation and does not call clearAppClosed.
                    this.controller.resetConversation(true, insideChannel);
                    this.channelSwitchPending = true;
                    this.cleanupCall();
                    return;
                }
            }
        }
        String intent_action = intent.getAction();
        intent.getBooleanExtra("FORCE", false);
        if (intent_action ==  null) {
            return;
        }
        if ( intent_action.equals("close")) {
            this.hangUp();
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        // 8 is the proximity sensor
        if (sensorEvent.sensor.getType() == 8) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            ((ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0).getRootView();
            float floatValue = sensorEvent.values[0];
            float maximumRange = sensorEvent.sensor.getMaximumRange();
        }
    }

    @Override
    public final void showToast(String toast) {
    }

    @Override
    public final void hideKeyboard() {
    }

    @Override
    public final void showError() {
    }

    @Override
    public final boolean isPlaying() {
        return false;
    }

    @Override
    public final boolean isConnected() {
        return false;
    }

    @Override
    public final void setLoading(boolean muted) {
    }

    /**
     * Counts as ready while buttonsView is visible; showControls sets it visible.
     */
    @Override
    public final boolean isReady() {
        return this.buttonsView.getVisibility() == View.VISIBLE;
    }

    @Override
    public final void pause() {
    }

    @Override
    public final void notifyUpdate() {
    }

    @Override
    public final void hideProgress() {
    }

    @Override
    public final String getSessionId() {
        return "";
    }

    @Override
    public final String getNickname() {
        return "";
    }

    @Override
    public final void updateHeader() {
    }

    @Override
    public final void showMessage(String message, boolean flag) {
    }

    @Override
    public final void openUrl(String subtitle) {
    }

    @Override
    public final void showDetails(ChatItem item) {
    }

    @Override
    public final int getSelectedIndex() {
        return 2;
    }

    @Override
    public final int getCount() {
        return 0;
    }

    @Override
    public final void scrollToTop() {
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void clearSession() {
    }

    @Override
    public final void setAnimated(boolean animated) {
    }

    @Override
    public final void setFullscreen(boolean fullscreen) {
    }

    /**
     * Toggles the controls, choosing the direction by controlsVisible.
     */
    @Override
    public final void reloadContent() {
        if (controlsVisible) {
            hideControls();
            return;
        }
        showControls();
    }

    @Override
    public final androidx.core.content.res.ApiCallback getTypefaceCallback() {
        return null;
    }

    @Override
    public final void addListener(MatchListCallback tabCallback) {
    }

    @Override
    public final void loadNextPage() {
    }

    /**
     * Unmutes and restarts transmission, then clears any queued retry so that at most one stays
     * pending. If controller.hasEntry is false for the own nick, retryRunnable is queued again 5 s
     * later.
     */
    public final void retryConnection() {
        this.controller.unmuteAudio();
        this.controller.startTransmission();
        this.retryHandler.removeCallbacks(this.retryRunnable);
        ChatController chatController = this.controller;
        String currentServer = chatController.getOwnNick();
        if (!chatController.hasEntry(currentServer, false)) {
            this.retryHandler.postDelayed(this.retryRunnable, 5000L);
        }
    }

    /**
     * super.onDestroy runs first. cleanupCall then does nothing if hangUp already ran it. With the
     * close_app preference set, the launcher activity is started with CLEAR_TOP and the controller
     * is shut down.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        cleanupCall();
        boolean badges = this.getSharedPreferences("MyIPTVPrefsFile", MODE_PRIVATE).getBoolean("close_app", false);
        if (badges) {
            Intent intent = new Intent(this, MyInitActivity.class);
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.setAction("android.intent.action.MAIN");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            controller.shutdown(true);
        }
    }

    @Override
    public final void finishScreen() {
    }

    @Override
    public final ClientListener createControllerListener() {
        return new CallbackDispatcher(this, this, 2);
    }

    @Override
    public final void refreshView() {
    }

    @Override
    public final void setCallback(UserListListener callback) {
        listener = callback;
    }

    @Override
    public final void clearList() {
        listener = null;
    }

    /**
     * Returns the current channel name, the same value as getChannelName.
     */
    @Override
    public final String getLanguage() {
        return controller.username;
    }

    /**
     * Tears the call down once. It restores the normal window flags, logs the call to analytics,
     * stops the timers, tone and proximity handling, updates notification 3, restores controller
     * audio, and then resets or switches. callEnded is set only at the end, so an exception midway
     * leaves it false and a later call runs the whole sequence again.
     */
    public final void cleanupCall() {
        if (callEnded) {
            return;
        }
        // Clears show-when-locked, turn-screen-on, keep-screen-on and dismiss-keyguard
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Integer division gives whole seconds: 61,999 ms after callStartTime logs a duration of
        // 61.
        long callDuration = System.currentTimeMillis() - callStartTime;
        AnalyticsTracker analytics = controller.getAnalytics();
        Bundle eventData = new Bundle();
        eventData.putString("channel", controller.username);
        eventData.putLong("duration", callDuration / 1000L);
        eventData.putLong("member_count", memberCount);
        analytics.logEvent(4, eventData);
        autoHideHandler.removeCallbacks(autoHideRunnable);
        stopRingtone();
        try {
            callTimer.stop();
        } catch (Exception ignored) {
        }
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getSystemService("notification");
        }
        try {
            // Below API 26 the notification is removed. From API 26 on it is replaced under the
            // same id by ChatController.buildMainNotification. Failures here are ignored so
            // cleanup goes on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                notificationManager.cancel(3);
            } else {
              Notification notification = ChatController.buildMainNotification(this);
              notificationManager.notify(3, notification);
            }
        } catch (Exception ignored) {
        }
        stopProximitySensor();
        screenWakeLock = null;
        mainHandler.removeCallbacks(hideRunnable);
        controller.unmuteAudio();
        controller.restoreCallMode();
        controller.isAudioRxOn = false;
        // A pending switch has already reset the conversation. Otherwise camera streams clear it,
        // and other calls reset it, passing switchingChannel.
        if (!channelSwitchPending) {
            if (controller.isCameraStream()) {
                controller.clearConversation();
            } else {
                controller.resetConversation(switchingChannel, false);
            }
        }
        // Without a switch, the controller state is reset. With one, audioCall is cleared and
        // REQUEST_ENTER_CHANNEL is posted on EventBus with the new channel name in EXTRA_CHANNEL.
        if (!switchingChannel) {
            controller.resetState();
        } else {
            controller.audioCall = false;
            Bundle extras = new Bundle();
            extras.putString("EXTRA_CHANNEL", controller.username);
            EventBus.post("REQUEST_ENTER_CHANNEL", extras);
        }
        controller.stopAudioRoute();
        callEnded = true;
    }

    @Override
    public final void showItem(ChatListener chatListener) {
    }

    @Override
    public final void clearCache() {
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final void restartTimer() {
    }

    @Override
    public final void setStatus(int mode, boolean on) {
    }

    @Override
    public final void seekTo(long position) {
    }

    @Override
    public final boolean isVisible() {
        return false;
    }

    @Override
    public final void setOnResultListener(ListenerMarker animation) {
    }

    @Override
    public final void setKeepScreenOn(boolean keepOn) {
    }

    @Override
    public final void toggleMute() {
    }

    @Override
    public final void stopTimer() {
    }

    @Override
    public final void startPolling() {
    }

    @Override
    public final void dismissDialogs() {
    }

    @Override
    public final void animateIn() {
    }

    /**
     * Calls startCameraCall on every non-null main view. A null or empty list does nothing.
     */
    @Override
    public final void requestPermissions() {
        ArrayList actions = actionList;
        if (actions == null) {
        } else if (actions.isEmpty()) {
        } else {
            Iterator iterator = actions.iterator();
            while (iterator.hasNext()) {
                MyMainView action = (MyMainView) iterator.next();
                if (action != null) {
                    action.startCameraCall();
                }
            }
        }
    }

    /**
     * Does nothing unless the activity is resumed; otherwise each non-null main view gets
     * onActive.
     */
    @Override
    public final void start() {
        if (!isResumed) {
            return;
        }
        ArrayList actions = actionList;
        if (actions != null && !actions.isEmpty()) {
            Iterator iterator = actions.iterator();
            while (iterator.hasNext()) {
                MyMainView action = (MyMainView) iterator.next();
                if (action != null) {
                    action.onActive();
                }
            }
        }
    }

    @Override
    public final long getElapsedTime() {
        return 0L;
    }

    @Override
    public final void showLoadingIndicator() {
    }

    @Override
    public final void openSettings() {
    }

    @Override
    public final void resetState() {
    }

    @Override
    public final void resumePlayback() {
    }

    @Override
    public final void stop() {
    }

    @Override
    public final boolean isMuted() {
        return false;
    }

    @Override
    public final void removeListener(MatchListCallback tabCallback) {
    }

    /** The call is active until it ended here or on the engine side. */
    public final boolean isCallActive() {
        return !callEnded && controller.isCallActive();
    }

    /**
     * Also true once isActivityGone reports the activity gone, even before cleanupCall has run.
     * isLocked returns this value.
     */
    public final boolean isFinishingCall() {
        return callEnded || isActivityGone();
    }

    public final void endCall() {
        hangUp();
    }

    public final boolean isVideoEnabled() {
        return videoEnabled;
    }

    public final void onVideoStarted() {
        videoEnabled = true;
        cameraView.setVisibility(View.VISIBLE);
    }

    public final void onVideoStopped() {
        videoEnabled = false;
        cameraView.setVisibility(View.GONE);
    }

    /**
     * Does nothing once the activity is gone. Otherwise it sets callState 6, drops the auto-hide
     * runnable, runs cleanupCall, leaves and forgets the channel, and finishes. onDestroy's later
     * cleanupCall then returns at once.
     */
    public final void hangUp() {
        if (isActivityGone()) {
            return;
        }
        controller.callState = 6;
        autoHideHandler.removeCallbacks(autoHideRunnable);
        cleanupCall();
        // the ended call's channel is left and forgotten, so that no later start opens it again
        controller.stopSession();
        controller.setChannel(null);
        finish();
    }

    @Override
    public final void closeActivity() {
    }

    /**
     * Back handles the first of these that applies: it pops the top back-stack fragment, closes an
     * open conference panel, or brings back the controls in a video call. In an audio call with
     * nothing open it does nothing, since super.onBackPressed is never called.
     */
    @Override
    public final void onBackPressed() {
        androidx.fragment.app.FragmentManager fm = getSupportFragmentManager();

        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else if (conferenceView.getVisibility() == View.VISIBLE) {
            conferenceView.setVisibility(View.GONE);
        } else if (!controller.audioCall) {
            showControls();
        }
    }

    @Override
    public final void updateProfile(MyHeartTransmissor.Profile profile, boolean unknown) {
    }

    /**
     * The sensor is used only for audio calls played on the earpiece; speakerphone or a connected
     * headset returns early. A new wake lock is made only when none is held, so repeated calls do
     * not stack locks.
     */
    public final void startProximitySensor() {
        if (!controller.audioCall) {
            return;
        }
        if (controller.audioConfig.audioManager.isSpeakerphoneOn()) {
            return;
        }
        if (controller.audioConfig.isHeadsetConnected()) {
            return;
        }
        sensorManager.registerListener(this, proximitySensor, 3);
        if (screenWakeLock == null || !screenWakeLock.isHeld()) {
            screenWakeLock = this.powerManager.newWakeLock(32, "CallActivity:SCREEN_LOCK");
            screenWakeLock.acquire();
        }
    }

    /**
     * Unregisters this listener from every sensor and releases the lock only if it is held, so
     * this can be called when nothing was started.
     */
    public final void stopProximitySensor() {
        sensorManager.unregisterListener(this);
        PowerManager.WakeLock wakeLock = this.screenWakeLock;
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * A tone that is already playing is left alone. Otherwise a new looping player is created on
     * the music stream, and the ring timeout is queued one minute later unless stopRingtone
     * removes it.
     */
    public final void startRingtone() {
        MediaPlayer currentPlayer = this.ringtonePlayer;
        if (currentPlayer != null) {
            if (currentPlayer.isPlaying()) {
                return;
            }
        }
        // MediaPlayer.create returns a player that is already prepared, so start can follow at
        // once.
        this.ringtonePlayer = MediaPlayer.create(this, R.raw.calling_tone);
        this.ringtonePlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        this.ringtonePlayer.setLooping(true);
        this.ringtonePlayer.start();
        ringTimeoutHandler.postDelayed(ringTimeoutRunnable, 60000L);
    }

    /**
     * Removes both pending timeouts first, then stops, resets and releases the player. Each step
     * has its own try, so a failure in one still lets the later ones run.
     */
    public final void stopRingtone() {
        Handler ringHandler = this.ringTimeoutHandler;
        if (ringHandler != null) {
            ringHandler.removeCallbacks(ringTimeoutRunnable);
        }
        Handler hangupHandler = this.hangupHandler;
        if (hangupHandler != null) {
            hangupHandler.removeCallbacks(ringStopRunnable);
        }
        MediaPlayer mediaPlayer = this.ringtonePlayer;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ringtonePlayer.reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                ringtonePlayer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the base class already sees it while running its own
        // creation.
        isPersistent = true;
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_call);

        // Show when locked, turn screen on, keep screen on, dismiss keyguard
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        // The window draws its own system bar background, and the status bar gets a fixed color.
        Window window = this.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(-16777216);

        powerManager = (PowerManager)getSystemService("power");
        sensorManager = (SensorManager)getSystemService("sensor");
        // getDefaultSensor returns null on devices without that sensor type.
        proximitySensor = sensorManager.getDefaultSensor(8);

        ImageButton chatButton = findViewById(R.id.btn_chat);
        chatButton.setOnClickListener(new CallControlClickListener(this, 4));
        this.conferenceView = findViewById(R.id.conference_view);
        this.videoContentFrame = findViewById(R.id.video_content_frame);
        this.cameraView = findViewById(R.id.cameraview);
        this.audioCallButtons = findViewById(R.id.audio_call_buttons);
        this.videoCallButtons = findViewById(R.id.video_call_buttons);
        this.buttonsView = findViewById(R.id.buttons_view);
        this.topView = findViewById(R.id.top_view);
        findViewById(R.id.btn_open_conference_view).setOnClickListener(new CallControlClickListener(this, 5));
        findViewById(R.id.btn_close_conference_view).setOnClickListener(new CallControlClickListener(this, 6));
        ImageButton shareButton = findViewById(R.id.btn_share);
        shareButton.setOnClickListener(new CallControlClickListener(this, 7));
        ImageButton inviteButton = findViewById(R.id.btn_invite);
        inviteButton.setOnClickListener(new CallControlClickListener(this, 8));
        this.bluetoothButton = findViewById(R.id.btn_bluetooth);
        this.speakerButton = findViewById(R.id.btn_speaker);
        speakerButton.setOnClickListener(new CallControlClickListener(this, 9));

        // Both Bluetooth buttons start hidden; invite, share and chat are hidden further down once
        // setup is done.
        bluetoothButton.setVisibility(View.GONE);
        bluetoothButton.setOnClickListener(new CallControlClickListener(this, 10));
        findViewById(R.id.btn_mute).setOnClickListener(new CallControlClickListener(this, 11));

        this.bluetoothVideoButton = findViewById(R.id.btn_bluetooth_videocall);
        bluetoothVideoButton.setVisibility(View.GONE);
        bluetoothVideoButton.setOnClickListener(new CallControlClickListener(this, 12));

        findViewById(R.id.btn_camera).setOnClickListener(new CallControlClickListener(this, 0));
        findViewById(R.id.btn_speaker_mute).setOnClickListener(new CallControlClickListener(this, 1));
        findViewById(R.id.btn_mic_mute).setOnClickListener(new CallControlClickListener(this, 2));
        findViewById(R.id.btn_hangout).setOnClickListener(new CallControlClickListener(this, 3));

        labelText = findViewById(R.id.txt_label);
        statusText = findViewById(R.id.txt_status);
        nickText = findViewById(R.id.txt_nick);
        avatarView = findViewById(R.id.img_avatar);
        callTimer = findViewById(R.id.chronometer);
        audioCallMargin = findViewById(R.id.audio_call_margin);
        // The ring handlers exist from here on. startRingtone posts to ringTimeoutHandler without
        // a null check.
        ringTimeoutHandler = new Handler(Looper.myLooper());
        hangupHandler = new Handler(Looper.myLooper());

        // The audience list goes into conference_fragment, inside conferenceView, which
        // onBackPressed hides when visible.
        AudienceListFragment audienceListFragment = new AudienceListFragment();
        androidx.fragment.app.FragmentManager supportFragmentManager = getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        transaction.add(R.id.conference_fragment, audienceListFragment, null);
        transaction.commit();

        // cleanupCall measures the call duration from here, before onResume joins the channel.
        callStartTime = System.currentTimeMillis();
        inviteButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        chatButton.setVisibility(View.GONE);

        // Activity result launchers must be registered before the activity is started, which is
        // why this is in onCreate.
        resultLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ActivityResultListener(this, 0));

    }

    @Override
    public final String getChannelName() {
        return controller.username;
    }

    @Override
    public final void refresh() {
        scheduleUiRefresh(this);
    }

    /** A call that is ending opens no further screens. */
    @Override
    public final boolean isLocked() {
        return isFinishingCall();
    }

    /** A screen added over the call hides the call controls. */
    @Override
    public final void onFragmentAdded(MyActivityController activity) {
        hideControls();
    }

    /** Screen sharing replaces the camera view. */
    @Override
    public final void syncVideoMode() {
        onVideoStopped();
    }

    /** The camera view follows the capture state after the video button was used. */
    @Override
    public final void startRecording() {
        if (hasPendingRequest()) {
            onVideoStarted();
        } else {
            onVideoStopped();
        }
    }

    /** The audio route buttons follow the microphone button. */
    @Override
    public final void stopRecording() {
        scheduleUiRefresh(this);
    }

    /** The camera was switched off. */
    @Override
    public final void playSound() {
        onVideoStopped();
    }
}
