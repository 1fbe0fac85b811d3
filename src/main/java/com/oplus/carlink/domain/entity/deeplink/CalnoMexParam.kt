/*
 * Holds title, car id and company id, all required and reassignable.
 */
package com.oplus.carlink.domain.entity.deeplink

import androidx.annotation.Keep

@Keep
data class CalnoMexParam(
    var title: String,
    var carId: String,
    var companyId: String,
)
