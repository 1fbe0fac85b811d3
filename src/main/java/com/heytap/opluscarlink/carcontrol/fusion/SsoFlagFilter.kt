/*
 * Predicate that keeps a record when filterByFlags, run with an AnyFilterLambda for the configured
 * type and aggregation data, leaves any flag set, and the record's sso id equals the configured
 * one.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.hasAnyFlag

internal class SsoFlagFilter(
    private val dataTypeFlag: FlagValue<FusionFlag>,
    private val commonAggregationData: CommonAggregationData,
    private val ssoId: String
) :
    (CarFusionData) -> Boolean {

    override fun invoke(carFusionData: CarFusionData): Boolean {
        // with(CarFusionDataManager) brings its filterByFlags extension into scope. The sso check
        // is evaluated only after the flag test passes.
        return with(CarFusionDataManager) {
            carFusionData.filterByFlags(
                dataTypeFlag,
                AnyFilterLambda(dataTypeFlag, commonAggregationData)
            )
        }.hasAnyFlag()
                && ssoId == carFusionData.ssoId
    }
}
