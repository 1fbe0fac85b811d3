@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.oplus.carlink.data.torderen

import app.CarStatusUtils
import kotlinx.coroutines.CancellableContinuationImpl
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

suspend fun TORDERENDigitalKeyManager.registerKeyChangeEventListener() {
    // Both constructor arguments are null. The callback never stores its listener argument.
    val callback = RegisterKeyChangeEventListenerCallback(null, null)
    // The service is bound only by the first caller.
    if (TORDERENDigitalKeyManager.featureGate.compareAndSet(false, true)) {
        TORDERENDigitalKeyManager.bindService(CarStatusUtils.applicationContext)
    }
    // The block's return value becomes the result, and COROUTINE_SUSPENDED waits for cont to
    // resume. Any resumed value is discarded.
    suspendCoroutineUninterceptedOrReturn<Any?> { uCont ->
        // Resume mode 1: cancellable.
        val cont = CancellableContinuationImpl<Any?>(uCont.intercepted(), 1)
        androidx.concurrent.futures.a_2.b(cont, cont, callback)
    }
}
