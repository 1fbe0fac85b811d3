/*
 * Pairs a car id with a company id, the same fields as BindCarParam.
 */
package com.oplus.carlink.domain.entity.deeplink

import androidx.annotation.Keep

@Keep
data class WelvoFenCheckParam(
    var carId: String,
    var companyId: String,
)
