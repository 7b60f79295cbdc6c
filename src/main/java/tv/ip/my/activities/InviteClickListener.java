/*
 * Handles a click on an invite in the host activity. Mode 0 shares a message made of the invite
 * text and link through ChatController.shareText, and any other mode copies the link to the
 * clipboard and shows a toast.
 */
package tv.ip.my.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import tv.ip.box.R;
import tv.ip.my.controller.ChatController;
import tv.ip.my.invite.Invite;

public final class InviteClickListener
        implements View.OnClickListener {
    public final int mode;
    public final Invite invite;
    public final HostActivity activity;

    public InviteClickListener(HostActivity hostActivity, Invite invite, int mode) {
        this.mode = mode;
        this.activity = hostActivity;
        this.invite = invite;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            // Only the link is copied, labelled with the app name. The toast uses the long
            // duration.
            default: {
                ((ClipboardManager)this.activity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(this.activity.getString(R.string.app_name), this.invite.link));
                Toast.makeText(this.activity, R.string.link_copied_successfully, Toast.LENGTH_LONG).show();
                return;
            }
            case 0: 
        }
        // The share body is the message string, a blank line, then the link, as in
        // "<message>\n\n<link>".
        String string = String.format("%s\n\n%s", this.activity.getString(R.string.share_invite_message), this.invite.link);
        ChatController chatController = this.activity.controller;
        String subject = this.activity.getString(R.string.share_invite_subject);
        chatController.getClass();
        // shareText is called statically, so the activity is passed as the context along with the
        // body and the subject string.
        ChatController.shareText(this.activity, string, subject);
    }
}
