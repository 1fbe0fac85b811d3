/*
 * Follows the same order as the logged-in update, but uses code 10002 and flag false in both the
 * info and status models, and switches loading off first.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.entity.fusion.CarFusionData

private fun CarControlDetailViewModel.updateWithoutLoginState(
    carInfo: CarInfo,
    carStatus: ExportCarStatus,
    carFusionData: CarFusionData,
) {
    loadingLiveData.value = false
    carInfoLiveData.value = CarControlDetailViewModel.CarInfoModel(10002, carInfo, false)
    carStatusLiveData.value = CarControlDetailViewModel.CarStatusInfo(getCarId2(), 10002, carStatus, null, null)
    // The info, status and fusion values are all set before loadedLiveData turns true.
    carFusionLiveData.value = carFusionData
    loadedLiveData.value = true
}
