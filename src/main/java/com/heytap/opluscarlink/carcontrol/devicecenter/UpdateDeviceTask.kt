/*
 * Updates one device from fusion data when the account is logged in and runs the logout handling
 * otherwise. Any throwable is logged with the device id instead of being propagated.
 */
package com.heytap.opluscarlink.carcontrol.devicecenter

import com.oplus.carlink.data.account.AccountManager
import com.oplus.carlink.domain.entity.fusion.CarFusionData
import com.oplus.carlink.domain.utils.LogUtils2

internal suspend fun DeviceCenterManager.updateDeviceTask(carFusionData: CarFusionData) {
    try {
        if (AccountManager.getInstance().isLogin()) {
            DeviceCenterManager.suspendUpdateDevice(this, carFusionData)
        } else {
            DeviceCenterManager.handleLogout(this)
        }
    } catch (throwable: Throwable) {
        LogUtils2.logDebugWithThrowable(
            "DeviceCenterManager",
            "updateDevice error " +
                carFusionData.deviceId,
            throwable
        )
    }
}
