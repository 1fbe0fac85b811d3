/*
 * Captures a key id and the data to sign; invoking it dispatches a SignatureRequest whose
 * ByteArray result reaches the given callback.
 */
package com.oplus.carlink.data.torderen

import org.torderen.android.digitalkey.SignatureRequest
import org.torderen.android.digitalkey.ResultCallback
import org.torderen.android.digitalkey.ActionDispatcher

class RequestSignatureCallback(
    private val keyId: ByteArray?,
    private val data: ByteArray?,
) : (ResultCallback<ByteArray>) -> Unit {
    override fun invoke(it: ResultCallback<ByteArray>) {
        ActionDispatcher.Holder.INSTANCE.dispatch(it, SignatureRequest(keyId, data, it))
    }
}
