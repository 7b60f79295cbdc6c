/*
 * Handles dialog buttons of MyGroupProfileActivity, reaching the activity through the owner of the
 * given ListItemClickListener. Kinds 0 and 2 dismiss the current dialog. Kind 1 deletes the
 * group's media and clears the group through the notification client. The default kind carries out
 * leaving the group: it may first give admin rank to another member, remove the user, or remove
 * the whole group. Network results go to a MyGroupProfileCallback of kind 4.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;

import java.util.ArrayList;

import tv.ip.my.controller.ChatController;
import tv.ip.my.model.User;

public final class GroupDialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final androidx.appcompat.widget.ListItemClickListener holder;

    public GroupDialogClickListener(androidx.appcompat.widget.ListItemClickListener holder, int kind) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        int kind = this.kind;
        androidx.appcompat.widget.ListItemClickListener holder = this.holder;
        switch (kind) {
            case 0:
                ((MyGroupProfileActivity) holder.owner).currentDialog.dismiss();
                return;
            case 1: {
                MyGroupProfileActivity myGroupProfileActivity = (MyGroupProfileActivity) holder.owner;
                kotlinx.coroutines.channels.CommonUtils.deleteMediaWith(myGroupProfileActivity, myGroupProfileActivity.groupId);
                ChatController.Session.notificationClient.clearGroup(myGroupProfileActivity.groupId);
                return;
            }
            case 2:
                ((MyGroupProfileActivity) holder.owner).currentDialog.dismiss();
                return;
            default: {
                MyGroupProfileActivity myGroupProfileActivity = (MyGroupProfileActivity) holder.owner;
                // When the settings disable leaving groups, the button does nothing.
                if (myGroupProfileActivity.controller.settings.disableLeaveGroup) {
                    return;
                }
                MyGroupProfileCallback myGroupProfileCallback = new MyGroupProfileCallback(myGroupProfileActivity, 4);
                // groupInfo.pinned decides here whether the admin handover and group removal paths
                // are considered.
                boolean admin = myGroupProfileActivity.groupInfo.pinned;
                int index = 0;
                if (admin) {
                    // Members with rank 0 are counted as admins.
                    int adminCount = 0;
                    for (User user : (ArrayList<User>) myGroupProfileActivity.listItems) {
                        if (user.rank == 0) {
                            adminCount++;
                        }
                    }
                    // With more than one admin, admin rank is given to another member, and
                    // showMasRequestDialog is called with 60000.
                    if (adminCount > 1) {
                        // first member with rank 0, then skip the owner
                        for (; index < myGroupProfileActivity.listItems.size() && ((User) myGroupProfileActivity.listItems.get(index)).rank != 0; index++) {
                        }
                        String nick;
                        while (true) {
                            nick = ((User) myGroupProfileActivity.listItems.get(index)).nick;
                            // Nicks are compared ignoring case. For example, with listItems [A
                            // rank 1, owner rank 0, B rank 0], the first loop stops at index 1,
                            // the owner's nick matches so index moves to 2, and B is chosen.
                            if (!nick.equalsIgnoreCase(myGroupProfileActivity.ownerNick) || index >= myGroupProfileActivity.listItems.size()) {
                                break;
                            }
                            index++;
                        }
                        myGroupProfileActivity.controller.notificationClient.setGroupMemberAdmin(myGroupProfileActivity.groupId, nick, myGroupProfileCallback);
                        myGroupProfileActivity.showMasRequestDialog(60000);
                        return;
                    }
                }
                // A non-admin just calls removeMember with getOwnNick().
                if (!myGroupProfileActivity.groupInfo.pinned) {
                    myGroupProfileActivity.removeMember(myGroupProfileActivity.controller.getOwnNick());
                    return;
                }
                // index is still 0 at this point and is reused to count the rank-0 members.
                for (User user2 : (ArrayList<User>) myGroupProfileActivity.listItems) {
                    if (user2.rank == 0) {
                        index++;
                    }
                }
                if (index > 1) {
                    myGroupProfileActivity.removeMember(myGroupProfileActivity.controller.getOwnNick());
                    return;
                }
                // When that count is not above one, the whole group is removed, and the same
                // request dialog is shown with 60000.
                myGroupProfileActivity.controller.notificationClient.removeGroup(myGroupProfileActivity.groupId, myGroupProfileCallback);
                myGroupProfileActivity.showMasRequestDialog(60000);
                return;
            }
        }
    }
}
