/*
 * Unbinds a car after availability and login checks, requiring a company id from the bundle and
 * returning whatever Boolean carStateManager.unbindCar reports for that id.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import android.content.Context
import android.os.Bundle

import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base.AbstractHandleMethodTask

class UnbindCarTask(context: Context) : AbstractHandleMethodTask<Boolean>(context) {

    override fun getTaskName(): String = "unbind_car"

    override suspend fun execute(context: Context, data: Bundle): Boolean {
        checkAvailability()
        checkIsLogin()
        val companyId = requireCompanyId(data)
        return carStateManager.unbindCar(companyId)
    }
}
