/*
 * Routes a deep link that names an OCar id to the car control detail panel. It looks up the car's
 * fusion data by that id. When the data is found, it starts an intent carrying the device id and,
 * if present, the title. The router activity finishes in both branches.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.ComponentName
import android.content.Intent
import com.heytap.opluscarlink.commonlayer.utils.ComponentUtils
import com.oplus.carlink.domain.entity.deeplink.OCarToPanelParam
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun ControlRouterActivity.handleOCarToPanel(param: OCarToPanelParam) {
    val carModel = bindCarModel
    val carFusionData =
        carModel.getFusionRepository().getCarFusionDataByOCarId(param.carId)
    if (carFusionData != null) {
        // The activity start and finish run on the main dispatcher, while the fusion lookup above
        // runs in the caller's coroutine context.
        withContext(Dispatchers.Main) {
            val switchIntent = Intent()
            switchIntent.putExtra("device_id", "${carFusionData.deviceId}")
            if (!param.title.isNullOrEmpty()) {
                switchIntent.putExtra("device_title", param.title)
            }
            LogUtils2.logDebugLong("ControlRouterActivity", "handleOCarToPanel:$param")
            switchIntent.setComponent(
                ComponentName(
                    this@handleOCarToPanel,
                    CarControlDetailPanelActivity::class.java
                )
            )
            // NEW_TASK together with CLEAR_TASK opens the panel in a fresh task and clears any
            // activities already in that task.
            switchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            ComponentUtils.startActivitySafely(this@handleOCarToPanel, switchIntent)
            finish()
        }
    } else {
        LogUtils2.logDebugLong(
            "ControlRouterActivity",
            "getCarFusionDataByOCarId:${param.carId} is null"
        )
        finish()
    }
}
