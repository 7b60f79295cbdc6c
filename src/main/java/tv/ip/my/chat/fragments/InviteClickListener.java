/*
 * Handles taps on a contact row in the friends list, with the fixed action choosing what happens.
 * Action 1 opens an SMS composer addressed to the contact's nick with an invite message; every
 * other value opens that contact's profile in MyMainActivity. owner.host is cast to
 * FriendsListFragment on every path.
 */
package tv.ip.my.chat.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import tv.ip.box.R;
import tv.ip.my.activities.MyMainActivity;
import tv.ip.my.database.ChatDatabase;
import tv.ip.my.model.User;

public final class InviteClickListener implements View.OnClickListener {
    public final int action;
    public final ChatListAdapter owner;
    public final User contact;

    public InviteClickListener(final ChatListAdapter owner, final User contact, final int action) {
        this.action = action;
        this.owner = owner;
        this.contact = contact;
    }

    @Override
    public final void onClick(final View v) {
        switch(action) {
            case 0:
                final String nick = contact.nick;
                final MyMainActivity activity2 = (MyMainActivity) ((FriendsListFragment) owner.host).getActivity();
                activity2.showProfileFragment(nick);
                return;
            case 1:
                // The nick serves as the SMS recipient in the smsto URI.
                final Uri parse = Uri.parse("smsto:" + contact.nick);
                final Intent intent = new Intent("android.intent.action.SENDTO", parse);
                final String message = ((FriendsListFragment) owner.host).getString(R.string.invite_friend_msg);
                // The invite link is the invite_url string followed by the invite_token stored in
                // ChatDatabase. It replaces the $LINK_INVITE_FRIEND$ placeholder in the message.
                String inviteUri = ((FriendsListFragment) owner.host).getString(R.string.invite_url) + ChatDatabase.instance.getStringSetting("invite_token");
                intent.putExtra("sms_body", message.replace("$LINK_INVITE_FRIEND$", inviteUri));
                try {
                    ((FriendsListFragment) owner.host).startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(((FriendsListFragment) owner.host).getContext(), R.string.sms_app_not_found, Toast.LENGTH_LONG).show();
                }
                return;
            // Any action other than 1 shows the profile, the same as action 0.
            default:
                final MyMainActivity activity = (MyMainActivity) ((FriendsListFragment) owner.host).getActivity();
                activity.showProfileFragment(contact.nick);
                return;
        }
    }
}
