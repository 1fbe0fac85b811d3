/*
 * Serializes a Command to JSON with Gson and passes the string to every callback registered in the
 * RemoteAgentsManager singleton.
 */
package com.oplus.carlink.data.notice

import android.util.Log
import com.google.gson.Gson
import com.oplus.carlink.data.controlsdk.RemoteAgentsManager
import com.oplus.carlink.data.controlsdk.RemoteAgentsManagerKt
import com.oplus.carlink.domain.entity.common.Command

class NoticeClient(private val transport: RemoteAgentsManagerKt) {

    private val gson = lazy { Gson() }

    fun sendCommand(command: Command) {
        try {
            // toList copies the values, so the loop walks a snapshot rather than the live map
            // view.
            val callbacks = RemoteAgentsManager.getInstance().callbacks.values.toList()
            val json = gson.value.toJson(command)
            for (it in callbacks) {
                it.command(json)
            }
        } catch (e: Exception) {
            Log.d("NoticeClientImpl", "noticeClient error, message = ${e.message}")
        }
    }
}
