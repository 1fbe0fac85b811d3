/*
 * Invoked with a callback, dispatches a DigitalKeyCallback2 with leading argument 0, the key id
 * and the callback, while GrantPermissionLambda builds the same class with 1.
 */
package com.oplus.carlink.data.torderen

import kotlin.jvm.internal.Lambda
import org.torderen.android.digitalkey.ActionDispatcher
import org.torderen.android.digitalkey.DigitalKeyCallback2
import org.torderen.android.digitalkey.RemoteControlFunction
import org.torderen.android.digitalkey.ResultCallback

internal class QueryRemoteVehicleStatusLambda(
    private val keyId: ByteArray?
) : Lambda<Unit>(1), (ResultCallback<List<RemoteControlFunction>>) -> Unit {
    override fun invoke(callback: ResultCallback<List<RemoteControlFunction>>) {
        ActionDispatcher.Holder.INSTANCE.dispatch(callback, DigitalKeyCallback2(0, keyId, callback))
    }
}
