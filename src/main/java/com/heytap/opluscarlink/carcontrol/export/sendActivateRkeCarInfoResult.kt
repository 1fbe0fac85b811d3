/*
 * Emits AuthResult(3) once into the receiver channel, then returns.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.domain.entity.control.AuthResult
import kotlinx.coroutines.channels.Channel

/**
 * sendActivateRkeCarInfoResult 扩展 (Channel.sendActivateRkeCarInfoResult())
 *
 * 发送授权结果 AuthResult(3)
 */
suspend fun Channel<AuthResult>.sendActivateRkeCarInfoResult() {
    // Throws if the channel was closed before this send.
    send(AuthResult(3))
}
