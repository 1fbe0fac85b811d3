/*
 * Builds the ControlMessage sent when a vehicle control request fails: message type 2, an empty
 * second field, and a JSON body holding the taskId, the error code and a fixed reason text.
 */
package com.oplus.carlink.data.rke

import app.cache.JsonCacheManager
import com.oplus.carlink.domain.entity.control.ControlMessage

object ControlMessageFactory {
    const val ERROR_REASON_CONTROL_FAILED = "车控失败，请稍后重试"

    @JvmField
    val MESSAGE_TYPE_WEB_MESSAGE: Int = 2

    @JvmStatic
    fun createControlFailedMessage(errorCode: Int, taskId: String): ControlMessage {
        val controlData = ControlMessage.ControlData(
            taskId,
            errorCode,
            ERROR_REASON_CONTROL_FAILED,
        )
        return ControlMessage(
            MESSAGE_TYPE_WEB_MESSAGE,
            "",
            JsonCacheManager.toJson(controlData),
        )
    }
}
