package com.oplus.carlink.domain.port.rke

/**
 * The CCC digital-key calls the other processes make through the universal IPC
 * ("ICCCRkeProcessor.<method>"); DigitalKeyFrameworkManager serves them in the main process.
 */
interface ICCCRkeProcessor {
    suspend fun getVehicleStatus(vehicleId: String): Int

    suspend fun connectVehicle(vehicleId: String)

    suspend fun checkAuthorizations(vehicleId: String): Int

    suspend fun openBluetooth(vehicleId: String)
}
