/*
 * Reacts only to control results. When commandId is 0, it launches a coroutine on its own scope
 * that hands a non-null ControlResult and the car id to
 * CalnoMexManager.dismissCarAlertsSeedlingCard. Every other callback does nothing, and both
 * notify-start methods decline by returning false.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.oplus.carlink.domain.entity.control.CarInfoResult
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.ControlRequest
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.entity.control.VerifyRequest
import app.carinfo.CarCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CalnoMexCarStateObserver : CarCallback {
    /**
     * Each observer owns this scope, so coroutines launched here outlive the callback that started
     * them.
     */
    private val scope = CoroutineScope(Dispatchers.Default + Job())

    override fun onCarStatusChange(carId: String, code: Int, carStatus: CarStatusResult?, errorMsg: String) {
    }

    override fun notifyUserAgreementResult(agreed: Boolean) {
    }

    override fun onControlResult(carId: String, commandId: Int, bind: ControlResult?, errorMsg: String) {
        // 控制成功后关闭告警卡片
        if (commandId == 0) {
            // Any other commandId is ignored, including non-zero ones that carry a result.
            dismissCarAlertsSeedlingCard(bind, carId)
        }
    }

    private fun dismissCarAlertsSeedlingCard(result: ControlResult?, carId: String) {
        // Launched so that the control callback returns without waiting on CalnoMexManager.
        scope.launch {
            // A null result ends the coroutine without calling the manager, so nothing is
            // dismissed.
            CalnoMexManager.dismissCarAlertsSeedlingCard(result ?: return@launch, carId)
        }
    }

    override fun notifyStartRequestVerify(request: VerifyRequest): Boolean {
        return false
    }

    override fun onCarInfoChange(code: Int, carInfo: CarInfoResult?, errorMsg: String) {
    }

    override fun notifyStartControlInCarApp(request: ControlRequest): Boolean {
        return false
    }

    override fun notifyUnbindResult(carId: String, code: Int) {
    }
}
