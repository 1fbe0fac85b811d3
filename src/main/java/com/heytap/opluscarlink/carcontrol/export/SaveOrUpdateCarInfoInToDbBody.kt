/*
 * Saves the car list through dbUseCase and auto-binds each car for fusion under the given ssoid.
 * It then reloads cars from the database and makes the first car in the list current. It returns
 * false without binding or reloading when dbUseCase is null or the save fails, and true otherwise.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.heytap.opluscarlink.carcontrol.fusion.CarFusionDataManager
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.fusion.CommonAggregationData
import com.oplus.carlink.domain.entity.fusion.FusionFlag
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * 保存或者更新车辆信息到数据库
 */
private suspend fun CarInfoProcessor.saveOrUpdateCarInfoInToDbBody(
    carInfoList: List<CarInfo>,
    ssoid: String
): Boolean {
    loadState = 0
    val dbUseCase = dbUseCase ?: run {
        LogUtils2.logWarning(
            "CarInfoProcessor",
            "dbUseCase is null"
        )
        return false
    }
    if (!dbUseCase.saveOrUploadCarInfoList(carInfoList)) {
        LogUtils2.logWarning(
            "CarInfoProcessor",
            "saveOrUploadCarInfoList failed"
        )
        return false
    }
    carInfoList.forEach { carInfo ->
        try {
            // A failed bind is logged and skipped, so the remaining cars are still bound.
            CarFusionDataManager.instance.autoBind(
                ssoid, FusionFlag.CarControlFlag,
                CommonAggregationData(
                    carInfo.companyId,
                    carInfo.carId,
                    carInfo.typeCode,
                    carInfo.name
                ), carInfo.name, carInfo.originImage, null
            )
        } catch (throwable: Throwable) {
            LogUtils2.logErrorWithThrowable(
                "CarInfoProcessor",
                "saveOrUpdateCarInfoInToDb error.", throwable
            )
        }
    }
    loadCarInfoFromDb()
    ensureLoadedFromDb(true)
    // The list must be non-empty here; first() throws on an empty list.
    setCurrentCarById(carInfoList.first().carId)
    return true
}
