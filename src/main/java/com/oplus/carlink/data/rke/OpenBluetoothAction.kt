package com.oplus.carlink.data.rke

import functions.Action
import org.solrafen.android.ccc.digitalkey.k_2

/**
 * open bluetooth
 */
internal class OpenBluetoothAction(
    private val manager: DigitalKeyFrameworkManager,
    private val digitalKeyId: String,
    private val callback: ResultCallback<Void>
) : Action {
    /**
     * With no framework client, nothing is sent and `callback` is never called.
     */
    override fun invoke() {
        val client: k_2? = manager.digitalKeyFramework
        client?.e(digitalKeyId, OpenBluetoothCallback(manager, callback))
    }
}
