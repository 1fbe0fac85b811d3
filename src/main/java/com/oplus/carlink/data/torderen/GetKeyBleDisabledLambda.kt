/*
 * Invoked with a callback, sends a BleDisabledRequest (leading argument 0, callback, key id)
 * through the shared ActionDispatcher, and the Boolean answer arrives through that callback.
 */
package com.oplus.carlink.data.torderen

import kotlin.jvm.internal.Lambda
import org.torderen.android.digitalkey.ActionDispatcher
import org.torderen.android.digitalkey.BleDisabledRequest
import org.torderen.android.digitalkey.ResultCallback

internal class GetKeyBleDisabledLambda(
    private val keyId: ByteArray?
) : Lambda<Unit>(1), (ResultCallback<Boolean>) -> Unit {
    override fun invoke(callback: ResultCallback<Boolean>) {
        ActionDispatcher.Holder.INSTANCE.dispatch(callback, BleDisabledRequest(0, callback, keyId))
    }
}
