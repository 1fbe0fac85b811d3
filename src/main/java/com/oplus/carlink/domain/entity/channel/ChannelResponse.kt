/*
 * Holds a channel reply's code and untyped payload; msg defaults to empty and can be reassigned.
 */
package com.oplus.carlink.domain.entity.channel

import androidx.annotation.Keep

@Keep
data class ChannelResponse(
    val code: Int,
    val data: Any,
    var msg: String = ""
)
