/*
 * Dialog button handlers for the room screen, with the type choosing the action. Types 0, 3 and 5
 * dismiss the dialog, 1 and 6 cancel it, and 2 toggles streaming. Any other type, including 4,
 * asks the controller to request a transmission for the user's own nick.
 */
package tv.ip.my.activities;

import android.content.DialogInterface;

import tv.ip.my.controller.ChatController;

public final class RoomDialogClickListener implements DialogInterface.OnClickListener {
    public final int type;
    public final RoomActivity activity;

    public RoomDialogClickListener(RoomActivity activity, int type) {
        this.type = type;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        int type = this.type;
        RoomActivity roomActivity = this.activity;
        switch (type) {
            case 0:
                dialogInterface.dismiss();
                return;
            case 1:
                // cancel, unlike dismiss, also runs any cancel listener set on the dialog.
                dialogInterface.cancel();
                return;
            case 2:
                // The dialog is not closed here explicitly.
                roomActivity.toggleStreaming();
                return;
            case 3:
                dialogInterface.dismiss();
                return;
            case 5:
                dialogInterface.dismiss();
                return;
            case 6:
                dialogInterface.cancel();
                return;
            default:
                {
                    roomActivity.getClass();
                    ChatController chatController = roomActivity.controller;
                    chatController.requestTransmission(chatController.getOwnNick(), true, true);
                    return;
                }
        }
    }
}
