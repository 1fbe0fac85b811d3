/*
 * Predicate that matches an aggregation entry by company id alone. The flag argument is ignored,
 * and a null entry never matches; CarFusionDataManager passes it to filterByFlags for each
 * aggregation company.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.Company
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag

internal class CompanyMatchFilter(private val company: Company) :
    (CommonAggregationData?, FlagValue<FusionFlag>) -> Boolean {

    override fun invoke(
        commonAggregationData: CommonAggregationData?,
        flagValue: FlagValue<FusionFlag>
    ): Boolean {
        return commonAggregationData?.companyId == company.companyId
    }
}
