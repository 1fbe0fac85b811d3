package com.oplus.carlink.data.torderen

import app.CarStatusUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import org.torderen.android.digitalkey.ResultCallback

suspend fun TORDERENDigitalKeyManager.requestSignature(): ByteArray? {
    // The key id and the data are both null here.
    val callback = RequestSignatureCallback(null, null)
    // The service is bound only by the first caller.
    if (TORDERENDigitalKeyManager.serviceBoundFlow.compareAndSet(false, true)) {
        TORDERENDigitalKeyManager.bindService(CarStatusUtils.applicationContext)
    }
    // Suspends until the signature (or an error) comes back through the callback.
    return suspendCancellableCoroutine { cont ->
        @Suppress("UNCHECKED_CAST")
        callback(cont.createCallback() as ResultCallback<ByteArray>)
    }
}
