/*
 * Wraps a CommonAggregationData with optional online and full ability lists, plus a web fusion id
 * and model name that start null and stay mutable after construction.
 */
package com.oplus.carlink.domain.entity.fusion

import androidx.annotation.Keep

@Keep
data class CarConnectAggregationData(
    val aggregationData: CommonAggregationData,
    val onlineAbilities: List<AbilityData>?,
    var webFusionId: String? = null,
    var modelName: String? = null,
    val allAbilities: List<AbilityData>? = null
) {
    // Equality and hashing consider only aggregationData.
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null other also fails here, and subclasses never compare equal.
        if (javaClass != other?.javaClass) return false
        other as CarConnectAggregationData
        return aggregationData == other.aggregationData
    }

    /**
     * Hashes only the compared field, so copies that differ in abilities, webFusionId or modelName
     * still match as keys.
     */
    override fun hashCode(): Int = aggregationData.hashCode()
}
