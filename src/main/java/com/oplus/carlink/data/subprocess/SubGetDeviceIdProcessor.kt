/*
 * Fetches the device ID within a time limit and packs the outcome into a Bundle. A result_code of
 * 0 puts the ID under response_key_deviceid; 1 means failure, with a code and message taken from
 * AccountException or, on timeout, the fixed code 10003.
 */
package com.oplus.carlink.data.subprocess

import android.os.Bundle

import com.oplus.carlink.data.account.AccountRepositoryImpl
import com.oplus.carlink.domain.exception.AccountException

import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

class SubGetDeviceIdProcessor {

    suspend fun process(): Bundle {
        val bundle = Bundle()

        try {
            // 120 * 1000 ms gives the lookup two minutes.
            val deviceId = withTimeout(120 * 1000) {
                AccountRepositoryImpl.getDeviceId()
            }
            bundle.putInt("result_code", 0)
            bundle.putString("response_key_deviceid", deviceId)
        } catch (ex: AccountException) {
            bundle.putInt("result_code", 1)
            bundle.putInt("response_key_code", ex.code)
            bundle.putString("response_key_message", ex.message)
        } catch (ex: TimeoutCancellationException) {
            bundle.putInt("result_code", 1)
            bundle.putInt("response_key_code", 10003)
            bundle.putString("response_key_message", ex.message)
        }

        return bundle
    }
}
