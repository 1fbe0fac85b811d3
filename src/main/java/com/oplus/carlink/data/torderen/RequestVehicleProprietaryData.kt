@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.oplus.carlink.data.torderen

import app.CarStatusUtils
import kotlinx.coroutines.CancellableContinuationImpl
import kotlin.coroutines.intrinsics.intercepted
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

suspend fun TORDERENDigitalKeyManager.requestVehicleProprietaryData() {
    // The key id and the input data are both null here.
    val callback = RequestVehicleProprietaryDataCallback(null, null)
    // The service is bound only by the first caller.
    if (TORDERENDigitalKeyManager.featureGate.compareAndSet(false, true)) {
        TORDERENDigitalKeyManager.bindService(CarStatusUtils.applicationContext)
    }
    // The block's return value becomes the result. Any value delivered on resume is discarded,
    // since the function returns Unit.
    suspendCoroutineUninterceptedOrReturn<Any?> { uCont ->
        // Resume mode 1: cancellable.
        val cont = CancellableContinuationImpl<Any?>(uCont.intercepted(), 1)
        androidx.concurrent.futures.a_2.b(cont, cont, callback)
    }
}
