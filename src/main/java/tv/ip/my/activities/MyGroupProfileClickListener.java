/*
 * Click handlers for the group profile screen, all reaching the activity through the adapter's
 * host. The type picks the action: opening the user picker with request code 101 or 102, sharing
 * an invite link and closing the screen, or asking to revoke the link. It can also open photo
 * options, with or without the current avatar id, or show the group avatar in the image viewer.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.controller.SettingsStore;

public final class MyGroupProfileClickListener implements View.OnClickListener {
    /**
     * Selects the action in onClick; values from 6 up all take the default branch.
     */
    public final int type;
    public final SharedListAdapter adapter;

    public MyGroupProfileClickListener(SharedListAdapter adapter, int type) {
        this.type = type;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View view) {
        int type = this.type;
        SharedListAdapter adapter = this.adapter;
        switch (type) {
            case 0:
                {
                    MyGroupProfileActivity activity = (MyGroupProfileActivity) adapter.host;
                    int flag = MyGroupProfileActivity.MAX_MEMBERS_UNUSED;
                    // The two picker launches differ only in the request code, 101 here and 102 in
                    // type 3.
                    activity.openUserPicker(101);
                    return;
                }
            case 1:
                {
                    // Shares the group invite link, then closes the screen
                    MyGroupProfileActivity activity = (MyGroupProfileActivity) adapter.host;
                    ChatController controller = activity.controller;
                    String template = activity.getString(R.string.group_share_invite_message);
                    Object[] args = new Object[1];
                    MyGroupProfileActivity host = (MyGroupProfileActivity) adapter.host;
                    String groupUrl = host.getString(R.string.group_url);
                    String inviteCode = host.groupInfo.avatar;
                    // A null code adds nothing, so the text holds only the base URL; with base U
                    // and code abc the link is Uabc, which fills the single placeholder of the
                    // message template.
                    args[0] = groupUrl.concat(inviteCode == null ? "" : inviteCode);
                    String message = String.format(template, args);
                    controller.getClass();
                    // The screen is finished right after the share call returns.
                    ChatController.shareText(activity, message, null);
                    host.finish();
                    return;
                }
            case 2:
                {
                    MyGroupProfileActivity activity = (MyGroupProfileActivity) adapter.host;
                    int flag = MyGroupProfileActivity.MAX_MEMBERS_UNUSED;
                    activity.getClass();
                    // The dialog is kept in currentDialog. Its yes button runs dialog
                    // listener type 3 and its cancel button runs type 2.
                    activity.currentDialog = new AlertDialog.Builder(activity).setMessage(R.string.group_revoke_link_msg)
                            .setPositiveButton(R.string.yes, new GroupProfileDialogListener(activity, 3))
                            .setNegativeButton(R.string.cancel, new GroupProfileDialogListener(activity, 2)).show();
                    return;
                }
            case 3:
                {
                    MyGroupProfileActivity activity = (MyGroupProfileActivity) adapter.host;
                    int flag = MyGroupProfileActivity.MAX_MEMBERS_UNUSED;
                    activity.openUserPicker(102);
                    return;
                }
            case 4:
                // Passes null for the avatar id, unlike the default type, which passes the
                // activity's avatarId.
                MyGroupProfileActivity.showPhotoOptions((MyGroupProfileActivity) adapter.host, null);
                return;
            case 5:
                {
                    // The intent goes from the host activity to MyImageViewActivity, and the same
                    // activity starts it below.
                    Intent intent = new Intent((MyGroupProfileActivity) adapter.host, MyImageViewActivity.class);
                    SettingsStore settings = ChatController.instance.settings;
                    MyGroupProfileActivity activity = (MyGroupProfileActivity) adapter.host;
                    // The group's chatId is the value turned into the avatar URL.
                    String image = activity.groupInfo.chatId;
                    settings.getClass();
                    // The viewer gets the group's avatar URL, built from the group id, under the
                    // IMAGE_FILE_URL extra.
                    intent.putExtra("IMAGE_FILE_URL", SettingsStore.getGroupAvatarUrl(image));
                    activity.startActivity(intent);
                    return;
                }
            default:
                {
                    MyGroupProfileActivity activity = (MyGroupProfileActivity) adapter.host;
                    MyGroupProfileActivity.showPhotoOptions(activity, activity.avatarId);
                    return;
                }
        }
    }
}
