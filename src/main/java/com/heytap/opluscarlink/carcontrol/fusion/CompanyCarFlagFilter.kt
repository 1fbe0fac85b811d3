/*
 * Predicate over an aggregation entry and its flag. It is true only when the flag equals the
 * configured data type and the entry's company id and car id both match.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.isSameValue

internal class CompanyCarFlagFilter(
    private val dataTypeFlag: FlagValue<FusionFlag>,
    private val companyId: String,
    private val carId: String
) :
    (CommonAggregationData?, FlagValue<FusionFlag>) -> Boolean {

    override fun invoke(
        commonAggregationData: CommonAggregationData?,
        flagValue: FlagValue<FusionFlag>
    ): Boolean {
        // A null entry makes the company comparison false and short-circuits. That is why carId
        // can be read without a safe call.
        return dataTypeFlag.isSameValue(flagValue)
                && commonAggregationData?.companyId == companyId
                && commonAggregationData.carId == carId
    }
}
