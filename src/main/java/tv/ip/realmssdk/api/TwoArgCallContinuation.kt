/*
 * Resumes RealmApiClient.createDevice: invokeSuspend stores the Result, sets bit 31 of resumeState
 * and calls createDevice again with a null string, a null DeviceRequest and this continuation.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tv.ip.realmssdk.api

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import tv.ip.my.cloudStream.RealmApiClient

class TwoArgCallContinuation(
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
        // A thrown exception here is caught by ContinuationImpl and passed to completion as a
        // failure.
        return cloudStream.createDevice(null as String?, null as DeviceRequest?, this as Continuation<Any?>)
    }
}
