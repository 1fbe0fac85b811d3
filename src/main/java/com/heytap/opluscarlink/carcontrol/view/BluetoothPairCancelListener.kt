/*
 * Finishes the Bluetooth pair activity whenever its dialog is cancelled.
 */
package com.heytap.opluscarlink.carcontrol.view

import android.content.DialogInterface

class BluetoothPairCancelListener(private val activity: BluetoothPairActivity) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) {
        activity.finish()
    }
}
