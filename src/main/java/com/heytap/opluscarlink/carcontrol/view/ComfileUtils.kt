package com.heytap.opluscarlink.carcontrol.view

import com.oplus.carlink.domain.utils.LogUtils2

/**
 * Notes the jumps from the detail page to the car's own pages.
 */
object ComfileUtils {
    fun exeCarPageJump() {
        LogUtils2.logDebugLong("ComfileUtils", "jump to the car page")
    }
}
