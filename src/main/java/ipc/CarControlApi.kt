package ipc

import kotlinx.coroutines.flow.Flow

/** The vehicle status of a digital key's car, each time it changes. */
interface CarControlApi {
    fun getVehicleStatusFlow(digitalKeyId: String?): Flow<Int>
}
