/*
 * Launches a one-shot coroutine that records acTempStartTime and acTempTargetDuration and waits
 * the given number of minutes. It then closes AC_TEMP if it is still running and clears
 * acTempTimer and acTempStartTime. A call made while acTempTimer is set does nothing.
 */
package com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud

import android.os.SystemClock
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 启动定时器，到点自动发送关闭空调命令 */
internal fun SmartControlManager.startTimerToCloseAcTemp(scope: CoroutineScope, time: Long) {
    if (acTempTimer != null) return
    acTempTimer = scope.launch {
        // A negative time falls back to 30 minutes, so 30 × 60 × 1000 = 1,800,000 ms; a time of 0
        // closes without waiting.
        val effectiveTime = if (time < 0) 30L else time
        val durationMs = effectiveTime * 60 * 1000L

        acTempStartTime = SystemClock.elapsedRealtime()
        acTempTargetDuration = durationMs
        LogUtils2.logDebugLong("SmartControlManager", "startTimerToCloseAcTemp: $effectiveTime minutes ($durationMs ms)")

        delay(durationMs)
        val actualElapsed = SystemClock.elapsedRealtime() - acTempStartTime
        LogUtils2.logDebugLong("SmartControlManager", "AcTemp delay completed, actualElapsed: $actualElapsed ms, target: $durationMs ms")
        closeAcTempIfRunning()

        acTempTimer = null
        acTempStartTime = 0L
    }
}
