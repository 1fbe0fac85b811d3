/*
 * Turns a car status callback into the result of a suspended status query for one car. Only
 * onCarStatusChange reacts. The first status change for the matching carId while the continuation
 * is active unregisters the listener. It then resumes with the exported status or a TaskException
 * mapped from the callback code.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import app.carinfo.CarCallback
import com.oplus.carlink.domain.entity.control.CarInfoResult
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.ControlRequest
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.entity.control.VerifyRequest
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.exception.TaskException
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 车辆状态监听
 */
class CarStatusListener(
    private val continuation: CancellableContinuation<ExportCarStatus>,
    private val carId: String,
    private val task: GetCarStatusTask
) : CarCallback {
    override fun notifyUserAgreementResult(agreed: Boolean) {}

    override fun notifyUnbindResult(companyId: String, code: Int) {}

    override fun notifyStartControlInCarApp(request: ControlRequest): Boolean = false

    override fun notifyStartRequestVerify(request: VerifyRequest): Boolean = false

    override fun onCarStatusChange(carId: String, code: Int, result: CarStatusResult?, msg: String) {
        // Updates for other cars are ignored and leave the listener registered, so it keeps
        // waiting for its own carId.
        if (continuation.isActive && carId == this.carId) {
            task.carStateManager.removeObserver(this)
            when (code) {
                // Code 0 with a null result or a null mExportCarStatus still fails with 20006,
                // through the elvis branch.
                0 -> result?.mExportCarStatus?.let { continuation.resume(it) }
                    ?: continuation.resumeWithException(TaskException(20006, msg))
                // Callback code 6001 maps to task error 20005 and 6005 maps to 20007. Every other
                // nonzero code falls through to 20006.
                6001 -> continuation.resumeWithException(
                    TaskException(
                        20005,
                        msg
                    )
                )
                6005 -> continuation.resumeWithException(
                    TaskException(
                        20007,
                        msg
                    )
                )
                else -> continuation.resumeWithException(
                    TaskException(
                        20006,
                        errorMessage = msg
                    )
                )
            }
        }
    }

    override fun onControlResult(carId: String, code: Int, result: ControlResult?, msg: String) {
    }

    /**
     * Info changes are ignored; only a status change for this carId completes the listener.
     */
    override fun onCarInfoChange(code: Int, carInfoResult: CarInfoResult?, msg: String) {}


}
