/*
 * Builds and sends one upload per model of the current user. It loads the user's models into a map
 * ordered by model id, checks that any facts exist for them, and turns each model's unexpired
 * facts into one JSON line per fact. The lines go to SendAllFactsPostJob on the IO scope, and its
 * callback and cleanup delete the sent rows and may notify the handler. When there are no models
 * or no facts at all, the handler gets arg1 = 0 at once.
 */
package tv.ip.analytics

import android.os.Handler
import android.os.Message
import android.util.Log
import androidx.appcompat.widget.IngestionClient
import com.google.gson.Gson
import java.time.Instant
import java.util.TreeMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.channels.CommonUtils
import kotlinx.coroutines.launch
import tv.ip.analytics.database.FactModelEntity

/**
 * Collects the stored facts of every model of the current user and posts them model by model.
 */
suspend fun AnalyticsManager.forceSendFacts(callback: Handler?, ingestionUrl: String) =
    SendAllFactsWorker(this, callback, ingestionUrl).invokeSuspend()

/**
 * The handler may be null, in which case neither the worker nor any cleanup sends a completion
 * message.
 */
class SendAllFactsWorker(
    val repository: AnalyticsManager,
    val handler: Handler?,
    val userId: String,
) {

    suspend fun invokeSuspend() {
        // One ref is shared by every model's loop and every post job, so it ends up holding the
        // highest seq seen over all models' facts, including expired ones skipped below.
        var maxSeqRef = Ref.LongRef()
        val aggregateDimensions = LoadFactModelsCoroutine.aggregateDimensions
        // The timestamp is taken once, before any query, and passed to every cleanup, so all
        // deletes of this run use the same cut-off.
        val currentTs = Instant.now().toEpochMilli();

        val userModelsMap = TreeMap<Long, FactModelEntity>()
        val userModels = repository.database.modelDao().findByUserId(repository.userId)
        for (model in userModels) {
            userModelsMap[model.factModelId] = model
        }

        val currentAllFacts = repository.database.factDao()
            .findEntitiesByModelIds(userModelsMap.keys.toList())
        Log.i(IpAnalytics.TAG, "sendAllFacts: modelIds: ${userModelsMap.keys.toList()}")

        if (userModelsMap.isNotEmpty() && currentAllFacts.isNotEmpty()) {
            for (modelEntry in userModelsMap) {
                // Each model's post carries only that model's lines.
                val message = Ref.ObjectRef<String>()
                message.element = ""
                val modelFacts = repository.database.factDao()
                    .findEntitiesByModelId(modelEntry.key)
                if (modelFacts.isNotEmpty()) {
                    for (fact in modelFacts) {
                        val seq = fact.seq;
                        if (maxSeqRef.element < seq) {
                            maxSeqRef.element = seq
                        }
                        // Skip facts older than the model's expiry
                        if (modelEntry.value.expires > 0 && CommonUtils.nowSeconds() > (fact.createAt + modelEntry.value.expires)) {
                            // With expires = 3600 and createAt = 1000, a fact is skipped once
                            // nowSeconds() exceeds 4600. An expires of 0 or less turns the check
                            // off.
                            continue
                        }
                        // The aggregate dimensions are removed from the fact's own map, so the
                        // entity object is changed in place before it is serialized.
                        val dim = fact.dimensions
                        for (key in aggregateDimensions) {
                            dim.remove(key)
                        }
                        // Each line is the remaining dimensions as a JSON object plus one member
                        // named after the metric, for example {"device":"tv","views":3}.
                        val dimJson = Gson().toJsonTree(dim).asJsonObject
                        dimJson.add(fact.metricName, Gson().toJsonTree(fact.metricValue))
                        message.element += "$dimJson" + "\n"
                    }
                    Log.i(IpAnalytics.TAG, "sendAllFacts: \r\n${message.element}")
                    // Each model gets its own client carrying that model's auth token.
                    val client = IngestionClient(userId, modelEntry.value.authToken);

                    // The post is launched and not awaited, so the loop moves on to the next model
                    // while earlier uploads are still running.
                    repository.ioScope.launch {
                        SendAllFactsPostJob(
                            client,
                            message,
                            repository,
                            maxSeqRef,
                            currentTs,
                            modelEntry,
                            handler,
                            userModelsMap
                        ).invokeSuspend()
                    }
                } else {
                    Log.i(
                        IpAnalytics.TAG,
                        "sendAllFacts: model ${modelEntry.key} don't have facts to send"
                    )
                }
            }

        } else {
            Log.e(
                "ANALYTICS_LOG",
                "sendAllFacts: no models or no facts to send"
            )

            // arg1 = 0 tells the handler that nothing was sent, which differs from the arg1 = 1 a
            // cleanup sends after the last delete.
            handler?.let {
                val message = Message()
                message.arg1 = 0;
                it.dispatchMessage(message)
            }
        }
    }
}
