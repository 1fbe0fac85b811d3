/*
 * Reports whether the car control service can be used. When the os.carlink.carcontrol feature
 * check returns false it throws TaskException 10000. Otherwise it hands off to the inherited
 * checkAvailability.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import android.content.Context
import android.os.Bundle
import app.CarStatusUtils
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base.AbstractHandleMethodTask
import com.heytap.opluscarlink.commonlayer.utils.AppUtils
import com.oplus.carlink.domain.exception.TaskException

/**
 * 查询车联SDK服务是否可用
 */
class GetServiceStatusTask(context: Context) : AbstractHandleMethodTask<Unit>(context) {
    override fun getTaskName() = "get_service_status"

    override suspend fun execute(context: Context, bundle: Bundle) {
        if (!AppUtils.isFeatureEnabled(CarStatusUtils.applicationContext, "os.carlink.carcontrol", true)) {
            throw TaskException(10000)
        }
        checkAvailability()
    }
}
