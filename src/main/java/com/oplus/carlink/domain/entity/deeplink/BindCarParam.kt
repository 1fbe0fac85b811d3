/*
 * Pairs a car id with a company id; @Keep preserves the names from shrinking.
 */
package com.oplus.carlink.domain.entity.deeplink

import androidx.annotation.Keep

@Keep
data class BindCarParam(
    var carId: String,
    var companyId: String,
)
