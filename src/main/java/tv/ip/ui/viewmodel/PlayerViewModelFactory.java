package tv.ip.ui.viewmodel;

import androidx.lifecycle.viewmodel.e;
import androidx.lifecycle.w0;
import androidx.lifecycle.z0;

import tv.ip.data.repository.ChannelRepository;

public final class PlayerViewModelFactory implements z0 {
    public final ChannelRepository repository;

    public PlayerViewModelFactory(ChannelRepository ytPlayerRepository) {
        this.repository = ytPlayerRepository;
    }

    @Override
    public final w0 a(Class modelClass) {
        // Ignores modelClass and always builds a PlayerViewModel. Use this factory only for that
        // class.
        return new PlayerViewModel(repository);
    }

    @Override
    public final w0 b(Class modelClass, e creationExtras) {
        // The creation extras are not used, so both entry points build the same model.
        return a(modelClass);
    }
}
