/*
 * Gets a car's status by registering an observer on the car state manager, asking it to refresh
 * that car, and suspending until the coroutine resumes. Availability and login are checked first.
 * The company and car IDs are then read from the bundle inside a 15-second timeout. A null status
 * becomes TaskException 20006.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import android.content.Context
import android.os.Bundle
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base.AbstractHandleMethodTask
import com.oplus.carlink.domain.entity.export.ExportCarStatus
import com.oplus.carlink.domain.exception.TaskException
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeout

class GetCarStatusTask(context: Context) : AbstractHandleMethodTask<ExportCarStatus?>(context) {

    override fun getTaskName(): String = "get_car_status"

    override suspend fun execute(context: Context, params: Bundle): ExportCarStatus? {
        checkAvailability()
        checkIsLogin()
        // 15 * 1000L is 15000 ms. When it expires, withTimeout cancels the block, which runs the
        // cancellation handler below.
        return withTimeout(15 * 1000L) {
            requireCompanyId(params)
            val carId = requireCarId(params)
            suspendCancellableCoroutine<ExportCarStatus?> {
                val listener = CarStatusListener(it, carId, this@GetCarStatusTask)
                // The observer is added before updateCarStatus, so a status produced by that
                // update can reach it.
                carStateManager.addObserver(listener)
                // This removes the listener if the call times out or is cancelled, so no stale
                // observer stays registered.
                it.invokeOnCancellation { carStateManager.removeObserver(listener) }
                carStateManager.updateCarStatus(carId)
            } ?: throw TaskException(20006, "获取车辆状态失败")
        }
    }

}
