/*
 * Replaces the full ability list inside a device's car-connect data, writes the updated record to
 * the cache repository and notifies listeners.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.AbilityData
import com.oplus.carlink.domain.utils.LogUtils2
import renvanix.copyWith

internal suspend fun CarFusionDataManager.updateAllAbilityChangeCarFusionData(
    deviceId: Int,
    abilityData: List<AbilityData>
) {
    val oldData = getCarFusionData(deviceId) ?: return
    // Returns silently, with no write or notification, when the device or its car-connect data is
    // missing.
    val oldConnectData = oldData.carConnectData ?: return
    val newCarConnectData = oldConnectData.copy(allAbilities = abilityData)

    val newData = oldData.copyWith(carConnectData = newCarConnectData)
    cacheCarFusionDataRepository.insertOrCreateCarFusionData(newData)
    // Logs the whole updated record, not only the abilities.
    LogUtils2.logDebugLong("CarFusionDataManager", "updateAllAbilityChange deviceId=$deviceId, allAbilities=$newData")
    notifyCarFusionDataChange(newData)
}
