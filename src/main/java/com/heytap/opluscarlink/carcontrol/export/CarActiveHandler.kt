/*
 * Relays car activation events to a CarStateManager. notifyActiveTask marks a car as highlighted
 * and informs observers. handleActiveResult clears that mark and informs observers, then refreshes
 * the car's state. It applies the returned status on an IO coroutine when one came back, and
 * otherwise falls back to updateCarStatus.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.domain.entity.control.ActiveTask
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CarActiveHandler(
    val controlStatusProcessor: ControlStatusProcessor?,
    val carInfoProcessor: CarInfoProcessor?,
    val mObserver: CarStateManager
) {
    var job: Job? = null

    /**
     * Inside with, this is mObserver, so the highlighted list, observers and update calls belong
     * to the CarStateManager, not to this handler's nullable processors.
     */
    fun handleActiveResult(code: Int, data: Any?, carId: String, message: String): Unit = with(mObserver) {
        LogUtils2.logDebugLong("CarStateManager", "onActiveResult carid $carId, code $code, data $data, msg $message")
        this.controlStatusProcessor.highlightedCarIds.remove(carId)
        observers.forEach { it.onActiveResult(carId, code, data, message) }
        // Only success code 0 with an ExportCarStatus payload is applied directly; any other code,
        // or a null or differently typed payload, falls back to updateCarStatus for that car.
        if (data != null && code == 0 && data is ExportCarStatus) {
            CoroutineScope(Dispatchers.IO).launch {
                handleActiveStatus(data, carId, code)
            }
        } else {
            updateCarStatus(carId)
        }
    }

    fun notifyActiveTask(carId: String, task: ActiveTask) = with(mObserver) {
        // addIfAbsent keeps at most one entry per car even when several tasks start for it.
        this.controlStatusProcessor.highlightedCarIds.addIfAbsent(carId)
        observers.forEach { it.notifyActiveTask(carId, task) }
    }
}
