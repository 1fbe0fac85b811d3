package ipc

import com.oplus.carlink.domain.entity.control.AuthResult
import kotlinx.coroutines.flow.Flow

/** Activates an RKE car under its name and image, or updates its info (the request's JSON). */
interface RkeCarInfoRepository {
    fun activateRkeCarInfo(carId: String, name: String, image: String): Flow<AuthResult>

    fun updateRkeCarInfo(request: String?): Flow<AuthResult>
}
