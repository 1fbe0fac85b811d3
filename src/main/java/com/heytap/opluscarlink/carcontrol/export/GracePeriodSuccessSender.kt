/*
 * Suspends the caller until the channel accepts true.
 */
package com.heytap.opluscarlink.carcontrol.export

import kotlinx.coroutines.channels.SendChannel

/**
 * 设置用户认证宽限期成功时发送 true
 */
internal suspend fun SendChannel<Boolean>.sendGracePeriodSuccess() {
    this.send(true)
}
