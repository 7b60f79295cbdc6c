/*
 * Runs delayed or posted jobs for the room screen of HostActivity, with the mode picking the job.
 * Several modes reschedule themselves through the activity's handlers: the user cleanup every 10
 * s, the channel info refresh every 30 s, and the recording timers every 1 s. These keep running
 * until their callbacks are removed. The quiz and poll modes show a dialog that cannot be
 * cancelled and set dialogShown, and mode 17 checks that flag before it unlocks the orientation.
 * The default mode matches the audio output button and the proximity wake lock to the current
 * audio route.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import tv.ip.box.R;
import tv.ip.my.cloudStream.BotState;
import tv.ip.my.cloudStream.CloudController;
import tv.ip.my.cloudStream.CommandType;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.ControllerConfig;
import tv.ip.my.chat.fragments.AudienceListFragment;
import tv.ip.my.chat.fragments.ChatFragment3;
import tv.ip.my.chat.fragments.ChannelOptionsFragment;
import tv.ip.my.metaverse.Metaverse;
import tv.ip.my.metaverse.MetaverseRoomFragment;
import tv.ip.my.metaverse.MetaverseSession;
import tv.ip.my.metaverse.MetaverseFragment;
import tv.ip.my.model.Contact;

/**
 * An instance does nothing but wait for run, which makes it suitable for Handler.post, postDelayed
 * and runOnUiThread.
 */
public final class RoomActivityTask implements Runnable {
	public final int mode;
	public final HostActivity activity;

	public RoomActivityTask(HostActivity activity, int mode) {
		this.mode = mode;
		this.activity = activity;
	}

	@Override
	public final void run() {
		HostActivity activity;

		switch (this.mode) {
			case 0:
				activity = this.activity;
				// The old callback is removed before posting again, so only one cleanup is ever
				// pending, however often this runs.
				activity.uiHandler.removeCallbacks(activity.cleanupRunnable);
				activity.uiHandler.postDelayed(activity.cleanupRunnable, 10000L);

				long now = System.currentTimeMillis();

				// Drop speakers that have not been seen within the timeout
				if (!activity.speakerList.isEmpty()) {
					ArrayList<Contact> expiredSpeakers = new ArrayList<>();
					for (Contact contact : (List<Contact>) activity.speakerList) {
						if (contact.lastSeen < now - ControllerConfig.SPEAKER_TIMEOUT) {
							expiredSpeakers.add(contact);
						}
					}
					// Expired speakers are collected first and removed afterwards, so the list is
					// not changed while it is being looped over. A failure in removeAll is
					// ignored.
					if (!expiredSpeakers.isEmpty()) {
						try {
							activity.speakerList.removeAll(expiredSpeakers);
						} catch (Exception exception) {
						}
					}
				}

				// Drop pending users whose timestamp is older than the default delay
				if (!activity.pendingUserTimestamps.isEmpty()) {
					Set keys = activity.pendingUserTimestamps.keySet();
					ArrayList<String> expiredUsers = new ArrayList<>();
					for (String key : (Set<String>) keys) {
						// An entry expires when its timestamp is older than now minus
						// defaultDelay. For example, with now = 100000 and defaultDelay = 30000, a
						// timestamp of 60000 is older than 70000 and is removed.
						if ((Long) activity.pendingUserTimestamps.get(key) < now - activity.defaultDelay) {
							expiredUsers.add(key);
							HostActivity.removeUserFromList(key, activity.userList);
						}
					}
					// Keys are removed from the map only after the keySet loop ends, because
					// removing them during the loop would throw ConcurrentModificationException.
					if (!expiredUsers.isEmpty()) {
						for (String key : expiredUsers) {
							if (activity.pendingUserTimestamps.containsKey(key)) {
								activity.pendingUserTimestamps.remove(key);
							}
						}
						// The list is sorted again only when a user was actually dropped.
						activity.sortUsersByName();
					}
				}

				UserListListener userListListener = activity.userListListener;
				if (userListListener != null) {
					List list_14 = activity.visibleUsers;
					List list_13 = activity.speakerList;
					List list_12 = activity.userList;
					((AudienceListFragment) userListListener).updateList(list_14, list_13, list_12);
				}

				return;
			case 1:
				activity = this.activity;
				// Runs only while transmitting, and calls setMicMuted for the own nick with both
				// flags false.
				if (activity.txActive) {
					ChatController chatController = activity.controller;
					chatController.setMicMuted(chatController.getOwnNick(), false, false);
				}

				return;
			case 2:
				this.activity.openInviteUsers();

				return;
			case 3:
				activity = this.activity;
				// Modes 3 to 6 share one pattern and differ only in layout, dialog style and
				// listener code. Each skips a finishing activity, shows a dialog that cannot be
				// cancelled, locks portrait unless can_show_quiz_landscape is set, and hides the
				// chat keyboards.
				if (!activity.isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					View view = activity.getLayoutInflater().inflate(R.layout.fragment_quiz_too_late, null);
					Button button = (Button) view.findViewById(R.id.btn_close);

					builder.setView(view);
					builder.setCancelable(false);
					try {
						AlertDialog alertDialog = builder.show();
						// dialogShown becomes true only if show succeeds; mode 17 reads this flag
						// to keep the orientation locked while a dialog is up.
						activity.dialogShown = true;
						// The close button gets listener code 2 together with this dialog. Modes
						// 4, 5 and 6 use codes 3, 4 and 5 in the same way.
						button.setOnClickListener(new androidx.appcompat.widget.ValueClickListener(this, 2, alertDialog));
					} catch (Exception exception) {
					}
					if (!activity.getResources().getBoolean(R.bool.can_show_quiz_landscape)) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					if (activity.chatFragment != null) {
						ChatFragment3 chatFragment3 = (ChatFragment3) activity.chatFragment;
						chatFragment3.hideKeyboard();
					}
					if (activity.privateMessageFragment != null) {
						activity.privateMessageFragment.hideKeyboard();
					}
				}
				return;
			case 4:
				activity = this.activity;
				if (!activity.isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					View view = activity.getLayoutInflater().inflate(R.layout.fragment_question_too_late, null);
					Button button = (Button) view.findViewById(R.id.btn_close);

					builder.setView(view);
					builder.setCancelable(false);
					try {
						AlertDialog alertDialog = builder.show();
						activity.dialogShown = true;
						button.setOnClickListener(new androidx.appcompat.widget.ValueClickListener(this, 3, alertDialog));
					} catch (Exception exception) {
					}
					if (!activity.getResources().getBoolean(R.bool.can_show_quiz_landscape)) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					if (activity.chatFragment != null) {
						ChatFragment3 chatFragment3 = (ChatFragment3) activity.chatFragment;
						chatFragment3.hideKeyboard();
					}
					if (activity.privateMessageFragment != null) {
						activity.privateMessageFragment.hideKeyboard();
					}
				}
				return;
			case 5:
				activity = this.activity;
				if (!activity.isFinishing()) {
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					View view = activity.getLayoutInflater().inflate(R.layout.fragment_quiz_slow_connection, null);
					Button button = (Button) view.findViewById(R.id.btn_close);

					builder.setView(view);
					builder.setCancelable(false);
					try {
						AlertDialog alertDialog = builder.show();
						activity.dialogShown = true;
						button.setOnClickListener(new androidx.appcompat.widget.ValueClickListener(this, 4, alertDialog));
					} catch (Exception exception) {
					}
					if (!activity.getResources().getBoolean(R.bool.can_show_quiz_landscape)) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					if (activity.chatFragment != null) {
						ChatFragment3 chatFragment3 = (ChatFragment3) activity.chatFragment;
						chatFragment3.hideKeyboard();
					}
					if (activity.privateMessageFragment != null) {
						activity.privateMessageFragment.hideKeyboard();
					}
				}
				return;
			case 6:
				activity = this.activity;
				if (!activity.isFinishing()) {
					// Unlike modes 3 to 5, this poll dialog uses the DialogTransparent style.
					AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.DialogTransparent);
					View view = activity.getLayoutInflater().inflate(R.layout.fragment_poll_expired_matches, null);
					Button button = (Button) view.findViewById(R.id.btn_close);

					builder.setView(view);
					builder.setCancelable(false);
					try {
						AlertDialog alertDialog = builder.show();
						activity.dialogShown = true;
						button.setOnClickListener(new androidx.appcompat.widget.ValueClickListener(this, 5, alertDialog));
					} catch (Exception exception) {
					}
					if (activity.getResources().getBoolean(R.bool.can_show_quiz_landscape) == false) {
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
					if (activity.chatFragment != null) {
						ChatFragment3 chatFragment3 = (ChatFragment3) activity.chatFragment;
						chatFragment3.hideKeyboard();
					}
					if (activity.privateMessageFragment != null) {
						activity.privateMessageFragment.hideKeyboard();
					}
				}
				return;
			case 7:
				activity = this.activity;
				activity.hideOverlayAnimated();
				// The overlay is hidden first, and then any pending delayed hide is cancelled so
				// it cannot run a second time.
				activity.overlayHandler.removeCallbacks(activity.hideOverlayRunnable);
				return;
			case 8:
				activity = this.activity;
				// Nothing happens while the activity is busy. Otherwise the top back stack entry
				// is popped, and then the room fragment is added only if a metaverse session is
				// active.
				if (!activity.isBusy()) {
					if (activity.getSupportFragmentManager().getBackStackEntryCount() > 0) {
						activity.getSupportFragmentManager().popBackStack();
					}
					if (Metaverse.isSessionActive()) {
						MetaverseSession session = Metaverse.getSession();
						FragmentManager fragmentManagerV4 = activity.getSupportFragmentManager();
						androidx.fragment.app.FragmentTransaction fragmentTransactionV4 = fragmentManagerV4.beginTransaction();
						String url = session.url;
						MetaverseRoomFragment roomFragment = new MetaverseRoomFragment();
						Bundle bundle = new Bundle();
						bundle.putString("url", url);
						bundle.putBoolean("shared", false);
						bundle.putBoolean("toolbar", false);
						bundle.putBoolean("forceOpenInWebViewIfWhiteListed", true);
						bundle.putBoolean("ignoreWhitelistForFirstUrl", true);
						bundle.putStringArrayList("additionalDomains", null);
						bundle.putInt("tabType", 0);
						roomFragment.setArguments(bundle);
						// The fragment is added over R.id.root and joins the back stack under
						// "METAVERSE_TAG", so Back removes it again.
						fragmentTransactionV4.add(R.id.root, roomFragment, "METAVERSE_TAG");
						fragmentTransactionV4.addToBackStack("METAVERSE_TAG");
						// commitAllowingStateLoss lets the transaction go through even after the
						// activity state is saved, where a plain commit would throw.
						fragmentTransactionV4.commitAllowingStateLoss();
						activity.hideKeyboard(activity);
					}
				}
				return;
			case 9:
				activity = this.activity;
				// Shows the current value and then counts down once a second. From 3, the screen
				// shows 3, 2, 1 and 0, and at 0 recording starts and the counter resets to 3 for
				// the next run.
				activity.clsCounterNumberText.setText(String.format("%d", Long.valueOf(activity.countdownSeconds)));
				if (activity.countdownSeconds > 0L) {
					activity.countdownHandler.postDelayed(activity.hideDelayRunnable, 1000L);
					activity.countdownSeconds -= 1L;
				} else {
					activity.countdownSeconds = 3L;
					activity.countdownHandler.removeCallbacks(activity.hideDelayRunnable);
					activity.clsCounterView.setVisibility(View.GONE);
					activity.setSharingButtonsEnabled(false);

					CloudController cloudController = activity.cloudStreamRecorder;
					cloudController.state.name();
					// The state before the switch to recording is captured here and handed to the
					// START callback.
					BotState botState = cloudController.state;
					activity.cloudStreamRecorder.setState(BotState.CLS_STATE_BOT_RECORDING);
					CloudController cloudStreamRecorder2 = activity.cloudStreamRecorder;
					com.google.android.material.appbar.TargetCallback extension = new com.google.android.material.appbar.TargetCallback(activity, botState, 23);
					cloudStreamRecorder2.sendAction(CommandType.START, extension);
				}
				return;
			case 10:
				activity = this.activity;
				TextView textView = activity.clsDurationText;
				Object[] args = new Object[3];

				TimeUnit timeUnit = TimeUnit.SECONDS;
				// Splits elapsedSeconds into hours, minutes and seconds. For 3725 s this gives 1
				// hour, 62 - 60 = 2 minutes and 3725 - 3720 = 5 seconds, shown as "1:02:05".
				args[0] = Long.valueOf(timeUnit.toHours(activity.elapsedSeconds));
				args[1] = Long.valueOf(timeUnit.toMinutes(activity.elapsedSeconds) - TimeUnit.HOURS.toMinutes(timeUnit.toHours(activity.elapsedSeconds)));
				args[2] = Long.valueOf(timeUnit.toSeconds(activity.elapsedSeconds) - TimeUnit.MINUTES.toSeconds(timeUnit.toMinutes(activity.elapsedSeconds)));

				String formatted = String.format("%d:%02d:%02d", args);
				textView.setText(formatted);

				// The counter goes up on every run, but the next tick is posted only while the
				// recorder is in the recording state, so the display stops when recording ends.
				activity.elapsedSeconds += 1L;

				if (activity.cloudStreamRecorder.isState(BotState.CLS_STATE_BOT_RECORDING)) {
					activity.timerHandler.postDelayed(activity.timerRunnable, 1000L);
					return;
				}

				return;
			case 11:
				activity = this.activity;
				// With accessibility active the overlay stays visible, and only the pending hide
				// callback is removed.
				if (!activity.controller.isAccessibilityActive()) {
					try {
						if (activity.overlayFullContainer.getAnimation() != null) {
							activity.overlayFullContainer.getAnimation().cancel();
						}

					} catch (Exception exception) {
						exception.printStackTrace();
					}
					// A 500 ms fade to transparent; AnimationEndListener mode 1 takes over when
					// the fade ends.
					activity.overlayFullContainer.animate().
							alpha(0F).
							setDuration(500L).
							setListener(new AnimationEndListener(activity, 1));
					activity.leaveHandler.removeCallbacks(activity.hideFullOverlayRunnable);
				}

				activity.leaveHandler.removeCallbacks(activity.hideFullOverlayRunnable);
				return;
			case 12:
				activity = this.activity;
				// Playback restarts from 0, and each non-null action listener then gets its own
				// copy of the media user list.
				activity.seekTo(0L);

				if (activity.actionList != null && !activity.actionList.isEmpty()) {
					for (Object object : activity.actionList) {
						if (object != null) {
							((ChannelMemberable) object).showUsers(new ArrayList<>(activity.controller.mediaUsers));
						}
					}
				}
				return;
			case 13:
				activity = this.activity;
				// Turns off video reception and cancels the pending hide of the controls.
				activity.controller.setVideoRx(false);
				activity.controlsHandler.removeCallbacks(activity.hideControlsRunnable);
				return;
			case 14:
				InfoListener infoListener = this.activity.infoListener;
				if (infoListener != null) {
					((ChannelOptionsFragment) infoListener).scheduleUpdate();
				}

				return;
			case 15:
				this.activity.requestModePermissions();
				return;
			case 16:
				this.activity.requestModePermissions();
				return;
			case 17:
				activity = this.activity;
				// The orientation returns to the user's setting only when no quiz or poll dialog
				// has locked it.
				if (!activity.dialogShown) {
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
				}
				return;
			case 18:
				activity = this.activity;

				String username = activity.controller.username;
				// Channel info is fetched only when a username is known, but the next refresh in
				// 30 s is scheduled either way.
				if (username != null) {
					activity.controller.fetchChannelInfo(username);
				}
				activity.refreshHandler.removeCallbacks(activity.refreshRunnable);
				activity.refreshHandler.postDelayed(activity.refreshRunnable, 30000L);

				return;
			case 19: {
				activity = this.activity;
				InfoListener listener = activity.infoListener;
				if (listener != null) {
					((ChannelOptionsFragment) listener).scheduleUpdate();
				}
				// With an active session, the entry and hint views are shown and the controls stay
				// up for 3000 ms. Otherwise both views are hidden and MetaverseStateTask runs on
				// the UI thread.
				if (Metaverse.isSessionActive()) {
					activity.metaverseEntryView.setVisibility(View.VISIBLE);
					activity.metaverseHintView.setVisibility(View.VISIBLE);
					activity.showMetaverseControls(3000L);
				} else {
					activity.metaverseEntryView.setVisibility(View.GONE);
					activity.metaverseHintView.setVisibility(View.GONE);
					activity.runOnUiThread(new MetaverseStateTask((BaseVideoActivity) activity, false, true));
				}
				// If the setup fragment is open, it is refreshed; errors during the lookup are
				// ignored.
				try {
					Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag("MetaverseSetupFragment");
					if (fragment instanceof MetaverseFragment) {
						((MetaverseFragment) fragment).refresh();
					}
				} catch (Exception exception) {
				}
				return;
			}
			default:
				activity = this.activity;
				ChatController chatController = activity.controller;
				// The icon follows the audio route. It shows "off" when audioRxEnabled is false,
				// Bluetooth only when A2DP and SCO are both on, then speakerphone, and otherwise
				// the earpiece.
				if (!chatController.audioRxEnabled) {
					activity.setToggleButtonState(activity.audioOutputButton, false);
					activity.audioOutputButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this.activity, R.drawable.ic_volume_off_24dp));
				} else if (chatController.audioConfig.audioManager.isBluetoothA2dpOn() && this.activity.controller.audioConfig.audioManager.isBluetoothScoOn()) {
					activity = this.activity;
					activity.setToggleButtonState(activity.audioOutputButton, true);
					this.activity.audioOutputButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this.activity, R.drawable.ic_bluetooth_audio_24dp));
				} else if (this.activity.controller.audioConfig.audioManager.isSpeakerphoneOn()) {
					activity = this.activity;
					activity.setToggleButtonState(activity.audioOutputButton, true);
					this.activity.audioOutputButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this.activity, R.drawable.ic_volume_on_24dp));
				} else {
					activity = this.activity;
					activity.setToggleButtonState(activity.audioOutputButton, true);
					this.activity.audioOutputButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(this.activity, R.drawable.ic_phone_in_talk_24));
				}

				// When neither the speakerphone nor SCO is on, the phone is at the ear, so the
				// proximity sensor and wake lock are taken; on any other route they are released.
				if (!this.activity.controller.audioConfig.audioManager.isSpeakerphoneOn() && !this.activity.controller.audioConfig.audioManager.isBluetoothScoOn()) {
					this.activity.acquireSensorAndWakeLock();
				} else {
					this.activity.releaseSensorAndWakeLock();
				}
				return;
		}
	}
}
