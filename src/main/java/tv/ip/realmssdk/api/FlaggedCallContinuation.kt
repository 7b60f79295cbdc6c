/*
 * Continuation behind RealmApiClient.answerAgreement: on resume, invokeSuspend stores the Result,
 * flags resumeState and re-calls answerAgreement with a null string, three zero longs, false and
 * itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tv.ip.realmssdk.api

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import tv.ip.my.cloudStream.RealmApiClient

class FlaggedCallContinuation(
    val cloudStream: RealmApiClient,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var streamSnapshot: RealmApiClient? = null
    var result: Any? = null
    /**
     * A state of 2 becomes -2147483646 after the OR below, since Int.MIN_VALUE is bit 31 alone.
     */
    var resumeState: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit tells the suspend function it is being resumed
        this.resumeState = this.resumeState or Int.MIN_VALUE
        return cloudStream.answerAgreement(null as String?, 0L, 0L, 0L, false, this as Continuation<Any?>)
    }
}
