/*
 * Delivers AuthResult(3) into the receiver channel, the same code the bind and activation senders
 * use.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.domain.entity.control.AuthResult
import kotlinx.coroutines.channels.Channel

/**
 * sendConnectVehicleError 扩展 (Channel.sendConnectVehicleError())
 *
 * 发送授权结果 AuthResult(3)
 */
suspend fun Channel<AuthResult>.sendConnectVehicleError() {
    send(AuthResult(3))
}
