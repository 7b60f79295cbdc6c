package tv.ip.my.chat.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;

import tv.ip.box.R;

/**
 * Embeds a RoomListFragment, created once in onCreate, inside R.id.fragment_container.
 */
public class RoomAttChannelFragment extends CallFragment {

    /**
     * The <code>{@link RoomListFragment}</code> shown in the fragment container.
     */
    public RoomListFragment channelFragment;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelFragment = RoomListFragment.newInstance(3);
    }

    @Override
    public final View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        final View view = inflater.inflate(R.layout.fragment_room_att_channel, container, false);
        // Nothing is added when getActivity() is null, finishing or destroyed, so no transaction is
        // committed there.
        if (getActivity() != null && !getActivity().isFinishing() && !getActivity().isDestroyed()) {
            final FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
            // getClass() throws NullPointerException if the manager is null, before any
            // transaction is built.
            supportFragmentManager.getClass();
            final androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
            if (!channelFragment.isAdded()) {
                transaction.add(R.id.fragment_container, channelFragment, null);
            }
            transaction.commitAllowingStateLoss();
        }
        return view;
    }

    /**
     * Notification that the fragment visibility has changed.
     * @param visible the current fragment visibility.
     */
    @Override
    public final void onHiddenChanged(final boolean visible) {
        if (getActivity() == null) return;

        if (getActivity().isFinishing() || getActivity().isDestroyed()) return;

        final FragmentManager supportFragmentManager = getActivity().getSupportFragmentManager();
        supportFragmentManager.getClass();
        final androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();

        // Only a fragment passing isAdded() is touched. Otherwise an empty transaction is still
        // committed.
        if (channelFragment != null && channelFragment.isAdded()) {
            if (visible) {
                transaction.hide(channelFragment);
            } else {
                transaction.show(channelFragment);
            }
        }

        transaction.commitAllowingStateLoss();
    }

}
