/*
 * Once a sendFacts upload has succeeded, deletes the facts bounded by the max seq ref and the
 * run's timestamp, in a single DAO call over every model id in the map. Unlike the per-model
 * cleanup, it notifies no handler.
 */
package tv.ip.analytics

import android.util.Log
import java.util.TreeMap
import kotlin.jvm.internal.Ref
import tv.ip.analytics.database.FactModelEntity

/**
 * Deletes the facts of the user's models that were sent.
 */
class SendFactsCleanup(
    val maxSeqRef: Ref.LongRef,
    val currentTs: Long,
    val userModelsMap: TreeMap<Long, FactModelEntity>,
    val repository: AnalyticsManager,
) {

    suspend fun invokeSuspend() {
        Log.i(
            IpAnalytics.TAG,
            "sendFacts: delete facts: maxSeq: ${maxSeqRef.element}, currTs: $currentTs, modelIds: ${userModelsMap.keys.toList()}"
        )
        repository.database
            .factDao()
            .deleteFacts(
                maxSeqRef.element, currentTs,
                userModelsMap.keys.toList()
            )
    }
}
