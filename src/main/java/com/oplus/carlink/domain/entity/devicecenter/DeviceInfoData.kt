/*
 * Bundles three mileage strings fixed at construction with a reassignable image, refresh flag,
 * state and message.
 */
package com.oplus.carlink.domain.entity.devicecenter

import androidx.annotation.Keep

@Keep
data class DeviceInfoData(
    val batteryEnduranceMileage: String,
    val oilEnduranceMileage: String,
    val totalEnduranceMileage: String,
    var companyImg: String?,
    var isRefreshing: Boolean,
    var state: DeviceInfoState?,
    var msg: DeviceInfoMsg?,
)
