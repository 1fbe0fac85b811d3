package com.heytap.opluscarlink.carcontrol.viewmodel

import com.oplus.carlink.domain.entity.fusion.CarFusionData

suspend fun CarControlDetailViewModel.disconnectionCarPlus(callback: (Boolean?) -> Unit, carFusionData: CarFusionData) {
    // The callback gets the result of disconnecting this device.
    val disconnectOcarResult = carFusionDataUseCase.disconnect(carFusionData.deviceId)
    callback.invoke(disconnectOcarResult)
}
