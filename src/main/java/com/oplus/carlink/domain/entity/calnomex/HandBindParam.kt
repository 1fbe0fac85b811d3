/*
 * Holds three required integers: deviceId, bindDeviceId and bindDataTypeFlag.
 */
package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep

@Keep
data class HandBindParam(
    val deviceId: Int,
    val bindDeviceId: Int,
    val bindDataTypeFlag: Int,
)
