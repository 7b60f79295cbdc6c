/*
 * Resumes RealmApiClient.essayCheck: invokeSuspend saves the Result, flags resumeState and calls
 * essayCheck again with a null string, 0L, a second null string, a null EssayCheckRequest and
 * itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tv.ip.realmssdk.api

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import tv.ip.my.cloudStream.RealmApiClient

class IndexedCallContinuation(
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
        // ContinuationImpl forwards this return value to completion unless it is
        // COROUTINE_SUSPENDED.
        return cloudStream.essayCheck(null as String?,
            0L,
            null as String?,
            null as EssayCheckRequest?,
            this as Continuation<Any?>
        )
    }
}
