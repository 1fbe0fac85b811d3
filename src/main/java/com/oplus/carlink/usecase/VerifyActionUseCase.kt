package com.oplus.carlink.usecase

import com.oplus.carlink.data.interprocess.InterprocessClient
import com.oplus.carlink.domain.entity.control.VerifyResult

import util.JsonUtil

import repository.ProcessRequest

class VerifyActionUseCase(interprocessClient: InterprocessClient) {

    val interprocessChannel: ProcessRequest = interprocessClient

    suspend fun verify(secretKey: String, nonce: String, callback: (VerifyResult) -> Unit) {
        interprocessChannel.request("verify_request", secretKey, nonce) {
            val verifyResult = JsonUtil.fromJson(VerifyResult::class.java, it)
            // If the reply does not parse into a VerifyResult, the callback is never called.
            verifyResult?.let {
                callback(it)
            }
        }
    }

    suspend fun verifyUserAction(secretKey: String, key: String): Boolean {
        // A null reply counts as false; a non-String reply throws ClassCastException.
        val data =
            interprocessChannel.requestValue("verify_user_cancel", secretKey, key) as String?
        return data?.toBoolean() ?: false
    }

}
