package com.heytap.opluscarlink.carcontrol.fusion

import androidx.activity.result.c_2
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.isSameValue

suspend fun notifyDataClear(dataTypeFlag: FlagValue<FusionFlag>) {
    c_2.k("notifyDataClear ", dataTypeFlag.value, "CarFusionDataManager")
    // Only entries whose filterByFlags result, tested with hasAggregationData, has the same value
    // as dataTypeFlag are deleted.
    CarFusionDataManager.fetchAllCarFusionData()
        .filter { data ->
            CarFusionDataManager.filterByFlags(data, dataTypeFlag, hasAggregationData).isSameValue(dataTypeFlag)
        }.forEach {
            CarFusionDataManager.deleteWithFlags(it, dataTypeFlag)
        }
}
