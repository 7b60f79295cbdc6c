/*
 * Sends one model's newline-separated fact lines through the given IngestionClient. It attaches a
 * SendAllFactsCallback that carries the same refs, timestamp, model entry, handler and model map,
 * so a later cleanup works on exactly what the worker collected.
 */
package tv.ip.analytics

import android.os.Handler
import androidx.appcompat.widget.IngestionClient
import java.util.TreeMap
import kotlin.jvm.internal.Ref
import tv.ip.analytics.database.FactModelEntity

/**
 * Posts the collected facts of one model of sendAllFacts.
 */
class SendAllFactsPostJob(
    val client: IngestionClient,
    val messageRef: Ref.ObjectRef<String>,
    val repository: AnalyticsManager,
    val maxSeqRef: Ref.LongRef,
    val currentTs: Long,
    val modelEntry: MutableMap.MutableEntry<Long, FactModelEntity>,
    val handler: Handler?,
    val userModelsMap: TreeMap<Long, FactModelEntity>,
) {

    suspend fun invokeSuspend() {
        // Trimming drops the newline the worker appends after the last line.
        val facts = (messageRef.element as String).trim()

        client.postFacts(
            facts,
            SendAllFactsCallback(
                repository,
                maxSeqRef,
                currentTs,
                modelEntry,
                handler,
                userModelsMap
            )
        )
    }
}
