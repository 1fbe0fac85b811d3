package contract

import com.oplus.carlink.domain.entity.control.AuthResult
import kotlinx.coroutines.flow.Flow

/** Connects the digital key's car, or opens its Bluetooth link, for the inner IPC service. */
interface VehicleService {
    fun connectVehicle(digitalKeyId: String): Flow<AuthResult>

    fun openBluetooth(digitalKeyId: String): Flow<AuthResult>
}
