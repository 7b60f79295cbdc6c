/*
 * Routes clicks from two kinds of popup menu to actions, picking the branch by the mode fixed at
 * construction. In mode 0 the owner supplies a chat fragment and the target is a chat message; the
 * item id picks an action on the message's sender, such as a transmission request, a channel
 * operator change, a mute, a dialog, a report, a block or an unblock. The selection is then
 * cleared. In every other mode the target is a room record, and the id copies a share link, opens
 * one of three room web views or shows a room detail dialog. Every path returns false.
 */
package tv.ip.my.fragments;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Locale;

import tv.ip.box.R;
import tv.ip.my.activities.DialogClickListener2;
import tv.ip.my.activities.DismissClickListener2;
import tv.ip.my.activities.ReportActivity;
import tv.ip.my.chat.fragments.ItemAdapter2;
import tv.ip.my.chat.fragments.MessageActionClickListener;
import tv.ip.my.chat.fragments.RoomListFragment;
import tv.ip.my.controller.ServerRoomCache;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.ChatMessage;
import tv.ip.my.room.TopicRecord;
import tv.ip.my.util.ChannelMode;

/**
 * Popup menu handler: mode 0 handles the chat message menu, any other mode the room list menu.
 */
public final class PopupItemClickListener implements PopupMenu.OnMenuItemClickListener {
    /**
     * Chooses the branch in onMenuItemClick and never changes after construction.
     */
    public final int mode;
    /**
     * Untyped, because the type it must have depends on mode: MessageActionClickListener for mode
     * 0, ItemAdapter2 otherwise.
     */
    public final Object owner;
    /**
     * A ChatMessage in mode 0 and a TopicRecord in other modes.
     */
    public final Object target;

    /**
     * Nothing is checked here, so an owner or target of the wrong type shows up only as a
     * ClassCastException on the first click.
     */
    public PopupItemClickListener(Object owner, int mode, Object target) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
    }

    @Override // android.widget.PopupMenu.OnMenuItemClickListener
    public final boolean onMenuItemClick(MenuItem menuItem) {
        switch (this.mode) {
            case 0:
                // In mode 0, owner must be a MessageActionClickListener and target a ChatMessage, or the
                // cast throws ClassCastException.
                MessageActionClickListener actions = (MessageActionClickListener) this.owner;
                // This local holds the menu item id and hides the mode field for the rest of this
                // case.
                int mode = menuItem.getItemId();
                if (mode == 1) {
                    // XOR with true negates hasFollower(), so when a follower exists the last
                    // argument is false, and when none exists it is true.
                    actions.target.chatController.requestTransmission(((ChatMessage) this.target).sender, true, actions.target.chatController.hasFollower() ^ true);
                } else if (mode == 2) {
                    // The last argument comes from whether the sender already has an enabled
                    // entry.
                    actions.target.chatController.requestTransmission(((ChatMessage) this.target).sender, false, actions.target.chatController.hasEnabledEntry(((ChatMessage) this.target).sender));
                } else if (mode == 3) {
                    // Grants channel operator mode to the sender in the current channel, using the
                    // plus symbol of CHANOP.
                    actions.target.chatController.setChannelMode(ChannelMode.getPlusSymbol(ChannelMode.CHANOP), actions.target.getChannelName(), ((ChatMessage) this.target).sender);
                } else if (mode == 4) {
                    // Takes channel operator mode away from the sender in the same way, using the
                    // minus symbol.
                    actions.target.chatController.setChannelMode(ChannelMode.getMinusSymbol(ChannelMode.CHANOP), actions.target.getChannelName(), ((ChatMessage) this.target).sender);
                } else if (mode == 5) {
                    actions.target.muteUser(actions.target.chatId, ((ChatMessage) this.target).sender);
                } else if (mode == 6) {
                    actions.target.showDialog(((ChatMessage) this.target).sender);
                } else if (mode == 7) {
                    // Sends the command first and then opens the same dialog that id 6 opens.
                    actions.target.sendCommand(((ChatMessage) this.target).sender);
                    actions.target.showDialog(((ChatMessage) this.target).sender);
                } else {
                    if (mode == 8) {
                        Intent intent2 = new Intent(actions.target.getContext(), ReportActivity.class);
                        intent2.putExtra("REPORT_TYPE", "report_type_chat");
                        // Locale.ENGLISH keeps the %d field in ASCII digits whatever the device
                        // locale is, so a sequence of 42 is written as "seq:42".
                        intent2.putExtra("REPORT_EXTRA_INFO", String.format(Locale.ENGLISH, " (context: channel_chat_msg, channel: %s, nick: %s, seq:%d, msg: %s)", ((ChatMessage) this.target).target, ((ChatMessage) this.target).sender, ((ChatMessage) this.target).sequence, ((ChatMessage) this.target).text));
                        actions.target.startActivity(intent2);
                    } else if (mode == 9) {
                        // Opens a confirmation dialog and keeps it in errorDialog. The positive
                        // button hands this listener and the message to DialogClickListener2 with
                        // action 1.
                        actions.target.errorDialog = new AlertDialog.Builder(actions.target.getActivity()).setTitle(R.string.block_this_user_question).setMessage(R.string.block_this_user_message).setPositiveButton(R.string.block, new DialogClickListener2(this, 1, (ChatMessage) this.target)).setNegativeButton(R.string.cancel, new DismissClickListener2(7)).show();
                    } else if (mode == 10) {
                        // Unblocking takes effect at once with no confirmation, and the refresh is
                        // scheduled after the database write.
                        ChatDatabase.instance.setBlocked(((ChatMessage) this.target).sender, false);
                        actions.target.scheduleRefresh();
                    }
                }
                // Runs for every item id in mode 0, unknown ids included.
                actions.target.clearSelection();
                return false;

            default:
                // In other modes, owner is cast to ItemAdapter2 and target to TopicRecord only
                // inside a matched id, so unknown ids touch neither.
                Object owner = this.owner;
                int mode2 = menuItem.getItemId();
                if (mode2 == 1) {
                    RoomListFragment fragment = ((ItemAdapter2) owner).host;
                    String roomName = ((TopicRecord) this.target).getDisplayName();
                    try {
                        if (fragment.getContext() != null) {
                            // If the configured base URL is empty, nothing is copied and no toast
                            // appears.
                            String baseUrl = fragment.getString(R.string.legacy_app_link_base_url);
                            if (!baseUrl.isEmpty()) {
                                // Uri.encode escapes the room name for the query, so "my room"
                                // becomes "?room=my%20room".
                                String link = baseUrl.concat("?room=").concat(Uri.encode(roomName));
                                ((ClipboardManager) fragment.getContext().getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText(fragment.getContext().getString(R.string.app_name), link));
                                // The toast appears only if the clipboard write did not throw,
                                // because any exception skips the rest of the try block.
                                Toast.makeText(fragment.getContext(), R.string.link_copied_successfully, Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (Exception e) {
                        // copying the link is best effort
                    }
                } else if (mode2 == 2) {
                    RoomListFragment fragment = ((ItemAdapter2) owner).host;
                    // Builds the room URL from the display name and passes the record's topic on
                    // to openWebView.
                    RoomListFragment.openWebView(fragment, fragment.controller.settings.getRoomUrl(((TopicRecord) this.target).getDisplayName()), ((TopicRecord) this.target).topic);
                } else if (mode2 == 3) {
                    RoomListFragment fragment = ((ItemAdapter2) owner).host;
                    // Same as id 2, but with the feed room URL.
                    RoomListFragment.openWebView(fragment, fragment.controller.settings.buildFeedRoomUrl(((TopicRecord) this.target).getDisplayName()), ((TopicRecord) this.target).topic);
                } else if (mode2 == 4) {
                    RoomListFragment fragment = ((ItemAdapter2) owner).host;
                    // Same as id 2, but with the CSM room URL.
                    RoomListFragment.openWebView(fragment, fragment.controller.settings.buildCsmRoomUrl(((TopicRecord) this.target).getDisplayName()), ((TopicRecord) this.target).topic);
                } else if (mode2 == 5) {
                    RoomListFragment roomListFragment = ((ItemAdapter2) owner).host;
                    View dialogView = View.inflate(roomListFragment.getContext(), R.layout.dialog_room_detail_view, null);
                    TextView txtTopic = (TextView) dialogView.findViewById(R.id.txt_topic);
                    TextView txtCategories = (TextView) dialogView.findViewById(R.id.txt_categories);
                    TopicRecord topicRecord = (TopicRecord) this.target;
                    txtTopic.setText(topicRecord.topic);
                    ServerRoomCache serverRoomCache = roomListFragment.controller.conferenceManager;
                    roomListFragment.getContext();
                    // Turning parentTopics into a set drops duplicate parent topics before their
                    // names are formatted.
                    String categories = serverRoomCache.formatCategoryNames(kotlin.collections.CollectionsKt.toSet(topicRecord.parentTopics));
                    // A null or empty category string hides the categories row
                    // instead of showing a blank line.
                    if (categories != null && !categories.isEmpty()) {
                        txtCategories.setText(categories);
                    } else {
                        txtCategories.setVisibility(View.GONE);
                    }
                    // The detail dialog has one close button and no negative button.
                    new AlertDialog.Builder(roomListFragment.getContext()).setView(dialogView).setPositiveButton(R.string.close, new DismissClickListener2(9)).create().show();
                } else {
                    // Unknown ids return here before any cast, so a wrongly typed owner or target
                    // does no harm for them.
                    return false;
                }
                // Handled ids also return false, as mode 0 does.
                return false;
        }
    }
}
