/*
 * Suspends until the given channel accepts an AuthResult built with 3.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.domain.entity.control.AuthResult
import kotlinx.coroutines.channels.Channel

suspend fun sendOnErrorAuthResult(channel: Channel<AuthResult>) {
    channel.send(AuthResult(3))
}
