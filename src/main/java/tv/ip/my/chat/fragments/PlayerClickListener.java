/*
 * Turns a click into one command on the controller's shared playback manager, picked by the action
 * code fixed at construction. Code 0 steps back one queue item, 1 stops, 2 through 5 post a
 * JavaScript command to the host's player web view, 6 lists the queue in a chooser dialog, 7
 * resumes, and any other code plays the next item.
 */
package tv.ip.my.chat.fragments;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import tv.ip.box.R;
import tv.ip.my.activities.SharedListAdapter;
import tv.ip.my.controller.ChatController;
import tv.ip.my.ytPlayer.JsCommand;
import tv.ip.my.ytPlayer.PlaybackManager;
import tv.ip.my.ytPlayer.PlaylistQueue;
import tv.ip.my.ytPlayer.PlayerTask;
import tv.ip.my.ytPlayer.YtPlayerFragment;

public final class PlayerClickListener implements View.OnClickListener {
    /**
     * Read only by action 6, which takes its host fragment's context for the dialog.
     */
    public final SharedListAdapter activity;
    public final int action;

    public PlayerClickListener(SharedListAdapter activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        switch (action) {
            case 0:
                PlaybackManager player = ChatController.instance.ytPlayer;
                // While the player is loading, the back step is ignored.
                if (player.loading)
                    return;
                PlaylistQueue queue = player.queue;
                // Steps back only when there is an earlier item; at index 2, item 2's position
                // goes to 0, index becomes 1, and PlayerTask 3 is posted on the main thread.
                if (queue != null && queue.index > 0) {
                    try {
                        if (queue.index > 0) {
                            queue.currentItem().position = 0;
                            queue.index--;
                        }
                    } catch (Exception e) {
                        // ignored
                    }
                    new Handler(Looper.getMainLooper()).post(new PlayerTask(player, 3));
                }
                break;
            case 1:
                ChatController.instance.ytPlayer.stopPlayback();
                break;
            case 2:
                player = ChatController.instance.ytPlayer;
                if (player.hostView != null) {
                    // hostView is cast to VideoChannelFragment, and the command is posted to the
                    // main looper because WebView calls must run on the UI thread.
                    final YtPlayerFragment player1 = ((VideoChannelFragment) player.hostView).ytPlayerFragment;
                    if (player1 != null && player1.webView != null) {
                        new Handler(Looper.getMainLooper()).post(new JsCommand(player1, 5));
                    }
                }
                // The flag is set even when no player fragment or web view is present.
                player.userInitiated = true;
                break;
            case 3:
                player = ChatController.instance.ytPlayer;
                if (player.hostView != null) {
                    final YtPlayerFragment player1 = ((VideoChannelFragment) player.hostView).ytPlayerFragment;
                    if (player1 != null && player1.webView != null) {
                        new Handler(Looper.getMainLooper()).post(new JsCommand(player1, 6));
                    }
                }
                // Action 3 clears the flag that action 2 sets, whether or not a command was
                // posted.
                player.userInitiated = false;
                break;
            case 4:
                player = ChatController.instance.ytPlayer;
                if (player.hostView != null) {
                    final YtPlayerFragment player1 = ((VideoChannelFragment) player.hostView).ytPlayerFragment;
                    if (player1 != null && player1.webView != null) {
                        new Handler(Looper.getMainLooper()).post(new JsCommand(player1, 0));
                    }
                }
                break;
            case 5:
                player = ChatController.instance.ytPlayer;
                if (player.hostView != null) {
                    final YtPlayerFragment player1 = ((VideoChannelFragment) player.hostView).ytPlayerFragment;
                    if (player1 != null && player1.webView != null) {
                        new Handler(Looper.getMainLooper()).post(new JsCommand(player1, 1));
                    }
                }
                break;
            case 6:
                final PlaybackManager player2 = ChatController.instance.ytPlayer;
                CharSequence[] items = null;
                // The dialog lists item URLs in queue order, and only when the player is not
                // loading and the queue has at least one item; otherwise no dialog appears.
                if (!player2.loading && player2.queue != null && player2.queue.items != null && !player2.queue.items.isEmpty()) {
                    items = new CharSequence[player2.queue.items.size()];
                    for (int i = 0; i < player2.queue.items.size(); i++) {
                        items[i] = ((tv.ip.my.ytPlayer.PlaylistItem) player2.queue.items.get(i)).url;
                    }
                }
                if (items != null) {
                    int selection = 0;
                    if (!player2.loading && player2.queue != null) {
                        // The current queue index is preselected, and it is 0 only when the queue
                        // is missing or loading.
                        selection = player2.queue.index;
                    }
                    // The dialog context comes from activity.host cast to AudienceListFragment.
                    AlertDialog.Builder builder = new AlertDialog.Builder(((AudienceListFragment) activity.host).getContext());
                    builder.setSingleChoiceItems(items, selection, new SelectionDialogListener(0));
                    builder.setNegativeButton(R.string.cancel, new SelectionDialogListener(1));
                    builder.create();
                    builder.show();
                }
                break;
            case 7:
                player = ChatController.instance.ytPlayer;
                player.resumePlayback();
                break;
            // Codes outside 0 to 7 advance to the next item.
            default:
                player = ChatController.instance.ytPlayer;
                player.playNext();
        }
    }
}
