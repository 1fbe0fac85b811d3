/*
 * Invoked with a callback, dispatches a DigitalKeyCallback2 built with leading argument 1, the key
 * id and the callback. QueryRemoteVehicleStatusLambda uses 0 with the same class.
 */
package com.oplus.carlink.data.torderen

import kotlin.jvm.internal.Lambda
import org.torderen.android.digitalkey.ActionDispatcher
import org.torderen.android.digitalkey.DigitalKeyCallback2
import org.torderen.android.digitalkey.ResultCallback

internal class GrantPermissionLambda(
    private val keyId: ByteArray?
) : Lambda<Unit>(1), (ResultCallback<Void>) -> Unit {
    override fun invoke(callback: ResultCallback<Void>) {
        ActionDispatcher.Holder.INSTANCE.dispatch(callback, DigitalKeyCallback2(1, keyId, callback))
    }
}
