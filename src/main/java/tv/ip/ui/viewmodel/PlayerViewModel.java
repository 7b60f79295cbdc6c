/*
 * ViewModel for the player screen that holds a channel repository and a state flow of the current
 * ChannelEntity, which starts as null until something sets it.
 */
package tv.ip.ui.viewmodel;

import androidx.lifecycle.ViewModel;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

import tv.ip.data.repository.ChannelRepository;
import tv.ip.data.room.entity.ChannelEntity;

public final class PlayerViewModel extends ViewModel {
    public final ChannelRepository repository;

    public final MutableStateFlow<ChannelEntity> mutableState;
    /**
     * state refers to the same flow as mutableState, so a value set through one is seen through
     * the other.
     */
    public final MutableStateFlow<ChannelEntity> state;

    public PlayerViewModel(final ChannelRepository ytPlayerRepository) {
        super();
        Intrinsics.checkNotNullParameter(ytPlayerRepository, "ytPlayerRepository");
        this.repository = ytPlayerRepository;
        this.mutableState = StateFlowKt.MutableStateFlow(null);
        this.state = mutableState;
    }
}
