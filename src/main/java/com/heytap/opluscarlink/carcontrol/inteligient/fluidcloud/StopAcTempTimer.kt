/*
 * Cancels any AC_TEMP timer Job and resets its reference, start time and target duration.
 */
package com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud

/** 停止 AC_TEMP 的控车定时器，清空相关状态 */
internal fun SmartControlManager.stopAcTempTimer() {
    acTempTimer?.cancel()
    acTempTimer = null
    acTempStartTime = 0L
    acTempTargetDuration = 0L
}
