package androidx.appcompat.app;

import android.widget.Toast;

import androidx.core.content.ContextCompat;

import tv.ip.box.R;
import tv.ip.my.activities.TickTimer;
import tv.ip.my.chat.fragments.AvSetupFragment;
import tv.ip.my.chat.fragments.PlayerJsBridge;
import tv.ip.my.chat.fragments.YoutubePlaylistFragment;
import tv.ip.my.controller.GroupListener;
import tv.ip.my.metaverse.MetaverseRoomFragment;

/**
 * Runnable posted to the main thread; the kind in b picks the action, a is the poster and c the
 * value it passes on. 16, 17: a rooms or categories request of a GroupResponseHandler failed,
 * and its listener (c) is told that the refresh ended.
 */
public final class u0 implements Runnable {
    public final Object a;
    public final int b;
    public final Object c;

    public u0(Object poster, int kind, Object value) {
        this.a = poster;
        this.b = kind;
        this.c = value;
    }

    @Override
    public final void run() {
        switch (this.b) {
            case 16:
            case 17:
                ((GroupListener) this.c).onGroupsRefreshed();
                return;
            case 18: {
                // The microphone permission of the audio/video setup was denied (c lists the
                // denied permissions): the microphone shows as off.
                AvSetupFragment fragment = (AvSetupFragment) ((com.google.firebase.crashlytics.internal.common.j) this.a).b;
                if (fragment.getContext() == null) {
                    return;
                }
                fragment.micToggleButton.setContentDescription(fragment.getString(R.string.turn_on_microphone));
                fragment.micToggleButton.setImageDrawable(ContextCompat.getDrawable(fragment.getContext(), R.drawable.ic_mic_off_36dp));
                return;
            }
            case 20: {
                // The YouTube player reported an error: the loader gives way to the message (c).
                YoutubePlaylistFragment fragment = ((PlayerJsBridge) this.a).chatFragment;
                if (fragment.getView() == null) {
                    return;
                }
                fragment.loaderView.setVisibility(android.view.View.GONE);
                Toast.makeText(fragment.getContext(), (String) this.c, Toast.LENGTH_LONG).show();
                return;
            }
            case 21: {
                // The countdown of the user verification dialog: its message shows the time left.
                MetaverseRoomFragment fragment = (MetaverseRoomFragment) ((TickTimer) this.a).target;
                if (fragment.dialog != null) {
                    fragment.dialog.setMessage((String) this.c);
                }
                return;
            }
            default:
                return;
        }
    }
}
