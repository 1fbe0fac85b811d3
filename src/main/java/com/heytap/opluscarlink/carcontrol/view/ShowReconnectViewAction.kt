/*
 * A function object that, when invoked, starts Bluetooth pairing with false for the wrapper's
 * current car; it does nothing if the wrapper's detail view model, the car id or the pairing view
 * model is null.
 */
package com.heytap.opluscarlink.carcontrol.view

class ShowReconnectViewAction(
    val AbnormalStatusViewWrapper: AbnormalStatusViewWrapper
) : () -> Unit {
    override fun invoke() {
        val carControlDetailViewModel = AbnormalStatusViewWrapper.carControlViewModel
        if (carControlDetailViewModel != null) {
            val carId = carControlDetailViewModel.getCarId2()
            if (carId != null) {
                val bluetoothPairViewModel =
                    AbnormalStatusViewWrapper.bluetoothPairViewModel
                if (bluetoothPairViewModel != null) {
                    bluetoothPairViewModel.startBluetoothPair(carId, false)
                }
            }
        }
    }

}
