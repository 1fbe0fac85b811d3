/*
 * An action that asks the manager's client to open Bluetooth for one key, reporting through
 * OpenBluetoothCallback; with no client, both the request and the callback are skipped.
 */
package com.oplus.carlink.data.rke

import org.solrafen.android.ccc.digitalkey.DigitalKeyClient

/**
 * open bluetooth
 */
internal class OpenBluetoothAction(
    private val manager: DigitalKeyFrameworkManager,
    private val digitalKeyId: String,
    private val callback: ResultCallback<Void?>
) : () -> Unit {
    override fun invoke() {
        val client: DigitalKeyClient? = manager.digitalKeyFramework
        client?.openBluetooth(digitalKeyId, OpenBluetoothCallback(manager, callback))
    }
}
