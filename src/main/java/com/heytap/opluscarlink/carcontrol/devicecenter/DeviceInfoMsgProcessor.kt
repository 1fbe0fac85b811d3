/*
 * Keeps the latest control message per car id in a concurrent map and hands it to
 * DeviceInfoDataBuilder only while fresh. Stale entries are removed when read. The callback lets
 * expiry actions report back to the builder.
 */
package com.heytap.opluscarlink.carcontrol.devicecenter

import androidx.annotation.Keep
import com.oplus.carlink.domain.entity.control.ControlResult
import java.util.Timer
import java.util.concurrent.ConcurrentHashMap

class DeviceInfoMsgProcessor(mCallBack: DeviceInfoDataBuilder) {
    val callback: MessageCallback = mCallBack

    val messages = ConcurrentHashMap<String, ControlMessage>()

    // A message is shown for 3500 ms; older ones are dropped on read.
    fun getMessage(carId: String): String? {
        val controlMessage = messages[carId] ?: return null
        // E.g. stored at 1000 ms and read at 4000 ms, 3000 < 3500 returns the text. A read at 4600
        // ms removes it.
        if (System.currentTimeMillis() - controlMessage.timeStamp < 3500L) {
            return controlMessage.message
        }
        messages.remove(carId)
        return null
    }

    @Keep
    data class ControlMessage(val message: String, val code: Int, val controlResult: ControlResult?, val timeStamp: Long, val timer: Timer)

    interface MessageCallback {
        fun onMessageExpired(carId: String)
    }
}
