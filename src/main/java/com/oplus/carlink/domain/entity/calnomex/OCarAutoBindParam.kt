/*
 * Immutable payload pairing an integer device id with a fusion id string.
 */
package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep

@Keep
data class OCarAutoBindParam(
    val deviceId: Int,
    val fusionId: String
)
