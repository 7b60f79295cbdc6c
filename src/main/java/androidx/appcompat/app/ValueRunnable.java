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
 * Runnable posted to the main thread; the kind picks the action, poster is the poster and value the
 * value it passes on. 16, 17: a rooms or categories request of a GroupResponseHandler failed,
 * and its listener (value) is told that the refresh ended.
 */
public final class ValueRunnable implements Runnable {
    public final Object poster;
    public final int kind;
    public final Object value;

    public ValueRunnable(Object poster, int kind, Object value) {
        this.poster = poster;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 16:
            case 17:
                ((GroupListener) this.value).onGroupsRefreshed();
                return;
            case 18: {
                // The microphone permission of the audio/video setup was denied (value lists the
                // denied permissions): the microphone shows as off.
                AvSetupFragment fragment = (AvSetupFragment) ((com.google.firebase.crashlytics.internal.common.j) this.poster).b;
                if (fragment.getContext() == null) {
                    return;
                }
                fragment.micToggleButton.setContentDescription(fragment.getString(R.string.turn_on_microphone));
                fragment.micToggleButton.setImageDrawable(ContextCompat.getDrawable(fragment.getContext(), R.drawable.ic_mic_off_36dp));
                return;
            }
            case 20: {
                // The YouTube player reported an error: the loader gives way to the message (value).
                YoutubePlaylistFragment fragment = ((PlayerJsBridge) this.poster).chatFragment;
                if (fragment.getView() == null) {
                    return;
                }
                fragment.loaderView.setVisibility(android.view.View.GONE);
                Toast.makeText(fragment.getContext(), (String) this.value, Toast.LENGTH_LONG).show();
                return;
            }
            case 21: {
                // The countdown of the user verification dialog: its message shows the time left.
                MetaverseRoomFragment fragment = (MetaverseRoomFragment) ((TickTimer) this.poster).target;
                if (fragment.dialog != null) {
                    fragment.dialog.setMessage((String) this.value);
                }
                return;
            }
            default:
                return;
        }
    }
}
