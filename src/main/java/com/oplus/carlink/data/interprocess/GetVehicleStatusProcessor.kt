/*
 * Answers the "get_vehicle_status" request without blocking. process hands back an empty string at
 * once and starts an IO coroutine that collects the source's flow. VehicleStatusCollector then
 * pushes each value to the callback given through setCallback. That callback must be set before
 * values arrive, or they go nowhere.
 */
package com.oplus.carlink.data.interprocess

import com.oplus.carlink.domain.utils.LogUtils2
import com.oplus.carlink.IInnerIpcCallback
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import ipc.IpcProcessor
import ipc.VehicleStatusSource

class GetVehicleStatusProcessor(private val source: VehicleStatusSource) : IpcProcessor {

    @JvmField
    var callback: IInnerIpcCallback? = null
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    override fun getCommand(): String {
        return "get_vehicle_status"
    }

    override fun setCallback(value: IInnerIpcCallback?) {
        // A null argument is ignored, so a callback that is already set stays in place.
        if (value is IInnerIpcCallback) {
            callback = value
        }
    }

    override fun process(params: String?, args: String?): String {
        // Returns "" at once; the real answer arrives later through callback, keyed by getCommand(),
        // from an IO coroutine.
        CoroutineScope(ioDispatcher).launch {
            val flow = source.getVehicleStatus(params)
            try {
                flow.collect(VehicleStatusCollector(this@GetVehicleStatusProcessor))
            } catch (e: Exception) {
                LogUtils2.logErrorWithTag("GetVehicleStatusProcessor", "get vehicle exception: " + e.message)
            }
        }
        return ""
    }

}
