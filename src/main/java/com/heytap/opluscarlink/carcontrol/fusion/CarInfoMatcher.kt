/*
 * Predicate that picks out one car's control data: it holds only when the flag equals the stored
 * car-control flag and the data's company id and car id equal those in carInfo.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.FusionFlag.CarControlFlag
import com.oplus.carlink.domain.entity.fusion.isSameValue

private class CarInfoMatcher(
    private val dataTypeFlag: CarControlFlag,
    private val carInfo: CarInfo
) : (CommonAggregationData?, FlagValue<FusionFlag>) -> Boolean {
    override fun invoke(data: CommonAggregationData?, flag: FlagValue<FusionFlag>): Boolean {
        // With null data both safe calls give null, so it matches only if carInfo's ids are null
        // too.
        return dataTypeFlag.isSameValue(flag) &&
                data?.companyId == carInfo.companyId &&
                data?.carId == carInfo.carId
    }
}
