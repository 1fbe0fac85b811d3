/*
 * Turns one car info update into the result of a suspended query. The listener is registered as an
 * observer. On the first info change while the continuation is active, it unregisters itself and
 * resumes with the matching car or a TaskException. Every other callback is a no-op.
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
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * 车辆信息监听
 */
class CarInfoListener(
    private val continuation: CancellableContinuation<CarInfo?>,
    private val task: GetCarInfoTask,
    private val companyId: String,
    private val carId: String
) : CarCallback {
    override fun notifyUserAgreementResult(agreed: Boolean) {}

    override fun notifyUnbindResult(companyId: String, code: Int) {}

    override fun notifyStartControlInCarApp(request: ControlRequest): Boolean = false

    override fun notifyStartRequestVerify(request: VerifyRequest): Boolean = false

    override fun onCarStatusChange(carId: String, code: Int, result: CarStatusResult?, msg: String) {
    }

    override fun onControlResult(carId: String, code: Int, result: ControlResult?, msg: String) {
    }

    override fun onCarInfoChange(code: Int, carInfoResult: CarInfoResult?, msg: String) {
        // Picks the first entry whose companyId and carId both match. A null result, a null list
        // or no match gives null, and that null is still resumed as success when code is 0.
        val carInfo =
            carInfoResult?.mCarInfoList?.find { it.companyId == companyId && it.carId == carId }
        if (continuation.isActive) {
            // Removing itself before resuming keeps later info updates from reaching this finished
            // query.
            task.carStateManager.removeObserver(this)
            if (code == 0) {
                continuation.resume(carInfo)
            } else {
                // Any nonzero code fails with 20006 and the callback's msg, even if a matching
                // carInfo was found.
                continuation.resumeWithException(TaskException(20006, errorMessage = msg))
            }

        }
    }
}
