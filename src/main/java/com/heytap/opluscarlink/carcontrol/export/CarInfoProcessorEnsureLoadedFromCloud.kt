/*
 * Fetches the car list through the use case, runs it through processCarInfoList, and swaps it into
 * the shared cache under loadLock, setting loadState and waking threads that wait on that lock. On
 * failure it logs the error, then either re-publishes the existing cache or maps the exception to
 * a code for handleLoadError; cancellation is only logged.
 */
package com.heytap.opluscarlink.carcontrol.export

import app.CarStatusUtils
import com.heytap.opluscarlink.R
import com.heytap.opluscarlink.carcontrol.viewmodel.CarInfoUseCase
import com.oplus.carlink.domain.entity.control.ControlType
import com.oplus.carlink.domain.exception.AccountException
import com.oplus.carlink.domain.exception.ControlException
import com.oplus.carlink.domain.exception.HttpException
import com.oplus.carlink.domain.utils.LogUtils2
import java.util.ArrayList
import java.util.concurrent.CancellationException
import com.oplus.carlink.domain.entity.control.CarInfoResult

internal suspend fun CarInfoProcessor.ensureLoadedFromCloud(useCase: CarInfoUseCase) {
    try {
        val result = processCarInfoList(useCase.getCarInfoList())
        // Clearing, refilling, setting the state and notifying share one lock, so a waiter woken
        // by notifyAll never sees a half-filled list; notifyAll also throws
        // IllegalMonitorStateException unless the lock is held.
        synchronized(loadLock) {
            cachedCarInfoList.clear()
            cachedCarInfoList.addAll(result)
            // 2: loaded from cloud
            loadState = 2
            LogUtils2.logDebugLong("CarInfoProcessor", "Load car info success from cloud size ${cachedCarInfoList.size}.")
            (loadLock as Object).notifyAll()
        }
    } catch (e: Exception) {
        LogUtils2.logErrorWithTag("CarInfoProcessor", "load car info error! ${e::class.java.canonicalName},message:${e.message}")
        val msg = e.message ?: ""
        // Uses the cache as it stood before this failed load to find the current car.
        val currentCarRKE = cachedCarInfoList.firstOrNull { it.isCurrentCar }
        val controlType = currentCarRKE?.controlType ?: ""
        // For an RKE current car, other HTTP errors just re-publish the cached cars
        if (controlType == ControlType.RKE.type &&
            e is HttpException &&
            e.code != 5200 && e.code != 5204 && e.code != 5207 && e.code != 5208 && e.code != 5209 && e.code != 5210
        ) {
            // An empty cache publishes nothing, yet the error still skips handleLoadError.
            if (cachedCarInfoList.isNotEmpty()) {
                dispatchCarInfoChangedEvent(
                    0, CarInfoResult(ArrayList(cachedCarInfoList), false), null
                )
            }
            return
        }
        if (e is HttpException) {
            handleLoadError(e.code, null, msg)
        } else if (e is AccountException) {
            handleLoadError(e.code, e.data, msg)
        } else if (e is ControlException) {
            handleLoadError(e.code, null, msg)
        } else if (e is CancellationException) {
            LogUtils2.logInfo("CarInfoProcessor", "Update car information canceled.")
        } else {
            // Any other exception is reported as code 1000 with the localized no-network text
            // instead of its own message.
            handleLoadError(1000, null, CarStatusUtils.applicationContext.getString(R.string.no_network_v2))
        }
    }
}
