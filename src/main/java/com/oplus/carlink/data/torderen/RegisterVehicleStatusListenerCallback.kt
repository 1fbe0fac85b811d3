/*
 * Captures a key id and an optional status listener; invoking it with a result callback dispatches
 * a StatLogCallback that carries the key id, the listener and that callback through the shared
 * ActionDispatcher.
 */
package com.oplus.carlink.data.torderen

import com.heytap.msp.sdk.common.statics.StatLogCallback
import org.torderen.android.digitalkey.ActionDispatcher
import org.torderen.android.digitalkey.ResultCallback
import org.torderen.android.digitalkey.VehicleStatusCallback

class RegisterVehicleStatusListenerCallback(
    private val keyId: ByteArray?,
    private val listener: VehicleStatusCallback?,
) : (ResultCallback<Void>) -> Unit {
    override fun invoke(it: ResultCallback<Void>) {
        ActionDispatcher.Holder.INSTANCE.dispatch(it, StatLogCallback(keyId, listener, it))
    }
}
