/*
 * A Runnable that sends one device id, possibly null, as event 196615.
 */
package com.oplus.mydevices.sdk

import android.os.Bundle

class NotifyDeviceRemovedTask(val deviceId: String?) : Runnable {
    override fun run() {
        val bundle = Bundle()
        bundle.putString("deviceId", deviceId)
        DeviceInfoManager.notifyEvent(DeviceInfoManager.instance, 196615, bundle)
    }
}
