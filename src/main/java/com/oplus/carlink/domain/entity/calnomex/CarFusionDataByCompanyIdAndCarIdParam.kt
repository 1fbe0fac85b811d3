/*
 * Bundles a data type flag with company and car identifiers.
 */
package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep

@Keep
data class CarFusionDataByCompanyIdAndCarIdParam(
    val dataTypeFlag: Int,
    val companyId: String,
    val carId: String,
)
