/*
 * Handles the buttons of an invite dialog raised from the profile screen. Action 0 only cancels
 * the dialog. Any other action builds a share text holding the user's invite link, passes it to
 * the system share chooser, and then closes both the dialog and the profile activity.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;
import android.content.Intent;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;

public final class InviteDialogClickListener implements DialogInterface.OnClickListener {
    public final MyProfileClickListener owner;
    public final int action;

    public InviteDialogClickListener(MyProfileClickListener profileClickListener, int action) {
        this.action = action;
        this.owner = profileClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                dialogInterface.cancel();
                return;
            default:
                MyProfileClickListener profileClickListener = this.owner;
                MyProfileActivity profileActivity = profileClickListener.activity;
                // The invite link is the invite_url resource followed directly by the stored
                // invite_token setting, with no separator added here.
                String string = profileActivity.getString(R.string.invite_url) + ChatDatabase.instance.getStringSetting("invite_token");
                MyProfileActivity myProfileActivity = profileClickListener.activity;
                // The argument order must match the placeholders in invite_to_quiz_msg2: own nick,
                // user name, app name, then the link.
                String format = String.format(myProfileActivity.getString(R.string.invite_to_quiz_msg2), ChatController.instance.getOwnNick(), ChatController.instance.settings.userInfo.userName, myProfileActivity.getResources().getString(R.string.app_name), string);
                String format2 = String.format(myProfileActivity.getString(R.string.invite_to_quiz_subject), myProfileActivity.getResources().getString(R.string.app_name));
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("text/plain");
                intent.putExtra("android.intent.extra.TEXT", format);
                intent.putExtra("android.intent.extra.SUBJECT", format2);
                // The chooser lists the apps that accept a plain-text ACTION_SEND, and the
                // activity is finished right after the chooser is started.
                myProfileActivity.startActivity(Intent.createChooser(intent, myProfileActivity.getString(R.string.share_title)));
                dialogInterface.cancel();
                myProfileActivity.finish();
                return;
        }
    }
}
