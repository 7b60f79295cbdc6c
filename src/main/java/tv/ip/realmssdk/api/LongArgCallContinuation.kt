/*
 * Carries RealmApiClient.getExpiredTask through suspension: invokeSuspend records the Result, sets
 * resumeState's sign bit and re-calls getExpiredTask with a null string, 0L and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tv.ip.realmssdk.api

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import tv.ip.my.cloudStream.RealmApiClient

class LongArgCallContinuation(
    val cloudStream: RealmApiClient,
    completion: Continuation<Any?>?
) : ContinuationImpl(completion) {
    var streamSnapshot: RealmApiClient? = null
    var result: Any? = null
    /**
     * OR-ing in Int.MIN_VALUE is idempotent: a state already negative stays the same on a second
     * resume.
     */
    var resumeState: Int = 0

    public override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Sign bit tells the suspend function it is being resumed
        this.resumeState = this.resumeState or Int.MIN_VALUE
        return cloudStream.getExpiredTask(null as String?, 0L, this as Continuation<Any?>)
    }
}
