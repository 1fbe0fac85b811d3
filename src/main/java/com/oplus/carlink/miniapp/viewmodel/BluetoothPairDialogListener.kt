package com.oplus.carlink.miniapp.viewmodel

import android.content.DialogInterface
import com.google.gson.internal.b_2
import kotlinx.coroutines.launch

class BluetoothPairDialogListener(
    private val pairViewModel: BluetoothPairViewModel,
    private val deviceId: String
) :
    DialogInterface.OnClickListener {
    /**
     * Any button of the dialog, whatever which is, starts openBluetooth on the view model's
     * dispatcher.
     */
    override fun onClick(dialog: DialogInterface?, which: Int) {
        b_2.l(pairViewModel).launch(pairViewModel.dispatcher) {
            pairViewModel.openBluetooth(deviceId)
        }
    }
}
