/*
 * Captures a key id, the entity ids to query and a request-all flag; invoking it dispatches a
 * VehicleStatusRequest with them and the given result callback through the shared dispatcher.
 */
package com.oplus.carlink.data.torderen

import org.torderen.android.digitalkey.VehicleStatusRequest
import org.torderen.android.digitalkey.ResultCallback
import org.torderen.android.digitalkey.ActionDispatcher

class RequestVehicleStatusCallback(
    private val keyId: ByteArray?,
    private val entityIds: IntArray?,
    private val requestAll: Boolean,
) : (ResultCallback<Void>) -> Unit {
    override fun invoke(it: ResultCallback<Void>) {
        ActionDispatcher.Holder.INSTANCE.dispatch(
            it,
            VehicleStatusRequest(keyId, entityIds, requestAll, it)
        )
    }
}
