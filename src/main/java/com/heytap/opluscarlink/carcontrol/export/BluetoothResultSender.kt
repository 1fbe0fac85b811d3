/*
 * Sends one AuthResult with the fixed code 2 on the channel each time run is called.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.domain.entity.control.AuthResult
import kotlinx.coroutines.channels.Channel

/**
 * 默认的认证智能钥匙蓝牙调用发送器
 * - function: run
 */
class BluetoothResultSender(
    private val channel: Channel<AuthResult>, // 存储发送的响应
) {

    suspend fun run() {
        val result = AuthResult(2)
        channel.send(result)
    }
}
