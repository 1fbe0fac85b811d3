/*
 * Sends one AuthResult with code 2 to the receiver channel, unlike the other AuthResult senders
 * beside it, which use 3.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.domain.entity.control.AuthResult
import kotlinx.coroutines.channels.Channel

/**
 * sendConnectVehicleResult 扩展 (Channel.sendConnectVehicleResult())
 *
 * 发送授权结果 AuthResult(2)
 */
suspend fun Channel<AuthResult>.sendConnectVehicleResult() {
    send(AuthResult(2))
}
