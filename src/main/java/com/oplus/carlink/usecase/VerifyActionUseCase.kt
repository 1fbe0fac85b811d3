/*
 * Sends verification requests over an interprocess channel, each identified by a request name
 * string. One request hands a JSON result to a callback, and the other awaits a direct reply.
 */
package com.oplus.carlink.usecase

import com.oplus.carlink.data.interprocess.ProcessRequestImpl
import com.oplus.carlink.domain.entity.control.VerifyResult

import app.cache.JsonCacheManager

import bridge.ProcessRequest

class VerifyActionUseCase(interprocessClient: ProcessRequestImpl) {

    val interprocessChannel: ProcessRequest = interprocessClient

    suspend fun verify(secretKey: String, nonce: String, callback: (VerifyResult) -> Unit) {
        interprocessChannel.requestWithCallback("verify_request", secretKey, nonce) {
            // If parsing gives null, the callback is skipped, so the caller hears nothing for an
            // unparsable reply.
            val verifyResult = JsonCacheManager.fromJson(VerifyResult::class.java, it)
            verifyResult?.let {
                callback(it)
            }
        }
    }

    suspend fun verifyUserAction(secretKey: String, key: String): Boolean {
        val data =
            interprocessChannel.request("verify_user_cancel", secretKey, key) as String?
        return data?.toBoolean() ?: false
    }

}
