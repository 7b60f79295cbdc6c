package tv.ip.my.chat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import tv.ip.box.R;

/**
 * Embeds a RoomListFragment, created once in F0, inside R.id.fragment_container.
 */
public class RoomAttChannelFragment extends CallFragment {

    /**
     * The <code>{@link RoomListFragment}</code> shown in the fragment container.
     */
    public RoomListFragment channelFragment;

    @Override
    public final void F0(Bundle savedInstanceState) {
        super.F0(savedInstanceState);
        channelFragment = RoomListFragment.newInstance(3);
    }

    @Override
    public final View I0(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(R.layout.fragment_room_att_channel, container, false);
        // Nothing is added when n0() is null, finishing or destroyed, so no transaction is
        // committed there.
        if (n0() != null && !n0().isFinishing() && !n0().isDestroyed()) {
            final FragmentManager supportFragmentManager = n0().getSupportFragmentManager();
            // getClass() throws NullPointerException if the manager is null, before any
            // transaction is built.
            supportFragmentManager.getClass();
            final androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(supportFragmentManager);
            transaction.g(R.id.fragment_container, channelFragment, null, 1);
            transaction.e(true);
        }
        return view;
    }

    /**
     * Notification that the fragment visibility has changed.
     * @param visible the current fragment visibility.
     */
    @Override
    public final void N0(final boolean visible) {
        if (n0() == null) return;

        if (n0().isFinishing() || n0().isDestroyed()) return;

        final FragmentManager supportFragmentManager = n0().getSupportFragmentManager();
        supportFragmentManager.getClass();
        final androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(supportFragmentManager);

        // Only a fragment passing A0() is touched. Otherwise an empty transaction is still
        // committed.
        if (channelFragment != null && channelFragment.A0()) {
            if (visible) {
                transaction.k(channelFragment);
            } else {
                transaction.p(channelFragment);
            }
        }

        transaction.e(true);
    }

}
