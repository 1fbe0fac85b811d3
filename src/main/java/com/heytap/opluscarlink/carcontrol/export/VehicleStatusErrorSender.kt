/*
 * Sends the error message as an integer code, and a null or non-numeric message sends -1.
 */
package com.heytap.opluscarlink.carcontrol.export

import kotlinx.coroutines.channels.Channel

class VehicleStatusErrorSender(
    private val channel: Channel<Int>,
    private val error: Throwable?
) {
    suspend fun run() {
        val intErrorCode = error?.message?.toIntOrNull() ?: -1
        channel.send(intErrorCode)
    }
}
