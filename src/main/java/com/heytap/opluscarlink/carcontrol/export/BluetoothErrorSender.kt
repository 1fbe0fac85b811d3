/*
 * Turns an optional error into one AuthResult sent on the channel, and run may suspend until the
 * channel accepts it.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.domain.entity.control.AuthResult
import kotlinx.coroutines.channels.Channel

/**
 * 认证智能钥匙蓝牙调用的错误发送器
 * - function: run
 */
class BluetoothErrorSender(
    private val channel: Channel<AuthResult>, // 存储发送的响应
    private val error: Throwable?             // 存储可能的错误信息
) {
    suspend fun run() {
        // A message of "5" gives code 5, while a null error or a non-numeric message gives 3.
        val result = AuthResult(error?.message?.toIntOrNull() ?: 3)
        channel.send(result)
    }
}
