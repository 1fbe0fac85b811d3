/*
 * Resumes a coroutine with the vehicle status as an Int, or with the error after logging it.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.CancellableContinuation
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

internal class VehicleStatusContinuationCallback(
    private val continuation: CancellableContinuation<Int>,
) : DigitalKeyCallback<Int>() {

    override fun onError(error: Throwable) {
        LogUtils2.logErrorWithThrowable("DigitalKeyFrameworkManager", "getVehicleStatus onError:", error)
        continuation.resumeWithException(error)
    }

    /**
     * A null status fails the cast to Number with an exception, so the continuation is resumed
     * only for a non-null value.
     */
    override fun onResult(o: Int?) {
        (o as Number).toInt().let(continuation::resume)
    }
}
