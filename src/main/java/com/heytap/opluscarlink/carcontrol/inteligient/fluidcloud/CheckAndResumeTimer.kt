/*
 * Refreshes the car's status, then stamps countdownStartTime with the current elapsed realtime as
 * the new countdown start.
 */
package com.heytap.opluscarlink.carcontrol.inteligient.fluidcloud

import android.os.SystemClock
import com.heytap.opluscarlink.carcontrol.export.CarStateManager

/** 检查并恢复倒计时 */
internal suspend fun SmartControlManager.checkAndResumeTimer(carId: String) {
    CarStateManager.getInstance().updateCarStatus(carId)
    countdownStartTime = SystemClock.elapsedRealtime()
}
