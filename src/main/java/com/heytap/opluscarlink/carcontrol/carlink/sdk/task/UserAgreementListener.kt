/*
 * Delivers the user's agreement answer to the suspended ShowCtaTask call. On the first agreement
 * callback it unregisters itself from the task's carStateManager. It then resumes with the agreed
 * flag if the coroutine is still active. All other callbacks do nothing, and the verify and in-app
 * control requests return false.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import app.carinfo.CarCallback
import com.oplus.carlink.domain.entity.control.CarInfoResult
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.ControlRequest
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.entity.control.VerifyRequest
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

class UserAgreementListener(
    private val task: ShowCtaTask,
    private val continuation: CancellableContinuation<Boolean>
) : CarCallback {
    override fun notifyUserAgreementResult(agreed: Boolean) {
        // Removal happens before the isActive check, so a callback arriving after cancellation
        // still clears the observer.
        task.carStateManager.removeObserver(this)
        if (continuation.isActive) {
            continuation.resume(agreed)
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
