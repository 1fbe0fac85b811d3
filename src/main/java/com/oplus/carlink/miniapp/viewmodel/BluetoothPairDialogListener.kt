/*
 * Turns a dialog button click into a coroutine on the pair view model's scope and dispatcher that
 * calls openBluetooth with the device id given at construction.
 */
package com.oplus.carlink.miniapp.viewmodel

import android.content.DialogInterface
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch

class BluetoothPairDialogListener(
    private val pairViewModel: BluetoothPairViewModel,
    private val deviceId: String?
) :
    DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        pairViewModel.viewModelScope.launch(pairViewModel.dispatcher) {
            pairViewModel.openBluetooth(deviceId)
        }
    }
}
