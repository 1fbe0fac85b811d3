/*
 * Reads and writes per-vehicle verification settings over an interprocess channel and answers
 * through callbacks.
 */
package com.oplus.carlink.usecase

import com.oplus.carlink.data.interprocess.ProcessRequestImpl
import com.oplus.carlink.domain.entity.control.RKEVerifyParam

import app.cache.JsonCacheManager

import bridge.ProcessRequest

class VerifySettingUseCase(interprocessClient: ProcessRequestImpl) {

    val interprocessChannel: ProcessRequest = interprocessClient

    suspend fun getVerifySettingParam(vin: String, callback: (RKEVerifyParam) -> Unit) {
        interprocessChannel.requestWithCallback("get_verify_setting", vin, "") {
            val verifySetting = JsonCacheManager.fromJson(RKEVerifyParam::class.java, it)
            verifySetting?.let {
                callback(it)
            }
            // clear runs after every response, even when parsing yields null and the callback is
            // skipped.
            interprocessChannel.clear()
        }
    }

    suspend fun setVerifySettingInterval(vin: String, settingKey: String, callback: (Boolean) -> Unit) {
        interprocessChannel.requestWithCallback("set_verify_setting", vin, settingKey) {
            // toBoolean gives true only for "true" in any letter case, so every other reply is
            // reported as false.
            callback(it.toBoolean())
            interprocessChannel.clear()
        }
    }

}
