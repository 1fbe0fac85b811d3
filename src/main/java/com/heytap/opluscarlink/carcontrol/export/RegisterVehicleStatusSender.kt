/*
 * Sends the fixed value -1 once on the channel when run is called.
 */
package com.heytap.opluscarlink.carcontrol.export

import kotlinx.coroutines.channels.Channel

class RegisterVehicleStatusSender(
    private val channel: Channel<Int>,
) {
    suspend fun run() {
        channel.send(-1)
    }
}
