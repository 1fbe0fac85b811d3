/*
 * Immutable payload pairing an integer device id with a data type flag.
 */
package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep

@Keep
data class UnbindParam(
    val deviceId: Int,
    val dataTypeFlag: Int
)
