/*
 * Continuation for RealmApiClient.getRoomListFiltered: each invokeSuspend stores the Result, flags
 * resumeState and re-calls getRoomListFiltered with a null string, three false flags, four null
 * strings, two Int zeros and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tv.ip.realmssdk.api

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import tv.ip.my.cloudStream.RealmApiClient

class ManyFlagCallContinuation(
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
        // ContinuationImpl waits on a COROUTINE_SUSPENDED return and hands any other value to
        // completion.
        return cloudStream.getRoomListFiltered(
            null as String?,
            false,
            false,
            false,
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
