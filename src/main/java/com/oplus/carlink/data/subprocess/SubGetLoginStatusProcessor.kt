/*
 * Answers the cross-process login-status request by asking AccountRepositoryImpl for the status
 * within 120 seconds and packing the outcome into a Bundle. Success gives result_code 0 and the
 * status serialized to JSON by Gson. An AccountException or a timeout gives result_code 1 with a
 * code and a message.
 */
package com.oplus.carlink.data.subprocess

import android.os.Bundle
import com.google.gson.Gson
import com.oplus.carlink.data.account.AccountRepositoryImpl
import com.oplus.carlink.domain.exception.AccountException
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withTimeout

/**
 *
 *  Description: 获取登录状态接口进程间通信请求处理类
 *
 */
class SubGetLoginStatusProcessor {

    suspend fun process(): Bundle {
        val response = Bundle()
        try {
            // withTimeout cancels the lookup after 120000 ms and throws
            // TimeoutCancellationException, handled below; other exceptions propagate out of
            // process().
            val status = withTimeout(120000L) {
                AccountRepositoryImpl.getLoginStatus()
            }
            response.putInt("result_code", 0)
            response.putString("response_key_login_status", Gson().toJson(status))
            return response
        } catch (e: AccountException) {
            response.putInt("result_code", 1)
            response.putInt("response_key_code", e.code)
            response.putString("response_key_message", e.message)
            return response
        } catch (e: TimeoutCancellationException) {
            response.putInt("result_code", 1)
            // A timeout has no AccountException code, so the fixed 10003 is reported.
            response.putInt("response_key_code", 10003)
            response.putString("response_key_message", e.message)
            return response
        }
    }
}
