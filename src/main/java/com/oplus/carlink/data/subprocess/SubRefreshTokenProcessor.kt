/*
 * Refreshes the account token and packs the outcome into a Bundle: result_code 0 with the token,
 * or result_code 1 with an error code and message. The refresh may take at most two minutes.
 */
package com.oplus.carlink.data.subprocess

import android.os.Bundle
import com.oplus.carlink.data.account.AccountRepositoryImpl
import com.oplus.carlink.domain.exception.AccountException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

class SubRefreshTokenProcessor {
    companion object {
        private const val TIMEOUT = 2 * 60 * 1000L // 2min
    }

    suspend fun process() : Bundle{
        val bundle = Bundle()
        // Exceptions other than AccountException and the timeout are not caught and reach the
        // caller.
        try {
            val token = withTimeout(TIMEOUT) {
                AccountRepositoryImpl.refreshToken()
            }
            bundle.apply {
                putInt("result_code", 0)
                putString("response_key_token", token)
            }
        } catch (e: AccountException) {
            bundle.apply {
                putInt("result_code", 1)
                putInt("response_key_code", e.code)
                putString("response_key_message", e.message)
            }
        } catch (e: TimeoutCancellationException) {
            bundle.apply {
                putInt("result_code", 1)
                // A timeout has no AccountException code, so the fixed code 10004 is used instead.
                putInt("response_key_code", 10004)
                putString("response_key_message", e.message)
            }
        }

        return bundle
    }
}
