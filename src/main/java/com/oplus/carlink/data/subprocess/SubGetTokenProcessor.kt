/*
 * Asks the account repository for a token with a 120-second limit and packs the outcome into a
 * Bundle. Success gives result_code 0 plus the token. Failure gives result_code 1 plus an error
 * code and message.
 */
package com.oplus.carlink.data.subprocess

import android.os.Bundle
import com.oplus.carlink.data.account.AccountRepositoryImpl
import com.oplus.carlink.domain.exception.AccountException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

class SubGetTokenProcessor {
    suspend fun process(): Bundle {
        val responseBundle = Bundle()
        try {
            // withTimeout counts in milliseconds, so 120000 is 120 seconds. When the limit passes,
            // it throws TimeoutCancellationException, which is caught below.
            val tokenData = withTimeout(120000) {
                AccountRepositoryImpl.getToken()
            }
            responseBundle.putInt("result_code", 0)
            responseBundle.putString("response_key_token", tokenData)
        } catch (e: AccountException) {
            responseBundle.putInt("result_code", 1)
            responseBundle.putInt("response_key_code", e.code)
            responseBundle.putString("response_key_message", e.message)
        } catch (e: TimeoutCancellationException) {
            responseBundle.putInt("result_code", 1)
            responseBundle.putInt("response_key_code", 10003)
            responseBundle.putString("response_key_message", e.message)
        }
        return responseBundle
    }
}
