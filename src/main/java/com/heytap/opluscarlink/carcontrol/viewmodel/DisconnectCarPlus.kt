package com.heytap.opluscarlink.carcontrol.viewmodel

import com.oplus.carlink.domain.entity.fusion.CarFusionData

suspend fun CarControlDetailViewModel.disconnectionCarPlus(callback: (Boolean?) -> Unit, carFusionData: CarFusionData) {
    // The callback gets this device's isCarBound result, which may be null.
    val disconnectOcarResult = carFusionDataUseCase.isCarBound(carFusionData.deviceId)
    callback.invoke(disconnectOcarResult)
}
