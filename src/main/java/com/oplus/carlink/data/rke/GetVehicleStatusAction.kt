/*
 * An action that requests one key's vehicle status from the manager's client and routes the answer
 * through VehicleStatusCallback, together with the rkeCode flag that the callback uses on errors.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import org.solrafen.android.ccc.digitalkey.DigitalKeyClient

internal class GetVehicleStatusAction(
    private val manager: DigitalKeyFrameworkManager,
    private val digitalKeyId: String,
    private val callback: ResultCallback<Int?>,
    private val rkeCode: Boolean
) : () -> Unit {

    override fun invoke() {
        LogUtils2.logDebugLong("DigitalKeyFrameworkManager", "getVehicleStatus mDkfSdk=${manager.digitalKeyFramework}")

        val client: DigitalKeyClient? = manager.digitalKeyFramework

        // This calls the client directly rather than enqueueing, and a null client silently skips
        // the request.
        client?.getVehicleStatus(digitalKeyId, VehicleStatusCallback(manager, callback, rkeCode))
    }

}
