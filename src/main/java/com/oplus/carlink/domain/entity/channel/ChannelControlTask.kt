/*
 * A control command bound to its task id and a timeout.
 */
package com.oplus.carlink.domain.entity.channel

import androidx.annotation.Keep

@Keep
data class ChannelControlTask(val taskId:String,val timeout:Long, val command:String)
