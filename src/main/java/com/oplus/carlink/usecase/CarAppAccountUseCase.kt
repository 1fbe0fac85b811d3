/*
 * Asks whether the car app account has expired, using a fixed module and empty params, and reports
 * the answer through the callback.
 */
package com.oplus.carlink.usecase

import com.oplus.carlink.data.interprocess.ProcessRequestImpl
import bridge.ProcessRequest

class CarAppAccountUseCase(interprocessRequest: ProcessRequestImpl) {
    private val bridge: ProcessRequest = interprocessRequest

    // 检查APP账号是否过期
    suspend fun checkCarAppAccountExpired(action: String, callback: (Boolean) -> Unit) {
        // The reply becomes true only when it reads "true", ignoring case.
        bridge.requestWithCallback(
            module = "check_car_app_account_expired", action = action, params = "",
            callback = {
                callback(it.toBoolean())
            }
        )
    }
}
