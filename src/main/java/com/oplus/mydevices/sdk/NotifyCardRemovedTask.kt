/*
 * A Runnable that reports removed cards by joining the device ids into one pipe-separated string
 * and sending it as event 196610.
 */
package com.oplus.mydevices.sdk

import android.os.Bundle
import com.oplus.mydevices.sdk.utils.LogUtils2

class NotifyCardRemovedTask(val deviceIds: List<String?>) : Runnable {
    override fun run() {
        val sb = StringBuffer()
        // No separator follows the last id, so ["a", null, "b"] yields "a|null|b" and an empty
        // list yields an empty string.
        for ((index, deviceId) in deviceIds.withIndex()) {
            sb.append(deviceId)
            if (index != deviceIds.size - 1) {
                sb.append("|")
            }
        }
        val bundle = Bundle()
        bundle.putString("deviceId", sb.toString())
        // Logs whether the service connection state equals 1 before notifying.
        LogUtils2.logInfo("DeviceInfoManager", "notify card removed: ${(MyDevicesServiceHolder.serviceConnection?.connectionState == 1)}, $deviceIds")
        DeviceInfoManager.notifyEvent(DeviceInfoManager.instance, 196610, bundle)
    }
}
