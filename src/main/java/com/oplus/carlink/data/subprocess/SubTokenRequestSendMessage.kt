/*
 * Sends the receiver's message into the channel, suspending until it is accepted; send failures
 * are logged instead of thrown.
 */
package com.oplus.carlink.data.subprocess

import android.os.Bundle
import android.util.Log
import kotlinx.coroutines.channels.Channel

suspend fun SubBaseRequest.sendMessageToChannel(data: Channel<Bundle>) {
    try {
        data.send(message)
    } catch (e: Exception) {
        Log.e("SubTokenRequest", "send message error = ${e.message}")
    }
}
