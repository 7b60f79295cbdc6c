/*
 * Resumes RealmApiClient.createAnswer: each invokeSuspend stores the Result, flags resumeState as
 * resumed and calls createAnswer again with a null string, 0L, a null AnswerRequest and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tv.ip.realmssdk.api

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import tv.ip.my.cloudStream.RealmApiClient

class KeyedCallContinuation(
    val cloudStream: RealmApiClient,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var streamSnapshot: RealmApiClient? = null
    /**
     * Replaced on every resumption; it holds the Result object, not its unwrapped value.
     */
    var result: Any? = null
    var resumeState: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit tells the suspend function it is being resumed
        this.resumeState = this.resumeState or Int.MIN_VALUE
        return cloudStream.createAnswer(null as String?, 0L, null as AnswerRequest?, this as Continuation<Any?>)
    }
}
