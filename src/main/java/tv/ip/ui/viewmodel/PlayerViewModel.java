package tv.ip.ui.viewmodel;

import androidx.lifecycle.w0;

import com.google.android.material.sidesheet.a_2;

import kotlinx.coroutines.flow.g;

import tv.ip.data.repository.ChannelRepository;

public final class PlayerViewModel extends w0 {
    public final ChannelRepository repository;

    public final g mutableState;
    public final g state;

    public PlayerViewModel(final ChannelRepository ytPlayerRepository) {
        super();
        a_2.i("ytPlayerRepository", ytPlayerRepository);
        this.repository = ytPlayerRepository;
        this.mutableState = new g(kotlinx.coroutines.flow.internal.b_2.b);
        // state is the same object as mutableState, so anything set through one is seen through
        // the other.
        this.state = mutableState;
    }
}
