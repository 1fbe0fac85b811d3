/*
 * Detaches one fusion flag from a device's record. The rest is merged into a new record, and a
 * copy for the detached flag is stored under device id -1.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.getDataFlags
import com.oplus.carlink.domain.entity.fusion.isSameValue

internal suspend fun CarFusionDataManager.unbindCarFusionData(
    deviceId: Int,
    dataTypeFlag: FlagValue<FusionFlag>
): CarFusionData? {
    val data = getCarFusionData(deviceId) ?: return null
    val oldFlag = data.getDataFlags()
    // When the record's flags equal the requested flag, nothing is detached.
    if (oldFlag.isSameValue(dataTypeFlag)) {
        return null
    }

    val carData = mergeCarFusionData(data, dataTypeFlag, null, null)
    val empty = copyWithDeviceId(data, -1, dataTypeFlag)
    // The -1 copy is written first, and the merged record's insert result is returned.
    insertOrCreateCarFusionData(empty)
    return insertOrCreateCarFusionData(carData)
}
