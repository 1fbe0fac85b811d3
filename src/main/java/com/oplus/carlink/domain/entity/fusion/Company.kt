/*
 * Pairs a data type code with a company id; equality compares both.
 */
package com.oplus.carlink.domain.entity.fusion

import androidx.annotation.Keep

@Keep
data class Company(val dataType: Int, val companyId: String)
