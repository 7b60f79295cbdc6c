/*
 * Handles taps on a profile screen's buttons, using one listener instance per button with an
 * action code that picks the behaviour. Each branch reads and writes fields of the owning
 * ProfileFragment, changes the button's label and tint, reports the change through
 * ChatController.instance.notificationClient and records the same change in ChatDatabase.instance.
 * Follow, friend and block state is read again from the database on every tap, so the direction of
 * each toggle comes from stored state, not from what the screen shows. Buttons are disabled as
 * soon as they are tapped, and nothing in this class enables them again.
 */
package tv.ip.my.chat.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import tv.ip.box.R;
import tv.ip.my.activities.BaseActivity;
import tv.ip.my.activities.MyImageViewActivity;
import tv.ip.my.controller.ChatController;
import tv.ip.my.database.ChatDatabase;

/**
 * Pairs a profile fragment with an action code. Codes 0 to 5 close the profile, view the photo,
 * toggle follow, change friendship, toggle block and open a private message. Any other code also
 * closes the profile.
 */
public final class ActionClickListener implements View.OnClickListener {

    public final ProfileFragment owner;
    public final int action;

    public ActionClickListener(ProfileFragment f, int action) {
        this.action = action;
        this.owner = f;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                owner.closeProfile();
                break;
            case 1:
                ProfileFragment pf = owner;
                Intent intent = new Intent(pf.getActivity(), MyImageViewActivity.class);
                // The photo URL comes from the controller's urlProvider, looked up by the profile
                // nick, and is passed under the IMAGE_FILE_URL extra.
                intent.putExtra("IMAGE_FILE_URL",
                        ChatController.instance.urlProvider.getUserImageUrl(pf.nick));
                pf.getActivity().startActivity(intent);
                break;
            case 2:
                ProfileFragment pf2 = owner;
                // owner.user is loaded again before the branch, so a nick with no stored user is
                // treated as not followed and takes the follow path.
                pf2.user = ChatDatabase.instance.getUserByNick(pf2.nick);
                // Already following means unfollow: the label goes back to the follow prompt, the
                // tint goes to the off colour, and false is sent for the followed flag, both to
                // the server and to the database.
                if (pf2.user != null && pf2.user.following) {
                    pf2.followLabel.setText(R.string.follow);
                    pf2.followButton.setColorFilter(androidx.core.content.ContextCompat.getColor(pf2.getActivity(), R.color.button_state_off));
                    // The button is disabled before the request so that a second tap cannot at
                    // once flip the state back using the database value that was just written.
                    pf2.followButton.setEnabled(false);
                    ChatController.instance.notificationClient.setUserFollowed(pf2.nick, false, false, pf2.callback);
                    ChatDatabase.instance.setFollowing(pf2.nick, false);
                    // The profile's display name is stored next to the follow flag, so the local
                    // user record keeps a name even if one was never saved.
                    ChatDatabase.instance.setUserName(pf2.nick, pf2.displayName);
                } else {
                    pf2.followLabel.setText(R.string.following);
                    pf2.followButton.setColorFilter(androidx.core.content.ContextCompat.getColor(pf2.getActivity(), R.color.accentColor));
                    pf2.followButton.setEnabled(false);
                    ChatController.instance.notificationClient.setUserFollowed(pf2.nick, true, false, pf2.callback);
                    ChatDatabase.instance.setFollowing(pf2.nick, true);
                    ChatDatabase.instance.setUserName(pf2.nick, pf2.displayName);
                }
                break;
            case 3:
                ProfileFragment pf3 = owner;
                pf3.user = ChatDatabase.instance.getUserByNick(pf3.nick);
                // There are three cases based on the stored flags. Following plus follower undoes
                // the follow. Follower only follows back. Anything else, including no stored user,
                // sends a follow with the third argument true and marks the fragment as invited.
                if (pf3.user != null && pf3.user.following && pf3.user.follower) {
                    pf3.friendLabel.setText(R.string.friendship);
                    owner.friendButton.setEnabled(false);
                    owner.friendButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(owner.getActivity(), R.drawable.ic_invite_friend_28px));
                    owner.friendButton.setColorFilter(androidx.core.content.ContextCompat.getColor(owner.getActivity(), R.color.button_state_off));
                    ChatController.instance.notificationClient.setUserFollowed(owner.nick, false, false, owner.callback);
                    ChatDatabase.instance.setFollowing(owner.nick, false);
                    ChatDatabase.instance.setUserName(owner.nick, owner.displayName);
                } else if (pf3.user != null && !pf3.user.following && pf3.user.follower) {
                    pf3.friendLabel.setText(R.string.friend);
                    owner.friendButton.setEnabled(false);
                    owner.friendButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(owner.getActivity(), R.drawable.ic_friend_added_28px));
                    owner.friendButton.setColorFilter(androidx.core.content.ContextCompat.getColor(owner.getActivity(), R.color.accentColor));
                    ChatController.instance.notificationClient.setUserFollowed(owner.nick, true, false, owner.callback);
                    ChatDatabase.instance.setFollowing(owner.nick, true);
                    ChatDatabase.instance.setUserName(owner.nick, owner.displayName);
                } else {
                    // This is the only branch that sets invited, and the only call in this class
                    // whose third argument to setUserFollowed is true.
                    pf3.invited = true;
                    pf3.friendLabel.setText(R.string.invited);
                    owner.friendButton.setEnabled(false);
                    owner.friendButton.setColorFilter(androidx.core.content.ContextCompat.getColor(owner.getActivity(), R.color.button_state_off));
                    owner.friendButton.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(owner.getActivity(), R.drawable.ic_friend_added_28px));
                    ChatController.instance.notificationClient.setUserFollowed(owner.nick, true, true, owner.callback);
                    ChatDatabase.instance.setFollowing(owner.nick, true);
                    ChatDatabase.instance.setUserName(owner.nick, owner.displayName);
                }
                break;
            case 4:
                ProfileFragment pf4 = owner;
                pf4.user = ChatDatabase.instance.getUserByNick(pf4.nick);
                // Unblocking happens at once. Blocking first shows a confirmation dialog whose
                // buttons wrap this listener in BlockConfirmClickListener, with code 1 for confirm
                // and 0 for cancel.
                if (pf4.user != null && pf4.user.blocked) {
                    pf4.blockLabel.setText(R.string.block);
                    owner.blockButton.setColorFilter(androidx.core.content.ContextCompat.getColor(owner.getActivity(), R.color.button_state_off));
                    owner.blockButton.setEnabled(false);
                    ChatController.instance.notificationClient.setUserBlocked(owner.nick, false, owner.callback);
                    ChatDatabase.instance.setBlocked(owner.nick, false);
                    ChatDatabase.instance.setUserName(owner.nick, owner.displayName);
                } else {
                    new AlertDialog.Builder(owner.getActivity())
                            .setTitle(R.string.block_user_dialog_title)
                            .setMessage(R.string.block_user_dialog_message)
                            .setPositiveButton(R.string.block, new BlockConfirmClickListener(this, 1))
                            .setNegativeButton(R.string.cancel, new BlockConfirmClickListener(this, 0))
                            .show();
                }
                break;
            case 5:
                ProfileFragment pf5 = owner;
                // The display name is saved before the fragment is popped, because it is read from
                // the fragment's own fields.
                ChatDatabase.instance.setUserName(pf5.nick, pf5.displayName);
                // The nick is kept in a local so the private-message call does not have to read
                // the fragment after it has been popped from the back stack.
                String nick = pf5.nick;

                pf5.getActivity().getSupportFragmentManager().popBackStack();
                // The cast to BaseActivity, and openPrivateMessage itself, may throw. Any
                // exception is printed and swallowed so that closeProfile below still runs.
                try {
                    ((BaseActivity) pf5.getActivity()).openPrivateMessage(nick, false);
                } catch (Exception err) {
                    err.printStackTrace();
                }
                pf5.closeProfile();
                break;
            default:
                owner.closeProfile();
                break;
        }
    }
}
