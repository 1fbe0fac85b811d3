/*
 * Orders CarFusionData so entries whose deviceId equals the IntRef's current value come first; all
 * other pairs compare equal.
 */
package com.heytap.opluscarlink.carcontrol.view

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import java.util.Comparator
import kotlin.jvm.internal.Ref

/** 根据设备ID排序，与当前设备ID相同的排在前面 */
class DeviceIdComparator<T> : Comparator<CarFusionData> {


    val deviceId: Ref.IntRef

    constructor(deviceId: Ref.IntRef) {
        this.deviceId = deviceId
    }


    override fun compare(a: CarFusionData, b: CarFusionData): Int {
        // For example, with ref 5, deviceId 5 against 7 becomes compareValues(0, 1) = -1.
        return compareValues(
            if (deviceId.element == a.deviceId) 0 else 1,
            if (deviceId.element == b.deviceId) 0 else 1
        )
    }
}
