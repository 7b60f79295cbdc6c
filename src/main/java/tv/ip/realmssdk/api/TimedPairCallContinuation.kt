/*
 * Resumes RealmApiClient.updateAnswer: invokeSuspend saves the Result, sets the sign bit of
 * resumeState and calls updateAnswer again with a null string, two zero longs, another null string
 * and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tv.ip.realmssdk.api

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import tv.ip.my.cloudStream.RealmApiClient

class TimedPairCallContinuation(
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
        // ContinuationImpl forwards this value to completion unless it is COROUTINE_SUSPENDED.
        return cloudStream.updateAnswer(
            null as String?,
            0L,
            0L,
            null as String?,
            this as Continuation<Any?>
        )
    }
}
