/*
 * Reads the required car id from the call parameters, turns it into bytes with hexToBytes and
 * passes them to TORDERENDigitalKeyManager.startBluetoothPair, and because the task returns Unit
 * the caller gets no pairing result.
 */
package com.heytap.opluscarlink.carcontrol.carlink.sdk.task

import android.content.Context
import android.os.Bundle

import com.heytap.opluscarlink.carcontrol.carlink.sdk.task.base.AbstractHandleMethodTask
import com.oplus.carlink.data.torderen.TORDERENDigitalKeyManager
import com.oplus.carlink.data.torderen.hexToBytes

class ConnectCarTask(context: Context) :
    AbstractHandleMethodTask<Unit>(context) {
    override fun getTaskName(): String = "CarLinkCarControlCenter.connectCar"

    override suspend fun execute(context: Context, params: Bundle) {
        val autoId = requireCarId(params)
        val encodeIdByte = autoId.hexToBytes()
        TORDERENDigitalKeyManager.startBluetoothPair(encodeIdByte)
    }
}
