/*
 * Immutable holder of a car id, instruction, optional names and control config strings, kept from
 * code shrinking.
 */
package com.heytap.opluscarlink.commonlayer.database.dao.carcontrol

import androidx.annotation.Keep

@Keep
data class TORDERENSkillConfigBean(
    val carId: String,
    val instruction: String,
    val displayName: String?,
    val functionId: String?,
    val funcName: String?,
    val remoteControlConfig: String?,
    val bluetoothControlConfig: String?
)
