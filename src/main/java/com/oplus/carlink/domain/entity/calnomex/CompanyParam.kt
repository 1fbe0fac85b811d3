/*
 * Pairs a data type flag with a company identifier.
 */
package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep

@Keep
data class CompanyParam(
    val dataTypeFlag: Int,
    val companyId: String,
)
