/*
 * Packs the device id into a Bundle and, when run on the manager's worker thread, sends it through
 * DeviceInfoManager.notifyEvent as event code 196613.
 */
package com.oplus.mydevices.sdk

import android.os.Bundle

internal class CardAddedRunnable(val deviceId: String) : Runnable {
    override fun run() {
        // 发送事件
        val data = Bundle()
        data.putString("deviceId", deviceId)
        // card connection added event
        DeviceInfoManager.notifyEvent(DeviceInfoManager.instance, 196613, data)
    }
}
