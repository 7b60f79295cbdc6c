/*
 * Acts on the popup menu of a private chat by item id. Id 1 asks for confirmation before blocking
 * the target user, id 2 clears the block in ChatDatabase at once, and id 3 opens ReportActivity
 * with a user-report type and a context string that includes the user's nick. Any other id does
 * nothing. The listener always returns false.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.widget.PopupMenu;

import tv.ip.box.R;
import tv.ip.my.database.ChatDatabase;

public final class PrivateMessageMenuListener implements PopupMenu.OnMenuItemClickListener {
    public final MyPrivateMessageActivity activity;

    public PrivateMessageMenuListener(MyPrivateMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        MyPrivateMessageActivity activity = this.activity;
        int itemId = item.getItemId();
        // Blocking waits for the dialog: the real block happens in DialogActionListener2 with code
        // 3 when the user taps Block.
        if (itemId == 1) {
            // The dialog reference replaces whatever currentDialog held before.
            activity.currentDialog = new AlertDialog.Builder(activity)
                    .setTitle(R.string.block_this_user_question)
                    .setMessage(R.string.block_this_user_message)
                    .setPositiveButton(R.string.block, new DialogActionListener2(3, activity))
                    .setNegativeButton(R.string.cancel, new DismissClickListener2(2))
                    .show();

        } else if (itemId != 2) {
            if (itemId == 3) {
                Intent intent = new Intent(activity, ReportActivity.class);
                intent.putExtra("REPORT_TYPE", "report_type_user");
                intent.putExtra("REPORT_EXTRA_INFO", String.format(" (context: private_chat, nick: %s)", new Object[]{activity.targetUser}));
                activity.startActivity(intent);
            }
        } else {
            // Unblocking needs no confirmation and goes straight to the chat database as
            // setBlocked(false).
            ChatDatabase.instance.setBlocked(activity.targetUser, false);
        }
        // It returns false for every item, the handled ones included.
        return false;
    }
}
