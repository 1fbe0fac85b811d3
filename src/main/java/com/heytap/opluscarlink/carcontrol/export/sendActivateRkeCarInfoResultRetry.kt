/*
 * Places one AuthResult with code 3 on the receiver channel, suspending the calling coroutine
 * while needed.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.domain.entity.control.AuthResult
import kotlinx.coroutines.channels.Channel

/**
 * sendActivateRkeCarInfoResultRetry 扩展 (Channel.sendActivateRkeCarInfoResultRetry())
 *
 * 发送授权结果 AuthResult(3)
 */
suspend fun Channel<AuthResult>.sendActivateRkeCarInfoResultRetry() {
    send(AuthResult(3))
}
