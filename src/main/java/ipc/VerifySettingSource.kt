package ipc

import com.oplus.carlink.domain.entity.control.RKEVerifyParam
import kotlinx.coroutines.flow.Flow

/** The user-authentication grace period of a digital key, as the verify setting shows it. */
fun interface VerifySettingSource {
    fun getVerifySetting(digitalKeyId: String?): Flow<RKEVerifyParam>
}
