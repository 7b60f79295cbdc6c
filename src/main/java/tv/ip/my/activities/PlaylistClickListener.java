/*
 * Maps playlist screen buttons to actions on MyPlaylistActivity by kind. Kinds 0 and 1 call
 * startPlayback with false and true. Kinds 2, 3 and the default send STOP, NEXT and PREV through
 * streamController. Before each command the controls are disabled, and the callback passed with it
 * is what turns them back on; for STOP and PREV that is PlaylistCallback2, which does so on both
 * success and error.
 */
package tv.ip.my.activities;

import android.view.View;

import tv.ip.my.cloudStream.CommandType;

public final class PlaylistClickListener implements View.OnClickListener {
    public final int kind;
    public final MyPlaylistActivity activity;

    public PlaylistClickListener(MyPlaylistActivity myPlaylistActivity, int i) {
        this.kind = i;
        this.activity = myPlaylistActivity;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        MyPlaylistActivity myPlaylistActivity = this.activity;
        switch (kind) {
            case 0:
                MyPlaylistActivity.startPlayback(myPlaylistActivity, false);
                return;
            case 1:
                MyPlaylistActivity.startPlayback(myPlaylistActivity, true);
                return;
            case 2: {
                int defaultValue = MyPlaylistActivity.DEFAULT_VALUE;
                // Controls stay disabled from here until the command's callback answers.
                myPlaylistActivity.disableControls();
                myPlaylistActivity.streamController.sendCommand(CommandType.STOP, new PlaylistCallback2(myPlaylistActivity, 0));
                return;
            }
            case 3: {
                int defaultValue = MyPlaylistActivity.DEFAULT_VALUE;
                myPlaylistActivity.disableControls();
                myPlaylistActivity.streamController.sendCommand(CommandType.NEXT, new PlaylistCallback(myPlaylistActivity, 1));
                return;
            }
            default: {
                int defaultValue = MyPlaylistActivity.DEFAULT_VALUE;
                myPlaylistActivity.disableControls();
                // PREV uses PlaylistCallback2 kind 1, which re-enables the controls whatever the
                // outcome.
                myPlaylistActivity.streamController.sendCommand(CommandType.PREV, new PlaylistCallback2(myPlaylistActivity, 1));
                return;
            }
        }
    }
}
