/*
 * Requests vehicle status over Bluetooth RKE after making sure status registration was done, then
 * waits two seconds before returning.
 */
package com.oplus.carlink.data.torderen

import kotlinx.coroutines.delay

internal suspend fun VehicleSession.requestRkeVehicleStatus() {
    VehicleSession.ensureBluetoothControl(this)
    TORDERENDigitalKeyManager.requestVehicleStatus(carId.hexToBytes(), intArrayOf(), true)
    delay(2000)
}
