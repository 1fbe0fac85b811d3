/*
 * Asks the account repository whether the account is a teen account, waiting up to 120 seconds. It
 * returns a Bundle with result_code 0 and the boolean, or result_code 1 with an error code and
 * message.
 */
package com.oplus.carlink.data.subprocess

import android.os.Bundle
import com.oplus.carlink.data.account.AccountRepositoryImpl
import com.oplus.carlink.domain.exception.AccountException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

class SubIsTeenAccountProcessor {
    suspend fun process(): Bundle {
        val responseBundle = Bundle()
        try {
            // 120000 ms is the 120-second limit. Going past it throws TimeoutCancellationException
            // instead of returning a value.
            val isTeenState = withTimeout(120000) {
                AccountRepositoryImpl.isTeenAccount()
            }
            responseBundle.putInt("result_code", 0)
            responseBundle.putBoolean("response_key_is_teen_account", isTeenState)
        } catch (e: AccountException) {
            responseBundle.putInt("result_code", 1)
            responseBundle.putInt("response_key_code", e.code)
            responseBundle.putString("response_key_message", e.message)
        } catch (e: TimeoutCancellationException) {
            // A timeout gets the fixed code 10005 because it carries no AccountException code.
            // Other exception types reach the caller.
            responseBundle.putInt("result_code", 1)
            responseBundle.putInt("response_key_code", 10005)
            responseBundle.putString("response_key_message", e.message)
        }
        return responseBundle
    }
}
