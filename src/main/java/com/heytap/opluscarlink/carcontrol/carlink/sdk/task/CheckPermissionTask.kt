/*
 * Handles the checkPermission method. It reads car_id from the bundle, decodes it from hex to
 * bytes and returns whether the digital key manager grants permission for it. A missing car_id
 * fails with TaskException 20003.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import android.content.Context
import android.os.Bundle
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base.AbstractHandleMethodTask
import com.oplus.carlink.data.torderen.TORDERENDigitalKeyManager
import com.oplus.carlink.data.torderen.hexToBytes
import com.oplus.carlink.domain.exception.TaskException

/**
 * 查询数字钥匙权限
 */
class CheckPermissionTask(context: Context) : AbstractHandleMethodTask<Boolean>(context) {
    override fun getTaskName() = "CarLinkCarControlCenter.checkPermission"

    override suspend fun execute(context: Context, bundle: Bundle): Boolean {
        val carId = bundle.getString("car_id") ?: throw TaskException(20003)
        return TORDERENDigitalKeyManager.checkPermission(carId.hexToBytes())
    }

}
