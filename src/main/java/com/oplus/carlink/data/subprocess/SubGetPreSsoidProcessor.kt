/*
 * Answers the cross-process previous-ssoid request by asking
 * AccountRepositoryCrossProcessImpl.getPreviousSsoid() within 120 seconds. The result is returned
 * in a Bundle under response_key_ssoid with result_code 0. An AccountException or a timeout yields
 * result_code 1 with a code and a message.
 */
package com.oplus.carlink.data.subprocess

import android.os.Bundle
import com.oplus.carlink.data.account.AccountRepositoryCrossProcessImpl
import com.oplus.carlink.domain.exception.AccountException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 *
 *  Description: 获取preSsoid接口进程间通信请求处理类
 *
 */
class SubGetPreSsoidProcessor {

    suspend fun process(): Bundle {
        val response = Bundle()
        try {
            // Past 120000 ms, withTimeout throws TimeoutCancellationException, which the second
            // catch handles; other exceptions are not caught here.
            val ssoid = withTimeout(120000L) {
                AccountRepositoryCrossProcessImpl.getPreviousSsoid()
            }
            response.putInt("result_code", 0)
            response.putString("response_key_ssoid", ssoid)
            return response
        } catch (e: AccountException) {
            response.putInt("result_code", 1)
            response.putInt("response_key_code", e.code)
            response.putString("response_key_message", e.message)
            return response
        } catch (e: TimeoutCancellationException) {
            response.putInt("result_code", 1)
            // A timeout reports the fixed code 10003 in place of an account error code.
            response.putInt("response_key_code", 10003)
            response.putString("response_key_message", e.message)
            return response
        }
    }
}
