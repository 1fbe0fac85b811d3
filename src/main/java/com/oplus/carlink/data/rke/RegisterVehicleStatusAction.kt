/*
 * Function object that subscribes a VehicleStatusListener, built from manager and callback, to
 * status updates for one digital key through the manager's framework.
 */
package com.oplus.carlink.data.rke

import android.text.TextUtils
import android.util.Log
import com.oplus.carlink.domain.utils.LogUtils2

class RegisterVehicleStatusAction(
    private val digitalKeyId: String,
    private val manager: DigitalKeyFrameworkManager,
    private val callback: ResultCallback<Int?>
) : () -> Unit {
    override fun invoke() {
        LogUtils2.logDebugLong(
            "DigitalKeyFrameworkManager",
            "registerVehicleStatus:$digitalKeyId"
        )
        // The listener is built before the checks, but nothing is sent when the framework is null
        // or digitalKeyId is empty, and callback then receives nothing.
        val vehicleStatusListener = VehicleStatusListener(manager, callback)
        manager.digitalKeyFramework?.let {
            Log.d("DigitalKeyFramework", "registerVehicleStatus")
            if (!TextUtils.isEmpty(digitalKeyId)) {
                it.enqueueRemoteCall({ framework -> framework.registerVehicleStatus(digitalKeyId, vehicleStatusListener) }, null)
            }
        }
    }

}
