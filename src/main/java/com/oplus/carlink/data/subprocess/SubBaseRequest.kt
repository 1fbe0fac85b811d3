package com.oplus.carlink.data.subprocess

import android.os.Bundle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.SendChannel
import kotlinx.coroutines.launch

/**
 * One account request to the sub process: the request runs on an IO coroutine, so the caller can
 * wait on its channel right after the call; the reply Bundle (result_code, response_key_*) is
 * sent into that channel.
 */
open class SubBaseRequest {

    /** The last reply. */
    var message: Bundle = Bundle()

    private fun dispatch(method: String, deliver: suspend (Bundle) -> Unit) {
        CoroutineScope(Dispatchers.IO).launch {
            val manager = SubProcessManager.instance
            try {
                message = manager.request(method)
                deliver(message)
            } finally {
                manager.requestDone()
            }
        }
    }

    fun request(method: String, channel: SendChannel<Bundle>) {
        dispatch(method) { channel.send(it) }
    }

    fun sendRequest(method: String, channel: Channel<Bundle>) {
        dispatch(method) { sendMessageToChannel(channel) }
    }

    fun sendMessage(method: String, channel: Channel<Bundle>) = sendRequest(method, channel)

    open suspend fun requestSsoid(requestMethod: String, channel: Channel<Bundle>) =
        sendRequest(requestMethod, channel)
}
