/*
 * Predicate that matches aggregation data by company id and model alone, ignoring the flag
 * argument.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag

private class CompanyModelFilter(
    private val companyId: String,
    private val model: String
) : (CommonAggregationData?, FlagValue<FusionFlag>) -> Boolean {
    override fun invoke(data: CommonAggregationData?, flag: FlagValue<FusionFlag>): Boolean {
        // Null data never matches, since both stored values are non-null strings.
        return data?.companyId == companyId && data?.model == model
    }
}
