/*
 * Handles two dialog buttons, and actionId picks the behaviour. Value 0 only cancels the dialog.
 * Any other value closes the profile drawer, builds an invitation from the user's own nick, user
 * name, app name and an invite link, and opens a system share chooser. The dialog is cancelled in
 * both paths, so it never stays open after a click.
 */
package tv.ip.my.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;

public final class ExtraLifeDialogListener implements DialogInterface.OnClickListener {
    public final int actionId;
    public final ProfileMenuClickListener listener;

    public ExtraLifeDialogListener(ProfileMenuClickListener listener, int caseNumber) {
        this.actionId = caseNumber;
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only 0 takes the cancel path; every other value, not just 1, shares the invitation.
        switch (actionId) {
            case 0:
                dialog.cancel();
                break;
            default:
                ProfileNavigationMenu.closeDrawer(listener.menu);
                ProfileNavigationMenu menu = listener.menu;
                Context context = menu.context;
                // The invite_token setting is appended directly to the invite_url string with no
                // separator, so the resource text must end exactly where the token begins.
                String shareUrl = context.getString(R.string.invite_url) + ChatDatabase.instance.getStringSetting("invite_token");
                // The format string gets four arguments in this order: own nick, user name, app
                // name, link. Its placeholders must follow the same order.
                String inviteMsg = String.format(context.getString(R.string.invite_to_quiz_msg2),
                        ChatController.instance.getOwnNick(), ChatController.instance.settings.userInfo.userName,
                        menu.getResources().getString(R.string.app_name), shareUrl);
                String subject = String.format(context.getString(R.string.invite_to_quiz_subject),
                        menu.getResources().getString(R.string.app_name));
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, inviteMsg);
                share.putExtra(Intent.EXTRA_SUBJECT, subject);
                // createChooser asks the user to pick a target app each time instead of using a
                // default handler.
                context.startActivity(Intent.createChooser(share, context.getString(R.string.share_title)));
                dialog.cancel();
                break;
        }
    }
}
