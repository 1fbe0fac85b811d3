/*
 * Bridges the connect-vehicle callback to a coroutine. Errors are logged and resumed into the
 * continuation as exceptions. Any result, including null, resumes it with Unit.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

class ConnectVehicleCallback(
    private val continuation: Continuation<Unit>,
) : DigitalKeyCallback<Void>() {
    override fun onError(throwable: Throwable) {
        LogUtils2.logErrorWithThrowable("DigitalKeyFrameworkManager", "connectVehicle onError:", throwable)
        continuation.resumeWithException(throwable)
    }

    override fun onResult(result: Void?) {
        continuation.resume(Unit)
    }
}
