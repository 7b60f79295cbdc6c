/*
 * Re-enters RealmApiClient.getTaskWithAnswer on each resumption: invokeSuspend saves the incoming
 * Result, flags resumeState and passes this continuation back with two null strings and two zero
 * longs.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tv.ip.realmssdk.api

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import tv.ip.my.cloudStream.RealmApiClient

class ChunkCallContinuation(
    val cloudStream: RealmApiClient,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var streamSnapshot: RealmApiClient? = null
    var result: Any? = null
    /**
     * Int.MIN_VALUE sets only the sign bit, so the OR keeps the low bits: a state of 1 becomes
     * -2147483647.
     */
    var resumeState: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit tells the suspend function it is being resumed
        this.resumeState = this.resumeState or Int.MIN_VALUE
        return cloudStream.getTaskWithAnswer(
            null as String?,
            0L,
            0L,
            null as String?,
            this as Continuation<Any?>
        )
    }
}
