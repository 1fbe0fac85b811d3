/*
 * Sets a cached device's model name and web fusion id, stores the updated record, reads it back
 * and notifies listeners of the change. The record that is read back, not the copy built here, is
 * both notified and returned.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import renvanix.copyWith
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.CommonAggregationData

private suspend fun CarFusionDataManager.updateModelInfo(
    deviceId: Int,
    webFusionId: String,
    modelName: String
): CarFusionData? {
    // If no record exists for deviceId, this returns null without writing anything.
    val fetchCarFusionData = getCarFusionData(deviceId) ?: return null
    val carConnectData = fetchCarFusionData.carConnectData
    // If carConnectData is null it stays null; otherwise only the first aggregation field,
    // modelName and webFusionId change.
    val connectAggregationData = carConnectData?.copy(
        aggregationData = CommonAggregationData(
            webFusionId,
            carConnectData.aggregationData.carId,
            carConnectData.aggregationData.model,
            carConnectData.aggregationData.carName
        ),
        modelName = modelName,
        webFusionId = webFusionId
    )
    val copyFetchCarFusionData = fetchCarFusionData.copyWith(
        carConnectData = connectAggregationData
    )
    cacheCarFusionDataRepository.insertOrCreateCarFusionData(copyFetchCarFusionData)
    // Reads back by the fetched record's deviceId. If this read gives null, nothing is notified.
    val resultFetchCarFusionData = getCarFusionData(fetchCarFusionData.deviceId) ?: return null
    CarFusionDataManager.notifyCarFusionDataChange(resultFetchCarFusionData)
    return resultFetchCarFusionData
}
