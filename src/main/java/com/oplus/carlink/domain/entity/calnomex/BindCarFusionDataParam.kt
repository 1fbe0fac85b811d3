/*
 * Carries a device id and data-type flag as one immutable value.
 */
package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep

@Keep
data class BindCarFusionDataParam(
    /**
     * 	设备id
     */
    val deviceId: Int,
    val dataTypeFlag: Int,
)
