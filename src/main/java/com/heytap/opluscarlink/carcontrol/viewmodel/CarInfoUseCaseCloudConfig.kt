/*
 * Asks the use case's repository to refresh one CarInfo, returning its nullable result unchanged.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import com.oplus.carlink.domain.entity.control.CarInfo

suspend fun CarInfoUseCase.getCloudConfigBody(carInfo: CarInfo): CarInfo? =
    repository.refreshCarInfo(carInfo)
