/*
 * Wraps the single timeout value for a channel activation task.
 */
package com.oplus.carlink.domain.entity.channel

import androidx.annotation.Keep

@Keep
data class ChannelActiveTask(val timeout:Long) //超时时间
