/*
 * Resumes RealmApiClient.getRoomListByFilter: invokeSuspend keeps the incoming Result, sets the
 * sign bit of resumeState and re-enters getRoomListByFilter with nine null strings, two Int zeros
 * and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tv.ip.realmssdk.api

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import tv.ip.my.cloudStream.RealmApiClient

class ManyArgCallContinuation(
    val cloudStream: RealmApiClient,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var streamSnapshot: RealmApiClient? = null
    var result: Any? = null
    /**
     * Starts at 0; after the first resume the OR gives Int.MIN_VALUE itself, -2147483648, since
     * the low bits were all clear.
     */
    var resumeState: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit tells the suspend function it is being resumed
        this.resumeState = this.resumeState or Int.MIN_VALUE
        return cloudStream.getRoomListByFilter(null as String?,
            null as String?,
            null as String?,
            null as String?,
            null as String?,
            null as String?,
            null as String?,
            null as String?,
            null as String?,
            0,
            0,
            this as Continuation<Any?>
        )
    }
}
