/*
 * A control listener whose only active callback logs control results under the card provider's
 * tag. Readiness, loss, car info, status and activation events are received and ignored.
 */
package com.heytap.opluscarlink.carcontrol.alert

import listener.ControlListener
import com.oplus.carlink.domain.entity.control.ActiveTask
import com.oplus.carlink.domain.entity.control.CarInfoResult
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.utils.LogUtils2

class CalnoMexControlCallback : ControlListener {
    override fun onControlServiceReady() {
    }

    override fun onControlServiceLost() {

    }

    override fun onCarActiveTask(activeTask: ActiveTask?) {

    }

    /**
     * Only the code and result are logged; the message parameter is dropped.
     */
    override fun onControlResult(code: Int, result: ControlResult?, message: String) {
        LogUtils2.logDebugLong(
            "CalnoMexSeedlingCardWidgetProvider",
            "onControlResult $code, $result"
        )
    }

    override fun onCarInfoChanged(code: Int, result: CarInfoResult?, message: String) {
    }

    override fun onCarActiveResult(code: Int, message: String) {

    }

    override fun onCarStatusChanged(
        companyId: String?,
        code: Int,
        result: CarStatusResult?,
        message: String
    ) {
    }
}
