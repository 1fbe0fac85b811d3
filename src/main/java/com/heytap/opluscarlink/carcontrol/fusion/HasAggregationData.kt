/*
 * Predicate over car fusion data, in the shape the fusion filters take.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag

@JvmField
val hasAggregationData: (CommonAggregationData?, FlagValue<FusionFlag>) -> Boolean = {
        aggregationData: CommonAggregationData?,
        _: FlagValue<FusionFlag>,
    ->
    aggregationData != null
}
