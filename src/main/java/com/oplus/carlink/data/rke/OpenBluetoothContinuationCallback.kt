/*
 * Turns the open-Bluetooth callback into a continuation result. Errors are logged and resumed into
 * the coroutine as exceptions, and any result, including null, resumes it with Unit.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

internal class OpenBluetoothContinuationCallback(private val continuation: CancellableContinuation<Unit>) :
    DigitalKeyCallback<Void>() {

    override fun onError(error: Throwable) {
        LogUtils2.logErrorWithThrowable("DigitalKeyFrameworkManager", "openBluetooth onError:", error)
        continuation.resumeWithException(error)
    }

    /**
     * The Void payload carries no value, so it is ignored and Unit is used instead.
     */
    override fun onResult(o: Void?) {
        continuation.resume(Unit)
    }
}
