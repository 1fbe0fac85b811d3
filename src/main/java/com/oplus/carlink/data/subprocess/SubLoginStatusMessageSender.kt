/*
 * Sends a Bundle on the given channel, suspending while the channel is full. A failed send is
 * logged rather than thrown.
 */
package com.oplus.carlink.data.subprocess

import android.os.Bundle
import android.util.Log
import kotlinx.coroutines.channels.Channel

suspend fun sendLoginStatusMessage(sendChannel: Channel<Bundle>, bundle: Bundle) {
    runCatching {
        sendChannel.send(bundle)
    }.onFailure {
        Log.e("SubLoginStatusRequest", "send message error = ${it.message}")
    }
}
