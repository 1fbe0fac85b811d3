/*
 * Shows the view model's Bluetooth dialog for the activity's digital key, carrying the request
 * code along. Nothing happens when there is no view model.
 */
package com.heytap.opluscarlink.carcontrol.view

class BluetoothOpenRunnable(private val activity: BluetoothPairActivity, private val requestCode: Int) : Runnable {
    override fun run() {
        activity.viewModel?.run {
            showBluetoothDialog(activity, activity.digitalKeyId, BluetoothOpenEventAction(activity, requestCode))
        }
    }
}
