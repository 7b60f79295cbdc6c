/*
 * Launches a collector of the activity's view-model state in the caller's scope, exiting
 * fullscreen on each emitted state whatever its value.
 */
package tv.ip.ui.activities

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * Collects states.
 */
class CollectionLauncher(private val activity: YtPlayerActivity) {

    operator fun invoke(scope: CoroutineScope) {
        scope.launch {
            activity.viewModel.state.collect {
                activity.exitFullscreen()
            }
        }
    }
}
