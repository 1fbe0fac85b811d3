/*
 * Parses a shortcut menu's JSON extra into a ControlCommand for one car carrying a single
 * instruction. It returns null, with an error log, when parsing yields nothing.
 */
package com.heytap.opluscarlink.carcontrol.devicecenter

import com.oplus.carlink.domain.entity.channel.CommandCode
import com.oplus.carlink.domain.entity.channel.ControlCommand
import com.oplus.carlink.domain.utils.LogUtils2
import app.cache.JsonCacheManager

object ShortcutMenuBuilder {
    private const val TAG = "ShortcutMenuBuilder"

    fun buildControlCommand(data: String?): ControlCommand? {
        val extra = JsonCacheManager.fromJson(ShortcutMenuExtra::class.java, data)
        if (extra == null) {
            LogUtils2.logErrorWithTag(TAG, "Extra data is null when execute control command.")
            return null
        }

        LogUtils2.logDebugLong(TAG, "Format control command by extra $extra")
        // Status 0 or 2 sends OPEN, and any other status sends CLOSE, e.g. status 1 gives CLOSE.
        val switchName = if (extra.status == 0 || extra.status == 2) {
            "OPEN"
        } else {
            "CLOSE"
        }
        return ControlCommand(extra.carId, listOf(CommandCode(extra.instruction, switchName)))
    }
}
