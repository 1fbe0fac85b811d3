/*
 * Replaces a device's online abilities in its cached connect data, saves the copy and notifies
 * listeners with that copy without reading it back.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.AbilityData
import renvanix.copyWith

private suspend fun CarFusionDataManager.updateOnlineAbilityChange(
    deviceId: Int,
    abilityData: List<AbilityData>
) {
    // Stops with no write or notification when the record or its carConnectData is missing.
    val fetchCarFusionData = getCarFusionData(deviceId) ?: return
    val carConnect = fetchCarFusionData.carConnectData ?: return
    val copyFetchCarFusionData = fetchCarFusionData.copyWith(
        carConnectData = carConnect.copy(onlineAbilities = abilityData)
    )
    cacheCarFusionDataRepository.insertOrCreateCarFusionData(copyFetchCarFusionData)
    notifyCarFusionDataChange(copyFetchCarFusionData)
}
