/*
 * Captures a key id and a status flag; unlike the request-based callbacks, invoking it calls
 * setKeyBleDisabled on the dispatcher directly with the result callback.
 */
package com.oplus.carlink.data.torderen

import org.torderen.android.digitalkey.ResultCallback
import org.torderen.android.digitalkey.ActionDispatcher

class SetKeyBleDisabledCallback(
    private val keyId: ByteArray?,
    private val status: Boolean,
) : (ResultCallback<Void>) -> Unit {
    override fun invoke(it: ResultCallback<Void>) {
        ActionDispatcher.Holder.INSTANCE.setKeyBleDisabled(keyId, status, it)
    }
}
