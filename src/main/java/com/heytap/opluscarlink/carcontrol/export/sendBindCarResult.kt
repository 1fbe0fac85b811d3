/*
 * Sends one AuthResult with code 3 over the receiver channel. If the channel is unbuffered, the
 * call finishes only after a consumer receives it.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.domain.entity.control.AuthResult
import kotlinx.coroutines.channels.Channel

/**
 * sendBindCarResult 扩展 (Channel.sendBindCarResult())
 *
 * 发送授权结果 AuthResult(3)
 */
suspend fun Channel<AuthResult>.sendBindCarResult() {
    send(AuthResult(3))
}
