/*
 * Immutable payload pairing a car's connect state with company and car ids.
 */
package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep

@Keep
data class NotifyConnectStateChangeParam(
    val dataTypeFlag: Int,
    val companyId: String,
    val carId: String,
    val connectState: Int
)
