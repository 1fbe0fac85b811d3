package com.oplus.carlink.data.torderen

import app.CarStatusUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import org.torderen.android.digitalkey.ResultCallback

suspend fun TORDERENDigitalKeyManager.requestVehicleProprietaryData() {
    // The key id and the input data are both null here.
    val callback = RequestVehicleProprietaryDataCallback(null, null)
    // The service is bound only by the first caller.
    if (TORDERENDigitalKeyManager.serviceBoundFlow.compareAndSet(false, true)) {
        TORDERENDigitalKeyManager.bindService(CarStatusUtils.applicationContext)
    }
    // Suspends until the callback resumes cont. Any value delivered on resume is discarded,
    // since the function returns Unit.
    suspendCancellableCoroutine<Any?> { cont ->
        @Suppress("UNCHECKED_CAST")
        callback(cont.createCallback() as ResultCallback<ByteArray>)
    }
}
