/*
 * Completes a suspended car control command when its matching control result arrives. A result
 * must match both the carId and the command carried in it. The first match logs the task's
 * controlInProgress value, unregisters the listener and resumes with success or a 20006 failure.
 * All other callbacks are no-ops.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import app.carinfo.CarCallback
import com.oplus.carlink.domain.entity.control.CarInfoResult
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.ControlRequest
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.entity.control.VerifyRequest
import com.oplus.carlink.domain.exception.TaskException
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/** 车辆控车结果监听 */
class ControlResultListener(
    private val continuation: CancellableContinuation<Unit>,
    private val carId: String,
    private val command: String,
    private val task: CarControlTask,
) : CarCallback {
    override fun notifyUserAgreementResult(agreed: Boolean) {
    }

    override fun notifyUnbindResult(companyId: String, code: Int) {}

    override fun notifyStartControlInCarApp(request: ControlRequest): Boolean = false

    override fun notifyStartRequestVerify(request: VerifyRequest): Boolean = false

    override fun onCarInfoChange(code: Int, carInfoResult: CarInfoResult?, msg: String) {}

    override fun onCarStatusChange(carId: String, code: Int, result: CarStatusResult?, msg: String) {
    }

    override fun onControlResult(carId: String, code: Int, result: ControlResult?, msg: String) {
        // 协程已结束，或者carId与command和当前控车任务不一致，直接忽略
        if (!continuation.isActive
            || this.carId != carId
            || this.command != result?.command
        ) return

        // controlInProgress is only read here for the log line; this listener never changes it.
        val controlInProgress = task.controlInProgress
        LogUtils2.logDebugLong(
            "CarControlTask",
            "onControlResult: $code, $msg,$controlInProgress"
        )
        task.carStateManager.removeObserver(this)

        // Code -2 counts as success just like 0. Any other code fails with the callback's msg.
        if (code == 0 || code == -2) {
            // 控车成功
            continuation.resume(Unit)
        } else {
            // 控车失败
            continuation.resumeWithException(TaskException(20006, errorMessage = msg))
        }

    }
}
