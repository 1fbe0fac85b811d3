/*
 * Waits fifteen seconds, logs, then refreshes the given car via updateCarInfo.
 */
package com.heytap.opluscarlink.carcontrol.viewmodel

import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.delay

suspend fun CarControlDetailViewModel.activeCar(carId: String) {
    // Cancelling the calling coroutine during this wait skips the refresh.
    delay(15 * 1000L)
    LogUtils2.logInfo("MiniHomeViewModel", "startTiming to auto refresh")
    updateCarInfo(carId)
}
