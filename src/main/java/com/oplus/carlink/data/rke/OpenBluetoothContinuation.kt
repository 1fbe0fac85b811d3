package com.oplus.carlink.data.rke

import functions.Callback2
import kotlinx.coroutines.CancellableContinuation
import org.solrafen.android.ccc.digitalkey.k_2

internal class OpenBluetoothContinuation(private val digitalKeyId: String) :
    Callback2<k_2, CancellableContinuation<Unit>> {

    /**
     * Suspending form of OpenBluetoothAction, resumed through OpenBluetoothContinuationCallback.
     */
    override fun invoke(it: k_2, cont: CancellableContinuation<Unit>) {
        OpenBluetoothContinuationCallback(cont).let { callback ->
            it.e(digitalKeyId, callback)
        }
    }

}
