/*
 * Writes AuthResult(3) to the receiver channel as a suspending one-shot send.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.domain.entity.control.AuthResult
import kotlinx.coroutines.channels.Channel

/**
 * sendBindCarError 扩展 (Channel.sendBindCarError())
 *
 * 发送授权结果 AuthResult(3)
 */
suspend fun Channel<AuthResult>.sendBindCarError() {
    // A new AuthResult is built on each call.
    send(AuthResult(3))
}
