/*
 * A coroutine bridge that calls openBluetooth for one key on the given client, letting
 * OpenBluetoothContinuationCallback resume the continuation with Unit or the error.
 */
package com.oplus.carlink.data.rke

import kotlinx.coroutines.CancellableContinuation
import org.solrafen.android.ccc.digitalkey.DigitalKeyClient

internal class OpenBluetoothContinuation(private val digitalKeyId: String) :
    (DigitalKeyClient, CancellableContinuation<Unit>) -> Unit {

    override fun invoke(it: DigitalKeyClient, cont: CancellableContinuation<Unit>) {
        OpenBluetoothContinuationCallback(cont).let { callback ->
            it.openBluetooth(digitalKeyId, callback)
        }
    }

}
