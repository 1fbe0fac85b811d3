/*
 * Extension on CarFusionDataManager that reuses bindings from the current SSO account's other
 * records for one device. For each aggregation company of fusionId, it finds the first record
 * whose flag-filtered data has that company's id and handBinds that flag into this device.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.FusionFlag.CarConnectFlag
import com.oplus.carlink.domain.entity.fusion.hasFlag

/**
 * 将已绑定其他fusionId的数据变成当前的fusionId
 */
internal suspend fun CarFusionDataManager.autoBindCarFusionData(
    deviceId: Int,
    fusionId: String
): CarFusionData? {
    // Returns null with no changes when the device has no fusion record.
    val carFusionData = getCarFusionData(deviceId) ?: return null
    val ssoId = getSsoId()
    // Records from other ssoIds are never candidates.
    val allData = getAllCarFusionDataList().filter { it.ssoId == ssoId }

    AggregationCompanyManager.instance.getAggregationCompanies(fusionId).forEach { company ->
        val bindCarFusionData = allData.firstOrNull { carData ->
            carData.filterByFlags(company.first) { data, _ -> data?.companyId == company.second }.hasFlag(company.first)
        }
        bindCarFusionData?.let { data ->
            if (company.first != CarConnectFlag) {
                handBind(carFusionData.deviceId, data.deviceId, company.first)
            }
        }
    }

    // Re-read after binding so the result includes the handBind changes.
    return getCarFusionData(carFusionData.deviceId)
}
