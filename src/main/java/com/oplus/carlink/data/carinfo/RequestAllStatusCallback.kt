/*
 * Receives the full RKE status answer that AuthorizationCallback requested. It pushes that answer
 * into the shared channel as a one-element list built by the repository's converter. Errors cancel
 * that channel instead.
 */
package com.oplus.carlink.data.carinfo

import com.oplus.carlink.data.rke.ResultCallback
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.utils.LogUtils2
import control.RkeInstruction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

class RequestAllStatusCallback(
    private val repository: CarInfoRKERepositoryImpl,
    private val digitalKeyId: String,
    private val channel: Channel<List<CarStatus>>
) : ResultCallback<List<RkeInstruction>> {
    private val vin = digitalKeyId

    override fun onResult(value: List<RkeInstruction>) {
        (value as List<RkeInstruction>?)?.let { rkeInstructionList ->
            CoroutineScope(Dispatchers.IO).launch {
                val carStatus = repository.converter.buildCarStatus(vin, rkeInstructionList)
                LogUtils2.logDebug("CarInfoRKERepositoryImpl", "convertCarStatus:$carStatus")
                channel.send(listOf(carStatus))
            }
        } ?: LogUtils2.logError("CarInfoRKERepositoryImpl", "List<RKEInstruction> is null")
    }

    override fun onError(e: Throwable?) {
        val message = e?.message ?: "unknown error"
        LogUtils2.logError("CarInfoRKERepositoryImpl", "requestAllStatus:$message")
        e?.let {
            // An error whose message is not an integer cancels the channel with a null cause.
            channel.cancel(with(repository) { it.toCancellationException() })
        }
    }
}
