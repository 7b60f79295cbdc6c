/*
 * Receives the result of one model's upload started by SendAllFactsPostJob. On success it hands
 * every captured value to SendAllFactsCleanup, launched on the manager's scope, which deletes that
 * model's sent facts and may notify the handler. On failure with a non-zero code it records an
 * exception in Crashlytics and deletes nothing, so the facts stay stored.
 */
package tv.ip.analytics

import android.os.Handler
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import java.util.ArrayList
import java.util.TreeMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import tv.ip.analytics.database.FactModelEntity

/**
 * Result callback of the facts upload for one model of sendAllFacts.
 */
class SendAllFactsCallback(
    val repository: AnalyticsManager,
    val maxSeqRef: Ref.LongRef,
    val currentTs: Long,
    val modelEntry: MutableMap.MutableEntry<Long, FactModelEntity>,
    val handler: Handler?,
    val userModelsMap: TreeMap<Long, FactModelEntity>,
) : com.google.android.gms.dynamite.RequestListener() {

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)

        // The listener does no database work itself; the suspending deletes run in a coroutine
        // launched on the manager's scope.
        repository.scope.launch {
            SendAllFactsCleanup(
                maxSeqRef,
                currentTs,
                modelEntry,
                repository,
                handler,
                userModelsMap
            ).invokeSuspend()
        }
    }

    override fun onFailure(resultCode: Int, errors: ArrayList<*>?) {
        super.onFailure(resultCode, errors)

        // A zero code produces no report, and the empty catch keeps a Crashlytics error from
        // escaping the listener.
        if(resultCode != 0) {
            try{
                val ex = Exception("POST /ingestion/facts, code: $resultCode, errors: $errors")
                Firebase.crashlytics.recordException(ex)
            } catch (e: Exception) { }
        }
    }
}
