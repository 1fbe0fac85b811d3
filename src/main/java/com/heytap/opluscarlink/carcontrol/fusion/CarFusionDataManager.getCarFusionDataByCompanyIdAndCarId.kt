/*
 * Looks up the current account's fusion entry whose aggregation data, filtered by the requested
 * flag, matches both the given company ID and car ID. When no single match exists, it falls back
 * to autoBind with the same arguments.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.FlagValue
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.entity.fusion.hasFlag
import com.oplus.carlink.domain.utils.LogUtils2

internal suspend fun CarFusionDataManager.getCarFusionDataByCompanyIdAndCarId(
    dataTypeFlag: FlagValue<FusionFlag>,
    companyId: String,
    carId: String,
): CarFusionData? {
    val ssoId = getSsoId()
    val result = getAllCarFusionDataList()
        .singleOrNull {
            it.ssoId == ssoId && it.filterByFlags(dataTypeFlag) { aggregationData, _ ->
                aggregationData?.companyId == companyId && aggregationData?.carId == carId
            }.hasFlag(dataTypeFlag)
        }

    LogUtils2.logInfo("CarFusionDataManager", "getCarFusionDataByCompanyIdAndCarId:${result}")
    return result ?: autoBind(dataTypeFlag, companyId, carId)

}
