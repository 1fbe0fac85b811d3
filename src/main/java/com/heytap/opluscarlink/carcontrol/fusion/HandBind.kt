/*
 * Binds a secondary device's fusion data into a primary device's record while holding a shared
 * coroutine mutex. Each data slot the primary leaves null is filled from the secondary. What
 * remains of the secondary is then stored again or deleted, the car info is updated, and the
 * merged record is saved. The result is the value of that final insert, or null when either device
 * has no data.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.Flags
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.allDataFlag
import com.oplus.carlink.domain.utils.LogUtils2
import renvanix.copyWith

/**
 * 手动绑定两个设备的数据
 * @param primaryDeviceId 主设备 ID
 * @param secondaryDeviceId 次设备 ID
 * @param fields 需要绑定的字段类型
 * @return 合并后的车机融合数据对象
 */
private suspend fun handBind(
    primaryDeviceId: Int,
    secondaryDeviceId: Int,
    fields: FlagValue<FusionFlag>
): CarFusionData? {
    // Holding the lock keeps both reads and all writes in one step for callers of the same mutex,
    // so another bind or update cannot slip in between reading the two devices and writing them
    // back.
    return CoroutineMutex.withLock {
        // 获取主设备和次设备数据
        val primaryData = CarFusionDataManager.getCarFusionData(primaryDeviceId) ?: return@withLock null
        // If either lookup is missing, the lambda returns null before anything is written.
        val secondaryData = CarFusionDataManager.getCarFusionData(secondaryDeviceId) ?: return@withLock null

        // When fields is a subset of the full mask, XOR gives its complement. For example, a full
        // mask of 0b111 with fields 0b011 gives 0b100. The value appears only in the debug log.
        val allFields = Flags<FusionFlag>(
            allDataFlag.value xor fields.value
        )

        // 调试日志
        LogUtils2.logDebugLong("CarFusionDataManager", "handBind $fields, $allFields")
        // 按绑定字段处理次设备数据
        val otherFieldsData = CarFusionDataManager.mergeCarFusionData(secondaryData, fields, null, null)
        // otherFieldsData is what gets written back for the secondary. resetSecondaryData only
        // supplies the fallback values for the merge below.
        val resetSecondaryData =
            CarFusionDataManager.copyWithDeviceId(secondaryData, secondaryData.deviceId, fields)
        // 合并数据：优先取主设备字段，无则用次设备
        val mergedData = primaryData.copyWith(
            ssoId = primaryData.ssoId ?: resetSecondaryData.ssoId,
            carControlData = primaryData.carControlData ?: resetSecondaryData.carControlData,
            carConnectData = primaryData.carConnectData ?: resetSecondaryData.carConnectData,
            nfcCarKeyData = primaryData.nfcCarKeyData ?: resetSecondaryData.nfcCarKeyData,
            bluetoothCarKeyData = primaryData.bluetoothCarKeyData
                ?: resetSecondaryData.bluetoothCarKeyData,
            privateNfcCarKeyData = primaryData.privateNfcCarKeyData
                ?: resetSecondaryData.privateNfcCarKeyData
        )

        // 根据数据是否为空执行删除或更新
        if (with(CarFusionDataManager) { otherFieldsData.isEmptyCarData() }) {
            // The secondary's leftover is settled before the merged record is saved. An empty
            // leftover is removed rather than kept as a blank entry.
            CarFusionDataManager.deleteCarFusionData(otherFieldsData)
        } else {
            CarFusionDataManager.insertOrCreateCarFusionData(otherFieldsData)
        }
        // 更新车机信息
        CarFusionDataManager.updateCarInfo(mergedData)
        // 更新合并后的数据
        CarFusionDataManager.insertOrCreateCarFusionData(mergedData)
    }
}
