/*
 * Converts each emitted Number to an Int, so 2.7 becomes "2", and sends that text under the
 * processor's command.
 */
package com.oplus.carlink.data.interprocess

import com.oplus.carlink.domain.utils.LogUtils2
import ipc.IpcProcessor
import kotlinx.coroutines.flow.FlowCollector

class VehicleStatusCollector<T>(private val processor: IpcProcessor) :
    FlowCollector<T> {
    override suspend fun emit(value: T) {
        val result = (value as Number).toInt()
        LogUtils2.logInfo("GetVehicleStatusProcessor", "get vehicle result: " + result)
        // Only these two processor types carry a callback; for any other, nothing is sent.
        val callback = when (processor) {
            is GetVehicleStatusProcessor -> processor.callback
            is RegisterVehicleStatusProcessor -> processor.callback
            else -> null
        }
        callback?.result(processor.getCommand(), result.toString())
    }

}
