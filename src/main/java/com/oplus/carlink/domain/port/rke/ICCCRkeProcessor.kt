package com.oplus.carlink.domain.port.rke

/**
 * The digital-key (CCC) actions another process asks the main process for.
 */
interface ICCCRkeProcessor {
    suspend fun getVehicleStatus(vehicleId: String): Int

    suspend fun connectVehicle(vehicleId: String)

    suspend fun checkAuthorizations(vehicleId: String): Int

    suspend fun openBluetooth(vehicleId: String)
}
