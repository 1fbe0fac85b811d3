/*
 * Invoked with a callback, dispatches a BleAuthStatusRequest carrying leading argument 0, that
 * callback and the key id through the shared ActionDispatcher.
 */
package com.oplus.carlink.data.torderen

import kotlin.jvm.internal.Lambda
import org.torderen.android.digitalkey.ActionDispatcher
import org.torderen.android.digitalkey.BleAuthStatusRequest
import org.torderen.android.digitalkey.ResultCallback

internal class GetKeyBleAuthStatusLambda(
    private val keyId: ByteArray?
) : Lambda<Unit>(1), (ResultCallback<Int>) -> Unit {
    override fun invoke(callback: ResultCallback<Int>) {
        ActionDispatcher.Holder.INSTANCE.dispatch(callback, BleAuthStatusRequest(0, callback, keyId))
    }
}
