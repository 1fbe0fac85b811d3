/*
 * Holds one device's identifiers, type and connection state; carId and carImage may be null.
 */
package com.oplus.carlink.domain.entity.fusion

import androidx.annotation.Keep

@Keep
data class UnionDevice(
    val deviceId: String,
    val carId: String?,
    val carName: String,
    val deviceType: Int,
    val connectState: Int,
    val carImage: String?
)
