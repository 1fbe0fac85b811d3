/*
 * Captures a key id and a register flag; invoking it with a result callback dispatches a
 * RegisterVehicleStatusRequest built from both, plus that callback, through the shared
 * ActionDispatcher.
 */
package com.oplus.carlink.data.torderen

import org.torderen.android.digitalkey.RegisterVehicleStatusRequest
import org.torderen.android.digitalkey.ResultCallback
import org.torderen.android.digitalkey.ActionDispatcher

class RegisterVehicleStatusCallback(
    private val keyId: ByteArray?,
    private val isRegister: Boolean,
) : (ResultCallback<Void>) -> Unit {
    override fun invoke(it: ResultCallback<Void>) {
        ActionDispatcher.Holder.INSTANCE.dispatch(it, RegisterVehicleStatusRequest(keyId, isRegister, it))
    }
}
