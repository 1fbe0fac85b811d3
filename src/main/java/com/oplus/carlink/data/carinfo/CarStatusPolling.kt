/*
 * Polls one car's status as a FlowCollector extension. It emits getCarStatusList results at once
 * and then after growing delays, until the control task's timeoutSeconds have passed.
 */
package com.oplus.carlink.data.carinfo

import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.control.CarStatus
import com.oplus.carlink.domain.entity.control.ControlTask
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

// Emits the car status until the task's timeout has passed, polling every 2s, then 4s, then 8s.
private suspend fun FlowCollector<List<CarStatus>>.pollCarStatus(
    controlTask: ControlTask,
    carInfoCloudPrepImpl: CarInfoCloudRepositoryImpl,
    carInfo: CarInfo
) {
    val startTime = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
    val longTime = startTime + controlTask.timeoutSeconds
    // A timeout of zero or less returns without emitting anything.
    if (longTime <= startTime) {
        return
    }
    emit(carInfoCloudPrepImpl.getCarStatusList(carInfo))
    var longTest = startTime
    while (true) {
        // Elapsed 0–15 s waits 2 s (15 matches the first range), 16–30 s waits 4 s, and later
        // waits 8 s.
        val delayTime =
            if (longTest - startTime in 0..15) 2000L else if (longTest - startTime in 15..30) 4000L else 8000L
        delay(delayTime)
        longTest = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())
        // The deadline is checked after each delay, so nothing is emitted at or past it.
        if (longTime <= longTest) {
            return
        }
        emit(carInfoCloudPrepImpl.getCarStatusList(carInfo))
    }
}
