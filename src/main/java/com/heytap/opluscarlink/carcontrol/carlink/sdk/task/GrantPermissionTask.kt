/*
 * Grants a permission through TORDERENDigitalKeyManager for the car named by the bundle's "car_id"
 * string, which is decoded from hex into bytes before the call; the task returns nothing.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import android.content.Context
import android.os.Bundle
import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base.AbstractHandleMethodTask
import com.oplus.carlink.data.torderen.TORDERENDigitalKeyManager
import com.oplus.carlink.data.torderen.hexToBytes
import com.oplus.carlink.domain.exception.TaskException

class GrantPermissionTask(context: Context): AbstractHandleMethodTask<Unit>(context) {
    override fun getTaskName(): String = "CarLinkCarControlCenter.grantPermission"

    override suspend fun execute(context: Context, parameters: Bundle) {
        // A missing car_id throws TaskException(20003) before the key manager is reached.
        val carId = parameters.getString("car_id") ?:
                throw TaskException(20003)

        TORDERENDigitalKeyManager.grantPermission(carId.hexToBytes())
    }
}
