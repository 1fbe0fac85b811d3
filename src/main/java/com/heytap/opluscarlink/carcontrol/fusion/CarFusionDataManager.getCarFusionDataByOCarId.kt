/*
 * Finds the first fusion entry of the current account whose connect-data carId equals the given
 * ID; entries without connect data never match.
 */
package com.heytap.opluscarlink.carcontrol.fusion

import com.oplus.carlink.domain.entity.fusion.CarFusionData

suspend fun CarFusionDataManager.getCarFusionDataByOCarId(carId: String): CarFusionData? {
    val ssoId = getSsoId()
    return getAllCarFusionDataList().firstOrNull { CarFusionData ->
        val oCarData = CarFusionData.carConnectData?.aggregationData
        oCarData?.carId == carId && ssoId == CarFusionData.ssoId
    }
}
