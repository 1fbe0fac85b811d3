/*
 * Immutable holder for one device's show count and show time.
 */
package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep

@Keep
data class UpdateShowDataParam(
    val deviceId:Int,
    val showCount:Int,
    val showTime:Long
)
