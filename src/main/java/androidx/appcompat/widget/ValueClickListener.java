package androidx.appcompat.widget;

import android.app.Dialog;
import android.view.View;
import android.widget.PopupMenu;

import tv.ip.box.R;
import tv.ip.my.chat.fragments.ChatMessageAdapter;
import tv.ip.my.chat.fragments.ItemAdapter2;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.model.ChatViewHolder;
import tv.ip.my.model.FilterOption;
import tv.ip.my.model.chatAttachments.AudioAttachmentItem;
import tv.ip.my.util.AudioPlayerController;
import tv.ip.my.util.MediaListAdapter;
import tv.ip.my.util.MediaSource;

import tv.ip.my.activities.ResponseHandler;
import tv.ip.my.activities.ViewAndAcceptTerms;

/**
 * Click listener that picks its action by its kind: owner is the one that built it, value the
 * value of the clicked row or the dialog it closes. Kinds without a case here (12: the menu of a
 * friend request) show no action on a click.
 */
public final class ValueClickListener implements View.OnClickListener {
    public final Object owner;
    public final int kind;
    public final Object value;

    public ValueClickListener(Object owner, int kind, Object value) {
        this.owner = owner;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 8:
                // The close button of a dialog that cannot be cancelled otherwise.
                ((Dialog) this.value).dismiss();
                return;
            case 7:
            case 9: {
                // A stored log-in of the sign-up (9) or realm (7) screen: its account becomes the
                // active one, as after a log-in, and the screen goes on as after one.
                tv.ip.my.controller.UserConfig account = (tv.ip.my.controller.UserConfig) this.value;
                if (this.owner instanceof tv.ip.my.activities.MyRegistrationActivity) {
                    tv.ip.my.activities.MyRegistrationActivity screen = (tv.ip.my.activities.MyRegistrationActivity) this.owner;
                    screen.saveAccountAndGetTerms(account.deviceNick, account.devicePassword, account.deviceId);
                    screen.controller.settings.userInfo.setUserName(account.userName, false);
                    screen.continueAfterAuth();
                } else {
                    tv.ip.my.activities.BoxMultiRealmRegistrationActivity screen = (tv.ip.my.activities.BoxMultiRealmRegistrationActivity) this.owner;
                    screen.saveAccountAndGetTerms(account.deviceNick, account.devicePassword, account.deviceId);
                    screen.controller.settings.userInfo.setUserName(account.userName, false);
                    screen.finishLoginSetup();
                }
                return;
            }
            case 10: {
                // Accepting the terms stores the revision on the server; the handler stores it
                // locally and closes the screen.
                ViewAndAcceptTerms activity = (ViewAndAcceptTerms) this.owner;
                activity.showMasRequestDialog(30000);
                activity.controller.dataStore.setTermsRevision((String) this.value, new ResponseHandler(17, this));
                return;
            }
            case 11:
            case 13: {
                // The sender's name puts a mention of the sender into the input.
                ChatMessageAdapter adapter = (ChatMessageAdapter) this.owner;
                if (adapter.owner != null) {
                    adapter.owner.insertNick(((ChatMessage) this.value).sender);
                }
                return;
            }
            case 14: {
                // The clicked filter becomes the chosen one.
                ItemAdapter2 adapter = (ItemAdapter2) this.owner;
                adapter.host.filterOptions = (FilterOption) this.value;
                adapter.notifyDataSetChanged();
                return;
            }
            case 16: {
                // A metaverse room card (only a joinable room's is enabled): it becomes the room
                // that the setup's start button starts.
                tv.ip.my.metaverse.MetaverseFragment setup = (tv.ip.my.metaverse.MetaverseFragment) ((tv.ip.my.activities.SharedListAdapter) this.owner).host;
                for (tv.ip.my.metaverse.MetaverseRoom room : setup.roomList) room.joined = room == this.value;
                setup.selectedRoomId = ((tv.ip.my.metaverse.MetaverseRoom) this.value).id;
                setup.startButton.setEnabled(true);
                setup.startButton.setVisibility(View.VISIBLE);
                setup.adapter.notifyDataSetChanged();
                return;
            }
            case 17: {
                // The play button of a voice message: playing pauses, paused resumes, and any
                // other track starts this one.
                AudioAttachmentItem item = (AudioAttachmentItem) this.owner;
                AudioPlayerController controller = item.audioPlayer.getController();
                if (controller != null && controller.track == item.message && item.message.priority == 1) {
                    controller.pausePlayback();
                } else if (controller != null && controller.track == item.message && item.message.priority == 2) {
                    controller.resumePlayback();
                } else {
                    item.audioPlayer.onTrackChanged(item.message, (ChatViewHolder) this.value);
                }
                return;
            }
            case 18: {
                // The options of a playlist item: rename (1) and delete (2), which the item runs.
                MediaListAdapter adapter = (MediaListAdapter) this.owner;
                MediaSource source = (MediaSource) this.value;
                PopupMenu popup = new PopupMenu(adapter.context, view);
                popup.getMenu().add(0, 1, 0, R.string.rename);
                popup.getMenu().add(0, 2, 1, R.string.delete);
                popup.setOnMenuItemClickListener(menuItem -> {
                    source.play(adapter.context, menuItem.getItemId());
                    return true;
                });
                popup.show();
                return;
            }
            default:
                return;
        }
    }
}
