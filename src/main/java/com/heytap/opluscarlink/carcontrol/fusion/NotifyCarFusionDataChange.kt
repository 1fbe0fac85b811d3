/*
 * Passes changed car fusion data to each registered listener in turn, suspending on each.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CarFusionData

suspend fun notifyCarFusionDataChange(carFusionData: CarFusionData) {
    CarFusionDataManager.carFusionDataListeners.forEach { it.onCarFusionDataChanged(carFusionData) }
}
