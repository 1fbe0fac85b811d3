/*
 * A binder stub for vehicle status changes. It logs each change and submits an IntResultDispatcher
 * with the callback and status to the manager's executor, so the callback does not run on the
 * calling thread.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.IVehicleStatusCallback

internal class VehicleStatusListener(
    private val manager: DigitalKeyFrameworkManager,
    private val callback: ResultCallback<Int?>
) : IVehicleStatusCallback.Stub() {

    override fun onVehicleStatusChange(digitalKeyId: String, status: Int) {
        LogUtils2.logDebugLong("DigitalKeyFrameworkManager", "onVehicleStatusChange($digitalKeyId,$status)")

        manager.executor.submit(IntResultDispatcher(callback, status))
    }

}
