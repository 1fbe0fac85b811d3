/*
 * Sets whether Bluetooth LE is disabled for one car's digital key by passing the bundle's car id,
 * decoded from hex into bytes, to TORDERENDigitalKeyManager.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import android.content.Context
import android.os.Bundle

import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base.AbstractHandleMethodTask
import com.oplus.carlink.data.torderen.TORDERENDigitalKeyManager
import com.oplus.carlink.data.torderen.hexToBytes

class SetBleDisabledTask(context: Context) : AbstractHandleMethodTask<Unit>(context) {
    override fun getTaskName(): String {
        return "CarLinkCarControlCenter.setBleDisabled"
    }

    override suspend fun execute(context: Context, data: Bundle): Unit {
        val carId= requireCarId(data)
        // A missing "ble_status" entry is read as false.
        val bleStatus=data.getBoolean("ble_status",false)
        TORDERENDigitalKeyManager.setKeyBleDisabled(carId.hexToBytes(),bleStatus)
    }
}
