/*
 * Invoked with a callback, sends a GetKeyUaEnabledRequest built from the callback and the nullable
 * key id through the shared ActionDispatcher, and the UaData result comes back through that
 * callback.
 */
package com.oplus.carlink.data.torderen

import kotlin.jvm.internal.Lambda
import org.torderen.android.digitalkey.ActionDispatcher
import org.torderen.android.digitalkey.GetKeyUaEnabledRequest
import org.torderen.android.digitalkey.ResultCallback
import org.torderen.android.digitalkey.UaData

internal class GetKeyUaEnabledLambda(
    private val keyId: ByteArray?
) : Lambda<Unit>(1), (ResultCallback<UaData>) -> Unit {
    override fun invoke(callback: ResultCallback<UaData>) {
        ActionDispatcher.Holder.INSTANCE.dispatch(callback, GetKeyUaEnabledRequest(callback, keyId))
    }
}
