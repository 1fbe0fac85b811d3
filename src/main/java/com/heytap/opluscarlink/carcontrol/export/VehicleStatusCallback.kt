package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.data.rke.ResultCallback
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.utils.LogUtils2

/**
 * Turns the digital-key framework's vehicle status of one car into its CarStatus: status 2 is a
 * connected vehicle (over Bluetooth, as RKE cars are). Failures are only logged.
 */
class VehicleStatusCallback(
    private val carId: String,
    private val onStatus: (CarStatus) -> Unit,
) : ResultCallback<Int?> {

    override fun onResult(t: Int?) {
        LogUtils2.logDebugLong("RkeSdkProcessor", "vehicle status of $carId: $t")
        onStatus(CarStatus(carId).apply {
            isBluetoothConnected = t == 2
            timestamp = System.currentTimeMillis()
        })
    }

    override fun onError(th: Throwable?) {
        LogUtils2.logErrorWithThrowable("RkeSdkProcessor", "getVehicleStatus($carId)", th)
    }
}
