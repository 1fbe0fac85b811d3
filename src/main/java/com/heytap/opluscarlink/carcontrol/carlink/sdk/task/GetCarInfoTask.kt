/*
 * Answers a get_car_info call with one car's details in export form. After the availability and
 * login checks, all the work runs under a 15-second timeout. An app-type car whose company names a
 * third-party package that is not installed fails with TaskException(20005). Otherwise the task
 * waits for a CarInfo delivered through a CarInfoListener registered on carStateManager, converts
 * it and grants image permission to the calling package.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import android.content.Context
import android.os.Bundle

import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base.AbstractHandleMethodTask
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.data.convert.CarInfoConvert
import com.oplus.carlink.domain.entity.control.CarInfo
import com.oplus.carlink.domain.entity.export.ExportCarInfo
import com.oplus.carlink.domain.exception.TaskException

import kotlinx.coroutines.withTimeout

import kotlinx.coroutines.suspendCancellableCoroutine

class GetCarInfoTask(context: Context) :
    AbstractHandleMethodTask<ExportCarInfo?>(context) {
    private val carInfoConvert = CarInfoConvert()

    override fun getTaskName(): String = "get_car_info"

    override suspend fun execute(context: Context, params: Bundle): ExportCarInfo? {
        checkAvailability()
        checkIsLogin()

        // withTimeout throws TimeoutCancellationException after 15000 ms, and that cancellation
        // also runs the handler that removes the observer.
        return withTimeout(15000) {
            val companyId = requireCompanyId(params)
            val carId = requireCarId(params)
            val appContext: Context = this@GetCarInfoTask.context

            val carManager = carStateManager
            val currentCarInfo = carManager.getCarInfoById(carId, null)
            if (currentCarInfo != null && currentCarInfo.isAppType) {
                val companyInfo = carManager.getCompanyInfo(currentCarInfo.companyId)
                if (companyInfo != null) {
                    val thirdpartyPkg = companyInfo.thirdpartyPkg
                    if (thirdpartyPkg != null && !AppUtils.isAppInstalled(appContext, thirdpartyPkg)) {
                        throw TaskException(20005)
                    }
                }
            }

            // Suspends until CarInfoListener resumes the continuation, and a null result makes the
            // whole task return null without conversion.
            val carInfo = suspendCancellableCoroutine<CarInfo?> { continuation ->
                val observer = CarInfoListener(continuation, this@GetCarInfoTask, companyId, carId)
                carManager.addObserver(observer)
                continuation.invokeOnCancellation {
                    carManager.removeObserver(observer)
                }
                carManager.onCarRemoved(carId)
            } ?: return@withTimeout null

            val dto = carInfoConvert.convertCarInfo(carInfo)
            dto.grantImagePermission(appContext, params.getString("packageName"))
            dto
        }
    }
}
