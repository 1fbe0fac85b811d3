/*
 * Pairs an integer UI routing type with its string data payload.
 */
package com.oplus.carlink.domain.entity.channel

import androidx.annotation.Keep

@Keep
data class ChannelRouterUIParam(val type: Int, val data: String)
