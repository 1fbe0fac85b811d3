/*
 * Sends an authorization action under the "auth_request" module and hands the caller the reply,
 * parsed from JSON into AuthResult.
 */
package com.oplus.carlink.usecase

import com.google.gson.Gson
import com.oplus.carlink.data.interprocess.ProcessRequestImpl
import com.oplus.carlink.domain.entity.control.AuthResult
import bridge.ProcessRequest

class BindAuthActionUseCase(interprocessRequest: ProcessRequestImpl) {
    private val bridge: ProcessRequest = interprocessRequest

    // 开启授权
    suspend fun clickAction(action: String, params: String, callback: (AuthResult) -> Unit) {

        bridge.requestWithCallback(
            "auth_request", action, params,
            callback = { json ->
                val result: AuthResult = Gson().fromJson(json, AuthResult::class.java)
                callback?.invoke(result)
            }
        )
    }
}
