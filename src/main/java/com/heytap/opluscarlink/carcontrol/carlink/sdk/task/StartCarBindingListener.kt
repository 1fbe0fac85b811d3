/*
 * Waits for the result of a car binding flow and hands it to a suspended StartCarBindingTask call.
 * Only notifyBindResult reacts, and only when no company was requested or the reported company
 * matches. It then unregisters itself, calls CarActivityUtils.setFromOrigin(0, context) and
 * resumes with the bound car's info or a TaskException. Every other callback is a no-op.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import app.carinfo.CarCallback
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarInfoResult
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.ControlRequest
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.entity.control.VerifyRequest
import com.oplus.carlink.domain.exception.TaskException
import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.utils.CarActivityUtils
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 车辆绑定结果监听
 */
class StartCarBindingListener(
    private val companyId: String?,
    private val task: StartCarBindingTask,
    private val continuation: CancellableContinuation<CarInfo?>
) : CarCallback {
    override fun notifyUserAgreementResult(agreed: Boolean) {}

    override fun notifyBindResult(resultCode: Int, companyId: String, carId: String) {
        LogUtils2.logDebugLong(
            "StartCarBindingTask",
            "notifyBindResult:$resultCode, companyId:$companyId, carId:$carId"
        )
        // 未指定厂商或厂商一致时才处理绑定结果
        if (this.companyId.isNullOrEmpty() || this.companyId == companyId) {
            // The observer is removed even when the continuation is no longer active, so a late
            // result still clears the registration.
            task.carStateManager.removeObserver(this)
            val context = task.context
            when (resultCode) {
                0 -> {
                    // The car is looked up by the carId and companyId from the callback, not this
                    // listener's companyId. With no company requested, the reported company is
                    // used. A failed lookup resumes as a null CarInfo.
                    val carInfo = task.carStateManager.getCarInfoById(carId, companyId)
                    if (continuation.isActive) {
                        CarActivityUtils.setFromOrigin(0, context)
                        continuation.resume(carInfo)
                    }
                }
                // Result code 20005 is passed through as the same TaskException code. All other
                // nonzero codes become 20006 with a fixed message.
                20005 -> {
                    if (continuation.isActive) {
                        CarActivityUtils.setFromOrigin(0, context)
                        continuation.resumeWithException(TaskException(20005))
                    }
                }
                else -> {
                    if (continuation.isActive) {
                        CarActivityUtils.setFromOrigin(0, context)
                        continuation.resumeWithException(TaskException(20006, errorMessage = "绑定失败"))
                    }
                }
            }
        }

    }

    override fun notifyUnbindResult(companyId: String, code: Int) {}

    override fun notifyStartControlInCarApp(request: ControlRequest): Boolean = false

    override fun notifyStartRequestVerify(request: VerifyRequest): Boolean = false

    override fun onCarStatusChange(carId: String, code: Int, result: CarStatusResult?, msg: String) {
    }

    override fun onControlResult(carId: String, code: Int, result: ControlResult?, msg: String) {
    }

    override fun onCarInfoChange(code: Int, carInfoResult: CarInfoResult?, msg: String) {}


}
