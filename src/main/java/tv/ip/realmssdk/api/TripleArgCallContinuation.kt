/*
 * Continuation for RealmApiClient.generateExternalToken: each invokeSuspend records the Result,
 * flags resumeState and re-enters generateExternalToken with two null strings, a null
 * OptionalRequest and itself.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tv.ip.realmssdk.api

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import tv.ip.my.cloudStream.RealmApiClient

class TripleArgCallContinuation(
    val cloudStream: RealmApiClient,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var streamSnapshot: RealmApiClient? = null
    var result: Any? = null
    /**
     * Since Int.MIN_VALUE is bit 31 alone, a state of 2 becomes -2147483646 and the low bits
     * survive.
     */
    var resumeState: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit tells the suspend function it is being resumed
        this.resumeState = this.resumeState or Int.MIN_VALUE
        return cloudStream.generateExternalToken(null as String?, null as String?, null as OptionalRequest?, this as Continuation<Any?>)
    }
}
