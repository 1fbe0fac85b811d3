/*
 * Describes one car's aggregated record, keyed by company id and car id.
 */
package com.oplus.carlink.domain.entity.fusion

import androidx.annotation.Keep

@Keep
data class CommonAggregationData(
    val companyId: String,
    val carId: String,
    val model: String,
    val carName: String?,
    var isSupportNaviHandoff: Boolean = false //车机是否支持NaviHandoff
) {
    /**
     * Only companyId and carId are compared, so records that differ in model, name or
     * isSupportNaviHandoff are equal and collapse as set members or map keys.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as CommonAggregationData

        if (companyId != other.companyId) return false
        if (carId != other.carId) return false

        return true
    }

    /**
     * Hashes the same two fields as equals, 31 times the companyId hash plus the carId hash.
     */
    override fun hashCode(): Int {
        var result = companyId.hashCode()
        result = 31 * result + carId.hashCode()
        return result
    }
}
