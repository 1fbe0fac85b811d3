/*
 * Suspends the caller until the channel accepts false.
 */
package com.heytap.opluscarlink.carcontrol.export

import kotlinx.coroutines.channels.SendChannel

/**
 * 设置用户认证宽限期失败时发送 false
 */
internal suspend fun SendChannel<Boolean>.sendGracePeriodFailure() {
    this.send(false)
}
