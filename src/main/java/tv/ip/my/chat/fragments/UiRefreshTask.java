/*
 * Syncs the controls of a ChannelOptionsFragment with the state of the ChatController singleton:
 * spinner selections, switch states, button texts and which option containers are shown. It reads
 * audio and transmit state, channelModes, the paused flag, the account's realm rights, the
 * activity's muted flag, the Metaverse session and InviteNotifier's last invite. It writes only to
 * the owner's views and its isRefreshing flag. The whole body sits in one try block, so an
 * exception stops the refresh part-way and leaves later views unchanged. It touches views, so it
 * must run on the UI thread.
 */
package tv.ip.my.chat.fragments;

import android.view.View;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import tv.ip.box.R;
import tv.ip.my.activities.MyActivityController;
import tv.ip.my.controller.ChatController;
import tv.ip.my.invite.Invite;
import tv.ip.my.invite.InviteNotifier;
import tv.ip.my.metaverse.Metaverse;
import tv.ip.my.model.ChatState;
import tv.ip.myheart.MyHeartTransmissor;

public final class UiRefreshTask implements Runnable {

    /** The <code>{@link ChannelOptionsFragment}</code> to own this task. */
    public final ChannelOptionsFragment owner;

    /**
     * Instantiates a new task.
     * @param owner the <code>{@link ChannelOptionsFragment}</code> to own this task.
     */
    public UiRefreshTask (final ChannelOptionsFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void run () {
        try {
            // The audio state's ordinal picks the receive-quality item, clamped to the last index:
            // with 3 items, an ordinal of 5 selects index 2.
            int index = androidx.compose.ui.node.IntEnum.ordinal(ChatController.instance.audioState);
            owner.rxQualitySpinner.setSelection((index > owner.rxQualityItems.size() - 1 ? owner.rxQualityItems.size() - 1 : index));
            // Transmit quality and voice mask are editable only while transmitting.
            if (ChatController.instance.isTransmitting()) {
                owner.txQualitySpinner.setEnabled(true);
                // A failure while reading the transmit profile is swallowed, so the voice mask
                // spinner is still enabled.
                try {
                    final MyHeartTransmissor.Profile profile = ChatController.instance.myHeartController.myHeart.getTransmissor().getSelectedProfile();
                    owner.currentBitrateText.setText(String.valueOf(profile.getBitrateKbps()));
                    owner.txQualitySpinner.setSelection(ChatController.instance.getTxProfile().getIndex());
                } catch (final Exception ignored) { }
                owner.voiceMaskSpinner.setEnabled(true);
            } else {
                owner.txQualitySpinner.setEnabled(false);
                owner.voiceMaskSpinner.setEnabled(false);
            }
            // The alternate exit label needs an active stream or logged-in user, a channel that is
            // not starred, and a username for which isSuffixLmn is false.
            if ((ChatController.instance.isStreamActive() || ChatController.instance.isLoggedInUser())&&!ChatController.instance.channelModes.starred&&!ChatController.isSuffixLmn(ChatController.instance.username)) {
                owner.exitButton.setText("Encerrar esta transmissão");
            } else {
                owner.exitButton.setText(R.string.menu_exit_live_stream);
            }
            if (ChatController.instance.isTransmitting()) {
                owner.txOptionsContainer.setVisibility(View.VISIBLE);
            } else {
                owner.txOptionsContainer.setVisibility(View.GONE);
            }
            if (ChatController.instance.isInBlockList()) {
                owner.chatOpOptionsContainer.setVisibility(View.VISIBLE);
            } else {
                owner.chatOpOptionsContainer.setVisibility(View.GONE);
            }
            // The same owner test, active stream or logged-in user, shows both owner containers
            // and copies five channelModes flags into their switches.
            if (ChatController.instance.isStreamActive() || ChatController.instance.isLoggedInUser()) {
                owner.ownerOptionsContainer.setVisibility(View.VISIBLE);
                owner.ownerOptionsContainer2.setVisibility(View.VISIBLE);
                owner.persistentChannelSwitch.setChecked(ChatController.instance.channelModes.starred);
                owner.chatHistorySwitch.setChecked(ChatController.instance.channelModes.alerted);
                owner.moderateSwitch.setChecked(ChatController.instance.channelModes.pending);
                owner.freeChatSwitch.setChecked(ChatController.instance.channelModes.visible);
                owner.interactiveSwitch.setChecked(ChatController.instance.channelModes.loading);
                final int counter = ChatController.instance.channelModes.counter;
                // With realm edit rights, the user-list switch is enabled when highlighted is set.
                // Without them, it is enabled when the switch is already checked. Otherwise a
                // counter of 100 or more disables it, e.g. counter 150 with the switch unchecked
                // leaves it disabled.
                if (ChatController.instance.settings.getAccount().hasRealmEditRights() ? ChatController.instance.channelModes.highlighted : owner.showUserListSwitch.isChecked()) {
                    owner.showUserListSwitch.setEnabled(true);
                } else {
                    if (counter >= 100) {
                        owner.showUserListSwitch.setEnabled(false);
                    } else {
                        owner.showUserListSwitch.setEnabled(true);
                    }
                }
                // This runs after the enable decision above. Without rights the switch is hidden
                // and its checked state is left as it was.
                if (ChatController.instance.settings.getAccount().hasRealmEditRights()) {
                    owner.showUserListSwitch.setVisibility(View.VISIBLE);
                    owner.showUserListSwitch.setChecked(ChatController.instance.channelModes.highlighted);
                } else {
                    owner.showUserListSwitch.setVisibility(View.GONE);
                }
                owner.visibilitySpinner.setEnabled(true);
            } else {
                owner.ownerOptionsContainer.setVisibility(View.GONE);
                owner.ownerOptionsContainer2.setVisibility(View.GONE);
                owner.visibilitySpinner.setEnabled(false);
                owner.viewerOptionsContainer.setVisibility(View.VISIBLE);
                // For viewers whose username does not end in "-p", the complaint button's parent
                // is hidden. Exceptions, such as a null username, are ignored.
                try {
                    if (!ChatController.instance.username.endsWith("-p")) {
                        ((View) owner.complaintButton.getParent()).setVisibility(View.GONE);
                    }
                } catch (final Exception ignored) { }
            }
            // Paused maps to position 1 and not paused to position 0. isRefreshing is set false
            // just before each programmatic selection change; when the position already matches,
            // neither is touched.
            if (ChatController.instance.paused) {
                if (owner.visibilitySpinner.getSelectedItemPosition() != 1) {
                    owner.isRefreshing = false;
                    owner.visibilitySpinner.setSelection(1);
                }
            } else if (owner.visibilitySpinner.getSelectedItemPosition() != 0) {
                owner.isRefreshing = false;
                owner.visibilitySpinner.setSelection(0);
            }
            // With a null channelModes this whole block is skipped and the controls keep their
            // prior state. Otherwise the values are filled only for an active stream, a logged-in
            // user or realm edit rights, and the controls are disabled for everyone else.
            if (ChatController.instance.channelModes != null) { if (ChatController.instance.isStreamActive() || ChatController.instance.isLoggedInUser() ||
                    ChatController.instance.settings.getAccount().hasRealmEditRights()) { final ChatState chatState = ChatController.instance.channelModes;
                // level is a count of seconds split into hours, minutes and remaining seconds:
                // 3725 gives h = 1, m = 2, s = 5.
                final int seconds = chatState.level;
                final int h = seconds / 3600;
                final int rest = seconds - h * 3600;
                final int m = rest / 60;
                final int s = rest - m * 60;
                // The format starts at the largest unit reached: 45 shows "45s", 125 shows "2m 5s"
                // and 3725 shows "1h 2m 5s". An unchecked state or zero shows disabled.
                if (chatState.checked && seconds > 0) {
                    if (seconds < 60) {
                        owner.selfCollaborationButton.setText(String.format(Locale.getDefault(), "%ds", s));
                    } else {
                        if (seconds < 3600) {
                            owner.selfCollaborationButton.setText(String.format(Locale.getDefault(), "%dm %ds", m, s));
                        } else {
                            owner.selfCollaborationButton.setText(String.format(Locale.getDefault(), "%dh %dm %ds", h, m, s));
                        }
                    }
                    owner.selfCollaborationSwitch.setChecked(true);
                } else {
                    owner.selfCollaborationButton.setText(R.string.disabled);
                    owner.selfCollaborationSwitch.setChecked(false);
                }

                // Update the event date.
                final long timestamp = ChatController.instance.channelModes.timestamp;
                // When pinned, the timestamp is shown as a short locale date followed by a time in
                // 24-hour or 12-hour AM/PM form, following the device setting.
                if (ChatController.instance.channelModes.pinned) {
                    String activityFormat;
                    if (android.text.format.DateFormat.is24HourFormat(owner.getContext())) {
                        activityFormat = "HH:mm:ss";
                    } else {
                        activityFormat = "hh:mm:ss a";
                    }
                    String dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(timestamp);
                    owner.channelEventButton.setText(dateFormat.concat(" ").concat(android.text.format.DateFormat.format(activityFormat, timestamp).toString()));
                } else {
                    owner.channelEventButton.setText(R.string.disabled);
                }
                // Users who only hold realm edit rights see the values but cannot change them.
                if (ChatController.instance.isStreamActive() || ChatController.instance.isLoggedInUser()) {
                    owner.selfCollaborationButton.setEnabled(true);
                    owner.selfCollaborationSwitch.setEnabled(true);
                    owner.channelEventButton.setEnabled(true);
                } else {
                    owner.selfCollaborationButton.setEnabled(false);
                    owner.selfCollaborationSwitch.setEnabled(false);
                    owner.channelEventButton.setEnabled(false);
                }
            } else {
                // This branch runs for users who are neither streaming nor logged in and have no
                // realm edit rights. The controls are disabled, and their texts are not refreshed.
                owner.selfCollaborationButton.setEnabled(false);
                owner.selfCollaborationSwitch.setEnabled(false);
                owner.channelEventButton.setEnabled(false);
            }
            }

            // rank is an interval in minutes. A null or not-ready channelModes, or a negative
            // rank, shows never. 0 shows always, 1 uses the singular minute, and 2 to 59 use the
            // plural.
            if (ChatController.instance.channelModes == null || !ChatController.instance.channelModes.ready) {
                owner.setChatActivityButton.setText(owner.getString(R.string.never_receive));
            } else {
                int setChatActivity = ChatController.instance.channelModes.rank;
                if (setChatActivity < 0) {
                    owner.setChatActivityButton.setText(owner.getString(R.string.never_receive));
                } else if (setChatActivity == 0) {
                    owner.setChatActivityButton.setText(owner.getString(R.string.allways_receive));
                } else if (setChatActivity == 1) {
                    owner.setChatActivityButton.setText(String.format("%s %d %s", owner.getString(R.string.every), setChatActivity, owner.getString(R.string.minute)));
                } else if (setChatActivity >= 60) {
                    long activityMins = setChatActivity;
                    if (activityMins == TimeUnit.HOURS.toMinutes(1)) {
                        owner.setChatActivityButton.setText(String.format("%s %d %s", owner.getString(R.string.every), TimeUnit.MINUTES.toHours(activityMins), owner.getString(R.string.hour)));
                    } else if (activityMins < TimeUnit.DAYS.toMinutes(1)) {
                        owner.setChatActivityButton.setText(String.format("%s %d %s", owner.getString(R.string.every), TimeUnit.MINUTES.toHours(activityMins), owner.getString(R.string.hours)));
                    } else {
                        owner.setChatActivityButton.setText(owner.getString(R.string.once_a_day));
                    }
                } else {
                    owner.setChatActivityButton.setText(String.format("%s %d %s", owner.getString(R.string.every), setChatActivity, owner.getString(R.string.minutes)));
                }
            }

            // The Metaverse row appears only when the activity reports isMuted. The close button
            // additionally needs an active session whose server equals the own nick, ignoring
            // case.
            if (((MyActivityController) owner.getActivity()).isMuted()) {
                owner.metaverseSetupView.setVisibility(View.VISIBLE);
                if (Metaverse.isSessionActive()) {
                    if (Metaverse.getSession().server.equalsIgnoreCase(ChatController.instance.getOwnNick())) {
                        owner.metaverseCloseButton.setVisibility(View.VISIBLE);
                    } else {
                        owner.metaverseCloseButton.setVisibility(View.GONE);
                    }
                    owner.metaverseInfoText.setText(R.string.activated);
                } else {
                    owner.metaverseCloseButton.setVisibility(View.GONE);
                    owner.metaverseInfoText.setText(R.string.deactivated);
                }
            } else {
                owner.metaverseSetupView.setVisibility(View.GONE);
            }

            // Hidden first, and shown again only for a group channel whose last invite is hosted
            // by the own nick, names the current username as its channel and is not active. Null
            // fields keep it hidden.
            owner.openInviteListView.setVisibility(View.GONE);
            if ((ChatController.isSuffixP(ChatController.instance.username) || ChatController.isSuffixLmn(ChatController.instance.username)) && !ChatController.isSuffixN(ChatController.instance.username) && ChatController.instance.isLoggedInUser()) {
                ChatController.instance.settings.getAccount();
            }

            if (ChatController.instance.isGroupChannel()) {
                final Invite lastInvite = InviteNotifier.lastInvite;
                if (lastInvite != null && lastInvite.host != null && lastInvite.host.equalsIgnoreCase(ChatController.instance.getOwnNick()) && lastInvite.channel != null && lastInvite.channel.equalsIgnoreCase(ChatController.instance.username) && !lastInvite.active) {
                    owner.openInviteListView.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }

}
