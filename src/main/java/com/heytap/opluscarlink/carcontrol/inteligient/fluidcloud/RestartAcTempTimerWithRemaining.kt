/*
 * Launches a coroutine in the given scope that waits remainingTimeMs, closes AC_TEMP if it is
 * running, then clears acTempTimer and acTempStartTime.
 */
package com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud

import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 根据剩余时间重启 AC_TEMP 定时器 */
internal fun SmartControlManager.restartAcTempTimerWithRemaining(scope: CoroutineScope, remainingTimeMs: Long) {
    // Assigns over any existing acTempTimer without checking it, and leaves acTempTargetDuration
    // unchanged.
    acTempTimer = scope.launch {
        LogUtils2.logDebugLong("SmartControlManager", "restartAcTempTimerWithRemaining: $remainingTimeMs ms")
        delay(remainingTimeMs)
        LogUtils2.logDebugLong("SmartControlManager", "time out! Close AcTemp! (from remaining timer)")
        closeAcTempIfRunning()

        acTempTimer = null
        acTempStartTime = 0L
    }
}
