/*
 * Pushes a single AuthResult with code 3 into the receiver channel.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.domain.entity.control.AuthResult
import kotlinx.coroutines.channels.Channel

/**
 * sendActivateRkeCarInfoError 扩展 (Channel.sendActivateRkeCarInfoError())
 *
 * 发送授权结果 AuthResult(3)
 */
suspend fun Channel<AuthResult>.sendActivateRkeCarInfoError() {
    // The send suspends while the channel cannot accept the element.
    send(AuthResult(3))
}
