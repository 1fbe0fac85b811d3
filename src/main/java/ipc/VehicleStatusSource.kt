package ipc

import kotlinx.coroutines.flow.Flow

/** The vehicle status of a digital key's car, asked once. */
interface VehicleStatusSource {
    fun getVehicleStatus(digitalKeyId: String?): Flow<Int>
}
