@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.oplus.carlink.data.torderen

import app.CarStatusUtils
import kotlinx.coroutines.CancellableContinuationImpl
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

suspend fun TORDERENDigitalKeyManager.requestSignature(): ByteArray? {
    // The key id and the data are both null here.
    val callback = RequestSignatureCallback(null, null)
    // The service is bound only by the first caller.
    if (TORDERENDigitalKeyManager.featureGate.compareAndSet(false, true)) {
        TORDERENDigitalKeyManager.bindService(CarStatusUtils.applicationContext)
    }
    // The block's return value is the result: a ByteArray? returned directly, or
    // COROUTINE_SUSPENDED until cont is resumed.
    return suspendCoroutineUninterceptedOrReturn { uCont ->
        // Resume mode 1: cancellable.
        val cont = CancellableContinuationImpl<ByteArray?>(uCont.intercepted(), 1)
        androidx.concurrent.futures.a_2.b(cont, cont, callback)
    }
}
