/*
 * JSON payload of a shortcut entry, holding the car id, instruction and status.
 */
package com.heytap.opluscarlink.carcontrol.devicecenter

import androidx.annotation.Keep

@Keep
data class ShortcutMenuExtra(
    val carId: String,
    val instruction: String,
    val status: Int
)
