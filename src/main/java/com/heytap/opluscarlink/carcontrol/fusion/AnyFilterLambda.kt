/*
 * Decides whether a stored aggregation entry matches a given one: by car id for car-connect data,
 * otherwise by whole-value equality, so it can be passed wherever a matching predicate is
 * expected.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.hasFlag

internal class AnyFilterLambda(
    private val dataTypeFlag: FlagValue<FusionFlag>,
    private val commonAggregationData: CommonAggregationData?
) : (CommonAggregationData?, FlagValue<FusionFlag>) -> Boolean {
    /**
     * The second argument is ignored, so the result depends only on the type flag given at
     * construction.
     */
    override fun invoke(
        data: CommonAggregationData?,
        it: FlagValue<FusionFlag>
    ) = if (dataTypeFlag.hasFlag(FusionFlag.CarConnectFlag)) {
        // Car-connect data is matched by car id, everything else by equality
        data?.carId == commonAggregationData?.carId
    } else {
        data == commonAggregationData
    }
}
