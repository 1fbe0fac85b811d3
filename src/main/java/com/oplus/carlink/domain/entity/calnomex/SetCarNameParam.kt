/*
 * Immutable payload pairing an integer device id with a new car name.
 */
package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep

@Keep
data class SetCarNameParam(
    val deviceId: Int,
    val carName: String
)
