package contract

import com.oplus.carlink.domain.entity.control.AuthResult
import kotlinx.coroutines.flow.Flow

/** Binds the RKE car a digital key names (the request's JSON), reporting each step. */
interface RkeService {
    fun bindRkeCar(request: String): Flow<AuthResult>
}
