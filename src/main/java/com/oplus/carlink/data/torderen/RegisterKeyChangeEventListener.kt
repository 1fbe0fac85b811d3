package com.oplus.carlink.data.torderen

import app.CarStatusUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import org.torderen.android.digitalkey.ResultCallback

suspend fun TORDERENDigitalKeyManager.registerKeyChangeEventListener() {
    // Both constructor arguments are null. The callback never stores its listener argument.
    val callback = RegisterKeyChangeEventListenerCallback(null, null)
    // The service is bound only by the first caller.
    if (TORDERENDigitalKeyManager.serviceBoundFlow.compareAndSet(false, true)) {
        TORDERENDigitalKeyManager.bindService(CarStatusUtils.applicationContext)
    }
    // Suspends until the callback resumes cont. Any resumed value is discarded.
    suspendCancellableCoroutine<Any?> { cont ->
        @Suppress("UNCHECKED_CAST")
        callback(cont.createCallback() as ResultCallback<Void>)
    }
}
