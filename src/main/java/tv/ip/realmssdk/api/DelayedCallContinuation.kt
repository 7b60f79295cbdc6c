/*
 * Drives RealmApiClient.getRoomListPage across suspensions: invokeSuspend stores the Result, flags
 * resumeState and re-invokes getRoomListPage with a null string, 0L, Int 0 and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tv.ip.realmssdk.api

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import tv.ip.my.cloudStream.RealmApiClient

class DelayedCallContinuation(
    val cloudStream: RealmApiClient,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var streamSnapshot: RealmApiClient? = null
    /**
     * Overwritten by each invokeSuspend call with the boxed Result it received.
     */
    var result: Any? = null
    var resumeState: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit tells the suspend function it is being resumed
        this.resumeState = this.resumeState or Int.MIN_VALUE
        return cloudStream.getRoomListPage(null as String?,
            0L,
            0,
            this as Continuation<Any?>
        )
    }
}
