/*
 * Holds a company id, an integer ability type and a model string.
 */
package com.oplus.carlink.domain.entity.deeplink

import androidx.annotation.Keep

@Keep
data class CreateCarKeyParam(
    var companyId: String,
    var abilityType: Int,
    var model: String,
)
