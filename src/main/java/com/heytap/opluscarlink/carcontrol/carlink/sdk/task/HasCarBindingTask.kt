/*
 * Answers whether a car is bound for a company: any car when no car id is given, else that car.
 * Availability, login and company-id checks can throw; later failures read as false.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import android.content.Context
import android.os.Bundle
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base.AbstractHandleMethodTask

class HasCarBindingTask(context: Context) : AbstractHandleMethodTask<Boolean>(context) {
    override fun getTaskName() = "has_car_binding"

    override suspend fun execute(context: Context, parameters: Bundle): Boolean {
        checkAvailability()
        checkIsLogin()
        val cid =requireCompanyId(parameters)
        return kotlin.runCatching {
            val carId = getCarId(parameters, true)
            if (carId.isNullOrEmpty()) {
                carStateManager.hasCarBinding(cid)
            } else {
                // When the manager is not yet initialized, initManager is called and this request
                // answers false.
                if (carStateManager.isInitialized.get().not()) {
                    carStateManager.initManager()
                    false
                } else {
                    carStateManager.isCarBindingInCurrentCompany(carId, cid)
                }
            }
        }.getOrDefault(false)
    }
}
