/*
 * A coroutine bridge: given a client and a cancellable continuation, it requests one key's vehicle
 * status, and VehicleStatusContinuationCallback resumes the continuation with the status or the
 * error.
 */
package com.oplus.carlink.data.rke

import com.oplus.carlink.domain.utils.LogUtils2
import kotlinx.coroutines.CancellableContinuation
import org.solrafen.android.ccc.digitalkey.DigitalKeyClient

internal class GetVehicleStatusContinuation(private val digitalKeyId: String) :
    (DigitalKeyClient, CancellableContinuation<Int>) -> Unit {
    override fun invoke(it: DigitalKeyClient, cont: CancellableContinuation<Int>) {
        LogUtils2.logInfo("DigitalKeyFrameworkManager", "getVehicleStatus: " + digitalKeyId)
        VehicleStatusContinuationCallback(cont).let { callback ->
            it.getVehicleStatus(digitalKeyId, callback)
        }
    }
}
