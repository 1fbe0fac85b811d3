/*
 * Passes the whole CarInfo list to repository.updateCars and returns its Boolean result unchanged.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import com.oplus.carlink.domain.entity.control.CarInfo

suspend fun CarInfoUseCase.saveOrUploadCarInfoListBody(carInfoList: List<CarInfo>): Boolean =
    repository.updateCars(carInfoList)
