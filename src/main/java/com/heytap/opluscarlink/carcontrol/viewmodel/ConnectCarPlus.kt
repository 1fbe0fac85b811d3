/*
 * Connects to the car's device by its deviceId through the view model's use case, logs the
 * outcome, then hands it to the callback.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.entity.fusion.ConnectOCarResult
import com.oplus.carlink.domain.utils.LogUtils2

suspend fun CarControlDetailViewModel.connectionCarPlus(carFusionData: CarFusionData, callback: (ConnectOCarResult?) -> Unit) {
    val connectOCarResult = carFusionDataUseCase.connect(carFusionData.deviceId)
    LogUtils2.logDebugLong("CarControlDetailViewModel", "connect ocar result:$connectOCarResult")
    // The result may be null, and the callback is not reached if connect throws.
    callback.invoke(connectOCarResult)
}
