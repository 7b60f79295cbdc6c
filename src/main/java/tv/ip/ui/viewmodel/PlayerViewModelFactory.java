/*
 * Factory that gives the lifecycle library a PlayerViewModel built around the one repository it
 * was constructed with.
 */
package tv.ip.ui.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

import tv.ip.data.repository.ChannelRepository;

public final class PlayerViewModelFactory implements ViewModelProvider.Factory {
    public final ChannelRepository repository;

    public PlayerViewModelFactory(ChannelRepository ytPlayerRepository) {
        this.repository = ytPlayerRepository;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final <T extends ViewModel> T create(Class<T> modelClass) {
        // modelClass is ignored, so whatever class is asked for, a PlayerViewModel is returned,
        // cast to T.
        return (T) new PlayerViewModel(repository);
    }

    @Override
    public final <T extends ViewModel> T create(Class<T> modelClass, CreationExtras creationExtras) {
        // Delegates to the single-argument overload, so the CreationExtras are not used.
        return create(modelClass);
    }
}
