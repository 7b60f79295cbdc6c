/*
 * Runs after one model's upload succeeds. It deletes that model's facts, bounded by the shared max
 * sequence and the run's timestamp. If a handler was given, it then checks whether any facts
 * remain across all of the user's models. Every model's post launches its own cleanup, and a
 * cleanup that finds no facts left sends arg1 = 1 while the others send nothing.
 */
package tv.ip.analytics

import android.os.Handler
import android.os.Message
import android.util.Log
import java.util.TreeMap
import kotlin.jvm.internal.Ref
import tv.ip.analytics.database.FactModelEntity

/**
 * Deletes the facts of one model that were sent and, when a handler is set,
 * reports once no finished facts are left for the user's models.
 */
class SendAllFactsCleanup(
    val maxSeqRef: Ref.LongRef,
    val currentTs: Long,
    val modelEntry: MutableMap.MutableEntry<Long, FactModelEntity>,
    val repository: AnalyticsManager,
    val handler: Handler?,
    val userModelsMap: TreeMap<Long, FactModelEntity>,
) {

        suspend fun invokeSuspend() {
            val maxSeq = maxSeqRef.element
            val currTs = currentTs
            val modelId: Long = modelEntry.key;
            Log.i(
                IpAnalytics.TAG,
                "sendAllFacts: delete facts: maxSeq: $maxSeq, currTs: $currTs, modelId: $modelId}"
            )
            // The ref is read at this point, so it holds the highest seq the worker saw across all
            // models' facts, not only this model's.
            repository.database.factDao()
                .deleteFacts(maxSeqRef.element, currentTs, modelEntry.key)
            if (handler != null) {
                val message = Message()
                val currentAllFacts = repository.database.factDao()
                    .findEntitiesByModelIds(userModelsMap.keys.toList(), currTs)
                Log.i(
                    IpAnalytics.TAG,
                    "sendAllFacts onSuccess: currentAllFacts: ${currentAllFacts.size}, handler.handleMessage"
                )
                // A non-empty result sends no message, so the handler hears from a cleanup only
                // once the listed models have no facts left.
                if (currentAllFacts.isEmpty()) {
                    message.arg1 = 1
                    handler.dispatchMessage(message)
                }
            }
        }
}
