/*
 * Collects the stored facts of the owner's user and hands them to a background post job as
 * newline-separated JSON objects. Fact models are keyed by id in a TreeMap, and their rows are
 * loaded by those ids. Expired rows are dropped and reserved dimension keys are stripped. The
 * highest seq seen, the start timestamp and the model map go to the job along with the body.
 */
package tv.ip.analytics

import com.google.gson.Gson
import com.google.gson.JsonNull
import java.util.TreeMap
import kotlinx.coroutines.channels.CommonUtils
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import tv.ip.analytics.database.FactModelEntity

suspend fun AnalyticsManager.sendFacts() = SendFactsCoroutine(this)()

internal class SendFactsCoroutine(
        private val owner: AnalyticsManager,
) {
    suspend operator fun invoke() {
        // get fact models
        val reservedKeys = AnalyticsConstants.reservedKeys
        var seqMax = 0L
        var messageBody = ""
        val expirations = TreeMap<Long, FactModelEntity>()
        // This timestamp is taken once before the queries and passed to the job. The expiry check
        // below reads the clock again.
        val currentTs = CommonUtils.nowSeconds()
        val facts = owner.database.modelDao().findByUserId(owner.userId)

        facts.forEach { factModel ->
            expirations[factModel.factModelId] = factModel
        }

        val factEntities = owner.database.factDao().findEntitiesByModelIds(expirations.keys.toList())
        // Nothing is launched when no fact rows exist.
        if (factEntities.isNotEmpty()) {
            factEntities.forEach { factEntity ->
                seqMax = seqMax.coerceAtLeast(factEntity.seq)
                // seqMax is raised before this check, so expired rows still count toward it. Rows
                // without a loaded model get 1 second. For example, createAt 100 with expires 60
                // is skipped once now is past 160.
                val expires = expirations[factEntity.modelId]?.expires ?: 1L

                // if fact is expired, skip
                if (expires > 0 && CommonUtils.nowSeconds() > factEntity.createAt + expires) {
                    return@forEach
                }

                val factDimensions = factEntity.dimensions
                reservedKeys.forEach {
                    // This removes the reserved keys in place from the entity's own dimensions
                    // set.
                    factDimensions.remove(it)
                }

                val jo = Gson().toJsonTree(factDimensions).asJsonObject
                // The metric is added last, so it replaces any remaining dimension that has the
                // same name.
                jo.add(factEntity.metricName, Gson().toJsonTree(factEntity.metricValue) ?: JsonNull.INSTANCE)

                messageBody += "$jo\n"
            }

            owner.ioScope.launch {
                SendFactsPostJob(owner, Ref.ObjectRef<String>().apply { element = messageBody },
                    Ref.LongRef().apply { element = seqMax }, currentTs, expirations).invokeSuspend()
            }
        }
    }
}
