/*
 * Stores a device's show count and show time in the cache and returns the record read back,
 * without sending a change notification.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import renvanix.copyWith

internal suspend fun CarFusionDataManager.updateShowData(
    deviceId: Int,
    showCount: Int,
    showTime: Long
): CarFusionData? {
    // Null here means no record exists, so nothing is written.
    val fetchCarFusionData = getCarFusionData(deviceId) ?: return null
    val copyFetchCarFusionData = fetchCarFusionData.copyWith(
        showCount = showCount,
        showTime = showTime
    )
    cacheCarFusionDataRepository.insertOrCreateCarFusionData(copyFetchCarFusionData)
    return getCarFusionData(deviceId)
}
