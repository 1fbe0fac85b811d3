/*
 * Reports a vehicle-status answer on the manager's executor. Errors are logged and handed to
 * ErrorResultNotifier with the rkeCode flag; results are logged and passed to MultiTaskRunnable
 * with 0x2 and the callback.
 */
package com.oplus.carlink.data.rke

import com.heytap.msp.sdk.common.statics.MultiTaskRunnable
import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.DigitalKeyCallback

internal class VehicleStatusCallback(
    private val manager: DigitalKeyFrameworkManager,
    private val callback: ResultCallback<Int?>,
    private val rkeCode: Boolean
): DigitalKeyCallback<Int>() {

    override fun onError(error: Throwable) {
        LogUtils2.logErrorWithThrowable("DigitalKeyFrameworkManager", "getVehicleStatus.onError($error)", error)

        ErrorResultNotifier(rkeCode, callback, error).let(manager.executor::submit)
    }

    override fun onResult(o: Int?) {
        val param = o as Int?

        LogUtils2.logErrorWithTag("DigitalKeyFrameworkManager", "getVehicleStatus.onResult($param)")

        // Submitting to the executor keeps the caller's callback off the thread that delivered the
        // result.
        MultiTaskRunnable(0x2, callback, param).let(manager.executor::submit)
    }
}
