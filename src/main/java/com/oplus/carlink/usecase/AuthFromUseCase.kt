/*
 * Reads and writes the jump-origin state through the shared ProcessRequest, always under the
 * "auth_from" module with an action name per operation. Both reads fall back to a default when the
 * reply is null.
 */
package com.oplus.carlink.usecase

import com.oplus.carlink.data.interprocess.ProcessRequestImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import bridge.ProcessRequest

class AuthFromUseCase(interprocessRequest: ProcessRequestImpl) {
    private val client: ProcessRequest = interprocessRequest

    // 跳转来源
    suspend fun getAuthFrom(): Int {
        val action = "action_get_auth_from"
        val module = "auth_from"
        val params = ""
        // A null reply gives 0. A reply that is not null is parsed with toInt.
        return client.request(module, action, params)?.toInt() ?: 0
    }

    // 获取sdk跳转deeplink
    suspend fun getSdkJumpDeeplink(): String {
        val action = "action_get_sdk_deeplink"
        val module = "auth_from"
        val params = ""
        return client.request(module, action, params) ?: ""
    }

    // 设置授权来源
    fun setAuthStatus(fromOrigin: Int) {
        // The write runs in a new IO scope and the method returns at once, so callers cannot await
        // the write or see its result or errors.
        CoroutineScope(Dispatchers.IO).launch {
            val module = "auth_from"
            val action = "action_set_auth_from"
            val params = fromOrigin.toString()
            client.request(module, action, params)
        }
    }
}
