/*
 * Loads a channel by name from the owner's repository on the IO dispatcher, writing each value the
 * repository flow emits into the owner's mutable state.
 */
package tv.ip.ui.viewmodel

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.withContext

class ChannelLoader(private val owner: PlayerViewModel, private val channelName: String) {
    /**
     * Suspends until that flow completes or the caller is cancelled.
     */
    suspend operator fun invoke() {
        withContext(Dispatchers.IO) {
            owner.repository.getChannelByName(channelName).collect {
                owner.mutableState.value = it
            }
        }
    }
}
