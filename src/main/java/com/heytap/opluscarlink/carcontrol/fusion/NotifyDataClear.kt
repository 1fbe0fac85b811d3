/*
 * Deletes the given data types from each stored car fusion entry that holds all of them.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.isSameValue

suspend fun notifyDataClear(dataTypeFlag: FlagValue<FusionFlag>) {
    LogUtils2.logInfo("CarFusionDataManager", "notifyDataClear " + dataTypeFlag.value)
    CarFusionDataManager.getAllCarFusionDataList()
        .filter { data ->
            with(CarFusionDataManager) { data.filterByFlags(dataTypeFlag, hasAggregationData) }.isSameValue(dataTypeFlag)
        }.forEach {
            CarFusionDataManager.delete(it, dataTypeFlag)
        }
}
