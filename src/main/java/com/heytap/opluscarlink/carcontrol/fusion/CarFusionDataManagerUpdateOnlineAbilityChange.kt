package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.AbilityData
import com.oplus.carlink.domain.entity.fusion.FusionFlag

private suspend fun CarFusionDataManager.updateOnlineAbilityChange(
    deviceId: Int,
    abilityData: List<AbilityData>
) {
    val fetchCarFusionData = getCarFusionData(deviceId) ?: return
    // Without car-connect data there is nothing to update, so nothing is stored or notified.
    val carConnect = fetchCarFusionData.carConnectData ?: return
    val copyFetchCarFusionData = fetchCarFusionData.updateCarConnectAbility(
        fusionFlag = FusionFlag.CarConnectFlag,
        aggregationData = carConnect.aggregationData,
        newAbilityData = abilityData
    )
    cacheCarFusionDataRepository.insertOrCreateCarFusionData(copyFetchCarFusionData)
    // Notifies with the local copy, not a re-fetch.
    notifyCarFusionDataChange(copyFetchCarFusionData)
}
