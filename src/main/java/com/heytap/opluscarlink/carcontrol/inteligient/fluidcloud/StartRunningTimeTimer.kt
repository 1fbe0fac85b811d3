/*
 * Starts a repeating coroutine that refreshes the running-time text every 30 minutes (1,800,000
 * ms), but only while showState is 0.
 */
package com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 每 30 分钟更新一次运行时间，仅在 showState 为 0 时执行 */
internal fun SmartControlManager.startRunningTimeTimer(scope: CoroutineScope) {
    runningTimeTimer = scope.launch {
        // The loop runs while runningTimeTimer is active, and cancelling that Job also ends the
        // pending delay.
        while (runningTimeTimer?.isActive == true) {
            delay(1800000L)
            if (showState.get() == 0) {
                updateRunningTimeText()
            }
        }
    }
}
