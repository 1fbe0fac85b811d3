/*
 * Builds an RKEVerifyParam from the given processor with argument -1 and sends it into the
 * receiver channel.
 */
package com.heytap.opluscarlink.carcontrol.export

import com.oplus.carlink.domain.entity.control.RKEVerifyParam
import kotlinx.coroutines.channels.Channel

/**
 * sendUserAuthenticationGracePeriodError 扩展 (Channel.sendUserAuthenticationGracePeriodError())
 *
 * 通过 RkeSdkProcessor 以参数 -1 构建验证参数并发送
 */
suspend fun Channel<RKEVerifyParam>.sendUserAuthenticationGracePeriodError(
    rkeSdkProcessor: RkeSdkProcessor
) {
    // buildVerifyParam runs before send, so if it throws, nothing is sent.
    send(rkeSdkProcessor.buildVerifyParam(-1))
}
