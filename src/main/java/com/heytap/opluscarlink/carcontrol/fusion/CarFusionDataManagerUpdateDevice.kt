/*
 * Writes the given fusion record to the cache repository, then returns whatever getCarFusionData
 * reads back for its deviceId.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CarFusionData

private suspend fun CarFusionDataManager.updateDevice(
    carFusionData: CarFusionData
): CarFusionData? {
    this.cacheCarFusionDataRepository.insertOrCreateCarFusionData(carFusionData)
    return getCarFusionData(carFusionData.deviceId)
}
