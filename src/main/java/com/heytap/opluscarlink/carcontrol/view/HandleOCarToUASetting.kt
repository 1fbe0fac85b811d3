/*
 * Opens the verification settings screen for the car whose fusion data matches the deep link's
 * numeric device id, then finishes the router. If the fusion data or its control data is missing,
 * the router only finishes.
 */
package com.heytap.opluscarlink.carcontrol.view

import com.heytap.opluscarlink.carcontrol.rke.view.VerifySettingActivity
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.entity.deeplink.OCarToUAParam
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ControlRouterActivity.handleOCarToUASetting(param: OCarToUAParam) {
    val carModel = bindCarModel
    val carFusionData =
        carModel.getFusionRepository().getCarFusionData(Integer.parseInt(param.deviceId))
    if (carFusionData != null) {
        withContext(Dispatchers.Main) {
            val carControlData =
                carFusionData.carControlData
            if (carControlData == null) {
                finish()
                return@withContext
            }

            VerifySettingActivity.Launcher.start(
                this@handleOCarToUASetting,
                carControlData.carId,
                bindCarModel.getCarInfo(carControlData.carId)?.controlType ?: ControlType.RKE.type,
            )

            finish()
        }
    } else {
        finish()
    }
}
