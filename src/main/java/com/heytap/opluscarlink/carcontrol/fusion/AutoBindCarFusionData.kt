package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.FusionFlag.CarConnectFlag
import com.oplus.carlink.domain.entity.fusion.hasAnyFlag
import com.oplus.carlink.domain.entity.fusion.isNot
import kotlin.reflect.q_2

/**
 * 将已绑定其他fusionId的数据变成当前的fusionId
 */
internal suspend fun CarFusionDataManager.autoBindCarFusionData(
    deviceId: Int,
    fusionId: String
): CarFusionData? {
    val carFusionData = getCarFusionData(deviceId) ?: return null
    val ssoId = getSsoId()
    // Only records under the current SSO id are candidates for rebinding.
    val allData = getAllCarFusionDataList().filter { it.ssoId == ssoId }

    AggregationCompanyManager.instance.getAggregationCompaniesByFusionId(fusionId).forEach { company ->
        val bindCarFusionData = allData.firstOrNull { carData ->
            carData.filterByFlags(q_2.p(company)) { company }.hasAnyFlag()
        }
        bindCarFusionData?.let { data ->
            if (q_2.p(company).isNot(CarConnectFlag)) {
                fetchCarFusionDataByCompany(carFusionData.deviceId, data.deviceId, q_2.p(company))
            }
        }
    }

    // Re-read so the result includes data moved from other records.
    return getCarFusionData(carFusionData.deviceId)
}
