package com.platform.usercenter.common.util

import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

/**
 * Channel helpers the SDK processors return their results through.
 */
class FlowUtils {
    companion object {
        /** The channel's elements as a flow; each element goes to one collector. */
        @JvmStatic
        fun <T> toFlow(channel: ReceiveChannel<T>): Flow<T> = channel.receiveAsFlow()
    }
}
