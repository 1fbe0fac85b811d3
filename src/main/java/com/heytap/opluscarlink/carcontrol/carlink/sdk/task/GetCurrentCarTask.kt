/*
 * Returns the caller's default car as an export object, after availability and login checks. It
 * grants image permission on that object to the package named in the "packageName" extra.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import android.content.Context
import android.os.Bundle
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base.AbstractHandleMethodTask
import com.oplus.carlink.data.convert.CarInfoConvert
import com.oplus.carlink.domain.entity.export.ExportCarInfo

class GetCurrentCarTask(context: Context) : AbstractHandleMethodTask<ExportCarInfo?>(context) {

    val carInfoConvert: CarInfoConvert = CarInfoConvert()

    override fun getTaskName(): String {
        return "get_current_car"
    }

    override suspend fun execute(context: Context, params: Bundle): ExportCarInfo? {
        checkAvailability()
        checkIsLogin()
        // With no default car, the let block is skipped and the task returns null instead of
        // throwing.
        return carStateManager.getDefaultCarInfo()?.let {
            val exportCarInfo = carInfoConvert.convertCarInfo(it)
            // If the key is missing, targetAppName is null and is passed on unchanged.
            val targetAppName = params.getString("packageName")
            exportCarInfo.grantImagePermission(this.context, targetAppName)
            exportCarInfo
        }
    }

}
