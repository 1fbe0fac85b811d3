/*
 * Renames a device's fusion record. The cache and car info are updated on every call, but
 * listeners and the device center are told only when the name actually changed.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.heytap.opluscarlink.carcontrol.devicecenter.DeviceCenterManager
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.utils.LogUtils2
import renvanix.copyWith

internal suspend fun CarFusionDataManager.setCarNameCarFusionData(
    deviceId: Int,
    carName: String
): CarFusionData {
    LogUtils2.logDebugLong("CarFusionDataManager", "setCarName:deviceId=$deviceId,carName=$carName")
    // A missing record throws instead of returning null.
    val oldData = getCarFusionData(deviceId) ?: throw NullPointerException("car fusion data is null")
    val newData = oldData.copyWith(carName = carName)
    cacheCarFusionDataRepository.insertOrCreateCarFusionData(newData)

    // oldData was read before the write, so this still compares against the previous name.
    if (oldData.carName != carName) {
        notifyCarFusionDataChange(newData)
        DeviceCenterManager.getInstance().updateDevice(newData)
    }
    updateCarInfo(newData)
    return newData
}
