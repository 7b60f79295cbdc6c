/*
 * Continuation for RealmApiClient.getChannelList: invokeSuspend keeps the incoming Result, sets
 * bit 31 of resumeState and re-enters getChannelList with two null strings, Int 0 and this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tv.ip.realmssdk.api

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import tv.ip.my.cloudStream.RealmApiClient

/**
 * completion receives the final value once getChannelList returns something other than
 * COROUTINE_SUSPENDED.
 */
class IndexedPairCallContinuation(
    val cloudStream: RealmApiClient,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var streamSnapshot: RealmApiClient? = null
    var result: Any? = null
    var resumeState: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit tells the suspend function it is being resumed
        this.resumeState = this.resumeState or Int.MIN_VALUE
        return cloudStream.getChannelList(
            null as String?,
            null as String?,
            0,
            this as Continuation<Any?>
        )
    }
}
