/*
 * Holds one reminder's state keyed by serial, alert and company id, with creation and last-update
 * times; status and eventId may be null.
 */
package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep

@Keep
data class CalnoMexRemind(
    val serialId: String,
    val alertId: String,
    val companyId: String,
    val status: Int?,
    val eventId: String?,
    val createTime: Long,
    val lastUpdateTime: Long
) {
    companion object {
        /**
         * Event ids are five-digit strings, so leading zeros stay intact.
         */
        const val EVENT_OTHER = "00000"
        const val EVENT_ARRIVED = "10000"
        const val EVENT_DISMISS = "10002"
        const val EVENT_OVERRIDE = "10003"
        const val EVENT_SHOWED = "20000"
        const val EVENT_CLICKED_JUMP_APP = "20001"
        const val EVENT_CLICKED_APP_UNINSTALLED = "20002"


        const val STATUS_ARRIVED = 0
        const val STATUS_LIFT = 1
        const val STATUS_DISMISS = 2
    }

}
