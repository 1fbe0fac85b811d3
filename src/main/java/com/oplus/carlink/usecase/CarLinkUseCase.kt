/*
 * Sends named vehicle requests over the shared ProcessRequest bridge and turns each reply string
 * into a typed value for the caller's callback. The connect reply is parsed from JSON into
 * AuthResult, the status reply from text into an Int, and each reply handler then calls clear() on
 * the bridge.
 */
package com.oplus.carlink.usecase

import android.util.Log
import app.cache.JsonCacheManager
import com.oplus.carlink.data.interprocess.ProcessRequestImpl
import com.oplus.carlink.domain.entity.control.AuthResult
import bridge.ProcessRequest

class CarLinkUseCase(processRequestImpl: ProcessRequestImpl) {
    @JvmField
    val processRequest: ProcessRequest = processRequestImpl

    suspend fun connectVehicle(carVIN: String, sdk: String, callback: (AuthResult) -> Unit) {
        processRequest.requestWithCallback(
            "connect_vehicle",
            carVIN,
            sdk,
            { authResult: String ->
                val result: AuthResult? = JsonCacheManager.fromJson(AuthResult::class.java, authResult)

                Log.d("CarLink.App.CarLinkUseCase", "connectVehicle authResult:$result")
                // When fromJson yields null, the caller's callback is skipped, but clear() below
                // still runs.
                if (result != null)
                    callback.invoke(result)
                processRequest.clear()
            }
        )
    }

    suspend fun getVehicleStatus(key: String, callback: (Int) -> Unit) {
        processRequest.requestWithCallback(
            "get_vehicle_status",
            key,
            "",
            { result: String ->
                Log.d("CarLink.App.CarLinkUseCase", "getVehicleStatus,res:$result")
                // A reply that is not an integer, such as "abc", becomes -1, while "3" becomes 3.
                val convertResult: Int = result.toIntOrNull() ?: -1
                callback.invoke(convertResult)
                processRequest.clear()
            }
        )
    }
}
