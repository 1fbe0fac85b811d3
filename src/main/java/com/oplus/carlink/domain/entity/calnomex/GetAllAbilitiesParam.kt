/*
 * Device identifier with an optional car identifier that defaults to null.
 */
package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep

@Keep
data class GetAllAbilitiesParam(
    val deviceId: String,
    val carId: String? = null,
)
