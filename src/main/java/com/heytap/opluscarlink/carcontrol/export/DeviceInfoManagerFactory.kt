/*
 * Exposes DeviceInfoManagerHelper as a no-argument function that hands back that same object on
 * every call.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.heytap.opluscarlink.carcontrol.devicecenter.DeviceInfoManagerHelper

private class DeviceInfoManagerFactory(private val processor: CarInfoProcessor) : () -> DeviceInfoManagerHelper {
    override fun invoke(): DeviceInfoManagerHelper {
        return DeviceInfoManagerHelper
    }
}
