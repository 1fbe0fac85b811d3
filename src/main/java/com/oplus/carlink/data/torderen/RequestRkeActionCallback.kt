/*
 * Captures a key id, a function id and an action code; invoking it with a result callback
 * dispatches a RequestRkeActionRequest holding them through the shared ActionDispatcher, and the
 * request reports back through that callback.
 */
package com.oplus.carlink.data.torderen

import org.torderen.android.digitalkey.RequestRkeActionRequest
import org.torderen.android.digitalkey.ResultCallback
import org.torderen.android.digitalkey.ActionDispatcher

class RequestRkeActionCallback(
    private val keyId: ByteArray?,
    private val functionId: Int,
    private val action: Int,
) : (ResultCallback<Void>) -> Unit {
    override fun invoke(it: ResultCallback<Void>) {
        ActionDispatcher.Holder.INSTANCE.dispatch(
            it, RequestRkeActionRequest(
                keyId,
                functionId,
                action,
                it,
            )
        )
    }
}
