/*
 * Toggles a user's muted flag when a row in MyUserListActivity's list is clicked, counting toggles
 * in the activity's loadOffset against selectionLimit. Action 0 counts up under the limit and
 * other codes count down; both redraw the whole list afterwards.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.view.View;

import tv.ip.box.R;
import tv.ip.my.model.User;

public final class UserListClickListener implements View.OnClickListener {
    public final int action;
    public final MyListAdapter holder;
    public final User user;

    public UserListClickListener(MyListAdapter holder, User user, int action) {
        this.action = action;
        this.holder = holder;
        this.user = user;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0: {
                MyUserListActivity activity = (MyUserListActivity) this.holder.activity;
                // A selectionLimit of 0 or less means no limit, and the count is left alone. With
                // a limit of 3 and loadOffset already 3, the dialog appears and muted is not
                // toggled.
                if (activity.selectionLimit > 0) {
                    if (activity.loadOffset >= activity.selectionLimit) {
                        // Selection limit reached
                        try {
                            // The dialog is kept in currentDialog and shown only while the
                            // activity is not gone; any exception while building or showing it is
                            // ignored.
                            activity.currentDialog = new AlertDialog.Builder(activity).setMessage(activity.limitReachedMessage).setPositiveButton(R.string.close, new DismissClickListener3(0)).create();
                            if (!activity.isActivityGone())
                                activity.currentDialog.show();
                        } catch (Exception e) {
                        }
                    } else {
                        activity.loadOffset++;
                        this.user.muted = !this.user.muted;
                    }
                } else {
                    this.user.muted = !this.user.muted;
                }

                ((MyUserListActivity) this.holder.activity).adapter.notifyDataSetChanged();
                break;
            }
            default: {
                MyUserListActivity activity = (MyUserListActivity) this.holder.activity;
                // Other actions decrement the count only when a limit is set, then toggle muted
                // without checking the limit.
                if (activity.selectionLimit > 0)
                    --activity.loadOffset;
                this.user.muted = !this.user.muted;
                ((MyUserListActivity) this.holder.activity).adapter.notifyDataSetChanged();
            }
        }

    }
}
