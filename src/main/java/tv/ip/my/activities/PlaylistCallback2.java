/*
 * Receives the results of playlist stream commands for MyPlaylistActivity. Every kind except 2
 * calls enableControls on both success and error, so the controls that were disabled before the
 * command come back whatever the outcome. Kind 2 does nothing in either case.
 */
package tv.ip.my.activities;

import tv.ip.my.cloudStream.Callback;
import tv.ip.my.cloudStream.SizeInfo;

public final class PlaylistCallback2 implements Callback {
    public final int kind;
    public final MyPlaylistActivity activity;

    public PlaylistCallback2(MyPlaylistActivity myPlaylistActivity, int i) {
        this.kind = i;
        this.activity = myPlaylistActivity;
    }

    @Override // tv.ip.my.cloudStream.Callback
    public final void onError(com.google.firebase.crashlytics.internal.metadata.RequestError metadata) {
        int kind = this.kind;
        MyPlaylistActivity myPlaylistActivity = this.activity;
        switch (kind) {
            // On error, kinds 0, 1 and the default each re-enable the controls.
            case 0:
                myPlaylistActivity.enableControls();
                return;
            case 1:
                myPlaylistActivity.enableControls();
                return;
            case 2:
                // Kind 2 ignores errors.
                return;
            default:
                myPlaylistActivity.enableControls();
                return;
        }
    }

    @Override // tv.ip.my.cloudStream.Callback
    public final void onSuccess(Object obj) {
        MyPlaylistActivity myPlaylistActivity = this.activity;
        int kind = this.kind;
        switch (kind) {
            case 0: {
                // These kinds carry no result and only cast it to Void, so anything other than
                // null here would throw ClassCastException.
                Void result = (Void) obj;
                // The inner switch tests the same kind again, and every branch calls
                // enableControls, so its outcome is the same whichever branch runs.
                switch (kind) {
                    case 0:
                        myPlaylistActivity.enableControls();
                        return;
                    case 1:
                        myPlaylistActivity.enableControls();
                        return;
                    default:
                        myPlaylistActivity.enableControls();
                        return;
                }
            }
            case 1: {
                Void result = (Void) obj;
                switch (kind) {
                    case 0:
                        myPlaylistActivity.enableControls();
                        return;
                    case 1:
                        myPlaylistActivity.enableControls();
                        return;
                    default:
                        myPlaylistActivity.enableControls();
                        return;
                }
            }
            case 2:
                // Kind 2 expects a SizeInfo and does not use it.
                SizeInfo sizeInfo = (SizeInfo) obj;
                return;
            default: {
                Void result = (Void) obj;
                switch (kind) {
                    case 0:
                        myPlaylistActivity.enableControls();
                        return;
                    case 1:
                        myPlaylistActivity.enableControls();
                        return;
                    default:
                        myPlaylistActivity.enableControls();
                        return;
                }
            }
        }
    }
}
