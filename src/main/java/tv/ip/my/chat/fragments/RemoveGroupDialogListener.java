/*
 * Handles a dialog button for the conversation held by a ConversationActionListener. Which 0 only
 * dismisses; any other value removes the conversation. Removal deletes its media, deletes its
 * group rows when customName is set, marks it as not chatting and drops the IM user registrations.
 * It then confirms messages with the server, requests groups, schedules a refresh and finally
 * dismisses.
 */
package tv.ip.my.chat.fragments;

import android.content.DialogInterface;

import java.util.ArrayList;

import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.util.NotificationType;

public final class RemoveGroupDialogListener implements DialogInterface.OnClickListener {

    /**
     * The switch reads this field, not the onClick parameter of the same name, so the pressed
     * button index is ignored.
     */
    public final int which;
    public final ConversationActionListener group;

    public RemoveGroupDialogListener(ConversationActionListener group, int which){
    this.which = which;
    this.group = group;
    }
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (this.which){
            case 0:
                dialog.dismiss();
                return;
            default:
            kotlinx.coroutines.channels.CommonUtils.deleteMediaWith(group.owner.getActivity(), group.item.targetId);
            if (group.item.customName) {
                ChatDatabase database = ChatDatabase.instance;
                String groupId = group.item.targetId;
                // Both deletes run while holding the shared ChatDatabase instance, so code that
                // synchronizes on it cannot run between them.
                synchronized (database) {
                    database.deleteGroupUsers(groupId);
                    database.getWritableDatabase().delete("my_groups", "id=?", new String[]{groupId});
                }
            }
            ChatDatabase.instance.setChatting(group.item.targetId, false);
            ChatController chatController = group.owner.controller;
            String targetId = group.item.targetId;
            ArrayList<String> imUsers = chatController.imUsers;
            // With a target, only its lowercase id is removed and reported, and only if it is
            // tracked; a null target reports and removes every tracked IM user.
            if (targetId != null) {
                String user = targetId.toLowerCase();
                if (imUsers.contains(user)) {
                    imUsers.remove(user);
                    chatController.serviceHub.connection.getComunicator().requestDelImUser(user);
                }
            } else {
                // no target: drop every tracked IM user
                ArrayList<String> removed = new ArrayList<>();
                // Removals are collected and applied after the loop, because removing during the
                // for-each would throw ConcurrentModificationException.
                for (String entry : imUsers) {
                    String user = entry.toLowerCase();
                    removed.add(user);
                    chatController.serviceHub.connection.getComunicator().requestDelImUser(user);
                }
                imUsers.removeAll(removed);
            }

            // Custom-named items confirm group messages. Other items request the device message
            // path, e.g. deviceId d1 and target Bob give "/device/d1/message/?with=bob". Without a
            // deviceId or a sessionToken, onSessionMissing is called instead.
            if (group.item.customName) {
                group.owner.controller.dataStore.confirmGroupMessages(group.item.targetId);
            } else {
                String target = group.item.targetId;
                String deviceId = group.owner.controller.dataStore.deviceId;
                if (deviceId != null && group.owner.controller.dataStore.sessionToken != null) {
                    String path = String.format("/device/%s/message/", deviceId);
                    group.owner.controller.dataStore.request(
                            target != null && !target.isEmpty() ? String.format("%s?with=%s", path, target.toLowerCase()) : path,
                            NotificationType.NOTIFICATION_CONFIRM_MESSAGES, null);
                } else {
                    group.owner.controller.dataStore.listener.onSessionMissing();
                }
            }
            group.owner.controller.requestGroups();
            group.owner.scheduleRefresh();
            dialog.dismiss();
            return;
        }

    }

}
