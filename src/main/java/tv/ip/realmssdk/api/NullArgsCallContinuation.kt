/*
 * Carries RealmApiClient.checkExternalToken across suspensions: invokeSuspend records the Result,
 * flags resumeState as resumed and re-enters checkExternalToken with four null strings and this
 * continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tv.ip.realmssdk.api

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import tv.ip.my.cloudStream.RealmApiClient

class NullArgsCallContinuation(
    val cloudStream: RealmApiClient,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var streamSnapshot: RealmApiClient? = null
    var result: Any? = null
    /**
     * With a state of 3, the OR below yields -2147483645; clearing bit 31 gives back 3.
     */
    var resumeState: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit tells the suspend function it is being resumed
        this.resumeState = this.resumeState or Int.MIN_VALUE
        return cloudStream.checkExternalToken(null as String?, null as String?, null as String?, null as String?, this as Continuation<Any?>)
    }
}
