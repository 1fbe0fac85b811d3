/*
 * Wraps a single non-null device id string as a kept data class.
 */
package com.oplus.carlink.domain.entity.deeplink

import androidx.annotation.Keep

@Keep
data class CarAbilityParam(
    var deviceId: String,
)
