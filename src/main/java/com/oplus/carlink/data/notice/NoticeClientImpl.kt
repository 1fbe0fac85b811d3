/*
 * Sends a Command to every callback held by the injected CallbackRegistry as one JSON string,
 * built with a Gson instance created on first use.
 */
package com.oplus.carlink.data.notice

import com.google.gson.Gson
import com.heytap.opluscarlink.ICarCallback
import com.oplus.carlink.domain.entity.common.Command
import port.NoticeClient
import registry.CallbackRegistry

class NoticeClientImpl(
    private val callbackSource: CallbackRegistry
) : NoticeClient {
    private val gson by lazy { Gson() }
    override fun dispatchCommand(command: Command) {
        try {
            // The cast is unchecked, so a list holding other types fails only when a callback is
            // called.
            val callbacks = callbackSource.callbacks as List<ICarCallback>
            // Serialize once and hand the same JSON to every registered callback
            val json = gson.toJson(command)
            callbacks.forEach {
                it.command(json)
            }
        } catch (e: Exception) {
            // Errors from the cast, serialization or any callback land here, so callbacks after a
            // failing one skip this command.
            androidx.core.util.b_2.d(e, androidx.activity.c_2.f("noticeClient error, message = "), "NoticeClientImpl")
        }
    }
}
