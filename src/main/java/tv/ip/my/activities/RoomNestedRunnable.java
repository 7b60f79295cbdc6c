/*
 * Runs one of two RoomActivity tasks, chosen by kind. Kind 0 swaps the pending timeout callback
 * for a visible countdown. It shows the session timeout view and starts a fresh TickTimer for
 * timeoutMillis2, held in recordingTimer. Any other kind builds a dialog of nested rooms with one
 * button per room from NestedRoomUtils.getOtherRooms, each wired to an InviteMenuClickListener
 * that carries the room's channel and name. The new dialog replaces any earlier roomInfoDialog and
 * is stored in that field.
 */
package tv.ip.my.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import tv.ip.box.R;
import tv.ip.my.nestedroom.NestedRoom;
import tv.ip.my.nestedroom.NestedRoomConfig;
import tv.ip.my.nestedroom.NestedRoomUtils;

public final class RoomNestedRunnable implements Runnable {
    public final int kind;
    public final RoomActivity activity;

    public RoomNestedRunnable(RoomActivity roomActivity, int i) {
        this.kind = i;
        this.activity = roomActivity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int kind = this.kind;
        RoomActivity roomActivity = this.activity;
        switch (kind) {
            case 0:
                // Removing the posted timeoutRunnable keeps the scheduled timeout from firing
                // while the countdown runs.
                roomActivity.timeoutHandler.removeCallbacks(roomActivity.timeoutRunnable);
                long timeoutMillis = roomActivity.timeoutMillis2;
                roomActivity.sessionTimeoutView.setVisibility(View.VISIBLE);
                CountDownTimer countDownTimer = roomActivity.recordingTimer;
                // Only one timer is kept: any previous timer is cancelled before the field is
                // overwritten.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                roomActivity.recordingTimer = new TickTimer(roomActivity, timeoutMillis, 2).start();
                return;
            default:
                int defaultRoomMode = RoomActivity.DEFAULT_ROOM_MODE;
                // The dialog is skipped when the activity is gone, when nested rooms are
                // unavailable, or when no main room is configured.
                if (roomActivity.isActivityGone()) {
                    return;
                }
                NestedRoomConfig nestedRoomConfig = NestedRoomUtils.config;
                if (!okhttp3.internal.platform.PlatformUtil.hasNestedRoom() || NestedRoomUtils.config.mainRoom.isEmpty()) {
                    return;
                }
                Dialog dialog = roomActivity.roomInfoDialog;
                if (dialog != null) {
                    // A failure to dismiss the old dialog is ignored, so it cannot stop the new
                    // one from being built.
                    try {
                        dialog.dismiss();
                    } catch (Exception unused) {
                    }
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(roomActivity, R.style.DialogTransparent);
                View inflate = roomActivity.getLayoutInflater().inflate(R.layout.dialog_nested_rooms, (ViewGroup) null);
                Button button = (Button) inflate.findViewById(R.id.btn_close);
                LinearLayout linearLayout = (LinearLayout) inflate.findViewById(R.id.nested_rooms_view);
                String username = roomActivity.controller.username;
                // The list is built for the current user, with the return-to-main-room label and
                // the current room's isDefault flag.
                List otherRooms = NestedRoomUtils.getOtherRooms(username, roomActivity.getString(R.string.return_to_main_room), roomActivity.room.isDefault);
                ArrayList arrayList = new ArrayList();
                Iterator it = otherRooms.iterator();
                while (it.hasNext()) {
                    NestedRoom nestedRoom = (NestedRoom) it.next();
                    String channel = nestedRoom.channel;
                    Button button2 = (Button) View.inflate(roomActivity, R.layout.nested_room_button, null);
                    float density = roomActivity.getResources().getDisplayMetrics().density;
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                    // 8 dp above and below each button; on a density 2.5 screen that is 20 px.
                    int margin = (int) (8.0f * density);
                    layoutParams.bottomMargin = margin;
                    layoutParams.topMargin = margin;
                    button2.setText(nestedRoom.name);
                    button2.setLayoutParams(layoutParams);
                    button2.setTag(channel);
                    // The button whose channel matches the main room, ignoring case, is shown
                    // selected.
                    if (nestedRoom.channel.equalsIgnoreCase(NestedRoomUtils.config.mainRoom)) {
                        button2.setSelected(true);
                    }
                    arrayList.add(button2);
                }
                // Buttons are collected first and then added and wired in a second pass. The tag
                // holds the channel and the text holds the room name, and both go to the listener
                // with kind 0.
                Iterator it2 = arrayList.iterator();
                while (it2.hasNext()) {
                    Button button3 = (Button) it2.next();
                    linearLayout.addView(button3);
                    button3.setOnClickListener(new InviteMenuClickListener((String) button3.getTag(), 0, (String) button3.getText()));
                }
                builder.setView(inflate);
                // The close button is handled by RoomClickListener kind 2.
                button.setOnClickListener(new RoomClickListener(roomActivity, 2));
                try {
                    // The activity is checked again just before showing. An exception from create
                    // leaves roomInfoDialog unchanged, while one from show leaves the new dialog
                    // already stored there. Both are swallowed.
                    if (roomActivity.isActivityGone()) {
                        return;
                    }
                    AlertDialog create = builder.create();
                    roomActivity.roomInfoDialog = create;
                    create.show();
                    return;
                } catch (Exception unused2) {
                    return;
                }
        }
    }
}
