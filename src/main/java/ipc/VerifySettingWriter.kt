package ipc

import kotlinx.coroutines.flow.Flow

/** Saves the user-authentication grace period (seconds) of a digital key; emits whether it was set. */
interface VerifySettingWriter {
    fun saveVerifySetting(period: Long, digitalKeyId: String?): Flow<Boolean>
}
