package com.oplus.carlink.domain.entity.control

import androidx.annotation.Keep

/**
 * One message about a control command: code 0 while it runs, 1 when it succeeded, 2 when it
 * failed. data is a ControlData, or its JSON form for messages that cross a process.
 */
@Keep
data class ControlMessage(
    val code: Int,
    val msg: String?,
    val data: Any?,
) {
    @Keep
    data class ControlData(
        val taskId: String,
        val code: Int,
        val message: String? = null,
        val controlType: String? = null,
    )
}
