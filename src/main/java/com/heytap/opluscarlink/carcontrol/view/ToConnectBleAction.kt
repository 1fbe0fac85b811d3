/*
 * Callback that asks the activity's view model to connect, not pair, with its digital key.
 */
package com.heytap.opluscarlink.carcontrol.view

class ToConnectBleAction(private val activity: BluetoothPairActivity) : () -> Unit {
    override fun invoke() {
        activity.viewModel?.startBluetoothPair(activity.digitalKeyId, false)
    }
}
