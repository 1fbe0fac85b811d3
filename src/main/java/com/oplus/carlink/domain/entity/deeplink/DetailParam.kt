/*
 * Holds four required strings; only type is optional and defaults to null.
 */
package com.oplus.carlink.domain.entity.deeplink

import androidx.annotation.Keep

@Keep
data class DetailParam(
    var title: String,
    var carId: String,
    var nextOption: String,
    var companyId: String,
    val type: String? = null,
)
