package com.heytap.opluscarlink.carcontrol.alert

import carcontrol.ControlListener
import com.oplus.carlink.domain.entity.control.ActiveTask
import com.oplus.carlink.domain.entity.control.CarInfoResult
import com.oplus.carlink.domain.entity.control.CarStatusResult
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * Only onControlResult does anything, and it only logs. Every other callback ignores its
 * arguments.
 */
class CalnoMexControlCallback : ControlListener {
    override fun onStarted() {
    }

    override fun onFinished() {

    }

    override fun onActiveTask(activeTask: ActiveTask?) {

    }

    override fun onControlResult(code: Int, result: ControlResult?, message: String) {
        // The message argument is left out of this log line.
        LogUtils2.logDebugLong(
            "CalnoMexSeedlingCardWidgetProvider",
            "onControlResult $code, $result"
        )
    }

    override fun onCarInfo(code: Int, result: CarInfoResult?, message: String) {
    }

    override fun onError(code: Int, message: String) {

    }

    override fun onCarStatus(
        companyId: String?,
        code: Int,
        result: CarStatusResult?,
        message: String
    ) {
    }
}
