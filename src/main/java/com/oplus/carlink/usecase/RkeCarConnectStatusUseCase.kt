/*
 * Registers for vehicle status through the interprocess bridge and passes each reply to the
 * callback as an Int. Unlike the calls in CarLinkUseCase, its reply handler never calls clear().
 */
package com.oplus.carlink.usecase

import com.oplus.carlink.data.interprocess.ProcessRequestImpl
import android.util.Log
import bridge.ProcessRequest

class RkeCarConnectStatusUseCase(processRequestImpl: ProcessRequestImpl) {
    @JvmField
    val processRequest: ProcessRequest = processRequestImpl

    suspend fun registerVehicleStatus(key: String, callback: (Int) -> Unit) {
        processRequest.requestWithCallback(
            "register_vehicle_status",
            key,
            "",
            { result: String ->
                Log.d("CarLink.App.RkeCarConnectStatusUseCase", "registerVehicleStatus,res:$result")
                // A reply that is not an integer, such as "down", reaches the callback as -1.
                val convertResult: Int = result.toIntOrNull() ?: -1
                callback.invoke(convertResult)
            }
        )
    }
}
