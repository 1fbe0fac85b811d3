/*
 * Dismisses the warning alerts that a completed control command resolves: it looks up the car,
 * keeps alerts for that car whose stored command builds the same instruction and value as the
 * result, and dismisses them with the CONTROL source. runCatching swallows any exception, so a
 * failure ends the function silently.
 */
package com.heytap.opluscarlink.carcontrol.alert

import com.heytap.opluscarlink.carcontrol.breeno.BreenoControlManager
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.oplus.carlink.domain.entity.calnomex.DismissSourceType
import com.oplus.carlink.domain.entity.control.ControlResult
import com.oplus.carlink.domain.utils.LogUtils2

suspend fun CalnoMexManager.dismissCarAlertsSeedlingCard(controlResult: ControlResult, carId: String) {
    runCatching {
        LogUtils2.logDebugLong("CalnoMexCarControlCallback", "dismissCarAlertsSeedlingCard $controlResult")
        // The returns inside runCatching leave the whole function, because the lambda is inline.
        val carInfo = CarStateManager.getInstance().getCarInfoOrDefault(carId) ?: return
        LogUtils2.logDebugLong("CalnoMexSeedlingCardWidgetProvider", "carInfo: $carInfo")

        val carAlerts = CalnoMexManager.getWarningCarAlerts().also {
            if (it.isEmpty()) return
        }

        //找到对应指令和值
        val newCarAlerts = carAlerts.asSequence().filter {
            // Alerts without a matching car id, a command or a built instruction are dropped.
            val currentCarId = it.carInfo?.carId.takeIf { id -> id == carInfo.carId } ?: return@filter false
            val command = it.carInfo?.command ?: return@filter false
            val controlInstruction = BreenoControlManager.getInstance()
                .buildControlInstruction(
                    it.companyId,
                    currentCarId,
                    command
                ) ?: return@filter false

            controlInstruction.instruction == controlResult.command && controlInstruction.instructionValue == controlResult.action
        }.toList()

        LogUtils2.logDebugLong(
            "CalnoMexSeedlingCardWidgetProvider",
            "dismissCarAlerts: $newCarAlerts"
        )
        if (newCarAlerts.isNotEmpty()) {
            CalnoMexManager.dismissCarAlerts(
                DismissSourceType.CONTROL,
                newCarAlerts
            )
        }
    }
}
