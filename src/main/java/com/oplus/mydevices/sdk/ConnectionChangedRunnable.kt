/*
 * Sends event code 196614 with the device id and the connection state's enum name in a Bundle;
 * DeviceInfoManager queues it on its single-thread executor when a stored device's connect state
 * differs from the new one.
 */
package com.oplus.mydevices.sdk

import android.os.Bundle
import com.oplus.mydevices.sdk.device.ConnectState

internal class ConnectionChangedRunnable(
    val deviceId: String,
    val connectionState: ConnectState
) : Runnable {
    override fun run() {
        val data = Bundle()
        data.putString("deviceId", deviceId)
        data.putString("deviceConnectionState", connectionState.name)
        // card connection state changed event
        DeviceInfoManager.notifyEvent(
            DeviceInfoManager.instance,
            196614, data
        )
    }
}
