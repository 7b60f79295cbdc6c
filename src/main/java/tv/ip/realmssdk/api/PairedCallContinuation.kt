/*
 * Continuation for RealmApiClient.uploadFile: each invokeSuspend saves the Result, sets the sign
 * bit of resumeState and re-enters uploadFile with two null OkHttp MultipartBody.Part values and
 * this object.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package tv.ip.realmssdk.api

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl
import okhttp3.MultipartBody
import tv.ip.my.cloudStream.RealmApiClient

class PairedCallContinuation(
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
        // Its return value, unless COROUTINE_SUSPENDED, is what completion receives.
        return cloudStream.uploadFile(null as MultipartBody.Part?, null as MultipartBody.Part?, this as Continuation<Any?>)
    }
}
