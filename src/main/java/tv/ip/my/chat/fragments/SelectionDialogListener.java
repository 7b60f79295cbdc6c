/*
 * Handles a choice in a dialog. Action 0 treats the chosen position as a playlist index. When the
 * player is not loading and the index fits the queue, it resets the current item's position, moves
 * the index and posts a player task with code 4 to the main thread; it then cancels the dialog.
 * Other actions just dismiss the dialog.
 */
package tv.ip.my.chat.fragments;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import tv.ip.my.controller.ChatController;
import tv.ip.my.ytPlayer.PlaybackManager;
import tv.ip.my.ytPlayer.PlayerTask;
import tv.ip.my.ytPlayer.PlaylistQueue;

public final class SelectionDialogListener implements DialogInterface.OnClickListener {
    public final int action;

    public SelectionDialogListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int dialogInterfaceValue) {
        switch (this.action) {
            case 0: {
                PlaybackManager playbackManager = ChatController.instance.ytPlayer;
                // An out-of-range choice, a missing queue or a load in progress skips playback,
                // but the dialog is still cancelled.
                if (!playbackManager.loading && playbackManager.queue != null && dialogInterfaceValue < playbackManager.queue.items.size()) {
                    PlaylistQueue playlistQueue = playbackManager.queue;
                    try {
                        if (dialogInterfaceValue < playlistQueue.items.size()) {
                            // The position of the item being left is reset to 0 before the
                            // index moves.
                            playlistQueue.currentItem().position = 0;
                            playlistQueue.index = dialogInterfaceValue;
                        }
                    }
                    catch (Exception exception) {
                        // empty catch block
                    }
                    // The task is posted even if the index update threw, since the catch above
                    // swallows the failure.
                    new Handler(Looper.getMainLooper()).post(new PlayerTask(playbackManager, 4));
                }
                dialogInterface.cancel();
                return;
            }
            default: {
                dialogInterface.dismiss();
            }
        }
    }
}
