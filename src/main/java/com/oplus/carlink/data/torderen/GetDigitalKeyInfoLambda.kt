/*
 * Invoked with a callback, dispatches a VehicleProfileRequest with leading argument 1, the
 * callback and the key id. GetVehicleProfileLambda sends the same request class with 0.
 */
package com.oplus.carlink.data.torderen

import kotlin.jvm.internal.Lambda
import org.torderen.android.digitalkey.ActionDispatcher
import org.solrafen.android.ccc.digitalkey.DigitalKeyData
import org.torderen.android.digitalkey.ResultCallback
import org.torderen.android.digitalkey.VehicleProfileRequest

internal class GetDigitalKeyInfoLambda(
    private val keyId: ByteArray?
) : Lambda<Unit>(1), (ResultCallback<List<DigitalKeyData>>) -> Unit {
    override fun invoke(callback: ResultCallback<List<DigitalKeyData>>) {
        ActionDispatcher.Holder.INSTANCE.dispatch(callback, VehicleProfileRequest(1, callback, keyId))
    }
}
