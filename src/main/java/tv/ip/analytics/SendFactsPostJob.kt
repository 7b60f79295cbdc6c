/*
 * Posts the collected fact lines of sendFacts with the manager's shared client and wires a
 * SendFactsCallback to the same refs and model map.
 */
package tv.ip.analytics

import java.util.TreeMap
import kotlin.jvm.internal.Ref
import tv.ip.analytics.database.FactModelEntity

/**
 * Posts the collected facts of sendFacts with the manager's client.
 */
class SendFactsPostJob(
    val repository: AnalyticsManager,
    val messageRef: Ref.ObjectRef<String>,
    val maxSeqRef: Ref.LongRef,
    val currentTs: Long,
    val userModelsMap: TreeMap<Long, FactModelEntity>,
) {

    suspend fun invokeSuspend() {
        val client = repository.client;
        // With no client the job returns without posting, so no callback runs and nothing is
        // deleted.
        if (client != null) {
            val facts = (messageRef.element as String).trim()
            client.postFacts(
                facts, SendFactsCallback(
                    repository,
                    maxSeqRef,
                    currentTs,
                    userModelsMap
                )
            )
        }
    }
}
