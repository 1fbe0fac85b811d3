package contract

import com.oplus.carlink.domain.entity.control.AuthResult
import kotlinx.coroutines.flow.Flow

/** The user's answer to a car-binding authorization (the request's JSON), and a cached one. */
interface AuthService {
    fun confirmBindCar(request: String): Flow<AuthResult>

    fun cancelBindCar(request: String): Flow<AuthResult>

    fun handleCacheAuth(request: String): Flow<AuthResult>
}
