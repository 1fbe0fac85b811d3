/*
 * Runs a one-minute loop that refreshes the car status, stamps countdownStartTime and
 * countdownTargetDuration, and waits 60 s. After each wait it decrements initialMinutes and
 * redraws the countdown text when minutes remain and showState is 0. The Job is kept in
 * countdownTimer, so a second call returns early while that field is non-null.
 */
package com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud

import android.os.SystemClock
import com.heytap.opluscarlink.carcontrol.export.CarStateManager
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** 启动倒计时定时器（包含静默刷新车辆状态） */
internal fun SmartControlManager.startTimer(scope: CoroutineScope, carId: String) {
    if (countdownTimer != null) return
    countdownTimer = scope.launch {
        if (countdownTimer?.isActive != true) return@launch
        LogUtils2.logDebugLong("SmartControlManager", "startTimer, auto fresh!")
        CarStateManager.getInstance().updateCarStatus(carId)

        countdownStartTime = SystemClock.elapsedRealtime()
        countdownTargetDuration = 60000L

        delay(60000L)
        while (true) {
            val actualElapsed = SystemClock.elapsedRealtime() - countdownStartTime
            LogUtils2.logDebugLong("SmartControlManager", "startTimer delay completed, actualElapsed: $actualElapsed ms")

            // Example: 2 becomes 1 and the text updates; 1 becomes 0 with no text update; at 0
            // nothing is decremented, but the status refreshes continue.
            if (initialMinutes.get() > 0) {
                val remainingMinutes = initialMinutes.decrementAndGet()
                LogUtils2.logDebugLong("SmartControlManager", "Countdown update: remainingMinutes=$remainingMinutes")
                if (remainingMinutes > 0) {
                    if (showState.get() == 0) updateCountdownText()
                }
            }

            // Leaves the loop once countdownTimer is no longer an active Job, for example after it
            // is cancelled.
            if (countdownTimer?.isActive != true) break
            LogUtils2.logDebugLong("SmartControlManager", "startTimer, auto fresh!")
            CarStateManager.getInstance().updateCarStatus(carId)

            countdownStartTime = SystemClock.elapsedRealtime()
            countdownTargetDuration = 60000L

            delay(60000L)
        }
    }
}
