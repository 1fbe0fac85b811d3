/*
 * Ties a company name, fusion id and preLetter to that company's per-feature identifier mapping;
 * all four are non-null.
 */
package com.oplus.carlink.domain.entity.fusion

import androidx.annotation.Keep

@Keep
data class AggregationCompanyModel(
    val companyName: String,
    val fusionId: String,
    val idMapping: AggregationCompanyMapping,
    val preLetter: String
)
