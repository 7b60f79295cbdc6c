/*
 * Handles the result of a sendFacts upload built by SendFactsPostJob. Success launches
 * SendFactsCleanup on the manager's scope with the same max seq, timestamp and model map, and that
 * cleanup deletes the sent facts of all listed models in one call. A failure with a non-zero code
 * is recorded in Crashlytics and leaves the facts in the database.
 */
package tv.ip.analytics

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import java.util.ArrayList
import java.util.TreeMap
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch
import tv.ip.analytics.database.FactModelEntity

/**
 * Result callback of the facts upload of sendFacts.
 */
class SendFactsCallback(
    val repository: AnalyticsManager,
    val maxSeqRef: Ref.LongRef,
    val currentTs: Long,
    val userModelsMap: TreeMap<Long, FactModelEntity>,
) : com.google.android.gms.dynamite.RequestListener() {

    override fun onSuccess(result: Any?) {
        super.onSuccess(result)

        repository.scope.launch {
            SendFactsCleanup(
                maxSeqRef,
                currentTs,
                userModelsMap,
                repository
            ).invokeSuspend()
        }
    }

    override fun onFailure(resultCode: Int, errors: ArrayList<*>?) {
        super.onFailure(resultCode, errors)

        // The empty catch stops a reporting error from reaching the listener.
        if(resultCode != 0) {
            try{
                val ex = Exception("POST /ingestion/facts, code: $resultCode, errors: $errors")
                Firebase.crashlytics.recordException(ex)
            } catch (e: Exception) { }
        }
    }
}
