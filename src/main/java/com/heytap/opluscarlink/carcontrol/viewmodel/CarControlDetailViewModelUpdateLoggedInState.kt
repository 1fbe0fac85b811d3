/*
 * Publishes car info and status with code 0 and flag true, then the fusion data, then marks the
 * screen loaded. Unlike the other update paths, it leaves loadingLiveData unchanged.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.entity.fusion.CarFusionData

private fun CarControlDetailViewModel.updateLoggedInState(
    carInfo: CarInfo,
    carStatus: ExportCarStatus,
    carFusionData: CarFusionData,
) {
    carInfoLiveData.value = CarControlDetailViewModel.CarInfoModel(0, carInfo, true)
    carStatusLiveData.value = CarControlDetailViewModel.CarStatusInfo(getCarId2(), 0, carStatus, null, null)
    carFusionLiveData.value = carFusionData
    loadedLiveData.value = true
}
