/*
 * Builds a predicate that selects aggregation data belonging to one company.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.Company
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag

/**
 * Compares only companyId and ignores the flag. Null aggregation data gives false unless
 * company.companyId is also null.
 */
internal fun sameCompanyPredicate(company: Company): (CommonAggregationData?, FlagValue<FusionFlag>) -> Boolean = {
        aggregationData: CommonAggregationData?,
        _: FlagValue<FusionFlag>,
    ->
    aggregationData?.companyId == company.companyId
}
