/*
 * Private singleton no-argument function object whose invoke has an empty body.
 */
package com.heytap.opluscarlink.carcontrol.view.carcontroldetail

private object HandleBluetoothOpenEventAction : () -> Unit {
    override fun invoke() {
    }
}
