/*
 * Handles clicks in RoomActivity by mode. Mode 0 disables the room and resets the static
 * nested-room config. Mode 1 opens the nested-room flow when nested rooms are available and the
 * activity is alive. Any other mode dismisses the room info dialog.
 */
package tv.ip.my.activities;

import android.view.View;

import tv.ip.my.nestedroom.NestedRoomConfig;
import tv.ip.my.nestedroom.NestedRoomUtils;

public final class RoomClickListener implements View.OnClickListener {

    public final int mode;

    public final RoomActivity owner;

    public RoomClickListener(RoomActivity owner, int mode) {
        this.mode = mode;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.mode) {
            case 0: {
                owner.setRoomEnabled(false);
                // This replaces a static field, so every reader of NestedRoomUtils.config sees the
                // new object.
                NestedRoomUtils.config = new NestedRoomConfig("");
                break;
            }
            case 1: {
                if (!okhttp3.internal.platform.PlatformUtil.hasNestedRoom() || owner.isActivityGone()) {
                    // Returns before the keyboard is hidden, so nothing happens in this case.
                    return;
                }
                // Click handlers run on the UI thread, where runOnUiThread runs the task at once,
                // so it finishes before the keyboard is hidden.
                owner.runOnUiThread(new RoomNestedRunnable(owner, 1));
                owner.hideKeyboard(owner);
                break;
            }
            default: {
                owner.roomInfoDialog.dismiss();
                break;
            }
        }
    }
}
