/*
 * Resumes RealmApiClient.getRoomListByState: invokeSuspend records the Result, sets the sign bit
 * in resumeState and calls getRoomListByState again with a null string, two false flags and
 * itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tv.ip.realmssdk.api

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import tv.ip.my.cloudStream.RealmApiClient

class FlagResultCallContinuation(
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
        // Exceptions thrown here are caught by ContinuationImpl and sent to completion as a
        // failure.
        return cloudStream.getRoomListByState(null as String?, false, false, this as Continuation<Any?>)
    }
}
