/*
 * Drives RealmApiClient.getFinishedTaskWithAnswer across suspensions: invokeSuspend stores the
 * Result, sets resumeState's sign bit and re-invokes it with a null string, two zero longs and
 * this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tv.ip.realmssdk.api

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import tv.ip.my.cloudStream.RealmApiClient

class TimedCallContinuation(
    val cloudStream: RealmApiClient,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var streamSnapshot: RealmApiClient? = null
    /**
     * Replaced with the boxed Result on every resumption, before the call below runs.
     */
    var result: Any? = null
    var resumeState: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit tells the suspend function it is being resumed
        this.resumeState = this.resumeState or Int.MIN_VALUE
        return cloudStream.getFinishedTaskWithAnswer(
            null as String?,
            0L,
            0L,
            this as Continuation<Any?>
        )
    }
}
