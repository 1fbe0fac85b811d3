/*
 * Invoked with a callback, dispatches a VehicleProfileRequest with leading argument 0, the
 * callback and the key id. GetDigitalKeyInfoLambda sends the same request class with 1 instead.
 */
package com.oplus.carlink.data.torderen

import kotlin.jvm.internal.Lambda
import org.torderen.android.digitalkey.ActionDispatcher
import org.torderen.android.digitalkey.ResultCallback
import org.torderen.android.digitalkey.VehicleProfileData
import org.torderen.android.digitalkey.VehicleProfileRequest

internal class GetVehicleProfileLambda(
    private val keyId: ByteArray?
) : Lambda<Unit>(1), (ResultCallback<VehicleProfileData>) -> Unit {
    override fun invoke(callback: ResultCallback<VehicleProfileData>) {
        ActionDispatcher.Holder.INSTANCE.dispatch(callback, VehicleProfileRequest(0, callback, keyId))
    }
}
