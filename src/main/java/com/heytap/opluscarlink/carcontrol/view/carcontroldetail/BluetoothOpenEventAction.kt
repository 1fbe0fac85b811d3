/*
 * An action that takes no arguments and does nothing when invoked.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

internal object BluetoothOpenEventAction : () -> Unit {
    override fun invoke() {
    }
}
