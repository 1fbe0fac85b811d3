package com.oplus.carlink.domain.entity.calnomex

import androidx.annotation.Keep
import annotations.CarAlertRemindConfig

/**
 * carInfo and calnoMexMessageStatus default to null, and flags to 0, when omitted.
 */
@Keep
data class CalnoMex(
    val serialId: String,
    val alertId: String,
    val companyId: String,
    val message: Message,
    val timestamp: Long,
    val carInfo: CalnoMexCarInfo? = null,
    val calnoMexMessageStatus: Int? = null,
    // flags字段存储标记位，默认值为0
    @CarAlertRemindConfig val flags: Int = 0,
)
