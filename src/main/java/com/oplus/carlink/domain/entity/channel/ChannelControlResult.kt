/*
 * Result of a control task: a code, an execution status, an optional message and the task id.
 */
package com.oplus.carlink.domain.entity.channel

import androidx.annotation.Keep

@Keep
data class ChannelControlResult(
    val code:Int,
    val controlStatus:Int, //执行状态
    var msg:String? = "",
    val taskId:String)
